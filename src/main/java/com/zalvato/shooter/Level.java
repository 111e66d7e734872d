/*
 * Holds the per-level tuning table: a static array of Level records, each with an attack pattern,
 * three enemy values, a bee count and timer, a wave count and timer, a level Timer and a DAY or
 * NIGHT background. buildLevels must run before the table is read, because every slot starts null.
 * It fills slots 1 through 21 and leaves slot 0 and slots 22 upward empty.
 */
package com.zalvato.shooter;

public class Level {

	/**
	 * Values for the attack field; buildLevels only ever uses SWARM, SCATTER and RANDOM, never
	 * LEFT, TOP or RIGHT.
	 */
	public static final int SWARM = 0;
	public static final int LEFT = 1;
	public static final int TOP = 2;
	public static final int RIGHT = 3;
	public static final int SCATTER = 4;
	public static final int RANDOM = 5;
	/**
	 * MAXLEVEL is 20, yet buildLevels also fills slot 21; the table length MAXLEVEL+80 = 100 keeps
	 * that index in range.
	 */
	public static final int MAXLEVEL = 20;
	/**
	 * DAY and NIGHT are the values for background.
	 */
	public static final int DAY = 0;
	public static final int NIGHT = 1;
	/**
	 * Indexed by level number starting at 1, so Levels[0] stays null. Being static, the table is
	 * shared by every Level instance, including the ones stored in it.
	 */
	public static Level[] Levels = new Level[MAXLEVEL+80];
	
	/**
	 * Holds one of the attack constants above.
	 */
	public int attack;
	public int enemy1;
	public int enemy2;
	public int enemy3;
	/**
	 * Set to 60 for levels 1 to 16 and to 40 for levels 17 to 21.
	 */
	public int Timer;
	/**
	 * Holds DAY or NIGHT; levels 1 to 5 and 11 to 15 are DAY, while 6 to 10 and 16 to 21 are
	 * NIGHT.
	 */
	public int background;
	/**
	 * Ranges from 2 to 10 across the table: level 1 has 10, level 9 has 3, levels 12 to 15 and 17
	 * to 21 have 4, and the rest have 2.
	 */
	public int bees;
	/**
	 * beeTimer is 10, waves is 1 and waveTimer is 2 in every built level, so only the other fields
	 * tell levels apart.
	 */
	public int beeTimer;
	public int waves;
	public int waveTimer;
	
	/**
	 * Leaves every field at zero, which reads as SWARM attack and DAY background until buildLevels
	 * overwrites them.
	 */
	public Level() {
		
	}
	
