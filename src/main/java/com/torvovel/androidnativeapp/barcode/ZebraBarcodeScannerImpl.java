/*
 * Connects the app's barcode scanner interface to the Zebra EMDK barcode API. initialize only asks
 * for the EMDK manager, which arrives later in onOpened; onOpened then calls initScanner to open
 * the selected device, record which scanner types are connected, register this object for data and
 * status callbacks, and enable the device with a set of decoders. Reads are started from onStatus
 * each time the scanner reports IDLE, and every decoded string from onData goes to notifyScan.
 * pause frees only the barcode feature and keeps the manager so resume can run initScanner again,
 * while destroy and onClosed free the whole manager and clear it, after which resume does nothing.
 */
package com.torvovel.androidnativeapp.barcode;

import android.app.Activity;
import android.util.Log;

import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.EMDKManager.EMDKListener;
import com.symbol.emdk.EMDKManager.FEATURE_TYPE;
import com.symbol.emdk.EMDKResults;
import com.symbol.emdk.barcode.BarcodeManager;
import com.symbol.emdk.barcode.BarcodeManager.DeviceIdentifier;
import com.symbol.emdk.barcode.ScanDataCollection;
import com.symbol.emdk.barcode.Scanner;
import com.symbol.emdk.barcode.Scanner.TriggerType;
import com.symbol.emdk.barcode.ScannerConfig;
import com.symbol.emdk.barcode.ScannerException;
import com.symbol.emdk.barcode.ScannerInfo;
import com.symbol.emdk.barcode.ScannerInfo.DeviceType;
import com.symbol.emdk.barcode.ScannerResults;
import com.symbol.emdk.barcode.StatusData;
import com.symbol.emdk.barcode.StatusData.ScannerStates;

import java.util.ArrayList;
import java.util.List;

public class ZebraBarcodeScannerImpl extends BaseBarcodeScanner implements BarcodeScanner, EMDKListener, Scanner.DataListener, Scanner.StatusListener {
    private static String LOG_TAG = "ZebraBarcodeScannerImpl";

    private static DeviceIdentifier DEFAULT_SCANNER = DeviceIdentifier.DEFAULT;

    private EMDKManager mEmdkManager;
    private Scanner mScanner;

    /**
     * Device asked for in initScanner and named in its log messages.
     */
    private DeviceIdentifier mSelectedScanner = DEFAULT_SCANNER;

    /**
     * Types of the connected devices found by the latest initScanner call, read by
     * hasScanCapability; it is created empty here so hasScanCapability can run before the manager
     * opens.
     */
    private List<DeviceType> mAvailableScanners;

    public ZebraBarcodeScannerImpl() {
        mAvailableScanners = new ArrayList<>();
    }

    @Override
    public boolean initialize(Activity activity) {
        // This call only starts the connection, so true means the request was accepted, not that a
        // scanner is ready; the manager is delivered through onOpened.
        EMDKResults results = EMDKManager.getEMDKManager(activity, this);

        if(results.statusCode != EMDKResults.STATUS_CODE.SUCCESS) {
            Log.e(LOG_TAG, "Failed to initialize Zebra EMDK with status code: " + results.statusCode);
            return false;
        }

        return true;
    }

    @Override
    public void destroy() {
        deInitScanner();
        // Passing null makes releaseManager free every feature and drop the manager, so a later
        // resume does nothing.
        releaseManager(null);
    }

    @Override
    public void pause() {
        deInitScanner();
        // Only the barcode feature is freed; mEmdkManager stays set so resume can build the
        // scanner again from it.
        releaseManager(FEATURE_TYPE.BARCODE);
    }

    @Override
    public void resume() {
        // The manager is null before onOpened and after destroy or onClosed; before onOpened the
        // scanner is set up by onOpened itself.
        if(mEmdkManager != null) {
            initScanner();
        }
    }

    @Override
    public boolean hasScanCapability(int scanCapability) {
        // A hardware scanner is a laser or an imager; any other capability value gives false. Only
        // devices recorded by initScanner count, so this is false until onOpened has run.
        switch(scanCapability) {
            case CAPABILITY_HARDWARE_LASER:
                return mAvailableScanners.contains(DeviceType.LASER) || mAvailableScanners.contains(DeviceType.IMAGER);
            case CAPABILITY_HARDWARE_CAMERA:
                return mAvailableScanners.contains(DeviceType.CAMERA);
        }

        return false;
    }

