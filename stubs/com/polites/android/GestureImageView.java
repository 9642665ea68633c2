package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Replacement for the outside zoomable image view the radar screen uses. The screen calls only
 * ImageView's members on it, so this is a plain ImageView without the pinch zoom.
 */
public class GestureImageView extends ImageView {

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
