/*
 * Base for ships: it picks the image by actor type, tracks a state with its own timer, and steps
 * through a sprite strip. Non-player ships move from EXPLODING to DEAD after 0.1 s, while the
 * player ship stays EXPLODING here.
 */
package com.zalvato.shooter;

abstract class Ship extends FieldActor {
	public static final int STATE_LIVING = 0;
	public static final int STATE_EXPLODING = 1;
	public static final int STATE_MOVING = 2;
	public static final int STATE_IDLE = 3;
	public static final int STATE_DEAD = 4;
	protected float stateTime;
	
	protected Ship(int type) {
		super(type);

		switch(type) {
		case Types.PLAYER:
			setImage(Assets.playerShip);
			break;
		case Types.ENEMY:
			setImage(Assets.alien1);
			break;
		case Types.BULLET:
			setImage(Assets.bullet);
			break;
		}
		setState(Ship.STATE_LIVING);
	}

	protected void setState(int newState) {
		state = newState;
		stateTime = 0;
		switch(state) {
		case Ship.STATE_IDLE:
			break;
		case Ship.STATE_MOVING:
			break;
		case Ship.STATE_LIVING:
			break;
		case Ship.STATE_EXPLODING:
			break;
		case Ship.STATE_DEAD:
			break;
		}
	}

	/**
	 * Advances at most one frame per call. With frameStepTime 20, frameTime 19 and elapsed 3,
	 * frameTime becomes 2 and src shifts one imgWidth right, wrapping to frame 0 at nFrames.
	 */
	protected void updateAnimation(float elapsed) {
		frameTime += elapsed;
		if (frameTime > frameStepTime) {
			frameTime -= frameStepTime;
			currentFrame += 1;
			if (currentFrame >= nFrames) {
				currentFrame = 0;
			}
			src.left = currentFrame * imgWidth;
			src.right = (currentFrame + 1) * imgWidth;
		}
	}

	public void update(float elapsed) {
		if ((state == Ship.STATE_EXPLODING) && (type != Types.PLAYER)) {
			stateTime += elapsed;
			if (stateTime > 0.1) {
				setState(Ship.STATE_DEAD);
			}
		}
	}
} //Ship Class
