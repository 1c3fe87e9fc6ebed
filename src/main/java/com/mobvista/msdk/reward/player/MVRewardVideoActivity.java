/*
 * Runs one rewarded ad for a unit: it reads the unit id, user id and reward JSON from the
 * launching intent, takes the campaign from the unit's download task, and plays its video in a
 * PlayerView that calls back into this activity. Progress callbacks drive one-time impression
 * reports, the countdown, the skip close and the bottom bar, and at 80% they mark the reward as
 * earned and send an addReward request. Completion, error or skip runs handleVideoEndType, which
 * uses the campaign's end type to finish, show an H5 or native end page, show the plain end
 * layout, or open the click URL in a web view or the browser. Playable campaigns skip the video
 * and load their local end card at once. Finishing releases resources once and tells the unit's
 * RewardListener whether the reward was earned; a recreated activity resumes from the status and
 * position saved in onSaveInstanceState.
 */
package com.mobvista.msdk.reward.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobvista.msdk.MobVistaConstans;
import com.mobvista.msdk.base.common.image.CommonImageLoader;
import com.mobvista.msdk.base.common.image.CommonImageLoaderListener;
import com.mobvista.msdk.base.common.net.CommonRequestParams;
import com.mobvista.msdk.base.common.report.ReportController;
import com.mobvista.msdk.base.common.report.net.ReportResponseHandler;
import com.mobvista.msdk.base.controller.MVSDKContext;
import com.mobvista.msdk.base.db.CommonSDKDBHelper;
import com.mobvista.msdk.base.db.FrequenceDao;
import com.mobvista.msdk.base.db.ReportErrorDao;
import com.mobvista.msdk.base.db.VideoDao;
import com.mobvista.msdk.base.db.VideoReportDataDao;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.base.entity.ReportData;
import com.mobvista.msdk.base.entity.VideoReportData;
import com.mobvista.msdk.base.utils.CommonBase64Util;
import com.mobvista.msdk.base.utils.CommonDeviceUtil;
import com.mobvista.msdk.base.utils.CommonImageUtils;
import com.mobvista.msdk.base.utils.CommonLogUtil;
import com.mobvista.msdk.base.utils.CommonUtil;
import com.mobvista.msdk.base.utils.ResourceUtil;
import com.mobvista.msdk.base.utils.StringUtils;
import com.mobvista.msdk.click.CommonClickControl;
import com.mobvista.msdk.mvjscommon.windvane.IWebViewListener;
import com.mobvista.msdk.mvjscommon.windvane.WindVaneCallJs;
import com.mobvista.msdk.mvjscommon.windvane.WindVaneWebView;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.NativeListener;
import com.mobvista.msdk.playercommon.PlayerView;
import com.mobvista.msdk.playercommon.VideoFeedsPlayerListener;
import com.mobvista.msdk.reward.controller.RewardVideoController;
import com.mobvista.msdk.reward.filter.RewardWebFilter;
import com.mobvista.msdk.reward.listener.RewardListener;
import com.mobvista.msdk.reward.report.RewardReporter;
import com.mobvista.msdk.reward.request.RewardRequest;
import com.mobvista.msdk.reward.view.SoundImageView;
import com.mobvista.msdk.videocommon.cache.VideoCampaignCache;
import com.mobvista.msdk.videocommon.download.CampaignDownLoadTask;
import com.mobvista.msdk.videocommon.download.DownLoadManager;
import com.mobvista.msdk.videocommon.download.H5DownLoadManager;
import com.mobvista.msdk.videocommon.entity.Reward;
import com.mobvista.msdk.videocommon.setting.RewardSetting;
import com.mobvista.msdk.videocommon.setting.RewardSettingManager;
import com.mobvista.msdk.videocommon.setting.RewardUnitSetting;
import com.mobvista.msdk.videocommon.view.MyImageView;
import com.mobvista.msdk.videocommon.view.StarLevelView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Activity that plays a reward video ad and then shows its ending page.
 */
