package com.dalsalix.visualsounds3d;

/**
 * A diamond: a hexagonal bipyramid with a low crown and a deep pavilion. OpenGLActivity scales it
 * by 0.4, so it spans about 2.5 units to look as big as the other shapes.
 */
public class Diamond extends AudioShape {

    private static final float R = 2.5f;                        // radius of the girdle
    private static final float H = R * 0.8660254f;              // R * sin(60°)
    private static final float CROWN = 1.5f;
    private static final float PAVILION = -2.5f;

    static float diamondCoords[] = {
             R,     0,  0,      // 0..5: the girdle, in the xz plane
             R / 2, 0, -H,
            -R / 2, 0, -H,
            -R,     0,  0,
            -R / 2, 0,  H,
             R / 2, 0,  H,
             0, CROWN,    0,    // 6: top
             0, PAVILION, 0};   // 7: bottom

    /**
     * Each girdle vertex follows its own band; the top follows band 1 and the bottom band 2, as
     * Cube's last two vertices do.
     */
    private static final int[] VERTEX_BANDS = {0, 1, 2, 3, 4, 5, 0, 1};

    /** Six triangles up to the top and six down to the bottom. */
    private static final byte drawOrder[] = {
            0, 1, 6,   1, 2, 6,   2, 3, 6,   3, 4, 6,   4, 5, 6,   5, 0, 6,
            1, 0, 7,   2, 1, 7,   3, 2, 7,   4, 3, 7,   5, 4, 7,   0, 5, 7};

    public Diamond(boolean useMicrophone, String audioSourceName, int audioSampleRate, int audioLevel) {
        super(useMicrophone, audioSourceName, audioSampleRate, audioLevel, diamondCoords, drawOrder, VERTEX_BANDS);
    }
}
