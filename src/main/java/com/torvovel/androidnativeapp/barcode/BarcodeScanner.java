/*
 * Contract for barcode scanning backends: a capability query, setup against an Activity, listeners
 * that receive scanned text, and pause, resume and destroy lifecycle calls.
 */
package com.torvovel.androidnativeapp.barcode;

import android.app.Activity;

public interface BarcodeScanner {

    /**
     * Codes passed to hasScanCapability to ask which kind of scan hardware a backend supports.
     */
    int CAPABILITY_SOFTWARE_CAMERA = 0;
    int CAPABILITY_HARDWARE_LASER = 1;
    int CAPABILITY_HARDWARE_CAMERA = 2;

    boolean hasScanCapability(int capabilityDeviceCode);
    void initiateSoftwareCameraScan();
    boolean initialize(Activity activity);
    void addEventListener(EventListener listener);
    void removeEventListener(EventListener listener);
    void pause();
    void resume();
    void destroy();

    interface EventListener {
        void onScan(String barcode);
    }
}
