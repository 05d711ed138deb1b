/*
 * Plays three short camera sound effects through a SoundPool on the system stream at the current
 * system volume. A sound's first play request only starts loading it, and the load-complete
 * listener plays it once loaded if it is still the most recent load; later requests play the
 * stored id at once. release frees the pool, after which play does nothing.
 */
package com.pf.makeupcam.camera;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import app.context.PfCommon;

import com.pf.common.utility.Log;


/**
 * SoundPlayer plays some short sound effect.
 */
public class SoundPlayer{
    /**
     * Id of the most recent load still waiting to play, or -1 when none is waiting.
     */
    public volatile int lastStreamId;

    public boolean released;
    public volatile boolean enabled = true;

    public final AudioManager audioManager;
    public final SoundPool soundPool;

    /**
     * Load ids per sound index, -1 until that sound's first load.
     */
    public final int[] streamIds;

    public static final int[] soundResIds = {R.raw.camera_focus, R.raw.camera_countdown_pre, R.raw.camera_shot};

    public SoundPlayer(Activity activity) {
        // Volume keys and playback both use the system audio stream.
        activity.setVolumeControlStream(AudioManager.STREAM_SYSTEM);

        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        soundPool = new SoundPool(soundResIds.length, AudioManager.STREAM_SYSTEM, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int id, int status) {
                // A failed load (nonzero status) or a load superseded by a newer one is not
                // played.
                if (status == 0 && lastStreamId == id) {
                    float volume = getVolumeFraction();
                    pool.play(id, volume, volume, 1, 0, 1f);
                    lastStreamId = -1;
                }
            }
        });
        streamIds = new int[soundResIds.length];
        for (int i = 0; i < streamIds.length; ++i) {
            streamIds[i] = -1;
        }
        lastStreamId = -1;
    }

    public final float getVolumeFraction() {
        int systemVol = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        int systemMaxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        // For example, system volume 5 of a maximum 7 gives about 0.71 for both channels.
        float volume = (float) systemVol / (float) systemMaxVol;
        return volume;
    }

    public synchronized void play(int soundIndex) {
        if (false == released && true == enabled) {
            // Valid indexes are 0 to 2, matching soundResIds.
            if (soundIndex < 0 || soundIndex >= soundResIds.length) {
                throw new RuntimeException("Unknown sound requested: " + soundIndex);
            }
            // The id is stored even though playback happens later in the listener, so each sound
            // is loaded only once.
            if (streamIds[soundIndex] == -1) {
                try {
                    int streamId = soundPool.load(PfCommon.getContext(), soundResIds[soundIndex], 1);
                    lastStreamId = streamId;
                    streamIds[soundIndex] = streamId;
                } catch (Exception e) {
                    Log.wtfFromThrowable("SoundPlayer", e);
                }
            } else {
                float volume = getVolumeFraction();
                soundPool.play(streamIds[soundIndex], volume, volume, 1, 0, 1f);
            }
        }
    }

    public synchronized void release() {
        // A second call returns early, so the pool is released once.
        if (released) {
            return;
        }
        released = true;
        soundPool.release();
    }
}
