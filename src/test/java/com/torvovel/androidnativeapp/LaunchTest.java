/*
 * Checks the launch: the application class, the display as the content view's first child, a first
 * frame from the app name to a "key 0 ticks" line, and that pause, resume and destroy run through.
 */
package com.torvovel.androidnativeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;

public class LaunchTest extends AppTest {
    @Test
    public void startsTheNativeAppOnItsDisplayAndRunsTheLifecycle() {
        assertTrue(activity.getApplication() instanceof AndroidNativeApplication);
        assertSame(display, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals("DataCollectorApp", canvas().getDrawnTextEvent(0).text);
        // No key has arrived yet, so the code shown is 0.
        assertTrue(frame().get(frame().size() - 1).startsWith("key 0 ticks "));

        controller.pause().resume();
        idle();
        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }
}
