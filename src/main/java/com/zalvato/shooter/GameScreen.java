/*
 * Runs the in-game screen as a state machine: update() and present() both branch on the same
 * GameState, so each frame the handler for the current state reads touches and may move the state
 * on, and the matching draw method renders it. Game data lives in static fields (enemy, bonus and
 * bullet lists, score, lives, level, wave and timers), which updateInit rebuilds and the other
 * handlers read and change. Start waits for a continue tap and builds the level. Playing moves
 * objects, resolves hits, spawns bonuses and waves, and leads to Paused, LostLife or Win. LostLife
 * and GameOver handle continues and the return to the main menu. Level settings come from
 * Level.Levels indexed by GameLevel, so GameLevel must stay a valid index.
 */
package com.zalvato.shooter;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.zalvato.spaceshooter.framework.Game;
import com.zalvato.spaceshooter.framework.Graphics;
import com.zalvato.spaceshooter.framework.Input;
import com.zalvato.spaceshooter.framework.Screen;
import com.zalvato.spaceshooter.framework.impl.AndroidGame;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class GameScreen extends Screen {

	
	enum GameState {
		Init,
		Start,
		Playing,
		Paused,
		Win,
		Loss,
		LostLife,
		GameOver
	}
	
	//Flags
	public static boolean demoMode;
	public static int width;
	public static int height;
	/**
	 * Set true by any touch while playing and cleared only by updateInit.
	 */
	public static boolean startShooting; 
	public static int tiles; 
	public float[] Achievements = new float[20];
	
	//Player 
	public static float lastTouchX;
	public static float lastTouchY;
	static PlayerShip playerShip;

	//Enemies
	static LinkedList<EnemyShip> enemies;	
	static LinkedList<EnemyShip> bonus;	

	//Bullets
	static LinkedList<Bullet> bullets; //player bullets
	static LinkedList<EnemyBullet> enemyBullets; //enemy bullets

	//Score
	public static int beeKills;
	public static int dragonflyKills;
	public static int flyKills;
	public static int beeTotalKills;
	public static int dragonflyTotalKills;
	public static int flyTotalKills;
	public static int beeGameKills;
	public static int dragonflyGameKills;
	public static int flyGameKills;
	public static float TouchX;
	public static float TouchY;	
	public static int Action;

	//Level System
	public static int level; 
	static Level gameLevels;
	static int enemyCount;
			

	
	//State System
	GameState state = GameState.Init;
	
	public boolean oneTime = false;
	/**
	 * Counts seconds used in the current level; the HUD shows Level.Levels[GameLevel].Timer minus
	 * this value, so bonuses that lower it add time.
	 */
	public float gameTimer = 0;
	/**
	 * Seconds since the current wave began; compared with the level's waveTimer to bring in the
	 * next wave.
	 */
	public float waveTimer = 0;
	/**
	 * Its only job in updateTimer is to skip all timing work on the first frame after it is zero.
	 */
	public float beeTimer = 0;
	public static boolean isCollision = false;

	// Player Update variables
	private static Random rand;
	public int backgroundCounter = 0;
	/**
	 * Also reset to 3 in updateInit; losing a life checks the value before decrementing it.
	 */
	static int PlayerLives = 3;
	static int GameLevel = 1;
	static int GameScore = 0;
	static int GameWave = 1;

	/**
	 * Seconds left on each shot power-up; set to 30 by a bonus hit, counted down in updateTimer
	 * and cleared at game over.
	 */
	public static float rapidshotTimer = 0;
	public static float dualshotTimer = 0;

	Input.TouchEvent event;
	
	/**
	 * Leaves state at Init, so the shared game data is built on the first update() and not here.
	 */
	public GameScreen(Game game, boolean resume) {
		super(game);

	}

	@Override
	public void update(float deltaTime) {

		List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();
		game.getInput().getKeyEvents();
				
		// These are separate ifs rather than else-ifs, so a handler that changes state lets any
		// later-listed handler run in the same frame with the same touches: Init falls through to
		// Start, Start to Playing, and Playing to Paused or LostLife. Moves toward earlier
		// entries, such as Paused to Playing or Win to Start, wait for the next frame.
		if(state == GameState.Init) 
			updateInit(touchEvents);
		if(state == GameState.Start) 
			updateStart(touchEvents);
		if(state == GameState.Playing) 
			updatePlay(deltaTime, touchEvents);
		if(state == GameState.Paused) 
			updatePaused(touchEvents);
		if(state == GameState.Win) 
			updateWin(touchEvents);
		if(state == GameState.Loss) 
			updateLoss(deltaTime, touchEvents);
		if(state == GameState.LostLife) 
			updateLostLife(deltaTime, touchEvents);
		if(state == GameState.GameOver) 
			updateGameOver(deltaTime, touchEvents);
	}
	
	/**
	 * Resets lives, level, wave, score and kill counters, builds new level data and new object
	 * lists, shows adView and moves to Start; the touches are ignored.
	 */
	private void updateInit(List<Input.TouchEvent> touchEvents) {
				
		PlayerLives = 3;
		GameLevel = 1;
		GameWave = 1;
		GameScore = 0;
		flyGameKills = 0; 
		beeGameKills = 0;
		startShooting = false; 
		dragonflyGameKills = 0;
		flyTotalKills = 0; 
		beeTotalKills = 0;
		dragonflyTotalKills = 0;	
			
		// Formation offset shared by all EnemyShip objects; createNewLevel raises it between enemy
		// groups, so it must start at zero.
		EnemyShip.baseY = 0; 
		
		gameLevels = new Level();
		playerShip = new PlayerShip();
	
		enemies = new LinkedList<EnemyShip>();
		bonus = new LinkedList<EnemyShip>();
		
		bullets = new LinkedList<Bullet>();
		enemyBullets = new LinkedList<EnemyBullet>();
		
		// Called before state leaves Init, so every later Level.Levels lookup in this screen comes
		// after it.
		gameLevels.buildLevels();

		((Activity) AndroidGame.appContext).runOnUiThread(new Runnable() {  
		    @Override  
		    public void run() {  
		    	AndroidGame.adView.setVisibility(View.VISIBLE);
		    }  
		}); 

		state = GameState.Start;
	
	}	
	
	/**
	 * Clears the per-level timers and kill counters on each frame the start screen shows, then
	 * waits for a tap on the continue button.
	 */
	private void updateStart(List<Input.TouchEvent> touchEvents) {

		int len = touchEvents.size();
		isCollision = false;
		waveTimer = 0; 
		gameTimer = 0;
		beeTimer = 0;
		backgroundCounter = 0; 
		EnemyShip.baseY = 0; 			
		flyKills = 0; 
		beeKills = 0; 
		dragonflyKills = 0; 
		
		//Save the player's progress at the start of each level. 
		Settings.save(game.getFileIO());
		
		for (int i = 0; i < len; i++) {
			
			Input.TouchEvent event = touchEvents.get(i);
	
			if (event.type == Input.TouchEvent.TOUCH_DOWN) {	

				// The hit box matches where drawStartUI draws p_continue (100, 300) and uses that
				// pixmap's size.
				if (inBounds(event, 100, 300, Assets.p_continue.getWidth(),	Assets.p_continue.getHeight())) {

					createNewLevel();
					((Activity) AndroidGame.appContext).runOnUiThread(new Runnable() {  
					    @Override  
					    public void run() {  
					    	AndroidGame.adView.setVisibility(View.GONE);
					    }  
					});

					state = GameState.Playing;
				}
			}

		}		
		
	
	}
	
	/**
	 * While paused nothing calls updateObjects, so objects and all timers hold still until the
	 * resume button is tapped.
	 */
	private void updatePaused(List<Input.TouchEvent> touchEvents) {

		int len = touchEvents.size();
	
		
		for (int i = 0; i < len; i++) {
			Input.TouchEvent event = touchEvents.get(i);
			if (event.type == Input.TouchEvent.TOUCH_DOWN) {

				// The 45x45 box at (280, 380) matches the resume button drawn by drawPausedUI.
				if (inBounds(event, 280, 380, 45, 45)) {
					((Activity) AndroidGame.appContext).runOnUiThread(new Runnable() {  
					    @Override  
					    public void run() {  
					    	AndroidGame.adView.setVisibility(View.GONE);
					    }  
					}); 
					state = GameState.Playing;
				}

				

			}

		}
	
	}
	
	/**
	 * Per frame: advance objects and timers, handle touches (a pause returns early), resolve
	 * bonus, enemy and enemy-bullet hits, maybe spawn a bonus, start random dives, set bonuses
	 * moving, drop finished objects, then check for a new wave or a win. updateTimer can already
	 * have set LostLife, but the rest of this method still runs that frame.
	 */
	private void updatePlay(float deltaTime, List<Input.TouchEvent> touchEvents) {
		
		
		rand = new Random();
		updateObjects(deltaTime);

		int len = touchEvents.size();


		// Any touch type, not only TOUCH_DOWN, moves the last touch point and turns shooting on.
		for (int i = 0; i < len; i++) {
			Input.TouchEvent event = touchEvents.get(i);
			lastTouchX = event.x;
			lastTouchY = event.y;
			startShooting = true; 

			//Pause button
			if (event.type == Input.TouchEvent.TOUCH_DOWN) {

				// Matches the pause button cutout drawn at (250, 20) in drawPlayingUI.
				if(inBounds(event, 250, 20, 45, 45)){
			    	((Activity) AndroidGame.appContext).runOnUiThread(new Runnable() {  
			    	    @Override  
			    	    public void run() {  
			    	    	AndroidGame.adView.setVisibility(View.VISIBLE);
			    	    }  
			    	});
					
					state = GameState.Paused;	
					return;
				}				
			
			}
				
		
		}
		
		//Check for bonus collisions
		for(EnemyShip e: bonus) {
			
			for (Bullet b : bullets) {
								
				// Bonus effects work on the countdown Timer - gameTimer. BONUS5 to BONUS20 lower
				// gameTimer and give more time, MINUS5 to MINUS20 raise it and take time away, LIFE
				// adds a life, and RAPIDSHOT and DUALSHOT start 30-second shot power-ups.
				if(e.detectCollision(b) ) {
					
					switch(e.bugtype) {
						case EnemyShip.BONUS5:
							gameTimer = gameTimer - 5; 
							break;
						// Example: with Timer 60 and gameTimer 40 the HUD shows 20; a BONUS10 hit
						// makes gameTimer 30 and the HUD 30.
						case EnemyShip.BONUS10:
							gameTimer = gameTimer - 10;
							break;
						case EnemyShip.BONUS20:
							gameTimer = gameTimer - 20;
							break;
						case EnemyShip.MINUS5:
							gameTimer = gameTimer + 5;
							break;
						case EnemyShip.MINUS10:
							gameTimer = gameTimer + 10;
							break;
						case EnemyShip.MINUS20:
							gameTimer = gameTimer + 20;
							break;
						case EnemyShip.LIFE:
							PlayerLives++;
							break;					
						case EnemyShip.RAPIDSHOT:
							rapidshotTimer = 30; //30 seconds of shots moving faster. 
							break;		
						case EnemyShip.DUALSHOT:
							dualshotTimer = 30; //30 seconds of dual shots. 
							break;							
					}
					// The bonus and bullet stay in their lists with changed states until the
					// removal loop below drops them.
					e.setState(Ship.STATE_EXPLODING);
					b.setState(Bullet.STATE_INACTIVE);
					
				}
			}				
		}		
	
		
		// Check for enemy collisions
		for (EnemyShip e : enemies) {

			for (Bullet b : bullets) {
				
				if (e.detectCollision(b)) {
					Assets.explosion.play(.5f);

					// An enemy in STATE_MOVING is worth double, 200 instead of 100.
					if(e.state == Ship.STATE_MOVING)
						GameScore += 200;
					else
						GameScore += 100;

					// Only these three types add to the kill counters; other bug types still
					// score.
					if (e.bugtype == EnemyShip.FLY) { flyKills++; flyGameKills++; }
					else if (e.bugtype == EnemyShip.DRAGONFLY) { dragonflyKills++; dragonflyGameKills++; }
					else if (e.bugtype == EnemyShip.BEE) { beeKills++; beeGameKills++; }
					
					e.setState(Ship.STATE_EXPLODING);
					b.setState(Bullet.STATE_INACTIVE);
					

				}
			}
			// A body hit ends the life, but the loop goes on checking the remaining enemies this
			// frame.
			if (playerShip.detectCollision(e)) {
				Assets.explosion.play(.5f);
				e.setState(Ship.STATE_EXPLODING);
				playerShip.setState(Ship.STATE_EXPLODING);
				((Activity) AndroidGame.appContext).runOnUiThread(new Runnable() {  
				    @Override  
				    public void run() {  
				    	AndroidGame.adView.setVisibility(View.VISIBLE);
				    }  
				}); 
				


				state = GameState.LostLife;
			}
		}

		// Check for enemy bullet collisions
		for (EnemyBullet b : enemyBullets) {

			if (playerShip.detectCollision(b)) {
				Assets.explosion.play(.5f);
				b.setState(EnemyBullet.STATE_INACTIVE);
				
				playerShip.setState(Ship.STATE_EXPLODING);
				((Activity) AndroidGame.appContext).runOnUiThread(new Runnable() {  
				    @Override  
				    public void run() {  
				    	AndroidGame.adView.setVisibility(View.VISIBLE);
				    }  
				}); 
				
				state = GameState.LostLife;
			}
		}

		if(GameLevel >= 0) 
		{
			// 10 in 3000, about one frame in 300, spawns a bonus at a random spot in 320x480. Case
			// 14 takes the constructor with LIFE only 1 time in 100, so that one comes from about 1
			// spawn in 1500.
			if(rand.nextInt(3000) < 10)
			{
				// Odds per spawn: BONUS5 comes from cases 0 to 2 plus 99 of 100 draws in case 14,
				// about 27%; MINUS5 is 3 in 15, BONUS10 and MINUS10 2 in 15 each, and BONUS20,
				// MINUS20, DUALSHOT and RAPIDSHOT 1 in 15 each.
				switch (rand.nextInt(15)) 
				{
						case 0:
						case 1:
						case 2:
							bonus.add(new EnemyShip(1, EnemyShip.BONUS5, rand.nextInt(320), rand.nextInt(480)));
							break;							
						case 3:
						case 4:
							bonus.add(new EnemyShip(2, EnemyShip.BONUS10, rand.nextInt(320), rand.nextInt(480)));
							break;		
						case 5:
							bonus.add(new EnemyShip(3, EnemyShip.BONUS20, rand.nextInt(320), rand.nextInt(480)));
							break;				
						case 6:
						case 7:
						case 8:
							bonus.add(new EnemyShip(4, EnemyShip.MINUS5, rand.nextInt(320), rand.nextInt(480)));
							break;		
						case 9:
						case 10:
							bonus.add(new EnemyShip(5, EnemyShip.MINUS10, rand.nextInt(320), rand.nextInt(480)));
							break;		
					case 11:
						bonus.add(new EnemyShip(6, EnemyShip.MINUS20, rand.nextInt(320), rand.nextInt(480)));
						break;
					case 12:
						bonus.add(new EnemyShip(1, EnemyShip.DUALSHOT, rand.nextInt(320), rand.nextInt(480)));															
						break;
					case 13:
						bonus.add(new EnemyShip(1, EnemyShip.RAPIDSHOT, rand.nextInt(320), rand.nextInt(480)));															
						break;					
					case 14:
						if(rand.nextInt(100) < 1) {
							bonus.add(new EnemyShip(1, EnemyShip.LIFE, rand.nextInt(320), rand.nextInt(480)));															
						} else { 			
							bonus.add(new EnemyShip(1, EnemyShip.BONUS5, rand.nextInt(320), rand.nextInt(480)));															
						}
						break;						
			
				}
			}
		}	
	
		for (EnemyShip e : enemies) 
		{	
			// Each enemy that is not exploding or dead has a 2 in 3000 chance per frame of entering
			// STATE_MOVING.
			if(e.state != Ship.STATE_EXPLODING && e.state != Ship.STATE_DEAD && rand.nextInt(3000) < 2) {
				e.setState(Ship.STATE_MOVING); 
			}
		}
		
		// Runs after the spawn above, so a bonus added this frame starts moving in the same frame.
		for (EnemyShip z : bonus) 
		{	
			if(z.state == Ship.STATE_LIVING || z.state == Ship.STATE_IDLE) {
				z.setState(Ship.STATE_MOVING); 
			}
		}		
		
		// Remove dead enemies, bonuses and bullets.
		boolean enemyRemoved = true;
		// Each pass removes at most one item per list and breaks at once, so the for-each never
		// continues over a list it has just changed, which would throw
		// ConcurrentModificationException. Only an enemy removal repeats the loop: with 3 dead
		// enemies there are 4 passes, so up to 4 dead bonuses and 4 inactive bullets of each kind
		// go this frame; any beyond that wait for later frames.
		while (enemyRemoved) {
			enemyRemoved = false;
			for (EnemyShip e : enemies) {
				if (e.getState() == Ship.STATE_DEAD) {
					enemies.remove(e);
					enemyRemoved = true;
					break;
				}
			}
			for (EnemyShip z : bonus) {
				if (z.getState() == Ship.STATE_DEAD) {
					bonus.remove(z);
					break;
				}
			}
			for (Bullet z : bullets) {
				if (z.getState() == Bullet.STATE_INACTIVE) {
					bullets.remove(z);	
					break;
				}
			}
			for (EnemyBullet z : enemyBullets) {
				if (z.getState() == EnemyBullet.STATE_INACTIVE) {
					enemyBullets.remove(z);	
					break;
				}
			}
			
			
		}

		
		if((enemies.isEmpty())) {
			
			// The test uses GameWave before the increment. With waves = 3: GameWave 1 gives 1 < 3
			// and wave 2, then wave 3, then 3 < 3 fails, GameWave becomes 4 and the level is won;
			// updateWin sets it back to 1.
			if(GameWave++ < Level.Levels[GameLevel].waves) {
				waveTimer = 0;
				createNewWave();				
			} else {
				// Resetting here makes the HUD on the win screen show the level's full timer.
				gameTimer = 0;
				((Activity) AndroidGame.appContext).runOnUiThread(new Runnable() {  
				    @Override  
				    public void run() {  
				    	AndroidGame.adView.setVisibility(View.VISIBLE);
				    }  
				}); 
	
				state = GameState.Win;
			}
		}
	}

	/**
	 * Same continue handling as updateLostLife, but without clearing the bullet lists.
	 */
	private void updateLoss(float deltaTime, List<Input.TouchEvent> touchEvents) {

		int len = touchEvents.size();

		// The ship keeps updating behind the message.
		playerShip.update(deltaTime);

		for (int i = 0; i < len; i++) {
			Input.TouchEvent event = touchEvents.get(i);

			if (event.type == Input.TouchEvent.TOUCH_DOWN) {

				if (inBounds(event, 100, 120, Assets.p_continue.getWidth(),
						Assets.p_continue.getHeight())) {
				
					
					if (PlayerLives-- <= 0) {
						
						playerShip.setState(Ship.STATE_DEAD);
						((Activity) AndroidGame.appContext).runOnUiThread(new Runnable() {  
						    @Override  
						    public void run() {  
						    	AndroidGame.adView.setVisibility(View.VISIBLE);
						    }  
						}); 
						
						state = GameState.GameOver;

					} else {
							
						playerShip.setState(Ship.STATE_LIVING);
						((Activity) AndroidGame.appContext).runOnUiThread(new Runnable() {  
						    @Override  
						    public void run() {  
						    	AndroidGame.adView.setVisibility(View.GONE);
						    }  
						}); 
						
						state = GameState.Playing;
					}
					break;

						
				}

			}

		}
	}
	
	/**
	 * Runs every frame until continue is tapped: the ship keeps updating and both bullet lists are
	 * emptied. Enemies stay, so play resumes with the same wave.
	 */
	private void updateLostLife(float deltaTime, List<Input.TouchEvent> touchEvents) {

		int len = touchEvents.size();

		playerShip.update(deltaTime);

		while (!bullets.isEmpty()) {
			bullets.removeFirst();
		}

		// Clear any enemy bullets on screen
		while (!enemyBullets.isEmpty()) {
			enemyBullets.removeFirst();
		}

		for (int i = 0; i < len; i++) {
			Input.TouchEvent event = touchEvents.get(i);

			if (event.type == Input.TouchEvent.TOUCH_DOWN) {

				if (inBounds(event, 100, 120, Assets.p_continue.getWidth(),
						Assets.p_continue.getHeight())) {
					
					// The test reads lives before the decrement: with 1 life, 1 <= 0 fails, lives
					// drop to 0 and play resumes; the next lost life finds 0 <= 0, leaves -1 and
					// ends the game.
					if (PlayerLives-- <= 0) {
						
						playerShip.setState(Ship.STATE_DEAD);

						((Activity) AndroidGame.appContext).runOnUiThread(new Runnable() {  
						    @Override  
						    public void run() {  
						    	AndroidGame.adView.setVisibility(View.VISIBLE);
						    }  
						}); 
						
						state = GameState.GameOver;

					} else {
							
						playerShip.setState(Ship.STATE_LIVING);
						((Activity) AndroidGame.appContext).runOnUiThread(new Runnable() {  
						    @Override  
						    public void run() {  
						    	AndroidGame.adView.setVisibility(View.GONE);
						    }  
						}); 
						
						state = GameState.Playing;
					}
					// Stops after the first continue tap so further touches in this frame cannot
					// decrement lives again.
					break;

						
				}

			}

		}
	}	
	
	/**
	 * On release over the continue button, clears enemies and bullets, ends the power-ups, records
	 * GameScore through Settings.addScore and switches to a new MainMenuScreen, keeping the
	 * returned value in AndroidGame.MainMenu.
	 */
	private void updateGameOver(float deltaTime, List<Input.TouchEvent> touchEvents) {

		int len = touchEvents.size();

		playerShip.update(deltaTime);

		for (int i = 0; i < len; i++) {
			Input.TouchEvent event = touchEvents.get(i);

			// Unlike the other screens, game over reacts to TOUCH_UP.
			if (event.type == Input.TouchEvent.TOUCH_UP) {

				if (inBounds(event, 100, 300, Assets.p_continue.getWidth(),
						Assets.p_continue.getHeight())) {

					clearObjects();
					rapidshotTimer = 0; 
					dualshotTimer = 0;
					
					playerShip.setState(Ship.STATE_LIVING); 
					Settings.addScore(GameScore);
					AndroidGame.MainMenu = game.setScreen(new MainMenuScreen(game)); 

					break;
				}

			}

		}
	}	
	
	/**
	 * Empties the enemy and both bullet lists; the bonus list is left as is.
	 */
	private void clearObjects() {
		
		//Clear Enemies
		while(!enemies.isEmpty()) 
			enemies.removeFirst();
		
		// Clear any bullets on screen
		while (!bullets.isEmpty()) {		
			bullets.removeFirst();		
		}
		
		// Clear any enemy bullets on screen
		while (!enemyBullets.isEmpty()) {
			enemyBullets.removeFirst();
		}		
	}
	
	/**
	 * Tapping continue raises the level and returns to Start, where createNewLevel builds it.
	 */
	private void updateWin(List<Input.TouchEvent> touchEvents) {

		int len = touchEvents.size();


		for (int i = 0; i < len; i++) {
			Input.TouchEvent event = touchEvents.get(i);

			if (event.type == Input.TouchEvent.TOUCH_DOWN) {

				if (inBounds(event, 100, 250, Assets.p_continue.getWidth(),
						Assets.p_continue.getHeight())) {

					// The test uses the value before the increment: with GameLevel equal to
					// MAXLEVEL it fails and GameLevel becomes MAXLEVEL + 1; only a value already
					// above MAXLEVEL is reset to 1.
					if (GameLevel++ > Level.MAXLEVEL) {
						// Start from the beginning
						GameLevel = 1;
					}
					GameWave = 1;
					state = GameState.Start;
					break;
				}
			}
		}
	}

	/**
	 * Advances every enemy, bonus and bullet, then the player, then the timers, so a wave or
	 * timeout started by updateTimer comes after this frame's movement.
	 */
	private void updateObjects(float deltaTime) {
		
		for (EnemyShip e : enemies) {
			 e.update(deltaTime);
		}
		
		for (EnemyShip z : bonus) {
			z.update(deltaTime);
		}
		
		for (Bullet z : bullets) {
			z.update(deltaTime);
		}
		for (EnemyBullet z : enemyBullets) {
			z.update(deltaTime);
		}		
	    playerShip.update(deltaTime);
		updateTimer(deltaTime);

	}

	@Override
	public void present(float deltaTime) {

		if(state == GameState.Init) 
			drawInitUI();
		if(state == GameState.Start) 
			drawStartUI();
		if(state == GameState.Playing) 
			drawPlayingUI(deltaTime);
		if(state == GameState.Paused) 
			drawPausedUI();
		if(state == GameState.Win) 
			drawWinUI();
		if(state == GameState.Loss) 
			drawLossUI();
		if(state == GameState.LostLife) 
			drawLostLifeUI();
		if(state == GameState.GameOver) 
			drawGameOverUI();
		
	}

	private void drawInitUI() {
		// Nothing to draw.
	}
	
	/**
	 * Draws the level banner and an info box centred a little above mid-screen; on a 480-high
	 * screen displayY is 160, so the 120-high box ends at 280, just above the continue button at
	 * 300.
	 */
	private void drawStartUI() {
		Graphics g = game.getGraphics();

		oneTime = false;	
		int yoffset = 80; 
		
		g.drawPixmap(Assets.backgroundPlay, 0, 0);
		int displayX = 10;		
		int displayY = (g.getHeight() / 2) - yoffset;
		g.drawPixmap(Assets.banner, 0, 20);
		g.drawText("Level " + GameLevel, 110, 60,Color.WHITE, 30);

		g.drawBox(displayX, displayY, 300,  120, Color.BLACK, Color.GRAY);		
		
		// Level 1 shows fixed intro text; other levels list the waves, timer and each enemy count
		// from Level.Levels, skipping counts of zero.
		if (GameLevel == 1) {
			g.drawText("Welcome to Galaxy Wars.", 55, (displayY + 20), Color.CYAN, 15);
			g.drawText("Save Earth by shooting all the aliens", 25, (displayY + 40), Color.CYAN, 15);
			g.drawText("You have limited time", 55, (displayY + 60), Color.RED, 15);
			g.drawText("Be sure to collect the bonuses", 35, (displayY + 80), Color.CYAN, 15);

		} else {
			displayGameStatus();
			g.drawText("Level " + GameLevel + " Objective", 15, (displayY + 15), Color.BLACK, 15);
			g.drawText("   Waves - " + Level.Levels[GameLevel].waves + " Timer -" + Level.Levels[GameLevel].Timer, 15, (displayY + 35), Color.BLACK, 15);
			
			if(Level.Levels[GameLevel].enemy1 !=0) 
				g.drawText("   " + Level.Levels[GameLevel].enemy1 + " Fighters ", 15, (displayY + 55), Color.BLACK, 15);

			if(Level.Levels[GameLevel].enemy2 !=0) 
				g.drawText("   " + Level.Levels[GameLevel].enemy2 + " Convoys ", 15, (displayY + 75), Color.BLACK, 15);

			if(Level.Levels[GameLevel].enemy3 !=0) 
				g.drawText("   " + Level.Levels[GameLevel].enemy3 + " Drones ", 15, (displayY + 95), Color.BLACK, 15);
						
		}

		g.drawPixmap(Assets.p_continue, 100, 300);

		
	}
	
	private void drawPlayingUI(float deltaTime) {
		// Draw the screen elements
		Graphics g = game.getGraphics();

		// The counter rises once per drawn frame and wraps after passing 1900, taking values 0
		// through 1901, so scrolling speed follows the frame rate, not deltaTime.
		if(backgroundCounter++ > 1900)
			backgroundCounter = 0; 

		
		// Both source offsets shift together and stay 480 apart: counter 0 gives 1900 and 2380,
		// counter 1900 gives 0 and 480.
		g.drawPixmap(Assets.backgroundPlay, 0, 0,0, 1900 - backgroundCounter,  321, 2380 - backgroundCounter);
		
		displayGameStatus();
		playerShip.draw(game);

		for (EnemyShip e : enemies) {		
			e.draw(game);
		}
		for (EnemyShip z : bonus) {		
			z.draw(game);
		}
		//Player Bullets
		for (Bullet z : bullets) {
			z.draw(game);
		}
		//Enemy Bullets
		for (EnemyBullet z : enemyBullets) {
			z.draw(game);
		}
		//Draw the Pause Button only
		g.drawPixmap(Assets.buttons, 250, 20,195,0,45,45);
		
	}	
	
	/**
	 * Shows the frozen scene without bullets, plus the resume cutout at (250, 0) of the sheet
	 * placed at (280, 380), where updatePaused checks for it.
	 */
	private void drawPausedUI() {
		Graphics g = game.getGraphics();

		g.drawPixmap(Assets.backgroundPlay, 0, 0);
		displayGameStatus();
		g.drawText(" Paused ", 100, 90, Color.BLACK, 30);
		playerShip.draw(game);

		for (EnemyShip e : enemies) {		
			e.draw(game);
		}
		for (EnemyShip z : bonus) {		
			z.draw(game);
		}
		
		g.drawPixmap(Assets.buttons, 280, 380,250,0,45,45);
		

		
	}	

	/**
	 * The continue button at (100, 120) matches the hit box in updateLoss.
	 */
	private void drawLossUI() {
		Graphics g = game.getGraphics();

		g.drawPixmap(Assets.backgroundPlay, 0, 0);
		displayGameStatus();
		g.drawText(" Ouch!!!! ", 100, 90, Color.BLACK, 30);
		playerShip.draw(game);
		g.drawPixmap(Assets.p_continue, 100, 120);
	}

	/**
	 * The continue button at (100, 120) matches the hit box in updateLostLife.
	 */
	private void drawLostLifeUI() {
		Graphics g = game.getGraphics();

		g.drawPixmap(Assets.backgroundPlay, 0, 0);
		displayGameStatus();
		g.drawText(" You lost a life!!!! ", 50, 90, Color.WHITE, 30);
		playerShip.draw(game);
		g.drawPixmap(Assets.p_continue, 100, 120);
	}

	/**
	 * Shows this level's kill counts; the box behind them is drawn only when at least one count is
	 * nonzero.
	 */
	private void drawWinUI() {
		Graphics g = game.getGraphics();

		g.drawPixmap(Assets.backgroundPlay, 0, 0);
		displayGameStatus();
		playerShip.draw(game);
		int displayX = 10;
		int displayY = (g.getHeight() / 2) - 100;
		if((flyKills !=0) || (dragonflyKills !=0) || (beeKills != 0))
			g.drawBox(displayX, displayY, 300, 80, Color.BLACK, Color.CYAN);			
		g.drawText("Congratulations. Level " + GameLevel + " Complete", 15, (displayY + 15), Color.WHITE, 15);
		
		if(flyKills != 0)
			g.drawText(" * Flies Killed - " + flyKills, 15, (displayY + 30), Color.BLACK, 15);
		
		if(dragonflyKills != 0)
			g.drawText(" *  Dragon Flies Killed - " + dragonflyKills, 15, (displayY + 45), Color.BLACK, 15);
		
		if(beeKills != 0)
			g.drawText(" * Boss Flies Killed - " + beeKills, 15, (displayY + 60), Color.BLACK, 15);
		
			
		g.drawPixmap(Assets.p_continue, 100, 250);
	}


	/**
	 * Shows the whole game's kill counts from the Game counters, which only updateInit resets.
	 */
	private void drawGameOverUI() {
		Graphics g = game.getGraphics();

		g.drawPixmap(Assets.backgroundPlay, 0, 0);
		displayGameStatus();
		playerShip.draw(game);
		g.drawPixmap(Assets.gameOver, 80, 150);
		g.drawPixmap(Assets.p_continue, 100, 300);
		int displayX = 10;
		int displayY = (g.getHeight() / 2) - 40;
		if((flyGameKills !=0) || (dragonflyGameKills !=0) || (beeGameKills != 0))
			g.drawBox(displayX, displayY, 300, 80, Color.BLACK, Color.CYAN);			
		if(flyGameKills != 0)
			g.drawText(" * Total Flies Killed - " + flyGameKills, 15, (displayY + 30), Color.BLACK, 12);
		
		if(dragonflyGameKills != 0)
			g.drawText(" * Total Super Flies Killed - " + dragonflyGameKills, 15, (displayY + 45), Color.BLACK, 12);
		
		if(beeGameKills != 0)
			g.drawText(" * Total Boss Flies Killed - " + beeGameKills, 15, (displayY + 60), Color.BLACK, 12);
		
	}

	/**
	 * Every enemy in a new wave shares one start point chosen by the level's attack type, and each
	 * type's count comes from Level.Levels[GameLevel].
	 */
	private void createNewWave() {

		int startX = 0; 
		int startY = 0; 
		rand = new Random();
		{		
			int attack;
		
			// RANDOM picks one of SWARM to RIGHT at random. A value with no case here, such as TOP,
			// leaves the wave at (0, 0).
			if (Level.Levels[GameLevel].attack == Level.RANDOM) {
					attack = rand.nextInt(4);
			} else 
				attack = Level.Levels[GameLevel].attack;
								
			//Drop at random spots. If attack == SWARM then drop from top
			switch (attack) {	
			// SWARM drops from the top at x = 0 half the time, x = 320 a quarter of the time and x
			// = 160 otherwise.
			case Level.SWARM: 
				startY = 0; 
				if(rand.nextInt(2) < 1) {
					startX = 0; 
				} else if (rand.nextInt(2) < 1) {
					startX = 320; 
				} else
					startX = 160; 
				break;
							
			case Level.LEFT: //Attack from left side
				startY = rand.nextInt(480);	
				startX = 0; 

				break;
				

			case Level.RIGHT: //Attack from right side
				startY = rand.nextInt(480);	
				startX = 320; 
				break;

			case Level.SCATTER: //Drop at different locations
				startY = rand.nextInt(480);	
				startX = rand.nextInt(320); 
				break;

			}		
		}
		    		   
			// Unlike createNewLevel, these use the constructor that takes a start position.
			int j = 0;
				for(j = 0; j < Level.Levels[GameLevel].enemy1; j++) 
					enemies.add(new EnemyShip(j, EnemyShip.FLY, startX, startY));
			for(j = 0; j < Level.Levels[GameLevel].enemy2; j++) 
				enemies.add(new EnemyShip(j, EnemyShip.DRAGONFLY, startX, startY));
			for(j = 0; j < Level.Levels[GameLevel].enemy3; j++) 
				enemies.add(new EnemyShip(j, EnemyShip.BEE, startX, startY));
			
	}
		
		/**
		 * Only reached from the start screen, which follows Init or a win. A win requires an empty
		 * enemies list, so enemies are empty here and only bonuses and both sides' bullets need
		 * clearing.
		 */
		private void createNewLevel() {

			rand = new Random();
			{		
				int attack;
			
				if (Level.Levels[GameLevel].attack == Level.RANDOM) {
						attack = rand.nextInt(4);
				} else 
					attack = Level.Levels[GameLevel].attack;
				
				//Drop everything, bonuses and bullets, old level
				while(!bonus.isEmpty()) 
					bonus.removeFirst();
				while(!bullets.isEmpty()) 
					bullets.removeFirst();
				while(!enemyBullets.isEmpty()) 
					enemyBullets.removeFirst();
			
				//Only draws random numbers; the positions are not used here
				switch (attack) {	
				case Level.SWARM: 
					if(rand.nextInt(2) <= 1) {
					} else if (rand.nextInt(2) <= 1) {
					} 
					break;
								
				case Level.LEFT:
					rand.nextInt(480);			
					break;
					

				case Level.RIGHT:
					rand.nextInt(480);			
					break;

				case Level.SCATTER:
					rand.nextInt(480);	
					rand.nextInt(320);	
					break;
				}		
			}
			
			int j = 0;
			
			
			//Each enemy type starts in its own formation rows
			for(j = 0; j < Level.Levels[GameLevel].enemy1; j++) 
				enemies.add(new EnemyShip(j, EnemyShip.FLY));
			
			// Integer division counts only full rows of five: 12 flies give 12 / 5 = 2 rows, so
			// baseY is 80 before the dragonflies are built; 7 dragonflies add one row, making 120
			// before the bees.
			EnemyShip.baseY = Math.abs(Level.Levels[GameLevel].enemy1/5) * 40; 
	
			for(j = 0; j < Level.Levels[GameLevel].enemy2; j++) 
				enemies.add(new EnemyShip(j, EnemyShip.DRAGONFLY));
			
			EnemyShip.baseY = EnemyShip.baseY + Math.abs(Level.Levels[GameLevel].enemy2/5) * 40; 
	
			for(j = 0; j < Level.Levels[GameLevel].enemy3; j++) 
				enemies.add(new EnemyShip(j, EnemyShip.BEE));
									 	   
	
	}	
		
	/**
	 * Nested timers: while beeTimer is zero a frame only stores deltaTime in it, and the same
	 * holds for waveTimer and then gameTimer, so after waveTimer is reset the first frame does not
	 * advance gameTimer or check the time limit. Power-up timers count down only once beeTimer is
	 * running and may end slightly below zero, which the > 0 tests treat as off.
	 */
	private void updateTimer(float deltaTime) {
		
		rand = new Random();

		if (beeTimer == 0) {
			beeTimer = deltaTime;
		} else {
			beeTimer += deltaTime;			
			if (rapidshotTimer > 0) 
				rapidshotTimer = rapidshotTimer - deltaTime;		
			if (dualshotTimer > 0) 
				dualshotTimer = dualshotTimer - deltaTime;		
		
			if (waveTimer == 0) {
				waveTimer = deltaTime;
			} else {
				waveTimer += deltaTime;			
		
				if (gameTimer == 0) {
					gameTimer = deltaTime;
				} else {
					gameTimer += deltaTime;			
			
		
					int attack;
		
					if (Level.Levels[GameLevel].attack == Level.RANDOM) {
							attack = rand.nextInt(4);
					} else 
						attack = Level.Levels[GameLevel].attack;
		
					//Only draws random numbers; the positions are not used here
					switch (attack) {	
					case Level.SWARM: 
						if(rand.nextInt(2) <= 1) {
						} else if (rand.nextInt(2) <= 1) {
						} 
						break;
						
					case Level.LEFT:
						rand.nextInt(480);			
						break;
			

					case Level.RIGHT:
						rand.nextInt(480);			
						break;

					case Level.SCATTER:
						rand.nextInt(480);	
						rand.nextInt(320);	
						break;

					}		
		
		
					// Timeout takes priority over a wave change, and resetting gameTimer gives the
					// player the full level time after continuing.
					if (gameTimer > Level.Levels[GameLevel].Timer) {
						//Time ran out: the player loses a life
						gameTimer = 0;
						state = GameState.LostLife;
					} else if (waveTimer > Level.Levels[GameLevel].waveTimer) {	
						//Go to the next wave
						if(GameWave < Level.Levels[GameLevel].waves) {
							GameWave++;
							waveTimer = 0; 
							createNewWave();		
						}
					}
				}
			}
		}

	}

	/**
	 * Draws the score, countdown, level, active power-up and life icons along the top row.
	 */
	private void displayGameStatus() 
	{
		
		int color;
		Graphics g = game.getGraphics();

		if(Level.Levels[GameLevel].background == Level.DAY)
			color = Color.WHITE;
		else 
			color = Color.WHITE;
		
		
		g.drawText("Score: " + Integer.toString(GameScore), 55, 18, color, 12);
				
		// The cast truncates: Timer 60 with gameTimer 12.7 shows 47. A gameTimer pushed below zero
		// by a bonus shows more than Timer, such as 62 for gameTimer -2.
		float countDown = Level.Levels[GameLevel].Timer - gameTimer;
		g.drawText("Timer: " + (int)countDown, 135, 18,color, 12);
		g.drawText("Level: " + Integer.toString(GameLevel), 205, 18, color, 12);

		// With both power-ups running only Rapid Shot is shown.
		if (rapidshotTimer > 0) 
			g.drawText("Rapid Shot", 265, 18,color, 10);
		else if (dualshotTimer > 0) 
			g.drawText("Dual Shot", 265, 18,color, 10);

		// One icon per life, spaced by the icon width; zero or negative lives draw none.
		for (int i = 0; i < PlayerLives; i++) 
		{
			g.drawPixmap(Assets.lives, Assets.lives.getWidth() * i + 2, 5);
		}
		
	}
	
	private boolean inBounds(Input.TouchEvent event, int x, int y, int width,
			int height) {
		// Edges are excluded: for a 45-wide button at x = 250, event.x must be above 250 and below
		// 294.
		if (event.x > x && event.x < x + width - 1 && event.y > y
				&& event.y < y + height - 1)
			return true;
		else
			return false;

	}	
		
	
	
	public boolean onTouchEvent(MotionEvent e){

		// getRawX and getRawY give screen coordinates, while updatePlay writes the framework's
		// touch coordinates into the same fields.
		lastTouchX = e.getRawX();
		lastTouchY = e.getRawY();
		Action = e.getAction();			
		
		return true;
	}
	
	/**
	 * Playing drops to Paused, so play waits for the resume button; at game over the settings are
	 * saved.
	 */
	@Override
	public void pause() {
		
		if(state == GameState.Playing)
			state = GameState.Paused;
		if (state == GameState.GameOver)
			Settings.save(game.getFileIO());

		

	}

	@Override
	public void resume() {
		
		// Settings are loaded again each time the screen resumes, after any Playing state is
		// turned into Paused.
		if(state == GameState.Playing)
			state = GameState.Paused;
		
		//Load any saved content
		Settings.load(game.getFileIO());

	}

	@Override
	public void dispose() {
		

	}





}
