package com.torvovel.androidnativeapp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.torvovel.androidnativeapp.host.Host;
import com.torvovel.androidnativeapp.host.ShadowScreenSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: launches MainActivity as a device would, types -Dkeys (default "Hello"), taps the
 * middle of the display and saves the display's last frame as a PNG, whose path it prints.
 * Run with: mvn -q test -Dtest=Start -Dkeys=Hi
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Host.install();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        KeyCharacterMap keys = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
        for (KeyEvent event : keys.getEvents(System.getProperty("keys", "Hello").toCharArray())) {
            activity.dispatchKeyEvent(event);
        }

        View display = activity.findViewById(R.id.display);
        long now = SystemClock.uptimeMillis();
        float x = display.getWidth() / 2f;
        float y = display.getHeight() / 2f;
        display.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        display.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        Thread.sleep(200); // let the timer tick
        shadowOf(Looper.getMainLooper()).idle();

        ShadowScreenSurfaceView screen = Shadow.extract(display);
        File png = new File(System.getProperty("screen.png", "target/screen.png"));
        try (OutputStream out = new FileOutputStream(png)) {
            screen.getScreen().getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(png.getAbsolutePath());
    }
}
