package com.zalvato.shooter;

import static org.junit.Assert.*;

import com.zalvato.spaceshooter.framework.FileIO;
import com.zalvato.spaceshooter.framework.impl.AndroidFileIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	final FileIO files = new AndroidFileIO(RuntimeEnvironment.getApplication());

	@Test
	public void saveThenLoadGivesBackTheSoundFlagAndEncryptedScores() throws Exception {
		Settings.soundEnabled = false;
		Settings.highscores = new int[] { 5000, 4000, 3000, 2000, 1000 };
		Settings.save(files);
		List<String> lines = new BufferedReader(new InputStreamReader(files.readFile(".galaxywars"))).lines().collect(Collectors.toList());
		assertEquals("false", lines.get(0));
		assertFalse(lines.get(1).contains("5000"));

		Settings.soundEnabled = true;
		Settings.highscores = new int[] { 100, 100, 100, 100, 100 };
		Settings.load(files);
		assertFalse(Settings.soundEnabled);
		assertArrayEquals(new int[] { 5000, 4000, 3000, 2000, 1000 }, Settings.highscores);
	}

	@Test
	public void anUnreadableLineKeepsItsDefault() throws Exception {
		Settings.highscores = new int[] { 5000, 4000, 3000, 2000, 1000 };
		Settings.save(files);
		List<String> lines = new BufferedReader(new InputStreamReader(files.readFile(".galaxywars"))).lines().collect(Collectors.toList());
		lines.set(2, "4000");
		lines.set(3, lines.get(3).replace('a', 'b').replace('0', '1') + "ff");
		try (Writer out = new OutputStreamWriter(files.writeFile(".galaxywars"))) {
			out.write(String.join("\n", lines.subList(0, 5)) + "\n");
		}

		Settings.highscores = new int[] { 100, 100, 100, 100, 100 };
		Settings.load(files);
		assertArrayEquals(new int[] { 5000, 100, 100, 2000, 100 }, Settings.highscores);
	}
}
