/*
 * Checks the activity's timer by the ticks shown in the frame: they grow while resumed, stop while
 * paused even when a frame is redrawn, and grow again after the wrapper's startTimer. The second
 * test checks that FixedRateTimer makes a new Timer only when started from stopped.
 */
package com.torvovel.androidnativeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Timer;

public class TimerTest extends AppTest {
    @Test
    public void ticksReachTheNativeAppWhileResumed() throws InterruptedException {
        long before = ticks();
        Thread.sleep(100);
        idle();
        assertTrue(ticks() > before);

        controller.pause();
        // Sleeping and idling first drains ticks posted before the pause.
        Thread.sleep(50);
        idle();
        long paused = ticks();
        Thread.sleep(100);
        // A forced redraw shows the count unchanged, not merely undrawn.
        display.invalidateScreen();
        idle();
        assertEquals(paused, ticks());

        MainActivityNativeWrapper wrapper = wrapper();
        wrapper.startTimer();
        Thread.sleep(100);
        idle();
        assertTrue(ticks() > paused);
        wrapper.stopTimer();
    }

    @Test
    public void restartsOnlyWhenStopped() throws InterruptedException {
        final int[] timers = {0};
        final int[] ticks = {0};
        // Counts the Timers made; each is a daemon, so it cannot keep the JVM alive.
        FixedRateTimer timer = new FixedRateTimer(new FixedRateTimer.TimerFactory() {
            @Override public Timer newTimer() { timers[0]++; return new Timer(true); }
        }, new FixedRateTimer.Listener() {
            @Override public void onFixedRateTimer() { ticks[0]++; }
        }, 5);
        timer.start();
        // A second start while running makes no Timer; stopping twice does no harm, and a start
        // after stop makes the second.
        timer.start();
        assertEquals(1, timers[0]);
        timer.stop();
        timer.stop();
        timer.start();
        assertEquals(2, timers[0]);
        Thread.sleep(100);
        assertTrue(ticks[0] > 0);
        timer.stop();
    }
}
