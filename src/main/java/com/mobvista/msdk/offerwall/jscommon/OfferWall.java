/*
 * Bridges calls from an embedded web page to the native offer-wall and reward-video screens,
 * answering each data request through WindVaneCallJs with Base64-encoded campaign JSON or with an
 * empty string. Behavior depends on the type of the hosting context: an offer-wall activity gives
 * call state 1, a reward-video activity gives state 2, and anything else gives -1; unit id, user
 * id, category, ttc type and cb type are read from that activity where it offers them. For the
 * offer wall, getInfo serves campaigns from the per-unit cache, pre-clicks eligible ones and
 * removes them from the cache on a background thread. If the cache has nothing, it starts a loader
 * whose success callback repeats the cache read. install and playVideo take a clicked campaign as
 * JSON, report the click, and either hand tracking URLs to the activity or broadcast a video-start
 * intent.
 */
package com.mobvista.msdk.offerwall.jscommon;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.mobvista.msdk.base.db.OfferWallClickDao;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.base.utils.CommonBase64Util;
import com.mobvista.msdk.base.utils.CommonLogUtil;
import com.mobvista.msdk.base.utils.CommonUtil;
import com.mobvista.msdk.click.CommonClickControl;
import com.mobvista.msdk.mvjscommon.listener.ILoadCampaignDataListener;
import com.mobvista.msdk.mvjscommon.windvane.WindVaneCallJs;
import com.mobvista.msdk.mvjscommon.windvane.WindVanePlugin;
import com.mobvista.msdk.offerwall.cache.OfferWallCampaignCache;
import com.mobvista.msdk.offerwall.loader.OfferWallCampaignLoader;
import com.mobvista.msdk.offerwall.report.OfferWallClickReporter;
import com.mobvista.msdk.offerwall.view.MVOfferWallActivity;
import com.mobvista.msdk.offerwall.view.MVOfferWallRewardVideoActivity;
import com.mobvista.msdk.setting.UnitSetting;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends WindVanePlugin, which supplies mContext, and implements the loader listener so
 * OfferWallCampaignLoader can report back to this same instance.
 */
