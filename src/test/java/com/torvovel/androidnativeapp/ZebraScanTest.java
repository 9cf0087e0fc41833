/*
 * Runs the app on a device whose manufacturer is set in setUpDevice, so the EMDK scanner is used:
 * trigger presses become typed lines, a press while paused is lost, capabilities follow
 * BarcodeManager.SUPPORTED_DEVICES, and a failed EMDK request falls back to the camera scanner.
 * The static device list and service status outlive a test, so restoreDevice puts them back after
 * each one.
 */
package com.torvovel.androidnativeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.EMDKResults;
import com.symbol.emdk.barcode.BarcodeManager;
import com.symbol.emdk.barcode.Scanner;
import com.symbol.emdk.barcode.ScannerInfo;
import com.torvovel.androidnativeapp.barcode.BarcodeScanner;
import com.torvovel.androidnativeapp.barcode.BarcodeScannerFactory;
import com.torvovel.androidnativeapp.barcode.CameraBarcodeScannerImpl;
import com.torvovel.androidnativeapp.barcode.ZebraBarcodeScannerImpl;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

public class ZebraScanTest extends AppTest {
    /**
     * Copied when the test instance is made, before the test changes the shared list.
     */
    private final List<ScannerInfo> mDevices = new ArrayList<>(BarcodeManager.SUPPORTED_DEVICES);

    @Override
    protected void setUpDevice() {
        ShadowBuild.setManufacturer("Zebra Technologies");
    }

    @After
    public void restoreDevice() {
        BarcodeManager.SUPPORTED_DEVICES.clear();
        BarcodeManager.SUPPORTED_DEVICES.addAll(mDevices);
        EMDKManager.serviceStatus = EMDKResults.STATUS_CODE.SUCCESS;
    }

    @Test
    public void triggerScansAreTypedIntoTheNativeAppOnce() {
        // Each press needs an idle before its text reaches the frame; each scan is typed once, on
        // its own line.
        Scanner.pressTrigger("A1");
        idle();
        Scanner.pressTrigger("B2");
        idle();
        assertEquals("A1\nB2", typed());

        // A press while paused is not typed, not even after resume.
        controller.pause();
        Scanner.pressTrigger("lost");
        controller.resume();
        idle();
        Scanner.pressTrigger("C3");
        idle();
        assertEquals("A1\nB2\nC3", typed());
    }

    @Test
    public void capabilitiesComeFromTheConnectedScanners() {
        MainActivityNativeWrapper wrapper = wrapper();
        assertTrue(wrapper.hasScanCapability(BarcodeScanner.CAPABILITY_HARDWARE_LASER));
        assertFalse(wrapper.hasScanCapability(BarcodeScanner.CAPABILITY_HARDWARE_CAMERA));
        assertFalse(wrapper.hasScanCapability(BarcodeScanner.CAPABILITY_SOFTWARE_CAMERA));

        BarcodeManager.SUPPORTED_DEVICES.clear();
        // An imager device gives the laser capability and a camera device the hardware camera one.
        BarcodeManager.SUPPORTED_DEVICES.add(new ScannerInfo("imager", ScannerInfo.DeviceType.IMAGER, true, true));
        BarcodeManager.SUPPORTED_DEVICES.add(new ScannerInfo("camera", ScannerInfo.DeviceType.CAMERA, false, true));
        ZebraBarcodeScannerImpl scanner = new ZebraBarcodeScannerImpl();
        assertTrue(scanner.initialize(activity));
        // The EMDK manager arrives through onOpened posted on the main looper, so capabilities
        // appear only after idle.
        assertFalse(scanner.hasScanCapability(BarcodeScanner.CAPABILITY_HARDWARE_LASER));
        idle();
        assertTrue(scanner.hasScanCapability(BarcodeScanner.CAPABILITY_HARDWARE_LASER));
        assertTrue(scanner.hasScanCapability(BarcodeScanner.CAPABILITY_HARDWARE_CAMERA));
        scanner.destroy();
    }

    @Test
    public void aFailedEmdkRequestFallsBackToTheCamera() {
        // With FAILURE, getEMDKManager posts no onOpened and the factory gives
        // CameraBarcodeScannerImpl.
        EMDKManager.serviceStatus = EMDKResults.STATUS_CODE.FAILURE;
        assertTrue(new BarcodeScannerFactory(activity).getBarcodeScanner() instanceof CameraBarcodeScannerImpl);
    }
}
