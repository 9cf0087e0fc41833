/*
 * Stand-in for Zebra's EMDK (a device SDK that is not served): the simulated device's scanners.
 * By default the device has one connected laser scanner, its default one.
 */
package com.symbol.emdk.barcode;

import java.util.ArrayList;
import java.util.List;

public class BarcodeManager {
    public enum DeviceIdentifier {
        DEFAULT,
    }

    /** The scanners of the simulated device; a host may change them before the scanner is set up. */
    public static final List<ScannerInfo> SUPPORTED_DEVICES = new ArrayList<>();
    static {
        SUPPORTED_DEVICES.add(new ScannerInfo("Serial Laser Scanner", ScannerInfo.DeviceType.LASER, true, true));
    }

    /** The default scanner, or null when the device has no connected default scanner. */
    public Scanner getDevice(DeviceIdentifier deviceIdentifier) {
        for (ScannerInfo info : SUPPORTED_DEVICES) {
            if (info.isDefaultScanner() && info.isConnected()) {
                return new Scanner();
            }
        }
        return null;
    }

    public List<ScannerInfo> getSupportedDevicesInfo() {
        return new ArrayList<>(SUPPORTED_DEVICES);
    }
}
