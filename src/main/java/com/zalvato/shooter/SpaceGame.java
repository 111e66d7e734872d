/*
 * Game entry point whose first screen is the loading screen.
 */
package com.zalvato.shooter;

import com.zalvato.spaceshooter.framework.Screen;
import com.zalvato.spaceshooter.framework.impl.AndroidGame;

public class SpaceGame extends AndroidGame {
	@Override
	public Screen getStartScreen() {
		return new LoadingScreen(this);
	}
}
