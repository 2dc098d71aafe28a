package com.jallevia.laisim.silver.widget;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * Robolectric's legacy Canvas draws no pixels; this one also writes each text drawn on a bitmap into
 * the bitmap's description, as "text #colour style n" on a line of its own, so the text pictures the
 * service makes for the widgets can be read. Use with {@code @Config(shadows = ShadowTextCanvas.class)}.
 */
@Implements(Canvas.class)
public class ShadowTextCanvas extends ShadowLegacyCanvas {
	private Bitmap bitmap;

	@Implementation
	protected void __constructor__(Bitmap bitmap) {
		super.__constructor__(bitmap);
		this.bitmap = bitmap;
	}

	@Implementation
	protected void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
		super.drawText(text, start, end, x, y, paint);
		shadowOf(bitmap).appendDescription("\n" + text.subSequence(start, end) + " #"
				+ Integer.toHexString(paint.getColor()) + " style " + paint.getTypeface().getStyle());
	}
}
