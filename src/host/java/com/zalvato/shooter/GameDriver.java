package com.zalvato.shooter;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalvato.spaceshooter.framework.Screen;
import com.zalvato.spaceshooter.framework.impl.AndroidGame;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * The host's part of the game under Robolectric: it launches SpaceGame, sends touches at
 * frame-buffer coordinates (320x480), lets game time pass frame by frame on the main looper, and
 * tells what is on screen. No game logic.
 */
public class GameDriver {
	public static final long FRAME_MILLIS = 16;

	public final ActivityController<SpaceGame> controller;
	public final SpaceGame game;
	public final View view;
	private boolean held;
	private int heldX, heldY;
	private long downTime;

	public GameDriver() {
		controller = Robolectric.buildActivity(SpaceGame.class).setup();
		game = controller.get();
		view = ((ViewGroup) game.findViewById(R.id.galaxywarsappview)).getChildAt(0);
		frames(1);
	}

	/** Runs the main looper for this many frames of game time. */
	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			if (held)
				send(MotionEvent.ACTION_MOVE, heldX, heldY);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MILLIS));
		}
	}

	public void waitSeconds(double seconds) {
		frames((int) Math.round(seconds * 1000 / FRAME_MILLIS));
	}

	public void press(int x, int y) {
		downTime = SystemClock.uptimeMillis();
		heldX = x;
		heldY = y;
		send(MotionEvent.ACTION_DOWN, x, y);
		held = true;
	}

	public void release() {
		held = false;
		send(MotionEvent.ACTION_UP, heldX, heldY);
	}

	/** A touch down, one frame, and the touch up at the same point, another frame. */
	public void tap(int x, int y) {
		press(x, y);
		frames(1);
		release();
		frames(1);
	}

	/** Touches x, y and keeps the finger there for the given game time, then lifts it. */
	public void hold(int x, int y, double seconds) {
		press(x, y);
		waitSeconds(seconds);
		release();
		frames(1);
	}

	private void send(int action, int x, int y) {
		float viewX = (x + 0.5f) * view.getWidth() / AndroidGame.FRAME_WIDTH;
		float viewY = (y + 0.5f) * view.getHeight() / AndroidGame.FRAME_HEIGHT;
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, viewX, viewY, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The current screen and, in a game, its state, score, lives, level, timer and banner. */
	public String describe() {
		Screen screen = game.getCurrentScreen();
		StringBuilder line = new StringBuilder("screen=" + screen.getClass().getSimpleName());
		if (screen instanceof GameScreen && ((GameScreen) screen).state != GameScreen.GameState.Init) {
			GameScreen play = (GameScreen) screen;
			line.append(" state=").append(play.state).append(" score=").append(GameScreen.GameScore).append(" lives=")
					.append(GameScreen.PlayerLives).append(" level=").append(GameScreen.GameLevel).append(" timer=")
					.append((int) (Level.Levels[GameScreen.GameLevel].Timer - play.gameTimer)).append(" enemies=")
					.append(GameScreen.enemies.size());
		}
		line.append(" banner=").append(AndroidGame.adView.getVisibility() == View.VISIBLE ? "shown" : "hidden");
		return line.toString();
	}

	/** Saves what the game's view shows as a PNG. */
	public void savePng(String path) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Idles the main looper while background work runs, until the condition holds. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return true;
	}

	/**
	 * Runs the main looper until the SDK's background tasks have been done for a moment (a task
	 * just handed to the pool may not show as active yet).
	 */
	public static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long[] quiet = { System.currentTimeMillis(), pool.getCompletedTaskCount() };
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || pool.getCompletedTaskCount() != quiet[1]) {
				quiet[0] = System.currentTimeMillis();
				quiet[1] = pool.getCompletedTaskCount();
			}
			return System.currentTimeMillis() - quiet[0] > 300;
		}, 20000);
	}
}
