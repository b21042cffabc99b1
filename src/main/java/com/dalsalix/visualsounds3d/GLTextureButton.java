package com.dalsalix.visualsounds3d;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A bitmap shown as a textured square at (x, y, z), turned rz degrees about Z. The bitmap may be
 * loaded on any thread; its texture is made in draw, on the GL thread.
 */
public class GLTextureButton {

    public float x, y, z, rz;

    private static final float[] SQUARE = {
            -1, -1, 0,
             1, -1, 0,
            -1,  1, 0,
             1,  1, 0};
    private static final float[] TEXTURE_COORDS = {
            0, 1,
            1, 1,
            0, 0,
            1, 0};

    private final FloatBuffer vertexBuffer = floatBuffer(SQUARE);
    private final FloatBuffer textureBuffer = floatBuffer(TEXTURE_COORDS);
    private final int[] textures = new int[1];

    private Bitmap bitmap;
    private boolean bitmapChanged;

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    public void loadBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        bitmapChanged = true;
    }

    public void draw(GL10 gl) {
        if (bitmapChanged) {
            // A new surface has a new GL context, so the texture is made again
            gl.glGenTextures(1, textures, 0);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmapChanged = false;
        }

        gl.glPushMatrix();
        gl.glTranslatef(x, y, z);
        gl.glRotatef(rz, 0, 0, 1);

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        // The shapes leave the colour array on; the button is drawn in its own colours
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glColor4f(1, 1, 1, 1);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_BLEND);
        gl.glDisable(GL10.GL_TEXTURE_2D);

        gl.glPopMatrix();
    }
}
