/*
 * Subclass of GSYVideoPlayer's StandardGSYVideoPlayer with only the two standard constructors, so
 * it can be used in layout XML; it adds no behaviour of its own.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Video player of the news list rows.
 */
public class NormalCoverVideoPlayer extends StandardGSYVideoPlayer {

	public NormalCoverVideoPlayer(Context context) {
		super(context);
	}

	public NormalCoverVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
