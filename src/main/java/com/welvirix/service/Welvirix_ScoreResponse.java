package com.welvirix.service;

/**
 * The server's answer to a posted score: the leaderboard it went to, and whether it is the
 * player's new high score there. A default response has leaderboard -1 and no high score.
 */
public class Welvirix_ScoreResponse {
	int leaderboardId = -1;
	boolean highScore;

	public Welvirix_ScoreResponse() {
	}

	public Welvirix_ScoreResponse(int leaderboardId, boolean highScore) {
		this.leaderboardId = leaderboardId;
		this.highScore = highScore;
	}

	public int getLeaderboardId() {
		return leaderboardId;
	}

	public boolean isHighScore() {
		return highScore;
	}
}
