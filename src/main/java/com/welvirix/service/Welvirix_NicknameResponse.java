package com.welvirix.service;

/**
 * The server's answer to a nickname update: whether the name was free, and a free name when not.
 */
public class Welvirix_NicknameResponse {
	boolean nicknameAvailable;
	public String suggestedNickname = "";

	public Welvirix_NicknameResponse() {
	}

	public Welvirix_NicknameResponse(boolean nicknameAvailable, String suggestedNickname) {
		this.nicknameAvailable = nicknameAvailable;
		this.suggestedNickname = suggestedNickname;
	}

	public boolean isNicknameAvailable() {
		return nicknameAvailable;
	}

	public String getSuggestedNickname() {
		return suggestedNickname;
	}
}
