/*
 * Backend that scans with the device camera through CameraBarcodeScannerCaptureActivity.
 * initialize stores the Activity and registers for application events. initiateSoftwareCameraScan
 * starts the capture activity, and the SCAN event it posts comes back through onApplicationEvent
 * to the registered listeners. initialize must run before the other calls, since they use the
 * stored Activity.
 */
package com.torvovel.androidnativeapp.barcode;

import android.app.Activity;
import android.content.Intent;

import com.torvovel.androidnativeapp.AndroidNativeApplication;

public class CameraBarcodeScannerImpl extends BaseBarcodeScanner
        implements BarcodeScanner, AndroidNativeApplication.ApplicationEventListener {

    private Activity mActivity;

    @Override
    public boolean initialize(Activity activity) {
        mActivity = activity;
        ((AndroidNativeApplication)mActivity.getApplication())
                .addApplicationEventListener(this);
        // Always reports success, so the factory's fallback never goes past this backend.
        return true;
    }

    @Override
    public void initiateSoftwareCameraScan() {
        Intent myIntent = new Intent(mActivity, CameraBarcodeScannerCaptureActivity.class);
        mActivity.startActivity(myIntent); // this activity will tell us about the scan using Application Event mechanism
    }

    @Override
    public void destroy() {
        ((AndroidNativeApplication)mActivity.getApplication()).removeApplicationEventListener(this);
    }

    ///////////App Events Management///////////////////
    @Override
    public void onApplicationEvent(AndroidNativeApplication.ApplicationEvent event) {
        // Other event types are ignored.
        if (event.getType() == AndroidNativeApplication.ApplicationEvent.Type.SCAN) {
            // The SCAN payload is the barcode string posted by the capture activity.
            notifyScan((String)event.getPayload());
        }
    }

    @Override
    public boolean hasScanCapability(int capabilityDeviceCode) {
        // Reports only the software camera capability; the hardware codes return false.
        return capabilityDeviceCode == CAPABILITY_SOFTWARE_CAMERA;
    }

    @Override
    public void pause() { }

    @Override
    public void resume() { }
}
