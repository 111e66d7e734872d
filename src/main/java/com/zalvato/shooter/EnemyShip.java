/*
 * Drives one enemy or bonus item in the formation. The constructors place it on a five-wide grid,
 * update moves it by maxVel times a direction pair (xScale, yScale) times the elapsed seconds, and
 * draw renders its sprite or an explosion. A ship sweeps in IDLE, picks a downward heading in a
 * one-update MOVING step, then dives in LIVING, where it randomly fires into
 * GameScreen.enemyBullets and bounces off the side edges. Any ship that falls past the bottom is
 * put back near the top and sent through MOVING again.
 */
package com.zalvato.shooter;

import android.graphics.Color;

import com.zalvato.spaceshooter.framework.Game;
import com.zalvato.spaceshooter.framework.Graphics;

import java.util.Random;

/**
 * Enemy movement states: STATE_IDLE sweeps sideways, STATE_MOVING picks a dive heading,
 * STATE_LIVING dives and fires, and STATE_EXPLODING draws an explosion. STATE_EXPLODING and
 * STATE_DEAD never collide.
 */
class EnemyShip extends Ship{
    /**
     * Holds one of the kind constants below; the (enemyIndex) constructor leaves it at 0, which is
     * FLY.
     */
    protected int bugtype;

    private int maxVel;
    /**
     * A sweep uses an xScale of ±10 and a yScale that grows by 2 at each edge. A dive uses the
     * cosine and absolute sine of rotation, so yScale is never negative and movement is never
     * upward.
     */
    private float xScale;
    private float yScale;

    /**
     * Shared by every ship and added only by the (enemyIndex, btype) constructor, shifting that
     * formation down by baseY pixels.
     */
    static int baseY = 0;

    public EnemyShip(int enemyIndex, int btype, int startX, int startY) {
        super(Ship.TYPE_ENEMY);

        bugtype = btype;

        posX = startX;
        posY = startY;

        maxVel = 1;
        rotation = 90;
        xScale = 10f;
        yScale = 0f;
        this.setState(STATE_IDLE);
    }

    public EnemyShip(int enemyIndex) {
        super(Ship.TYPE_ENEMY);

        // Index 7 gives column 7 % 5 = 2 and row 1, so posX = 82 and posY = 120.
        posX = enemyIndex % 5 * 40 + 2;
        posY = Math.abs(enemyIndex / 5) * 40 + 80;

        maxVel = 1;
        rotation = 90;
        xScale = 10f;
        yScale = 0f;
        this.setState(STATE_IDLE);
    }

    public EnemyShip(int enemyIndex, int btype) {
        super(Ship.TYPE_ENEMY);

        bugtype = btype;

        // Five enemies per row, 40 pixels apart
        posX = enemyIndex % 5 * 40 + 2;
        posY = baseY + Math.abs(enemyIndex / 5) * 40 + 80;

        maxVel = 1;
        rotation = 90;
        xScale = 10f;
        yScale = 0f;
        this.setState(STATE_IDLE);
    }

    /**
     * FLY, DRAGONFLY and BEE draw alien sprites; the other kinds draw a cell of Assets.extras with
     * a text label.
     */
    public static final int FLY = 0, DRAGONFLY = 1, BEE = 2, BONUS5 = 3, BONUS10 = 4,
            BONUS20=5, MINUS5=6, MINUS10=7, MINUS20=8, LIFE=9, RAPIDSHOT=10, DUALSHOT=11;


    @Override
    public void update(float elapsed) {
        super.update(elapsed);

        Random random = new Random();

        posX += maxVel * xScale * elapsed;
        posY += maxVel * yScale * elapsed;

        // This check comes before the state branches, so a ship in any state that drops half its
        // height past 480 returns to y 50 and starts a new dive heading.
        if (posY >= (imgHeight/2) + 480) {
            posY = 50;
            maxVel = 48;
            // Adding 0..179 to 180 keeps the angle in 180..359. Taking the absolute sine makes
            // every dive head down the screen, while the cosine sets left or right.
            rotation = 180 + rand.nextInt(180);
            xScale = (float) Math.cos(Math.toRadians(rotation));
            yScale = (float) Math.sin(Math.toRadians(rotation));
            yScale = Math.abs(yScale);
            this.setState(STATE_MOVING);
        }	else if (state == STATE_IDLE) {
            // Sweep sideways, stepping down at each edge
            if (posX < 0) {
                xScale = 10f;
                yScale += 2f;
            }
            if (posX > 320) {
                xScale = -10f;
                yScale += 2f;
            }
        } else if (state == STATE_MOVING) {
            // STATE_MOVING lasts one update: it picks a new heading, then moves to the diving STATE_LIVING.
            maxVel = 48;
            rotation = 180 + rand.nextInt(180);
            xScale = (float) Math.cos(Math.toRadians(rotation));
            yScale = (float) Math.sin(Math.toRadians(rotation));
            yScale = Math.abs(yScale);
            this.setState(STATE_LIVING);
        } else if (state == STATE_LIVING) {
            // Values above 950 are 951 to 999, which gives 49 chances in 1000 of firing on each
            // update.
            if (random.nextInt(1000) > 950) {
                GameScreen.enemyBullets.add(new EnemyBullet(posX - 15f, posY, 0));
                Assets.shot.play(0.5f);
            }
            if (posX < 0 || posX > 320) {
                // Past the left edge the angle is 270..344, whose cosine is positive and sends the
                // ship right. Past the right edge the angle is 195..269, whose negative cosine
                // sends it left.
                if (posX < 0)
                    rotation = 270 + rand.nextInt(75);
                else
                    rotation = 195 + rand.nextInt(75);

                xScale = (float)Math.cos(Math.toRadians(rotation));
                yScale = (float)Math.sin(Math.toRadians(rotation));
                yScale = Math.abs(yScale);
            }
        }
    }

