package com.zenronix.easeim.manager;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.SystemClock;

/**
 * Plays voice messages through one shared MediaPlayer, and the system notification sound for a
 * new message.
 */
public class MediaManager {

    /** New-message sounds closer together than this are skipped. */
    private static final long TIP_INTERVAL_MS = 1000;

    private static MediaPlayer mediaPlayer;
    private static long lastTipTime;

    public static synchronized Boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Plays the audio file, stopping any voice already playing; the listener is called when it
     * ends. A file that cannot be played releases the player.
     */
    public static synchronized void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Resets the player and returns true to mark the error as handled, so the
                    // completion listener is not called.
                    mp.reset();
                    return true;
                }
            });
        } else {
            // Reset returns the shared player to idle, which stops any voice still playing, before
            // the new data source is set.
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(onCompletionListener);
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            // After a failed file the player is released and a new one is created on the next
            // call.
            release();
        }
    }

    public static synchronized void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /** Plays the default notification sound for an incoming message. */
    public static void playMsgTipVoice(Context context) {
        // elapsedRealtime is not affected by changes to the wall clock.
        long now = SystemClock.elapsedRealtime();
        // Only the check-and-set is locked, so the ringtone plays outside the lock.
        synchronized (MediaManager.class) {
            // With tips at 0, 600 and 1200 ms, the ones at 0 and 1200 play; 600 is skipped and
            // does not move lastTipTime.
            if (now - lastTipTime < TIP_INTERVAL_MS) {
                return;
            }
            lastTipTime = now;
        }
        try {
            Ringtone ringtone = RingtoneManager.getRingtone(context,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