public class OfferWall extends WindVanePlugin implements
		ILoadCampaignDataListener {
	private static final String TAG = OfferWall.class.getName();
	/**
	 * JS callback from the most recent getInfo call; notifyEmptyResult and both loader callbacks
	 * answer through it, so a later getInfo redirects the reply to an earlier pending load.
	 */
	private Object callback;
	/**
	 * Static, so it is shared by all instances; each playVideo call overwrites it, and nothing in
	 * this class reads it.
	 */
	public static Object videoCallback;

	/**
	 * The callback is stored before any check so every early return can still answer through
	 * notifyEmptyResult. A call state of -1 matches neither branch below and gets no reply at all.
	 */
	public void getInfo(Object callback,String params) {
		try {
			CommonLogUtil.i(TAG,"======前端调用 getInfo() 获取campaign数据 params:"+params);
			this.callback=callback;
			if(mContext==null) {
				CommonLogUtil.e(TAG, "getInfo() context 为空 return");
				notifyEmptyResult();
				return;
			}
			int callState = getCallState(mContext);
			String unitid = getUnitId();
			if (TextUtils.isEmpty(unitid)) {
				CommonLogUtil.e(TAG, "getInfo() unitid is null");
				notifyEmptyResult();
				return;
			}

			CommonLogUtil.i(TAG, "getInfo() mCurrentCallState:" + callState
					+ " unitid:" + unitid);
			// 1: offerwall, 2: end screen
			if (callState == 1) {
				offerWallGetInfo(callback,params);
			} else if (callState == 2) {
				endScreenGetInfo(callback,params);
			}
		} catch (Exception e) {
			// Any failure still sends an empty reply, so the page gets an answer on this path too.
			e.printStackTrace();
			notifyEmptyResult();
		}
	}

	/**
	 * Wraps the reward-video activity's single current campaign in a one-element list and replies
	 * in the same Base64 campaignList format the offer wall uses.
	 */
	private void endScreenGetInfo(Object callback,String params) {
		try {
			CommonLogUtil.i(TAG, "endScreenGetInfo params:"+params);
			if (this.mContext == null) {
				CommonLogUtil.e(TAG, "endScreenGetInfo activity is null");
				notifyEmptyResult();
				return;
			}

			if(getCallState(this.mContext)!=2) {
				CommonLogUtil.e(TAG, "endScreenGetInfo mCurrentCallState!=END_SCREEN_CALL");
				notifyEmptyResult();
				return;
			}

			if (this.mContext instanceof MVOfferWallRewardVideoActivity) {
				MVOfferWallRewardVideoActivity act = (MVOfferWallRewardVideoActivity) this.mContext;
				if (act.mCampaign == null) {
					CommonLogUtil.e(TAG, "endScreenGetInfo campaiing is null return");
					notifyEmptyResult();
					return;
				} else {
					// 获取到转换后的数据
					List<CampaignEx> camplist = new ArrayList<CampaignEx>();
					camplist.add(act.mCampaign);
					String campListJson = buildCampaignListJson(camplist);
					if (TextUtils.isEmpty(campListJson)) {
						CommonLogUtil.e(TAG, "endScreenGetInfo campListJson is null return");
						notifyEmptyResult();
						return;
					} else {
						WindVaneCallJs.getInstance().callSuccess(callback,
								campListJson);
					}
				}
			} else {
				notifyEmptyResult();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			notifyEmptyResult();
		}
	}

	/**
	 * The loading view is hidden and the web view shown before any check, so the screen switches
	 * even when the reply turns out empty. On a cache miss nothing is sent here; the answer comes
	 * later from onLoadCompaginSuccess or onLoadCompaginFailed.
	 */
	private void offerWallGetInfo(Object callback,String params) {
		try {
			hideLoading();
			showWebView();
			if(mContext==null) {
				CommonLogUtil.i(TAG, "offerWallGetInfo context 为空 通知前端没有数据");
				notifyEmptyResult();
				return;
			}

			if(getCallState(mContext)!=1) {
				CommonLogUtil.e(TAG, "offerWallGetInfo mCurrentCallState!=OFFER_WALL_CALL");
				notifyEmptyResult();
				return;
			}

			if (mContext instanceof MVOfferWallActivity) {
				((MVOfferWallActivity) mContext).mIsMvPage = true;
				CommonLogUtil.i(TAG, "set mIsMvPage true");
			}

			String unitId = getUnitId();
			if (TextUtils.isEmpty(unitId)) {
				CommonLogUtil.e(TAG, "offerWallGetInfo unitid is null");
				notifyEmptyResult();
				return;
			}

			String userId = getUserId();
			if (TextUtils.isEmpty(userId)) {
				CommonLogUtil.e(TAG, "offerWallGetInfo userid is null");
				notifyEmptyResult();
				return;
			}

			List<CampaignEx> cacheList =  getCachedCampaigns(unitId);
			CommonLogUtil.i(TAG, "getInfo() 开始从缓存里取数据");
			// Only null counts as a miss: an empty list goes to buildCampaignListJson, gets ""
			// back and produces an empty reply instead of a server load.
			if (cacheList != null) {
				CommonLogUtil.e(TAG, "getInfo() 从缓存里取到的数据 不为空 size："
						+ cacheList.size());

				String campListJson = buildCampaignListJson(cacheList);
				if (TextUtils.isEmpty(campListJson)) {
					CommonLogUtil.e(TAG, "offerWallGetInfo() unitid 为空 return");
					notifyEmptyResult();
					return;
				}

				// The reply goes out before handleVba and before the cache removal starts;
				// onLoadCompaginSuccess runs the same three steps in the opposite order.
				WindVaneCallJs.getInstance().callSuccess(callback, campListJson);

				// 处理vba 
				handleVba(mContext, unitId, cacheList);
				
				// 清除缓存里搜索到的数据
				clearCachedCampaigns(cacheList,unitId);


			} else {
				CommonLogUtil.i(TAG, "getInfo() 从缓存里取到的数据 为空");

				CommonLogUtil.e(TAG,
						"getInfo()-->loadmore开始从服务器拿数据");
				// For params {"exclude_ids":["a","","b"]}, optString yields the array text, which
				// is reparsed and gives [a, b]; a missing key gives null, which is passed to the
				// loader as is.
				List<String> excludeIds = getExcludeIdList(params);
				// This instance is the listener, so the result arrives in onLoadCompaginSuccess or
				// onLoadCompaginFailed.
				new OfferWallCampaignLoader(mContext,
						unitId, userId, getCategory(), false).load(
						excludeIds, this);

			}

		} catch (Exception e) {
			e.printStackTrace();
			notifyEmptyResult();
		}
	}

	/**
	 * The click listener fires before params are checked, so it fires even for empty or unparsable
	 * params. Only the offer-wall branch reports the click and rewrites URLs; the video branch
	 * ignores the parsed campaign.
	 */
	public void install(Object callback,String params) {
		try {
			CommonLogUtil.i(TAG, "======前端调用 install()  params:"+params);

			if (this.mContext == null) {
				CommonLogUtil.e(TAG, "install() context 为空 return");
				return;
			}
			String unitId  =getUnitId();
			if (TextUtils.isEmpty(unitId)) {
				CommonLogUtil.e(TAG, "install()  unitid is null");
				// This answers the callback stored by the last getInfo; the callback passed to
				// install is never answered.
				notifyEmptyResult();
				return;
			}
			CommonLogUtil.i(TAG, "触发点击监听");
			triggerOfferWallClick();
			if(TextUtils.isEmpty(params)) {
				CommonLogUtil.e(TAG, "======前端调用 install()  params 为null return'");
				return;
			}
			
			CampaignEx campaign = parseCampaign(params);
			if(campaign==null) {
				CommonLogUtil.e(TAG, "======前端调用 install()  parse campaign 为null return'");
				return;
			}
			
			// offerwall
			if (this.mContext instanceof MVOfferWallActivity) {
				reportClick(campaign, unitId);
				// 包装buildurl
				String noticeurl =buildNoticeUrl(campaign);
				String clickurl = buildClickUrl(campaign);
				// An empty result means the original URL was empty or building failed, so the
				// campaign keeps its current value.
				if (!TextUtils.isEmpty(noticeurl)) {
					campaign.setNoticeUrl(noticeurl);
				}
				
				if (!TextUtils.isEmpty(clickurl)) {
					campaign.setClickURL(clickurl);
				}
				((MVOfferWallActivity) mContext).clickTracking(campaign);
			}
			// video
			else if (this.mContext instanceof MVOfferWallRewardVideoActivity) {
				((MVOfferWallRewardVideoActivity) mContext).clickTracking(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 包装buildClickUrl
	 */
	private String buildClickUrl(CampaignEx campaign) {
		// Starts as "" so a null campaign or a failure leaves the caller's empty check true and
		// the click URL unchanged.
		String str = "";
		try {
			if (campaign != null) {
				str = appendTrackingParams(campaign.getClickURL(),
						campaign.getOfferType(), getUserId(),getCbType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	/**
	 * 包装buildNoticeUrl
	 */
	private String buildNoticeUrl(CampaignEx campaign) {
		// Same rule as buildClickUrl: "" on a null campaign or failure, which leaves the notice
		// URL unchanged.
		String str = "";
		try {
			if (campaign != null) {
				str = appendTrackingParams(campaign.getNoticeUrl(),
						campaign.getOfferType(), getUserId(),getCbType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	/**
	 * 上报点击
	 * 
	 * @param campaign
	 */
	private void reportClick(CampaignEx campaign, String unitId) {
		// Campaigns with offer type 1 skip the OfferWallClickDao record but are still sent to
		// OfferWallClickReporter. The campaign must be non-null; both callers return before this
		// when parsing fails.
		try {
			CommonLogUtil.i(TAG, "install() reportClick");
			OfferWallClickDao clickDao = OfferWallClickDao.getInstance();
			if (clickDao != null && campaign.getOfferType() != 1) {
				clickDao.insertOrUpdateOfferWallClick(campaign, unitId, 0);
			}
			new OfferWallClickReporter().reportClick(campaign, mContext,
					unitId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The static callback is replaced before any check, even when the context is null. The unit id
	 * is checked only after the broadcast, so a missing unit id still starts the video but skips
	 * the click report. No path here sends a reply.
	 */
	public void playVideo(Object videoCallback,String params) {
		try {
			CommonLogUtil.i(TAG, "======前端调用 playVideo()  params:"+params);
			OfferWall.videoCallback = videoCallback;
			if (this.mContext == null) {
				CommonLogUtil.e(TAG, "======前端调用 playVideo() context 为空 return");
				return;
			}
			CommonLogUtil.i(TAG, "触发点击监听");
			triggerOfferWallClick();
			
			if(TextUtils.isEmpty(params)) {
				CommonLogUtil.e(TAG, "======前端调用 playVideo()  params 为null return'");
				return;
			}
			
			// parseCampaign returns null rather than throwing on bad JSON, so this check is the
			// only guard against malformed params.
			CampaignEx campaign = parseCampaign(params);
			if(campaign==null) {
				CommonLogUtil.e(TAG, "======前端调用 playVideo()  parse campaign 为null return'");
				return;
			}
			// Any receiver must use this exact action and extra key.
			sendStartVideoBroadcast(campaign);
			
			String unitId = getUnitId();
			if(TextUtils.isEmpty(unitId)) {
				CommonLogUtil.e(TAG, "install()  unitid is null");
				return;
			}
			reportClick(campaign, unitId);
			

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Although declared to throw JSONException, every exception is caught inside and becomes a
	 * null return. optString gives "" for each of the three URL keys when absent.
	 */
	private CampaignEx parseCampaign(String params) throws JSONException {
		// 包装campaign
		CampaignEx campaign = null;
		try {
			JSONObject obj = new JSONObject(params);
			campaign = CampaignEx.parseCampaign(obj,
					obj.optString("only_impression_url"),
					obj.optString("html_url"),
					obj.optString("end_screen_url"), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return campaign;
	}

	/**
	 * 通知前端没有数据
	 */
	private void notifyEmptyResult() {
		// Sends a success with an empty string, not a failure; the target is the callback field,
		// which stays null until getInfo has run once.
		try {

			CommonLogUtil.i(TAG, "通知h5 没有数据");
			WindVaneCallJs.getInstance().callSuccess(callback,
					"");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * loadmore里有数据
	 */
	@Override
	public void onLoadCompaginSuccess() {
		// Receives no data itself; it re-reads the per-unit cache and replies with whatever is
		// there, after clearing it and pre-clicking.
		try {
			hideLoading();
			if(mContext==null) {
				CommonLogUtil.i(TAG, "onLoadCompaginSuccess context 为空 通知前端没有数据");
				notifyEmptyResult();
				return;
			}

			if(getCallState(mContext)!=1) {
				CommonLogUtil.e(TAG, "offerWallGetInfo mCurrentCallState!=OFFER_WALL_CALL");
				notifyEmptyResult();
				return;
			}
			
			String unitId = getUnitId();
			if (TextUtils.isEmpty(unitId)) {
				CommonLogUtil.e(TAG, "offerWallGetInfo unitid is null");
				notifyEmptyResult();
				return;
			}
			List<CampaignEx> cacheList = getCachedCampaigns(unitId);
			CommonLogUtil.e(TAG,
					"前端调用 loadmore 请求完数据之后 开始从缓存里取数据=========");
			if (cacheList != null) {
				CommonLogUtil.e(TAG,
						"loadmore 请求完数据之后 从缓存里取到的数据 不为空 size："
								+ cacheList.size());

				String campListJson = buildCampaignListJson(cacheList);
				if (TextUtils.isEmpty(campListJson)) {
					CommonLogUtil.i(TAG, "loadmore campListJson is null");
					notifyEmptyResult();
					return;
				}

				// 清除本地的offer
				clearCachedCampaigns(cacheList,unitId);
				
				// 处理vba
				handleVba(mContext, unitId, cacheList);
				
				// 回调通知前端
				WindVaneCallJs.getInstance().callSuccess(callback, campListJson);
			} else {
				CommonLogUtil.i(TAG, "loadmord 没数据");
				notifyEmptyResult();
				return;
			}
		} catch (Exception e) {
			// Unlike getInfo, an exception here is only printed and the page gets no reply.
			e.printStackTrace();
		}
	}

	/**
	 * loadmore失败
	 */
	@Override
	public void onLoadCompaginFailed(String message) {
		// The message is ignored; the page sees the same empty reply as for an empty cache.
		try {
			notifyEmptyResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送启动全屏视频的广播
	 * 
	 * @param campaignEx
	 */
	private void sendStartVideoBroadcast(CampaignEx campaignEx) {
		try {
			Intent intent = new Intent();
			intent.putExtra("camapign", campaignEx);
			intent.setAction("start_video");
			if (this.mContext != null) {
				// Limits delivery to receivers in this app's own package.
				intent.setPackage(this.mContext.getPackageName());
				this.mContext.sendBroadcast(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从缓存里取出campaign数据
	 * 
	 * @param unitId
	 * @return
	 */
	private List<CampaignEx> getCachedCampaigns(String unitId) {
		// Returns null for an empty unit id, a missing cache instance or any failure; callers
		// treat null as a cache miss.
		try {
			if (TextUtils.isEmpty(unitId)) {
				return null;
			}

			OfferWallCampaignCache cacheManager = OfferWallCampaignCache
					.getInstance();
			if (cacheManager == null) {
				return null;
			}

			return cacheManager.getCampaigns(unitId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 清除本地的offer campaign集合
	 */
	private void clearCachedCampaigns(final List<CampaignEx> campaigns,
			final String unitId) {
		try {
			// 开子线程
			new Thread(new Runnable() {
				@Override
				public void run() {
					CommonLogUtil.i(TAG, "清除本地的offer campaign集合");
					OfferWallCampaignCache cacheManager = OfferWallCampaignCache
							.getInstance();
					if (cacheManager != null) {
						cacheManager.removeCampaigns(campaigns, unitId);
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 构建成一个json集合数据
	 * 
	 * @param list
	 * @return
	 */
	private String buildCampaignListJson(List<CampaignEx> list) {
		// Produces Base64 of {"campaignList":[...]} using the platform default charset for the
		// bytes; NO_WRAP keeps the output on one line. A null or empty list, or any failure, gives
		// "", which callers treat as no data.
		try {

			if (list == null || list.size() <= 0) {
				return "";
			}

			JSONArray jsonArray = CampaignEx.parseCamplistToJson(list);
			JSONObject obj = new JSONObject();
			obj.put("campaignList", jsonArray);
			String campListJson = "";

			if (obj != null) {
				campListJson = obj.toString();
				CommonLogUtil.i(TAG, "===========campListJson:" + campListJson);
				if (!TextUtils.isEmpty(campListJson)) {
					campListJson = Base64.encodeToString(
							campListJson.getBytes(), Base64.NO_WRAP);
				}
			}
			return campListJson;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * 获取id集合
	 * 
	 * @return
	 */
	public List<String> getExcludeIdList(String params) {
		// Returns null when params are empty, the key is missing, the array is empty or parsing
		// fails. An array holding only empty strings, such as ["",""], gives an empty list rather
		// than null.
		try {
			List<String> idList = null;
			if(!TextUtils.isEmpty(params)) {
				JSONObject obj = new JSONObject(params);
				if (obj != null) {
					String excludeIds = obj
							.optString("exclude_ids");
					if (!TextUtils.isEmpty(excludeIds)) {
						JSONArray jsonArray = new JSONArray(excludeIds);
						if (jsonArray != null && jsonArray.length() > 0) {
							idList = new ArrayList<String>();
							for (int i = 0; i < jsonArray.length(); i++) {
								if (!TextUtils.isEmpty(jsonArray.optString(i))) {
									idList.add(jsonArray.optString(i));
								}
							}
						}
					}
				}
			}
			return idList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 1: offerwall, 2: end screen (reward video), -1: other
	private int getCallState(Context context) {
		// A null context fails both tests and gives -1.
		int callState = -1;
		if(context!=null && context instanceof MVOfferWallActivity) {
			callState = 1;
		}

		if(context!=null && context instanceof MVOfferWallRewardVideoActivity) {
			callState = 2;
		}
		return callState;
	}

	/**
	 * Reads mUntid from the offer-wall activity or mUnitId from the video activity; any other
	 * context gives null, which every caller treats as a reason to stop.
	 */
	private String getUnitId() {
		try {
			if(mContext==null) {
				return null;
			}
			int callState = getCallState(mContext);
			// offerwall调用
			if(callState==1) {
				try {
					if (mContext != null
							&& mContext instanceof MVOfferWallActivity) {
						MVOfferWallActivity activity = (MVOfferWallActivity) mContext;
						if(activity!=null) {
							return  activity.mUntid;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}else {// video调用
				try {
					if(callState==2) {
						if (mContext != null && mContext instanceof MVOfferWallRewardVideoActivity) {
							MVOfferWallRewardVideoActivity activity = (MVOfferWallRewardVideoActivity) mContext;
							if(activity!=null) {
								return  activity.mUnitId;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * For the offer wall it returns the activity's mUserId; with no context or call state -1 it
	 * returns null.
	 */
	private String getUserId() {
		try {
			if(mContext==null) {
				return null;
			}
			int callState = getCallState(mContext);
			// offerwall调用
			if(callState==1) {
				try {
					if (mContext != null
							&& mContext instanceof MVOfferWallActivity) {
						MVOfferWallActivity activity = (MVOfferWallActivity) mContext;
						if(activity!=null) {
							return  activity.mUserId;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}else {// video调用
				try {
					if(callState==2) {
						if (mContext != null && mContext instanceof MVOfferWallRewardVideoActivity) {
							MVOfferWallRewardVideoActivity activity = (MVOfferWallRewardVideoActivity) mContext;
							if(activity!=null) {
								return  activity.mUnitId;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Only the offer-wall activity has a category; every other case gives null, which is passed to
	 * the loader unchanged.
	 */
	private String getCategory() {
		try {
			if(mContext==null) {
				return null;
			}
			int callState = getCallState(mContext);
			// offerwall调用
			if(callState==1) {
				try {
					if (mContext != null
							&& mContext instanceof MVOfferWallActivity) {
						MVOfferWallActivity activity = (MVOfferWallActivity) mContext;
						if(activity!=null) {
							return  activity.mCategory;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 隐藏loading
	 */
	private void hideLoading() {
		// Works for both host types; with no context or call state -1 it does nothing.
		try {
			if(this.mContext!=null) {
				int callState = getCallState(this.mContext);
				// offerwall调用
				if(callState==1) {
					MVOfferWallActivity activity;
					try {
						activity = (MVOfferWallActivity) mContext;
						if(activity!=null) {
							activity.hideLoading();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(callState==2) {
					MVOfferWallRewardVideoActivity activity;
					try {
						activity = (MVOfferWallRewardVideoActivity) this.mContext;
						if(activity!=null) {
							activity.hideLoading();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示webview
	 */
	private void showWebView() {
		// Only the offer-wall activity has a web view to show; the video host is left untouched.
		try {
			if(this.mContext!=null) {
				int callState = getCallState(this.mContext);
				// offerwall调用
				if(callState==1) {
					MVOfferWallActivity activity;
					try {
						activity = (MVOfferWallActivity) mContext;
						if(activity!=null) {
							activity.showWebView();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 触发点击监听
	 */
	private void triggerOfferWallClick() {
		// Only the offer-wall activity is notified; install and playVideo call this before
		// validating params, so a click from the video screen notifies nobody here.
		try {
			if(this.mContext!=null) {
				int callState = getCallState(this.mContext);
				// offerwall调用
				if(callState==1) {
					MVOfferWallActivity activity;
					try {
						activity = (MVOfferWallActivity) mContext;
						if(activity!=null) {
							activity.onOfferWallClick();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理vba
	 * 
	 * @param context
	 * @param unitId
	 * @param cacheList
	 */
	private void handleVba(Context context, String unitId,
			List<CampaignEx> cacheList) {
		// One CommonClickControl is built per call and shared across the loop. The install check
		// uses mContext while the control uses the context argument; both callers pass mContext.
		try {
			CommonLogUtil.i(TAG, "开始处理vba");
			if (context != null) {
				if (TextUtils.isEmpty(unitId)) {
					CommonLogUtil.e(TAG, "vba unitid is null return");
					return;
				}

				if (cacheList == null || cacheList.size() <= 0) {
					CommonLogUtil.e(TAG, "data is null return");
					return;
				}

				CommonClickControl clickControl = new CommonClickControl(context,
						unitId);
				int ttcType = getTtcType();
				CommonLogUtil.i(TAG, "ttcType:" + ttcType);
				CampaignEx campaignEx = null;
				for (int i = 0; i < cacheList.size(); i++) {
					campaignEx = cacheList.get(i);
					// Null entries and campaigns whose package is already installed are skipped
					// before any pre-click decision.
					if (campaignEx == null
							|| CommonUtil.isAppInstalled(mContext,
									campaignEx.getPackageName())) {
						CommonLogUtil.i(TAG, "continue");
						continue;
					}
					// A campaign is pre-clicked only when getVBATtcType returns 1 for the unit's
					// ttc type and the campaign itself is marked for pre-click.
					if (CommonClickControl.getVBATtcType(
							ttcType, campaignEx) == 1) {
						// 预缓存
						if (campaignEx.isPreClick()) {
							CommonLogUtil.i(TAG, "offerwall 开始处理vba id:"
									+ campaignEx.getId());
							if (clickControl != null) {
								clickControl.preClick(campaignEx, false,
										1);
							}
						}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取ttcType
	 * 
	 * @return
	 */
	private int getTtcType() {
		// Reads the ttc type from the offer-wall activity's UnitSetting; a missing context,
		// missing settings, another host or a failure gives 0.
		try {
			if(this.mContext==null) {
				return 0;
			}
			int callState = getCallState(this.mContext);
			// offerwall调用
			if(callState==1) {
				MVOfferWallActivity activity;
				try {
					activity = (MVOfferWallActivity) mContext;
					if(activity!=null) {
						UnitSetting settings = activity.getUnitSetting();
						if (settings != null) {
							return settings.getTtc_type();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 获取cbtype
	 * 
	 * @return
	 */
	private int getCbType() {
		// Taken from whichever activity hosts the page; a null context, call state -1 or a failure
		// falls back to 3.
		try {

			if(this.mContext==null) {
				return 3;
			}
			int callState = getCallState(this.mContext);
			// offerwall调用
			if(callState==1) {
				MVOfferWallActivity activity;
				try {
					activity = (MVOfferWallActivity) mContext;
					if(activity!=null) {
						return activity.getCbType();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				
				// video调用
				try {
					if(callState==2) {
						if (mContext != null && mContext instanceof MVOfferWallRewardVideoActivity) {
							MVOfferWallRewardVideoActivity activity = (MVOfferWallRewardVideoActivity) mContext;
							if(activity!=null) {
								return  activity.getCbType();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 3;
	}

	/**
	 * 包装url
	 * 
	 * @param urlString
	 * @param offer_type
	 * @param user_id
	 * @param cbType
	 * @return
	 */
	private String appendTrackingParams(String urlString, int offer_type,
			String user_id, int cbType) {
		// Returns "" for an empty URL or on failure. For "/click" with offer type 2, user "u" and
		// cb type 3 it gives "/click?&offer_type=2&user_id=" plus the encoded "u", then
		// "&cb_type=3".
		String url = "";

		try {
			if (TextUtils.isEmpty(urlString)) {
				return "";
			}
			StringBuffer sb = new StringBuffer();

			// Any "?" in the string counts: "/click?a=1" gets "&offer_type=..." appended straight
			// after the existing query.
			if (urlString.contains("?")) {
				sb.append("&offer_type=" + offer_type);
			} else {
				sb.append("?&offer_type=" + offer_type);
			}
			if (TextUtils.isEmpty(user_id)) {
				// An empty user id still adds the key, leaving "&user_id=" with no value.
				sb.append("&user_id=");
			} else {
				sb.append("&user_id="
						+ CommonBase64Util.newBase64Encode(user_id));
			}
			sb.append("&cb_type="
					+ cbType);
			url = urlString + sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
}
