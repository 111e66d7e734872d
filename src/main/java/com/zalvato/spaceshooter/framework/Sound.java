package com.zalvato.spaceshooter.framework;

public interface Sound {
	/**
	 * volume runs from 0 to 1.
	 */
	public void play(float volume);
}
