package com.zalvato.shooter;

import static org.junit.Assert.*;

import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.view.View;

import com.zalvato.spaceshooter.framework.Graphics;
import com.zalvato.spaceshooter.framework.impl.AndroidGame;

import leaderboardserver.LeaderboardServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The game as SpaceGame joins it, driven by taps and game time. Where a rule needs a scene, the
 * test lays out the enemies, shots and bonuses, and keeps the enemies from diving at random.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	static final int CONTINUE_X = 160, CONTINUE_Y = 318, LOST_LIFE_CONTINUE_Y = 138;

	GameDriver driver;
	final List<String> texts = new ArrayList<String>();

	@Before
	public void launch() throws Exception {
		LeaderboardServer.start(LeaderboardServer.DEFAULT_PORT);
		driver = new GameDriver();
		// Records the text that the screens draw, then draws it.
		Field field = AndroidGame.class.getDeclaredField("graphics");
		field.setAccessible(true);
		Graphics graphics = (Graphics) field.get(driver.game);
		field.set(driver.game, Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[] { Graphics.class }, (proxy, method, args) -> {
			if (method.getName().equals("drawText"))
				texts.add((String) args[0]);
			try {
				return method.invoke(graphics, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}));
	}

	GameScreen screen() {
		return (GameScreen) driver.game.getCurrentScreen();
	}

	/** Main menu, Start, then Continue on the level start: level 1 in play. */
	GameScreen play() {
		driver.tap(160, 320);
		driver.tap(CONTINUE_X, CONTINUE_Y);
		assertEquals(GameScreen.GameState.Playing, screen().state);
		return screen();
	}

	/** Runs frames while the enemies keep to their sweep and no bonus appears. */
	void calmFrames(int count) {
		for (int i = 0; i < count; i++) {
			for (EnemyShip enemy : GameScreen.enemies)
				if (enemy.state == 2 || enemy.state == 0)
					enemy.setState(3);
			GameScreen.bonus.clear();
			GameScreen.enemyBullets.clear();
			driver.frames(1);
		}
	}

	EnemyShip enemy(int bugtype, float x, float y) {
		EnemyShip enemy = new EnemyShip(0, bugtype);
		enemy.posX = x;
		enemy.posY = y;
		GameScreen.enemies.add(enemy);
		return enemy;
	}

	boolean drawn(String text) {
		texts.clear();
		driver.frames(1);
		return texts.contains(text);
	}

	@Test
	public void startLoadsTheAssetsAndTheSaveFileThenShowsTheMainMenu() throws Exception {
		assertTrue(driver.game.getCurrentScreen() instanceof MainMenuScreen);
		for (Field field : Assets.class.getFields())
			if (!field.getType().isArray() && !List.of("alien4", "numbers", "drop", "tileback", "tileblank", "tileblanklarge", "winnings", "tick").contains(field.getName()))
				assertNotNull(field.getName(), field.get(null));

		// A save file written before the start is read by it.
		Settings.highscores = new int[] { 900, 800, 700, 600, 500 };
		Settings.save(driver.game.getFileIO());
		Settings.highscores = new int[] { 100, 100, 100, 100, 100 };
		driver = new GameDriver();
		assertEquals(900, Settings.highscores[0]);
	}

	@Test
	public void startButtonBeginsAGameAtLevelOneWithItsWelcome() throws Exception {
		driver.tap(20, 20);
		assertTrue(driver.game.getCurrentScreen() instanceof MainMenuScreen);
		driver.tap(160, 320);
		assertTrue(driver.game.getCurrentScreen() instanceof GameScreen);

		assertTrue(drawn("Level 1"));
		assertTrue(texts.contains("Welcome to Galaxy Wars."));
		assertEquals(View.VISIBLE, AndroidGame.adView.getVisibility());
		assertTrue(new java.io.File(driver.game.getFilesDir(), ".galaxywars").exists());

		driver.tap(CONTINUE_X, CONTINUE_Y);
		assertEquals(GameScreen.GameState.Playing, screen().state);
		assertEquals(Level.Levels[1].enemy1 + Level.Levels[1].enemy2 + Level.Levels[1].enemy3, GameScreen.enemies.size());
		assertEquals(View.GONE, AndroidGame.adView.getVisibility());
		assertTrue(drawn("Score: 0"));
		assertTrue(texts.contains("Level: 1"));
	}

	@Test
	public void touchIsScaledToTheFrameBuffer() {
		play();
		driver.press(200, 300);
		driver.frames(1);
		assertEquals(200, GameScreen.lastTouchX, 0);
		assertEquals(300, GameScreen.lastTouchY, 0);
	}

	@Test
	public void shipFollowsTheTouchAndItsShotsDestroyEnemies() {
		play();
		GameScreen.enemies.clear();
		enemy(EnemyShip.FLY, 160, 300);
		enemy(EnemyShip.BEE, 20, 100);
		driver.press(160, 400);
		calmFrames(90);
		driver.release();

		assertEquals(160, GameScreen.playerShip.posX, 0);
		assertEquals(100, GameScreen.GameScore);
		assertEquals(1, GameScreen.flyKills);
		assertEquals(1, GameScreen.flyGameKills);
		assertEquals(1, GameScreen.enemies.size());
	}

	@Test
	public void anEnemyWrappingFromTheBottomIsWorthDouble() {
		play();
		GameScreen.enemies.clear();
		enemy(EnemyShip.FLY, 100, 500);
		enemy(EnemyShip.BEE, 20, 100);
		GameScreen.bullets.add(new Bullet(100, 52, 0));
		calmFrames(1);
		assertEquals(200, GameScreen.GameScore);
	}

	@Test
	public void enemiesSweepDiveAndFire() {
		play();
		GameScreen.enemies.clear();
		EnemyShip sweeper = enemy(EnemyShip.FLY, 318, 100);
		EnemyShip diver = enemy(EnemyShip.DRAGONFLY, 40, 100);
		diver.setState(2);
		GameScreen.playerShip.posX = GameScreen.lastTouchX = 300;
		boolean fired = false;
		// A dive heading of exactly 180 degrees keeps the diver level until it turns at the edge.
		for (int i = 0; i < 600 && (!fired || i < 30 || diver.posY <= 100); i++) {
			if (sweeper.state == 2 || sweeper.state == 0)
				sweeper.setState(3);
			GameScreen.bonus.clear();
			driver.frames(1);
			fired |= !GameScreen.enemyBullets.isEmpty();
		}
		assertTrue(fired);
		assertTrue(diver.posY > 100);
		assertTrue(sweeper.posX < 321);
		assertTrue(sweeper.posY > 100);
	}

	@Test
	public void bonusesChangeTheTimerAddALifeOrStartAPowerUp() {
		GameScreen play = play();
		GameScreen.enemies.clear();
		enemy(EnemyShip.BEE, 20, 100);
		int lives = GameScreen.PlayerLives;
		play.gameTimer = 30;
		GameScreen.bonus.clear();
		for (int[] bonus : new int[][] { { EnemyShip.BONUS20, 60 }, { EnemyShip.LIFE, 120 }, { EnemyShip.RAPIDSHOT, 180 } }) {
			GameScreen.bonus.add(new EnemyShip(1, bonus[0], bonus[1], 200));
			GameScreen.bullets.add(new Bullet(bonus[1], 202, 0));
		}
		driver.frames(1);
		assertEquals(10, play.gameTimer, 0.5);
		assertEquals(lives + 1, GameScreen.PlayerLives);
		assertTrue(GameScreen.rapidshotTimer > 29);
		assertTrue(drawn("Rapid Shot"));

		GameScreen.rapidshotTimer = 0;
		GameScreen.bonus.clear();
		GameScreen.bonus.add(new EnemyShip(1, EnemyShip.DUALSHOT, 240, 200));
		GameScreen.bullets.add(new Bullet(240, 202, 0));
		driver.frames(1);
		assertTrue(drawn("Dual Shot"));
		GameScreen.bullets.clear();
		driver.press(240, 400);
		calmFrames(15);
		assertEquals(2, GameScreen.bullets.size());
		assertEquals(GameScreen.bullets.get(0).posY, GameScreen.bullets.get(1).posY, 0);
	}

	@Test
	public void pauseButtonAndTheActivityPausingShowThePausedScreen() {
		play();
		driver.tap(270, 40);
		assertEquals(GameScreen.GameState.Paused, screen().state);
		assertEquals(View.VISIBLE, AndroidGame.adView.getVisibility());
		assertTrue(drawn(" Paused "));
		driver.tap(300, 400);
		assertEquals(GameScreen.GameState.Playing, screen().state);
		assertEquals(View.GONE, AndroidGame.adView.getVisibility());

		driver.controller.pause();
		assertEquals(GameScreen.GameState.Paused, screen().state);
		driver.controller.resume();
		driver.frames(1);
		assertEquals(GameScreen.GameState.Paused, screen().state);
	}

	@Test
	public void timerRunningOutLosesALifeAndContinuePlaysOn() {
		GameScreen play = play();
		int lives = GameScreen.PlayerLives;
		play.gameTimer = Level.Levels[1].Timer - 0.05f;
		calmFrames(10);
		assertEquals(GameScreen.GameState.LostLife, play.state);
		assertTrue(drawn(" You lost a life!!!! "));

		driver.tap(CONTINUE_X, LOST_LIFE_CONTINUE_Y);
		assertEquals(GameScreen.GameState.Playing, play.state);
		assertEquals(lives - 1, GameScreen.PlayerLives);
		assertEquals(View.GONE, AndroidGame.adView.getVisibility());
	}

	@Test
	public void enemyShotsAndEnemiesHitTheShipAndPastTheLastLifeTheGameIsOver() {
		GameScreen play = play();
		GameScreen.enemies.clear();
		enemy(EnemyShip.BEE, 20, 100);
		GameScreen.enemyBullets.add(new EnemyBullet(GameScreen.playerShip.posX, GameScreen.playerShip.posY, 0));
		driver.frames(1);
		assertEquals(GameScreen.GameState.LostLife, play.state);
		driver.tap(CONTINUE_X, LOST_LIFE_CONTINUE_Y);

		GameScreen.PlayerLives = 0;
		enemy(EnemyShip.FLY, GameScreen.playerShip.posX, GameScreen.playerShip.posY);
		driver.frames(1);
		assertEquals(GameScreen.GameState.LostLife, play.state);
		driver.tap(CONTINUE_X, LOST_LIFE_CONTINUE_Y);
		assertEquals(GameScreen.GameState.GameOver, play.state);
	}

	@Test
	public void clearingTheLastWaveWinsTheLevelWithItsKillCounts() {
		GameScreen play = play();
		// In a level of two waves, clearing the first brings the second with the level's enemies.
		Level.Levels[1].waves = 2;
		GameScreen.enemies.clear();
		driver.frames(1);
		int[] types = new int[3];
		for (EnemyShip enemy : GameScreen.enemies)
			types[enemy.bugtype]++;
		assertArrayEquals(new int[] { Level.Levels[1].enemy1, Level.Levels[1].enemy2, Level.Levels[1].enemy3 }, types);

		GameScreen.enemies.clear();
		enemy(EnemyShip.FLY, 160, 300);
		enemy(EnemyShip.DRAGONFLY, 160, 250);
		enemy(EnemyShip.BEE, 160, 200);
		driver.press(160, 400);
		calmFrames(200);
		driver.release();
		driver.frames(1);

		assertEquals(GameScreen.GameState.Win, play.state);
		assertTrue(drawn("Congratulations. Level 1 Complete"));
		assertTrue(texts.contains(" * Flies Killed - 1"));
		assertTrue(texts.contains(" *  Dragon Flies Killed - 1"));
		assertTrue(texts.contains(" * Boss Flies Killed - 1"));

		driver.tap(CONTINUE_X, 268);
		assertEquals(GameScreen.GameState.Start, play.state);
		assertTrue(drawn("Level 2"));
		assertTrue(texts.contains("Level 2 Objective"));
		assertTrue(texts.contains("   " + Level.Levels[2].enemy3 + " Drones "));
		assertEquals(0, GameScreen.flyKills);

		// After level 21 comes level 1.
		GameScreen.GameLevel = 21;
		driver.tap(CONTINUE_X, CONTINUE_Y);
		GameScreen.enemies.clear();
		calmFrames(2);
		assertEquals(GameScreen.GameState.Win, play.state);
		driver.tap(CONTINUE_X, 268);
		assertEquals(1, GameScreen.GameLevel);
	}

	static void call(String method, String pathAndQuery) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + LeaderboardServer.DEFAULT_PORT + pathAndQuery).openConnection();
		connection.setRequestMethod(method);
		assertEquals(200, connection.getResponseCode());
	}

	@Test
	public void continueOnGameOverPostsTheScoreUnderTheSettingsNameAndShowsTheMenu() throws Exception {
		LeaderboardServer server = LeaderboardServer.start(LeaderboardServer.DEFAULT_PORT);
		// Another player holds the name already.
		call("GET", "/v1/user/info?ckey=shooter-key&csecret=shooter-secret&oudid=other-device");
		int other = server.userByDevice("other-device").id;
		call("POST", "/v1/user/nickname?ckey=shooter-key&csecret=shooter-secret&nick=Ace&uid=" + other);

		assertTrue(driver.game.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings)));
		PreferenceActivity settings = Robolectric.buildActivity(UserSettingsActivity.class, Shadows.shadowOf(driver.game).getNextStartedActivity()).setup().get();
		((EditTextPreference) settings.findPreference(UserSettingsActivity.USER_NAME_KEY)).setText("Ace");
		driver.controller.pause().resume();
		assertEquals("Ace", AndroidGame.nickName);

		// The service has loaded this device's player, not the one an earlier test left.
		String device = com.welvirix.utils.Welvirix_OpenUDID_manager.getOpenUDID();
		assertTrue(GameDriver.waitFor(() -> server.userByDevice(device) != null && com.welvirix.utils.Welvirix_Constants.getLocalPlayer() != null
				&& com.welvirix.utils.Welvirix_Constants.getLocalPlayer().getId() == server.userByDevice(device).id, 15000));
		driver.tap(160, 320);
		driver.tap(160, 318);
		GameScreen screen = (GameScreen) driver.game.getCurrentScreen();
		GameScreen.GameScore = 1700;
		GameScreen.flyGameKills = 3;
		GameScreen.PlayerLives = 0;
		screen.gameTimer = Level.Levels[1].Timer - 0.05f;
		driver.frames(10);
		driver.tap(160, 138);
		assertEquals(GameScreen.GameState.GameOver, screen.state);
		assertTrue(drawn(" * Total Flies Killed - 3"));

		driver.press(160, 318);
		driver.frames(1);
		assertEquals(GameScreen.GameState.GameOver, screen.state);
		driver.release();
		driver.frames(1);
		assertTrue(driver.game.getCurrentScreen() instanceof MainMenuScreen);
		assertSame(AndroidGame.MainMenu, driver.game.getCurrentScreen());

		assertTrue(GameDriver.waitFor(() -> Integer.valueOf(1700).equals(server.userByDevice(device).bestScores.get(779)), 15000));
		assertEquals("Ace2", server.userByDevice(device).nickname);
	}
}
