/*
 * Extends Campaign with tracking URLs, video settings and per-second play URLs, filled from one
 * JSON object by parseCampaign and written back, one object per campaign, by parseCamplistToJson.
 * Missing keys parse to the opt defaults: empty strings, 0 and false, with an empty map and list
 * for the two collections. Serializing writes every field, including the three URLs parseCampaign
 * takes as arguments. Of this class's own fields, only the click and notice URLs have setters, so
 * the rest are fixed once parsed.
 */
package com.mobvista.msdk.base.entity;

import com.mobvista.msdk.out.Campaign;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A campaign with what the SDK needs to show, track and reward it. parseCampaign reads the one JSON
 * form that parseCamplistToJson writes, which is also the form of the ad server's answers.
 */
public class CampaignEx extends Campaign {
	private static final long serialVersionUID = 1L;

	private String clickURL;
	private String noticeUrl;
	private String impressionURL;
	private String onlyImpressionURL;
	private String htmlUrl;
	private String endScreenUrl;
	/**
	 * Holds the video_url value as received; nothing here decodes it.
	 */
	private String videoUrlEncode;
	private String videoResolution;
	private String endcard_url;
	private String host;
	private String requestId;
	private int offerType;
	private int ttc_type;
	private boolean preClick;
	private int watchMile;
	private int videoLength;
	private int bty;
	private int video_end_type;
	private int linkType;
	private int playable_ads_without_video;
	/**
	 * Seconds of play to the URL that is sent at that second.
	 */
	private HashMap<Integer, String> advImpList;
	/**
	 * The ad_url_list entries as text, in array order.
	 */
	private ArrayList<String> adUrlList;

	/**
	 * The three URLs come apart from the object, as the page and the ad server hand them over. The
	 * last argument has no role: every source carries the same form.
	 */
	public static CampaignEx parseCampaign(JSONObject json, String onlyImpressionUrl, String htmlUrl,
			String endScreenUrl, boolean fromPage) {
		// A null object gives null, not an empty campaign.
		if (json == null) {
			return null;
		}
		CampaignEx c = new CampaignEx();
		c.setId(json.optString("id"));
		c.setAppName(json.optString("title"));
		c.setAppDesc(json.optString("desc"));
		c.setPackageName(json.optString("package_name"));
		c.setIconUrl(json.optString("icon_url"));
		c.setImageUrl(json.optString("image_url"));
		c.setAdCall(json.optString("ctatext"));
		// Rating falls back to 0 when the key is absent or its value is not a number.
		c.setRating(json.optDouble("rating", 0));
		c.clickURL = json.optString("click_url");
		c.noticeUrl = json.optString("notice_url");
		c.impressionURL = json.optString("impression_url");
		c.onlyImpressionURL = onlyImpressionUrl;
		c.htmlUrl = htmlUrl;
		c.endScreenUrl = endScreenUrl;
		c.offerType = json.optInt("offer_type");
		c.ttc_type = json.optInt("ttc_type");
		c.preClick = json.optBoolean("pre_click");
		c.videoUrlEncode = json.optString("video_url");
		c.videoResolution = json.optString("video_resolution");
		c.watchMile = json.optInt("watch_mile");
		c.videoLength = json.optInt("video_length");
		c.bty = json.optInt("bty");
		c.endcard_url = json.optString("endcard_url");
		c.host = json.optString("host");
		c.requestId = json.optString("request_id");
		c.video_end_type = json.optInt("video_end_type");
		c.linkType = json.optInt("link_type");
		c.playable_ads_without_video = json.optInt("playable_ads_without_video");
		// Built even when adv_imp is absent, so after parsing the map is empty rather than null.
		c.advImpList = new HashMap<Integer, String>();
		JSONArray advImp = json.optJSONArray("adv_imp");
		for (int i = 0; advImp != null && i < advImp.length(); i++) {
			JSONObject item = advImp.optJSONObject(i);
			// Entries that share a second keep the last URL: [{sec:3,url:a},{sec:3,url:b}] gives
			// {3=b}; an entry without sec lands on key 0.
			c.advImpList.put(item.optInt("sec"), item.optString("url"));
		}
		c.adUrlList = new ArrayList<String>();
		JSONArray adUrls = json.optJSONArray("ad_url_list");
		for (int i = 0; adUrls != null && i < adUrls.length(); i++) {
			// optString turns each element into text, so a number 5 is kept as "5".
			c.adUrlList.add(adUrls.optString(i));
		}
		return c;
	}

