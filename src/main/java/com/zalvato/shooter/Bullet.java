/*
 * Moves a player shot straight up the 320x480 field and draws it centred on its position. The
 * constructor turns the firing angle into a vertical speed, and update moves the shot by that
 * speed times the elapsed seconds. Once the shot leaves the field it is marked inactive and draw
 * skips it.
 */
package com.zalvato.shooter;

import com.zalvato.spaceshooter.framework.Game;
import com.zalvato.spaceshooter.framework.Graphics;

class Bullet extends FieldActor {
    public static final int STATE_INACTIVE = 0;
    public static final int STATE_ACTIVE = 1;
    
    private float velX, velY;
    private float maxVel;
    
    public Bullet(float x, float y, int rot) {
        super(TYPE_BULLET);
        posX = x;
        posY = y;
        rotation = 2*rot;
        maxVel = 0.3f;
        // With rot 0 the cosine is 1, so velY is 0.3 x 480 = 144 pixels per second, and angles
        // nearer 90 give a slower climb.
        velX = (float)(Math.sin(Math.toRadians(rot)) * maxVel * 320.0);
        velY = (float)(Math.cos(Math.toRadians(rot)) * maxVel * 480.0);
        setState(STATE_ACTIVE);
        frameStepTime = 0.5f;
    }
    
    @Override
    public void update(float elapsed) {
        if (state == STATE_ACTIVE) {
            // Subtracting moves the shot up: at 144 pixels per second, a 0.016 s frame lifts it
            // about 2.3 pixels.
            posY -= velY * elapsed;
            frameTime = frameTime + elapsed;
        }
        
        // Has the shot left the field?
        if (posX < 0 || posX > 320 ||
            posY < 0 || posY > 480) {
            // Nothing in this class sets the state back to active, so a shot that leaves the field
            // stays inactive.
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
            
            // Half sizes turn the centre into the top-left corner given to drawPixmap, so a
            // 10-pixel-wide image at posX 100 starts at x 95.
            dest.left = (int)(posX - w_2);
            dest.top  = (int)(posY - h_2);
            dest.right = (int)(posX + w_2);
            dest.bottom= (int)(posY + h_2);
            
            g.drawPixmap(Assets.bullet, dest.left, dest.top);
        }
    }

    public void setState(int newState) {
        if (newState == STATE_INACTIVE || newState == STATE_ACTIVE) {
            state = newState;
        }
    }

    /**
     * Always reports no hit for a point; hits between actors go through
     * FieldActor.detectCollision(FieldActor).
     */
    public boolean detectCollision(int x, int y) {
        return false;
    }
}
