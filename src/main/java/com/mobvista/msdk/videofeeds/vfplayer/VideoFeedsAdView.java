/*
 * Renders one video-feed ad as a LinearLayout: it inflates a layout looked up by name, fills the
 * icon, title, rating, description and call-to-action from the campaign of a download task, sizes
 * the player to the video's aspect ratio and routes clicks to a click controller. The host passes
 * everything in through setDatas, which runs initPlayer, bindData, initClickListeners and
 * handleVba in that order once a task with a campaign is present. initPlayer picks a local file or
 * a remote URL and sets dataReady. The first onAttachedToWindow then calls play, which applies the
 * unit's autoplay setting. pause, resume, start and release forward to the player view, and the
 * isPaused and autoPlayed flags decide whether window-focus changes add or remove the video
 * surface.
 */
package com.mobvista.msdk.videofeeds.vfplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobvista.msdk.base.common.image.CommonImageLoader;
import com.mobvista.msdk.base.common.image.CommonImageLoaderListener;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.base.utils.CommonLogUtil;
import com.mobvista.msdk.base.utils.CommonUtil;
import com.mobvista.msdk.base.utils.ResourceUtil;
import com.mobvista.msdk.click.CommonClickControl;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.NativeListener;
import com.mobvista.msdk.setting.UnitSetting;
import com.mobvista.msdk.videocommon.cache.VideoCampaignCache;
import com.mobvista.msdk.videocommon.download.CampaignDownLoadTask;
import com.mobvista.msdk.videocommon.view.MyImageView;
import com.mobvista.msdk.videocommon.view.StarLevelView;
import com.mobvista.msdk.videofeeds.common.VideoFeedsConstants;
import com.mobvista.msdk.videofeeds.listener.VideoFeedsAdListener;
import com.mobvista.msdk.videofeeds.listener.VideoFeedsPlayerListener;
import com.mobvista.msdk.videofeeds.manager.VideoFeedsManager;

import java.io.File;
import java.util.Map;

public class VideoFeedsAdView extends LinearLayout {
    public static final String INTENT_FILTERN_ACTION = "com.mobvista.msdk.adview";
    public static final String INTENT_DATA_CUR_POSITION = "cur_position";

    private static final String TAG = VideoFeedsAdView.class.getName();
    /**
     * Fallback video size used by adjustPlayerHeight when the campaign's resolution is missing or
     * unparsable, and fallback width when the screen width is not positive; together they give a
     * 16:9 box.
     */
    public static final float WIDTH_DEFAUL = 1280;
    public static final float HEIGHT_DEFAUL = 720;

    private String unitId;
    private Context context;
    private LinearLayout mainLayout;
    private MyImageView iconView;
    private TextView titleView;
    private StarLevelView starLevel;
    private TextView descView;
    private TextView ctaView;
    private VideoFeedsPlayerView playerView;
    /**
     * Set after the first play() from onAttachedToWindow, so a later re-attach does not start
     * playback again; it also enables the surface handling in onWindowFocusChanged.
     */
    private boolean autoPlayed = false;
    /**
     * Set by pause() and cleared by start() and resume(); while true, focus changes leave the
     * player's surface untouched.
     */
    private boolean isPaused = false;
    /**
     * Set by initView when the layout id is -1; from then on every child view field stays null.
     */
    private boolean resourceMissing = false;
    /**
     * Result of playerView.initVFPData; it stays false until a non-empty play URL has been
     * accepted.
     */
    private boolean dataReady;
    /**
     * Kept across calls: initPlayer recomputes it only when both downloadTask and campaign are
     * set.
     */
    private String playUrl;

    /**
     * Icon bitmap delivered by the image loader; release() drops it and clears the icon view.
     */
    private Bitmap coverBitmap;
    private VideoFeedsAdListener feedsListener;
    private UnitSetting unitSetting;
    private CommonClickControl clickControl;
    private CampaignDownLoadTask downloadTask;
    private VideoFeedsPlayerListener playerListener;
    private CampaignEx campaign;

    public VideoFeedsAdView(Context context) {
        super(context);
        initView(context);
    }

