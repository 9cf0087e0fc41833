/*
 * A short-lived Activity that starts a ZXing camera scan as soon as it is created and closes once
 * a result comes back. A scanned value has its GS1 prefix removed and is sent as a SCAN
 * application event instead of being returned to the caller. CameraBarcodeScannerImpl receives
 * that event and passes it on to its listeners. A cancelled scan yields no event; the activity
 * simply finishes.
 */
package com.torvovel.androidnativeapp.barcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torvovel.androidnativeapp.AndroidNativeApplication;
import com.torvovel.androidnativeapp.R;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.CaptureActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/*
    This activity it opens when the scanner decides to initialize a liveStream camera scanning.
    It will be closed as soon as the first barcode is constructed.
 */
public class CameraBarcodeScannerCaptureActivity extends Activity {

    private static String GS1_SYMBOLOGY_IDENTIFIER = "]C1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(CaptureActivity.class);
        // Accepts all 1D and product code types plus three 2D formats.
        List<String> formats = new ArrayList<>();
        formats.addAll(IntentIntegrator.ONE_D_CODE_TYPES);
        formats.addAll(IntentIntegrator.PRODUCT_CODE_TYPES);
        formats.addAll(Collections.unmodifiableList(Arrays.asList("QR_CODE","DATA_MATRIX","PDF_417")));
        integrator.setDesiredBarcodeFormats(formats);
        integrator.setPrompt(this.getResources().getString(R.string.scan_desc_label));
        integrator.setOrientationLocked(true);
        integrator.setBeepEnabled(true);
        // Passed to the capture activity as an intent extra.
        integrator.addExtra("ASSUME_GS1", true);
        // Launches the capture activity for a result, which comes back in onActivityResult.
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult result = IntentIntegrator.parseActivityResult(resultCode, intent);
        // Contents are null when the user cancels, and then no event is sent.
        if (result.getContents() != null) {
            ((AndroidNativeApplication)getApplication()).notifyApplicationEvent(
                    new AndroidNativeApplication.ApplicationEvent(
                            AndroidNativeApplication.ApplicationEvent.Type.SCAN,
                            removeGs1SymbologyIdentifier(result.getContents())));
        }
        // Finishes on every result, so the activity never stays on screen after the scan.
        finish();
    }

    /*
        Removes the "]C1" GS1 symbology identifier prefix from the barcode, if present
    */
    private String removeGs1SymbologyIdentifier(String barcode) {
        // Strips the prefix only at position 0. For example "]C101123" becomes "01123", while
        // "01]C1" is left unchanged.
        if (barcode != null && barcode.indexOf(GS1_SYMBOLOGY_IDENTIFIER) == 0) {
            barcode = barcode.substring(GS1_SYMBOLOGY_IDENTIFIER.length());
        }
        return barcode;
    }

}
