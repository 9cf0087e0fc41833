/*
 * Hosts the native app. On create it takes the native wrapper, barcode scanner, display, timer,
 * sound player and secure preferences from the Application's factories, then starts native code on
 * the display. Key presses, pasted text, scan results, taps, draws, resizes and timer ticks are
 * turned into calls on the native wrapper. The wrapper in turn calls the public methods here for
 * keyboard, scanning, file paths, timing, sound, memory and secure storage. Pause and resume stop
 * and restart the timer, scanner and sound player.
 */
package com.torvovel.androidnativeapp;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.torvovel.androidnativeapp.barcode.BarcodeScanner;
import com.torvovel.androidnativeapp.barcode.BarcodeScannerFactory;
import com.torvovel.androidnativeapp.display.Display;

import java.io.File;

public class MainActivity extends Activity implements Display.EventListener, BarcodeScanner.EventListener, FixedRateTimer.Listener, SecureStringPreferences.SecureStringPreferencesProvider {
    private static String LOG_TAG = "MainActivity";

    private BarcodeScannerFactory mBarcodeScannerFactory;
    private Display mDisplay;
    private MainActivityNativeWrapper mNativeWrapper;
    private FixedRateTimer mTimer;
    private SoundPlayer mSoundPlayer;
    private SecureStringPreferences mSecurePreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AndroidNativeApplication app = (AndroidNativeApplication)getApplication();

        // initialize native stuff
        mNativeWrapper = app.getNativeWrapper(this);

        // initialize barcode scanning stuff
        mBarcodeScannerFactory = app.getBarcodeScannerFactory(this);
        mBarcodeScannerFactory.getBarcodeScanner().addEventListener(this);

        // initialize display - the Display object is set up before calling initNativeApp
        mDisplay = app.getAppDisplay();
        ((View)mDisplay).setId(R.id.display);
        // The display must be a View to become the content view, and it gets its layout id before
        // being attached.
        setContentView((View)mDisplay);

        mDisplay.addEventListener(this);

        String appClassName = app.getNativeAppClassName();
        if (appClassName != null) {
            // The native handle returned here is discarded.
            initNativeApp(mDisplay, appClassName);
        } else {
            Log.e(LOG_TAG, "Error: native_app_class_name not defined in manifest");
        }

        // register a timer after initializing app
        mTimer = app.getFixedRateTimer(this, 20);

        // register a media player after initializing app
        mSoundPlayer = app.getSoundPlayer(this);

