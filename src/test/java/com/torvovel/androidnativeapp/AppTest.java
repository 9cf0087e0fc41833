package com.torvovel.androidnativeapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torvovel.androidnativeapp.display.SurfaceViewDisplay;
import com.torvovel.androidnativeapp.host.Host;
import com.torvovel.androidnativeapp.host.ShadowScreenSurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.List;

/** Starts MainActivity as the start does and reads back what the native app drew. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected SurfaceViewDisplay display;

    @Before
    public void startApp() throws Exception {
        Host.install();
        setUpDevice();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        display = activity.findViewById(R.id.display);
        idle();
    }

    /** Describes the device before the activity starts. */
    protected void setUpDevice() {
    }

    /** Stops what the activity runs, the timer above all, before the next test's start. */
    @After
    public void closeApp() {
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A wrapper of the started activity, made as the application makes the activity's own. */
    protected MainActivityNativeWrapper wrapper() {
        return ((AndroidNativeApplication) activity.getApplication()).getNativeWrapper(activity);
    }

    protected ShadowScreenSurfaceView.Screen screen() {
        return ((ShadowScreenSurfaceView) Shadow.extract(display)).getScreen();
    }

    protected ShadowLegacyCanvas canvas() {
        return Shadow.extract(screen().getCanvas());
    }

    /** The texts of the last frame that the native app drew: name, typed lines, "key K ticks N". */
    protected List<String> frame() {
        ShadowLegacyCanvas canvas = canvas();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            String text = canvas.getDrawnTextEvent(i).text;
            if (text.equals("DataCollectorApp")) {
                texts.clear();
            }
            texts.add(text);
        }
        return texts;
    }

    /** The text typed into the native app, its lines joined by new lines. */
    protected String typed() {
        List<String> frame = frame();
        return String.join("\n", frame.subList(1, frame.size() - 1));
    }

    /** The last key code the native app received. */
    protected int lastKey() {
        List<String> frame = frame();
        return Integer.parseInt(frame.get(frame.size() - 1).split(" ")[1]);
    }

    protected long ticks() {
        List<String> frame = frame();
        return Long.parseLong(frame.get(frame.size() - 1).split(" ")[3]);
    }
}
