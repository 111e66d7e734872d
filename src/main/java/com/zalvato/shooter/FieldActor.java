/*
 * Base for every moving thing on the field: it holds position, rotation, state, sprite size and
 * animation counters, and leaves update and draw to subclasses. setImage derives the sizes and
 * frame count from a pixmap. detectCollision treats both actors as circles and skips inactive
 * bullets and exploding or dead ships.
 */
package com.zalvato.shooter;

import android.graphics.Rect;

import com.zalvato.spaceshooter.framework.Game;
import com.zalvato.spaceshooter.framework.Pixmap;

import java.util.Random;

abstract class FieldActor {
    public static final int TYPE_PLAYER = 1;
    public static final int TYPE_ENEMY = 2;
    public static final int TYPE_BULLET = 3;
    public static final int TYPE_EXPLOSION = 4;
    protected int type; //Type of object - Player, Bullet, Enemy etc.

    protected Pixmap img;

    // Sprite of an object
    protected int imgHeight;
    protected int imgWidth;
    protected int nFrames;
    protected int currentFrame;
    protected float frameStepTime;
    protected float frameTime;

    // Position
    protected float posX;
    protected float posY;
    protected int rotation;
    protected int state;

    protected Rect src;
    protected Rect dest;

    public abstract void draw(Game game);
    public abstract void update(float elapsed);

    /**
     * One Random is shared by all actors and is created by the first constructor call.
     */
    protected static Random rand = null;

    public FieldActor(int t) {
        type = t;
        if (rand == null)
            rand = new Random();

        src = new Rect();
        dest = new Rect();
    }

    protected void setImage(Pixmap bmp) {
        img = bmp;

        if (this.type == TYPE_PLAYER) {
            imgHeight = img.getHeight();
            imgWidth = img.getWidth();
        }
        else {
            imgHeight = img.getHeight();
            imgWidth = img.getWidth();
        }

        // Frames are taken as squares laid side by side, so a 256x32 strip gives 8 frames. An
        // image height of 0 makes this integer division throw ArithmeticException.
        nFrames = img.getWidth() / imgHeight;

        currentFrame = 0;
        frameTime = 0;

        src.top = 0;
        src.left = 0;
        src.right = imgWidth;
        src.bottom = imgHeight;
    }

    protected boolean detectCollision(FieldActor fa) {
        // Both actors are tested the same way. TYPE_BULLET covers EnemyBullet too, whose
        // STATE_INACTIVE is also 0.
        boolean collides = false;

        // Inactive bullets and exploding or dead ships never collide
        if ((fa.type == TYPE_BULLET && fa.state == Bullet.STATE_INACTIVE) ||
             ((fa.state == Ship.STATE_EXPLODING || fa.state == Ship.STATE_DEAD) && (fa.type == TYPE_ENEMY || fa.type == TYPE_PLAYER)) ||
             (this.type == TYPE_BULLET && this.state == Bullet.STATE_INACTIVE) ||
             ((this.state == Ship.STATE_EXPLODING || this.state == Ship.STATE_DEAD) && (this.type == TYPE_ENEMY || this.type == TYPE_PLAYER))) {
            collides = false;
        } else {
            //Detect collision
            final float rad = 20f, faRad = 10f; //Radii
            // A hit needs centres closer than 20 + 10 = 30 pixels, compared squared as 900 to
            // avoid a square root. Centres 18 and 24 apart give exactly 900 and do not count.
            float minDistSqr = (faRad+rad)*(faRad+rad);

            //Calculate distance between centers
            float distSqr = (fa.posX - this.posX) * (fa.posX - this.posX) + (fa.posY - this.posY) * (fa.posY - this.posY);

            if (distSqr < minDistSqr)
                collides = true;
        }
        return collides;
    }

    public int getState() {
        return state;
    }
}
