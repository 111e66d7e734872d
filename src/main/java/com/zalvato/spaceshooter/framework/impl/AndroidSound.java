/*
 * Plays a pool sound by its id once, at the same volume on both channels, with priority 0, no loop
 * and normal rate.
 */
package com.zalvato.spaceshooter.framework.impl;

import android.media.SoundPool;

import com.zalvato.spaceshooter.framework.Sound;

public class AndroidSound implements Sound {
	final SoundPool soundPool;
	final int soundId;

	public AndroidSound(SoundPool soundPool, int soundId) {
		this.soundPool = soundPool;
		this.soundId = soundId;
	}

	@Override
	public void play(float volume) {
		soundPool.play(soundId, volume, volume, 0, 0, 1);
	}
}
