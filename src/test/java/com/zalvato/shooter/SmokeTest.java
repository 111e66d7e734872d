package com.zalvato.shooter;

import static org.junit.Assert.*;

import leaderboardserver.LeaderboardServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void smoke() throws Exception {
		LeaderboardServer server = LeaderboardServer.start(LeaderboardServer.DEFAULT_PORT);
		GameDriver d = new GameDriver();
		System.out.println("view " + d.view.getWidth() + "x" + d.view.getHeight());
		System.out.println(d.describe());
		d.tap(160, 320);
		System.out.println(d.describe());
		d.tap(160, 318);
		System.out.println(d.describe());
		d.hold(160, 400, 3);
		System.out.println(d.describe());
		GameDriver.waitFor(() -> !server.events.isEmpty(), 10000);
		System.out.println(server.events + " users " + server.users.size());
	}
}
