package com.torvovel.androidnativeapp;

import com.torvovel.androidnativeapp.display.Display;

/**
 * Pairs native entry points with plain methods that only forward to the activity.
 */
public class MainActivityNativeWrapper {
    private MainActivity mActivity;

    // Used to load the 'native-lib' library on application startup.
    static {
        // Loaded when the class is first used. If the library is missing, class initialization
        // fails, so no wrapper can be built.
        System.loadLibrary("native-lib");
    }

    public MainActivityNativeWrapper(MainActivity activity) {
        mActivity = activity;
    }

    // from native to app abstraction
    public PlatformAdapter getPlatformAdapter() {
        // A new adapter per call; PlatformAdapter has no instance fields, so instances are
        // interchangeable.
        return new PlatformAdapter();
    }

    // wrap things in android context
    public void toggleSoftKeyboard() {
        mActivity.toggleSoftKeyboard();
    }

    public void hideSoftKeyboard() {
        mActivity.hideSoftKeyboard();
    }

    public void initiateSoftwareCameraScan() {
        mActivity.initiateSoftwareCameraScan();
    }

    public boolean hasScanCapability(int/*BarcodeScanner.CAPABILITY_*/ scanCapability) {
        return mActivity.hasScanCapability(scanCapability);
    }

    public String getFilePath(String fileName) {
        return mActivity.getFilePath(fileName);
    }

    public void startTimer() {
        mActivity.startTimer();
    }

    public void stopTimer() {
        mActivity.stopTimer();
    }

    public long getMemoryLoad() {
        return mActivity.getMemoryLoad();
    }

    public long getMemorySize() {
        return mActivity.getMemorySize();
    }

    public void playSound(int resourceId) {
        mActivity.playSound(resourceId);
    }

    public void finishMainActivity() {
        // Finishing the activity runs onPause and onDestroy, which stop the timer and release the
        // scanner and sound player.
        mActivity.finish();
    }

    public boolean setSecureString(String key, String value) {
        mActivity.putSecureString(key, value);
        // Always true; the result does not reflect the outcome of the write.
        return true;
    }

    public String getSecureString(String key) {
        return mActivity.getSecureString(key);
    }

    public boolean deleteSecureString(String key) {
        mActivity.deleteSecureString(key);
        return true;
    }

    /**
     * A native method that is implemented by the 'native-lib' native library,
     * which is packaged with this application.
     */
    public native long initNativeApp(Display surfaceView, String nativeAppClassName);

    // native passthroughs of MainActivity button presses
    public native void onKeyDown(int keyCode);

    // native passthroughs of surface view callback
    public native void onDraw();
    public native void onSizeChangedNativeCallback(int w, int h, int oldw, int oldh);
    public native void onSingleTapEvent(float x, float y);

    // native passthroughs of character codes
    public native void onChar(int charCode);

    // native passthrough for backbutton
    public native boolean onBackPressed();

    // native passthrough for timed events
    public native void onTimer();
}
