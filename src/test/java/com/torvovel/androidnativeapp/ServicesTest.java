/*
 * Checks the services the wrapper gives the native app: soft keyboard, sounds by id, encrypted
 * strings in the "securePreferences" shared preferences, file paths, memory figures and release of
 * media players. setUpDevice runs before the activity starts, so the create listener collects
 * every MediaPlayer the app makes, startup ones included, in mPlayers.
 */
package com.torvovel.androidnativeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.security.KeyStore;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

public class ServicesTest extends AppTest {
    private final List<ShadowMediaPlayer> mPlayers = new ArrayList<>();

    @Override
    protected void setUpDevice() {
        // Set before setup, so players made in onCreate are seen too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(shadow));
    }

    @Test
    public void togglesAndHidesTheSoftKeyboard() {
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        wrapper().toggleSoftKeyboard();
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        wrapper().hideSoftKeyboard();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void playsEachSoundByIdWhileResumed() {
        // Ids 0 and 6 lie outside 1 to 5 and start nothing; each id from 1 to 5 adds one started
        // player of its raw sound, in order, while earlier ones keep playing.
        wrapper().playSound(0);
        wrapper().playSound(6);
        int[] sounds = {R.raw.beep, R.raw.beep2, R.raw.beepchord, R.raw.buzzer, R.raw.bells};
        for (int id = 1; id <= sounds.length; id++) {
            assertEquals(id - 1, playing().size());
            wrapper().playSound(id);
            assertEquals(sounds[id - 1], playing().get(id - 1).getSourceResId());
        }

        // Pausing stops every player and releases the fifth; sound still plays after resume.
        controller.pause();
        assertEquals(0, playing().size());
        assertEquals(ShadowMediaPlayer.State.END, mPlayers.get(4).getState());
        controller.resume();
        wrapper().playSound(5);
        assertEquals(R.raw.bells, playing().get(0).getSourceResId());
    }

    @Test
    public void keepsSecureStringsEncrypted() throws Exception {
        MainActivityNativeWrapper wrapper = wrapper();
        SharedPreferences stored = activity.getSharedPreferences("securePreferences", Context.MODE_PRIVATE);
        // The stored text is never the plain value, and the same value under two names is stored
        // differently.
        assertTrue(wrapper.setSecureString("pin", "1234"));
        assertEquals("1234", wrapper.getSecureString("pin"));
        assertNotNull(stored.getString("pin", null));
        assertNotEquals("1234", stored.getString("pin", null));
        assertTrue(wrapper.setSecureString("pin2", "1234"));
        assertNotEquals(stored.getString("pin", null), stored.getString("pin2", null));
        assertEquals("1234", wrapper.getSecureString("pin2"));
        assertTrue(wrapper.deleteSecureString("pin"));
        assertNull(wrapper.getSecureString("pin"));

        // A null name stores nothing readable; a null value removes the entry.
        wrapper.setSecureString(null, "x");
        assertNull(wrapper.getSecureString(null));
        wrapper.setSecureString("pin", "1234");
        wrapper.setSecureString("pin", null);
        assertFalse(stored.contains("pin"));
        // The name "____ENCRYPTED_KEY____" is refused with a RuntimeException on both set and get.
        assertThrows(RuntimeException.class, () -> wrapper.setSecureString("____ENCRYPTED_KEY____", "x"));
        assertThrows(RuntimeException.class, () -> wrapper.getSecureString("____ENCRYPTED_KEY____"));

        // A value written straight into the preferences does not decrypt and reads as null instead
        // of throwing.
        stored.edit().putString("pin", "bm90IGVuY3J5cHRlZA==").commit();
        assertNull(wrapper.getSecureString("pin"));

        // A value stored before each value got its own IV is still read.
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Cipher legacy = Cipher.getInstance("AES/GCM/NoPadding");
        // Encrypts with the keystore key under "SYMMETRIC_KEY_ALIAS", a 128-bit tag and the fixed
        // IV given here, storing only the Base64 cipher text.
        legacy.init(Cipher.ENCRYPT_MODE, keyStore.getKey("SYMMETRIC_KEY_ALIAS", null),
                new GCMParameterSpec(128, new byte[] { 37, 54, 74, 31, 86, 24, 115, 40, 17, 104, 55, 47 }));
        stored.edit().putString("old", Base64.encodeToString(legacy.doFinal("5678".getBytes("UTF-8")), Base64.DEFAULT)).commit();
        assertEquals("5678", wrapper.getSecureString("old"));

        // A keystore that keeps failing wipes the values once and stores nothing.
        Security.removeProvider("AndroidKeyStore");
        wrapper.setSecureString("pin", "5678");
        assertNull(wrapper.getSecureString("pin"));
        assertFalse(stored.contains("old"));
    }

    @Test
    public void givesFilePathsAndMemory() {
        // Names resolve in the app's files directory; the load is a percentage from 0 to 100, and
        // the size is the runtime's maximum memory.
        assertEquals(new File(activity.getFilesDir(), "data.db").getAbsolutePath(), wrapper().getFilePath("data.db"));
        long load = wrapper().getMemoryLoad();
        assertTrue(load >= 0 && load <= 100);
        assertEquals(Runtime.getRuntime().maxMemory(), wrapper().getMemorySize());
    }

    @Test
    public void finishingTheActivityReleasesItsParts() {
        // Once finished and destroyed, every player the app made must be released.
        wrapper().finishMainActivity();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        for (ShadowMediaPlayer player : mPlayers) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }

    /**
     * The collected players in STARTED state, in order of creation.
     */
    private List<ShadowMediaPlayer> playing() {
        List<ShadowMediaPlayer> playing = new ArrayList<>();
        for (ShadowMediaPlayer player : mPlayers) {
            if (player.getState() == ShadowMediaPlayer.State.STARTED) {
                playing.add(player);
            }
        }
        return playing;
    }
}
