package com.zalvato.shooter;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.EditTextPreference;

import com.welvirix.service.Welvirix_ServiceController;
import com.zalvato.spaceshooter.framework.FileIO;
import com.zalvato.spaceshooter.framework.impl.AndroidGame;

import leaderboardserver.LeaderboardServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts SpaceGame in Robolectric and plays the input file named by -Dinput (README), one step a
 * line, printing what is on screen after each:
 * tap X Y | hold X Y SECONDS | press X Y | release | wait SECONDS | png FILE | name NAME | leave |
 * return. name opens the options menu's Settings, types NAME as the user name and goes back to the
 * game; leave pauses and stops the activity (home button), return restarts, starts and resumes it.
 * Coordinates are frame-buffer pixels (320x480). Each line also tells whether the leaderboard
 * service is active, the user name, and how often the step read or wrote the save file. The
 * leaderboard server stand-in is started here unless one already listens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameHost {

	@Test
	public void play() throws Exception {
		startServer();
		GameDriver driver = new GameDriver();
		int[] saveFile = countSaveFileUse(driver.game);
		System.out.println("start: " + driver.describe());
		for (String line : Files.readAllLines(Paths.get(System.getProperty("input", "host/sample-game.txt")))) {
			String step = line.replaceAll("#.*", "").trim();
			if (step.isEmpty())
				continue;
			String[] word = step.split("\\s+");
			switch (word[0]) {
			case "tap":
				driver.tap(Integer.parseInt(word[1]), Integer.parseInt(word[2]));
				break;
			case "hold":
				driver.hold(Integer.parseInt(word[1]), Integer.parseInt(word[2]), Double.parseDouble(word[3]));
				break;
			case "press":
				driver.press(Integer.parseInt(word[1]), Integer.parseInt(word[2]));
				break;
			case "release":
				driver.release();
				break;
			case "wait":
				driver.waitSeconds(Double.parseDouble(word[1]));
				break;
			case "png":
				driver.savePng(word[1]);
				break;
			case "name":
				setName(driver, step.substring(word[0].length()).trim());
				break;
			case "leave":
				driver.controller.pause().stop();
				GameDriver.settle();
				break;
			case "return":
				driver.controller.restart().resume();
				GameDriver.settle();
				break;
			default:
				throw new IllegalArgumentException("Unknown step: " + line);
			}
			System.out.println(step + ": " + driver.describe() + " leaderboard=" + (Welvirix_ServiceController.isServiceActive() ? "active" : "stopped")
					+ " nickName=" + AndroidGame.nickName + (saveFile[0] + saveFile[1] > 0 ? " saveFile(read " + saveFile[0] + ", written " + saveFile[1] + ")" : ""));
			saveFile[0] = saveFile[1] = 0;
		}
		// Lets the background posts (the score at game over) reach the server.
		GameDriver.settle();
	}

	/**
	 * A tap on the options menu's Settings: the settings screen covers the game, NAME is typed
	 * into the user-name preference's dialog and confirmed, and back returns to the game.
	 */
	static void setName(GameDriver driver, String name) throws InterruptedException {
		shadowOf(driver.game).clickMenuItem(R.id.menu_settings);
		driver.controller.pause();
		ActivityController<UserSettingsActivity> settings = Robolectric.buildActivity(UserSettingsActivity.class, shadowOf(driver.game).getNextStartedActivity()).setup();
		driver.controller.stop();
		EditTextPreference preference = (EditTextPreference) settings.get().findPreference(UserSettingsActivity.USER_NAME_KEY);
		settings.get().getListView().performItemClick(null, 0, 0);
		preference.getEditText().setText(name);
		((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		settings.get().onBackPressed();
		settings.pause();
		driver.controller.restart().resume();
		settings.stop().destroy();
		GameDriver.settle();
	}

	/** Counts the game's reads [0] and writes [1] of its save file from now on. */
	static int[] countSaveFileUse(AndroidGame game) throws Exception {
		int[] count = new int[2];
		Field field = AndroidGame.class.getDeclaredField("fileIO");
		field.setAccessible(true);
		FileIO files = (FileIO) field.get(game);
		field.set(game, Proxy.newProxyInstance(FileIO.class.getClassLoader(), new Class<?>[] { FileIO.class }, (proxy, method, args) -> {
			count[method.getName().equals("readFile") ? 0 : 1]++;
			try {
				return method.invoke(files, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}));
		return count;
	}

	/** The server stand-in started here, or null when one was running already. */
	public static LeaderboardServer startServer() throws IOException {
		try {
			return LeaderboardServer.start(LeaderboardServer.DEFAULT_PORT);
		} catch (BindException e) {
			System.out.println("Using the leaderboard server stand-in already running");
			return null;
		}
	}
}
