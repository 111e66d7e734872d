/*
 * Robolectric tests that, before each test, start a local LeaderboardServer on its default port,
 * set up a Welvirix_Activity and wait until the service is active and has registered this device's
 * player. Each test then calls Welvirix_ServiceController and checks both the returned values and
 * what the server recorded in its users, leaderboards and events. Helpers filter server events by
 * this device's OpenUDID and open Welvirix_View through the intent the controller starts.
 * Welvirix_Constants state is static and shared across tests; several tests put back what they
 * change in finally blocks.
 */
package com.welvirix.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import com.unity3d.player.UnityPlayer;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_NotInitializationException;
import com.welvirix.infoManagement.recoverySystem.Welvirix_RecoverySystem;
import com.welvirix.listeners.Welvirix_ListenerManager;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_OpenUDID_manager;
import com.welvirix.view.Welvirix_View;
import com.zalvato.shooter.GameDriver;

import leaderboardserver.LeaderboardServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import unityexample.UnityExample;

/**
 * The leaderboard service as Welvirix_Activity starts it, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	/**
	 * The leaderboard schema id used by the score tests; server.leaderboards maps it to the
	 * leaderboard id the server made.
	 */
	static final int SCHEMA = 779;

	LeaderboardServer server;
	ActivityController<Welvirix_Activity> activity;

	@Before
	public void startService() throws Exception {
		server = LeaderboardServer.start(LeaderboardServer.DEFAULT_PORT);
		// Permissions are granted before the activity starts, since the location test expects
		// fixes to reach the service.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// Static service state left by an earlier test is reset, so setup starts the service
		// afresh.
		Welvirix_Constants.setServiceActive(false);
		Welvirix_Constants.cleanStackCall();
		activity = Robolectric.buildActivity(Welvirix_Activity.class).setup();
		// Startup is asynchronous, so the test polls for up to 15 s until the service is active,
		// the server knows this device and the local player's id matches it.
		assertTrue(GameDriver.waitFor(() -> Welvirix_Constants.isServiceActive() && player() != null && Welvirix_Constants.getLocalPlayer() != null
				&& Welvirix_Constants.getLocalPlayer().getId() == player().id && !events("FIRST_SESSION_START").isEmpty(), 15000));
	}

	@After
	public void stopService() throws Exception {
		LeaderboardServer.start(LeaderboardServer.DEFAULT_PORT);
		// Pausing and stopping the activity stops the service, as the first test checks.
		activity.pause().stop();
	}

	LeaderboardServer.User player() {
		// The server keys users by device id, which is the OpenUDID the service sent.
		return server.userByDevice(Welvirix_OpenUDID_manager.getOpenUDID());
	}

	List<Map<String, Object>> events(String name) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		// Only events from this device with the given name are kept.
		for (Map<String, Object> event : server.events)
			if (Welvirix_OpenUDID_manager.getOpenUDID().equals(event.get("device")) && name.equals(event.get("name")))
				found.add(event);
		return found;
	}

	@Test
	public void startReadsTheConfigurationAndPostsTheSessionStartAndStopPostsTheSessionEnd() throws Exception {
		assertEquals("zalvato-shooter", Welvirix_Constants.getClientId());
		assertEquals("http://127.0.0.1:" + LeaderboardServer.DEFAULT_PORT, Welvirix_Constants.getServerUrl());
		// Only a first session has started so far, so no plain SESSION_START exists yet.
		assertTrue(events("SESSION_START").isEmpty());

		// A screen over the activity that never stops it, such as a dialog-like activity, leaves
		// the service running when it closes.
		activity.pause();
		ActivityController<Welvirix_Activity> over = Robolectric.buildActivity(Welvirix_Activity.class).setup();
		over.pause();
		activity.resume();
		over.stop().destroy();
		assertTrue(Welvirix_ServiceController.isServiceActive());

		// Stopping the last activity stops the service and posts the session end; the player data
		// ends up in the SDK preferences.
		activity.pause().stop();
		assertFalse(Welvirix_ServiceController.isServiceActive());
		assertTrue(GameDriver.waitFor(() -> !events("SESSION_END").isEmpty(), 10000));
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE).contains("PLAYERDATAKEY"));

		// The next start is not the first one.
		activity = Robolectric.buildActivity(Welvirix_Activity.class).setup();
		assertTrue(GameDriver.waitFor(() -> !events("SESSION_START").isEmpty(), 10000));
		// FIRST_SESSION_START stays at one, because Welvirix_SessionManager keeps its flag across
		// starts.
		assertEquals(1, events("FIRST_SESSION_START").size());
	}

	@Test
	public void aMissingConfigurationKeepsTheServiceStopped() {
		activity.pause().stop();
		Welvirix_Constants.propertiesPath = "missing.properties";
		try {
			// With the path pointing at an absent asset, initService reports false instead of
			// throwing.
			assertFalse(Welvirix_ServiceController.initService(Welvirix_Constants.RunningSource.NATIVE));
			assertFalse(Welvirix_ServiceController.isServiceActive());
		} finally {
			Welvirix_Constants.propertiesPath = "geosophicsdk.properties";
		}
	}

	@Test
	public void postScoreAnswersWhetherItIsANewHighScoreAndRefreshesThePlayer() throws Exception {
		Welvirix_ScoreResponse first = Welvirix_ServiceController.postScore(SCHEMA, 1500);
		// A new player's first score is a high score, and the response carries the leaderboard
		// that the server made for the schema.
		assertTrue(first.isHighScore());
		assertEquals(server.leaderboards.get(SCHEMA).intValue(), first.getLeaderboardId());
		JSONArray highscores = Welvirix_ServiceController.getPlayerGlobalHighscore();
		assertEquals(1500, highscores.getJSONObject(0).getInt("value"));
		assertEquals(SCHEMA, highscores.getJSONObject(0).getInt("leaderboardSchemaId"));

		// A lower score is not a high score and leaves the stored best at 1500.
		assertFalse(Welvirix_ServiceController.postScore(SCHEMA, 900).isHighScore());
		assertEquals(1500, player().bestScores.get(SCHEMA).intValue());
	}

	@Test
	public void updateUserNicknameTakesAFreeNameAndSuggestsAnotherForATakenOne() throws Exception {
		assertTrue(Welvirix_ServiceController.updateUserNickname("Zed").isNicknameAvailable());
		assertEquals("Zed", Welvirix_ServiceController.getPlayerNickname());
		assertEquals("Zed", player().nickname);

		// Another user on the server is given the name directly, so the name counts as taken;
		// orElseThrow needs a second user to exist.
		server.users.values().stream().filter(user -> user != player()).findFirst().orElseThrow().nickname = "Max";
		Welvirix_NicknameResponse taken = Welvirix_ServiceController.updateUserNickname("Max");
		assertFalse(taken.isNicknameAvailable());
		// The server suggests the name with 2 appended, and the local nickname stays Zed.
		assertEquals("Max2", taken.getSuggestedNickname());
		assertEquals("Zed", Welvirix_ServiceController.getPlayerNickname());
	}

	@Test
	public void leaderboardsComeAsJson() throws Exception {
		// A name that contains the player id is unique, so finding it in the scores proves this
		// player is listed.
		Welvirix_ServiceController.updateUserNickname("Lea" + player().id);
		int leaderboardId = Welvirix_ServiceController.postScore(SCHEMA, 2500).getLeaderboardId();

		JSONObject leaderboard = Welvirix_ServiceController.getLeaderboardById(leaderboardId).getJSONObject("leaderboard");
		assertEquals(leaderboardId, leaderboard.getInt("id"));
		assertTrue(leaderboard.getJSONArray("scores").toString().contains("Lea" + player().id));

		JSONObject hierarchy = Welvirix_ServiceController.getLeaderboardStructureRawDataById(leaderboardId);
		// The hierarchy's first entry is the leaderboard itself.
		assertEquals(leaderboardId, hierarchy.getJSONArray("hierarchy").getJSONObject(0).getInt("id"));
		JSONObject nearest = Welvirix_ServiceController.getLeaderboardStructureRawDataBySchemaId(SCHEMA);
		assertEquals(SCHEMA, nearest.getJSONObject("leaderboard").getInt("schemaId"));

		// An unknown leaderboard gives an empty object.
		assertEquals(0, Welvirix_ServiceController.getLeaderboardById(9999).length());
	}

	@Test
	public void postUserEventIsTakenWithItsData() throws Exception {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("level", 3);
		assertTrue(Welvirix_ServiceController.postUserEvent("level_done", data));
		// The event data map reaches the server as a JSON string.
		assertEquals("{\"level\":3}", events("level_done").get(0).get("data"));
	}

	@Test
	public void playerRankComesWithItsNeighboursAndNeedsTheService() throws Exception {
		// A score this high puts the player first; with 1 as the second argument, at most two
		// entries come back.
		Welvirix_ServiceController.postScore(SCHEMA, 1_000_000);
		JSONArray ranks = Welvirix_ServiceController.getPlayerRank(SCHEMA, 1);
		assertEquals(1, ranks.getJSONObject(0).getInt("rank"));
		assertEquals(player().id, ranks.getJSONObject(0).getInt("uid"));
		assertTrue(ranks.length() <= 2);

		activity.pause().stop();
		// Once the service is stopped, the call throws instead of reaching the server.
		assertThrows(Welvirix_NotInitializationException.class, () -> Welvirix_ServiceController.getPlayerRank(SCHEMA, 1));
	}

	@Test
	public void anErrorStatusFromTheServerIsABadRequest() {
		String secret = Welvirix_Constants.getConsumerSecret();
		// A wrong consumer secret makes the server answer 401 InvalidConsumer, which the
		// controller raises as Welvirix_BadRequestException.
		Welvirix_Constants.setConsumerSecret("wrong");
		try {
			Welvirix_BadRequestException e = assertThrows(Welvirix_BadRequestException.class, () -> Welvirix_ServiceController.postScore(SCHEMA, 10));
			assertTrue(e.getMessage(), e.getMessage().startsWith("Request code 401: InvalidConsumer"));
		} finally {
			Welvirix_Constants.setConsumerSecret(secret);
		}
	}

	@Test
	public void aCallWithoutNetworkIsSavedAndSentAtTheNextStart() throws Exception {
		// With the server down the post fails, and the call is stored under the recovery key as
		// POST_SCORE.
		server.stop();
		assertThrows(Welvirix_BadRequestException.class, () -> Welvirix_ServiceController.postScore(SCHEMA, 4321));
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE)
				.getString(Welvirix_RecoverySystem.gpcRecoveryFileId, "").contains("POST_SCORE"));
		activity.pause().stop();

		LeaderboardServer.start(LeaderboardServer.DEFAULT_PORT);
		// The restarted service sends the stored call, so the score reaches the new server without
		// being posted again.
		activity = Robolectric.buildActivity(Welvirix_Activity.class).setup();
		assertTrue(GameDriver.waitFor(() -> Integer.valueOf(4321).equals(player().bestScores.get(SCHEMA)), 15000));
	}

	@Test
	public void locationIsKeptAndPostedAndProviderChangesArePosted() throws Exception {
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		int disabled = events("LOCATION_DISABLED").size();
		// Switching GPS off, then on again, must each post an event for this device.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertTrue(GameDriver.waitFor(() -> events("LOCATION_DISABLED").size() > disabled, 10000));
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertTrue(GameDriver.waitFor(() -> !events("LOCATION_ENABLED").isEmpty(), 10000));

		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(48.85);
		location.setLongitude(2.35);
		location.setTime(System.currentTimeMillis());
		// A simulated fix must reach the listener manager and then be posted to /v1/track/position
		// with its latitude.
		shadowOf(locationManager).simulateLocation(location);
		assertTrue(GameDriver.waitFor(() -> Welvirix_ListenerManager.getLastKnownLocation() != null
				&& Welvirix_ListenerManager.getLastKnownLocation().getLatitude() == 48.85, 10000));
		assertTrue(GameDriver.waitFor(() -> server.events.stream().anyMatch(event -> "/v1/track/position".equals(event.get("path"))
				&& Welvirix_OpenUDID_manager.getOpenUDID().equals(event.get("device")) && String.valueOf(event.get("location")).contains("48.85")), 10000));

	}

	@Test
	public void leaderboardViewShowsTheServerPageOrTheCachedOneOrTheErrorPage() throws Exception {
		Welvirix_ServiceController.updateUserNickname("View" + player().id);
		int leaderboardId = Welvirix_ServiceController.postScore(SCHEMA, 3000).getLeaderboardId();
		assertTrue(show(leaderboardId, SCHEMA).contains("View" + player().id));
		// Shown once by leaderboard id and once with id -1 and only the schema.
		assertTrue(show(-1, SCHEMA).contains("View" + player().id));

		server.stop();
		// With the server down, the view still shows the page saved in the SDK preferences; once
		// they are cleared, only the error page is left.
		assertTrue(show(leaderboardId, SCHEMA).contains("View" + player().id));
		RuntimeEnvironment.getApplication().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE).edit().clear().commit();
		assertTrue(show(leaderboardId, SCHEMA).contains("Leaderboard unavailable"));

		// Closed while its page loads: its dialog goes with it, and the page is dropped.
		CountDownLatch loading = new CountDownLatch(1);
		// Blocks the serial AsyncTask executor, so the view's page load waits until the latch
		// opens and the view can close first.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				loading.await();
			} catch (InterruptedException e) {
			}
		});
		ActivityController<Welvirix_View> closed = Robolectric.buildActivity(Welvirix_View.class, intent(leaderboardId, SCHEMA)).setup();
		closed.pause().stop().destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		loading.countDown();
		GameDriver.settle();
		// After the latch opens and pending work settles, the destroyed view has loaded nothing.
		assertNull(shadowOf(UnityExample.webView(closed.get())).getLastLoadDataWithBaseURL());

		// Recreated after its process was gone, the view has no service context until it starts.
		Welvirix_Constants.setContext(null);
		// Only create runs, and the page still arrives within 15 s.
		Welvirix_View recreated = Robolectric.buildActivity(Welvirix_View.class, intent(leaderboardId, SCHEMA)).create().get();
		assertTrue(GameDriver.waitFor(() -> shadowOf(UnityExample.webView(recreated)).getLastLoadDataWithBaseURL() != null, 15000));
		// The context is put back for the rest of the test.
		Welvirix_Constants.setContext(activity.get());

		// Under Unity the close button also tells Unity.
		Welvirix_Constants.setRunningSource(Welvirix_Constants.RunningSource.UNITY);
		Welvirix_View view = open(leaderboardId, SCHEMA);
		// The message count is taken before the click, so the check reads the first message the
		// click added.
		int messages = UnityPlayer.messages.size();
		findCloseButton(view).performClick();
		assertTrue(view.isFinishing());
		assertTrue(UnityPlayer.messages.get(messages).startsWith("[\"onDashboardClosed:\",true"));
	}

	@Test
	public void unityFacadeCallsAnswerThroughUnityPlayer() throws Exception {
		int sent = UnityPlayer.messages.size();
		ArrayList<Object> parameters = new ArrayList<Object>(List.of(1200, SCHEMA));
		// The facade takes a method name and a parameter list, here the score and then the schema,
		// and answers asynchronously with a UnityPlayer message.
		Welvirix_ServiceController.invokeJavaFacade("postScore", parameters);
		assertTrue(GameDriver.waitFor(() -> UnityPlayer.messages.size() > sent, 10000));
		// The answer lists the method name, the leaderboard id, the high-score flag, the schema
		// and a status text.
		assertEquals("[\"postScore:\"," + server.leaderboards.get(SCHEMA) + ",true," + SCHEMA + ",\"done\"]", UnityPlayer.messages.get(sent));

		Welvirix_ServiceController.invokeJavaFacade("getNickname", new ArrayList<Object>());
		// getNickname answers synchronously, so its message is checked at once.
		assertEquals("[\"getNickname:\",true,\"" + player().nickname + "\",\"\"]", UnityPlayer.messages.get(sent + 1));

		activity.pause().stop();
		Welvirix_ServiceController.invokeJavaFacade("postScore", parameters);
		// With the service stopped, postScore still answers, with -1 ids, false and an error text.
		assertEquals("[\"postScore:\",-1,false,-1,\"Welvirix service is not active\"]", UnityPlayer.messages.get(sent + 2));
	}

	Intent intent(int leaderboardId, int schema) throws Exception {
		// showLeaderboardView starts Welvirix_View from the game activity; the started intent is
		// captured to build the view under test.
		Welvirix_ServiceController.showLeaderboardView(leaderboardId, schema);
		return shadowOf(activity.get()).getNextStartedActivity();
	}

	Welvirix_View open(int leaderboardId, int schema) throws Exception {
		return Robolectric.buildActivity(Welvirix_View.class, intent(leaderboardId, schema)).setup().get();
	}

	String show(int leaderboardId, int schema) throws Exception {
		Welvirix_View view = open(leaderboardId, schema);
		// The page counts as shown once the web view has received data through
		// loadDataWithBaseURL.
		assertTrue(GameDriver.waitFor(() -> shadowOf(UnityExample.webView(view)).getLastLoadDataWithBaseURL() != null, 15000));
		return shadowOf(UnityExample.webView(view)).getLastLoadDataWithBaseURL().data;
	}

	static android.view.View findCloseButton(Welvirix_View view) {
		// The close button is a sibling of the web view in the same parent layout; the method
		// returns null when none is there.
		android.view.ViewGroup layout = (android.view.ViewGroup) UnityExample.webView(view).getParent();
		for (int i = 0; i < layout.getChildCount(); i++)
			if (layout.getChildAt(i) instanceof com.welvirix.view.CustomCloseButton)
				return layout.getChildAt(i);
		return null;
	}
}
