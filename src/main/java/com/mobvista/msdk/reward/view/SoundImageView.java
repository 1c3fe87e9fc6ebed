/*
 * Keeps a sound on/off flag and, each time the flag is set, switches the image to the matching
 * drawable, found by name through ResourceUtil.
 */
package com.mobvista.msdk.reward.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mobvista.msdk.base.utils.ResourceUtil;

/**
 * Shows whether the sound is on.
 */
public class SoundImageView extends ImageView {
	/**
	 * Starts true, but no image is set until setSoundStatus is first called.
	 */
	private boolean status = true;

	public SoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSoundStatus(boolean on) {
		this.status = on;
		setImageResource(ResourceUtil.getRes(getContext(), on ? "mobvista_reward_sound_open" : "mobvista_reward_sound_close",
				"drawable"));
	}

	public boolean getStatus() {
		return status;
	}
}
