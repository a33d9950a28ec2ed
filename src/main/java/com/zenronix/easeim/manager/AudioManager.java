package com.zenronix.easeim.manager;

import android.media.MediaRecorder;

import java.io.File;
import java.util.UUID;

/**
 * Records one voice message at a time with MediaRecorder (AMR narrow band) into a directory;
 * generalFileName gives the name of each new audio file.
 */
public class AudioManager {

    /** Called once the recorder has started. */
    public interface AudioStateListener {
        void wellPrepared();
    }

    private static AudioManager instance;

    private final String dir;
    private MediaRecorder recorder;
    private String currentFilePath;
    private AudioStateListener listener;

    private AudioManager(String dir) {
        this.dir = dir;
    }

    public static synchronized AudioManager getInstance(String dir) {
        // Asking for a different directory replaces the shared instance, and later calls return
        // the new one.
        if (instance == null || !instance.dir.equals(dir)) {
            instance = new AudioManager(dir);
        }
        return instance;
    }

    /** A new unique audio file name. */
    public static String generalFileName() {
        return UUID.randomUUID().toString() + ".amr";
    }

    public void setOnAudioStateListener(AudioStateListener listener) {
        this.listener = listener;
    }

    /** Starts recording into a new file; on failure nothing is left recording. */
    public void prepareAudio() {
        try {
            File folder = new File(dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File file = new File(folder, generalFileName());
            // The path is kept before the recorder starts, so cancel() can still delete the file
            // when starting fails.
            currentFilePath = file.getAbsolutePath();
            recorder = new MediaRecorder();
            recorder.setOutputFile(currentFilePath);
            // MediaRecorder requires this order: source, then format, then encoder, all before
            // prepare().
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.prepare();
            recorder.start();
            if (listener != null) {
                listener.wellPrepared();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Leaves no recorder behind but keeps currentFilePath, so cancel() can still remove
            // the file.
            release();
        }
    }

    /** Stops recording and keeps the file. */
    public void release() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
                // stop right after start throws; the file is then unusable
            }
            // Runs even when stop threw. recorder is set to null, so a second call does nothing.
            recorder.release();
            recorder = null;
        }
    }

    /** Stops recording and deletes the file. */
    public void cancel() {
        release();
        if (currentFilePath != null) {
            new File(currentFilePath).delete();
            currentFilePath = null;
        }
    }

    public String getCurrentFilePath() {
        return currentFilePath;
    }
}
