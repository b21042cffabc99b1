package com.dalsalix.musicvisual;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.view.View;

/**
 * Ten rotations of 36 degrees make a full turn, so the text is spread evenly around the center.
 */
public class RotateTextView extends View {

	private String message = "     Code Project";

	public RotateTextView(Context context) {
		super(context);

		setBackgroundColor(Color.GRAY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// size of the view
		int x1 = this.getWidth();
		int y1 = this.getHeight();

		// Moves the coordinate system origin to the center
		canvas.translate(x1 / 2, y1 / 2);

		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setTextSize(45f);
		paint.setStrokeWidth(2);
		paint.setStyle(Style.STROKE);
		paint.setShadowLayer(5f, 10f, 10f, Color.BLACK);

		// rotates the text around the origin for every 36 degrees
		for (int i = 0; i < 10; i++) {
			// Each copy starts at the origin; the leading spaces in the message keep the visible
			// text off the center.
			canvas.drawText(message, 0, 0, paint);
			canvas.rotate(36);
		}

	}
}
