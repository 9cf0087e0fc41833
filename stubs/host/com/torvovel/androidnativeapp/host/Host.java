/*
 * Host set-up for running the app under Robolectric: what a device has and Robolectric lacks,
 * installed before an activity is built.
 */
package com.torvovel.androidnativeapp.host;

import android.content.Context;

import com.torvovel.androidnativeapp.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.security.Security;

public final class Host {
    /** Length that the host's media player gives each sound, in milliseconds. */
    private static final int SOUND_DURATION = 150;

    private Host() { }

    /** Installs the AndroidKeyStore provider and the media info of every raw resource. */
    public static void install() throws IllegalAccessException {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
        Context context = RuntimeEnvironment.getApplication();
        for (Field field : R.raw.class.getFields()) {
            ShadowMediaPlayer.addMediaInfo(
                    DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + field.getInt(null)),
                    new ShadowMediaPlayer.MediaInfo(SOUND_DURATION, 0));
        }
    }
}
