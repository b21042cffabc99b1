package com.dalsalix.visualsounds3d;

/**
 * The regular dodecahedron: 20 vertices on the unit sphere, as IcosahedronJ's, and 12 pentagons
 * drawn as 36 triangles.
 */
public class DodecahedronJ extends AudioShape {

    /**
     * The cube's corners (±A, ±A, ±A) and three golden rectangles (0, ±B, ±C), (±B, ±C, 0) and
     * (±C, 0, ±B), with A = 1/√3, B = A/φ and C = Aφ.
     */
    private static final float A = 0.577350269189625765f;
    private static final float B = 0.356822089773089932f;
    private static final float C = 0.934172358962715697f;

    static float dodecaCoords[] = {
            -A, -A, -A,     -A, -A,  A,     -A,  A, -A,     -A,  A,  A,
             A, -A, -A,      A, -A,  A,      A,  A, -A,      A,  A,  A,
             0, -B, -C,      0, -B,  C,      0,  B, -C,      0,  B,  C,
            -B, -C,  0,     -B,  C,  0,      B, -C,  0,      B,  C,  0,
            -C,  0, -B,     -C,  0,  B,      C,  0, -B,      C,  0,  B};

    /** The vertices go round the six bands. */
    private static final int[] VERTEX_BANDS = {
            0, 1, 2, 3, 4, 5, 0, 1, 2, 3, 4, 5, 0, 1, 2, 3, 4, 5, 0, 1};

    /** Each pentagon is a fan of three triangles from its first vertex. */
    private static final byte drawOrder[] = {
             0, 8, 4,      0, 4,14,      0,14,12,     16, 2,10,     16,10, 8,     16, 8, 0,
             0,12, 1,      0, 1,17,      0,17,16,     12,14, 5,     12, 5, 9,     12, 9, 1,
             1, 9,11,      1,11, 3,      1, 3,17,     13,15, 6,     13, 6,10,     13,10, 2,
            16,17, 3,     16, 3,13,     16,13, 2,      3,11, 7,      3, 7,15,      3,15,13,
             4, 8,10,      4,10, 6,      4, 6,18,     18,19, 5,     18, 5,14,     18,14, 4,
            19, 7,11,     19,11, 9,     19, 9, 5,      6,15, 7,      6, 7,19,      6,19,18};

    public DodecahedronJ(boolean useMicrophone, String audioSourceName, int audioSampleRate, int audioLevel) {
        super(useMicrophone, audioSourceName, audioSampleRate, audioLevel, dodecaCoords, drawOrder, VERTEX_BANDS);
    }
}
