package com.zalvato.spaceshooter.framework.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

/**
 * The game loop: once a frame, on the main thread, it runs the current screen's update and
 * present on the frame buffer, then the view draws the frame buffer scaled to its size.
 */
public class AndroidFastRenderView extends View implements Runnable {
	static final long FRAME_MILLIS = 16;

	final AndroidGame game;
	final Bitmap frameBuffer;
	final Rect dstRect = new Rect();
	final Handler handler = new Handler(Looper.getMainLooper());
	boolean running = false;
	long lastFrameTime;

	public AndroidFastRenderView(AndroidGame game, Bitmap frameBuffer) {
		super(game);
		this.game = game;
		this.frameBuffer = frameBuffer;
	}

	public void resume() {
		if (!running) {
			running = true;
			lastFrameTime = SystemClock.uptimeMillis();
			handler.post(this);
		}
	}

	public void pause() {
		running = false;
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		if (!running)
			return;
		long now = SystemClock.uptimeMillis();
		float deltaTime = (now - lastFrameTime) / 1000f;
		lastFrameTime = now;

		game.getCurrentScreen().update(deltaTime);
		game.getCurrentScreen().present(deltaTime);
		invalidate();
		handler.postDelayed(this, FRAME_MILLIS);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		dstRect.set(0, 0, getWidth(), getHeight());
		canvas.drawBitmap(frameBuffer, null, dstRect, null);
	}
}
