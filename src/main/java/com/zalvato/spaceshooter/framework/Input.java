package com.zalvato.spaceshooter.framework;

import android.view.KeyEvent;

import java.util.List;

/**
 * Input gathered since the last call, in frame-buffer coordinates.
 */
public interface Input {
	public static class TouchEvent {
		public static final int TOUCH_DOWN = 0;
		public static final int TOUCH_UP = 1;
		public static final int TOUCH_DRAGGED = 2;

		public int type;
		public int x, y;
	}

	public List<TouchEvent> getTouchEvents();

	public List<KeyEvent> getKeyEvents();
}
