/*
 * Moves an enemy shot down the 320x480 field at one and a half times the speed the constructor
 * derives from its angle, and draws it turned upside down. Once the shot leaves the field, update
 * marks it inactive and draw skips it.
 */
package com.zalvato.shooter;

import com.zalvato.spaceshooter.framework.Game;
import com.zalvato.spaceshooter.framework.Graphics;

class EnemyBullet extends FieldActor {
    public static final int STATE_INACTIVE = 0;
    public static final int STATE_ACTIVE = 1;
    
    private float velX, velY;
    private float maxVel;
    
    public EnemyBullet(float x, float y, int rot) {
        super(TYPE_BULLET);
        posX = x;
        posY = y;
        rotation = 2*rot;
        maxVel = 0.3f;
        velX = (float)(Math.sin(Math.toRadians(rot)) * maxVel * 320.0);
        velY = (float)(Math.cos(Math.toRadians(rot)) * maxVel * 480.0);
        setState(STATE_ACTIVE);
        frameStepTime = 0.5f;
    }
    
    @Override
    public void update(float elapsed) {
        if (state == STATE_ACTIVE) {
            // Adding moves the shot down: with rot 0, velY is 0.3 x 480 = 144, so the shot falls
            // 216 pixels per second.
            posY +=  (velY * 1.5) * elapsed;
            frameTime = frameTime + elapsed;
        }
        
        // Has the shot left the field?
        if (posX < 0 || posX > 320 ||
            posY < 0 || posY > 480) {
            // The bounds are checked in every state, and no code here reactivates the shot
            // afterwards.
            state = STATE_INACTIVE;
        }
    }
    
    @Override
    public void draw(Game game) {
        Graphics g = game.getGraphics();
        
        if (state != STATE_INACTIVE) {
            if (frameTime > this.frameStepTime) {
                frameTime = frameTime - frameStepTime;
                ++currentFrame;
                if (currentFrame >= nFrames) {
                    currentFrame = 0;
                }
                src.left = currentFrame * imgWidth;
                src.right = (currentFrame+1)*imgWidth;
            }
            int w_2 = imgWidth / 2, h_2 = imgHeight / 2;
            
            src.right = imgWidth;
            src.bottom = imgHeight;
            
            // The top-left corner is offset by +20 and +30 and the image is turned 180 degrees.
            // EnemyShip fires from its posX - 15, so the image starts 5 pixels right of the ship's
            // posX at the moment of firing.
            dest.left = (int)(posX +20);
            dest.top  = (int)(posY +30);
            dest.right = (int)(posX + w_2);
            dest.bottom= (int)(posY + h_2);
            
            g.drawRotatedPixmap(Assets.bullet, dest.left, dest.top, 180);
        }
    }

    public void setState(int newState) {
        if (newState == STATE_INACTIVE || newState == STATE_ACTIVE) {
            state = newState;
        }
    }

    /**
     * Always false for a point; hits between actors use FieldActor.detectCollision(FieldActor).
     */
    public boolean detectCollision(int x, int y) {
        return false;
    }
}
