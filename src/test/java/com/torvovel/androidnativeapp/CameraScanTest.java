/*
 * Follows a software camera scan from the wrapper to the typed text: the wrapper reports only the
 * camera capability, initiateSoftwareCameraScan starts CameraBarcodeScannerCaptureActivity, and
 * that activity starts the library's CaptureActivity for a result with its formats, prompt and GS1
 * flag set. A result handed back to the capture activity finishes it and, once the main looper
 * runs, shows up as a line in the native app's frame. The second test checks that a destroyed
 * BarcodeScanner hears no more SCAN application events.
 */
package com.torvovel.androidnativeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.torvovel.androidnativeapp.barcode.BarcodeScanner;
import com.torvovel.androidnativeapp.barcode.CameraBarcodeScannerCaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

public class CameraScanTest extends AppTest {
    @Test
    public void aCameraScanIsTypedIntoTheNativeApp() {
        MainActivityNativeWrapper wrapper = wrapper();
        // With no device manufacturer set, the camera is the only capability reported.
        assertTrue(wrapper.hasScanCapability(BarcodeScanner.CAPABILITY_SOFTWARE_CAMERA));
        assertFalse(wrapper.hasScanCapability(BarcodeScanner.CAPABILITY_HARDWARE_LASER));
        assertFalse(wrapper.hasScanCapability(BarcodeScanner.CAPABILITY_HARDWARE_CAMERA));

        wrapper.initiateSoftwareCameraScan();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraBarcodeScannerCaptureActivity.class.getName(), capture.getComponent().getClassName());
        Activity scanner = Robolectric.buildActivity(CameraBarcodeScannerCaptureActivity.class, capture).setup().get();
        Intent scan = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // FORMATS is one comma-separated string; containsAll lets it hold more formats than these
        // six.
        List<String> formats = Arrays.asList(scan.getStringExtra(Intents.Scan.FORMATS).split(","));
        assertTrue(formats.containsAll(Arrays.asList("UPC_A", "EAN_13", "CODE_128", "QR_CODE", "DATA_MATRIX", "PDF_417")));
        assertEquals(activity.getString(R.string.scan_desc_label), scan.getStringExtra(Intents.Scan.PROMPT_MESSAGE));
        assertTrue(scan.getBooleanExtra("ASSUME_GS1", false));

        // A leading "]C1" is dropped, so "]C101234" types as "01234"; the later "5]C1" shows that
        // "]C1" elsewhere is kept, and the cancelled scan between them types nothing.
        answer(scanner, scan, Activity.RESULT_OK, "]C101234");
        assertEquals("01234", typed());
        answer(startCapture(), null, Activity.RESULT_CANCELED, null);
        answer(startCapture(), null, Activity.RESULT_OK, "5]C1");
        assertEquals("01234\n5]C1", typed());
    }

    @Test
    public void aDestroyedScannerHearsNoMoreScans() {
        AndroidNativeApplication app = (AndroidNativeApplication) activity.getApplication();
        BarcodeScanner scanner = app.getBarcodeScannerFactory(activity).getBarcodeScanner();
        final int[] scans = {0};
        scanner.addEventListener(new BarcodeScanner.EventListener() {
            @Override public void onScan(String barcode) { scans[0]++; }
        });
        AndroidNativeApplication.ApplicationEvent event =
                new AndroidNativeApplication.ApplicationEvent(AndroidNativeApplication.ApplicationEvent.Type.SCAN, "1");
        app.notifyApplicationEvent(event);
        // The same event sent after destroy must not reach the listener, so the count stays at 1.
        scanner.destroy();
        app.notifyApplicationEvent(event);
        assertEquals(1, scans[0]);
    }

    private Activity startCapture() {
        return Robolectric.buildActivity(CameraBarcodeScannerCaptureActivity.class).setup().get();
    }

    /**
     * With no scan Intent given, the pending request of a freshly started capture activity is
     * answered; every result, cancelled or not, must finish the capture activity, and idle lets
     * the scan reach the next frame.
     */
    private void answer(Activity scanner, Intent scan, int resultCode, String barcode) {
        if (scan == null) {
            scan = shadowOf(scanner).getNextStartedActivityForResult().intent;
        }
        shadowOf(scanner).receiveResult(scan, resultCode, new Intent().putExtra(Intents.Scan.RESULT, barcode));
        assertTrue(scanner.isFinishing());
        idle();
    }
}
