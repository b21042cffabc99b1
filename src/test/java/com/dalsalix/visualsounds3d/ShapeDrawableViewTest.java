/*
 * Drives ShapeDrawableView with bare down and up touch events and reads its private shapeDrawables
 * list through reflection. The test checks that each drag adds one blue rectangle whose bounds are
 * the same whichever way the finger moved.
 */
package com.dalsalix.visualsounds3d;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShapeDrawableViewTest {

    /**
     * Built on the application context with no layout or window, so onTouchEvent is the only
     * input.
     */
    private final ShapeDrawableView view = new ShapeDrawableView(RuntimeEnvironment.getApplication());

    private void drag(float fromX, float fromY, float toX, float toY) {
        // A down at the start point and an up at the end point, with no move between.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void eachDragAddsOneBlueRectangleInAnyDirection() {
        drag(10, 20, 110, 220);
        drag(110, 220, 10, 20);     // right to left, bottom to top
        drag(10, 220, 110, 20);     // bottom to top only

        List<ShapeDrawable> rectangles = ReflectionHelpers.getField(view, "shapeDrawables");
        assertEquals(3, rectangles.size());
        for (ShapeDrawable rectangle : rectangles) {
            // All three drags give left 10, top 20, right 110 and bottom 220, so the smaller of
            // each pair of coordinates becomes left or top.
            assertEquals(new Rect(10, 20, 110, 220), rectangle.getBounds());
            assertEquals(Color.BLUE, rectangle.getPaint().getColor());
        }
    }
}
