/*
 * Chooses a barcode backend once, at construction. It first tries a device-specific
 * implementation, loaded by class name when the manufacturer string matches either of two values.
 * If that fails it falls back to the camera scanner. getBarcodeScanner returns whichever
 * implementation was assigned last, even one whose initialize returned false.
 */
package com.torvovel.androidnativeapp.barcode;

import android.os.Build;
import android.util.Log;

import com.torvovel.androidnativeapp.MainActivity;

public class BarcodeScannerFactory {


    private final MainActivity mActivity;
    private static String LOG_TAG = "BarcodeScannerFactory";
    private BarcodeScanner mScannerImpl;

    public BarcodeScannerFactory(MainActivity activity) {
        mActivity = activity;

        if (initZebraCapabilities()){
            Log.i(LOG_TAG, "Using Zebra native scanning capabilities");

        } else if (initDefaultCameraScanner()) {
            Log.i(LOG_TAG, "Using device camera for barcode scanning");

        } else {
            Log.e(LOG_TAG, "It was not possible to setup barcode scanning in this device");
        }
    }

    public BarcodeScanner getBarcodeScanner() {
        return mScannerImpl;
    }

    private boolean initDefaultCameraScanner() {
        mScannerImpl = new CameraBarcodeScannerImpl();
        // Replaces any device-specific instance already assigned, so a failed first attempt does
        // not linger.
        return mScannerImpl.initialize(mActivity);
    }

    private boolean initZebraCapabilities() {
        if (Build.MANUFACTURER.contains("Zebra Technologies")
                || Build.MANUFACTURER.contains("Motorola Solutions")) {
            try {
                // Loading by name means this class has no compile-time reference to the
                // implementation. If the class is missing, the exception is logged and false is
                // returned.
                Class<?> zebraScannerImplClass = Class.forName(
                        "com.torvovel.androidnativeapp.barcode.ZebraBarcodeScannerImpl");
                // newInstance needs an accessible no-argument constructor.
                mScannerImpl = (BarcodeScanner) zebraScannerImplClass.newInstance();
                return mScannerImpl.initialize(mActivity);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Could not instantiate Zebra barcode implementation", e);
            }
        }
        return false;
    }
}
