package com.dalsalix.visualsounds3d;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Records the microphone, mono and 16-bit, and turns the newest block of samples into its
 * spectrum for the shapes.
 */
public class FetchMicrophoneAudio {

    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private static final int DEFAULT_SAMPLE_RATE = 44100;

    /** Samples in one spectrum; it gives BLOCK_SIZE / 2 frequency bands. */
    private static final int BLOCK_SIZE = 512;
    private static final double[] COS = new double[BLOCK_SIZE];
    private static final double[] SIN = new double[BLOCK_SIZE];

    static {
        for (int i = 0; i < BLOCK_SIZE; i++) {
            COS[i] = Math.cos(2 * Math.PI * i / BLOCK_SIZE);
            SIN[i] = Math.sin(2 * Math.PI * i / BLOCK_SIZE);
        }
    }

    private AudioRecord audioRecord;
    private short[] readBuffer;
    private short[] block = new short[BLOCK_SIZE];
    private int[] formattedData = new int[0];

    /**
     * The name is one of the settings' audio sources; null, or a rate of 0, takes the default.
     */
    public FetchMicrophoneAudio(String audioSourceName, int audioSampleRate) {
        int sampleRate = audioSampleRate > 0 ? audioSampleRate : DEFAULT_SAMPLE_RATE;
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, CHANNEL, ENCODING), BLOCK_SIZE * 2);
        audioRecord = new AudioRecord(audioSource(audioSourceName), sampleRate, CHANNEL, ENCODING, bufferSize);
        readBuffer = new short[bufferSize / 2];
    }

    private static int audioSource(String audioSourceName) {
        if ("Microphone".equals(audioSourceName)) return MediaRecorder.AudioSource.MIC;
        if ("Camcorder".equals(audioSourceName)) return MediaRecorder.AudioSource.CAMCORDER;
        if ("Voice Recognition".equals(audioSourceName)) return MediaRecorder.AudioSource.VOICE_RECOGNITION;
        return MediaRecorder.AudioSource.DEFAULT;
    }

    /**
     * Starts recording when it isn't yet, then takes what was recorded since the last call
     * without waiting, and keeps the spectrum of the newest BLOCK_SIZE samples.
     */
    public void start() {
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) startRecording();

        int read = audioRecord.read(readBuffer, 0, readBuffer.length, AudioRecord.READ_NON_BLOCKING);
        if (read <= 0) return;
        if (read >= BLOCK_SIZE) {
            System.arraycopy(readBuffer, read - BLOCK_SIZE, block, 0, BLOCK_SIZE);
        } else {
            System.arraycopy(block, read, block, 0, BLOCK_SIZE - read);
            System.arraycopy(readBuffer, 0, block, BLOCK_SIZE - read, read);
        }

        // Amplitude of each frequency, in sample units, from the lowest up
        int[] spectrum = new int[BLOCK_SIZE / 2];
        for (int k = 0; k < spectrum.length; k++) {
            double re = 0, im = 0;
            for (int t = 0; t < BLOCK_SIZE; t++) {
                int i = (k * t) % BLOCK_SIZE;
                re += block[t] * COS[i];
                im -= block[t] * SIN[i];
            }
            spectrum[k] = (int) (Math.hypot(re, im) * 2 / BLOCK_SIZE);
        }
        formattedData = spectrum;
    }

    /**
     * The spectrum of the newest block, low frequencies first; empty while nothing was read.
     */
    public int[] getFormattedData() {
        return formattedData;
    }

    /**
     * Does nothing when the recorder could not be set up, or was released.
     */
    public void startRecording() {
        if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) audioRecord.startRecording();
    }

    public void releaseRecordAudio() {
        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) audioRecord.stop();
        audioRecord.release();
    }
}
