/*
 * Stand-in for Zebra's EMDK (a device SDK that is not served): a simulated device's EMDK manager.
 * The request is answered at once; the manager itself arrives later through onOpened on the main
 * thread, as it does once the EMDK service is bound.
 */
package com.symbol.emdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.symbol.emdk.barcode.BarcodeManager;

public class EMDKManager {
    public enum FEATURE_TYPE {
        BARCODE,
    }

    public interface EMDKListener {
        void onOpened(EMDKManager emdkManager);
        void onClosed();
    }

    /** What the simulated device's EMDK service answers to a request; a host may set FAILURE. */
    public static EMDKResults.STATUS_CODE serviceStatus = EMDKResults.STATUS_CODE.SUCCESS;

    private BarcodeManager mBarcodeManager;

    private EMDKManager() { }

    public static EMDKResults getEMDKManager(Context context, final EMDKListener listener) {
        if (serviceStatus == EMDKResults.STATUS_CODE.SUCCESS) {
            final EMDKManager manager = new EMDKManager();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override public void run() { listener.onOpened(manager); }
            });
        }
        return new EMDKResults(serviceStatus);
    }

    public Object getInstance(FEATURE_TYPE type) {
        if (mBarcodeManager == null) {
            mBarcodeManager = new BarcodeManager();
        }
        return mBarcodeManager;
    }

    public void release(FEATURE_TYPE type) {
        mBarcodeManager = null;
    }

    public void release() {
        release(FEATURE_TYPE.BARCODE);
    }
}