    private void initScanner() {
        //Get the manager instance, passing the barcode feature type
        BarcodeManager manager = (BarcodeManager) mEmdkManager.getInstance(FEATURE_TYPE.BARCODE);

        // Cleared before getDevice so that a failed lookup leaves no capabilities from an earlier
        // session.
        mAvailableScanners.clear();
        //Get selected scanner
        mScanner = manager.getDevice(mSelectedScanner);

        if(mScanner != null) {
            //Get supported scanners
            List<ScannerInfo> availableScanners = manager.getSupportedDevicesInfo();

            for(ScannerInfo scannerInfo: availableScanners) {
                Log.d(LOG_TAG, ">>>> available scanner: " + scannerInfo.getFriendlyName() + " - " +
                        "isDefault: " + scannerInfo.isDefaultScanner() + " - " +
                        "type: " + scannerInfo.getDeviceType() + " - " +
                        "is connected: " + scannerInfo.isConnected());

                // Only connected devices are recorded, and each call rebuilds the list.
                if(scannerInfo.isConnected()) {
                    // Two connected devices of the same type add that type twice, which does not
                    // change the contains checks in hasScanCapability.
                    mAvailableScanners.add(scannerInfo.getDeviceType());
                }
            }

            //Add data and status listeners
            mScanner.addDataListener(this);
            // No read is started anywhere except onStatus, so without the status listener the
            // scanner would never be armed.
            mScanner.addStatusListener(this);

            try {
                mScanner.enable();

                mScanner.triggerType = TriggerType.HARD;

                // The config is edited as a copy and only takes effect through setConfig; decoders
                // not set here keep their current setting.
                ScannerConfig config = mScanner.getConfig();

                config.decoderParams.ean8.enabled = true;
                config.decoderParams.ean13.enabled = true;
                config.decoderParams.code39.enabled = true;
                config.decoderParams.code93.enabled = true;
                config.decoderParams.code128.enabled = true;
                config.decoderParams.i2of5.enabled = true;
                config.decoderParams.msi.enabled = true;
                config.decoderParams.aztec.enabled = true;
                config.decoderParams.codaBar.enabled = true;
                config.decoderParams.gs1Databar.enabled = true;
                config.decoderParams.qrCode.enabled = true;
                config.decoderParams.dataMatrix.enabled = true;

                mScanner.setConfig(config);
            } catch(ScannerException e) {
                // After a failure the listeners stay registered and mScanner stays set, so
                // deInitScanner still removes and frees them.
                Log.e(LOG_TAG, "Could not enable scanner: " + mSelectedScanner, e);
            }
        } else {
            Log.e(LOG_TAG, "Could not get scanner: " + mSelectedScanner + " - hardware scanner will not work");
        }
    }

    /**
     * Listeners are removed first so no callback reaches this object while the read is cancelled
     * and the device released; an exception skips the remaining calls in the try block.
     */
    private void deInitScanner() {
        if(mScanner != null) {
            //Remove listeners
            mScanner.removeDataListener(this);
            mScanner.removeStatusListener(this);

            //Cancel ongoing barcode scanning
            try {
                mScanner.cancelRead();
                mScanner.disable();
                mScanner.release();
            } catch(ScannerException e) {
                Log.e(LOG_TAG, "Could not deinitialize scanner", e);
            }

            // Cleared even when a call above threw, so a second call, such as pause followed by
            // destroy, does nothing.
            mScanner = null;
        }
    }

    /**
     * A non-null type frees just that feature and keeps the manager for reuse; null frees
     * everything and clears the field, which stops resume and later releases.
     */
    private void releaseManager(FEATURE_TYPE type) {
        if(mEmdkManager != null) {
            if(type != null) {
                //Release the manager for provided type
                mEmdkManager.release(type);
            } else {
                mEmdkManager.release();
                mEmdkManager = null;
            }
        }
    }

    /*
     * EMDKListener methods and implementation
     */
    @Override
    public void onOpened(EMDKManager emdkManager) {
        // Stored before initScanner runs because initScanner gets the barcode feature from this
        // field.
        mEmdkManager = emdkManager;

        initScanner();
    }

    @Override
    public void onClosed() {
        releaseManager(null);
    }

    /*
     * Scanner.DataListener methods and read/data handling processing implemented here
     */
    @Override
    public void onData(ScanDataCollection scanDataCollection) {
        //Check the return status of ScanDataCollection
        if((scanDataCollection != null) && (scanDataCollection.getResult() == ScannerResults.SUCCESS)) {
            // Every entry in the collection is passed on in order; a null collection or a result
            // other than SUCCESS is dropped without notice.
            ArrayList <ScanDataCollection.ScanData> scanData = scanDataCollection.getScanData();

            for(ScanDataCollection.ScanData data: scanData) {
                notifyScan(data.getData());
            }
        }
    }

    // When the IDLE state is received, start the next read
    @Override
    public void onStatus(StatusData statusData) {
        // Only IDLE is handled; every other state falls through the switch with no action.
        ScannerStates state = statusData.getState();
        switch (state) {
            case IDLE:
                try {
                    // Short pause before starting the next read
                    try {
                        // This blocks the callback thread for 100 ms; an interruption is ignored
                        // and the read still starts.
                        Thread.sleep(100);
                    } catch(InterruptedException e) {}

                    // The check keeps a second read from being issued while one is still
                    // outstanding.
                    if (!mScanner.isReadPending()) {
                        mScanner.read();
                    }
                } catch(ScannerException e) {
                    Log.e(LOG_TAG, "There was an error when trying to make scanner read", e);
                }
                break;
        }
    }
}
