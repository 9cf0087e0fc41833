/*
 * Preloads a fixed set of sound clips into MediaPlayer instances keyed by int IDs and plays them
 * on request. create builds the players through the injected factory, playSound starts the player
 * for an ID, and release frees them all and empties the map so create can build them again.
 * playSound does nothing before create, after release, or for SoundIdNull, which never gets a
 * player.
 */
package com.torvovel.androidnativeapp;

import android.media.MediaPlayer;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SoundPlayer {

    /**
     * Maps the SoundId values to prepared players. It is empty until create runs and again after
     * release.
     */
    private Map<Integer, MediaPlayer> mSoundMap = new HashMap<Integer, MediaPlayer>();

    public static int SoundIdNull = 0;
    public static int SoundIdBoop = 1;
    public static int SoundIdBeep = 2;
    public static int SoundIdChirp = 3;
    public static int SoundIdBuzz = 4;
    public static int SoundIdBells = 5;

    private final MediaPlayerFactory mMediaPlayerFactory;

    // this factory help us avoid inside of the code internal framework dependencies
    // making the class independent of the underline implementation
    interface MediaPlayerFactory {
        /**
         * Takes a raw resource ID and returns a player for that clip.
         */
        MediaPlayer createMediaPlayer(int resourceId);
    }

    public SoundPlayer(MediaPlayerFactory factory) {
        mMediaPlayerFactory = factory;
    }

    public void playSound(int id) {
        // An unknown ID gives null and is silently ignored.
        MediaPlayer player = mSoundMap.get(id);
        if (player != null) {
            try {
                player.start();
            } catch (IllegalStateException e) {
                Log.e(getClass().getSimpleName(), ">>>> Error while trying to play sound with id: " + id, e);
            }
        }
    }

    public void create() {
        // The emptiness check makes repeated create calls do nothing until release clears the map.
        if (mSoundMap.isEmpty()) {
            // this calls take time so we need to call "create()" method when we need to play sounds
            mSoundMap.put(SoundIdBoop, mMediaPlayerFactory.createMediaPlayer(R.raw.beep));
            mSoundMap.put(SoundIdBeep, mMediaPlayerFactory.createMediaPlayer(R.raw.beep2));
            mSoundMap.put(SoundIdChirp, mMediaPlayerFactory.createMediaPlayer(R.raw.beepchord));
            mSoundMap.put(SoundIdBuzz, mMediaPlayerFactory.createMediaPlayer(R.raw.buzzer));
            mSoundMap.put(SoundIdBells, mMediaPlayerFactory.createMediaPlayer(R.raw.bells));
        }
    }

    public void release() {
        for (MediaPlayer player : mSoundMap.values()) {
            player.release();
        }
        // Clearing after release keeps playSound from starting freed players and lets create run
        // again.
        mSoundMap.clear();
    }
}
