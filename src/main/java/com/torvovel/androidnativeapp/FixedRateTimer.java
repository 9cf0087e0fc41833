/*
 * Wraps java.util.Timer to call a listener repeatedly at a fixed period, and start and stop can
 * each be called more than once. The Timer comes from an injectable factory.
 */
package com.torvovel.androidnativeapp;

import java.util.Timer;
import java.util.TimerTask;

public class FixedRateTimer {
    public interface Listener {
        public void onFixedRateTimer();
    }

    public interface TimerFactory {
        public Timer newTimer();
    }

    private final Listener mListener;
    private final long mPeriod;
    private final TimerFactory mTimerFactory;
    private Timer mTimer;

    public FixedRateTimer(final Listener listener, final long periodMilliseconds) {
        this (
            new TimerFactory() {
                // A daemon timer thread does not keep the JVM alive.
                public Timer newTimer() { return new Timer(true); }
            },
            listener,
            periodMilliseconds
        );
    }

    protected FixedRateTimer(TimerFactory timerFactory, Listener listener, long periodMilliseconds) {
        mListener = listener;
        mPeriod = periodMilliseconds;

        mTimerFactory = timerFactory;
    }

    public void start() {
        // Calling start while already running does nothing, so only one schedule exists at a time.
        if (mTimer == null) {
            mTimer = mTimerFactory.newTimer();
            mTimer.scheduleAtFixedRate(
                new TimerTask() {
                    // Runs on the timer thread, not on the caller's thread; the first call comes
                    // one period after start.
                    @Override public void run() { mListener.onFixedRateTimer(); }
                },
                mPeriod,
                mPeriod
            );
        }
    }

    public void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            // A cancelled Timer cannot be rescheduled, so clearing it lets the next start build a
            // fresh one.
            mTimer = null;
        }
    }
}
