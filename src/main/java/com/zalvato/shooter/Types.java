/*
 * Integer type codes shared by actors; Ship picks its image from them.
 */
package com.zalvato.shooter;

class Types {
	public static final int BACKGROUND = 0;
	public static final int PLAYER = 1;
	public static final int ENEMY = 2;
	public static final int BULLET = 3;
	public static final int EXPLOSION = 4;
	public static final int BANNER = 5;
}
