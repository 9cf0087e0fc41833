/*
 * Stand-in for Zebra's EMDK (a device SDK that is not served): a simulated scanner. enable()
 * reports IDLE; read() arms a read; a press of the device's trigger (pressTrigger, the host's way
 * to scan) while a read is armed delivers one ScanData, disarms, then reports IDLE again.
 */
package com.symbol.emdk.barcode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Scanner {
    public enum TriggerType {
        HARD,
    }

    public interface DataListener {
        void onData(ScanDataCollection scanDataCollection);
    }

    public interface StatusListener {
        void onStatus(StatusData statusData);
    }

    /** The scanners that are enabled on the simulated device, which a trigger press reaches. */
    private static final List<Scanner> ENABLED = new ArrayList<>();

    public TriggerType triggerType = TriggerType.HARD;

    private final List<DataListener> mDataListeners = new ArrayList<>();
    private final List<StatusListener> mStatusListeners = new ArrayList<>();
    private ScannerConfig mConfig = new ScannerConfig();
    private boolean mReadPending;

    Scanner() { }

    /** Presses the device's hardware trigger with a barcode in front of it. */
    public static void pressTrigger(String barcode) {
        for (Scanner scanner : new ArrayList<>(ENABLED)) {
            if (scanner.mReadPending) {
                scanner.mReadPending = false;
                ScanDataCollection collection = new ScanDataCollection(ScannerResults.SUCCESS,
                        new ArrayList<>(Collections.singletonList(new ScanDataCollection.ScanData(barcode))));
                for (DataListener listener : new ArrayList<>(scanner.mDataListeners)) {
                    listener.onData(collection);
                }
                scanner.reportStatus(StatusData.ScannerStates.IDLE);
            }
        }
    }

    private void reportStatus(StatusData.ScannerStates state) {
        for (StatusListener listener : new ArrayList<>(mStatusListeners)) {
            listener.onStatus(new StatusData(state));
        }
    }

    public void addDataListener(DataListener listener) { mDataListeners.add(listener); }
    public void removeDataListener(DataListener listener) { mDataListeners.remove(listener); }
    public void addStatusListener(StatusListener listener) { mStatusListeners.add(listener); }
    public void removeStatusListener(StatusListener listener) { mStatusListeners.remove(listener); }

    public void enable() throws ScannerException {
        if (!ENABLED.contains(this)) {
            ENABLED.add(this);
        }
        reportStatus(StatusData.ScannerStates.IDLE);
    }

    public void disable() throws ScannerException {
        mReadPending = false;
        ENABLED.remove(this);
    }

    public void release() throws ScannerException {
        disable();
        mDataListeners.clear();
        mStatusListeners.clear();
    }

    public void read() throws ScannerException {
        mReadPending = true;
    }

    public void cancelRead() throws ScannerException {
        mReadPending = false;
    }

    public boolean isReadPending() {
        return mReadPending;
    }

    public ScannerConfig getConfig() throws ScannerException {
        return mConfig;
    }

    public void setConfig(ScannerConfig config) throws ScannerException {
        mConfig = config;
    }
}
