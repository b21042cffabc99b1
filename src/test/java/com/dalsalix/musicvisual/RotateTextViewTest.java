/*
 * Checks with Robolectric that a RotateTextView drawn once calls drawText ten times and rotates by
 * 360 degrees in total across its rotate calls.
 */
package com.dalsalix.musicvisual;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RotateTextViewTest {

    @Test
    public void drawsItsTextTenTimesAroundTheCentre() {
        int[] texts = new int[1];
        float[] turned = new float[1];
        // The anonymous Canvas overrides only these two calls and counts them, so no pixels are
        // drawn; one-element arrays let the inner class change the counts.
        Canvas canvas = new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts[0]++;
            }

            @Override
            public void rotate(float degrees) {
                turned[0] += degrees;
            }
        };

        new RotateTextView(RuntimeEnvironment.getApplication()).draw(canvas);

        assertEquals(10, texts[0]);
        // A delta of 0 means the summed degrees must come to exactly 360.
        assertEquals(360, turned[0], 0);
    }
}
