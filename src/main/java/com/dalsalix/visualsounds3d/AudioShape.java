package com.dalsalix.visualsounds3d;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

/**
 * The audio flow of Cube, Octahedron and IcosahedronJ, for Diamond and DodecahedronJ: the source
 * chosen by useMicrophone, six band peaks reset every 200 ms, the level clamped to 10..99, and on
 * every frame each vertex takes its band's colour and moves outward by its band's peak.
 */
class AudioShape {

    private static final String TAG = " AUDIO SHAPE Class";
    private static final int BANDS = 6;

    // Per band: the divisors of the vertex offsets (as in Cube), the colour gains and the colours
    private static final int[] MICROPHONE_DIVISORS = {430, 73, 33, 17, 23, 33};
    private static final int[] PLAYER_DIVISORS = {270, 33, 24, 9, 7, 7};
    private static final int[] COLOUR_GAINS = {4, 30, 40, 100, 150, 150};
    private static final float[][] BAND_COLOURS = {
            {1, 0, 0},  // red
            {1, 1, 0},  // yellow
            {0, 1, 0},  // green
            {0, 1, 1},  // cyan
            {0, 0, 1},  // blue
            {1, 0, 1}}; // magenta

    private final boolean useMicrophone;
    private final String audioSourceName;
    private final int audioSampleRate;
    private final int audioLevel;

    private FetchAudio fetchAudio;
    private FetchMicrophoneAudio fetchMicrophoneAudio;
    private final int[] maxBand = new int[BANDS];
    private long startTime;

    private final float[] coords;
    private final float[] movingCoords;
    private final int[] vertexBands;
    private final float[] colors;
    private final int drawOrderLength;

    private final FloatBuffer vertexBuffer;
    private final FloatBuffer colorBuffer;
    private final ByteBuffer drawListBuffer;

    /**
     * @param vertexBands the band (0..5) that each vertex of coords follows
     */
    AudioShape(boolean useMicrophone, String audioSourceName, int audioSampleRate, int audioLevel,
               float[] coords, byte[] drawOrder, int[] vertexBands) {
        this.useMicrophone = useMicrophone;
        this.audioSourceName = audioSourceName;
        this.audioSampleRate = audioSampleRate;
        this.audioLevel = Math.max(10, Math.min(audioLevel, 99));
        this.coords = coords;
        this.movingCoords = coords.clone();
        this.vertexBands = vertexBands;
        this.drawOrderLength = drawOrder.length;

        if (!useMicrophone) {
            fetchAudio = new FetchAudio(1, 512, 0);
            fetchAudio.start();
        } else {
            startRecordAudio();
        }

        colors = new float[vertexBands.length * 4];
        for (int v = 0; v < vertexBands.length; v++) {
            System.arraycopy(BAND_COLOURS[vertexBands[v]], 0, colors, v * 4, 3);
            colors[v * 4 + 3] = 1;
        }

        vertexBuffer = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(coords);
        vertexBuffer.position(0);
        colorBuffer = ByteBuffer.allocateDirect(colors.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        colorBuffer.put(colors);
        colorBuffer.position(0);
        drawListBuffer = ByteBuffer.allocateDirect(drawOrder.length);
        drawListBuffer.put(drawOrder);
        drawListBuffer.position(0);

        startTime = System.currentTimeMillis();
    }

    public void releaseRecordAudio() {
        if (fetchMicrophoneAudio != null) fetchMicrophoneAudio.releaseRecordAudio();
    }

    /**
     * Replaces the microphone fetcher; does nothing when the player is the source.
     */
    public void startRecordAudio() {
        if (useMicrophone) {
            fetchMicrophoneAudio = new FetchMicrophoneAudio(audioSourceName, audioSampleRate);
            fetchMicrophoneAudio.start();
            fetchMicrophoneAudio.startRecording();
        }
    }

    public void draw(GL10 gl) {
        long endTime = System.currentTimeMillis();
        if (endTime - startTime >= 200) { // Reset the band peaks every 200 ms
            startTime = endTime;
            Arrays.fill(maxBand, 0);
        }

        // Drawn with the colours and vertices of the previous frame, like the other shapes
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLES, drawOrderLength, GL10.GL_UNSIGNED_BYTE, drawListBuffer);

        int[] audioFormattedData;
        if (!useMicrophone) {
            audioFormattedData = fetchAudio.getFormattedData(1, 1);
        } else {
            fetchMicrophoneAudio.start();
            audioFormattedData = fetchMicrophoneAudio.getFormattedData();
        }

        // Microphone data is split into six bands over the whole array, player data over its
        // first half
        int bandsInData = useMicrophone ? BANDS : BANDS * 2;
        for (int i = 0; i < audioFormattedData.length * BANDS / bandsInData; i++) {
            int band = Math.min(i * bandsInData / audioFormattedData.length, BANDS - 1);
            maxBand[band] = Math.max(maxBand[band], Math.abs(audioFormattedData[i]));
        }

        for (int band = 0; band < BANDS; band++) {
            maxBand[band] = maxBand[band] * audioLevel / 100 + 1;
        }
        Log.i(TAG, "Frequences - MAXBAND " + Arrays.toString(maxBand));

        int[] divisors = useMicrophone ? MICROPHONE_DIVISORS : PLAYER_DIVISORS;
        for (int v = 0; v < vertexBands.length; v++) {
            int band = vertexBands[v];
            float dynamic = COLOUR_GAINS[band] * maxBand[band] / 255f;
            for (int channel = 0; channel < 3; channel++) {
                colors[v * 4 + channel] = BAND_COLOURS[band][channel] * dynamic;
                movingCoords[v * 3 + channel] = coords[v * 3 + channel] + coords[v * 3 + channel] * maxBand[band] / divisors[band];
            }
        }

        colorBuffer.put(colors);
        colorBuffer.position(0);
        vertexBuffer.put(movingCoords);
        vertexBuffer.position(0);
    }
}