	/**
	 * One object per campaign in list order; put throws JSONException for a number that is NaN or
	 * infinite.
	 */
	public static JSONArray parseCamplistToJson(List<CampaignEx> list) throws JSONException {
		JSONArray array = new JSONArray();
		for (CampaignEx c : list) {
			JSONArray advImp = new JSONArray();
			// The null check lets a campaign not filled by parseCampaign serialize with an empty
			// adv_imp array.
			if (c.advImpList != null) {
				// HashMap order is not defined, so adv_imp entries may come out in any order;
				// parsing them back rebuilds the same map.
				for (Map.Entry<Integer, String> entry : c.advImpList.entrySet()) {
					advImp.put(new JSONObject().put("sec", entry.getKey()).put("url", entry.getValue()));
				}
			}
			// JSONObject.put with a null value leaves the key out, so a null string field is
			// omitted and reads back as an empty string through optString.
			array.put(new JSONObject().put("id", c.getId()).put("title", c.getAppName()).put("desc", c.getAppDesc())
					.put("package_name", c.getPackageName()).put("icon_url", c.getIconUrl())
					.put("image_url", c.getImageUrl()).put("ctatext", c.getAdCall()).put("rating", c.getRating())
					.put("click_url", c.clickURL).put("notice_url", c.noticeUrl).put("impression_url", c.impressionURL)
					.put("only_impression_url", c.onlyImpressionURL).put("html_url", c.htmlUrl)
					.put("end_screen_url", c.endScreenUrl).put("offer_type", c.offerType).put("ttc_type", c.ttc_type)
					.put("pre_click", c.preClick).put("video_url", c.videoUrlEncode)
					.put("video_resolution", c.videoResolution).put("watch_mile", c.watchMile)
					.put("adv_imp", advImp).put("video_length", c.videoLength).put("bty", c.bty)
					.put("endcard_url", c.endcard_url).put("host", c.host).put("request_id", c.requestId)
					.put("video_end_type", c.video_end_type).put("link_type", c.linkType)
					.put("playable_ads_without_video", c.playable_ads_without_video)
					.put("ad_url_list", new JSONArray(c.adUrlList == null ? new ArrayList<String>() : c.adUrlList)));
		}
		return array;
	}

	public String getClickURL() {
		return clickURL;
	}

	public void setClickURL(String clickURL) {
		this.clickURL = clickURL;
	}

	public String getNoticeUrl() {
		return noticeUrl;
	}

	public void setNoticeUrl(String noticeUrl) {
		this.noticeUrl = noticeUrl;
	}

	public String getImpressionURL() {
		return impressionURL;
	}

	public String getOnlyImpressionURL() {
		return onlyImpressionURL;
	}

	public String getEndScreenUrl() {
		return endScreenUrl;
	}

	public String getVideoUrlEncode() {
		return videoUrlEncode;
	}

	public String getVideoResolution() {
		return videoResolution;
	}

	public String getendcard_url() {
		return endcard_url;
	}

	public String getHost() {
		return host;
	}

	public String getRequestId() {
		return requestId;
	}

	public int getOfferType() {
		return offerType;
	}

	public int getTtc_type() {
		return ttc_type;
	}

	public boolean isPreClick() {
		return preClick;
	}

	public int getWatchMile() {
		return watchMile;
	}

	public int getVideoLength() {
		return videoLength;
	}

	public int getBty() {
		return bty;
	}

	public int getVideo_end_type() {
		return video_end_type;
	}

	public int getLinkType() {
		return linkType;
	}

	public int getPlayable_ads_without_video() {
		return playable_ads_without_video;
	}

	/**
	 * Returns the live map, not a copy, so changes through it change this campaign; null when
	 * parseCampaign did not fill it.
	 */
	public Map<Integer, String> getAdvImpList() {
		return advImpList;
	}

	/**
	 * Like getAdvImpList, the campaign's own list, null when parseCampaign did not fill it.
	 */
	public List<String> getAdUrlList() {
		return adUrlList;
	}
}