	/**
	 * An instance method that only writes the static table, so calling it on any Level builds the
	 * same entries. Each call replaces slots 1 to 21 with new objects.
	 */
	public void buildLevels() {
		
		// Level 1 is the only one with 10 bees, and it starts the table at enemy values 5, 5, 10
		// with a SCATTER attack.
		Levels[1] = new Level();
		Levels[1].enemy1 = 5;
		Levels[1].enemy2 = 5;
		Levels[1].enemy3 = 10;
		Levels[1].attack = SCATTER;
		Levels[1].bees = 10;
		Levels[1].beeTimer = 10;
		Levels[1].waves = 1;
		Levels[1].waveTimer = 2;
		Levels[1].Timer = 60;
		Levels[1].background = DAY;
		
		// From level 2 the third enemy value rises to 15 and bees drop to 2.
		Levels[2] = new Level();
		Levels[2].enemy1 = 5;
		Levels[2].enemy2 = 5;
		Levels[2].enemy3 = 15;
		Levels[2].attack = SWARM;
		Levels[2].bees = 2;
		Levels[2].beeTimer = 10;
		Levels[2].waves = 1;
		Levels[2].waveTimer = 2;
		Levels[2].Timer = 60;
		Levels[2].background = DAY;
		
		Levels[3] = new Level();
		Levels[3].enemy1 = 5;
		Levels[3].enemy2 = 5;
		Levels[3].enemy3 = 15;
		Levels[3].attack = RANDOM;
		Levels[3].bees = 2;
		Levels[3].beeTimer = 10;
		Levels[3].waves = 1;
		Levels[3].waveTimer = 2;
		Levels[3].Timer = 60;
		Levels[3].background = DAY;
		
		Levels[4] = new Level();
		Levels[4].enemy1 = 5;
		Levels[4].enemy2 = 5;
		Levels[4].enemy3 = 15;
		Levels[4].attack = RANDOM;
		Levels[4].bees = 2;
		Levels[4].beeTimer = 10;
		Levels[4].waves = 1;
		Levels[4].waveTimer = 2;
		Levels[4].Timer = 60;
		Levels[4].background = DAY;
		
		Levels[5] = new Level();
		Levels[5].enemy1 = 5;
		Levels[5].enemy2 = 5;
		Levels[5].enemy3 = 15;
		Levels[5].attack = SCATTER;
		Levels[5].bees = 2;
		Levels[5].beeTimer = 10;
		Levels[5].waves = 1;
		Levels[5].waveTimer = 2;
		Levels[5].Timer = 60;
		Levels[5].background = DAY;
		
		Levels[6] = new Level();
		Levels[6].enemy1 = 5;
		Levels[6].enemy2 = 5;
		Levels[6].enemy3 = 15;
		Levels[6].attack = SCATTER;
		Levels[6].bees = 2;
		Levels[6].beeTimer = 10;
		Levels[6].waves = 1;
		Levels[6].waveTimer = 2;
		Levels[6].Timer = 60;
		Levels[6].background = NIGHT;
		
		Levels[7] = new Level();
		Levels[7].enemy1 = 5;
		Levels[7].enemy2 = 5;
		Levels[7].enemy3 = 15;
		Levels[7].attack = SWARM;
		Levels[7].bees = 2;
		Levels[7].beeTimer = 10;
		Levels[7].waves = 1;
		Levels[7].waveTimer = 2;
		Levels[7].Timer = 60;
		Levels[7].background = NIGHT;
		
		Levels[8] = new Level();
		Levels[8].enemy1 = 5;
		Levels[8].enemy2 = 5;
		Levels[8].enemy3 = 15;
		Levels[8].attack = RANDOM;
		Levels[8].bees = 2;
		Levels[8].beeTimer = 10;
		Levels[8].waves = 1;
		Levels[8].waveTimer = 2;
		Levels[8].Timer = 60;
		Levels[8].background = NIGHT;
		
		// Level 9 has the largest third enemy value in the table, 20, and 3 bees.
		Levels[9] = new Level();
		Levels[9].enemy1 = 5;
		Levels[9].enemy2 = 5;
		Levels[9].enemy3 = 20;
		Levels[9].attack = RANDOM;
		Levels[9].bees = 3;
		Levels[9].beeTimer = 10;
		Levels[9].waves = 1;
		Levels[9].waveTimer = 2;
		Levels[9].Timer = 60;
		Levels[9].background = NIGHT;
		
		// Level 10 shifts the enemy split to 5, 10, 10.
		Levels[10] = new Level();
		Levels[10].enemy1 = 5;
		Levels[10].enemy2 = 10;
		Levels[10].enemy3 = 10;
		Levels[10].attack = SWARM;
		Levels[10].bees = 2;
		Levels[10].beeTimer = 10;
		Levels[10].waves = 1;
		Levels[10].waveTimer = 2;
		Levels[10].Timer = 60;
		Levels[10].background = NIGHT;
		
		Levels[11] = new Level();
		Levels[11].enemy1 = 5;
		Levels[11].enemy2 = 5;
		Levels[11].enemy3 = 15;
		Levels[11].attack = SCATTER;
		Levels[11].bees = 2;
		Levels[11].beeTimer = 10;
		Levels[11].waves = 1;
		Levels[11].waveTimer = 2;
		Levels[11].Timer = 60;
		Levels[11].background = DAY;
		
		// Levels 12 to 15 keep the 5, 10, 10 split with 4 bees, SCATTER and DAY.
		Levels[12] = new Level();
		Levels[12].enemy1 = 5;
		Levels[12].enemy2 = 10;
		Levels[12].enemy3 = 10;
		Levels[12].attack = SCATTER;
		Levels[12].bees = 4;
		Levels[12].beeTimer = 10;
		Levels[12].waves = 1;
		Levels[12].waveTimer = 2;
		Levels[12].Timer = 60;
		Levels[12].background = DAY;
		
		Levels[13] = new Level();
		Levels[13].enemy1 = 5;
		Levels[13].enemy2 = 10;
		Levels[13].enemy3 = 10;
		Levels[13].attack = SCATTER;
		Levels[13].bees = 4;
		Levels[13].beeTimer = 10;
		Levels[13].waves = 1;
		Levels[13].waveTimer = 2;
		Levels[13].Timer = 60;
		Levels[13].background = DAY;
		
		Levels[14] = new Level();
		Levels[14].enemy1 = 5;
		Levels[14].enemy2 = 10;
		Levels[14].enemy3 = 10;
		Levels[14].attack = SCATTER;
		Levels[14].bees = 4;
		Levels[14].beeTimer = 10;
		Levels[14].waves = 1;
		Levels[14].waveTimer = 2;
		Levels[14].Timer = 60;
		Levels[14].background = DAY;
		
		Levels[15] = new Level();
		Levels[15].enemy1 = 5;
		Levels[15].enemy2 = 10;
		Levels[15].enemy3 = 10;
		Levels[15].attack = SCATTER;
		Levels[15].bees = 4;
		Levels[15].beeTimer = 10;
		Levels[15].waves = 1;
		Levels[15].waveTimer = 2;
		Levels[15].Timer = 60;
		Levels[15].background = DAY;
		
		Levels[16] = new Level();
		Levels[16].enemy1 = 5;
		Levels[16].enemy2 = 10;
		Levels[16].enemy3 = 10;
		Levels[16].attack = SCATTER;
		Levels[16].bees = 2;
		Levels[16].beeTimer = 10;
		Levels[16].waves = 1;
		Levels[16].waveTimer = 2;
		Levels[16].Timer = 60;
		Levels[16].background = NIGHT;
		
		// From level 17 the Timer drops from 60 to 40.
		Levels[17] = new Level();
		Levels[17].enemy1 = 5;
		Levels[17].enemy2 = 10;
		Levels[17].enemy3 = 10;
		Levels[17].attack = SCATTER;
		Levels[17].bees = 4;
		Levels[17].beeTimer = 10;
		Levels[17].waves = 1;
		Levels[17].waveTimer = 2;
		Levels[17].Timer = 40;
		Levels[17].background = NIGHT;
		
		Levels[18] = new Level();
		Levels[18].enemy1 = 5;
		Levels[18].enemy2 = 10;
		Levels[18].enemy3 = 10;
		Levels[18].attack = SCATTER;
		Levels[18].bees = 4;
		Levels[18].beeTimer = 10;
		Levels[18].waves = 1;
		Levels[18].waveTimer = 2;
		Levels[18].Timer = 40;
		Levels[18].background = NIGHT;
		
		Levels[19] = new Level();
		Levels[19].enemy1 = 5;
		Levels[19].enemy2 = 10;
		Levels[19].enemy3 = 10;
		Levels[19].attack = SCATTER;
		Levels[19].bees = 4;
		Levels[19].beeTimer = 10;
		Levels[19].waves = 1;
		Levels[19].waveTimer = 2;
		Levels[19].Timer = 40;
		Levels[19].background = NIGHT;
		
		// Levels 20 and 21 raise the third enemy value back to 15, with 4 bees.
		Levels[20] = new Level();
		Levels[20].enemy1 = 5;
		Levels[20].enemy2 = 10;
		Levels[20].enemy3 = 15;
		Levels[20].attack = SCATTER;
		Levels[20].bees = 4;
		Levels[20].beeTimer = 10;
		Levels[20].waves = 1;
		Levels[20].waveTimer = 2;
		Levels[20].Timer = 40;
		Levels[20].background = NIGHT;
		
		// Slot 21 is one past MAXLEVEL and repeats level 20's values.
		Levels[21] = new Level();
		Levels[21].enemy1 = 5;
		Levels[21].enemy2 = 10;
		Levels[21].enemy3 = 15;
		Levels[21].attack = SCATTER;
		Levels[21].bees = 4;
		Levels[21].beeTimer = 10;
		Levels[21].waves = 1;
		Levels[21].waveTimer = 2;
		Levels[21].Timer = 40;
		Levels[21].background = NIGHT;
	}
}
