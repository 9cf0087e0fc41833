/*
 * Stand-in for Zebra's EMDK (a device SDK that is not served): one scanner of the simulated device.
 */
package com.symbol.emdk.barcode;

public class ScannerInfo {
    public enum DeviceType {
        LASER,
        IMAGER,
        CAMERA,
    }

    private final String mFriendlyName;
    private final DeviceType mDeviceType;
    private final boolean mDefaultScanner;
    private final boolean mConnected;

    public ScannerInfo(String friendlyName, DeviceType deviceType, boolean defaultScanner, boolean connected) {
        mFriendlyName = friendlyName;
        mDeviceType = deviceType;
        mDefaultScanner = defaultScanner;
        mConnected = connected;
    }

    public String getFriendlyName() { return mFriendlyName; }
    public DeviceType getDeviceType() { return mDeviceType; }
    public boolean isDefaultScanner() { return mDefaultScanner; }
    public boolean isConnected() { return mConnected; }
}
