package unityexample;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;
import com.welvirix.service.Welvirix_ServiceController;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.view.Welvirix_View;
import com.zalvato.shooter.GameDriver;
import com.zalvato.shooter.GameHost;

import leaderboardserver.LeaderboardServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * Plays Unity's part against the UnityPlayer stand-in, in Robolectric: it grants the location
 * permission, starts the service through the facade, then plays the steps of the input file named
 * by -Dinput (README), one a line, printing each step and the replies that Unity receives for it.
 * A step is a facade call (the method name, then its parameters: whole numbers as Integer, the
 * rest as String) or a host step that plays the device's part:
 * offline | online (the server stand-in that this example started stops / starts again) |
 * location LAT LON (a GPS fix) | gps off | gps on | wait SECONDS.
 * The dashboard that a call starts (showDashboard) is started too, its page printed, and closed
 * by its close button; while it covers Unity's activity, Unity pauses and resumes, and the game
 * calls pauseService each time, as the facade's dashboard count expects.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	@Test
	public void play() throws Exception {
		LeaderboardServer server = GameHost.startServer();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		ActivityController<Activity> unity = Robolectric.buildActivity(Activity.class).setup();
		UnityPlayer.currentActivity = unity.get();
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);

		invoke("initService");
		GameDriver.waitFor(() -> Welvirix_Constants.getLocalPlayer() != null && Welvirix_Constants.getLocalPlayer().getId() != -1, 15000);

		for (String line : Files.readAllLines(Paths.get(System.getProperty("input", "host/sample-unity.txt")))) {
			String step = line.replaceAll("#.*", "").trim();
			if (step.isEmpty())
				continue;
			String[] word = step.split("\\s+");
			System.out.println("> " + step);
			switch (word[0]) {
			case "offline":
			case "online":
				if (server == null)
					System.out.println("  (the server stand-in was started apart from this example, so it stays as it is)");
				else if (word[0].equals("offline"))
					server.stop();
				else
					LeaderboardServer.start(LeaderboardServer.DEFAULT_PORT);
				break;
			case "location":
				Location location = new Location(LocationManager.GPS_PROVIDER);
				location.setLatitude(Double.parseDouble(word[1]));
				location.setLongitude(Double.parseDouble(word[2]));
				location.setTime(System.currentTimeMillis());
				shadowOf(locations).simulateLocation(location);
				break;
			case "gps":
				shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, word[1].equals("on"));
				break;
			case "wait":
				GameDriver.waitFor(() -> false, (long) (Double.parseDouble(word[1]) * 1000));
				break;
			default:
				ArrayList<Object> parameters = new ArrayList<Object>();
				for (int i = 1; i < word.length; i++)
					parameters.add(word[i].matches("-?\\d+") ? (Object) Integer.valueOf(word[i]) : word[i]);
				Welvirix_ServiceController.invokeJavaFacade(word[0], parameters);
			}
			GameDriver.settle();

			Intent started = shadowOf(unity.get()).getNextStartedActivity();
			if (started != null)
				showDashboard(unity, started);
		}
	}

	/** The dashboard over Unity's activity: shown, printed, closed by its close button. */
	static void showDashboard(ActivityController<Activity> unity, Intent started) throws InterruptedException {
		unity.pause();
		invoke("pauseService");
		ActivityController<Welvirix_View> dashboard = Robolectric.buildActivity(Welvirix_View.class, started).setup();
		unity.stop();
		GameDriver.waitFor(() -> shadowOf(webView(dashboard.get())).getLastLoadDataWithBaseURL() != null, 10000);
		System.out.println("  Welvirix_View shows: " + shadowOf(webView(dashboard.get())).getLastLoadDataWithBaseURL().data);
		dashboard.get().onBackPressed();
		dashboard.pause();
		unity.restart().resume();
		invoke("pauseService");
		dashboard.stop().destroy();
		GameDriver.settle();
	}

	static void invoke(String method) throws InterruptedException {
		System.out.println("  Unity calls " + method);
		Welvirix_ServiceController.invokeJavaFacade(method, new ArrayList<Object>());
		GameDriver.settle();
	}

	public static WebView webView(Welvirix_View view) {
		ViewGroup layout = (ViewGroup) ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child instanceof WebView)
				return (WebView) child;
		}
		return null;
	}
}
