/*
 * A loaded image whose size in pixels drawing code reads to place it.
 */
package com.zalvato.spaceshooter.framework;

public interface Pixmap {
	public int getWidth();

	public int getHeight();
}
