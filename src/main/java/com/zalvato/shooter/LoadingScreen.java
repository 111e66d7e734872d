/*
 * A one-frame screen: its first update fills every static Assets field with a pixmap or sound,
 * reads the saved settings through the game's FileIO, then replaces itself with MainMenuScreen, so
 * present has nothing to draw. The later screens rely on these fields being set.
 */
package com.zalvato.shooter;

import com.zalvato.spaceshooter.framework.Game;
import com.zalvato.spaceshooter.framework.Graphics;
import com.zalvato.spaceshooter.framework.Screen;

/**
 * Loads the images and sounds that the screens use and the save file, then shows the main menu.
 */
public class LoadingScreen extends Screen {

	public LoadingScreen(Game game) {
		super(game);
	}

	@Override
	public void update(float deltaTime) {
		Graphics g = game.getGraphics();
		Assets.logo = g.newPixmap("logo.png");
		Assets.background = g.newPixmap("background.png");
		Assets.buttons = g.newPixmap("buttons.png");
		Assets.playerShip = g.newPixmap("playership.png");
		Assets.bullet = g.newPixmap("bullet.png");
		Assets.backgroundPlay = g.newPixmap("backgroundplay.png");
		Assets.alien1 = g.newPixmap("alien1.png");
		Assets.alien2 = g.newPixmap("alien2.png");
		Assets.alien3 = g.newPixmap("alien3.png");
		Assets.shipExplosion = g.newPixmap("shipexplosion.png");
		Assets.extras = g.newPixmap("extras.png");
		Assets.gameOver = g.newPixmap("gameover.png");
		Assets.banner = g.newPixmap("banner.png");
		Assets.lives = g.newPixmap("lives.png");
		Assets.p_continue = g.newPixmap("continue.png");
		// Sounds come from the game rather than from Graphics; a missing sound file makes newSound
		// throw a RuntimeException.
		Assets.explosion = game.newSound("explosion.wav");
		Assets.shot = game.newSound("shot.wav");

		// Settings are read before the screen switch, so the next screen already sees them.
		Settings.load(game.getFileIO());
		game.setScreen(new MainMenuScreen(game));
	}

	@Override
	public void present(float deltaTime) {
	}
}
