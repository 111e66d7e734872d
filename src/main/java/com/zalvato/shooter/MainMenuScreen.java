/*
 * Each update drains the pending input and starts a GameScreen when a finger lifts inside the
 * start button's rectangle. present draws the background, the centred logo and that button.
 */
package com.zalvato.shooter;

import com.zalvato.spaceshooter.framework.Game;
import com.zalvato.spaceshooter.framework.Graphics;
import com.zalvato.spaceshooter.framework.Input;
import com.zalvato.spaceshooter.framework.Screen;

import java.util.List;

/**
 * The main menu: the logo and a start button, cut from the left of Assets.buttons. A tap on it
 * begins a new game.
 */
public class MainMenuScreen extends Screen {
	static final int START_X = 65, START_Y = 300, START_WIDTH = 190, START_HEIGHT = 45;

	public MainMenuScreen(Game game) {
		super(game);
	}

	@Override
	public void update(float deltaTime) {
		List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();
		// Key events are fetched only to empty their queue, so they do not pile up while the menu
		// is shown.
		game.getInput().getKeyEvents();

		for (Input.TouchEvent event : touchEvents) {
			// The bounds are strict, so a lift exactly on an edge, such as x = 65, misses the
			// button.
			if (event.type == Input.TouchEvent.TOUCH_UP && event.x > START_X && event.x < START_X + START_WIDTH
					&& event.y > START_Y && event.y < START_Y + START_HEIGHT) {
				game.setScreen(new GameScreen(game, false));
				return;
			}
		}
	}

	@Override
	public void present(float deltaTime) {
		Graphics g = game.getGraphics();
		g.drawPixmap(Assets.background, 0, 0);
		// The logo is centred in the 320-pixel-wide frame: a 200-wide logo lands at x = 60.
		g.drawPixmap(Assets.logo, (320 - Assets.logo.getWidth()) / 2, 80);
		g.drawPixmap(Assets.buttons, START_X, START_Y, 0, 0, START_WIDTH, START_HEIGHT);
	}
}
