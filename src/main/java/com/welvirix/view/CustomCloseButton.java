package com.welvirix.view;

import android.content.Context;
import android.widget.Button;

/**
 * The close button over the leaderboard page.
 */
public class CustomCloseButton extends Button {

	public CustomCloseButton(Context context, int width, int height) {
		super(context);
		setText("Close");
		setMinimumWidth(width);
		setMinimumHeight(height);
	}
}
