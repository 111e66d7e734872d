package unityexample;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;
import com.welvirix.service.Welvirix_ServiceController;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.view.Welvirix_View;
import com.zalvato.shooter.GameDriver;
import com.zalvato.shooter.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Plays Unity's part against the UnityPlayer stand-in, in Robolectric: it starts the service
 * through the facade, then makes the facade call given by -Dcall (the method name, then its
 * parameters: numbers as Integer, the rest as String), and prints the replies. An activity that
 * the call starts (showDashboard) is started too, and the page it shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	@Test
	public void call() throws Exception {
		GameHost.startServer();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;

		Welvirix_ServiceController.invokeJavaFacade("initService", new ArrayList<Object>());
		GameDriver.waitFor(() -> Welvirix_Constants.getLocalPlayer() != null && Welvirix_Constants.getLocalPlayer().getId() != -1, 15000);

		String[] words = System.getProperty("call", "getNickname").trim().split("\\s+");
		ArrayList<Object> parameters = new ArrayList<Object>();
		for (int i = 1; i < words.length; i++)
			parameters.add(words[i].matches("-?\\d+") ? (Object) Integer.valueOf(words[i]) : words[i]);
		int replies = UnityPlayer.messages.size();
		System.out.println("invokeJava " + words[0] + " " + parameters);
		Welvirix_ServiceController.invokeJavaFacade(words[0], parameters);
		GameDriver.waitFor(() -> UnityPlayer.messages.size() > replies, 10000);

		Intent started = shadowOf(activity).getNextStartedActivity();
		if (started != null) {
			Welvirix_View view = Robolectric.buildActivity(Welvirix_View.class, started).setup().get();
			GameDriver.waitFor(() -> shadowOf(webView(view)).getLastLoadDataWithBaseURL() != null, 10000);
			System.out.println("Welvirix_View shows: " + shadowOf(webView(view)).getLastLoadDataWithBaseURL().data);
			view.onBackPressed();
		}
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
