package com.dalsalix.visualsounds3d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Each completed drag adds one blue rectangle. Nothing in this class removes them, so the list
 * only grows.
 */
public class ShapeDrawableView extends View {

    private List<ShapeDrawable> shapeDrawables = new ArrayList<ShapeDrawable>();

    // Indicates the touch coordinates of the starting/ending touch.
    int startX, endX, startY, endY;

    public ShapeDrawableView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw every stored rectangle at its bounds on the canvas

        for (ShapeDrawable shape : shapeDrawables) {
            shape.draw(canvas);
        }
    } // End protected void onDraw(Canvas canvas)

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning true on DOWN is what makes the view receive the later UP.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.startX = (int) event.getX();
            this.startY = (int) event.getY();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            this.endX = (int) event.getX();
            this.endY = (int) event.getY();
            // Swap the coordinates if the user dragged right to left and/or bottom to top,
            // so that the rectangle still gets drawn.

            int oldStartX = startX;
            if (oldStartX > endX) {
                this.startX = endX;
                this.endX = oldStartX;
            } // End if (startX > endX)

            int oldStartY = startY;
            if (oldStartY > endY) {
                this.startY = endY;
                this.endY = oldStartY;
            } // if (startY > endY)

            // Create a RectShape object and use it to create a ShapeDrawable object
            RectShape rs = new RectShape();
            ShapeDrawable shapeDrawable = new ShapeDrawable(rs);
            // Add the ShapeDrawable object to shapeDrawables
            shapeDrawable.setBounds(startX, startY, endX, endY);
            shapeDrawable.getPaint().setColor(Color.BLUE);

            shapeDrawables.add(shapeDrawable);
            // Redraw the view so that onDraw is called again.
            invalidate();
            return true;
        } else
            return false;
    } // End public boolean onTouchEvent(MotionEvent event)
} // End public class ShapeDrawableView extends View
