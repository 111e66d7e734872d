package com.zalvato.shooter;

import com.zalvato.spaceshooter.framework.Game;
import com.zalvato.spaceshooter.framework.Graphics;

import java.util.Random;

class PlayerShip extends Ship {
	
	//This is pretty much a state engine.  We have states, we can switch between them, and the draw and update functions will automatically know whats what.
	//This helps hide the work of different animations and moves we want to have for different states.
	//
	//Add a new animation, and create our own conditions based on the state objects will be in.
	
	private float deadTimer;
	private float shotTimer;
	private float shotTime;
	private float responseTime;
	private int minVel;
	private boolean startShooting = false;
	
	public PlayerShip() {
		super(Types.PLAYER);
		// The ship stays at a fixed y; update only moves posX toward the last touch.
		frameStepTime = 20.0f;
		deadTimer = 0;
		// Speed floor of 480/10 = 48 per second, so small gaps still close at a steady pace.
		minVel = 480/10;
		responseTime = 0.25f;
		posX = 30 + rand.nextInt(260);
		posY = 432; //Position doesnt need changing, state changes, frames change, so collision works.
		rotation = 0;
		shotTimer = 0.2f;
		shotTime = 0;
		GameScreen.lastTouchX = posX;
		if ( (state == Ship.STATE_EXPLODING) & (GameScreen.PlayerLives >= 0)) {
			setState(Ship.STATE_LIVING);
		}
	}
	
	public void update(float elapsed) {
		super.update(elapsed);
		
		if (state == Ship.STATE_EXPLODING) {
			deadTimer += elapsed;
		} else {
			deadTimer = 0;
		}
		
		//** Lets move stuff
		float tX = GameScreen.lastTouchX;
		float distX = tX - posX;
		float dist = Math.abs(distX);
		// Speed is set so the gap would close in about responseTime. For example, 100 away gives
		// 100/0.25 = 400 per second, while 5 away gives 20, which is raised to the 48 floor.
		float cVelX = Math.max(Math.abs(distX/responseTime), minVel);
		float rad = 0.0f;
		float ang = 0.0f;
		
		//We should put a dead zone around the target, so the warship doesn't vibrate when we are at the finger position.
		//Even though this isnt necessary for touch, it will be impossible to keep constant touch @ alpha, so this will really help
		//For accelerometer this is a requirement
		if (dist < 6) {
			// Gaps under 6 snap straight to the target, so the ship does not jitter back and forth
			// around it.
			posX = tX;
			rotation = 0;
		} else if (distX < 0.0f) {
			posX -= cVelX*elapsed;
			// Tilt is atan(distX/imgHeight) in degrees, negative when the target is to the left. A
			// gap equal to imgHeight gives 45.
			rad = (float) Math.atan(distX/imgHeight);
			ang = (float) Math.toDegrees(rad);
			rotation = (int) ang;
		} else if (distX > 0.0f) {
			posX += cVelX*elapsed;
			rad = (float) Math.atan(distX/imgHeight);
			ang = (float) Math.toDegrees(rad);
			rotation = (int) ang;
		}
		
		//Wall Collision
		if (posX < 0) posX = 0;
		// Keep x within 0 to 320.
		if (posX > 320) posX = 320;
		
		//Shooting
		//If we shoot on a timer, then it becomes easier/requires dragging the craft over enemies to kill them.
		//Not shooting until touchDown causes us to have to tap as fast as possible.
		if (GameScreen.startShooting) {
			// The flag is consumed here, so shot time only builds up on frames where shooting was
			// requested.
			GameScreen.startShooting = false;
			if (GameScreen.rapidshotTimer > 0) {
				// While rapid shot is active, time builds up twice as fast, which halves the
				// interval between shots.
				shotTime += (elapsed * 2);
			}else{
				shotTime += elapsed;
			}
			
			if (shotTime >= shotTimer) {
				float bX = posX + (float) (Math.sin(Math.toRadians(rotation))*(imgWidth/2)); //Position based on imgWidth of player.
				float bY = posY - imgHeight/2; // Subtract half the imgHeight of player so bullet appears to come from the top
				// A long frame can fire several shots at once; anything left over after the last
				// shot carries into the next frame.
				while (shotTime >= shotTimer) {
					if (GameScreen.dualshotTimer > 0) {
						GameScreen.bullets.add(new Bullet(bX - 10, bY, 0));
						GameScreen.bullets.add(new Bullet(bX + 10, bY, 0));
					} else {
						GameScreen.bullets.add(new Bullet(bX, bY, 0));
					}
					Assets.shot.play(0.5f);
					shotTime -= shotTimer;
				}
			}
		}
	}
	
	/**
	 * mul below 1 shortens the interval. Calls compound, e.g. 0.2 * 0.5 * 0.5 = 0.05.
	 */
	public void shotDelayMultiplier(float mul) {
		shotTimer *= mul;
	}

	public void draw(Game g) {
		Graphics c = g.getGraphics();
		Random r = new Random();
		
		int w_2 = imgWidth/2;
		int h_2 = imgHeight/2;
		src.right = imgWidth;
		src.bottom = imgHeight;
		dest.left = (int) (posX - w_2);
		dest.top = (int) (posY - h_2);
		dest.right = (int) (posX + w_2);
		dest.bottom = (int) (posY + h_2);
		
		switch(state) {
		case Ship.STATE_LIVING:
		case Ship.STATE_MOVING:
		case Ship.STATE_IDLE:
		case Ship.STATE_DEAD:
			c.drawRotatedPixmap(Assets.playerShip, dest.left, dest.top, rotation);
			break;
		case Ship.STATE_EXPLODING:
			//base of ship still exists
			c.drawPixmap(Assets.playerShip, dest.left, dest.top);
			// Explosion frames show for the first 2 seconds of deadTimer, picked with weights
			// 30/20/20/20/10 percent.
			if (deadTimer < 2) { //randomly draw one of the layers of explosion
				int explosionAnimation = r.nextInt(1000);
				if (explosionAnimation < 300)
					c.drawPixmap(Assets.shipExplosion, dest.left-10, dest.top, 0, 0, 62, 60);
				else if (explosionAnimation < 500)
					c.drawPixmap(Assets.shipExplosion, dest.left-10, dest.top, 63, 0, 62, 60);
				else if (explosionAnimation < 700)
					c.drawPixmap(Assets.shipExplosion, dest.left-10, dest.top, 129, 0, 62, 60);
				else if (explosionAnimation < 900)
					c.drawPixmap(Assets.shipExplosion, dest.left-10, dest.top, 194, 0, 62, 60);
				else
					c.drawPixmap(Assets.shipExplosion, dest.left-10, dest.top, 260, 0, 62, 60);
			} else { c.drawPixmap(Assets.playerShip, dest.left, dest.top); }
			break;
		}
	}
}
