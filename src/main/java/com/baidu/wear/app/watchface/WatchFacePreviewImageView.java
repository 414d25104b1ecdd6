/*
 * ImageView for watch face previews that passes its width spec as both dimensions when measuring.
 */
package com.baidu.wear.app.watchface;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class WatchFacePreviewImageView extends ImageView {

	/**
	 * The shorter constructors delegate to the three-argument one, with a null attribute set and a
	 * zero default style.
	 */
	public WatchFacePreviewImageView(
			Context context) {
		this(context, null);
	}

	public WatchFacePreviewImageView(
			Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WatchFacePreviewImageView(
			Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// Square view: the width spec is used for both dimensions
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
