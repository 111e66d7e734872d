/*
 * Wraps a Canvas on the shared frame buffer, so each draw call writes straight into the buffer
 * that the render view shows. The Paint and Rect fields are reused and overwritten on every call.
 */
package com.zalvato.spaceshooter.framework.impl;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.zalvato.spaceshooter.framework.Graphics;
import com.zalvato.spaceshooter.framework.Pixmap;

import java.io.IOException;
import java.io.InputStream;

/**
 * Draws on the frame buffer that AndroidFastRenderView shows.
 */
public class AndroidGraphics implements Graphics {
	final AssetManager assets;
	final Bitmap frameBuffer;
	final Canvas canvas;
	final Paint paint = new Paint();
	final Rect srcRect = new Rect();
	final Rect dstRect = new Rect();

	public AndroidGraphics(AssetManager assets, Bitmap frameBuffer) {
		this.assets = assets;
		this.frameBuffer = frameBuffer;
		this.canvas = new Canvas(frameBuffer);
	}

	@Override
	public Pixmap newPixmap(String fileName) {
		try (InputStream in = assets.open(fileName)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// decodeStream returns null for data it cannot decode instead of throwing, so that
			// case gets its own exception.
			if (bitmap == null)
				throw new RuntimeException("Couldn't load bitmap from asset '" + fileName + "'");
			return new AndroidPixmap(bitmap);
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load bitmap from asset '" + fileName + "'", e);
		}
	}

	@Override
	public void drawPixmap(Pixmap pixmap, int x, int y) {
		// The bitmap is drawn at its natural size with no Paint; the cast means only pixmaps made
		// by newPixmap can be drawn here.
		canvas.drawBitmap(((AndroidPixmap) pixmap).bitmap, x, y, null);
	}

	@Override
	public void drawPixmap(Pixmap pixmap, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight) {
		srcRect.set(srcX, srcY, srcX + srcWidth, srcY + srcHeight);
		// The destination has the same size as the source, so nothing is scaled: a 190x45 cut from
		// 0,0 drawn at 65,300 covers 65 to 255 across and 300 to 345 down.
		dstRect.set(x, y, x + srcWidth, y + srcHeight);
		canvas.drawBitmap(((AndroidPixmap) pixmap).bitmap, srcRect, dstRect, null);
	}

	@Override
	public void drawRotatedPixmap(Pixmap pixmap, int x, int y, int degrees) {
		canvas.save();
		// A 32x32 pixmap at 10,10 turns about 26,26. save and restore keep the rotation from
		// applying to later draws.
		canvas.rotate(degrees, x + pixmap.getWidth() / 2f, y + pixmap.getHeight() / 2f);
		drawPixmap(pixmap, x, y);
		canvas.restore();
	}

	@Override
	public void drawText(String text, int x, int y, int color, int size) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setTextSize(size);
		canvas.drawText(text, x, y, paint);
	}

	@Override
	public void drawBox(int x, int y, int width, int height, int borderColor, int fillColor) {
		// The fill is drawn first and the border is stroked over its edge. The style stays STROKE
		// afterwards, which is why drawText sets FILL again.
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fillColor);
		canvas.drawRect(x, y, x + width, y + height, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(borderColor);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	@Override
	public int getHeight() {
		return frameBuffer.getHeight();
	}
}
