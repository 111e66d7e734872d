package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's UnityPlayer, which can't be had here: only the members that
 * Welvirix_UnityJavaFacade uses. UnitySendMessage prints each message, and keeps it in
 * messages, where a Unity game would receive it on the named game object.
 */
public class UnityPlayer {
	public static Activity currentActivity;
	public static final java.util.List<String> messages = new java.util.concurrent.CopyOnWriteArrayList<String>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		messages.add(message);
		System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
	}
}