        // Created last; the secure-string methods at the end of the class use this field.
        mSecurePreferences = app.getSecurePreferences();
    }

    @Override
    protected void onDestroy() {
        // Teardown stops the timer, destroys the scanner and releases sound, so no tick or scan
        // reaches native code afterwards.
        mTimer.stop();
        mBarcodeScannerFactory.getBarcodeScanner().destroy();
        mSoundPlayer.release();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        mTimer.stop();
        mBarcodeScannerFactory.getBarcodeScanner().pause();
        mSoundPlayer.release();

        super.onPause();
    }

    @Override
    protected void onResume() {
        // The timer created in onCreate ticks every 20 ms only between resume and pause. The
        // scanner and sound player are likewise active only in that window.
        mTimer.start();
        mBarcodeScannerFactory.getBarcodeScanner().resume();
        mSoundPlayer.create();

        super.onResume();
    }

    private long initNativeApp(Display display, String nativeAppClassName) {
        return mNativeWrapper.initNativeApp(display, nativeAppClassName);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        String s = event.getCharacters();
        // Only a single code point is forwarded; events carrying longer strings send nothing to
        // native code.
        if (s != null && s.codePointCount(0, s.length()) == 1) {
            mNativeWrapper.onChar(s.codePointAt(0));
        }
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Ctrl+V types the text of the first clipboard item only. Nothing is sent if there is no
        // clip or the item has no text.
        if (keyCode == KeyEvent.KEYCODE_V && event.isCtrlPressed()) {
            ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();
            CharSequence data = null;
            if (clip != null) {
                data = clip.getItemAt(0).getText();
            }
            if (data != null) {
                // paste the clipboard onto the canvas
                simulateTypeString(data.toString());
            }
        }
        else {
            // One key can produce both a native key-down and a character. Enter, for example, maps
            // to SC_keycodeReturn and also yields code point 10, which is rewritten to 13 below.
            int keyCodeNative = mNativeWrapper.getPlatformAdapter().convertKeyDown(keyCode);
            if (keyCodeNative != 0) { // 0 is SC_keycodeNull
                mNativeWrapper.onKeyDown(keyCodeNative);
            }
            int codePoint = event.getUnicodeChar();
            if (codePoint == 10) {  // map android newline to machinespace newline
                codePoint = 13;
            }
            if (codePoint != 0) {
                mNativeWrapper.onChar(codePoint);
            }
        }
        // The framework's default handling always runs afterwards, whether or not native code used
        // the key.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Native code returns true when it consumed the back press; otherwise the default behavior
        // applies.
        if (!mNativeWrapper.onBackPressed()) {
            super.onBackPressed();
        }
    }

    public void toggleSoftKeyboard() {
        ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Uses the display's window token, so it acts on the window the display is attached to.
     */
    public void hideSoftKeyboard() {
        ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((View)mDisplay).getWindowToken(), 0);
    }

    public void initiateSoftwareCameraScan() {
        mBarcodeScannerFactory.getBarcodeScanner().initiateSoftwareCameraScan();
    }

    public boolean hasScanCapability(int /*BarcodeScanner.CAPABILITY_*/ capability) {
        return mBarcodeScannerFactory.getBarcodeScanner().hasScanCapability(capability);
    }

    public String getFilePath(String filename) {
        File folder = getFilesDir();
        File file = new File(folder, filename);
        // Paths resolve inside the app's private files directory, and the file does not need to
        // exist.
        return file.getAbsolutePath();
    }

    @Override
    public void onDraw() {
        mNativeWrapper.onDraw();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        mNativeWrapper.onSizeChangedNativeCallback(w, h, oldw, oldh);
    }

    @Override
    public void onSingleTap(MotionEvent e) {
        mNativeWrapper.onSingleTapEvent(e.getX(), e.getY());
    }

    @Override
    public void onScan(String value) {
        // Null or empty scans are ignored. A carriage return is appended, so a scan reaches native
        // code like typed text ended with Enter.
        if (value != null && value.length() > 0) {
            // wedge the data into the app
            simulateTypeString(value + "\r");
        }
    }

    private void simulateTypeString(String data) {
        if (data != null && data.length() > 0) {
            for (int i = 0; i < data.length(); i++) {
                // Sends each UTF-16 char on its own, so a character outside the Basic Multilingual
                // Plane arrives as two surrogate values.
                int codePoint = data.charAt(i);
                if (codePoint == 29) { // ascii group separator is passed on as a pipe
                    codePoint = '|';
                }
                mNativeWrapper.onChar(codePoint);
            }
        }
    }

    public void onFixedRateTimer() {
        // Ticks arrive on the timer thread, so the native tick is posted to the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                mNativeWrapper.onTimer();
            }
        });
    }

    public void startTimer() {
        mTimer.start();
    }

    public void stopTimer() {
        mTimer.stop();
    }

    public long getMemoryLoad() {
        Runtime rt = Runtime.getRuntime();
        // Gives the heap currently reserved (not just used) as a percentage of the maximum. For
        // example, 64 MB total with 256 MB max gives 25. Multiplying before dividing keeps integer
        // precision.
        return (100 * rt.totalMemory())/rt.maxMemory();
    }

    public long getMemorySize() {
        Runtime rt = Runtime.getRuntime();
        return rt.maxMemory();
    }

    public void playSound(int resourceId) {
        mSoundPlayer.playSound(resourceId);
    }

    // secure preferences provider interface
    @Override
    public void putSecureString(String key, String value) {
        mSecurePreferences.putString(key, value);
    }

    @Override
    public String getSecureString(String key) {
        return mSecurePreferences.getString(key);
    }

    @Override
    public void deleteSecureString(String key) {
        mSecurePreferences.deleteString(key);
    }
}
