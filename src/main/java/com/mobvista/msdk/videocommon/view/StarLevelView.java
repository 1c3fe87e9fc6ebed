package com.mobvista.msdk.videocommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mobvista.msdk.base.utils.ResourceUtil;

/**
 * Five stars for a score out of five: full, half or empty.
 */
public class StarLevelView extends LinearLayout {
	public StarLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the five stars in place of those it held: one full for each whole point, a half for a
	 * remainder of 0.5 or more.
	 */
	public void initScore(double score) {
		removeAllViews();
		for (int i = 0; i < 5; i++) {
			double left = score - i;
			String name = left >= 1 ? "mobvista_star_full" : left >= 0.5 ? "mobvista_star_half" : "mobvista_star_empty";
			ImageView star = new ImageView(getContext());
			star.setImageResource(ResourceUtil.getRes(getContext(), name, "drawable"));
			addView(star);
		}
	}
}