    public VideoFeedsAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Called from both constructors, before setDatas can supply a listener. Every child id is
     * resolved by name through ResourceUtil, and any exception during inflation is printed and
     * swallowed.
     */
    private void initView(Context context) {
        try {
            this.context = context;
            View layoutView;
            // A result of -1 means the layout was not found by name. The view is then flagged
            // resourceMissing, and setDatas only reports the error to the listener it is given,
            // since no child views exist.
            int layoutId = ResourceUtil.getRes(context, "mobvista_feeds_ad_view", "layout");
            if (layoutId != -1) {
                layoutView = View.inflate(context, layoutId, null);

                mainLayout = (LinearLayout) layoutView.findViewById(ResourceUtil.getRes(context, "mobvista_feeds_ll_main", "id"));
                iconView = (MyImageView) layoutView.findViewById(ResourceUtil.getRes(context, "mobvista_feeds_iv_icon", "id"));
                titleView = (TextView) layoutView.findViewById(ResourceUtil.getRes(context, "mobvista_feeds_tv_appName", "id"));
                starLevel = (StarLevelView) layoutView.findViewById(ResourceUtil.getRes(context, "mobvista_feeds_sv_level", "id"));
                descView = (TextView) layoutView.findViewById(ResourceUtil.getRes(context, "mobvista_feeds_tv_desc", "id"));
                ctaView = (TextView) layoutView.findViewById(ResourceUtil.getRes(context, "mobvista_feeds_tv_cta", "id"));
                playerView = (VideoFeedsPlayerView) layoutView.findViewById(ResourceUtil.getRes(context, "mobvista_feeds_vfpv", "id"));
                // The layout is inflated with a null parent, so the MATCH_PARENT size given here
                // is what makes it fill this view.
                addView(layoutView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            } else {
                resourceMissing = true;
                CommonLogUtil.e(TAG, "not found resource");

                if (feedsListener != null) {
                    feedsListener.onError("not found resource");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            CommonLogUtil.i(TAG, "onDetachedFromWindow");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            CommonLogUtil.i(TAG, "onAttachedToWindow");
            if (dataReady) {
                if (!autoPlayed) {
                    play();
                    autoPlayed = true;
                }
            } else {
                if (feedsListener != null) {
                    feedsListener.onError("player init error");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        try {
            CommonLogUtil.i(TAG, "=============onWindowFocusChanged hasWindowFocus:" + hasWindowFocus);
            if (dataReady && autoPlayed && !isPaused) {
                if (hasWindowFocus) {
                    CommonLogUtil.e(TAG, "onWindowFocusChanged start ");
                    playerView.addSurfaceView();
                } else {
                    CommonLogUtil.e(TAG, "onWindowFocusChanged pause 暂停");
                    playerView.removeSurface();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * dataReady is reset first, so calling setDatas again with an unusable URL leaves the view not
     * ready. The new VideoFeedsPlayerListener is registered in VideoFeedsManager.playerListeners
     * under unitId, but only when unitId is non-empty.
     */
    private void initPlayer() {
        try {
            dataReady = false;
            if (playerView != null) {
                playerListener = new VideoFeedsPlayerListener(downloadTask, context, campaign, unitId, feedsListener);
                if (VideoFeedsManager.playerListeners != null && !TextUtils.isEmpty(unitId) && playerListener != null) {
                    VideoFeedsManager.playerListeners.put(unitId, playerListener);
                }
                if (downloadTask != null && campaign != null) {
                    playUrl = getPlayUrl();
                }
                if (!TextUtils.isEmpty(playUrl)) {
                    dataReady = playerView.initVFPData(playUrl, campaign, playerListener);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers the downloaded file. If the task is STATE_DONE and its local path exists, that path
     * is used. If the task is done but the path is empty or the file is gone, the campaign's
     * encoded remote URL is used. If the task is not done, the remote URL is used, or null when it
     * is empty. Any exception yields "". initPlayer treats null and "" alike as not playable.
     */
    private String getPlayUrl() {
        String videoUrl = null;
        try {
            if (downloadTask != null && campaign != null) {
                int state = downloadTask.getState();
                if (state == CampaignDownLoadTask.STATE_DONE) {
                    CommonLogUtil.i(TAG, "进来的时候 发现已经下载好 获取本地文件地址");
                    videoUrl = downloadTask.getVideoLocalPath();
                    if (TextUtils.isEmpty(videoUrl) || !new File(videoUrl).exists()) {
                        CommonLogUtil.i(TAG, "localurl为空 或者本地文件 不存在 获取网络url");
                        videoUrl = campaign.getVideoUrlEncode();
                    }
                } else {
                    CommonLogUtil.i(TAG, "进来的时候 没有下载好 获取网络url");
                    if (TextUtils.isEmpty(campaign.getVideoUrlEncode())) {
                        CommonLogUtil.i(TAG, "获取videoUrl为空");
                    } else {
                        videoUrl = campaign.getVideoUrlEncode();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            videoUrl = "";
        }
        return videoUrl;
    }

    /**
     * Runs only once dataReady is true. It asks VideoCampaignCache to delete this campaign for
     * unitId, marks the task as displayed and not yet finished, and lets handleAutoPlay choose
     * between starting and showing the tap-to-play view. markPlayEnd later sets the finished flag
     * back to true.
     */
    public void play() {
        try {
            if (playerView != null && dataReady) {
                removeRewardCampaign();
                if (downloadTask != null) {
                    downloadTask.setDisPlay(true);
                }
                downloadTask.setPlayEnd(false);
                handleAutoPlay();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * autoPlayType defaults to 1 when no UnitSetting was supplied. 1 plays only on Wi-Fi, 2 shows
     * the play-end view, 3 always plays, and any other value shows the play-end view. For example,
     * isAutoPlay() returning 1 on mobile data leads to showPlayEndView().
     */
    private void handleAutoPlay() {
        try {
            int autoPlayType = 1;
            if (unitSetting != null) {
                autoPlayType = unitSetting.isAutoPlay();
                CommonLogUtil.i(TAG, "========autoPlayType：" + autoPlayType);
            }
            if (autoPlayType == 1) {
                // wifi下自动播放
                if (isWifiConnected()) {
                    CommonLogUtil.i(TAG, "========wifi下自动播放");
                    playerView.playVideo(0);
                } else {
                    CommonLogUtil.i(TAG, "========wifi下自动播放 但目前不是wifi环境 现在为点击播放");
                    playerView.showPlayEndView();
                }
            } else if (autoPlayType == 2) {
                CommonLogUtil.i(TAG, "========点击播放");
                playerView.showPlayEndView();
            } else if (autoPlayType == 3) {
                CommonLogUtil.i(TAG, "========自动播放");
                playerView.playVideo(0);
            } else {
                CommonLogUtil.i(TAG, "=======else 点击播放");
                playerView.showPlayEndView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when there is no context or the check throws, so type 1 then falls back to the
     * play-end view.
     */
    private boolean isWifiConnected() {
        boolean isWifi = false;
        try {
            if (getContext() != null) {
                isWifi = CommonUtil.isWifiConnect(getContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isWifi;
    }

    /**
     * Clearing isPaused re-enables surface handling on focus changes.
     */
    public void start() {
        try {
            isPaused = false;
            if (playerView != null) {
                playerView.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resume() {
        try {
            isPaused = false;
            if (playerView != null) {
                CommonLogUtil.i(TAG, "onResume========");
                playerView.onResume();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting isPaused before pausing the player keeps a later focus gain from re-adding the
     * surface while paused. Unlike most methods here, it catches Throwable.
     */
    public void pause() {
        try {
            isPaused = true;
            if (playerView != null) {
                playerView.pause();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the player first, then clears the icon and drops the bitmap reference when it has
     * not been recycled, and finally marks the task's playback as ended.
     */
    public void release() {
        try {
            if (playerView != null) {
                playerView.release();
            }
            if (coverBitmap != null && !coverBitmap.isRecycled()) {
                iconView.setImageBitmap(null);
                coverBitmap = null;
            }
            markPlayEnd();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void markPlayEnd() {
        try {
            if (downloadTask != null) {
                downloadTask.setPlayEnd(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the keys before doing any setup, because initPlayer needs unitId, feedsListener and
     * downloadTask to be set already. unit_id must be a String, and the listener, setting and task
     * are kept only if they have the expected type. Setup runs only when the task returns a
     * non-null campaign. With no task, the fields are stored but dataReady stays false, so
     * attaching reports "player init error". An exception anywhere, such as a bad style value in
     * bindData, stops the remaining steps, which are caught and printed here.
     */
    public void setDatas(Map<String, Object> datas) {
        try {
            // When the layout failed to load, the child views would be null: only the error reaches
            // the listener, which the constructor could not have yet.
            if (!resourceMissing) {
                if (datas != null) {
                    if (datas.containsKey("unit_id")) {
                        Object o = datas.get("unit_id");
                        if (o instanceof String) {
                            unitId = (String) o;
                        } else {
                            CommonLogUtil.e(TAG, "unitId error format");
                        }
                    }
                    if (datas.containsKey(VideoFeedsConstants.KEY_AD_LISTENER)) {
                        Object listener = datas.get(VideoFeedsConstants.KEY_AD_LISTENER);
                        if (listener != null && listener instanceof VideoFeedsAdListener) {
                            this.feedsListener = (VideoFeedsAdListener) listener;
                        }
                    }
                    if (datas.containsKey(VideoFeedsConstants.KEY_UNIT_SETTING)) {
                        Object setting = datas.get(VideoFeedsConstants.KEY_UNIT_SETTING);
                        if (setting != null && setting instanceof UnitSetting) {
                            this.unitSetting = (UnitSetting) setting;
                        }
                    }
                    if (datas.containsKey(VideoFeedsConstants.KEY_DOWNLOAD_TASK)) {
                        Object feedsDownloadTask = datas.get(VideoFeedsConstants.KEY_DOWNLOAD_TASK);
                        if (feedsDownloadTask != null && feedsDownloadTask instanceof CampaignDownLoadTask) {
                            this.downloadTask = (CampaignDownLoadTask) feedsDownloadTask;
                            if (downloadTask != null) {
                                CampaignEx campaignEx = downloadTask.getCampaign();
                                if (campaignEx != null) {
                                    this.campaign = campaignEx;
                                    initPlayer();
                                    // bindData, initClickListeners and handleVba all assume
                                    // campaign is non-null, which is checked just above.
                                    bindData(datas);
                                    initClickListeners();
                                    handleVba();
                                }
                            }
                        }
                    }
                } else {
                    CommonLogUtil.i(TAG, "数据设置失败");
                }
            } else if (datas != null && datas.get(VideoFeedsConstants.KEY_AD_LISTENER) instanceof VideoFeedsAdListener) {
                ((VideoFeedsAdListener) datas.get(VideoFeedsConstants.KEY_AD_LISTENER)).onError("not found resource");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the views from campaign and applies optional style keys. Every style value must be an
     * Integer: colours and backgrounds are resource ids, sizes are pixels, and font codes run from
     * 1 to 5. A value of another type throws a ClassCastException, which propagates to setDatas
     * and skips the click and pre-click setup.
     */
    private void bindData(Map<String, Object> datas) {
        if (datas != null) {
            // icon
            if (!TextUtils.isEmpty(campaign.getIconUrl())) {
                // The icon loads asynchronously, so it can arrive after the text has been set. A
                // failed load leaves the layout's default image.
                CommonImageLoader.getInstance(getContext()).load(campaign.getIconUrl(), new CommonImageLoaderListener() {

                    @Override
                    public void onSuccessLoad(Bitmap bitmap, String url) {
                        if (bitmap != null) {
                            if (iconView != null) {
                                coverBitmap = bitmap;
                                iconView.setImageBitmap(coverBitmap);
                            }
                        }
                    }

                    @Override
                    public void onFailedLoad(String url, String message) {
                    }
                });
            }

            // title
            titleView.setText(campaign.getAppName() + "");
            // cta
            ctaView.setText(campaign.getAdCall() + "");
            // desc
            descView.setText(campaign.getAppDesc() + "");
            // star
            double rating = campaign.getRating();
            // A missing or non-positive rating is shown as 5 stars rather than empty.
            if (rating <= 0) {
                rating = 5;
            }
            starLevel.initScore(rating);


            // setting ui
            if (datas.containsKey("video_feeds_main_color")) {
                int vfMainColorResId = (Integer) datas.get("video_feeds_main_color");
                mainLayout.setBackgroundResource(vfMainColorResId);
            }

            if (datas.containsKey("video_feeds_cta_color")) {
                int vfCtaColorResId = (Integer) datas.get("video_feeds_cta_color");
                ctaView.setBackgroundResource(vfCtaColorResId);
            }

            if (datas.containsKey("video_feeds_desc_font")) {
                int vfDescFontType = (Integer) datas.get("video_feeds_desc_font");
                // Font codes: 1 DEFAULT, 2 DEFAULT_BOLD, 3 MONOSPACE, 4 SANS_SERIF, 5 SERIF; any
                // other code keeps the layout's typeface. The title switch below uses the same
                // mapping.
                switch (vfDescFontType) {
                    case 1:
                        descView.setTypeface(android.graphics.Typeface.DEFAULT);
                        break;
                    case 2:
                        descView.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
                        break;
                    case 3:
                        descView.setTypeface(android.graphics.Typeface.MONOSPACE);
                        break;
                    case 4:
                        descView.setTypeface(android.graphics.Typeface.SANS_SERIF);
                        break;
                    case 5:
                        descView.setTypeface(android.graphics.Typeface.SERIF);
                        break;
                    default:
                        break;
                }
            }

            if (datas.containsKey("video_feeds_desc_size")) {
                int vfDescSize = (Integer) datas.get("video_feeds_desc_size");
                // The size is applied in raw pixels, so the caller must scale it for screen
                // density.
                descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, vfDescSize);
            }

            if (datas.containsKey("video_feeds_desc_color")) {
                int vfDescColorResId = (Integer) datas.get("video_feeds_desc_color");
                // The value is a colour resource id, not a colour, and is resolved through
                // getResources().
                descView.setTextColor(getResources().getColor(vfDescColorResId));
            }

            if (datas.containsKey("video_feeds_title_font")) {
                int vfTitleFontType = (Integer) datas.get("video_feeds_title_font");
                switch (vfTitleFontType) {
                    case 1:
                        titleView.setTypeface(android.graphics.Typeface.DEFAULT);
                        break;
                    case 2:
                        titleView.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
                        break;
                    case 3:
                        titleView.setTypeface(android.graphics.Typeface.MONOSPACE);
                        break;
                    case 4:
                        titleView.setTypeface(android.graphics.Typeface.SANS_SERIF);
                        break;
                    case 5:
                        titleView.setTypeface(android.graphics.Typeface.SERIF);
                        break;
                    default:
                        break;
                }
            }

            if (datas.containsKey("video_feeds_title_size")) {
                int vfTitleSize = (Integer) datas.get("video_feeds_title_size");
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, vfTitleSize);
            }

            if (datas.containsKey("video_feeds_title_color")) {
                int vfTitleColorResId = (Integer) datas.get("video_feeds_title_color");
                titleView.setTextColor(getResources().getColor(vfTitleColorResId));
            }

            adjustPlayerHeight();
        }
    }

    /**
     * Sets the player height to screenWidth × videoHeight / videoWidth. For example, "640x480" on
     * a 1080-pixel-wide screen gives 1080 × 480 / 640 = 810. A missing resolution uses 1280x720,
     * giving 607.5, which is truncated to 607. The string is split on a lowercase "x", so any
     * other separator falls back to the defaults.
     */
    private void adjustPlayerHeight() {
        try {
            float videoWidth = 0;
            float videoHeight = 0;
            String videoResolution = campaign.getVideoResolution();
            if (!TextUtils.isEmpty(videoResolution)) {
                CommonLogUtil.e(TAG, "videoResolution:" + videoResolution);
                String[] sizes = videoResolution.split("x");
                if (sizes != null && sizes.length > 1) {
                    videoWidth = parseSize(sizes[0]);
                    videoHeight = parseSize(sizes[1]);
                }
            }
            if (videoWidth <= 0) {
                videoWidth = WIDTH_DEFAUL;
            }
            if (videoHeight <= 0) {
                videoHeight = HEIGHT_DEFAUL;
            }
            float adWidth = CommonUtil.getScreenWidth(getContext());
            if (adWidth <= 0) {
                adWidth = WIDTH_DEFAUL;
            }

            // keep the video's aspect ratio across the full screen width
            float adHeight = (adWidth * videoHeight) / videoWidth;
            // Requires the player's parent in the layout to be a FrameLayout; otherwise the cast
            // throws, the exception is swallowed and the height stays as inflated.
            FrameLayout.LayoutParams playerParams = (FrameLayout.LayoutParams) playerView.getLayoutParams();
            playerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            playerParams.height = (int) adHeight;
            playerView.setLayoutParams(playerParams);
            CommonLogUtil.e(TAG, "adView width:" + adWidth + " height:" + (int) adHeight + "  getWidth:" + playerView.getWidth());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns 0 for empty or non-numeric text, and that 0 makes adjustPlayerHeight use the default
     * size.
     */
    private float parseSize(String size) {
        float videoSize = 0;
        try {
            if (!TextUtils.isEmpty(size)) {
                videoSize = Float.parseFloat(size);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoSize;
    }

    /**
     * The controller is created with the current unitId, so clicks are attributed to the unit set
     * in setDatas. The whole ad body and the call-to-action share one listener.
     */
    private void initClickListeners() {
        if (getContext() != null) {
            clickControl = new CommonClickControl(getContext(), unitId);
            mainLayout.setOnClickListener(mOnClickListener);
            ctaView.setOnClickListener(mOnClickListener);
        }
    }

    /**
     * Called from play(), so this campaign is deleted from VideoCampaignCache for unitId once it
     * is actually shown.
     */
    private void removeRewardCampaign() {
        try {
            if (VideoCampaignCache.getInstance() != null && campaign != null) {
                VideoCampaignCache.getInstance().delRewardCampaginById(campaign, unitId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the campaign's package is already installed or any input is missing. A
     * pre-click runs only when getVBATtcType returns 1 for the unit's ttc type and the campaign
     * reports isPreClick(). It uses a fresh CommonClickControl, separate from the one handling
     * taps.
     */
    private void handleVba() {
        try {
            CommonLogUtil.i(TAG, "开始处理vba");
            if (campaign != null && unitSetting != null && context != null) {
                // 安装了 无需后续事务
                boolean isInstalled = CommonUtil.isAppInstalled(context, campaign.getPackageName());
                if (isInstalled) {
                    return;
                }
                // 判断是否满足预加载条件
                int ttcType = CommonClickControl.getVBATtcType(unitSetting.getTtc_type(), campaign);
                if (ttcType == 1 && campaign.isPreClick()) {
                    CommonClickControl preClickControl = new CommonClickControl(context, unitId);
                    if (preClickControl != null) {
                        preClickControl.preClick(campaign, false, 1);
                    }
                }
            } else {
                CommonLogUtil.i(TAG, "处理vba null retun");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until setDatas has set both campaign and clickControl. Each tap notifies the ad
     * listener first, then registers a tracking listener and hands the campaign to
     * clickControl.click().
     */
    public OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (campaign != null && clickControl != null) {
                if (feedsListener != null) {
                    feedsListener.onAdClick();
                }
                clickControl.addTackingListener(new NativeListener.NativeTrackingListener() {

                    // The player's progress overlay is shown when redirection starts and hidden
                    // when it fails or finishes. The download and loading callbacks are ignored.
                    @Override
                    public void onStartRedirection(Campaign campaign, String url) {
                        showProgress();
                    }

                    @Override
                    public void onShowLoading(Campaign campaign) {
                    }

                    @Override
                    public void onRedirectionFailed(Campaign campaign, String url) {
                        hideProgress();
                    }

                    @Override
                    public boolean onInterceptDefaultLoadingDialog() {
                        return false;
                    }

                    @Override
                    public void onFinishRedirection(Campaign campaign, String url) {
                        if (playerView != null) {
                            playerView.hideTrackProgress();
                        }
                    }

                    @Override
                    public void onDownloadStart(Campaign campaign) {

                    }

                    @Override
                    public void onDownloadProgress(int progress) {

                    }

                    @Override
                    public void onDownloadFinish(Campaign campaign) {

                    }

                    @Override
                    public void onDismissLoading(Campaign campaign) {
                    }
                });
                clickControl.click(campaign);
            }
        }
    };

    /**
     * Goes through a null check and catches exceptions so that a tracking callback that fires
     * after release cannot crash the click path.
     */
    private void showProgress() {
        try {
            if (playerView != null) {
                playerView.showTrackProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideProgress() {
        try {
            if (playerView != null) {
                playerView.hideTrackProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
