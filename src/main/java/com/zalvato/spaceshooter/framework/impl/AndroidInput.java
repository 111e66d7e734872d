/*
 * Registers itself on the render view as its touch and key listener and queues the events.
 * getTouchEvents and getKeyEvents hand over the queued list and start a new one, so each event is
 * returned once. Every access to the lists is synchronized on this instance.
 */
package com.zalvato.spaceshooter.framework.impl;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zalvato.spaceshooter.framework.Input;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the view's touches, scaled to the frame buffer, and its keys until the game asks for
 * them.
 */
public class AndroidInput implements Input, View.OnTouchListener, View.OnKeyListener {
	final int bufferWidth;
	final int bufferHeight;
	List<TouchEvent> touchEvents = new ArrayList<TouchEvent>();
	List<KeyEvent> keyEvents = new ArrayList<KeyEvent>();

	public AndroidInput(View view, int bufferWidth, int bufferHeight) {
		this.bufferWidth = bufferWidth;
		this.bufferHeight = bufferHeight;
		view.setOnTouchListener(this);
		view.setOnKeyListener(this);
		// The view needs focus to receive key events.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		TouchEvent touchEvent = new TouchEvent();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchEvent.type = TouchEvent.TOUCH_DOWN;
			break;
		case MotionEvent.ACTION_MOVE:
			touchEvent.type = TouchEvent.TOUCH_DRAGGED;
			break;
		case MotionEvent.ACTION_UP:
		// A cancelled gesture counts as a lift, so screens still see the touch end.
		case MotionEvent.ACTION_CANCEL:
			touchEvent.type = TouchEvent.TOUCH_UP;
			break;
		default:
			// Other actions, such as an extra pointer going down, are consumed but not queued.
			return true;
		}
		// View pixels are scaled to buffer pixels: on a 640-wide view, x = 320 becomes 160.
		// Math.max(1, …) avoids dividing by zero before layout.
		touchEvent.x = (int) (event.getX() * bufferWidth / Math.max(1, view.getWidth()));
		touchEvent.y = (int) (event.getY() * bufferHeight / Math.max(1, view.getHeight()));
		synchronized (this) {
			touchEvents.add(touchEvent);
		}
		return true;
	}

	@Override
	public synchronized boolean onKey(View view, int keyCode, KeyEvent event) {
		keyEvents.add(event);
		// Returning false leaves the key to normal handling, such as the back key.
		return false;
	}

	@Override
	public synchronized List<TouchEvent> getTouchEvents() {
		List<TouchEvent> events = touchEvents;
		touchEvents = new ArrayList<TouchEvent>();
		return events;
	}

	@Override
	public synchronized List<KeyEvent> getKeyEvents() {
		List<KeyEvent> events = keyEvents;
		keyEvents = new ArrayList<KeyEvent>();
		return events;
	}
}
