package com.zalvato.shooter;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen of the options menu, where the player sets the user name that the game
 * posts its scores under.
 */
public class UserSettingsActivity extends PreferenceActivity {
	public static final String USER_NAME_KEY = "username";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
