/*
 * Serves as the process-wide Application: it keeps a list of listeners for typed application
 * events, and builds the objects MainActivity wires together (display, native wrapper, scanner
 * factory, timer, sound player, secure preferences) through public factory methods. Each factory
 * call returns a new instance. Startup only initializes crash reporting.
 */
package com.torvovel.androidnativeapp;

import android.app.Application;
import android.media.MediaPlayer;

import com.bugsnag.android.Bugsnag;
import com.torvovel.androidnativeapp.barcode.BarcodeScannerFactory;
import com.torvovel.androidnativeapp.display.Display;
import com.torvovel.androidnativeapp.display.SurfaceViewDisplay;

import java.util.ArrayList;
import java.util.List;

public class AndroidNativeApplication extends Application {

    /* Event types for event listeners */
    public static class ApplicationEvent {
        public enum Type {
            SCAN,
        }

        private Type mType;
        /**
         * The payload is untyped, so receivers must cast it according to the event type.
         */
        private Object mPayload;

        public ApplicationEvent(Type type, Object payload) {
            mType = type;
            mPayload = payload;
        }

        public Type getType() { return mType; }
        public Object getPayload() { return mPayload; }
    }

    public interface ApplicationEventListener {
        public void onApplicationEvent(ApplicationEvent event);
    }

    /*
     * The factory methods below can be overridden by subclasses, so that
     * objects with non-default constructors can be injected as appropriate.
     */

    /* Logic for application event listeners */
    private List<ApplicationEventListener> mListeners = new ArrayList<>();

    /**
     * Duplicates are kept, so a listener added twice is notified twice, and one remove call takes
     * out only its first entry.
     */
    public void addApplicationEventListener(ApplicationEventListener listener) {
        mListeners.add(listener);
    }

    public void removeApplicationEventListener(ApplicationEventListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Listeners run synchronously in the order added. Adding or removing a listener inside a
     * callback changes the ArrayList during iteration and throws ConcurrentModificationException.
     */
    public void notifyApplicationEvent(ApplicationEvent e) {
        for (ApplicationEventListener l : mListeners) {
            l.onApplicationEvent(e);
        }
    }

    /* Injectables */
    public Display getAppDisplay() {
        // MainActivity casts the returned Display to View, so an override must return a View
        // subclass.
        return new SurfaceViewDisplay(this);
    }

    public MainActivityNativeWrapper getNativeWrapper(MainActivity activity) {
        return new MainActivityNativeWrapper(activity);
    }

    public BarcodeScannerFactory getBarcodeScannerFactory(MainActivity activity) {
        return new BarcodeScannerFactory(activity);
    }

    public FixedRateTimer getFixedRateTimer(FixedRateTimer.Listener listener, long periodMilliseconds) {
        return new FixedRateTimer(listener, periodMilliseconds);
    }

    public SoundPlayer getSoundPlayer(final MainActivity activity) {
        return new SoundPlayer(new SoundPlayer.MediaPlayerFactory() {
            @Override
            public MediaPlayer createMediaPlayer(int resourceId) {
                // Each call creates a new MediaPlayer for the given resource, bound to the
                // activity context.
                return MediaPlayer.create(activity, resourceId);
            }
        });
    }

    public SecureStringPreferences getSecurePreferences() {
        return new SecureStringPreferences(this, "securePreferences");
    }

    /* Application lifecycle */
    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // Any failure while starting Bugsnag is swallowed, so the app still starts without
            // crash reporting.
            Bugsnag.init(this);
        } catch (Throwable t) {
            // Ignore
        }
    }

    public String getNativeAppClassName() {
        // MainActivity passes this name to native initialization. If an override returns null,
        // MainActivity logs an error and skips native init.
        return "DataCollectorApp";
    }
}
