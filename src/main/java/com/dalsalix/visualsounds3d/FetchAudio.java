package com.dalsalix.visualsounds3d;

import android.media.audiofx.Visualizer;

/**
 * Captures the spectrum of what the device plays, with a Visualizer on an audio session (0 is the
 * output mix).
 */
public class FetchAudio {

    private Visualizer visualizer;
    private byte[] fft;

    /**
     * @param scalingMode  Visualizer.SCALING_MODE_NORMALIZED or SCALING_MODE_AS_PLAYED (1)
     * @param captureSize  bytes in one capture, a power of two
     * @param audioSession the session to capture
     */
    public FetchAudio(int scalingMode, int captureSize, int audioSession) {
        visualizer = new Visualizer(audioSession);
        visualizer.setCaptureSize(captureSize);
        visualizer.setScalingMode(scalingMode);
        fft = new byte[captureSize];
    }

    public void start() {
        visualizer.setEnabled(true);
    }

    /**
     * The latest FFT capture, one int per byte of it, times multiplier / divisor.
     */
    public int[] getFormattedData(int multiplier, int divisor) {
        if (visualizer.getEnabled()) visualizer.getFft(fft);
        int[] formattedData = new int[fft.length];
        for (int i = 0; i < fft.length; i++) {
            formattedData[i] = fft[i] * multiplier / divisor;
        }
        return formattedData;
    }
}
