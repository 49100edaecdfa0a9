/*
 * Runs one video ad from an ad-server response inside this LinearLayout, then shows an HTML end
 * card in a WebView. checkAvailableAd builds the request URL on a background thread and parses the
 * response with zenlero_vastParser. It moves adCount past entries that fail frequency capping or
 * have no downloaded creative, and reports through adStateListener on the main handler. setPlay
 * copies the chosen entry's fields and posts prerollviewEgg, which builds the views, prepares the
 * static MediaPlayer from the local file and starts a polling thread and a 500 ms CountDownTimer
 * that fire tracking and build the end card. Completion, skip, click and JavaScript bridge calls
 * end in adcallbackmessage, which tears down views, resets the flags through initVariable and
 * forwards the result; tracking URLs go through a shared queue drained by daemon threads.
 */
package com.zenlero.sdk.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlero.sdk.ZenleroResult;
import com.zenlero.sdk.onZenleroListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Implements every MediaPlayer callback so readyMediaPlayer can register this instance for all of
 * them. Implements onZenleroListener so adcallbackmessage overrides that method and forwards to
 * mZenleroListner after teardown.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
@SuppressLint("SetJavaScriptEnabled")
class zenlero_ads_player extends LinearLayout implements
OnCompletionListener,
OnPreparedListener,
OnInfoListener,
OnBufferingUpdateListener,
OnVideoSizeChangedListener,
OnSeekCompleteListener,
OnErrorListener,
onZenleroListener{

	private static final boolean USE_FILE_CACHE = false ;
	/**
	 * Receives the final ZenleroResult. When it is null, results are dropped without error.
	 */
	onZenleroListener mZenleroListner;

	/**
	 * Written by CreativeUrlThread.run and read back through getResult. Every download thread
	 * overwrites it, so downloadImage joins each thread before reading.
	 */
	Bitmap bMap = null;
	/**
	 * Parsed response. Each getter returns a list indexed by adCount, so every per-ad field in
	 * this class is read at the same index.
	 */
	zenlero_vastParser vasttype;
	/**
	 * File helper used for the device identifier, the frequency count files, creative downloads
	 * and the media directory path.
	 */
	zenlero_file vf;
	private WebView webView;

	/**
	 * Created in setPlay, bound to the looper of the thread that calls it, and fed by
	 * currentTimeThread to update the countdown and skip images.
	 */
	getMessageHandler sHandler = null;
	TextView TV;

	String webViewString;
	/**
	 * Per-ad values copied from vasttype at index adCount by setPlay or checkAdAndPlay. The
	 * tracking URLs among them are sent through checkLog.
	 */
	String media_cre_url;
	String media_imp_url;
	String media_mid_url;
	String media_end_url;
	String media_ext_url;
	String media_click_url;

	String conurl;
	String media_viewprogress_url;
	String media_clickprogress_url;
	String media_start_url;
	String media_first_url;
	String media_third_url;
	String media_custom_tag;
	String endcard_imp;
	String endcard_click;
	String endcard_type;

	String media_complete_url;

	String video_click;
	String endcard_progress;

	/**
	 * Raw frequency spec for the current entry, split on '|'. The first field selects the rule:
	 * "d" uses a date window and a limit, "p" uses an integer passed to readFreqFile1 and a limit.
	 */
	String freq = "";
	String freqType = "";
	int freqPeriod = 0;
	boolean isAbuse = false;
	int freq_limit_count = 0;

	String appTitle;
	String appIcon;
	String appDescription1;
	String appDescription2;
	String appDescription3;
	String appDescription4;
	String appDescription5;
	String appDescription6;
	String appRating;
	String appDeveloper;

	String reviewsNum;
	String addQuery = "";

	String clickThrough;
	/**
	 * Index of the selected entry in every parsed list. Each no-ad path resets it to 0.
	 */
	int adCount = 0;
	/**
	 * Static, so every player instance shares one MediaPlayer. wpreroll_stop and the skip handler
	 * release it and set it to null.
	 */
	static MediaPlayer mPlayer;

	/**
	 * Extension text split on '^' and forced to five slots. Index 1 holds the package name;
	 * indexes 0 and 2 are sent as end card images.
	 */
	String[] extArray = new String[5];

	/**
	 * "$" followed by the stored device identifier, appended directly after slot in the request
	 * path.
	 */
	String UUID;
	/**
	 * Today's impression count for the selected entry. checkFrequency adds one for a real request,
	 * and checkAvailableAd writes it back when bCheck is false.
	 */
	int freq_current_count;
	int freq_total_count;

	SurfaceView iPreview;
	SurfaceHolder mHolder;
	Context _this, mContext;
	Activity _activity;
	private LinearLayout w_lineback;
	private LinearLayout skipLayout;
	private LinearLayout clickLayout;
	public FrameLayout w_main;
	public FrameLayout web;
	public FrameLayout frameCount;
	public FrameLayout ad_view;
	public FrameLayout skipFrameLayout;
	public ImageView skip5ImageView;
	public ImageView skip4ImageView;
	public ImageView skip3ImageView;
	public ImageView skip2ImageView;
	public ImageView skip1ImageView;
	public ImageView skip0ImageView;
	public ImageView clickImageView;

	/**
	 * Static and shared by all instances. It is set once media_end_url has been logged, so that
	 * URL is sent at most once per cycle; initVariable clears it.
	 */
	private static Boolean isPayed = false;
	Thread currentTimeThread;
	Thread fileCheckThread;
	boolean useDownBtn = false;
	String FileName = "";
	boolean useDebugMode = false;
	int skipBtnPosition = 0;
	/**
	 * One-shot markers (0 or 1) for a single playback cycle, each guarding one tracking or UI
	 * action. initVariable returns all of them to 0.
	 */
	int start_flag = 0;
	int first_flag = 0;
	int skip_flag = 0;
	int mid_flag = 0;
	int third_flag = 0;
	int end_flag = 0;
	int cardTrack_flag = 0;
	int endcard_flag = 0;
	/**
	 * Taken from the response. When true, the skip countdown and click button are built, and the
	 * SUCCESS rule in setCallbackMessage depends on watched time.
	 */
	boolean skip_use = true;
	boolean endcard_use = true;
	int progress_flag = 0;
	int request_flag = 0;
	int endcard_imp_flag = 0;
	int webview_flag = 0;
	int replay_flag = 0;
	int reward_flag = 0;
	int onCompletion_flag = 0;
	int icon_cnt = 0;

	int length = 0;
	/**
	 * Seconds left before skipping is allowed, computed as 5 minus whole seconds played. It goes
	 * negative after five seconds.
	 */
	int skip_cnt = 5;
	int dpi;
	int currentDuration = 0;
	/**
	 * Starts as SKIP on each prerollviewEgg. Once set to ERROR it stays, because
	 * setCallbackMessage returns early for ERROR.
	 */
	ZenleroResult mZenleroResult = ZenleroResult.SKIP;
	boolean devType = false;

	boolean isAdReady = false;

	/**
	 * Server Content-Length written by fileCheckThread. creativeFind joins that thread before
	 * comparing it with the local file length.
	 */
	int fileSize = 0;
	ArrayList<String[]> prerollList;

	boolean isfirst = false;
	private boolean bVideo = false;
	private boolean bPrepared = false;

	/**
	 * impTimer calls sendImpressionCheck every 500 ms while playing. pauseTimer reports ERROR if
	 * playback stays paused for 10 seconds.
	 */
	private CountDownTimer impTimer, pauseTimer;
	impCheck track;
	DownloadHtml DH;
	TextView skipMessage;
	String media = "";
	String slot = "";
	String cate1 = "";
	String cate2 = "";
	int duration;
	public String _CALLTYPE_ = "vast";
	/**
	 * Text appended verbatim to the request URL. rePlay sets it to an ads_no parameter so the
	 * server returns the same ad; initVariable and wpreroll_stop clear it.
	 */
	public String ads_no = "";
	int marginScale = 0;
	double skipButtonScale = 5;
	double downButtonScale = 5;
	private AttributeSet mAttr;
	
	// live 
	String server_url = "https://ads.adnetwork.example/cgi-bin/conad.fcgi/";

	String marketURL = "https://play.google.com/store/apps/details?id=";

	/**
	 * Read once when the instance is created and not refreshed afterwards.
	 */
	String state = Environment.getExternalStorageState();

	URL clickURL;
	String protocolType;
	long startTime;
	String adid;
	String packageName;
	/**
	 * Digits run from year down to day, so two formatted dates compare correctly as integers in
	 * checkFrequency.
	 */
	SimpleDateFormat protoFormat = new SimpleDateFormat("yyyyMMdd");

	/**
	 * LIFO queue of tracking URLs. checkLog and failed AdTagThreads push to the front, and
	 * requestLog pops from the front.
	 */
	private List<String> mLogUrlList = Collections.synchronizedList(new ArrayList<String>());

	String mediaFileURL = "";
	int mVideoWidth;
	int mVideoHeight;
	int videoWidth;
	int videoHeight;
	Display thisDisplay;
	String strPackageName = "";

	int download_flag = 0;

	private static LruCache<String, Bitmap> mMemoryCache;

	static {
		// Get max available VM memory, exceeding this amount will throw an
		// OutOfMemory exception. Stored in kilobytes as LruCache takes an
		// int in its constructor.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;

		// Cache budget in kilobytes. For example, a 256 MB heap limit gives 262144 KB, so the
		// budget is 32768 KB, and a 200x100 ARGB_8888 bitmap (80000 bytes) counts as 78 KB.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in kilobytes rather than
				// number of items.
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	/**
	 * Reads the advertising id now if the SDK already has it; otherwise checkAvailableAd fills it
	 * later. mHandler uses the main looper, so every posted callback and UI change runs on the UI
	 * thread.
	 */
	public zenlero_ads_player(Context context) {
		super(context);
		mContext = context;
		vf = new zenlero_file(context);

		dpi = mContext.getResources().getDisplayMetrics().densityDpi;
		if(__zenlero_sdk.getInstance().getAdverInfo() != null){
			adid = __zenlero_sdk.getInstance().getAdverInfo().advertisingId;
		}
		mHandler = new Handler(context.getMainLooper());
	}

	/**
	 * Layout-inflation constructor. It does not read the advertising id, so checkAvailableAd
	 * fetches it when adid is still empty.
	 */
	public zenlero_ads_player(Context context, AttributeSet attr) {
		super(context, attr);
		mAttr = attr;
		mContext = context;
		vf = new zenlero_file(context);

		dpi = mContext.getResources().getDisplayMetrics().densityDpi;
		mHandler = new Handler(context.getMainLooper());
	}

	public void setMargin(int margin){
		marginScale = margin;
	}

	public void setMedia(String mediaData) {
		media = mediaData;
	}

	public void setSlot(String slotData) {
		slot = slotData;
	}

	public void setDebugMode(boolean mode) {
		useDebugMode = mode;
	}

	public void setCate1(String cat1) {
		cate1 = cat1;
	}

	public void setCate2(String cat2) {
		cate2 = cat2;
	}

	public void setSkipScale(int sc){
		skipButtonScale = sc;
	}

	public void setDownScale(int dc){
		downButtonScale = dc;
	}

	String getMedia() {
		return media;
	}

	String getSlot() {
		return slot;
	}

	String getCate1() {
		return cate1;
	}

	String getCate2() {
		return cate2;
	}

	double getSkipScale(){
		return skipButtonScale;
	}
	
	double getDownScale(){
		return downButtonScale;
	}
	
	public void setAddQuery(String query) {
		addQuery = query;
	}

	public void setDevType(boolean dev){
		devType = dev;
	}

	/**
	 * Entry point for fetching an ad. The emulator check runs on the caller's thread; the request,
	 * parsing, frequency check and creative check run on a new thread. The listener is always
	 * called on the main thread through sendAdCheckCallback. With bCheck true, "&check=1" is sent
	 * and neither the count nor the frequency file changes.
	 */
	public void checkAvailableAd(final adStateListener listener, final boolean bCheck) {
		if(checkAbuse()) {
			sendAdCheckCallback(false, listener);
			adCount = 0;
			return;
		}

		Thread checkThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String vendor = "";
					// Three known carrier names map to the codes 1, 2 and 4. Any other operator
					// name is trimmed and sent as it is, including an empty name.
					TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

					vendor = tm.getNetworkOperatorName();
					if(vendor.equals("SKTelecom")) {
						vendor = "1";
					}
					else if(vendor.equals("olleh") || vendor.equals("KT")) {
						vendor = "2";
					}
					else if(vendor.equals("LG U+")) {
						vendor = "4";
					}
					else {
						vendor = vendor.trim();
					}

					// The first read creates the identifier file when none exists. The second read
					// adds the "$" prefix. On an IOException, a fixed fallback identifier is used
					// instead.
					try {
						UUID = vf.readUUID();
						if (UUID == null) {
							vf.writeUUID();
							UUID = vf.readUUID();
						}
					}
					catch (IOException e) {
						UUID = "$e96ed6d4-a6af-11e0-be42-00188b8f4058";
					}

					try {
						UUID = "$" + vf.readUUID();
					}
					catch (IOException e) {
						UUID = "$e96ed6d4-a6af-11e0-be42-00188b8f4058";
					}

					//AdverID 처리
					if (TextUtils.isEmpty(adid)) {
						if (__zenlero_sdk.getInstance().getAdverInfo() != null) {
							adid = __zenlero_sdk.getInstance().getAdverInfo().advertisingId;
						}
					}

					String model = android.os.Build.MODEL;
					// The model name is URL-encoded, so a name with a space such as "AB 12"
					// becomes "AB+12". If encoding fails, an empty string is sent.
					try { model = java.net.URLEncoder.encode(model, "UTF-8"); }
					catch(Exception e) {model = "";}

					// Path is server_url, media, "/", slot and UUID joined directly. ads_no and
					// addQuery are inserted verbatim, so they must carry their own leading '&'.
					String ad_url = server_url + media + "/"
							+ slot + UUID
							+ "?xml=" + _CALLTYPE_
							+ "&cat2=" + cate2
							+ ads_no
							+ addQuery
							+ "&vendor=" + vendor
							+ "&osv=" + Build.VERSION.RELEASE
							+ "&device=" + model
							+ "&vdid=" + adid
							+ "&sdk=" + zenlero_constant.SDK_VERSION
							+ "&ac=10"
							+ (bCheck?"&check=1":"");

					vasttype = new zenlero_vastParser(null, ad_url, 3000);
					// An empty ads list, or a first entry of "-1", means no campaign is running
					// and ends with a no-ad callback.
					if (vasttype.getAdsNo().size() == 0 || vasttype.getAdsNo().get(0).equals("-1")) {
						VLog.e("zenlero", "진행중인 캠페인이 없음");
						sendAdCheckCallback(false, listener);
						adCount = 0;
						return;
					}

					// If the current entry is capped, the loop moves adCount forward and stops at
					// the first entry that passes. For example, with three entries starting at 0,
					// it tries entry 1 and then entry 2.
					boolean checkFreq = checkFrequency(bCheck);
					if (!checkFreq && adCount < vasttype.getDuration().size() - 1) {
						for (int i = 0; i < vasttype.getDuration().size() - 1; i++) {
							adCount ++;
							checkFreq = checkFrequency(bCheck);
							if(checkFreq)
								break;
						}
					}

					if (!checkFreq) {
						VLog.e("zenlero", "프리퀀시 NoAD");
						sendAdCheckCallback(false, listener);
						adCount = 0;
						return;
					}

					// True means no usable local creative. The call may also move adCount to an
					// entry whose file is already downloaded and start downloads for missing
					// files.
					boolean noAdsFile = checkCreativeFile();
					if (noAdsFile) {
						VLog.e("zenlero", "동영상 파일이 없음 NoAD");
						sendAdCheckCallback(false, listener);
						adCount = 0;
						return;
					}

					//call back
					if (adCount > vasttype.getMediaFileUrl().size() - 1) {
						VLog.e("zenlero", "현재 볼수 있는 광고가 없음 1");
						sendAdCheckCallback(false, listener);
						adCount = 0;
					} else {
						// Only a real request stores today's increased count. A check leaves the
						// frequency file unchanged so it can be repeated.
						if (!bCheck) {
							try {
								vf.writeFreqFile(freqType, vasttype.getAdsNo().get(adCount), "i", Integer.toString(freq_current_count));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						sendAdCheckCallback(true, listener);
					}

				} catch(Exception e) {
					e.printStackTrace();
					sendAdCheckCallback(false, listener);
				}
			}
		});
		checkThread.start();
	}

	/**
	 * Stores the readiness flag, then posts the listener call to the main thread. A null listener
	 * is ignored.
	 */
	private void sendAdCheckCallback(final boolean isAdReady, final adStateListener listener) {
		this.isAdReady = isAdReady;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					if (isAdReady) {
						listener.onBackgoundAdReady();
					} else {
						listener.onBackgoundNoAd();
					}
				}
			}
		});
	}

	/**
	 * Expects a successful checkAvailableAd first, so vasttype and adCount point at a valid entry.
	 * When request_flag is 1 (set by rePlay), the fields from the previous run are reused and only
	 * the views are rebuilt. A fresh WebView is created on each call for the end card.
	 */
	public void setPlay() throws Exception {
		VLog.e("zenlero", zenlero_constant.SDK_VERSION);

		endcard_flag = 0;
		sHandler = new getMessageHandler();

		webView = new WebView(mContext);

		if (request_flag == 1) {
			// 일단 기존 코드 내에서 ui 등을 변경하는 코드가 포함되어 있으므로 UI Thread 에서 동작해야 할 것으로 보인다.
			mHandler.post(new Runnable() {
				public void run() {
					try {
						prerollviewEgg();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			return;
		}

		media_imp_url = vasttype.getImpressionTrackerUrl().get(adCount);
		media_ext_url = vasttype.getExtensionsETC().get(adCount);
		media_custom_tag = vasttype.getExtensionsETC().get(adCount);

		media_cre_url = vasttype.getMediaFileUrl().get(adCount);

		// FileName is the last path segment, e.g. ".../v/ad.mp4" gives "ad.mp4". prepareMP opens
		// the file under that name in the media directory.
		int countNum = media_cre_url.split("\\/").length;
		FileName = media_cre_url.split("\\/")[countNum - 1];

		// A three-part duration is converted to milliseconds, dropping the fraction:
		// "00:01:30.000" gives (0 + 60 + 30) * 1000 = 90000. Any other form is read as a plain
		// integer from entry 0.
		String[] dur = vasttype.getDuration().get(adCount).split("\\:");
		if (dur.length == 3) {
			int h = Integer.parseInt(dur[0]) * 60 * 60;
			int m = Integer.parseInt(dur[1]) * 60;
			int s = Integer.parseInt(dur[2].split("\\.")[0]);

			duration = (h + m + s) * 1000;
		} else {
			duration = Integer.parseInt(vasttype.getDuration().get(0));
		}

		// The numbered tracking lists fill the start, first, mid, third and end fields.
		// sendImpressionCheck fires them at 0, one quarter, one half and three quarters of the
		// duration, and one second before the end.
		media_start_url = vasttype.getTrackingByType(2).get(adCount);
		media_first_url = vasttype.getTrackingByType(3).get(adCount);
		media_mid_url = vasttype.getTrackingByType(4).get(adCount);
		media_third_url = vasttype.getTrackingByType(5).get(adCount);
		media_end_url = vasttype.getTrackingByType(6).get(adCount);

		media_clickprogress_url = vasttype.getExtensionsClickProgress().get(adCount);
		video_click = vasttype.getExtensionsVideoClick().get(adCount);
		endcard_progress = vasttype.getExtensionsEndcardProgress().get(adCount);

		endcard_imp = vasttype.getExtensionsImp().get(adCount);
		endcard_click = vasttype.getExtensionsClick().get(adCount);
		endcard_type = vasttype.getExtensionsClickType().get(adCount);
		clickThrough = vasttype.getExtensionsClickThrough().get(adCount);

		media_complete_url = vasttype.getExtensionsComplete().get(adCount);
		// Boolean.parseBoolean gives true only for "true" in any letter case. Any other value,
		// including null, turns skip or end card off.
		skip_use = Boolean.parseBoolean(vasttype.getExtensionsSkipUse().get(adCount));
		endcard_use = Boolean.parseBoolean(vasttype.getExtensionsEndcardUse().get(adCount));

		// For example, "img1^pkg^img2" becomes [img1, pkg, img2, null, null]; extra parts beyond
		// five are dropped.
		extArray = Arrays.copyOf(media_ext_url.split("\\^"), 5);

		// 일단 기존 코드 내에서 ui 등을 변경하는 코드가 포함되어 있으므로 UI Thread 에서 동작해야 할 것으로 보인다.
		mHandler.post(new Runnable() {
			public void run() {
				try {
					prerollviewEgg();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Deprecated
	public void setPlay2() throws Exception {

		VLog.e("zenlero", zenlero_constant.SDK_VERSION);

		endcard_flag = 0;
		boolean checkAbuseValue = false;
		sHandler = new getMessageHandler();

		checkAbuseValue = checkAbuse();

		try {
			UUID = vf.readUUID();
			if (UUID == null) {
				vf.writeUUID();
				UUID = vf.readUUID();
			}
		}
		catch (IOException e) {
			UUID = "$e96ed6d4-a6af-11e0-be42-00188b8f4058";
		}

		try {
			UUID = "$" + vf.readUUID();
		}
		catch (IOException e) {
			UUID = "$e96ed6d4-a6af-11e0-be42-00188b8f4058";
		}

		if(!checkAbuseValue) {
			String vendor = "";
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

			vendor = tm.getNetworkOperatorName();
			if(vendor.equals("SKTelecom")) {
				vendor = "1";
			}
			else if(vendor.equals("olleh") || vendor.equals("KT")) {
				vendor = "2";
			}
			else if(vendor.equals("LG U+")) {
				vendor = "4";
			}
			else {
				vendor = vendor.trim();
			}

			//AdverID 처리
			if(TextUtils.isEmpty(adid)){
				if(__zenlero_sdk.getInstance().getAdverInfo() != null) {
					adid = __zenlero_sdk.getInstance().getAdverInfo().advertisingId;
				}
			}

			String model = android.os.Build.MODEL;
			try { model = java.net.URLEncoder.encode(model, "UTF-8"); }
			catch(Exception e) {model = "";}

			final String ad_url = server_url + media + "/"
					+ slot + UUID
					+ "?xml=" + _CALLTYPE_
					+ "&cat2=" + cate2
					+ ads_no
					+ addQuery
					+ "&vendor=" + vendor
					+ "&osv=" + Build.VERSION.RELEASE
					+ "&device=" + model
					+ "&vdid=" + adid
					+ "&sdk=" + zenlero_constant.SDK_VERSION
					+ "&ac=10";

			VLog.i("#DEBUG#", "adid : " + adid);

			webView = new WebView(mContext);
			Thread checkThread = new Thread(new Runnable() {
				@Override
				public void run() {			
					try {
						checkAdAndPlay(ad_url);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
			checkThread.start();
		}
	}

	@Deprecated // setPlay2 사용
	private void checkAdAndPlay(final String ad_url) {

		if (request_flag == 0) {
			vasttype = new zenlero_vastParser(null, ad_url, 3000);
			if (vasttype.getAdsNo().size() == 0 || vasttype.getAdsNo().get(0).equals("-1")) {
				VLog.e("zenlero", "현재 볼수 있는 광고가 없음 2");
				adcallbackmessage(ZenleroResult.NOAD);
				adCount = 0;
				return;
			}

			boolean checkFreq = checkFrequency(false);
			if (!checkFreq && adCount < vasttype.getDuration().size() - 1) {
				for (int i = 0; i < vasttype.getDuration().size() - 1; i++) {
					adCount ++;
					checkFreq = checkFrequency(false);
					if(checkFreq)
						break;
				}
			}

			if (checkFreq) {
				boolean noAdsFile = checkCreativeFile();
				if (noAdsFile) {
					VLog.e("zenlero", "동영상 파일이 없음 NoAD");
					adcallbackmessage(ZenleroResult.NOAD);
					adCount = 0;
					return;
				}

				if (adCount <= vasttype.getMediaFileUrl().size() - 1) {
					media_imp_url = vasttype.getImpressionTrackerUrl().get(adCount);
					media_ext_url = vasttype.getExtensionsETC().get(adCount);
					media_custom_tag = vasttype.getExtensionsETC().get(adCount);

					media_cre_url = vasttype.getMediaFileUrl().get(adCount);

					int countNum = media_cre_url.split("\\/").length;
					FileName = media_cre_url.split("\\/")[countNum - 1];

					String[] dur = vasttype.getDuration().get(adCount).split("\\:");
					if (dur.length == 3) {
						int h = Integer.parseInt(dur[0]) * 60 * 60;
						int m = Integer.parseInt(dur[1]) * 60;
						int s = Integer.parseInt(dur[2].split("\\.")[0]);

						duration = (h + m + s) * 1000;
					} else {
						duration = Integer.parseInt(vasttype.getDuration().get(0));
					}

					media_start_url = vasttype.getTrackingByType(2).get(adCount);
					media_first_url = vasttype.getTrackingByType(3).get(adCount);
					media_mid_url = vasttype.getTrackingByType(4).get(adCount);
					media_third_url = vasttype.getTrackingByType(5).get(adCount);
					media_end_url = vasttype.getTrackingByType(6).get(adCount);


					media_clickprogress_url = vasttype.getExtensionsClickProgress().get(adCount);
					video_click = vasttype.getExtensionsVideoClick().get(adCount);
					endcard_progress = vasttype.getExtensionsEndcardProgress().get(adCount);


					endcard_imp = vasttype.getExtensionsImp().get(adCount);
					endcard_click = vasttype.getExtensionsClick().get(adCount);
					endcard_type = vasttype.getExtensionsClickType().get(adCount);
					clickThrough = vasttype.getExtensionsClickThrough().get(adCount);
					media_complete_url = vasttype.getExtensionsComplete().get(adCount);
					skip_use = Boolean.parseBoolean(vasttype.getExtensionsSkipUse().get(adCount));
					endcard_use = Boolean.parseBoolean(vasttype.getExtensionsEndcardUse().get(adCount));

					extArray = Arrays.copyOf(media_ext_url.split("\\^"), 5);
					// 일단 기존 코드 내에서 ui 등을 변경하는 코드가 포함되어 있으므로 UI Thread 에서 동작해야 할 것으로 보인다.


					mHandler.post(new Runnable() {
						public void run() {
							try {
								prerollviewEgg();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});
				}
				else
				{
					VLog.e("zenlero", "현재 볼수 있는 광고가 없음 1");
					adcallbackmessage(ZenleroResult.NOAD);
					adCount = 0;
				}
			}
			else
			{
				VLog.e("zenlero", "프리퀀시 NoAD");
				adcallbackmessage(ZenleroResult.NOAD);
				adCount = 0;
			}

		}
		else {
			mHandler.post(new Runnable() {
				public void run() {
					try {
						prerollviewEgg();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		}

	}

	/**
	 * Returns false only when the stored total for the entry has reached its limit. A missing or
	 * empty spec, an unknown type or any exception (such as a spec with too few fields) returns
	 * true. Sets ads_no and freqType as side effects, and counts this view in freq_current_count
	 * unless isCheck is set.
	 */
	private boolean checkFrequency(boolean isCheck) {
		String type = "";
		try {
			freq = vasttype.getExtensionsFrequency1().get(adCount);

			if(freq != null && freq != ""){
				ads_no = vasttype.getAdsNo().get(adCount);
				if(freq.split("\\|")[0].equals("d")){
					freqType = "d";
				} else if(freq.split("\\|")[0].equals("p")) {
					freqType = "p";
				} else {
					freqType = media;
				}

				type = freq.split("\\|")[0];

				Date today = new Date();

				String prevDate = freq.split("\\|")[1];
				String todayDate = protoFormat.format(today);
				String nextDate = freq.split("\\|")[2];

				if (type.equals("d")) {
					try {

						freq_limit_count = Integer.parseInt(freq.split("\\|")[3]);

						// Outside the start and end dates, the cap does not apply and the entry
						// passes.
						if(Integer.parseInt(prevDate) > Integer.parseInt(todayDate) || Integer.parseInt(nextDate) < Integer.parseInt(todayDate)){
							return true;
						}
						String result = "";
						String current_result = "";
						result = vf.readFreqFile(freqType,  vasttype.getAdsNo().get(adCount)  , "i", freq.split("\\|")[1], freq.split("\\|")[2]);
						current_result =  vf.readTodayFreqFile(freqType, vasttype.getAdsNo().get(adCount), "i");

						if(result == null || result.equals("") || result == ""){
							freq_total_count = 0;
						} else {
							freq_total_count = Integer.parseInt(result);
						}

						if(current_result == null || current_result.equals("") || current_result == ""){
							freq_current_count = 0;
						} else {
							freq_current_count = Integer.parseInt(current_result);
						}
					} catch(IOException e) {
						// A failed read creates the count file with "0" and reads it again; parse
						// or read errors on this second read leave the previous counts in place.
						vf.writeFreqFile(freqType,  vasttype.getAdsNo().get(adCount)  , "i", "0");

						try {
							freq_total_count = Integer.parseInt(vf.readFreqFile(freqType,  vasttype.getAdsNo().get(adCount)  , "i", freq.split("\\|")[1], freq.split("\\|")[2]));
							freq_current_count =  Integer.parseInt(vf.readTodayFreqFile(freqType, vasttype.getAdsNo().get(adCount), "i"));
						} catch (NumberFormatException e1)  {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						}

					}

					// A stored total of 0 always passes, whatever the limit. For example, limit 3
					// with total 3 fails, and total 2 passes.
					if (freq_total_count != 0 && freq_total_count >= freq_limit_count){
						return false;
					}

					if(!isCheck)
						freq_current_count++;

					return true;
				}
				else if(type.equals("p")){
					try {

						freq_limit_count = Integer.parseInt(freq.split("\\|")[2]);

						String result = "";
						String current_result = "";
						// The second field is passed as an integer to readFreqFile1, and the third
						// field is the limit.
						result = vf.readFreqFile1(freqType,  vasttype.getAdsNo().get(adCount)  , "i", Integer.parseInt(freq.split("\\|")[1]));
						current_result =  vf.readTodayFreqFile(freqType, vasttype.getAdsNo().get(adCount), "i");

						if(result == null || result.equals("") || result == ""){
							freq_total_count = 0;
						} else {
							freq_total_count = Integer.parseInt(result);
						}

						if(current_result == null || current_result.equals("") || current_result == ""){
							freq_current_count = 0;
						} else {
							freq_current_count = Integer.parseInt(current_result);
						}
					} catch(IOException e) {
						vf.writeFreqFile(freqType,  vasttype.getAdsNo().get(adCount)  , "i", "0");

						try {
							freq_total_count = Integer.parseInt(vf.readFreqFile(freqType,  vasttype.getAdsNo().get(adCount)  , "i", freq.split("\\|")[1], freq.split("\\|")[2]));
							freq_current_count =  Integer.parseInt(vf.readTodayFreqFile(freqType, vasttype.getAdsNo().get(adCount), "i"));
						} catch (NumberFormatException e1)  {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						}

					}

					if (freq_total_count != 0 && freq_total_count >= freq_limit_count){
						return false;
					}

					if(!isCheck)
						freq_current_count++;
				}
			} else {
				return true;
			}
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * Returns false as soon as an entry's local file exists with the server's size. An empty URL
	 * skips to the next entry. A missing file starts a download (unless one is already running)
	 * and moves to the next entry; the last entry returns true. Any exception, including an index
	 * past the list, returns true.
	 */
	public boolean checkCreativeFile() {
		try {
			//Creative 파일 체크
			String mediaFileUrl = vasttype.getMediaFileUrl().get(adCount);
			if(TextUtils.isEmpty(mediaFileUrl)){
				VLog.e("zenlero", "MediaFileUrl is NULL!!!");
				adCount ++;
				return checkCreativeFile();
			}
			int countNum = mediaFileUrl.split("\\/").length;
			FileName = mediaFileUrl.split("\\/")[countNum - 1];
			// creativeFind blocks on a network thread, so this method must not run on the main
			// thread.
			boolean exist_file = creativeFind(mediaFileUrl, FileName);

			if(exist_file) {
				VLog.e("zenlero", "파일이 존재함 " + FileName);
				return false;
			} else {
				VLog.e("zenlero", "파일이 없음 " + FileName);
				//파일이 없는 경우에도 다음 광고를 검색하여 파일이 있는 경우 열려주자
				if(adCount < vasttype.getMediaFileUrl().size()) {
					VLog.e("[checkCreativeFile]");
					if (!vf.checkDownaloading(mediaFileUrl)) {
						vf.creativeDownload(mediaFileUrl, FileName);
					}

					//마지막 광고라면 true를 반환하자
					if(adCount == vasttype.getMediaFileUrl().size() - 1) {
						return true;
					}
					else {
						adCount ++;
						return checkCreativeFile();
					}
				}
				else
				{
					return true;
				}
			}
		}catch(Exception e) {
			return true;
		}
	}

	/**
	 * Sets isAbuse when a running service's process name or the device manufacturer contains one
	 * of the listed emulator markers. The flag is never cleared. The manufacturer test sits inside
	 * the loop, so it runs only when at least one service is listed.
	 */
	private boolean checkAbuse() {
		ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> listservice = am.getRunningServices(Integer.MAX_VALUE);

		for(int i = 0; i<listservice.size(); i++){
			//BlueStack 값이 들어있는 Proess가 돌고 있다면~!
			if(listservice.get(i).process.indexOf("bluestack")!=-1 || android.os.Build.MANUFACTURER.indexOf("Windroy")!=-1 || android.os.Build.MANUFACTURER.indexOf("Genymotion")!=-1){
				isAbuse = true;
			}
		}
		return isAbuse;
	}


	/**
	 * Builds the tree on the UI thread: this → w_main → w_lineback → ad_view → iPreview, with the
	 * countdown text in frameCount and the skip/click buttons layered on w_main. readyMediaPlayer
	 * runs before readySurfaceview so the listeners are attached before prepare triggers
	 * onPrepared.
	 */
	public void prerollviewEgg() throws IOException {
		mZenleroResult = ZenleroResult.SKIP;

		w_main = new FrameLayout(mContext);
		w_main.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

		ad_view = new FrameLayout(mContext);
		w_main.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

		TV = new TextView(mContext);
		TV.setTypeface(Typeface.MONOSPACE);
		FrameLayout.LayoutParams textView_layout = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textView_layout.gravity = Gravity.TOP | Gravity.RIGHT;
		textView_layout.setMargins(0,14,9,0);
		TV.setTextSize(16);
		frameCount = new FrameLayout(mContext);
		frameCount.setLayoutParams(textView_layout);

		TV.setPaintFlags(TV.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);		
		TV.setTextColor(Color.parseColor("#FFFFFF"));
		TV.setLayoutParams(textView_layout);
		frameCount.addView(TV);

		w_lineback = new LinearLayout(mContext);
		w_lineback.setOrientation(LinearLayout.VERTICAL);
		w_lineback.setVisibility(VISIBLE);
		LinearLayout.LayoutParams lmParms = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		w_lineback.setBackgroundColor(Color.BLACK);

		lmParms.weight = 1;
		w_lineback.setLayoutParams(lmParms);
		w_lineback.setGravity(Gravity.CENTER);

		addView(w_main);
		w_main.addView(w_lineback);
		iPreview = new SurfaceView(mContext);

		// An empty click listener makes the surface clickable, so taps on the video are consumed
		// and do nothing.
		iPreview.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});

		readyMediaPlayer();
		ad_view.addView(iPreview, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
		w_main.addView(frameCount);

		w_lineback.addView(ad_view);
		// Before layout these are normally 0; readySurfaceview does not use its arguments.
		mVideoWidth = iPreview.getWidth();
		mVideoHeight = iPreview.getHeight();
		readySurfaceview(mVideoWidth, mVideoHeight);

		w_lineback.setVisibility(VISIBLE);
		iPreview.setVisibility(View.VISIBLE);

		// Sizes the surface from the player's video dimensions, which are known only after
		// prepare. A preparation that has not finished falls back to full screen.
		reArrangVideo();

		if(skip_use) {
			setVideoOnButtons();
		}


		// Polls every 500 ms while playing. It sends what=1 to refresh the countdown, or what=0
		// once when the remaining whole seconds reach 0, which also sets webview_flag for
		// isWebViewError. An interrupt, from wpreroll_stop or the skip handler, ends the loop.
		currentTimeThread = new Thread(new Runnable(){
			public void run(){
				try {
					while(!Thread.currentThread().isInterrupted()) {
						if(mPlayer !=null && mPlayer.isPlaying()) {
							Message message = sHandler.obtainMessage();

							// For example, duration 30000 with position 29400 gives 600 / 1000 =
							// 0, so what=0 is sent once.
							if(((duration - mPlayer.getCurrentPosition()) / 1000) == 0 && webview_flag == 0) {
								webview_flag = 1;
								message.what = 0;
							}
							else {
								message.what = 1;
							}
							sHandler.sendMessage(message);
							Thread.sleep(500);
						}
					}
				} catch(InterruptedException ee) {
					VLog.i("#DEBUG#", "Video Interrupted");
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		if (currentTimeThread != null && !currentTimeThread.isAlive()) {
			currentTimeThread.start();
		}
	}

	/**
	 * Logs the end URL once per cycle using the static isPayed; it always returns true.
	 */
	private boolean payCheck() {
		if(!isPayed) {
			checkLog(media_end_url);
			isPayed = true;
		}
		return true;
	}

	/**
	 * Reuses the static player through reset when it exists, then registers this instance as every
	 * listener and clears the prepared and video flags that playMP checks.
	 */
	private void readyMediaPlayer() {
		bVideo = false;
		bPrepared = false;
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
		} else {
			mPlayer.reset();
		}
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnBufferingUpdateListener(this);
		mPlayer.setOnVideoSizeChangedListener(this);
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnSeekCompleteListener(this);
		mPlayer.setOnInfoListener(this);
		mPlayer.setScreenOnWhilePlaying(true);
		mPlayer.setVolume(1.0f, 1.0f);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
	}

	private void readySurfaceview(int _w, int _h) {
		mHolder = iPreview.getHolder();
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// Major version comes from the first character of the release string, e.g. "4.4" gives 4
		// and "2.3" gives 2. Newer releases prepare at once; older ones wait for surfaceCreated.
		if (Integer.parseInt(Build.VERSION.RELEASE.substring(0, 1)) > 3) {
			prepareMP();
		}

		mHolder.addCallback(new SurfaceHolder.Callback() {
			public void surfaceDestroyed(SurfaceHolder holder) {
				// A null holder marks a destroyed surface. surfaceChanged uses that to reattach
				// the display and resume playback after the surface is recreated.
				mHolder = null;
			}

			public void surfaceCreated(SurfaceHolder holder) {
				if (iPreview.getVisibility() == View.VISIBLE) {
					isfirst = true;
					if (Integer.parseInt(Build.VERSION.RELEASE.substring(0, 1)) < 4) {
						prepareMP();
					}
					try {
						mPlayer.setDisplay(mHolder);
					}catch(Exception e) {}
					
					
				}
			}

			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				if (mHolder == null) {
					mHolder = iPreview.getHolder();
					mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
					mPlayer.setDisplay(mHolder);

					restartAds();
				}
			}
		});
	}

	/**
	 * Loads the creative from the media directory through a file descriptor, closes the stream
	 * after setDataSource, and prepares synchronously; onPrepared then starts playback. Any
	 * failure, such as a missing file, marks the result ERROR.
	 */
	private void prepareMP() {
		try {
			if (mPlayer != null) {
				File f = new File(vf._MEDIA_PATH_ + "/" + FileName);
				VLog.e("visucuit", "[prepareMP] " + f.getAbsolutePath());
				FileInputStream inputStream = new FileInputStream(f);

				mPlayer.setDataSource(inputStream.getFD());
				inputStream.close();

				mPlayer.prepare();

			}
			impTimer = null;
			// The timer runs for duration plus 5 seconds and ticks every 500 ms, e.g. 30000 gives
			// 35000 ms and about 70 ticks. It restarts itself if playback is still going when it
			// ends.
			impTimer = new CountDownTimer(duration + 5000, 500) {
				public void onTick(long millisUntilFinished) {
					if(mPlayer != null && mPlayer.isPlaying()) {
						sendImpressionCheck();
					}
				}

				public void onFinish() {
					if(mPlayer != null && mPlayer.isPlaying()) {
						impTimer.start();
					}
				}
			};
			impTimer.start();

		} catch (Exception e1) {
			e1.printStackTrace();
			mZenleroResult = ZenleroResult.ERROR;
		}
	}

	/**
	 * Starts only after both a prepared callback and a video size have been seen, and only if the
	 * player is not already playing.
	 */
	private void playMP() {
		if (bVideo && bPrepared) {
			if (!mPlayer.isPlaying()) {
				try {
					if (mPlayer != null) {
						mPlayer.start();
					}
				}catch(Exception e) {}

			}
		}
	}

	/**
	 * Fixes the surface buffer to the video's size and requests a new layout.
	 */
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		bVideo = true;
		videoWidth = width;
		videoHeight = height;
		mHolder.setFixedSize( videoWidth, videoHeight);
		requestLayout();
	}

	/**
	 * Playback starts here, right after prepare. The surface is sized only when both dimensions
	 * are positive; audio-only media reports 0.
	 */
	public void onPrepared(MediaPlayer mp) {
		videoWidth = mp.getVideoWidth();
		videoHeight = mp.getVideoHeight();

		if(mHolder != null)
		{
			if( videoHeight > 0 && videoWidth > 0) 
			{
				mHolder.setFixedSize( videoWidth, videoHeight);			
			}
		}

		bPrepared = true;

		bVideo = true;

		if(mp != null) {
			mp.start();
		}
	}

	/**
	 * Returns "" unless the input has three ':' parts. For example, "00:00:05.000" gives "5000".
	 */
	private String calcOffset(String str) {
		String offset = "";
		String[] dur = str.split("\\:");
		if(dur.length == 3) {
			int h = Integer.parseInt(dur[0]) * 60 * 60;
			int m = Integer.parseInt(dur[1]) * 60;
			int s = Integer.parseInt(dur[2].split("\\.")[0]);

			int total = h + m + (s * 1000);
			offset = String.valueOf(total);
		}
		return offset;
	}

	/**
	 * On each what=1 message from the polling thread it shows exactly one skip image for the
	 * remaining seconds. From 0 down it shows the final skip image and the click button. For
	 * example, position 2300 gives 5 - 2 = 3 and shows the "3" image; position 7000 gives -2 and
	 * shows the final image.
	 */
	class getMessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if(msg != null) {
				if (mPlayer != null && TV.getVisibility() == View.VISIBLE) {
					if (skip_use) {
						switch (msg.what) {
						case 1:
							{
								skip_cnt = 5 - (mPlayer.getCurrentPosition() / 1000);

								if (skip_cnt == 5) {
									skip4ImageView.setVisibility(View.GONE);
									skip3ImageView.setVisibility(View.GONE);
									skip2ImageView.setVisibility(View.GONE);
									skip1ImageView.setVisibility(View.GONE);
									skip0ImageView.setVisibility(View.GONE);
									clickLayout.setVisibility(View.GONE);
									skip5ImageView.setVisibility(View.VISIBLE);
								}
								else if (skip_cnt == 4) {
									skip5ImageView.setVisibility(View.GONE);
									skip3ImageView.setVisibility(View.GONE);
									skip2ImageView.setVisibility(View.GONE);
									skip1ImageView.setVisibility(View.GONE);
									skip0ImageView.setVisibility(View.GONE);
									clickLayout.setVisibility(View.GONE);
									skip4ImageView.setVisibility(View.VISIBLE);
								}
								else if (skip_cnt == 3) {
									skip5ImageView.setVisibility(View.GONE);
									skip4ImageView.setVisibility(View.GONE);
									skip2ImageView.setVisibility(View.GONE);
									skip1ImageView.setVisibility(View.GONE);
									skip0ImageView.setVisibility(View.GONE);
									clickLayout.setVisibility(View.GONE);
									skip3ImageView.setVisibility(View.VISIBLE);
								}
								else if (skip_cnt == 2) {
									skip5ImageView.setVisibility(View.GONE);
									skip4ImageView.setVisibility(View.GONE);
									skip3ImageView.setVisibility(View.GONE);
									skip1ImageView.setVisibility(View.GONE);
									skip0ImageView.setVisibility(View.GONE);
									clickLayout.setVisibility(View.GONE);
									skip2ImageView.setVisibility(View.VISIBLE);
								}
								else if (skip_cnt == 1) {
									skip5ImageView.setVisibility(View.GONE);
									skip4ImageView.setVisibility(View.GONE);
									skip3ImageView.setVisibility(View.GONE);
									skip2ImageView.setVisibility(View.GONE);
									skip0ImageView.setVisibility(View.GONE);
									clickLayout.setVisibility(View.GONE);
									skip1ImageView.setVisibility(View.VISIBLE);
								}
								else {
									skip5ImageView.setVisibility(View.GONE);
									skip4ImageView.setVisibility(View.GONE);
									skip3ImageView.setVisibility(View.GONE);
									skip2ImageView.setVisibility(View.GONE);
									skip1ImageView.setVisibility(View.GONE);
									clickLayout.setVisibility(View.VISIBLE);
									skip0ImageView.setVisibility(View.VISIBLE);
								}

							}
							break;
						case 0:			
							break;
						default:
							break;
						}
					}
					// Remaining whole seconds, e.g. duration 30000 with position 12500 shows 17.
					TV.setText(((duration - mPlayer.getCurrentPosition()) / 1000) + "초" );
				}
			}			
		}
	}

	/**
	 * Portrait keeps screen width and scales height by the video's aspect ratio: a 1080-pixel-wide
	 * screen with 1920x1080 video gives 1080*1080/1920 = 607. Landscape keeps screen height and
	 * scales width. Unknown dimensions fill the screen.
	 */
	public void reArrangVideo() {
		if(mContext != null) {
			ViewGroup.LayoutParams lp = iPreview.getLayoutParams();

			int screenW = getContext().getResources().getDisplayMetrics().widthPixels;
			int screenH = getContext().getResources().getDisplayMetrics().heightPixels;

			if(mPlayer != null){
				videoWidth = mPlayer.getVideoWidth();
				videoHeight = mPlayer.getVideoHeight();
			}

			if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				lp.width = screenW;
				lp.height = videoWidth > 0 ? screenW*videoHeight/videoWidth : screenH;
			}
			else
			{
				lp.width = videoHeight > 0 ? screenH*videoWidth/videoHeight : screenW;
				lp.height = screenH;
			}
		}
	}

	/**
	 * The order matters. setCallbackMessage runs after onCompletion_flag is set, so a skippable ad
	 * of up to 60 s can become SUCCESS. With an end card, a load error reports at once; otherwise
	 * only the impression is logged and the bridge reports later. Without an end card the result
	 * is reported here.
	 */
	public void onCompletion(MediaPlayer mp) {
		VLog.i("#DEBUG#", "onCompletion!!!");

		onCompletion_flag = 1;
		setCallbackMessage();
		payCheck();
		iPreview.setVisibility(View.GONE);

		if(web != null && endcard_use) {
			web.setVisibility(View.VISIBLE);
		}

		removeView(w_lineback);

		if(endcard_imp_flag == 0 && endcard_use){
			if(isWebViewError()){
				adsComplete();
			}
			else{
				checkLog(endcard_imp);
			}

		}
		else if (!endcard_use){
			adsComplete();
		}

		wpreroll_stop();
	}

	/**
	 * Resumes on a background thread after one second and cancels the pause timer, so the
	 * 10-second ERROR report does not fire.
	 */
	public void restartAds() {
		Thread startThread = new Thread(new Runnable(){
			public void run(){
				try {
					Thread.sleep(1000);

					if (mPlayer != null) {
						mPlayer.start();

						if(pauseTimer != null) {
							pauseTimer.cancel();
						}
					}
				} catch(Exception e) {}
			}
		});

		if(startThread != null && startThread.isAlive()) {
			startThread.interrupt();
		}
		startThread.start();
	}

	/**
	 * Pauses only a playing ad and starts a 10-second timer that reports ERROR unless restartAds
	 * cancels it first.
	 */
	public void pauseAds() {
		if(mPlayer != null && mPlayer.isPlaying()) {
			pauseTimer = new CountDownTimer(10000, 1000) {
				public void onTick(long millisUntilFinished) {}

				public void onFinish() {
					if(mPlayer != null) {
						adcallbackmessage(ZenleroResult.ERROR);
					}
				}
			};
			pauseTimer.start();

			mPlayer.pause();
		}
	}

	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	/**
	 * Returning false makes MediaPlayer call onCompletion, so the normal completion path runs with
	 * ERROR, which setCallbackMessage keeps.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mZenleroResult = ZenleroResult.ERROR;
		return false;
	}

	public void onSeekComplete(MediaPlayer mp) {}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {}

	/**
	 * Milliseconds to whole seconds, dropping the remainder: 14999 gives 14.
	 */
	private int getTime(int n) {

		return (n/1000);
	}

	/**
	 * Fetches the button images synchronously through downloadImage and sizes them by screen
	 * density. At 320 dpi or less, the click image is scaled 0.8 and skip images keep natural
	 * size. Below 560 dpi, click is 1.2 and skip 1.5. At 560 and above, click is 1.5 and skip 2.
	 * For example, a 100x40 click image at 480 dpi becomes 120x48.
	 */
	private void setVideoOnButtons() throws IOException {
		FrameLayout buttonLayout = new FrameLayout(mContext);
		FrameLayout.LayoutParams buttonLayoutParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		buttonLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		buttonLayout.setLayoutParams(buttonLayoutParams);

		LinearLayout ll = new LinearLayout(mContext);
		LinearLayout.LayoutParams linearp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(linearp);

		clickLayout = new LinearLayout(mContext);
		skipLayout = new LinearLayout(mContext);

		FrameLayout.LayoutParams skipLayoutParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		FrameLayout.LayoutParams clickLayoutParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		skipLayoutParam.gravity = Gravity.BOTTOM | Gravity.END;
		skipLayoutParam.setMargins(0,0,9,24);
		clickLayoutParam.gravity = Gravity.BOTTOM | Gravity.LEFT;
		clickLayoutParam.setMargins(24,0,0,24);

		// Button images
		String clickFileName = "/button/click.png";
		Bitmap clickBitmap = downloadImage(clickFileName);

		String skip5FileName = "/button/5_skip.png";
		Bitmap skip5Bitmap = downloadImage(skip5FileName);

		if(dpi <= DisplayMetrics.DENSITY_XHIGH) {
			VLog.i("#DEBUG#","dpi < 320");
			clickLayoutParam.width = (int)(clickBitmap.getWidth() * 0.8);
			clickLayoutParam.height = (int)(clickBitmap.getHeight() * 0.8);
		}
		else if( DisplayMetrics.DENSITY_XHIGH < dpi && dpi < DisplayMetrics.DENSITY_560 ){
			clickLayoutParam.width = (int)(clickBitmap.getWidth() * 1.2);
			clickLayoutParam.height = (int)(clickBitmap.getHeight() * 1.2);
			skipLayoutParam.width = (int)(skip5Bitmap.getWidth() * 1.5);
			skipLayoutParam.height = (int)(skip5Bitmap.getHeight() * 1.5);
		}
		else {
			clickLayoutParam.width = (int)(clickBitmap.getWidth() * 1.5);
			clickLayoutParam.height = (int)(clickBitmap.getHeight() * 1.5);
			skipLayoutParam.width = skip5Bitmap.getWidth() * 2;
			skipLayoutParam.height = skip5Bitmap.getHeight() * 2;
			VLog.i("#DEBUG#","dpi > 320");
		}
		VLog.i("#DEBUG#","dpi : " + dpi);

		clickImageView = new ImageView(mContext);
		clickImageView.setLayoutParams(clickLayoutParam);
		clickImageView.setImageBitmap(clickBitmap);
		clickImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A clickThrough that is not a valid URL becomes "deeplink", which sends
				// startLandingActivity to its intent-resolution branch.
				try {
					clickURL = new URL(clickThrough);

					protocolType = clickURL.getProtocol();
				}catch(Exception e) {
					protocolType = "deeplink";
				}

				// The first click on a skippable ad that has not yet been paid logs the
				// click-progress URL; later clicks log the plain video click URL.
				if(skip_use == true && cardTrack_flag == 0 && isPayed != true) {
					checkLog(media_clickprogress_url);
					cardTrack_flag = 1;
				}
				else
				{
					checkLog(video_click);
				}		

				// The result is fixed before teardown because adcallbackmessage is posted and runs
				// after prerollEnding has already released the player.
				startLandingActivity(true);
				setCallbackMessage();
				adcallbackmessage(mZenleroResult);
				prerollEnding();
			}
		});
		clickLayout.addView(clickImageView);		
		clickLayout.setVisibility(View.GONE);
		skipLayout.setLayoutParams(skipLayoutParam);
		clickLayout.setLayoutParams(clickLayoutParam);

		skip5ImageView = new ImageView(mContext);
		skip5ImageView.setLayoutParams(skipLayoutParam);
		skip5ImageView.setImageBitmap(skip5Bitmap);

		String skip4FileName = "/button/4_skip.png";
		Bitmap skip4Bitmap = downloadImage(skip4FileName);
		skip4ImageView = new ImageView(mContext);
		skip4ImageView.setLayoutParams(skipLayoutParam);
		skip4ImageView.setImageBitmap(skip4Bitmap);

		String skip3FileName = "/button/3_skip.png";
		Bitmap skip3Bitmap = downloadImage(skip3FileName);
		skip3ImageView = new ImageView(mContext);
		skip3ImageView.setLayoutParams(skipLayoutParam);
		skip3ImageView.setImageBitmap(skip3Bitmap);

		String skip2FileName = "/button/2_skip.png";
		Bitmap skip2Bitmap = downloadImage(skip2FileName);
		skip2ImageView = new ImageView(mContext);
		skip2ImageView.setLayoutParams(skipLayoutParam);
		skip2ImageView.setImageBitmap(skip2Bitmap);

		String skip1FileName = "/button/1_skip.png";
		Bitmap skip1Bitmap = downloadImage(skip1FileName);
		skip1ImageView = new ImageView(mContext);
		skip1ImageView.setLayoutParams(skipLayoutParam);
		skip1ImageView.setImageBitmap(skip1Bitmap);

		String skip0FileName = "/button/0_skip.png";
		Bitmap skip0Bitmap = downloadImage(skip0FileName);
		skip0ImageView = new ImageView(mContext);
		skip0ImageView.setLayoutParams(skipLayoutParam);
		skip0ImageView.setImageBitmap(skip0Bitmap);

		skip5ImageView.setVisibility(View.GONE);
		skip4ImageView.setVisibility(View.GONE);
		skip3ImageView.setVisibility(View.GONE);
		skip2ImageView.setVisibility(View.GONE);
		skip1ImageView.setVisibility(View.GONE);
		skip0ImageView.setVisibility(View.GONE);


		skipLayout.addView(skip5ImageView);
		skipLayout.addView(skip4ImageView);
		skipLayout.addView(skip3ImageView);
		skipLayout.addView(skip2ImageView);
		skipLayout.addView(skip1ImageView);
		skipLayout.addView(skip0ImageView);


		// The final skip image acts as the skip button. It sets the result from watched time,
		// stops polling and releases the player. With an end card it logs one impression and
		// reveals the card, and the bridge reports later. Without one it reports SKIP.
		skip0ImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				setCallbackMessage();

				if(endcard_use){
					if(endcard_imp_flag == 0) {
						endcard_imp_flag = 1;
						checkLog(endcard_imp);
					}	
					web.setVisibility(View.VISIBLE);

					if (mPlayer != null) {
						if (currentTimeThread != null && currentTimeThread.isAlive()) {
							currentTimeThread.interrupt();
						}
						ads_no = "";
						mPlayer.reset();
						mPlayer.release();
						mPlayer = null;		
					}

					iPreview.setVisibility(View.GONE);
					removeView(w_lineback);
				}
				else {
					if (mPlayer != null) {
						if (currentTimeThread != null && currentTimeThread.isAlive()) {
							currentTimeThread.interrupt();
						}
						ads_no = "";
						mPlayer.reset();
						mPlayer.release();
						mPlayer = null;
					}

					iPreview.setVisibility(View.GONE);
					removeView(w_lineback);
					adcallbackmessage(ZenleroResult.SKIP);
				}
			}
		});

		w_main.addView(clickLayout);
		w_main.addView(skipLayout);

	}

	/**
	 * Runs on each impTimer tick. The first tick builds the hidden end card so it can load during
	 * playback. It then fires at most one progress URL per tick; ticks come every 500 ms, so each
	 * whole second is usually seen twice.
	 */
	private void sendImpressionCheck() {
		try {
			if (mPlayer.isPlaying()) {

				currentDuration = mPlayer != null ? getTime(mPlayer.getCurrentPosition()) : 0;

				if (endcard_flag == 0 && endcard_use) {
					endcard_flag = 1;

					if (endcard_type.equals("type1-1") || endcard_type.equals("type1-2")) {
						packageName = extArray[1];
					} 
					else {
						packageName = extArray[1];
					}

					// A null slot means the extension text had fewer than two '^' parts; the
					// package is then sent as empty.
					if(extArray[1] == null) {
						packageName = "";
					}
					strPackageName = packageName;

					web = new FrameLayout(mContext);

					// The page gets JavaScript and a bridge named "Android" that exposes
					// clickEvent, rePlay and closeEndcard. The cache is cleared and disabled so
					// each load fetches the card again.
					webView.getSettings().setJavaScriptEnabled(true);
					webView.addJavascriptInterface(new AndroidBridge(mContext), "Android");

					webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
					webView.getSettings().setDefaultTextEncodingName("UTF-8");
					webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

					webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					{
					}

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){

						WebView.setWebContentsDebuggingEnabled(zenlero_constant.DEBUG);
					}

					webView.clearCache(true);
					webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

					webView.setWebViewClient(new EndCardPopup(packageName, endcard_type));
					webView.setWebChromeClient(new WebChromeClient() { });

					VLog.e("WebView  : " + marketURL + strPackageName);
					DH = new DownloadHtml(marketURL + strPackageName);
					if (DH != null && DH.getStatus() == AsyncTask.Status.RUNNING) {
						DH.cancel(true);
					}
					DH.execute();

					FrameLayout.LayoutParams webviewparams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					webviewparams.gravity = Gravity.CENTER;
					web.setLayoutParams(webviewparams);

					// The end card sits above the video in w_main but stays invisible until skip
					// or completion shows it.
					w_main.addView(web);
					web.addView(webView);
					web.setVisibility(View.INVISIBLE);
				}

				// A skippable ad counts as paid after 14 whole seconds and logs the end URL once.
				if(skip_use == true && skip_flag == 0 && currentDuration == 14 && isPayed != true) {
					skip_flag = 1;
					checkLog(media_end_url);
					isPayed = true;
				}

				if (currentDuration == 0 && start_flag == 0) {
					start_flag = 1;
					checkLog(media_start_url);
				}
				else if (currentDuration == Math.floor((duration / 1000) / 4) && first_flag == 0) {
					first_flag = 1;
					checkLog(media_first_url);
				}
				else if (currentDuration == Math.floor((duration / 1000) / 2) && mid_flag == 0) {
					mid_flag = 1;
					checkLog(media_mid_url);
				}
				else if (currentDuration == Math.floor(((duration / 1000) * 3) / 4) && third_flag == 0) {
					third_flag = 1;
					checkLog(media_third_url);
				}
				else if (currentDuration == Math.floor((duration / 1000)) - 1 && end_flag == 0) {
					end_flag = 1;
					// A non-skippable ad is paid here, one second before its end, unless payment
					// was already logged.
					if(skip_use == false && isPayed != true) {
						checkLog(media_end_url);
						isPayed = true;
					}
					checkLog(media_complete_url);
				}
			}
			else if (currentTimeThread != null && currentTimeThread.isAlive()) {
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sends a GET on a worker thread and joins it to learn the server's Content-Length. Returns
	 * true only when the local file exists with exactly that length. If the request fails,
	 * fileSize stays 0 and only an empty local file matches. An unknown length (-1) never matches.
	 */
	public boolean creativeFind(final String fileURL, String creName) {
		File file;
		String FileName = null;

		try {
			if(creName.endsWith(".mp4")) {
				FileName = vf._MEDIA_PATH_ + "/" + creName;
			}
			else {
				FileName = vf._MEDIA_PATH_ + "/" + creName;
			}
			file = new File(FileName);

			fileCheckThread = new Thread(new Runnable() {
				@Override
				public void run() {
					int webSize = 0;
					fileSize = 0;
					try {
						URL url = new URL(fileURL);
						VLog.e("[request] " +  fileURL);

						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						if (conn != null) {
							conn.setConnectTimeout(1000);
							conn.setReadTimeout(2000);
							conn.setDoOutput(false);

							if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
								webSize = conn.getContentLength();
							}
							conn.disconnect();
						}
						fileSize = webSize;
						VLog.e("[response] fileSize " + fileSize);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			});

			try {
				if (fileCheckThread != null && !fileCheckThread.isAlive()) {
					fileCheckThread.start();
					fileCheckThread.join();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			VLog.e("zenlero", "[fileSize] : " + file.length() + "   server size : " + fileSize);
			if (file.exists() && file.length() == fileSize) {
				return true;
			} else {
				return false;
			}
		}catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns a cached bitmap for the path if present. Otherwise it downloads from the button CDN
	 * on a daemon thread, blocks until done and caches a non-null result. It can return null when
	 * the download or decode fails.
	 */
	private Bitmap downloadImage(String path) {
		Bitmap bitmap = getBitmapFromMemCache(path);
		if (bitmap != null) {
			VLog.e("zenlero", "[downloadImage] : Using Cache");
			return bitmap;
		}

		File file = vf.getButtonPath(path);

		if(file.exists()) {
		}
		CreativeUrlThread thread = new CreativeUrlThread("https://cdn.adnetwork.example" + path);
		thread.setDaemon(true);
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		VLog.e("zenlero", "[downloadImage] : Download Finish");

		bitmap = thread.getResult();
		addBitmapToMemoryCache(path, bitmap);

		return bitmap;
	}

	/**
	 * Any exception, including a missing activity or network info, counts as connected, so
	 * tracking is still attempted.
	 */
	public boolean getCheckNetwordState() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager)_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo state_3g = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo state_wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if(state_3g.isConnected() || state_wifi.isConnected()) {
				return true;
			}else{
				return false;
			}
		} catch(Exception e) {
			return true;
		}
	}

	/**
	 * Stops the timer, clears the overlay views and releases the player without reporting a
	 * result; callers report through adcallbackmessage.
	 */
	public void prerollEnding() {
		if(impTimer != null) {
			impTimer.cancel();
		}

		if(w_main != null) {
			w_main.removeAllViews();
		}

		if(track != null && track.isAlive()) {
			track.interrupt();
		}		
		wpreroll_stop();
	}


	public void adsComplete() {
		adcallbackmessage(mZenleroResult);
	}

	public void wpreroll_pause() {
		if(mPlayer != null){
			mPlayer.pause();
		}
	}

	/**
	 * Interrupts polling before releasing the player, so currentTimeThread stops calling the
	 * released player. Exceptions are swallowed so teardown can be called repeatedly.
	 */
	public void wpreroll_stop() {
		try {
			if (mPlayer != null) {
				if (currentTimeThread != null && currentTimeThread.isAlive()) {
					currentTimeThread.interrupt();
				}
				ads_no = "";
				mPlayer.reset();
				mPlayer.release();
				mPlayer = null;
			}
		}
		catch(Exception e) {
		}
	}

	/**
	 * Fires one GET to a tracking URL and only logs the response code; failures are not queued for
	 * retry.
	 */
	class impCheck extends Thread {
		String tracking;

		impCheck(String param) {
			tracking = param;
		}

		@Override
		public void run() {
			try {
				URL url = new URL(tracking);
				VLog.e("[Tracking request] : " + tracking);

				HttpURLConnection conn = (HttpURLConnection) url.openConnection();

				if (conn != null) {
					conn.setConnectTimeout(1000);
					conn.setReadTimeout(2000);
					conn.setUseCaches(false);
					conn.setRequestMethod("GET");

					int resCode = conn.getResponseCode();
					VLog.e("[Tracking response] code : " + resCode);
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does no background work. onPostExecute runs on the UI thread and form-posts the ad data to
	 * the end card page for endcard_type. The "type1-1" and "type1-2" cards get the package only;
	 * others also get end card images from extension slots 0 and 2.
	 */
	class DownloadHtml extends AsyncTask<Integer, Integer, Integer> {
		String html_url;
		StringBuilder htmltxt = new StringBuilder();

		DownloadHtml(String url) {
			html_url = url;
		}

		protected void onPreExecute() {}

		protected Integer doInBackground(Integer... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				String postData = "";

				if (endcard_type.equals("type1-1") || endcard_type.equals("type1-2")) {
					postData = "version=" + zenlero_constant.SDK_VERSION
							+"&ads_no=" + vasttype.getAdsNo().get(adCount) 
							+ "&package=" + strPackageName
							+ "&media=" + media
							+ "&slot=" + slot;
				} else {
					postData = "version=" + zenlero_constant.SDK_VERSION
							+"&ads_no=" + vasttype.getAdsNo().get(adCount) 
							+ "&package=" + strPackageName
							+ "&media=" + media
							+ "&slot=" + slot
							+ "&endcardImg1=" + extArray[0]
									+ "&endcardImg2=" + extArray[2];
				}

				String endCardUrl = "https://ads.adnetwork.example/card/android/"	+ endcard_type + "/index.html";
				VLog.e("[EndCard Url] " + endCardUrl);
				VLog.e("[EndCard postData] " + postData);

				webView.postUrl(endCardUrl, postData.getBytes());

			} catch (Exception e) {
				VLog.i("#DEBUG#", "webview error");
			}
		}
	}

	/**
	 * Records end card load failures in isWebViewError and clears the flag each time a page starts
	 * loading. shouldOverrideUrlLoading returns true, so the WebView never navigates on its own
	 * and card pages are reloaded explicitly.
	 */
	class EndCardPopup extends WebViewClient {
		String strPackageName = "";
		String strEndCardType = "";

		EndCardPopup(String packageName, String endCardType) {
			strPackageName = packageName;
			strEndCardType = endCardType;
		}

		public void onPageFinished(WebView webview, String paramUrl) {
			super.onPageFinished(webview, paramUrl);
		}

		public void onPageStarted(final WebView webview, String parmaUrl, Bitmap favicon) {
			super.onPageStarted(webView, parmaUrl, favicon);
			isWebViewError = false;
		}

		public boolean shouldOverrideUrlLoading(WebView webview, String paramUrl) {
			// Only the end card's own pages get the bridge; any other page opens in the browser.
			if (paramUrl.startsWith("https://ads.adnetwork.example/card/")) {
				webview.loadUrl(paramUrl);
			} else {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(paramUrl)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
			return true;
		}

		/**
		 * This overload is delivered only on API 23 and later, and also for failed subresources,
		 * so any failed resource marks the card as failed.
		 */
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			isWebViewError = true;
		}

	}

	/**
	 * Methods called from page JavaScript. These run off the UI thread, so each posts its work to
	 * mHandler.
	 */
	private class AndroidBridge {
		Context thisContext;

		AndroidBridge(Context c){
			thisContext = c;
		}

		/**
		 * "type1" and "type2" variants open the landing page with the new-window extra; "type3"
		 * variants open it without the extra; any other type ends the ad without landing. The
		 * current result is always reported afterwards.
		 */
		@JavascriptInterface
		public void clickEvent(){

			mHandler.post(new Runnable() {
				public void run() {
					if(skip_use && !isPayed) {
						if(currentDuration < 14) {
						}				
					}


					try {
						clickURL = new URL(clickThrough);

						VLog.e("[ClickThrough]  : " + clickThrough);
						VLog.e("[protocalType] : " + clickURL.getProtocol());

						protocolType = clickURL.getProtocol();
					}catch(Exception e) {
						protocolType = "deeplink";
					}

					if(endcard_type.equals("type1-1") || endcard_type.equals("type1-2")) {
						landingWebBrowser(true);
					}
					else if(endcard_type.equals("type2") || endcard_type.equals("type2-1") || endcard_type.equals("type2-2")) {
						landingWebBrowser(true);
					}
					else if(endcard_type.equals("type3") || endcard_type.equals("type3-1") || endcard_type.equals("type3-2")) {
						landingWebBrowser(false);
					}
					else {
						prerollEnding();
					}

					adcallbackmessage(mZenleroResult);
				}
			});
		}

		/**
		 * Replays the same ad. ads_no pins the next request to it, request_flag 1 makes setPlay
		 * reuse the stored fields, and endcard_imp_flag 1 keeps the end card impression from being
		 * logged again on the second completion.
		 */
		@JavascriptInterface
		public void rePlay(){
			mHandler.post(new Runnable() {
				public void run() {
					ads_no = "&ads_no=" + vasttype.getAdsNo().get(adCount);

					webView.setVisibility(View.INVISIBLE);
					w_main.removeAllViews();
					removeView(w_main);
					request_flag = 1;
					endcard_imp_flag = 1;
					endcard_flag = 0;
					webview_flag = 0;
					download_flag = 0;		

					try {
						setPlay();
					}
					catch(Exception e) {
						VLog.i("#DEBUG#", "ads_player Exception");
						e.printStackTrace();
					}
				}
			});
		}

		/**
		 * Logs the end card click once per cycle, opens the landing target and tears the ad down.
		 */
		private void landingWebBrowser(boolean newWindow) {
			if(cardTrack_flag == 0){
				checkLog(endcard_click);
				cardTrack_flag = 1;
			}			
			startLandingActivity(newWindow);
			prerollEnding();
		}

		/**
		 * Resets the flags before reporting. adcallbackmessage then posts a second teardown and
		 * reset.
		 */
		@JavascriptInterface
		public void closeEndcard(){
			mHandler.post(new Runnable() {
				public void run() {
					removeView(webView);
					removeView(web);
					initVariable();
					adsComplete();
					onCompletion_flag = 0;
					prerollEnding();					
				}
			});

		}
	}

	/**
	 * Result of checkAvailableAd, always called on the main thread.
	 */
	interface adStateListener {
		void onBackgoundAdReady();
		void onBackgoundNoAd();
	}

	/**
	 * Removes every child of this layout, not only w_main, then stops timers and the player.
	 */
	public void removeAllview() {
		if(impTimer != null) {
			impTimer.cancel();
		}

		if(w_main != null) {
			removeAllViews();
		}

		if(track != null && track.isAlive()) {
			track.interrupt();
		}		
		wpreroll_stop();
	}

	public void setOnZenleroListener(onZenleroListener listener){
		mZenleroListner = listener;
	}

	/**
	 * Teardown, reset and forwarding run in a posted runnable. Code after the call in the same
	 * handler, such as prerollEnding in the click listener, therefore runs first.
	 */
	@Override
	public void adcallbackmessage(final ZenleroResult msg)
	{
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				removeAllview();
				initVariable();

				VLog.d("zenlero", "[adcallbackmessage]" + msg.name());

				if(mZenleroListner != null)
					mZenleroListner.adcallbackmessage(msg);	
			}
		});
	}
	/**
	 * Integer division on the density ratio: 480 dpi gives 480/160 = 3, so 10 dp is 30 px; 420 dpi
	 * gives 2, so 10 dp is 20 px.
	 */
	public int getDpToPixel(int dp) {
		Resources resources = mContext.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return ( dp * (metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT) );
	}

	/**
	 * Downloads and decodes one image into the outer bMap. The buffer size is Content-Length when
	 * known, else 8192. A failed request or decode leaves bMap null.
	 */
	public class CreativeUrlThread extends Thread {
		StringBuilder sb = new StringBuilder();
		String creURL = "";

		public CreativeUrlThread(String url) {
			sb = new StringBuilder();
			creURL = url;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;			
			BufferedInputStream bis = null;
			bMap = null;

			try {
				URL url = new URL(creURL);

				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(1000);
				conn.setReadTimeout(2000);
				conn.setUseCaches(false);
				conn.setRequestMethod("GET");

				int nSize = conn.getContentLength();
				bis = new BufferedInputStream(conn.getInputStream(), nSize > 0 ? nSize : 8192);

				bMap = BitmapFactory.decodeStream(bis);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (bis != null) {
					try { bis.close(); } catch (IOException e) {}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		public Bitmap getResult() {
			return bMap;
		}
	}

	/**
	 * Sends one queued tracking URL after a connectivity check. On 200 it sends the next queued
	 * URL. On any other code, exception or missing network, it puts its URL back at the front of
	 * the queue and stops. The next checkLog sends the newest URL first and on success drains the
	 * rest, e.g. A fails → [A]; checkLog(B) sends B, then A.
	 */
	public class AdTagThread extends Thread {
		HttpURLConnection conn;
		int statuscode = 404;
		String adurl = "";

		public AdTagThread(String url) {
			adurl = url;
		}

		@Override
		public void run() {
			try {
				if (getCheckNetwordState()) {
					URL url = new URL(adurl);
					VLog.e("[AdTag reqeust] " + adurl);

					conn = (HttpURLConnection) url.openConnection();
					if (conn != null) {
						conn.setConnectTimeout(1000);
						conn.setReadTimeout(2000);
						conn.setUseCaches(false);
						conn.setRequestMethod("GET");

						int resCode = conn.getResponseCode();
						conn.disconnect();

						VLog.e("[AdTag response] code : " + resCode);

						if(resCode == HttpURLConnection.HTTP_OK) { 
							statuscode = 200;
						} else {
							statuscode = 404;
						}
					} else {
						statuscode = 404;
					}
				} else {
					statuscode = 404;
				}
			} catch (Exception e) {
				statuscode = 404;
			}

			if(statuscode == 200) {
				requestLog();
			}
			else {
				mLogUrlList.add(0, adurl);
			}
		}

		public int getResult(){
			return statuscode;
		} 
	}

	/**
	 * A null or malformed tag throws in new URL, counts as a failure and goes back into the queue.
	 */
	public void checkLog(String tagURL) {
		// New events go first, so a URL that keeps failing does not hold them back.
		mLogUrlList.add(0, tagURL);
		requestLog();
	}

	/**
	 * The list is synchronized per call, but size and remove together are not. Making this method
	 * synchronized keeps two callers from racing on the same head entry.
	 */
	private synchronized void requestLog() {
		if(mLogUrlList.size() > 0) {
			String tagURL = mLogUrlList.remove(0);
			AdTagThread thread = new AdTagThread(tagURL);
			thread.setDaemon(true);
			thread.start();
		}
	}

	private void startLandingActivity(boolean newWindow) {
		PackageManager pm = getContext().getPackageManager();	
		VLog.e("zenlero", "startLandingActivity : " + clickThrough);

		try {
			if(protocolType.equals("http") || protocolType.equals("https")) {
				Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(clickThrough));
				intent.setPackage("com.android.chrome");
				if(newWindow) {
					Bundle b = new Bundle();
					b.putBoolean("new_window", true);
					intent.putExtras(b);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				return;
			}

			Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(clickThrough));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			if(intent.resolveActivity(pm) != null)
			{
				mContext.startActivity(intent);
			}
			else
			{
				String url = clickThrough;
				if(url.startsWith("tel:")) {
					Intent i = new Intent(Intent.ACTION_DIAL);
					i.setData(Uri.parse(url));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(i);
					return;
				}
				else if(url.startsWith("sms:")) {
					Intent i = new Intent(Intent.ACTION_SENDTO);
					i.setData(Uri.parse(url));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(i);
					return;
				}
				else if(url != null && url.startsWith("intent://")) {
					try {
						Intent excepIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						// With component and selector cleared, the parsed intent resolves through
						// its action, data and package rather than a component named in the URI.
						// If the package is not installed, its store page opens instead.
						excepIntent.setComponent(null);
						excepIntent.setSelector(null);
						Intent existPackage = mContext.getPackageManager().getLaunchIntentForPackage(excepIntent.getPackage());

						if (existPackage != null) {
							excepIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(excepIntent);
						} else {
							Intent marketIntent = new Intent(Intent.ACTION_VIEW);
							marketIntent.setData(Uri.parse("market://details?id="+excepIntent.getPackage()));
							marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(marketIntent);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
				else if(url != null && url.startsWith("market://")) {
					try {
						Intent marketIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						if(marketIntent != null) {
							marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(marketIntent);
						}
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				}
			}
		}catch(Exception e) {
			try {
				Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(clickThrough));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				return;
			}catch(Exception ee) { return;}
		}
	}

	/**
	 * Resets one cycle's markers and the static isPayed; adCount, mZenleroResult and the parsed
	 * response are left unchanged.
	 */
	private void initVariable() {
		start_flag = 0;
		first_flag = 0;
		mid_flag = 0;
		third_flag = 0;
		end_flag = 0;
		endcard_flag = 0;
		webview_flag = 0;
		download_flag = 0;
		request_flag = 0;
		endcard_imp_flag = 0;
		cardTrack_flag = 0;
		progress_flag = 0;
		reward_flag = 0;
		skip_flag = 0;
		ads_no = "";
		isPayed = false;
		onCompletion_flag = 0;
	}

	/**
	 * ERROR stays. A skippable ad longer than 60 s succeeds once 60 s are watched; one of 60 s or
	 * less succeeds only on completion; a non-skippable ad always succeeds. For example, a 90 s ad
	 * left at 45 s gives SKIP and at 61 s gives SUCCESS.
	 */
	public void setCallbackMessage() {
		if(mZenleroResult == ZenleroResult.ERROR) {
			return;
		}

		if(skip_use == true && Math.floor(duration / 1000) > 60 && currentDuration >= 60) {
			mZenleroResult = ZenleroResult.SUCCESS;
		}
		else if(skip_use == true && Math.floor(duration / 1000) <= 60 && onCompletion_flag == 1) {
			mZenleroResult = ZenleroResult.SUCCESS;
		}
		else if(skip_use == false) {
			mZenleroResult = ZenleroResult.SUCCESS;
		}
		else {
			mZenleroResult = ZenleroResult.SKIP;
		}

		VLog.i("set CallBack : " + mZenleroResult.name());
	}

	/**
	 * Rebuilds the request URL from the current fields without the vendor parameter. UUID is set
	 * only by a request, so this is complete only after checkAvailableAd or setPlay2 has run.
	 */
	public String getReportingParams() {
		String model = android.os.Build.MODEL;
		try { model = java.net.URLEncoder.encode(model, "UTF-8"); }
		catch(Exception e) {model = "";}

		return server_url + media + "/"
				+ slot + UUID
				+ "?xml=" + _CALLTYPE_
				+ "&cat2=" + cate2 
				+ "&ads_no" + addQuery
				+ "&osv=" + Build.VERSION.RELEASE
				+ "&device=" + model
				+ "&vdid=" + adid
				+ "&sdk=" + zenlero_constant.SDK_VERSION
				+ "&ac=10";
	}

	/**
	 * 지정한 키값으로 Bitmap 인스턴스를 저장한다.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing entry is never replaced, so the first bitmap stored for a key stays until
		// the LRU evicts it.
		if (!TextUtils.isEmpty(key) && getBitmapFromMemCache(key) == null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	/**
	 * 키값으로 저장된 Bitmap 인스턴스를 얻는다.
	 */
	public Bitmap getBitmapFromMemCache(String key) {
		// An empty key returns null, which also keeps addBitmapToMemoryCache from storing under an
		// empty key.
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		return mMemoryCache.get(key);
	}

	/**
	 * Main-looper handler assigned in both constructors; every listener callback and UI change is
	 * posted through it.
	 */
	private Handler mHandler;
	private boolean isWebViewError;

	public boolean isWebViewError(){
		// True only when playback reached its last second (webview_flag 1) and the last end card
		// load reported an error. onCompletion then reports at once instead of waiting for the
		// bridge.
		return webview_flag == 1 && isWebViewError;
	}
}
