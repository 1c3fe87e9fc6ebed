package com.mobvista.msdk.offerwall.listener;

/**
 * What the app hears when the user clicks an offer on the offer wall.
 */
public interface OfferWallClickListener {
	void onOfferWallClick(String unitId);
}
