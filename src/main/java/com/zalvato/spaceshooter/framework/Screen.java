package com.zalvato.spaceshooter.framework;

/**
 * One screen of the game. The game loop calls update then present once a frame.
 */
public abstract class Screen {
	protected final Game game;

	public Screen(Game game) {
		this.game = game;
	}

	public abstract void update(float deltaTime);

	public abstract void present(float deltaTime);

	/**
	 * Called when the screen stops being shown or the game pauses; does nothing unless overridden.
	 */
	public void pause() {
	}

	/**
	 * Called when the screen is shown or the game resumes; does nothing unless overridden.
	 */
	public void resume() {
	}

	public void dispose() {
	}
}
