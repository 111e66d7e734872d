package com.zalvato.spaceshooter.framework;

/**
 * Draws on the game's frame buffer, in frame-buffer pixels.
 */
public interface Graphics {
	/**
	 * Loads an image from the app's assets.
	 */
	public Pixmap newPixmap(String fileName);

	public void drawPixmap(Pixmap pixmap, int x, int y);

	/**
	 * Draws the srcWidth x srcHeight part of the pixmap at srcX, srcY unscaled at x, y.
	 */
	public void drawPixmap(Pixmap pixmap, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight);

	/**
	 * Draws the pixmap at x, y turned by degrees around its centre.
	 */
	public void drawRotatedPixmap(Pixmap pixmap, int x, int y, int degrees);

	/**
	 * x, y is the start of the text's baseline; size is the text size in pixels.
	 */
	public void drawText(String text, int x, int y, int color, int size);

	public void drawBox(int x, int y, int width, int height, int borderColor, int fillColor);

	public int getHeight();
}
