package com.zalvato.shooter;

import leaderboardserver.LeaderboardServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts SpaceGame in Robolectric and plays the input file named by -Dinput (README), one step a
 * line, printing what is on screen after each:
 * tap X Y | hold X Y SECONDS | press X Y | release | wait SECONDS | png FILE.
 * Coordinates are frame-buffer pixels (320x480). The leaderboard server stand-in is started here
 * unless one already listens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameHost {

	@Test
	public void play() throws Exception {
		startServer();
		GameDriver driver = new GameDriver();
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
			default:
				throw new IllegalArgumentException("Unknown step: " + line);
			}
			System.out.println(step + ": " + driver.describe());
		}
		// Lets the background posts (the score at game over) reach the server.
		GameDriver.waitFor(() -> false, 3000);
	}

	public static void startServer() throws IOException {
		try {
			LeaderboardServer.start(LeaderboardServer.DEFAULT_PORT);
		} catch (BindException e) {
			System.out.println("Using the leaderboard server stand-in already running");
		}
	}
}
