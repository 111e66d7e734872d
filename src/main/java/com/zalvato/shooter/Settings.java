/*
 * Keeps the sound flag and five high scores in static fields, reads and writes them to a file
 * named .galaxywars through the framework FileIO, and sends scores to an online leaderboard. load
 * and save share one layout: a line with the sound flag, then five lines that each hold one score
 * passed through SimpleCrypto with a fixed key. addScore stores the score in a static field and
 * then constructs Settings, whose constructor launches an AsyncTask that reads that field.
 */
package com.zalvato.shooter;

import android.os.AsyncTask;
import android.util.Log;

import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.service.Welvirix_NicknameResponse;
import com.welvirix.service.Welvirix_ServiceController;
import com.zalvato.spaceshooter.framework.FileIO;
import com.zalvato.spaceshooter.framework.impl.AndroidGame;
import com.zalvato.spaceshooter.framework.impl.SimpleCrypto;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Settings {
	public static boolean soundEnabled = true;
	public static String username = "Player";
	/**
	 * Defaults used until load succeeds; any score line that fails to read or decrypt keeps the
	 * value already in its slot.
	 */
	public static int[] highscores = new int[] { 100, 100, 100, 100, 100 };
	public static int leaderboardScore;

	/**
	 * Each construction starts a background task that posts leaderboardScore as it is then. addScore
	 * relies on this side effect.
	 */
	public Settings(){
		PostScoreTask postScoreTask = new PostScoreTask();
		postScoreTask.execute();
	}
	
	private class PostScoreTask extends AsyncTask<String, Void, String> { 
		private final int score = leaderboardScore;

        @Override
        protected String doInBackground(String... params) {

                try {
					// If the service reports inactive, nothing is posted and the task still
					// returns normally.
					if (Welvirix_ServiceController.isServiceActive()){
							Log.d("addScore","Geoscophic service active");
							
							String nickname=Welvirix_ServiceController.getPlayerNickname();
							Log.d("addScore", "Nickname :"+nickname);
							
							// When this check passes, the name sent is AndroidGame.nickName, not
							// Settings.username.
							if (nickname!=Settings.username) {
								Welvirix_NicknameResponse nicknameResponse = Welvirix_ServiceController.updateUserNickname(AndroidGame.nickName);
								
								// keep trying the suggested nickname until one is available
								while (nicknameResponse.isNicknameAvailable() == false)
								{
									nicknameResponse =  Welvirix_ServiceController.updateUserNickname(nicknameResponse.getSuggestedNickname());
								}
							}
							
							Welvirix_ServiceController.postScore(779, score);
							Log.d("addScore", "Score added :"+score);
					}
					
				} catch (Welvirix_BadRequestException e) {
					// Either service error stops the task before postScore and is only printed;
					// the returned string is the same in every case.
					e.printStackTrace();
				} catch (Welvirix_ResponseFormatingErrorException e) {
					e.printStackTrace();
				}

                return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
                
        }
	}
	public static void load(FileIO files) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(
					files.readFile(".galaxywars")));
			// An empty file gives a null first line, which parseBoolean turns into false.
			soundEnabled = Boolean.parseBoolean(in.readLine());
			for (int i = 0; i < 5; i++) {
				try {
					// Each score has its own try, so one bad line leaves that slot unchanged and
					// the loop goes on to the next.
					highscores[i] = Integer.parseInt(SimpleCrypto.decrypt("SECRET_KEY", in.readLine()));
			      }
			      catch(Exception e)
			      {
			         e.printStackTrace();
			      }
			}
		} catch (IOException e) {
			// :( It's ok we have defaults
		} catch (NumberFormatException e) {
			// :/ It's ok, defaults save our day
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
	}

	public static void save(FileIO files) {
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new OutputStreamWriter(
					files.writeFile(".galaxywars")));
			out.write(Boolean.toString(soundEnabled));
			out.write("\n");
			for (int i = 0; i < 5; i++) {
				try {
					out.write(SimpleCrypto.encrypt("SECRET_KEY", Integer.toString(highscores[i])));
			      }
			      catch(Exception e)
			      {
			    	  // If encryption throws, the score is written as plain digits so the
			    	  // five-line layout still holds.
			    	  out.write(Integer.toString(highscores[i]));
			         e.printStackTrace();
			      }
				out.write("\n");
			}
		} catch (IOException e) {
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}

	public static void addScore(int inputscore) {
		
		// The task takes this static when it is built, so a later addScore can't change the score
		// an earlier task posts.
		leaderboardScore=inputscore;
		
		// posts the score to the leaderboard in the background
		new Settings();
	}
}