    @Override
    public void draw(Game game) {
        Graphics g = game.getGraphics();
        Random random = new Random();
        int w_2 = imgWidth / 2, h_2 = imgHeight / 2;

        src.right = imgWidth;
        src.bottom = imgHeight;

        // dest centres the image on the position and is used only by the explosion; the sprites
        // are drawn at (posX, posY) itself.
        dest.left 	= (int)(posX - w_2);
        dest.top  	= (int)(posY - h_2);
        dest.right 	= (int)(posX + w_2);
        dest.bottom = (int)(posY + h_2);

        // Every state but STATE_EXPLODING draws the sprite, and STATE_EXPLODING draws the explosion;
        // any other state draws nothing.
        switch (state) {
            case STATE_IDLE:
            case STATE_MOVING:
            case STATE_LIVING:
            case STATE_DEAD:
                switch (bugtype) {
                    case FLY:
                        // Rotation 90, the sweep value, draws the sprite unturned, while a dive at
                        // 270 turns it by -180.
                        g.drawRotatedPixmap(Assets.alien1, (int)posX, (int)posY, -rotation + 90);
                        break;
                    case DRAGONFLY:
                        g.drawRotatedPixmap(Assets.alien2, (int)posX, (int)posY, -rotation + 90);
                        break;
                    case BEE:
                        g.drawRotatedPixmap(Assets.alien3, (int)posX, (int)posY, -rotation + 90);
                        break;
                    // All bonus kinds share one 30x30 cell and all minus kinds share another, so
                    // only the label tells them apart. A bugtype outside the constants draws
                    // nothing.
                    case BONUS5:
                        g.drawPixmap(Assets.extras, (int)posX, (int)posY, 100, 0, 30, 30);
                        g.drawText("+5", (int)posX+4, (int)posY+15, Color.WHITE, 12);
                        break;
                    case BONUS10:
                        g.drawPixmap(Assets.extras, (int)posX, (int)posY, 100, 0, 30, 30);
                        g.drawText("+10", (int)posX+2, (int)posY+15, Color.WHITE, 12);
                        break;
                    case BONUS20:
                        g.drawPixmap(Assets.extras, (int)posX, (int)posY, 100, 0, 30, 30);
                        g.drawText("+20", (int)posX+2, (int)posY+15, Color.WHITE, 12);
                        break;
                    case MINUS5:
                        g.drawPixmap(Assets.extras, (int)posX, (int)posY, 0, 0, 30, 30);
                        g.drawText("-5", (int)posX+4, (int)posY+15, Color.WHITE, 12);
                        break;
                    case MINUS10:
                        g.drawPixmap(Assets.extras, (int)posX, (int)posY, 0, 0, 30, 30);
                        g.drawText("-10", (int)posX+2, (int)posY+15, Color.WHITE, 12);
                        break;
                    case MINUS20:
                        g.drawPixmap(Assets.extras, (int)posX, (int)posY, 0, 0, 30, 30);
                        g.drawText("-20", (int)posX+2, (int)posY+15, Color.WHITE, 12);
                        break;
                    case LIFE:
                        g.drawPixmap(Assets.extras, (int)posX, (int)posY, 68, 0, 30, 30);
                        g.drawText("L", (int)posX+2, (int)posY+15, Color.WHITE, 12);
                        break;
                    case RAPIDSHOT:
                        g.drawPixmap(Assets.extras, (int)posX, (int)posY, 135, 0, 30, 30);
                        g.drawText("R", (int)posX+2, (int)posY+15, Color.WHITE, 12);
                        break;
                    case DUALSHOT:
                        g.drawPixmap(Assets.extras, (int)posX, (int)posY, 30, 0, 30, 30);
                        g.drawText("D", (int)posX+2, (int)posY+15, Color.WHITE, 12);
                        break;
                }

                break;
            case STATE_EXPLODING:
                // Explosion: pick a random frame from the sprite sheet
                int explosionAnimation = random.nextInt(1000);
                // The frame is picked anew on each draw: the first shows 30% of the time, the next
                // three 20% each and the last 10%.
                if (explosionAnimation < 300)
                    g.drawPixmap(Assets.shipExplosion, dest.left, dest.top, 0, 0, 62, 60);
                else if (explosionAnimation < 500)
                    g.drawPixmap(Assets.shipExplosion, dest.left, dest.top, 63, 0, 62, 60);
                else if (explosionAnimation < 700)
                    g.drawPixmap(Assets.shipExplosion, dest.left, dest.top, 129, 0, 62, 60);
                else if (explosionAnimation < 900)
                    g.drawPixmap(Assets.shipExplosion, dest.left, dest.top, 194, 0, 62, 60);
                else
                    g.drawPixmap(Assets.shipExplosion, dest.left, dest.top, 260, 0, 62, 60);

                break;
        }
    }
}
