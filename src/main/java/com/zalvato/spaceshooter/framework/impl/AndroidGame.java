/*
 * Builds the framework in onCreate: one frame buffer shared by the render view and
 * AndroidGraphics, file access, input bound to the render view, and a sound pool. It also stacks
 * the render view and a bottom banner in the layout. The first screen comes from getStartScreen,
 * which is left to subclasses. onResume and onPause drive that screen and the render loop, and
 * setScreen swaps it.
 */
package com.zalvato.spaceshooter.framework.impl;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvirix.service.Welvirix_Activity;
import com.zalvato.shooter.R;
import com.zalvato.shooter.Settings;
import com.zalvato.shooter.UserSettingsActivity;
import com.zalvato.spaceshooter.framework.FileIO;
import com.zalvato.spaceshooter.framework.Game;
import com.zalvato.spaceshooter.framework.Graphics;
import com.zalvato.spaceshooter.framework.Input;
import com.zalvato.spaceshooter.framework.Screen;
import com.zalvato.spaceshooter.framework.Sound;

import java.io.IOException;

/**
 * The game's activity. It extends Welvirix_Activity, so the leaderboard service starts and stops
 * with the game. Screens draw on a 320x480 frame buffer, and touches are scaled to it.
 */
public abstract class AndroidGame extends Welvirix_Activity implements Game {
	public static final int FRAME_WIDTH = 320;
	public static final int FRAME_HEIGHT = 480;

	public static Context appContext;
	/**
	 * The ad banner. A plain stand-in view: no ad service is reached.
	 */
	public static View adView;
	public static String nickName;
	public static Screen MainMenu;

	AndroidFastRenderView renderView;
	Graphics graphics;
	Input input;
	FileIO fileIO;
	SoundPool soundPool;
	Screen screen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = this;

		// The game draws into this one buffer through AndroidGraphics, and the render view scales
		// it to the screen each frame.
		Bitmap frameBuffer = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.RGB_565);
		renderView = new AndroidFastRenderView(this, frameBuffer);
		graphics = new AndroidGraphics(getAssets(), frameBuffer);
		fileIO = new AndroidFileIO(this);
		// Input is bound to the render view, so touches are scaled from the view's size to the
		// 320x480 buffer.
		input = new AndroidInput(renderView, FRAME_WIDTH, FRAME_HEIGHT);
		// Up to 20 sounds can play at once; newSound loads each sound into this pool.
		soundPool = new SoundPool.Builder().setMaxStreams(20).build();

		TextView banner = new TextView(this);
		banner.setText("Ad banner");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.BLACK);
		banner.setBackgroundColor(Color.LTGRAY);
		adView = banner;

		setContentView(R.layout.galaxywarsappview);
		ViewGroup layout = (ViewGroup) findViewById(R.id.galaxywarsappview);
		// The render view is added first, so the banner added next draws over the game's bottom 50
		// pixels.
		layout.addView(renderView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50, Gravity.BOTTOM));

		// AndroidGame does not implement getStartScreen, so each subclass picks the first screen;
		// onResume resumes it.
		screen = getStartScreen();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The name is read on each resume, so a name changed in UserSettingsActivity takes effect
		// on return; Settings.username is the default when no name is set.
		nickName = PreferenceManager.getDefaultSharedPreferences(this).getString(UserSettingsActivity.USER_NAME_KEY, Settings.username);
		// The screen resumes before the loop restarts, so its first update runs on a resumed
		// screen.
		screen.resume();
		renderView.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The loop stops before the screen pauses, so no update runs on a paused screen. The
		// screen is disposed only when the activity is finishing.
		renderView.pause();
		screen.pause();
		if (isFinishing())
			screen.dispose();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_settings) {
			startActivity(new Intent(this, UserSettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public Input getInput() {
		return input;
	}

	@Override
	public FileIO getFileIO() {
		return fileIO;
	}

	@Override
	public Graphics getGraphics() {
		return graphics;
	}

	@Override
	public Sound newSound(String fileName) {
		try (AssetFileDescriptor descriptor = getAssets().openFd(fileName)) {
			// The id returned by soundPool.load is what AndroidSound later plays.
			return new AndroidSound(soundPool, soundPool.load(descriptor, 1));
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load sound '" + fileName + "'", e);
		}
	}

	@Override
	public Screen setScreen(Screen screen) {
		// A null screen is rejected before anything changes, so the current screen stays usable.
		if (screen == null)
			throw new IllegalArgumentException("Screen must not be null");
		// The old screen is paused and disposed before the new one resumes. The field is replaced
		// last, so getCurrentScreen returns the old screen until then.
		this.screen.pause();
		this.screen.dispose();
		screen.resume();
		this.screen = screen;
		return screen;
	}

	@Override
	public Screen getCurrentScreen() {
		return screen;
	}
}
