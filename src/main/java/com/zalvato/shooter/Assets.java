/*
 * Holds sprite sheets, tile images and sounds as public static fields that start null, so they
 * must be assigned before anything draws or plays them. Bullet, EnemyBullet and EnemyShip read
 * bullet, alien1 to alien3, extras, shipExplosion and shot straight from here during update and
 * draw.
 */
package com.zalvato.shooter;

import com.zalvato.spaceshooter.framework.Pixmap;
import com.zalvato.spaceshooter.framework.Sound;

public class Assets {

    public static Pixmap logo;
    public static Pixmap buttons;
    public static Pixmap playerShip;
    public static Pixmap bullet;
    public static Pixmap background;
    public static Pixmap backgroundPlay;
    public static Pixmap alien1;
    public static Pixmap alien2;
    public static Pixmap alien3;
    public static Pixmap alien4;
    public static Pixmap shipExplosion;
    public static Pixmap extras;
    public static Sound explosion;
    public static Sound shot;
    public static Pixmap gameOver;
    public static Pixmap numbers;
    public static Pixmap banner;
    public static Pixmap drop;
    public static Pixmap tileback;
    public static Pixmap tileblank;
    /**
     * Each tile array has 34 slots that stay null until filled, and all four tile arrays share
     * that size.
     */
    public static Pixmap[] tileImage = new Pixmap[34];
    public static Pixmap tileblanklarge;
    public static Pixmap[] tileImageLarge = new Pixmap[34];
    public static Pixmap lives;
    public static Pixmap winnings;
    public static Pixmap tick;
    public static Pixmap p_continue;
    public static Pixmap[] tileImageEnglish = new Pixmap[34];
    public static Pixmap[] tileImageLargeEnglish = new Pixmap[34];
}