public class MVRewardVideoActivity extends Activity
		implements
		VideoFeedsPlayerListener {
	/**
	 * When the unit's ready rate equals this value and the video download is not in the done
	 * state, playVideo skips playback and goes straight to the end-of-play flow.
	 */
	public final static int READY_RATE_100 = 100;
	/**
	 * Values for playResult: 1 and 3 are set once progress reaches 80% (3 when the cbp draw
	 * missed), and 2 and 4 are set while playing or on error.
	 */
	public static final int COMPLETED_FINISH = 1;

	public static final int NOT_COMPLAY_FINISH = 2;

	public static final int COMPLETED_FINISH_BUCKLE = 3;

	public static final int NOT_COMPLAY_FINISH_BUCKLE = 4;

	/**
	 * Saved as "destroy_status": 1 when the play page was visible at save time and 2 for any end
	 * page, and onCreate branches on it to rebuild the matching screen.
	 */
	public static final int DESTORY_VIEW_PAGE = 1;

	public static final int DESTORY_FINISH_PAGE = 2;

	public static final int DESTORY_PLAYABLE_PAGE = 3;
	/**
	 * Used both as the JSON key and as the event name fired to the H5 page when the orientation is
	 * sent.
	 */
	public static final String ORIENTATION = "orientation";
	/**
	 * Intent extra keys read by readIntentExtras; the reward extra is a JSON string parsed by
	 * Reward.getRewarInfo.
	 */
	public static final String INTENT_UNITID = "unitId";
	public static final String INTENT_USERID = "userId";
	public static final String INTENT_REWARD = "reward";
	/**
	 * Holds the player position at save time; onCreate restores it into savedProgress, and
	 * playVideo passes it to the player so playback resumes there.
	 */
	public static final String BUNDLE_PLAY_PROGRESS = "exit_play_progress";

	/**
	 * Values of the campaign's video end type, dispatched in handleVideoEndType: 1 finishes, 2
	 * shows an H5 or native end page, 3 shows the plain end layout, 4 loads the click URL in
	 * endWebView, and 5 opens it in a browser and finishes.
	 */
	public static final int END_PAGE_SWITCH_FINISH = 1;
	public static final int END_PAGE_SWITCH_H5_OR_NATIVE = 2;
	public static final int END_PAGE_SWITCH_NO_IMAGE = 3;
	public static final int END_PAGE_SWITCH_WEBVIEW_OPEN = 4;
	public static final int END_PAGE_SWITCH_BROWER_OPEN = 5;

	/**
	 * Delay in milliseconds before the bottom bar hides itself after a tap shows it in interactive
	 * mode -1.
	 */
	public static final long INTERVAL_TIME_GONE_DUR_VIEW = 3000;

	/**
	 * Page type sent by reportEndingPage: native or H5, chosen from isShowH5Page when the report
	 * thread runs.
	 */
	public static final int ENDING_PAGE_NATIVE = 1;
	public static final int ENDING_PAGE_H5 = 2;

	public static final float HEIGHT_DEFAUL = 720.0F;
	public static final float WIDTH_DEFAUL = 1280.0F;

	private String userId;
	private String rewardJson;
	/**
	 * Used only by end type 4, which loads the click URL into it with a RewardWebFilter.
	 */
	private WindVaneWebView endWebView;
	public String mUnitId;
	public ProgressBar mProgressBar;

	private int videoLength;
	private PlayerView playerView;
	private String clickUrl;
	private String noticeUrl;
	private int btyValue;
	private RewardListener rewardListener;
	/**
	 * Kept as a field so releaseResources can drop it after detaching it from clickControl.
	 */
	private ClickTrackingListener trackingListener;
	public CampaignEx mCampaign;
	private ReportController reportController;
	private VideoReportDataDao videoReportDao;
	private CampaignDownLoadTask downLoadTask;
	/**
	 * Last progress value from onPlayProgress; it is compared with the keys of advImpMap.
	 */
	private int currentProgress;
	private int watchMile;
	/**
	 * Maps a progress value to a tracking URL; fireAdvImpression removes each entry once fired, so
	 * each URL fires at most once.
	 */
	private Map<Integer, String> advImpMap;
	private boolean adUrlsReported;
	private CommonClickControl clickControl;
	/**
	 * Shared by the H5 ending page and the playable end card; each loader installs its own
	 * IWebViewListener, so the last one set handles page events.
	 */
	private WindVaneWebView webView;
	private RelativeLayout playingCloseLayout;
	private RelativeLayout vastEndLayout;
	private RelativeLayout vastEndContentLayout;
	private ImageView vastEndOkImage;
	private ImageView vastEndCloseImage;
	private TextView vastEndTitleText;
	private LinearLayout playingBottomLayout;
	private MyImageView playingIconImage;
	private TextView playingDescText;
	private TextView playingInstallText;

	private SoundImageView soundSwitch;
	private TextView soundText;
	private RelativeLayout playPageLayout;
	public LinearLayout mLlNativeEndingPage;

	/**
	 * Decides the reward when the activity closes; set once progress reaches 80% of the duration,
	 * or when a playable end card finishes loading.
	 */
	private boolean watchedEnough;
	/**
	 * Set when the H5 ending page finishes an http URL; a tap on the video opens the mini end page
	 * only when this is true.
	 */
	private boolean webPageLoaded;
	private int playResult = 0;
	/**
	 * Result of the cbp draw in checkCbpHit; onAdShow, onAdClick and a completed onAdClose are
	 * sent only when this is true.
	 */
	private boolean shouldPlayVideo;
	private Reward reward;
	/**
	 * Starts at 2 and is replaced by the campaign's end type in handleVideoEndType;
	 * onConfigurationChanged rebuilds the native end page only while it is 2 and no H5 page is
	 * shown.
	 */
	private int videoEndType = 2;
	public RelativeLayout mRlPauseClose;
	public RelativeLayout mWebViewParent;
	private Timer hideBottomTimer;
	/**
	 * Each sound direction is reported at most once per activity, however often the user toggles.
	 */
	private boolean soundOpenReported = false;
	private boolean soundCloseReported = false;
	private boolean endCardReported = false;
	private boolean endPageRequested = false;
	/**
	 * Becomes true once an end page or playable card is shown; until then onKeyDown swallows the
	 * back key.
	 */
	private boolean endPageShown = false;
	private boolean impressionReported = false;
	private boolean onlyImpressionReported = false;
	/**
	 * Makes sure onAdShow is sent at most once, whether from the first progress callback or from
	 * the playable card finishing loading.
	 */
	private boolean readyCallbackSent = false;
	/**
	 * Guards requestAddReward so the addReward request is sent once even though every progress
	 * callback past 80% calls it.
	 */
	private boolean rewardRequested = false;
	/**
	 * True when the H5 end card is the page shown; assembleNoticeUrl writes endscreen_type 2 for
	 * it and 1 otherwise, and reportEndingPage reports the matching page type.
	 */
	private boolean isShowH5Page = false;
	/**
	 * Set when the H5 ending page finishes any URL; once true, isShowH5EndingPage accepts the H5
	 * page even if no local end card address resolves.
	 */
	private boolean h5LoadFinished;
	public boolean mHasAssembleNoticeUrl = false;
	private View endCardView;
	public boolean mIsMiniEndapge = false; // 是否以小窗口在暂停的视频上展示H5尾页
	private int destroyStatus;
	/**
	 * Makes sure onShowFail from a playback error is sent at most once.
	 */
	private boolean errorCallbackSent;
	/**
	 * Start position passed to the player; 0 on a first launch and the saved position after
	 * recreation.
	 */
	private int savedProgress;
	public boolean mNeedShowPlayingClose = false;// 缓冲结束后是否保留播放中的close
	private RewardUnitSetting unitSetting;
	/**
	 * Set on completion, error, skip or a restored end page; the end-page methods only preload or
	 * return early while it is false.
	 */
	private boolean playEnded = false;
	private RelativeLayout desLayout;
	private ImageView desHotImage;
	private ImageView endImage;
	private ImageView endShapeImage;
	private ImageView endIconImage;
	private ImageView endIconBgImage;
	private TextView endTitleText;
	private StarLevelView endStarView;
	private TextView endDescText;
	private LinearLayout endGrayLine;
	private RelativeLayout h5CloseLayout;
	private TextView endCtaText;
	private ImageView endCloseImage;
	/**
	 * True until showEndCard has loaded the local end card during playback; an H5 load error sets
	 * it back to true so the card is loaded again after playback ends.
	 */
	private boolean needLoadEndCard = true;

	/**
	 * After a rotation, refits the player to the new screen, resets the mini-page padding and
	 * tells the H5 page the new orientation, all inside one catch so a failure leaves the activity
	 * running.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			adjustVideoLayout();
			applyPadding();
			notifyOrientation();

			// The native end page has separate landscape and portrait views, so it has to be
			// chosen again after a rotation; showNativeEndPage returns early if playback has not
			// ended.
			if (!isShowH5Page && videoEndType == END_PAGE_SWITCH_H5_OR_NATIVE) {
				showNativeEndPage();
			}
			CommonLogUtil.i("MVRewardVideoActivity", "onConfigurationChanged mIsShowH5Page:" + isShowH5Page);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Insets the web view's parent for the mini end page, with 96dp at the sides and 53dp at top
	 * and bottom in landscape and the reverse in portrait; outside mini mode the padding is zero
	 * so the page fills the parent.
	 */
	private void applyPadding() {
		try {
			if (isLandScape()) {
				if (mIsMiniEndapge) {
					mWebViewParent.setPadding(CommonUtil.dip2px(getApplicationContext(), 96),
							CommonUtil.dip2px(getApplicationContext(), 53), CommonUtil.dip2px(getApplicationContext(), 96),
							CommonUtil.dip2px(getApplicationContext(), 53));
				} else {
					mWebViewParent.setPadding(0, 0, 0, 0);
				}
			} else {
				if (mIsMiniEndapge) {
					mWebViewParent.setPadding(CommonUtil.dip2px(getApplicationContext(), 53),
							CommonUtil.dip2px(getApplicationContext(), 96), CommonUtil.dip2px(getApplicationContext(), 53),
							CommonUtil.dip2px(getApplicationContext(), 96));
				} else {
					mWebViewParent.setPadding(0, 0, 0, 0);
				}
			}
		} catch (Throwable e) {
			if (MobVistaConstans.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the current orientation to the page in webView, as decided by isLandScape.
	 */
	private void notifyOrientation() {
		if (isLandScape()) {
			this.notifyLandscape();
		} else {
			this.notifyPortrait();
		}
	}

	/**
	 * Builds {"orientation":"portrait"}, then adds a "param" field holding that object's own
	 * string, Base64-encodes the result without line wraps and fires it as the "orientation"
	 * event.
	 */
	private void notifyPortrait() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(ORIENTATION, "portrait");
			// toString runs before put, so "param" holds only the orientation field, giving
			// {"orientation":"portrait","param":"{\"orientation\":\"portrait\"}"}.
			jsonObject = jsonObject.put("param", jsonObject.toString());
			String str = jsonObject.toString();
			CommonLogUtil.e("MVRewardVideoActivity", "通知h5 orientation=====:" + str);
			String base64 = Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
			WindVaneCallJs.getInstance().fireEvent(webView, ORIENTATION, base64);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same payload and event as notifyPortrait, with the value "landscape".
	 */
	private void notifyLandscape() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(ORIENTATION, "landscape");
			jsonObject = jsonObject.put("param", jsonObject.toString());
			String str = jsonObject.toString();
			CommonLogUtil.e("MVRewardVideoActivity", "通知h5 orientation======:" + str);
			String base64 = Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
			WindVaneCallJs.getInstance().fireEvent(webView, ORIENTATION, base64);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sizes the player from the campaign's "WxH" resolution string; a missing campaign, an empty
	 * string, anything other than two parts, a non-positive size or an exception falls back to
	 * setDefaultLayout.
	 */
	private void adjustVideoLayout() {
		try {
			if (mCampaign == null || !StringUtils.notNull(mCampaign.getVideoResolution())) {
				setDefaultLayout();

				return;
			}

			hideBottomUIMenu(playerView);

			String videoResolution = mCampaign.getVideoResolution();
			CommonLogUtil.e("MVRewardVideoActivity", "videoResolution:" + videoResolution);
			// For example "1280x720" splits into "1280" and "720"; "1280" alone or "1280x720x1"
			// has the wrong length and takes the default layout.
			String[] resolutionArray = videoResolution.split("x");

			if (resolutionArray == null || resolutionArray.length != 2) {
				setDefaultLayout();
				return;
			}

			String videoWidthStr = resolutionArray[0];
			String videoHeightStr = resolutionArray[1];

			double videoWidth = CommonUtil.parseStr2Double(videoWidthStr);

			double videoHeight = CommonUtil.parseStr2Double(videoHeightStr);

			if (videoWidth <= 0 || videoHeight <= 0) {
				setDefaultLayout();

				return;
			}
			applyVideoSize(videoWidth, videoHeight);

		} catch (Exception e) {
			e.printStackTrace();
			setDefaultLayout();
		}
	}

	/**
	 * Fits the video inside the whole screen by comparing aspect ratios rounded to two decimals,
	 * so ratios that differ only in the third decimal count as equal and the player fills the
	 * screen.
	 */
	private void applyVideoSize(double videoWidth, double videoHeight) {
		float screenWidth = CommonUtil.getScreenAllWidth(MVRewardVideoActivity.this);
		float screenHeight = CommonUtil.getScreenAllHeight(MVRewardVideoActivity.this);
		if (screenWidth <= 0 || screenHeight <= 0) {
			setDefaultLayout();
			CommonLogUtil.i("MVRewardVideoActivity",
					"screenwidth:" + screenWidth + " screenheight:" + screenHeight + "  cannot get screenwidth and screenheight");
			return;
		}

		// 获取宽高比，并保留两位小数判断宽高比是否一致
		double videoWHDivide = videoWidth / videoHeight;
		double screenWHDivide = screenWidth / screenHeight;
		CommonLogUtil.i("MVRewardVideoActivity", "videoWHDivide:" + videoWHDivide + " screenWHDivide:" + screenWHDivide);
		double videoWHDivideFinal = CommonUtil.formatPointTwo(videoWHDivide);
		double screenWHDivideFinal = CommonUtil.formatPointTwo(screenWHDivide);
		CommonLogUtil.i("MVRewardVideoActivity",
				"videoWHDivide_final:" + videoWHDivideFinal + " screenWHDivide_final:" + screenWHDivideFinal);
		RelativeLayout.LayoutParams playerParams = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
		// A wider video fills the width and gets a letterboxed height, e.g. a 1280x720 video
		// (1.78) on a 1080x2160 screen (0.5) gets height 1080*720/1280 = 607, centred.
		if (videoWHDivideFinal > screenWHDivideFinal) {
			playerParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			playerParams.height = (int) (screenWidth * videoHeight / videoWidth);
			playerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		} else if (videoWHDivideFinal < screenWHDivideFinal) {
			// A narrower video fills the height and gets its width from the unrounded ratio, e.g.
			// a 720x1280 video (0.5625) on a 2160x1080 screen gets width 1080*0.5625 = 607.
			playerParams.width = (int) (screenHeight * videoWHDivide);
			playerParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;

			playerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		} else {
			playerParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			playerParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		}
		playerView.setLayoutParams(playerParams);
	}

	/**
	 * Fallback sizing: landscape fills the parent, and portrait uses the full width with a 16:9
	 * height, e.g. 1080 wide gives 1080*9/16 = 607, centred.
	 */
	private void setDefaultLayout() {
		try {
			if (isLandScape()) {
				RelativeLayout.LayoutParams playerParams = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
				playerParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				playerParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
				playerView.setLayoutParams(playerParams);
			} else {
				RelativeLayout.LayoutParams playerParams = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
				DisplayMetrics dm = new DisplayMetrics();
				this.getWindowManager().getDefaultDisplay().getMetrics(dm);
				int screenWidth = dm.widthPixels;
				playerParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				playerParams.height = screenWidth * 9 / 16;
				playerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				playerView.setLayoutParams(playerParams);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tells the listener about a click only when the cbp draw hit and a unit id is known.
	 */
	private void notifyCampaignClick() {
		try {
			CommonLogUtil.e("MVRewardVideoActivity", "camapgin click");
			if (shouldPlayVideo && rewardListener != null) {
				if (!TextUtils.isEmpty(mUnitId)) {
					rewardListener.onAdClick(mUnitId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order matters: the intent is read and the layout set before any view is used, downloads are
	 * stopped before playback, views are found before initData, and saved state decides whether to
	 * replay or go straight to the end page.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			CommonLogUtil.i("MVRewardVideoActivity", "oncreate");
			readIntentExtras();
			int layoutId = ResourceUtil.getRes(MVRewardVideoActivity.this.getApplicationContext(),
					"mobvista_reward_activity_mvrewardvideo", "layout");
			// A missing layout resource is reported as a show failure; the listener is looked up
			// here because initData, which normally loads it, has not run.
			if (layoutId != -1) {
				this.setContentView(layoutId);
			} else {
				loadRewardListener();
				if (rewardListener != null) {
					rewardListener.onShowFail("not found resource");
				}
				this.finish();
				return;
			}
			if (DownLoadManager.getInstance() != null) {
				// All downloads are stopped while the ad shows; onPlayFinished, onPlayError and
				// OnBufferingStar later call continueDownLoadVideo.
				DownLoadManager.getInstance().stopAllDownLoad(true);
			}
			// Must precede initData, which writes into the views that findViews sets.
			setupWindow();
			if (savedInstanceState != null) {
				destroyStatus = savedInstanceState.getInt("destroy_status");
				savedProgress = savedInstanceState.getInt(BUNDLE_PLAY_PROGRESS);
				// Status 1 rebuilds the play page and resumes at the saved position, status 2
				// rebuilds the end page without playing, and any other value sets up nothing
				// beyond the views.
				switch (destroyStatus) {
					case DESTORY_VIEW_PAGE:
						initData(DESTORY_VIEW_PAGE);
						bindClickListeners();
						playVideo();
						break;

					case DESTORY_FINISH_PAGE:
						// Set before initData so the showNativeEndPage call inside it does not
						// return early for the restored end page.
						playEnded = true;
						initData(DESTORY_FINISH_PAGE);
						bindClickListeners();
						break;

					default:
						break;
				}

				CommonLogUtil.e("MVRewardVideoActivity", "saveStatus:" + destroyStatus);
			} else { // 初次展示
				initData(0);
				bindClickListeners();
				playVideo();
			}

			// Applied last, after content and listeners exist; a requested orientation that
			// differs from the current one can cause a configuration change.
			applyScreenOrientation();
		} catch (Exception e) {
			e.printStackTrace();
			this.finish();
		}
	}

	/**
	 * A unit setting of 2 forces landscape and 1 forces portrait; any other value leaves the
	 * orientation as it is, and the current request is compared first so an equal request is not
	 * repeated.
	 */
	private void applyScreenOrientation() {
		if (unitSetting != null) {
			// 配置为2时强制横屏，为1时强制竖屏
			int screenOrientation = unitSetting.getScreen_orientation();
			if (screenOrientation == 2) {
				if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			} else if (screenOrientation == 1) {
				if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		}
	}

	/**
	 * Whether the screen is in landscape orientation.
	 */
	public boolean isLandScape() {
		// Defaults to true, so an orientation that is neither landscape nor portrait, or an
		// exception, counts as landscape.
		boolean result = true;
		try {
			int orientation = MVRewardVideoActivity.this.getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				result = true;
			} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Records which screen to rebuild: the play page with the current player position, or status 2
	 * for any end page, whether native, H5 or the plain end layout.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		CommonLogUtil.e("MVRewardVideoActivity", "onSaveInstanceState(" + ")");
		if (outState != null) {
			if (playPageLayout.getVisibility() == View.VISIBLE) {
				outState.putInt("destroy_status", DESTORY_VIEW_PAGE);
				int progress = playerView.getCurPosition();
				outState.putInt(BUNDLE_PLAY_PROGRESS, progress);
			} else {
				outState.putInt("destroy_status", DESTORY_FINISH_PAGE);
			}
		}
	}

	/**
	 * With no intent the three fields stay null; a null unit id then finds no listener and no
	 * download task, so initData finishes the activity.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			mUnitId = intent.getStringExtra(INTENT_UNITID);
			userId = intent.getStringExtra(INTENT_USERID);
			rewardJson = intent.getStringExtra(INTENT_REWARD);
		}

	}

	/**
	 * The listener comes from the controller's static map keyed by unit id; if it is absent every
	 * callback in this activity is skipped.
	 */
	private void loadRewardListener() {
		if (RewardVideoController.listenerMap != null && !TextUtils.isEmpty(mUnitId)
				&& RewardVideoController.listenerMap.containsKey(mUnitId)) {
			rewardListener = RewardVideoController.listenerMap.get(mUnitId);
		}
	}

	/**
	 * restoredStatus is 0 on a first launch, or the restored destroy status. A task without a
	 * campaign returns early and leaves the views unset.
	 */
	private void initData(int restoredStatus) {
		// ReportController and CommonClickControl are created fresh here, so a recreated activity
		// gets new instances.
		try {
			reportController = new ReportController(getApplicationContext());
			clickControl = new CommonClickControl(MVSDKContext.getInstance().getContext(), mUnitId);
			unitSetting = RewardSettingManager.getInstance().getRewardUnitSetting(MVSDKContext.getInstance().getAppId(),
					mUnitId);
			// Falls back to the default unit setting so the skip, end-screen and interactive
			// options still have values when none is stored for this unit.
			if (unitSetting == null) {
				unitSetting = RewardSettingManager.getDefaulRewardUnitSetting();
			}

			loadRewardInfo();

			videoReportDao = VideoReportDataDao.getInstance(CommonSDKDBHelper.getInstance(this));

			loadRewardListener();
			// The cbp draw happens on every initData, so a recreated activity draws again.
			shouldPlayVideo = checkCbpHit();
			if (StringUtils.notNull(mUnitId)) {
				this.downLoadTask = DownLoadManager.getInstance().getCampaignDownLoadTask(mUnitId);
			}

			// Without a task the activity finishes; the overridden finish releases resources and
			// reports onAdClose(false), because watchedEnough is still false.
			if (this.downLoadTask == null) {
				finish();
				CommonLogUtil.e("MVRewardVideoActivity", "==========campaignDownLoadTask is null finish");
			} else {
				mCampaign = this.downLoadTask.getCampaign();
				if (mCampaign == null) {
					return;
				} else {
					CommonLogUtil.i("MVRewardVideoActivity", "cid:" + mCampaign.getId());
				}

				// The H5 ending page is preloaded here so it can load while the video plays.
				initEndingPage();
				initCampaignUi();

				watchMile = mCampaign.getWatchMile();
				advImpMap = mCampaign.getAdvImpList();
				videoLength = mCampaign.getVideoLength();
				clickUrl = mCampaign.getClickURL();
				noticeUrl = mCampaign.getNoticeUrl();
				btyValue = mCampaign.getBty();
				preClickIfNeeded(mCampaign);
				// A restored end page is shown right away below, so the notice URL gets its
				// endscreen_type now; on a first launch that happens once the end page type is
				// known.
				if (restoredStatus == DESTORY_FINISH_PAGE) {
					assembleNoticeUrl();
				}
				adjustVideoLayout();
				// if show h5 or native
				if (isPlayableWithoutVideo()) {
					loadPlayableEndCard();
				} else {
					switch (restoredStatus) {
						case DESTORY_VIEW_PAGE:
							this.playPageLayout.setVisibility(View.VISIBLE);
							this.soundSwitch.setSoundStatus(true);
							break;

						case DESTORY_FINISH_PAGE:
							showNativeEndPage();
							break;

						default:
							this.playPageLayout.setVisibility(View.VISIBLE);
							this.soundSwitch.setSoundStatus(true);
							break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fills the bottom bar with the app name, call-to-action and icon; the icon loads
	 * asynchronously in mode 1, which makes it visible on success, and a campaign without an icon
	 * hides both icon and name.
	 */
	private void initCampaignUi() {
		try {
			if (this.mCampaign != null) {
				if (isPlayableWithoutVideo()) {
					CommonLogUtil.i("MVRewardVideoActivity", "initPlayingBottomUI return is playerbale ads");
				} else {

					String appName = mCampaign.getAppName();
					if (StringUtils.notNull(appName)) {
						if (playingDescText != null) {
							playingDescText.setText(appName);
						}
					}
					String adCall = mCampaign.getAdCall();
					if (StringUtils.notNull(adCall)) {
						if (playingInstallText != null) {
							playingInstallText.setText(adCall);
						}
					}

					if (StringUtils.notNull(mCampaign.getIconUrl())) {
						CampaignImageLoadListener imageLoadListener =
								new CampaignImageLoadListener(1, playingIconImage);
						CommonImageLoader.getInstance(getApplicationContext())
								.load(this.mCampaign.getIconUrl(), imageLoadListener);
					} else {
						playingIconImage.setVisibility(View.INVISIBLE);
						playingDescText.setVisibility(View.INVISIBLE);
					}
				}
			}
		} catch (Throwable e) {
			if (MobVistaConstans.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Image callback with three modes: 1 sets the bitmap and makes the view visible, 2 sets a copy
	 * with 8dp rounded corners, and 3 only sets the bitmap; the weak reference lets a pending load
	 * outlive the view without keeping it, and a null bitmap or cleared view is ignored.
	 */
	private static final class CampaignImageLoadListener
			implements
			CommonImageLoaderListener {
		private int mode = -1;
		private WeakReference<ImageView> imageRef;

		public CampaignImageLoadListener(int mode, ImageView iv) {
			super();
			this.mode = mode;
			this.imageRef = new WeakReference<ImageView>(iv);
		}

		@Override
		public void onSuccessLoad(Bitmap bitmap, String url) {
			try {
				if (bitmap == null) {
					CommonLogUtil.i("MVRewardVideoActivity", "bitmap is null return curmode:" + mode);
					return;
				}
				if (mode == 1) {
					if (imageRef != null && imageRef.get() != null) {
						imageRef.get().setImageBitmap(bitmap);
						imageRef.get().setVisibility(View.VISIBLE);
					}
					return;
				}
				if (mode == 2) {
					if (imageRef != null && imageRef.get() != null) {
						Bitmap bmp = CommonImageUtils.toRoundCorner(bitmap, 1,
								CommonUtil.dip2px(MVSDKContext.getInstance().getContext(), 8));
						if (bmp != null) {
							imageRef.get().setImageBitmap(bmp);
						}
					}
					return;
				}
				if (mode == 3 && imageRef != null && imageRef.get() != null) {
					imageRef.get().setImageBitmap(bitmap);
				}


			} catch (Throwable e) {
				if (MobVistaConstans.DEBUG) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailedLoad(String url, String message) {
		}
	}

	/**
	 * Writes the shown end page type into the campaign's notice URL as endscreen_type, 1 for
	 * native and 2 for H5; the flag makes it run once per activity.
	 */
	private void assembleNoticeUrl() {
		try {
			if (!mHasAssembleNoticeUrl && mCampaign != null) {
				String noticeurl = mCampaign.getNoticeUrl();
				if (!StringUtils.isNull(noticeurl)) {

					// 需要查看是否已经包含了endscreen_type
					if (noticeurl.contains("endscreen_type")) {
						// An existing value is switched to match the page, e.g.
						// "n?a=1&endscreen_type=1" becomes "n?a=1&endscreen_type=2" when the H5
						// page is shown.
						if (isShowH5Page) {
							if (noticeurl.contains("endscreen_type=1")) {
								noticeurl = noticeurl.replace("endscreen_type=1", "endscreen_type=2");
								CommonLogUtil.e("MVRewardVideoActivity", "replace 2-->1 mIsShowH5Page：" + isShowH5Page);
							}
						} else {
							if (noticeurl.contains("endscreen_type=2")) {
								noticeurl = noticeurl.replace("endscreen_type=2", "endscreen_type=1");
								CommonLogUtil.e("MVRewardVideoActivity", "replace 2-->1 mIsShowH5Page：" + isShowH5Page);
							}
						}
						mCampaign.setNoticeUrl(noticeurl);
					} else {
						int showType = 1;
						if (isShowH5Page) {
							showType = 2;
						}
						StringBuffer sb = new StringBuffer();
						// Without the parameter it is appended, e.g. "n?a=1" becomes
						// "n?a=1&endscreen_type=1", and "n" becomes "n?&endscreen_type=1".
						if (noticeurl.contains("?")) {
							sb.append("&endscreen_type=" + showType);
						} else {
							sb.append("?&endscreen_type=" + showType);
						}

						noticeurl = noticeurl + sb.toString();
						mCampaign.setNoticeUrl(noticeurl);
					}
					// Set only when the URL is non-empty, so a campaign with no notice URL leaves
					// the flag false.
					mHasAssembleNoticeUrl = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A parse failure leaves reward null; requestAddReward and onAdClose then work with that null
	 * value.
	 */
	private void loadRewardInfo() {
		try {
			this.reward = Reward.getRewarInfo(rewardJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Preloads the H5 ending page when it is the configured type.
	 */
	private void initEndingPage() {
		// Only end screen type 2 preloads the H5 page; playable campaigns handle their page in
		// loadPlayableEndCard.
		if (isPlayableWithoutVideo()) {
			CommonLogUtil.i("MVRewardVideoActivity", "initEndingPage return is playerbale ads");
		} else {
			if (getEndscreenType() == 2) {
				loadH5EndingPage();
			}
		}
	}

	/**
	 * For playable campaigns: the web view is shown at once and the play UI hidden, and
	 * endPageShown is set so back works; a missing end card URL or local resource finishes the
	 * activity.
	 */
	private void loadPlayableEndCard() {
		try {
			endPageShown = true;
			mWebViewParent.setVisibility(View.VISIBLE);
			webView.setVisibility(View.VISIBLE);
			playPageLayout.setVisibility(View.GONE);
			mLlNativeEndingPage.setVisibility(View.GONE);
			soundText.setVisibility(View.GONE);
			soundSwitch.setVisibility(View.GONE);
			if (this.mCampaign == null || StringUtils.isNull(this.mCampaign.getendcard_url())) {
				CommonLogUtil.i("MVRewardVideoActivity", "loadPlayableEndCard endcardurl or localurl is null return");
				finish();
			} else {
				String localUrl = H5DownLoadManager.getInstance().getResAddress(this.mCampaign.getendcard_url());
				if (StringUtils.isNull(localUrl)) {
					CommonLogUtil.i("MVRewardVideoActivity", "loadPlayableEndCard endcardurl or localurl is null return");
					finish();
				} else {
					// Marked as H5 before assembleNoticeUrl so the notice URL gets endscreen_type
					// 2.
					isShowH5Page = true;
					// 要先进行noticeurl的组装再进行 h5数据的展示
					assembleNoticeUrl();
					webView.setWebViewListener(new IWebViewListener() {

						@Override
						public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
						}

						@Override
						public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						}

						@Override
						public void onProgressChanged(WebView view, int progress) {
						}

						@Override
						public void onPageStarted(WebView view, String url, Bitmap favicon) {
						}

						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							return true;
						}

						// Page load stands in for playback progress here: it marks the reward as
						// earned, sends onAdShow once, marks the task displayed and sends the
						// impression and end-page reports.
						@Override
						public void onPageFinished(WebView view, String url) {
							try {
								WindVaneCallJs.getInstance().fireEvent(webView, "webviewshow", "");
								notifyOrientation();
								watchedEnough = true;
								if (!readyCallbackSent && shouldPlayVideo && rewardListener != null) {
									rewardListener.onAdShow();
									readyCallbackSent = true;
								}
								if (downLoadTask != null) {
									downLoadTask.setDisPlay(true);
								}
								reportImpression();
								reportOnlyImpression();
								reportEndingPage();
								CommonLogUtil.i("MVRewardVideoActivity", "loadPlayableEndCard onPageFinished======");
							} catch (Throwable e) {
								if (MobVistaConstans.DEBUG) {
									e.printStackTrace();
								}
							}
						}

					});
					CommonLogUtil.e("MVRewardVideoActivity", "===================loadPlayableEndCard:" + localUrl);
					webView.loadUrl(localUrl);
				}
			}
		} catch (Throwable e) {
			if (MobVistaConstans.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Prefers cached page source via loadDataWithBaseURL with the page URL as base, and loads the
	 * URL itself when no source is cached; the listener set here handles both this page and the
	 * end card later loaded into the same view.
	 */
	private void loadH5EndingPage() {
		try {
			if (mCampaign != null && StringUtils.notNull(mCampaign.getEndScreenUrl())) {

				String htmlUrl = mCampaign.getEndScreenUrl();
				String h5Source = H5DownLoadManager.getInstance().getSourceContentFromSp(htmlUrl);
				CommonLogUtil.i("MVRewardVideoActivity", "初始化H5 EndingPage url:" + htmlUrl);

				webView.setWebViewListener(new IWebViewListener() {

					@Override
					public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					}

					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						// Resets the flag so showEndCard loads the local end card again once
						// playback ends.
						needLoadEndCard = true;

					}

					@Override
					public void onProgressChanged(WebView view, int progress) {
					}

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						return true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						h5LoadFinished = true;
						notifyOrientation();
						// An http URL is the H5 page, which enables the mini end page; a file URL
						// is the local end card, shown only if playback has already ended and
						// otherwise kept hidden until showEndCard.
						if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
							webPageLoaded = true;
						} else {
							if (!TextUtils.isEmpty(url) && url.startsWith("file")) {
								CommonLogUtil.e("===", "=======onPageFinished");
								if (playEnded) {
									WindVaneCallJs.getInstance().fireEvent(webView, "webviewshow", "");
									mWebViewParent.setVisibility(View.VISIBLE);
									webView.setVisibility(View.VISIBLE);
								}
							}
						}
					}

				});

				if (StringUtils.notNull(h5Source) && h5Source.length() > 0) {
					CommonLogUtil.e("MVRewardVideoActivity", "webview 加载源码   :" + h5Source.length());
					webView.loadDataWithBaseURL(htmlUrl, h5Source, "text/html", "UTF-8", null);
				} else {
					webView.loadUrl(htmlUrl);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records in the controller which unit showed this campaign id; skipped when the map,
	 * campaign, unit id or campaign id is missing.
	 */
	private void saveUnitCampaign(CampaignEx campaign) {
		try {
			if (RewardVideoController.campaignUnitMap != null && campaign != null && !TextUtils.isEmpty(mUnitId)
					&& !TextUtils.isEmpty(campaign.getId())) {
				RewardVideoController.insertUnitIdByCampaignId(mUnitId, campaign.getId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Response handler for addReward: success is only logged, and failure stores the full GET
	 * request URL with the user id in ReportErrorDao; if any weak reference has been cleared,
	 * nothing is stored.
	 */
	private static final class AddRewardResponseHandler
			extends
			ReportResponseHandler {
		private WeakReference<CampaignEx> campaignRef;
		private WeakReference<CommonRequestParams> paramsRef;
		private WeakReference<String> userIdRef;

		public AddRewardResponseHandler(CampaignEx campaign, CommonRequestParams params, String userId) {
			this.campaignRef = new WeakReference<CampaignEx>(campaign);
			this.paramsRef = new WeakReference<CommonRequestParams>(params);
			this.userIdRef = new WeakReference<String>(userId);
		}

		@Override
		public void onSuccess(String body) {
			CommonLogUtil.i("MVRewardVideoActivity", "addReward Success");
		}

		@Override
		public void onFailed(String message) {
			try {
				CommonLogUtil.e("MVRewardVideoActivity", "addReward onFailed");
				if (campaignRef != null && campaignRef.get() != null && paramsRef != null && paramsRef.get() != null
						&& userIdRef != null && userIdRef.get() != null) {
					ReportErrorDao.getInstance(CommonSDKDBHelper.getInstance(MVSDKContext.getInstance().getContext())).insertData(new ReportData(
							campaignRef.get().getHost() + "/addReward?" + paramsRef.get().getParamString(), "GET", null,
							userIdRef.get()));
				}
			} catch (Throwable e) {
				if (MobVistaConstans.DEBUG) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Fires the only-impression URL at most once per URL across activities, through the
	 * controller's static map of URL to time; it runs only on a first launch (destroyStatus 0),
	 * and it also removes the campaign from the video cache.
	 */
	private void reportOnlyImpression() {
		try {
			if(mCampaign != null && !TextUtils.isEmpty(mCampaign.getOnlyImpressionURL()) && RewardVideoController.onlyImpressionUrlMap != null
					&& !RewardVideoController.onlyImpressionUrlMap.containsKey(mCampaign.getOnlyImpressionURL()) && destroyStatus == 0 && !onlyImpressionReported) {
				RewardVideoController.onlyImpressionUrlMap.put(mCampaign.getOnlyImpressionURL(), System.currentTimeMillis());
				CommonClickControl.justDo302(this, mCampaign, mUnitId, mCampaign.getOnlyImpressionURL());
				deleteCampaignCache();
				onlyImpressionReported=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 按配置的点击类型决定是否预点击
	private void preClickIfNeeded(CampaignEx campaign) {

		// With a stored unit setting the ttc type comes from getVBATtcType using unitSetting's ttc
		// type, and without one from the campaign itself; the pre-click runs only for type 1 on a
		// campaign flagged for pre-click.
		if (campaign == null) {
			return;
		}
		try {
			RewardUnitSetting settingInExcuteTime = RewardSettingManager.getInstance()
					.getRewardUnitSetting(MVSDKContext.getInstance().getAppId(), mUnitId);
			if (settingInExcuteTime != null) {
				int ttcType = CommonClickControl.getVBATtcType(unitSetting.getTtc_type(), campaign);
				if (ttcType == 1 && campaign.isPreClick() && clickControl != null) {
					clickControl.preClick(campaign, false, 1);
				}
			} else {
				if (campaign.isPreClick() && campaign.getTtc_type() == 1 && clickControl != null) {
					clickControl.preClick(campaign, false, 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The flag is set first, so the impression URL, the show report, the frequency count and the
	 * unit mapping all happen at most once even if a later step throws.
	 */
	private void reportImpression() {
		try {
			if (!this.impressionReported) {
				this.impressionReported = true;
				if (this.mCampaign != null && !TextUtils.isEmpty(this.mCampaign.getImpressionURL())) {
					CommonClickControl.justDo302(this, mCampaign, mUnitId, mCampaign.getImpressionURL());
					RewardReporter.reportShow(MVSDKContext.getInstance().getContext(), mCampaign);
				}

				// The database write runs on its own thread so progress callbacks are not blocked;
				// a failure is only logged.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							FrequenceDao.getInstance(CommonSDKDBHelper.getInstance(MVRewardVideoActivity.this)).increaseImpressionCount(mCampaign.getId());
						} catch (Exception e) {
							CommonLogUtil.e("MVRewardVideoActivity", "campain can't insert db");
						}
					}
				}).start();

				// 保存广告信息到缓存
				saveUnitCampaign(mCampaign);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wires the play page controls; the mini end page and the bottom bar depend on the unit's
	 * interactive type, read at tap time.
	 */
	private void bindClickListeners() {
		try {
			// 声音监听事件绑定
			this.soundSwitch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						if (playerView != null) {

							if (soundSwitch.getStatus()) {
								// after press the soundSwitch
								soundSwitch.setSoundStatus(false);
								playerView.closeSound();
								if (!soundCloseReported) {
									soundCloseReported = true;
									RewardReporter.reportMute(MVSDKContext.getInstance().getContext(), mCampaign);
								}
							} else {
								soundSwitch.setSoundStatus(true);
								playerView.openSound();
								if (!soundOpenReported) {
									soundOpenReported = true;
									RewardReporter.reportUnmute(MVSDKContext.getInstance().getContext(), mCampaign);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			this.playingCloseLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						RewardReporter.reportPlayingClose(MVSDKContext.getInstance().getContext(), mCampaign);
						// Skip result 2 stops the player, marks it complete and runs the normal
						// end-of-play flow; any other value finishes at once, so the reward
						// depends only on whether 80% was already reached.
						if (unitSetting != null && unitSetting.getVideo_skip_result() == 2) {
							if (playerView != null) {
								playerView.stop();
								playerView.setIsComplete(true);
							}
							onPlayFinished();
						} else {
							finish();
						}
					} catch (Throwable e) {
						if (MobVistaConstans.DEBUG) {
							e.printStackTrace();
						}
					}
				}
			});
			// 绑定全屏互动
			playerView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						if (unitSetting != null) {
							int video_interactive_type = unitSetting.getVideo_interactive_type();
							// Type -2 opens the H5 page as a mini window over the paused video,
							// only for end type 2 while playing and after the http page has
							// loaded; setIsCovered keeps the player paused.
							if (video_interactive_type == -2) {
								if (mCampaign != null && mCampaign.getVideo_end_type() == END_PAGE_SWITCH_H5_OR_NATIVE && playerView != null && playerView.isPlayIng()
										&& webPageLoaded) {
									mIsMiniEndapge = true; // 标识为mini尾页
									playerView.pause();
									playerView.setIsCovered(true);
									applyPadding();
									mRlPauseClose.setVisibility(View.VISIBLE);
									mWebViewParent.setVisibility(View.VISIBLE);
									webView.setVisibility(View.VISIBLE);
									mWebViewParent.setClickable(true);
									WindVaneCallJs.getInstance().fireEvent(webView, "webviewshow", "");
								}
							} else if (video_interactive_type == -1) {
								if (playerView != null && playerView.isPlayIng() && playingBottomLayout != null) {
									if (playingBottomLayout.getVisibility() == View.VISIBLE) {
										CommonLogUtil.i("MVRewardVideoActivity", "gone playing bottom");
										hidePlayingBottom();
										cancelHideTimer();
									} else {
										CommonLogUtil.i("MVRewardVideoActivity", "show playing bottom");
										showPlayingBottom();
										scheduleHidePlayingBottom();
									}
								}
							}
						}
					} catch (Throwable e) {
						if (MobVistaConstans.DEBUG) {
							e.printStackTrace();
						}
					}
				}
			});
			// Leaves mini mode: the player resumes, the web view is hidden and the padding reset
			// to full size.
			mRlPauseClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						mIsMiniEndapge = false; // 取消mini尾页
						if (playerView != null) {
							playerView.setIsCovered(false);
							playerView.coverUnlockResume();
						}
						mWebViewParent.setVisibility(View.INVISIBLE);
						webView.setVisibility(View.INVISIBLE);
						mRlPauseClose.setVisibility(View.GONE);
						mWebViewParent.setClickable(false);
						applyPadding();
					} catch (Throwable e) {
						if (MobVistaConstans.DEBUG) {
							e.printStackTrace();
						}
					}
				}
			});
			playingInstallText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						clickTracking(false);
					} catch (Throwable e) {
						if (MobVistaConstans.DEBUG) {
							e.printStackTrace();
						}
					}
				}
			});
			h5CloseLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MVRewardVideoActivity.this.finish();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * notify the reward listener while finishing the activity.
	 */
	private void notifyRewardResult() {

		// Runs once from releaseResources: a watched video with a missed cbp draw gets onShowFail
		// and then onAdClose(false), a watched video with a hit gets onAdClose(true), and every
		// other case gets onAdClose(false).
		try {
			if (!shouldPlayVideo && watchedEnough) {
				if (rewardListener != null) {
					rewardListener.onShowFail("mediaplayer cannot play");
				}
			}
			if (shouldPlayVideo && watchedEnough) {
				callBackReward(true);
			} else {
				callBackReward(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds the views and hides the system bottom UI.
	 */
	private void setupWindow() {
		// Views must be found before initData and bindClickListeners use them; the system bars are
		// hidden over the player.
		try {

			findViews();
			if (playerView != null) {
				hideBottomUIMenu(playerView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decides by the unit's cbp rate whether the video counts for the reward.
	 */
	private boolean checkCbpHit() {
		// A cbp of 1 always passes; otherwise a random float in [0,1) above the rate fails, e.g.
		// with 0.7 a draw of 0.85 fails and 0.4 passes; no unit setting or an exception fails.
		try {
			if (unitSetting != null && unitSetting.getCbp() == 1) {
				return true;
			} else if (unitSetting != null && unitSetting.getCbp() != 1) {
				float cbp = (float) unitSetting.getCbp();
				if (new Random().nextFloat() > cbp) {
					return false;
				} else {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Hands the local or remote video address to the player.
	 */
	private boolean initPlayer() {
		// Uses the local file when the download is done and the file exists, and the encoded
		// remote URL otherwise; the buffering parameter is set only after initVFPData succeeds.
		boolean res = false;
		try {
			if (playerView == null) {
				CommonLogUtil.i("MVRewardVideoActivity", "playerView is null");
				return false;
			}

			if (downLoadTask == null) {
				CommonLogUtil.i("MVRewardVideoActivity", "==========mCampaignDownLoadTask is null");
				return false;
			}

			if (mCampaign == null) {
				CommonLogUtil.i("MVRewardVideoActivity", "campaign is null");
				return false;
			}

			String url = null;
			boolean isDownLoadFinish = downLoadTask.getState() == CampaignDownLoadTask.STATE_DONE;

			if (isDownLoadFinish) {
				url = downLoadTask.getVideoLocalPath();
				CommonLogUtil.i("MVRewardVideoActivity", "已下载完成拿本地地址");
				if (StringUtils.isNull(url) || !new File(url).exists()) {
					CommonLogUtil.i("MVRewardVideoActivity", "下载完了 但是本地地址不存在 拿网络地址");
					url = mCampaign.getVideoUrlEncode();
				}
			} else {
				CommonLogUtil.i("MVRewardVideoActivity", "尚未下载完成 直接拿网络地址");
				url = mCampaign.getVideoUrlEncode();
			}

			if (StringUtils.isNull(url)) {
				CommonLogUtil.i("MVRewardVideoActivity", "url is null");
			} else {
				res=playerView.initVFPData(url, mCampaign.getVideoUrlEncode(), this);
				if(res){
					// getVcct falls back to the default reward setting when none is loaded.
					playerView.initBufferIngParam(getVcct());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Resumes only while the play page is visible and not under the mini end page, so the covered
	 * video stays paused; the system bars are hidden again after returning.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		try {
			if (playPageLayout.getVisibility() == View.VISIBLE && playerView != null) {
				if (!mIsMiniEndapge) {
					playerView.onResume();
				}
				hideBottomUIMenu(playerView);
			}
			CommonLogUtil.i("MVRewardVideoActivity", "onresume");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Always pauses the player, whichever page is showing.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			// call player's pause method
			if (playerView != null) {
				playerView.onPause();

				CommonLogUtil.i("MVRewardVideoActivity", "==onpause==");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * if user pressed back before show end card ,he cant exit the page
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// endPageShown is set by handleVideoEndType and loadPlayableEndCard; until then back is
		// swallowed, and after that it behaves normally and finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && !endPageShown) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * view's init
	 */
	@SuppressLint("NewApi")
	private void findViews() {
		// IDs are looked up by resource name through ResourceUtil; a view that is not found stays
		// null, and an exception leaves every later field in this method unset.
		try {
			playerView =
					(PlayerView) this.findViewById(ResourceUtil.getRes(this.getApplicationContext(), "mobvista_reward_vfpv", "id"));
			this.playingBottomLayout =
					(LinearLayout) findViewById(ResourceUtil.getRes(this.getApplicationContext(), "mobvista_ll_bottom_playing", "id"));
			this.playingIconImage = (MyImageView) findViewById(ResourceUtil.getRes(this.getApplicationContext(), "mobvista_miv_icon_playing", "id"));
			this.playingDescText = (TextView) findViewById(ResourceUtil.getRes(this.getApplicationContext(), "mobvista_tv_desc_playing", "id"));
			this.playingInstallText =
					(TextView) findViewById(ResourceUtil.getRes(this.getApplicationContext(), "mobvista_tv_install_playing", "id"));
			this.webView = (WindVaneWebView) findViewById(ResourceUtil.getRes(this.getApplicationContext(), "mobvista_reward_wv_screen", "id"));
			this.soundSwitch = (SoundImageView) findViewById(ResourceUtil.getRes(this.getApplicationContext(), "mobvista_reward_sound_switch", "id"));
			this.soundText = (TextView) findViewById(ResourceUtil.getRes(this.getApplicationContext(), "mobvista_reward_tv_sound", "id"));
			this.playPageLayout =
					(RelativeLayout) findViewById(ResourceUtil.getRes(this.getApplicationContext(), "mobvista_reward_rl_play_page", "id"));
			this.playingCloseLayout =
					(RelativeLayout) findViewById(ResourceUtil.getRes(this.getApplicationContext(), "mobvista_reward_rl_playing_close", "id"));
			this.mProgressBar = (ProgressBar) this.findViewById(ResourceUtil.getRes(this.getApplicationContext(), "mobvista_reward_pb", "id"));
			this.mLlNativeEndingPage =
					(LinearLayout) this.findViewById(ResourceUtil.getRes(this.getApplicationContext(), "mobvista_reward_ll_end", "id"));
			this.mWebViewParent =
					(RelativeLayout) this.findViewById(ResourceUtil.getRes(this.getApplicationContext(), "mobvista_webview_parent", "id"));
			this.mRlPauseClose =
					(RelativeLayout) this.findViewById(ResourceUtil.getRes(this.getApplicationContext(), "mobvista_rl_pause_close", "id"));
			this.vastEndLayout =
					(RelativeLayout) findViewById(ResourceUtil.getRes(this.getApplicationContext(), "mobvista_reward_vast_end", "id"));
			this.vastEndContentLayout =
					(RelativeLayout) findViewById(ResourceUtil.getRes(this.getApplicationContext(), "mobvista_reward_vast_end_content", "id"));
			this.vastEndTitleText =
					(TextView) findViewById(ResourceUtil.getRes(this.getApplicationContext(), "mobvista_reward_vast_end_title", "id"));
			this.vastEndOkImage =
					(ImageView) findViewById(ResourceUtil.getRes(this.getApplicationContext(), "mobvista_reward_vast_end_ok_img", "id"));
			this.vastEndCloseImage =
					(ImageView) findViewById(ResourceUtil.getRes(this.getApplicationContext(), "mobvista_reward_vast_end_close_img", "id"));
			this.endWebView = (WindVaneWebView) findViewById(ResourceUtil.getRes(this.getApplicationContext(), "mobvitsa_reward_end_webview", "id"));
			this.h5CloseLayout =
					(RelativeLayout) findViewById(ResourceUtil.getRes(this.getApplicationContext(), "mobvista_reward_h5_endcard_close", "id"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * start play video.
	 */
	private void playVideo() {
		// Playable campaigns never play; a ready rate of 100 with an unfinished download jumps to
		// the end-of-play flow; otherwise the player starts at savedProgress.
		try {
			if (isPlayableWithoutVideo()) {
				CommonLogUtil.i("MVRewardVideoActivity", "playVideo init return is playable ads");

			} else if (unitSetting != null && unitSetting.getReadyRate() == READY_RATE_100
					&& downLoadTask != null && downLoadTask.getState() != CampaignDownLoadTask.STATE_DONE) {
				onPlayFinished();
				CommonLogUtil.e("MVRewardVideoActivity", "ready为100 但downstate为：" + downLoadTask.getState() + " 直接显示endcard");
			} else {

				if (playingCloseLayout != null && playingCloseLayout.getVisibility() != View.VISIBLE) {
					if (unitSetting != null) {
						int video_skip_time = unitSetting.getVideo_skip_time();
						// A skip time of 0 shows the close button before playback starts; other
						// values are checked against progress in onPlayProgress.
						if (video_skip_time == 0) {
							CommonLogUtil.i("MVRewardVideoActivity", "playVideo showclose");
							showPlayingClose();
						}
					}
				}

				// A failed player setup returns without finishing the activity.
				if (!initPlayer()) {
					CommonLogUtil.i("MVRewardVideoActivity", "player init failed");
					return;
				}
				if (playerView == null || downLoadTask == null) {
					CommonLogUtil.i("MVRewardVideoActivity", "mPlayerView == null || mCampaignDownLoadTask == null finish");
					finish();
					return;
				}
				// Clears the task's play-end flag before starting; onPlayFinished and
				// OnBufferingStar set it again.
				downLoadTask.setPlayEnd(false); // 将结束标识重置
				playerView.playVideo(savedProgress);
			}

		} catch (Exception e) {
			if (MobVistaConstans.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the H5 or native ending page.
	 */
	private void showEndingPageByType() {
		// Before playback ends (the 70% call) this only preloads the H5 end card when it
		// qualifies; after it ends it picks H5 or native, completes the notice URL and reports the
		// page type.
		try {
			if (this.mCampaign == null) {
				CommonLogUtil.e("MVRewardVideoActivity", "iconUrl is null return");
				finish();
				return;
			}

			if (!playEnded) {
				if (isShowH5EndingPage()) {
					isShowH5Page = true;
					showEndCard();
				}
			} else {
				isShowH5Page = isShowH5EndingPage();
				if (isShowH5Page) {
					showEndCard();
				} else {
					showNativeEndPage();
				}
				CommonLogUtil.i("MVRewardVideoActivity", "showEndingPageByType mIsShowH5Page:" + isShowH5Page);
				assembleNoticeUrl(); // 如果发送ready 缺少参数尾页类型则再次组装noticeurl
				reportEndingPage();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * During playback only loads the local end card once and returns, leaving the play UI alone;
	 * after playback it reuses the loaded card if the web view still holds the same local address,
	 * or loads it again.
	 */
	private void showEndCard() {
		try {
			if (mCampaign != null) {
				if (!playEnded) {
					if (needLoadEndCard) {
						if (loadEndCardUrl(mCampaign.getendcard_url())) {
							needLoadEndCard = false;
						}
					}
					return;
				}

				if (!needLoadEndCard) {
					String url = webView.getUrl();
					String localUrl = getEndCardAddress(mCampaign.getendcard_url());
					if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(localUrl) && url.equals(localUrl)) {
						WindVaneCallJs.getInstance().fireEvent(webView, "webviewshow", "");
						mWebViewParent.setVisibility(View.VISIBLE);
						webView.setVisibility(View.VISIBLE);
					} else {
						showWebEndCard();
					}
				} else {
					showWebEndCard();
				}
			} else {
				// Reached with no campaign: the web view is shown as it is, with the H5 close
				// button.
				showH5EndCardCloseImg();
				WindVaneCallJs.getInstance().fireEvent(webView, "webviewshow", "");
				mWebViewParent.setVisibility(View.VISIBLE);
				webView.setVisibility(View.VISIBLE);
			}
			// Whichever branch ran, the play UI and native end page are hidden so only the web
			// content remains.
			playingCloseLayout.setVisibility(View.GONE);
			playPageLayout.setVisibility(View.GONE);
			mLlNativeEndingPage.setVisibility(View.GONE);
			soundText.setVisibility(View.GONE);
			soundSwitch.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A successful load becomes visible from the onPageFinished file branch of loadH5EndingPage's
	 * listener, since playEnded is set; if nothing loads, the web view is shown with its close
	 * button.
	 */
	private void showWebEndCard() {
		if (!loadEndCardUrl(mCampaign.getendcard_url())) {
			showH5EndCardCloseImg();
			WindVaneCallJs.getInstance().fireEvent(webView, "webviewshow", "");
			mWebViewParent.setVisibility(View.VISIBLE);
			webView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reports which ending page type was shown.
	 */
	private void reportEndingPage() {
		// The report runs on a new thread and reads isShowH5Page when it runs, so a value changed
		// before then is the one reported.
		try {
			if (mCampaign == null || StringUtils.isNull(mUnitId)) {
				CommonLogUtil.e("MVRewardVideoActivity", "report endingpageData camp or unitid is null return");
			} else {
				new Thread() {
					public void run() {
						try {
							int pageType = ENDING_PAGE_NATIVE;
							if (isShowH5Page) {
								pageType = ENDING_PAGE_H5;
							}
							RewardReporter.reportEndPage(MVSDKContext.getInstance().getContext(), mCampaign, pageType);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Progress must equal a key exactly, e.g. with {5: u1, 15: u2} a callback at 5 fires u1 and
	 * removes it; a reportController must exist even though the call uses CommonClickControl.
	 */
	private void fireAdvImpression(int progress) {
		try {
			if (this.mCampaign != null && advImpMap != null && advImpMap.size() > 0) {
				Iterator<Map.Entry<Integer, String>> iter = advImpMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<Integer, String> entry = iter.next();
					Integer videoMile = entry.getKey();
					String url = entry.getValue();
					if (progress == videoMile.intValue() && reportController != null && !TextUtils.isEmpty(url)) {
						CommonClickControl.justDo302(this, mCampaign, mUnitId, url);
						iter.remove();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores a play error report for the notice or click URL.
	 */
	private void insertReportData(String msg) {
		// Stores one error record against the notice URL, or against the click URL when there is
		// no notice URL; with neither, nothing is stored.
		try {
			if (!TextUtils.isEmpty(noticeUrl)) {
				VideoReportData videoReportData =
						new VideoReportData("2000021", CommonDeviceUtil.getNetworkType(MVRewardVideoActivity.this), noticeUrl, msg);
				if (videoReportDao != null) {
					videoReportDao.insertRewardData(videoReportData);
				}
			} else if (!TextUtils.isEmpty(clickUrl)) {
				VideoReportData videoReportData =
						new VideoReportData("2000021", CommonDeviceUtil.getNetworkType(MVRewardVideoActivity.this), clickUrl, msg);
				if (videoReportDao != null) {
					videoReportDao.insertRewardData(videoReportData);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the video record keyed by the encoded video URL and deletes the local file, so a
	 * failed video is not reused from cache.
	 */
	private void deleteVideoCache() {
		try {
			if (downLoadTask != null) {
				// 删除视频记录
				if (downLoadTask.getCampaign() != null && !TextUtils.isEmpty(downLoadTask.getCampaign().getVideoUrlEncode())) {
					String videoKey = downLoadTask.getCampaign().getVideoUrlEncode();
					VideoDao.getInstance(CommonSDKDBHelper.getInstance(this)).delVideo(videoKey);
				}

				if (!TextUtils.isEmpty(downLoadTask.getVideoLocalPath())) {
					// 删除video
					String videoLocalPath = downLoadTask.getVideoLocalPath();
					File videoFile = new File(videoLocalPath);
					if (videoFile.exists() && videoFile.isFile()) {
						videoFile.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Player callback for a playback error.
	 */
	@Override
	public void onPlayError(String errorMsg) {
		// The end page is shown before onShowFail is sent; the campaign is then excluded for the
		// unit, its caches and file are removed, and paused downloads resume.
		try {
			playResult = NOT_COMPLAY_FINISH;
			if (!shouldPlayVideo) {
				playResult = NOT_COMPLAY_FINISH_BUCKLE;
			}
			CommonLogUtil.i("MVRewardVideoActivity", "mVideoListener.errorStr()");
			playEnded = true;
			handleVideoEndType();
			if (rewardListener != null && !errorCallbackSent) {
				rewardListener.onShowFail(errorMsg);
				errorCallbackSent = true;
			}
			insertReportData(errorMsg);
			RewardVideoController.insertExcludeId(mUnitId, mCampaign);
			if (downLoadTask != null) {
				downLoadTask.setDisPlay(true);
			}

			deleteCampaignCache();
			deleteVideoCache();

			if (DownLoadManager.getInstance() != null) {
				DownLoadManager.getInstance().continueDownLoadVideo(false);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The flag is set before the request so retries never start; the user id is Base64-encoded,
	 * and click_id carries the campaign's request id.
	 */
	private void requestAddReward() {
		try {
			if (rewardRequested) {
				CommonLogUtil.i("MVRewardVideoActivity", "之前已经通知server add info");
				return;
			}
			rewardRequested = true;
			if (mCampaign != null) {
				RewardRequest rewardRequest = new RewardRequest(this);
				CommonRequestParams params = new CommonRequestParams();
				params.add("user_id", CommonBase64Util.newBase64Encode(userId));
				params.add("cb_type", "1");
				params.add("reward_name", reward.getName());
				params.add("reward_amount", "" + this.reward.getAmount());
				params.add("unit_id", mUnitId);
				params.add("click_id", mCampaign.getRequestId());
				CommonLogUtil.e("MVRewardVideoActivity", "" + params.getParamString());
				AddRewardResponseHandler handler = new AddRewardResponseHandler(mCampaign, params, userId);
				String host = mCampaign.getHost() + "/addReward?";
				rewardRequest.get(host, params, handler);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends onAdClose with the parsed reward; isComplete comes from notifyRewardResult.
	 */
	public void callBackReward(boolean isComplete) {
		try {
			if (rewardListener != null) {
				rewardListener.onAdClose(isComplete, reward);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Set by releaseResources so onDestroy skips releasing when finish has already done it.
	 */
	private boolean released;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			CommonLogUtil.i("MVRewardVideoActivity", "onDestroy");
			if (!released) {
				releaseResources();
			}
		} catch (Throwable e) {
			if (MobVistaConstans.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Releasing in finish, not only in onDestroy, sends the close callback as soon as the activity
	 * starts finishing.
	 */
	@Override
	public void finish() {
		super.finish();
		try {
			CommonLogUtil.i("MVRewardVideoActivity", "finish");
			releaseResources();
		} catch (Throwable e) {
			if (MobVistaConstans.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The result callback goes first, while the campaign state is intact; the player, click
	 * control, hide timer and the controller's shared state are released after it.
	 */
	private void releaseResources() {
		try {
			released = true;
			notifyRewardResult();
			if (this.playerView != null) {
				this.playerView.release();
			}
			if (clickControl != null) {
				clickControl.setJump(false);
				clickControl.addTackingListener(null);
				clickControl.release();
			}
			trackingListener = null;
			cancelHideTimer();
			RewardVideoController.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the close button so the user can leave, excludes the campaign for the unit, resumes
	 * downloads, removes the campaign from the cache and marks the task's play as ended.
	 */
	@Override
	public void OnBufferingStar(String script) {
		try {
			CommonLogUtil.i("MVRewardVideoActivity", "onBufferTimeOut:" + script);
			playingCloseLayout.setVisibility(View.VISIBLE);
			RewardVideoController.insertExcludeId(mUnitId, mCampaign);
			if (DownLoadManager.getInstance() != null) {
				DownLoadManager.getInstance().continueDownLoadVideo(false);
			}
			deleteCampaignCache();
			if (downLoadTask != null) {
				downLoadTask.setPlayEnd(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the close button again unless the skip time or a zero skip time already showed it
	 * through showPlayingClose.
	 */
	@Override
	public void OnBufferingEnd() {
		try {
			CommonLogUtil.i("MVRewardVideoActivity", "OnBufferingEnd mNeedShowPlayingClose:" + mNeedShowPlayingClose);
			if (!mNeedShowPlayingClose) {
				playingCloseLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads vcct from the loaded reward setting or the default one; 0 when neither exists or an
	 * exception occurs.
	 */
	private int getVcct() {
		int result=0;
		try {
			RewardSetting rewardSetting = RewardSettingManager.getInstance().getRewardSetting();
            if (rewardSetting == null) {
            	rewardSetting = RewardSettingManager.getInstance().getDefaultRewardSetting();
            }
            
            if ( rewardSetting != null) {
                result=(int) rewardSetting.getVcct();
            }
            CommonLogUtil.i("MVRewardVideoActivity", "vcct:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Removes the task's campaign from the video campaign cache for this unit.
	 */
	private void deleteCampaignCache() {
		try {
			if (VideoCampaignCache.getInstance() != null && downLoadTask != null) {
				CampaignEx camp = downLoadTask.getCampaign();
				VideoCampaignCache.getInstance().delRewardCampaginById(camp, mUnitId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPlayStarted(int msec) {
	}

	@Override
	public void onPlayCompleted() {
		try {
			CommonLogUtil.i("MVRewardVideoActivity", "onPlayCompleted");
			onPlayFinished();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared end of playback for completion, skip with result 2 and the ready-rate path: downloads
	 * resume, the play-end flags are set and the end type is handled.
	 */
	private void onPlayFinished() {
		try {
			DownLoadManager.getInstance().continueDownLoadVideo(false);
			playEnded = true;
			if (downLoadTask != null) {
				downLoadTask.setPlayEnd(true);
			}
			handleVideoEndType();
		} catch (Throwable e) {
			if (MobVistaConstans.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the click report at most once, shared by end types 4 and 5 and by clickTracking.
	 */
	private void reportPlayEnd() {
		if (!endCardReported) {
			RewardReporter.reportClick(MVSDKContext.getInstance().getContext(), mCampaign);
			endCardReported = true;
		}
	}

	/**
	 * Also reached at 70% progress for end type 2, when showEndingPageByType only preloads;
	 * endPageShown is still set, so back works from that point.
	 */
	private void handleVideoEndType() {
		if (playingCloseLayout != null && playingCloseLayout.getVisibility() == View.VISIBLE) {
			playingCloseLayout.setVisibility(View.GONE);
		}
		endPageShown = true;
		mIsMiniEndapge = false;
		applyPadding();
		if (this.mCampaign != null) {
			videoEndType = this.mCampaign.getVideo_end_type();
		}

		switch (videoEndType) {
			case END_PAGE_SWITCH_FINISH:
				this.finish();
				break;
			case END_PAGE_SWITCH_H5_OR_NATIVE:
				showEndingPageByType();
				break;
			case END_PAGE_SWITCH_NO_IMAGE:
				showVastEnd();
				break;
			// Type 4 loads the click URL inside the activity and fires the notice URL; without a
			// campaign, web view or click URL nothing is shown.
			case END_PAGE_SWITCH_WEBVIEW_OPEN:
				if (mCampaign != null && endWebView != null && !TextUtils.isEmpty(mCampaign.getClickURL())) {
					endWebView.setVisibility(View.VISIBLE);
					RewardWebFilter filter = new RewardWebFilter();
					endWebView.setFilter(filter);
					endWebView.loadUrl(mCampaign.getClickURL());
					reportPlayEnd();
					CommonClickControl.justDo302(this, mCampaign, mUnitId, mCampaign.getNoticeUrl());
				}

				break;
			// Type 5 fires the notice URL, opens the click URL with a VIEW intent and finishes
			// whether or not the browser opened.
			case END_PAGE_SWITCH_BROWER_OPEN:
				try {

					if (this.mCampaign == null) {
						break;
					}
					reportPlayEnd();
					CommonClickControl.justDo302(this, mCampaign, mUnitId, mCampaign.getNoticeUrl());
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(mCampaign.getClickURL());
					intent.setData(content_url);
					startActivity(intent);
				} catch (Throwable e) {
					CommonLogUtil.e("",
							"can't jump to brower"
					);

				}
				this.finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Each callback updates the countdown, makes the sound controls visible, sends one-time
	 * reports and checks the 80%, 70%, skip-time and bottom-bar thresholds.
	 */
	@Override
	public void onPlayProgress(int progress, int duration) {
		int cd = duration - progress;
		try {
			currentProgress = progress;
			playResult = NOT_COMPLAY_FINISH;
			if (!shouldPlayVideo) {
				playResult = NOT_COMPLAY_FINISH_BUCKLE;
			}

			if (duration != 0 && soundText.getVisibility() != View.VISIBLE) {
				soundText.setVisibility(View.VISIBLE);
			}
			if (cd >= 0) {
				this.soundText.setText(cd + "");
			}

			if (soundSwitch != null && soundSwitch.getVisibility() != View.VISIBLE) {
				soundSwitch.setVisibility(View.VISIBLE);
			}

			if (downLoadTask != null) {
				downLoadTask.setDisPlay(true);
			}

			if (!readyCallbackSent && shouldPlayVideo && rewardListener != null) {
				rewardListener.onAdShow();
				readyCallbackSent = true;
			}

			reportImpression();
			reportOnlyImpression();
			RewardReporter.reportPlayProgress(MVSDKContext.getInstance().getContext(), mCampaign, progress, duration);
			fireAdvImpression(currentProgress);
			reportAdUrls();

			// Integer math, e.g. duration 30 gives 30*80/100 = 24, so progress 24 or more marks
			// the reward as earned and sends addReward once.
			if (currentProgress >= duration * 80 / 100) {
				watchedEnough = true;
				if (shouldPlayVideo) {
					playResult = COMPLETED_FINISH;
				} else {
					playResult = COMPLETED_FINISH_BUCKLE;
				}
				requestAddReward();
			}

			/**
			 * at 70% progress start loading the H5 ending page
			 */
			if (currentProgress == (duration * 70 / 100) && this.mCampaign != null && mCampaign.getVideo_end_type() == END_PAGE_SWITCH_H5_OR_NATIVE) {
				if (isShowH5EndingPage()) {
					handleVideoEndType();
				}
			}

			if (unitSetting != null) {

				/**
				 * show the playing close once the skip time is reached.
				 */
				if (playingCloseLayout != null && playingCloseLayout.getVisibility() != View.VISIBLE) {
					int videoSkipTime = unitSetting.getVideo_skip_time();
					CommonLogUtil.i("MVRewardVideoActivity", "videoSkipTime:" + videoSkipTime);
					// A negative skip time never shows the close button; otherwise it appears once
					// progress reaches the skip time.
					if (videoSkipTime >= 0 && progress >= videoSkipTime) {
						showPlayingClose();
					}
				}

				/**
				 * the number of seconds to the click tool bar appears
				 */
				if (playingBottomLayout != null && playingBottomLayout.getVisibility() != View.VISIBLE) {
					int video_interactive_type = unitSetting.getVideo_interactive_type();
					// Only zero or positive values are progress thresholds here; the negative
					// values -1 and -2 select the tap modes in bindClickListeners.
					if (video_interactive_type >= 0 && progress >= video_interactive_type) {
						showPlayingBottom();
					}
				}
			}

		} catch (Throwable e) {
			if (MobVistaConstans.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The flag keeps the button visible after OnBufferingEnd.
	 */
	private void showPlayingClose() {
		try {
			playingCloseLayout.setVisibility(View.VISIBLE);
			mNeedShowPlayingClose = true;
		} catch (Throwable e) {
			if (MobVistaConstans.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each ad URL is reported once in the first progress callback that has the list; empty entries
	 * are skipped.
	 */
	private void reportAdUrls() {
		try {
			if (this.mCampaign != null && mCampaign.getAdUrlList() != null && mCampaign.getAdUrlList().size() > 0) {
				if (!adUrlsReported) {
					for (String adurl : mCampaign.getAdUrlList()) {
						if (this.reportController != null && !TextUtils.isEmpty(adurl)) {
							reportController.report(adurl);
						}
					}
					adUrlsReported = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPlaySetDataSourceError(String errorMSG) {
	}

	/**
	 * Posted to the UI thread, so it can be called from any thread.
	 */
	public void showLoading() {
		try {

			runOnUiThread(new Runnable() {
				public void run() {
					if (mProgressBar != null) {
						mProgressBar.setVisibility(View.VISIBLE);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hideLoading() {
		try {

			runOnUiThread(new Runnable() {
				public void run() {
					if (mProgressBar != null) {
						mProgressBar.setVisibility(View.GONE);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs a campaign and unit id; link type 3 shows a toast, then the click report, tracking
	 * listener, click and onAdClick follow in that order.
	 */
	public void clickTracking(boolean isBrower) {
		try {
			if (this.mCampaign == null || StringUtils.isNull(mUnitId)) {
				return;
			}
			if (clickControl != null) {
				if (this.mCampaign.getLinkType() == 3) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(MVRewardVideoActivity.this.getApplicationContext(), "正在下载中,请稍后...", Toast.LENGTH_LONG).show();
							CommonLogUtil.i("MVRewardVideoActivity", "正在下载中,请稍后...");
						}
					});
				}
				reportPlayEnd();
				trackingListener = new ClickTrackingListener(isBrower);
				clickControl.addTackingListener(trackingListener);
				clickControl.click(this.mCampaign);
				notifyCampaignClick();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inner class so redirection callbacks can hide the spinner and, when created with true,
	 * finish the activity after redirection ends, whether it succeeded or failed.
	 */
	private final class ClickTrackingListener
			implements
			NativeListener.NativeTrackingListener {

		public boolean finishOnRedirect;

		public ClickTrackingListener(boolean isBrower) {

			this.finishOnRedirect = isBrower;
		}

		@Override
		public void onDismissLoading(Campaign campaign) {
		}

		@Override
		public void onDownloadFinish(Campaign campaign) {
		}

		@Override
		public void onDownloadProgress(int progress) {
		}

		@Override
		public void onDownloadStart(Campaign campaign) {
		}

		@Override
		public void onFinishRedirection(Campaign campaign, String url) {
			try {
				hideLoading();
				if (finishOnRedirect) {
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public boolean onInterceptDefaultLoadingDialog() {
			return false;
		}

		@Override
		public void onRedirectionFailed(Campaign campaign, String url) {
			try {

				hideLoading();
				if (finishOnRedirect) {
					finish();
				}

			} catch (Throwable e) {
				if (MobVistaConstans.DEBUG) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onShowLoading(Campaign campaign) {
		}

		@Override
		public void onStartRedirection(Campaign campaign, String url) {
			try {
				CommonLogUtil.e("MVRewardVideoActivity", "=====showloading");
				showLoading();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Delegates to CommonUtil; a failure is only logged.
	 */
	@SuppressLint("NewApi")
	@TargetApi(11)
	protected void hideBottomUIMenu(View view) {

		try {
			CommonUtil.hideBottomUIMenu(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 1 when there is no unit setting; 2 selects the H5 end page.
	 */
	private int getEndscreenType() {
		int endscreen_type = 1;
		try {
			if (unitSetting != null) {
				endscreen_type = unitSetting.getEndscreen_type();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return endscreen_type;
	}

	/**
	 * True only for end screen type 2 and when the H5 page has finished loading or the local end
	 * card address resolves; otherwise the native page is used.
	 */
	private boolean isShowH5EndingPage() {
		boolean isShow = false;
		try {
			int endscreen_type = getEndscreenType();
			CommonLogUtil.i("MVRewardVideoActivity", "isShowH5EndingPage endscreen_type:" + endscreen_type);
			if (endscreen_type == 2) {
				CommonLogUtil.i("MVRewardVideoActivity", "isShowH5EndingPage  mH5EndingPageHasLoadFinish:" + h5LoadFinished);
				if (!h5LoadFinished) {
					if (mCampaign == null || TextUtils.isEmpty(getEndCardAddress(mCampaign.getendcard_url()))) {// 如果没下载好那么就走native流程
						isShow = false;
					} else {
						isShow = true;
					}
				} else {
					isShow = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		CommonLogUtil.i("MVRewardVideoActivity", "isShowH5EndingPage:" + isShow);
		return isShow;
	}

	/**
	 * Plain end layout: close finishes, and OK clicks with finish-after-redirect; it always
	 * reports as native.
	 */
	private void showVastEnd() {
		this.soundText.setVisibility(View.GONE);
		this.soundSwitch.setVisibility(View.GONE);
		if (vastEndLayout != null) {
			vastEndLayout.setVisibility(View.VISIBLE);
		}
		this.isShowH5Page = false; // 无图片尾页的时候默认为false

		if (vastEndCloseImage != null) {
			vastEndCloseImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MVRewardVideoActivity.this.finish();
				}
			});
		}
		if (vastEndOkImage != null) {
			vastEndOkImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickTracking(true);
				}
			});
		}
		reportEndingPage();
	}

	/**
	 * 按屏幕方向显示原生尾页
	 */
	private void showNativeEndPage() {
		// Shown only after playback ends, and a campaign without an image finishes instead; the
		// landscape or portrait view is picked by the current orientation and the other one
		// hidden.
		View landView = null;
		View portView = null;
		endPageRequested = true;
		if (!playEnded) {
			return;
		}
		if (mCampaign == null || TextUtils.isEmpty(mCampaign.getImageUrl())) {
			finish();
			return;
		}

		this.playPageLayout.setVisibility(View.GONE);
		this.soundText.setVisibility(View.GONE);
		this.soundSwitch.setVisibility(View.GONE);

		int landId = ResourceUtil.getRes(this.getApplicationContext(), "mobvista_reward_end_land", "id");
		if (landId != 0) {
			landView = findViewById(landId);
		}
		int portId = ResourceUtil.getRes(this.getApplicationContext(), "mobvista_reward_end_hor", "id");
		if (portId != 0) {
			portView = findViewById(portId);
		}
		if (isScreenChange()) {
			if (landView != null) {
				showNativeEndCard(true, landView);
			}
			if (portView != null) {
				portView.setVisibility(View.GONE);
			}
		} else {
			if (landView != null) {
				landView.setVisibility(View.GONE);
			}
			if (portView != null) {
				showNativeEndCard(false, portView);
			}
		}

	}

	/**
	 * Whether the screen is in landscape orientation.
	 */
	public boolean isScreenChange() {
		// Defaults to true, so any orientation other than portrait counts as landscape.
		boolean result = true;
		try {
			int orientation = MVRewardVideoActivity.this.getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				result = true;
			} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Lays out the chosen native end page relative to the screen width; images use a 1200:627
	 * ratio, e.g. a 1080-wide portrait screen gets 1080/1200*627 = 564 pixels of image height.
	 */
	@SuppressLint("NewApi")
	private void showNativeEndCard(boolean isLand, View nativeEndpage) {
		endCardView = nativeEndpage;
		if (!isLand) {
			this.hideBottomUIMenu(nativeEndpage);
		}

		int desHotId = 0;
		RelativeLayout.LayoutParams desHotImgParams = null;
		if (isLand) {
			desHotImgParams = new RelativeLayout.LayoutParams(
					CommonUtil.dip2px(this.getApplicationContext(), 30), CommonUtil.dip2px(this.getApplicationContext(), 30));
			desHotId = ResourceUtil.getRes(this.getApplicationContext(), "reward_activity_ad_end_land_des_rl_hot", "id");
		} else {
			desHotImgParams = new RelativeLayout.LayoutParams(
					CommonUtil.dip2px(this.getApplicationContext(), 30), CommonUtil.dip2px(this.getApplicationContext(), 30));
			desHotId = ResourceUtil.getRes(this.getApplicationContext(), "reward_activity_ad_end_hor_des_rl_hot", "id");
		}
		if (desHotId != 0) {
			desHotImage = (ImageView) findViewById(desHotId);
		}
		if (desHotImage != null && desHotImgParams != null) {
			desHotImage.setLayoutParams(desHotImgParams);
		}

		RelativeLayout.LayoutParams mediaImgParams = null;
		RelativeLayout.LayoutParams shapeParams = null;
		int mediaImgId = 0;
		int shapeImgId = 0;
		if (isLand) {
			mediaImgId = ResourceUtil.getRes(this.getApplicationContext(), "reward_activity_ad_end_land_img_rl_img", "id");
			shapeImgId = ResourceUtil.getRes(this.getApplicationContext(), "reward_activity_ad_end_land_shape", "id");
		} else {
			mediaImgId = ResourceUtil.getRes(this.getApplicationContext(), "reward_activity_ad_end_hor_img_rl_img", "id");
		}

		if (mediaImgId != 0) {
			endImage = (ImageView) findViewById(mediaImgId);
		}
		if (shapeImgId != 0) {
			endShapeImage = (ImageView) findViewById(shapeImgId);
		}
		float screenWidth = CommonUtil.getScreenWidth(this);
		// Landscape splits the width 3:2, e.g. 2160 wide gives a 1296x677 image and an 864-wide
		// description, with the shape strip placed 20dp left of the image's right edge.
		float portImgHeight = screenWidth / 1200.0f * 627.0f;
		float imgWidth = screenWidth / 5.0f * 3.0f;
		float imgHeight = imgWidth / 1200.0f * 627.0f;
		float strokeWidth = 1.0f;
		float shapeLeftMargin = imgWidth - CommonUtil.dip2px(this.getApplicationContext(), 20.0f);
		if (isLand) {
			mediaImgParams = new RelativeLayout.LayoutParams((int) imgWidth, (int) imgHeight);
			shapeParams = new RelativeLayout.LayoutParams(
					CommonUtil.dip2px(this.getApplicationContext(), 20), RelativeLayout.LayoutParams.MATCH_PARENT);
			shapeParams.leftMargin = (int) shapeLeftMargin;
		} else {
			mediaImgParams = new RelativeLayout.LayoutParams((int) screenWidth, (int) portImgHeight);
		}
		if (mediaImgParams != null && endImage != null) {
			endImage.setLayoutParams(mediaImgParams);
		}
		if(shapeParams != null && endShapeImage != null)
			endShapeImage.setLayoutParams(shapeParams);

		CampaignImageLoadListener imageLoadListener = new CampaignImageLoadListener(3, endImage);
		CommonImageLoader.getInstance(this.getApplicationContext()).load(mCampaign.getImageUrl(), imageLoadListener);
		bindClickTracking(endImage);

		int desContentId = 0;
		RelativeLayout.LayoutParams desParams = null;
		if (isLand) {
			desContentId = ResourceUtil.getRes(this.getApplicationContext(), "reward_activity_ad_end_land_des_rl", "id");
		}
		if (desContentId != 0) {
			desLayout = (RelativeLayout) findViewById(desContentId);
		}
		float desWidth = 2.0f * (screenWidth / 5.0f);
		if (isLand) {
			desParams = new RelativeLayout.LayoutParams((int) desWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
			if (desParams != null && shapeImgId != 0) {
				desParams.addRule(RelativeLayout.RIGHT_OF, shapeImgId);
			}
		} else {
			desParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}

		if (desParams != null && desLayout != null) {
			desLayout.setLayoutParams(desParams);
		}

		/**
		 * close img
		 */
		int desCloseId = 0;
		RelativeLayout.LayoutParams desRCloseParams = null;
		int desCloseSize = CommonUtil.dip2px(this.getApplicationContext(), 30);
		int desCloseMarginTop = CommonUtil.dip2px(this.getApplicationContext(), 9);
		if (isLand) {
			desRCloseParams = new RelativeLayout.LayoutParams(desCloseSize, desCloseSize);
			desRCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else {
			desRCloseParams = new RelativeLayout.LayoutParams(desCloseSize, desCloseSize);
			desRCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		desRCloseParams.setMargins(desCloseMarginTop, desCloseMarginTop, desCloseMarginTop, desCloseMarginTop);
		if (isLand) {
			desCloseId = ResourceUtil.getRes(this.getApplicationContext(), "reward_activity_ad_end_land_des_rl_colse", "id");
		} else {
			desCloseId = ResourceUtil.getRes(this.getApplicationContext(), "reward_activity_ad_end_hor_des_rl_colse", "id");
		}
		if (desCloseId != 0) {
			endCloseImage = (ImageView) findViewById(desCloseId);
		}
		if (endCloseImage != null) {
			int desCloseImgPadding = CommonUtil.dip2px(this.getApplicationContext(), 7);
			if (desRCloseParams != null) {
				endCloseImage.setLayoutParams(desRCloseParams);
			}
			endCloseImage.setPadding(desCloseImgPadding, desCloseImgPadding, desCloseImgPadding, desCloseImgPadding);
			endCloseImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MVRewardVideoActivity.this.finish();
				}
			});
		}

		int desIconBgId = 0;
		RelativeLayout.LayoutParams desIconBgParams = null;
		if (isLand) {
			int desIconBgWidth = CommonUtil.dip2px(this.getApplicationContext(), 88);
			// The icon margin grows with the screen width, e.g. 2160 gives dip2px of 21.6.
			int desIconBgMarginTop = CommonUtil.dip2px(this.getApplicationContext(), screenWidth / 100);
			desIconBgParams = new RelativeLayout.LayoutParams(desIconBgWidth, desIconBgWidth);
			desIconBgParams.topMargin = desIconBgMarginTop;
			desIconBgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		} else {
			int desIconBgWidth = CommonUtil.dip2px(this.getApplicationContext(), 90);
			int desIconBgMarginTop = CommonUtil.dip2px(this.getApplicationContext(), 33);
			desIconBgParams = new RelativeLayout.LayoutParams(desIconBgWidth, desIconBgWidth);
			desIconBgParams.topMargin = desIconBgMarginTop;
			desIconBgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		if (isLand) {
			desIconBgId = ResourceUtil.getRes(this.getApplicationContext(), "reward_activity_ad_end_land_des_rl_icon_bg", "id");
		} else {
			desIconBgId = ResourceUtil.getRes(this.getApplicationContext(), "reward_activity_ad_end_hor_des_rl_icon_bg", "id");
		}
		if (desIconBgId != 0) {
			endIconBgImage = (ImageView) findViewById(desIconBgId);
		}
		if (desIconBgParams != null) {
			endIconBgImage.setLayoutParams(desIconBgParams);
		}

		/**
		 * show iconImage and setLayoutParams
		 */
		int desIconId = 0;
		RelativeLayout.LayoutParams desIconParams = null;
		if (isLand) {
			int desImgWidth = CommonUtil.dip2px(this.getApplicationContext(), 57);
			int desImgTopMargin = CommonUtil.dip2px(this.getApplicationContext(), 16);
			desIconParams = new RelativeLayout.LayoutParams(desImgWidth, desImgWidth);
			desIconParams.topMargin = desImgTopMargin;
			desIconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			desIconParams.addRule(RelativeLayout.ALIGN_TOP, desIconBgId);

		} else {
			int desImgWidth = CommonUtil.dip2px(this.getApplicationContext(), 56);
			int desImgTopMargin = CommonUtil.dip2px(this.getApplicationContext(), 18);
			desIconParams = new RelativeLayout.LayoutParams(desImgWidth, desImgWidth);
			desIconParams.topMargin = desImgTopMargin;
			desIconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			desIconParams.addRule(RelativeLayout.ALIGN_TOP, desIconBgId);

		}
		if (isLand) {
			desIconId = ResourceUtil.getRes(this.getApplicationContext(), "reward_activity_ad_end_land_des_rl_icon", "id");
		} else {
			desIconId = ResourceUtil.getRes(this.getApplicationContext(), "reward_activity_ad_end_hor_des_rl_icon", "id");
		}
		if (desIconId != 0) {
			endIconImage = (ImageView) findViewById(desIconId);
		}
		if (endIconImage != null && desIconParams != null) {
			endIconImage.setLayoutParams(desIconParams);
		}

		CampaignImageLoadListener iconLoadListener = new CampaignImageLoadListener(2, endIconImage);
		CommonImageLoader.getInstance(this.getApplicationContext()).load(mCampaign.getIconUrl(), iconLoadListener);
		bindClickTracking(endIconImage);

		int desTitleId = 0;
		RelativeLayout.LayoutParams titleParams = null;
		int titleTextSize = 0;
		if (isLand) {
			titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleParams.topMargin = CommonUtil.dip2px(this.getApplicationContext(), 15);
			titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			titleParams.addRule(RelativeLayout.BELOW, desIconBgId);
			titleTextSize = CommonUtil.sp2px(this.getApplicationContext(), 21);
		} else {
			titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleParams.topMargin = CommonUtil.dip2px(this.getApplicationContext(), 18);
			titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			titleParams.addRule(RelativeLayout.BELOW, desIconBgId);
			titleTextSize = CommonUtil.sp2px(this.getApplicationContext(), 24);
		}
		if (isLand) {
			desTitleId = ResourceUtil.getRes(this.getApplicationContext(), "reward_activity_ad_end_land_des_rl_title", "id");
		} else {
			desTitleId = ResourceUtil.getRes(this.getApplicationContext(), "reward_activity_ad_end_hor_des_rl_title", "id");
		}
		if (desTitleId != 0) {
			endTitleText = (TextView) findViewById(desTitleId);
		}
		if (mCampaign != null && endTitleText != null) {
			if (titleParams != null) {
				endTitleText.setLayoutParams(titleParams);
			}
			if (titleTextSize != 0) {
				endTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
			}
			endTitleText.setText(mCampaign.getAppName());
		}

		// ratingBarLayout setLayoutParams
		int desStarLayoutId = 0;
		RelativeLayout.LayoutParams ratingBarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				CommonUtil.dip2px(this.getApplicationContext(), 20));
		ratingBarLayoutParams.topMargin = CommonUtil.dip2px(this.getApplicationContext(), 5);
		ratingBarLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ratingBarLayoutParams.addRule(RelativeLayout.BELOW, desTitleId);
		if (isLand) {
			desStarLayoutId = ResourceUtil.getRes(this.getApplicationContext(), "reward_activity_ad_end_land_des_rl_star", "id");
		} else {
			desStarLayoutId = ResourceUtil.getRes(this.getApplicationContext(), "reward_activity_ad_end_hor_des_rl_star", "id");
		}
		if (desStarLayoutId != 0) {
			endStarView = (StarLevelView) findViewById(desStarLayoutId);
		}
		if (mCampaign != null && endStarView != null) {
			if (ratingBarLayoutParams != null) {
				endStarView.setLayoutParams(ratingBarLayoutParams);
			}
			// A rating of zero or less shows 5 stars; old stars are cleared first so repeat calls
			// after a rotation start fresh.
			double rating = mCampaign.getRating();
			if (rating <= 0)
				rating = 5.0d;
			endStarView.removeAllViews();
			endStarView.initScore(rating);
		}

		int desDescId = 0;
		RelativeLayout.LayoutParams desDescParams = null;
		float desDescTextSize = 0;
		if (isLand) {
			desDescParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			desDescParams.leftMargin = CommonUtil.dip2px(this.getApplicationContext(), 30);
			desDescParams.rightMargin = CommonUtil.dip2px(this.getApplicationContext(), 30);
			desDescParams.topMargin = CommonUtil.dip2px(this.getApplicationContext(), screenWidth / 160);
			desDescParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			desDescParams.addRule(RelativeLayout.BELOW, desStarLayoutId);
			desDescTextSize = CommonUtil.sp2px(this.getApplicationContext(), 15);
		} else {
			desDescParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			desDescParams.leftMargin = CommonUtil.dip2px(this.getApplicationContext(), 24);
			desDescParams.rightMargin = CommonUtil.dip2px(this.getApplicationContext(), 24);
			desDescParams.topMargin = CommonUtil.dip2px(this.getApplicationContext(), screenWidth / 60);
			desDescParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			desDescParams.addRule(RelativeLayout.BELOW, desStarLayoutId);
			desDescTextSize = CommonUtil.sp2px(this.getApplicationContext(), 18);
		}
		if (isLand) {
			desDescId = ResourceUtil.getRes(this.getApplicationContext(), "reward_activity_ad_end_land_des_rl_des", "id");
		} else {
			desDescId = ResourceUtil.getRes(this.getApplicationContext(), "reward_activity_ad_end_hor_des_rl_des", "id");
		}
		if (desDescId != 0) {
			endDescText = (TextView) findViewById(desDescId);
		}
		if (mCampaign != null && endDescText != null) {
			if (desDescParams != null) {
				endDescText.setLayoutParams(desDescParams);
			}
			if (desDescTextSize != 0) {
				endDescText.setTextSize(TypedValue.COMPLEX_UNIT_PX, desDescTextSize);
			}
			endDescText.setText(mCampaign.getAppDesc());
		}

		// gray line setLayoutParams
		int desLineId = 0;
		RelativeLayout.LayoutParams desLineParams = null;
		if (isLand) {
			desLineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					CommonUtil.dip2px(this.getApplicationContext(), strokeWidth));
			desLineParams.topMargin = CommonUtil.dip2px(this.getApplicationContext(), screenWidth / 100);
			desLineParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			desLineParams.addRule(RelativeLayout.BELOW, desDescId);
		} else {
			desLineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					CommonUtil.dip2px(this.getApplicationContext(), strokeWidth));
			desLineParams.topMargin = CommonUtil.dip2px(this.getApplicationContext(), screenWidth / 30);
			desLineParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			desLineParams.addRule(RelativeLayout.BELOW, desDescId);
		}
		if (isLand) {
			desLineId = ResourceUtil.getRes(this.getApplicationContext(), "reward_activity_ad_end_land_des_rl_gray_line", "id");
		} else {
			desLineId = ResourceUtil.getRes(this.getApplicationContext(), "reward_activity_ad_end_hor_des_rl_gray_line", "id");
		}
		if (desLineId != 0) {
			endGrayLine = (LinearLayout) findViewById(desLineId);
		}
		if (endGrayLine != null && desLineParams != null) {
			endGrayLine.setLayoutParams(desLineParams);
		}

		/**
		 * show CtaTextView and set Layout
		 */
		int desCTAId = 0;
		RelativeLayout.LayoutParams desCTAParam = null;
		if (isLand) {
			int loaderCtaWidth = CommonUtil.dip2px(this.getApplicationContext(), 248);
			int loaderCtaHeight = CommonUtil.dip2px(this.getApplicationContext(), 40);
			int loaderCtaMarginTop = CommonUtil.dip2px(this.getApplicationContext(), 15);
			int loaderCtaLeftMargin = CommonUtil.dip2px(this.getApplicationContext(), 15);
			int loaderCtaRightMargin = CommonUtil.dip2px(this.getApplicationContext(), 15);
			desCTAParam = new RelativeLayout.LayoutParams(loaderCtaWidth, loaderCtaHeight);
			desCTAParam.topMargin = loaderCtaMarginTop;
			desCTAParam.rightMargin = loaderCtaRightMargin;
			desCTAParam.leftMargin = loaderCtaLeftMargin;
			desCTAParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			desCTAParam.addRule(RelativeLayout.BELOW, desLineId);
		} else {
			int loaderCtaWidth = CommonUtil.dip2px(this.getApplicationContext(), 336);
			int loaderCtaHeight = CommonUtil.dip2px(this.getApplicationContext(), 40);
			int loaderCtaMarginTop = CommonUtil.dip2px(this.getApplicationContext(), 12);
			int loaderCtaMarginLeft = CommonUtil.dip2px(this.getApplicationContext(), 12);
			int loaderCtaMarginRight = CommonUtil.dip2px(this.getApplicationContext(), 12);
			desCTAParam = new RelativeLayout.LayoutParams(loaderCtaWidth, loaderCtaHeight);
			desCTAParam.topMargin = loaderCtaMarginTop;
			desCTAParam.rightMargin = loaderCtaMarginRight;
			desCTAParam.leftMargin = loaderCtaMarginLeft;
			desCTAParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			desCTAParam.addRule(RelativeLayout.BELOW, desLineId);
		}
		if (isLand) {
			desCTAId = ResourceUtil.getRes(this.getApplicationContext(), "reward_activity_ad_end_land_des_rl_cta", "id");
		} else {
			desCTAId = ResourceUtil.getRes(this.getApplicationContext(), "reward_activity_ad_end_hor_des_rl_cta", "id");
		}
		if (desCTAId != 0) {
			endCtaText = (TextView) findViewById(desCTAId);
		}
		if (mCampaign != null && endCtaText != null) {
			if (desCTAParam != null) {
				endCtaText.setLayoutParams(desCTAParam);
			}
			endCtaText.setText(mCampaign.getAdCall());
		}
		// The CTA gets a click handler even when the campaign or text view is missing;
		// bindClickTracking skips a null view.
		bindClickTracking(endCtaText);
		endCardView.setVisibility(View.VISIBLE);
	}

	/**
	 * Every bound view sends a click without finishing on redirect.
	 */
	private void bindClickTracking(View v) {
		if (v != null) {
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clickTracking(false);
				}
			});
		}
	}

	/**
	 * A fresh Timer is made each time because a cancelled Timer cannot schedule new tasks; the
	 * task runs on the timer thread, and hidePlayingBottom moves the view change onto the UI
	 * thread.
	 */
	private void scheduleHidePlayingBottom() {
		try {
			cancelHideTimer();
			hideBottomTimer = new Timer();
			TimerTask timerTask = new TimerTask() {

				@Override
				public void run() {
					try {
						hidePlayingBottom();
					} catch (Throwable e) {
						if (MobVistaConstans.DEBUG) {
							e.printStackTrace();
						}
					}
				}
			};
			hideBottomTimer.schedule(timerTask, INTERVAL_TIME_GONE_DUR_VIEW);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void cancelHideTimer() {
		try {
			if (hideBottomTimer != null) {
				hideBottomTimer.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes the sound switch clickable again; showPlayingBottom turns its clicks off while the bar
	 * is visible.
	 */
	private void hidePlayingBottom() {
		try {
			this.runOnUiThread(new Runnable() {
				public void run() {
					try {
						if (playingBottomLayout != null)
							playingBottomLayout.setVisibility(View.GONE);
						if (soundSwitch != null) {
							soundSwitch.setClickable(true);
						}
					} catch (Throwable e) {
						if (MobVistaConstans.DEBUG) {
							e.printStackTrace();
						}
					}
				}
			});
		} catch (Throwable e) {
			if (MobVistaConstans.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	private void showPlayingBottom() {
		try {
			this.runOnUiThread(new Runnable() {
				public void run() {
					try {
						if (playingBottomLayout != null)
							playingBottomLayout.setVisibility(View.VISIBLE);
						if (soundSwitch != null) {
							soundSwitch.setClickable(false);
						}
					} catch (Throwable e) {
						if (MobVistaConstans.DEBUG) {
							e.printStackTrace();
						}
					}
				}
			});
		} catch (Throwable e) {
			if (MobVistaConstans.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	// playable_ads_without_video == 2 means a playable ad without a video
	private boolean isPlayableWithoutVideo() {
		// Checked in several places to skip the video, the bottom bar and the H5 preload for
		// playable campaigns.
		try {
			if (mCampaign != null && mCampaign.getPlayable_ads_without_video() == 2) {
				CommonLogUtil.i("MVRewardVideoActivity",
						"mCampaign.getPlayable_ads_without_video():" + mCampaign.getPlayable_ads_without_video());
				return true;
			}
		} catch (Throwable e) {
			if (MobVistaConstans.DEBUG) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Replaces the playing close button with the H5 close button, whose click finishes the
	 * activity.
	 */
	public void showH5EndCardCloseImg() {
		if (playingCloseLayout != null && playingCloseLayout.getVisibility() == View.VISIBLE) {
			playingCloseLayout.setVisibility(View.GONE);
		}

		if (h5CloseLayout != null && h5CloseLayout.getVisibility() != View.VISIBLE) {
			h5CloseLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * True once a local address resolves and a load has started in webView; the page itself loads
	 * asynchronously.
	 */
	private boolean loadEndCardUrl(String endCardUrl) {
		boolean isLoadEndCard = false;
		try {
			String locationUrl = null;
			if (!TextUtils.isEmpty(endCardUrl)) {
				locationUrl = getEndCardAddress(endCardUrl);
			}
			if (!TextUtils.isEmpty(locationUrl)) {
				if (webView != null) {
					webView.loadUrl(locationUrl);
					isLoadEndCard = true;
				}
			}
		} catch (Throwable e) {
			CommonLogUtil.e("MVRewardVideoActivity",
					"Endcard load zip failed"
			);
		}
		return isLoadEndCard;
	}

	/**
	 * Returns null for an empty URL, an unresolved resource or an exception.
	 */
	private String getEndCardAddress(String endCardUrl) {
		String locationUrl = null;
		try {
			if (!TextUtils.isEmpty(endCardUrl)) {
				locationUrl = H5DownLoadManager.getInstance().getResAddress(endCardUrl);
			}
		} catch (Throwable e) {
			CommonLogUtil.e("MVRewardVideoActivity",
					"Endcard load zip failed"
			);
		}
		return locationUrl;
	}

}
