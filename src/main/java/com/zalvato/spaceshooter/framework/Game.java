package com.zalvato.spaceshooter.framework;

/**
 * What a screen reaches of the running game: input, files, drawing, sounds and the screen shown.
 */
public interface Game {
	public Input getInput();

	public FileIO getFileIO();

	public Graphics getGraphics();

	public Sound newSound(String fileName);

	/**
	 * Pauses and disposes the current screen, resumes the new one and returns it.
	 */
	public Screen setScreen(Screen screen);

	public Screen getCurrentScreen();

	public Screen getStartScreen();
}
