package com.torvovel.androidnativeapp;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: launches MainActivity as a device would, types -Dkeys (default "Hello"), taps the
 * middle of the display and saves the display's last frame as a PNG, whose path it prints.
 * Run with: mvn -q test -Dtest=Start -Dkeys=Hi
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {
    @Test
    public void start() throws Exception {
        KeyCharacterMap keys = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
        for (KeyEvent event : keys.getEvents(System.getProperty("keys", "Hello").toCharArray())) {
            activity.dispatchKeyEvent(event);
        }

        long now = SystemClock.uptimeMillis();
        float x = display.getWidth() / 2f;
        float y = display.getHeight() / 2f;
        display.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        display.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        Thread.sleep(200); // let the timer tick
        idle();

        File png = new File(System.getProperty("screen.png", "target/screen.png"));
        try (OutputStream out = new FileOutputStream(png)) {
            screen().getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(png.getAbsolutePath());
    }
}
