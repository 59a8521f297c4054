/*
 * Draws its bitmap as a centred circle whose diameter is the view's shorter side. The bitmap is
 * scaled so that its own shorter side fills that diameter.
 */
package com.telvarix.radaralert.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture as a circle filling the smaller side of the view.
 */
public class RoundedImageView extends ImageView {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		Drawable drawable = getDrawable();
		// Anything but a BitmapDrawable, or a view that has not been measured yet, is drawn the
		// normal ImageView way.
		if (!(drawable instanceof BitmapDrawable) || getWidth() == 0 || getHeight() == 0) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		float size = Math.min(getWidth(), getHeight());
		// Example: a 200x100 view and a 400x300 bitmap give size 100 and scale 1/3. The bitmap
		// becomes about 133x100 and is shifted by about 33 px in x and 0 in y to centre it.
		float scale = size / Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
		// CLAMP repeats the edge pixels if the circle reaches past the scaled bitmap. The shader
		// is rebuilt on every draw, while the paint is reused.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2, paint);
	}
}
