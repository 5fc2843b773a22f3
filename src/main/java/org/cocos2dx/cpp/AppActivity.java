/*
 * Connects a cocos2d-x game to Android services: Google Play Billing purchases, rewarded and
 * interstitial ads from AdMob, Unity Ads and Tapjoy, Play Games cloud-save snapshots, image
 * sharing and gallery saving, local notification alarms, and dialogs. onCreate stores the activity
 * in a static field that native code reads through cppCall, then starts billing, the ad SDKs and
 * the sign-in client. Native code calls the public methods, most of which post their work to the
 * UI thread; results go back through the static native methods at the end. The methods share
 * state: flags that hold a save or load until Google sign-in finishes, the token of the last
 * purchase, which a later consume uses, and per-network ad-ready flags that the canShow methods
 * read.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.peldarix.style.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.dorlavia.plugin.Plugin;
import com.dorlavia.plugin.common.Configure;
import com.dorlavia.plugin.common.OnSendMessageListener;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJVideoListener;
import com.tapjoy.Tapjoy;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the listener for Unity Ads initialization, billing connection state,
 * purchase updates, SKU details and purchase queries, so those SDK callbacks land on the methods
 * of this object.
 */
public class AppActivity extends Cocos2dxActivity implements IUnityAdsInitializationListener, PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener, PurchasesResponseListener  {
	String CAT_TAG = "CatLab";
	/**
	 * Set in onCreate only for the task-root instance. cppCall hands it to native code and
	 * showAdmobInter casts it back to Activity, so it stays null until that assignment runs.
	 */
	public static Object mActivity;
	public String mVersionName;
	public int mVersionNum = 0;
	/**
	 * This array and the price array below are sized to INAPP_LIST and indexed by its positions.
	 * initInapp fills them with empty strings and onSkuDetailsResponse overwrites each entry that
	 * Play returns.
	 */
	String[] mInappTitle;
	String[] mInappPrice;
	/**
	 * These four fields hold a save or load that was requested before sign-in. handleSignInResult
	 * reads them to resume the work once the sign-in intent succeeds.
	 */
	boolean mSaveGameFlag = false;
	boolean mLoadGameFlag = false;
	String mSaveGameFilePath = "";
	int mSaveGameProgressFlag = 0;
	private static final int RC_SIGN_IN = 9001;
	private GoogleSignInClient mGoogleSignInClient;
	SnapshotMetadata mSnapshotMetadata;
	/**
	 * Bytes from the last successful snapshot load. loadGameDataOk passes them to native code.
	 */
	byte[] mSaveData;
	/**
	 * Static and shared by every purchase: sendInappReceipt replaces its three keys each time, so
	 * it only ever describes the latest receipt.
	 */
	public static JSONObject mInappResponseJson;
	private ProgressDialog mProgressDialog;
	private static final int RC_CHECK_PERMISSION = 111;
	/**
	 * Kept so that onRequestPermissionsResult can finish the gallery save after the user grants
	 * storage access.
	 */
	String mSaveImagePath;
	ServiceConnection mServiceConn;
	String TAPJOY_ID = "YOUR_TAPJOY_SDK_KEY";
	TJPlacement tapjoyP = null;
	boolean mTapjoyVideoAdsReady = false;
	private BillingClient billingClient;
	List<SkuDetails> inappList;
	AdView mAdmobBannerView = null;
	RelativeLayout mAdmobBannerViewLayout;
	/**
	 * Banner height as a fraction of screen height, computed once in initAdmob.
	 */
	float mAdmobBannerHPercent;
	/**
	 * Cleared just before a rewarded ad is shown and set by admobRewardListener. The dismiss
	 * callback reads it to report 1 or 0 to native code.
	 */
	boolean mAdmobRewared = false;
	String ADMOB_BANNER_ID = "YOUR_ADMOB_BANNER_ID";
	String ADMOB_INTER_ID = "YOUR_ADMOB_INTERSTITIAL_ID";
	String ADMOB_REWARD_ID = "YOUR_ADMOB_REWARDED_ID";
	String UNITY_ADS_ID = "YOUR_UNITY_GAME_ID";
	/**
	 * loadSnapshot starts processSnapshotOpenResult at retryCount 1, so at most ten
	 * resolveConflict calls run before the continuation throws instead of recursing.
	 */
	private static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 10;
	private InterstitialAd mInterstitialAd;
	private RewardedAd mRewardedAd;

	int mThemeType;

	/**
	 * Passed as the conflict policy when a save opens its snapshot; loadSnapshot passes the
	 * literal 3 instead.
	 */
	int mSnapShotPolicy = 2;
	boolean mTapjoyNotSend = false;
	public boolean mUnityTestFlag = false;

	/**
	 * The same snapshot name is used by both the save path and the load path, so a save overwrites
	 * exactly the slot that a load reads.
	 */
	private String mCurrentSaveName = "StyleSaveData";

	/**
	 * An instance that is not the task root returns right after super.onCreate. It skips all setup
	 * below, including the mActivity assignment, so native calls keep reaching the first instance.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.setEnableVirtualButton(false);
		super.onCreate(savedInstanceState);
		if (!isTaskRoot()) {
			return;
		}
		// On Android 9 and later the window is kept out of display-cutout areas, so the game
		// surface never draws under a notch.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
			getWindow().setAttributes(lp);
		}
		mActivity = this;
		// The dialogs here wrap the activity in a ContextThemeWrapper with this value; on releases
		// before API 21 the value is 0.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  //API 21
			mThemeType =  R.style.Theme_AppCompat_Light;
		}else{
			mThemeType = 0;
		}
		// Version name and code come from PackageInfo. If the package lookup fails, both fall back
		// to an empty string and 0.
		PackageManager pm = getPackageManager();
		if (pm != null) {
			PackageInfo packageInfo = null;
			try {
				packageInfo = pm.getPackageInfo(getPackageName(), 0);
				mVersionName = packageInfo.versionName;
				mVersionNum = packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				mVersionName = "";
				mVersionNum = 0;
			}
		}
		// Permits every operation on the main thread, so file reads in the save listeners and
		// other blocking calls there are not reported by StrictMode.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// The init calls run in this order: billing connection, AdMob (which also adds the banner
		// overlay to the content view), Unity Ads, Tapjoy, and finally the sign-in client that
		// loginGoogle needs.
		mLoadGameFlag = false;
		mSaveGameFlag = false;
		initInapp();
		initAdmob();
		initUnityAds();
		initTapjoy();
		initGoogleClient();
	}

	String mUserId;
	String mNickname;

	/**
	 * Both values must be stored before initNanoo runs, because it reads them at once.
	 */
	public void setUserInfo(String userId, String nickname) {
		mUserId = userId;
		mNickname = nickname;
		initNanoo();
	}

	/**
	 * Sets up Plugin with the user id, name and language, registers the message listener, then
	 * fires accessEvent. The listener is registered first so the access result can reach it.
	 */
	void initNanoo() {
		printLog("initNanoo");
		Plugin.setInit(this);
		// An empty user id is sent as "none".
		if (mUserId.length() == 0) {
			Plugin.setUniqueUserID("none");
		} else {
			Plugin.setUniqueUserID(mUserId);
		}
		Plugin.setUserName(mNickname);
		Plugin.setLanguage(Configure.PN_LANG_KO);
		Plugin.setOnSendMessage(new OnSendMessageListener() {
			@Override
			public void onSendMessage(final String type, final String state, final String message) {
				// Only ACCESS_EVENT and COUPON messages are forwarded to native code; other types
				// are dropped.
				if (type.equals("ACCESS_EVENT")) {
					printLog("State:"+state);
					printLog("Value:"+message);
					nativeCallbackAccess(state,message);
				} else if (type.equals("COUPON")) {
					printLog("State:"+state);
					printLog("Value:"+message);
					nativeCallbackCoupon(state,message);
				}
			}
		});
		Plugin.accessEvent();

	}

	/**
	 * The coupon result comes back through the listener registered in initNanoo as a COUPON
	 * message.
	 */
	public void sendCoupon(String coupon) {
		Plugin.coupon(coupon);
	}

	public void printLog(String data) {
		this.printLog(data, 0);
	}

	/**
	 * The body is empty, so none of the printLog calls in this class produce output.
	 */
	public void printLog(String data, int number) {
	}
	/**
	 * Posts to the UI thread, because the AlertDialog has to be built and shown there.
	 */
	public void showExitAlert(final String titleName, final String msgName, final String yesName, final String noName) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showExitAlertCallback(titleName, msgName, yesName, noName);
			}
		});
	}
	/**
	 * The positive button tells the engine first, then finishes the activity and kills the
	 * process. The negative button only dismisses the dialog.
	 */
	public void showExitAlertCallback(String titleName, String msgName, String yesName,String noName) {
		new AlertDialog.Builder(new ContextThemeWrapper(AppActivity.this, mThemeType))
				.setTitle(titleName)
				.setMessage(msgName)
				.setPositiveButton(yesName,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						nativeExit();
						finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				})
				.setNegativeButton(noName, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}
	/**
	 * Encodes the string's bytes in the platform default charset, one %x per byte with no zero
	 * padding. '{' (0x7B) becomes "7b" but '\n' (0x0A) becomes just "a". A negative byte such as
	 * 0xC3 prints as "c3".
	 */
	public String convertStringToHex(String str){
		StringBuilder hex = new StringBuilder();
		byte[] bytes = str.getBytes();
		for(int i=0; i<bytes.length; i++){
			hex.append(String.format("%x", bytes[i]));
		}

		return hex.toString();
	}
	/**
	 * The index is resolved on the calling thread; only the Tapjoy report runs on the UI thread.
	 */
	public void sendTrackPurchase(String sku) {
		final int inappIndex = getInappIndex(sku);
		printLog("sendTrackPurchase : " + inappIndex);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An unknown sku gives -1 and is skipped; the upper bound also guards the fixed
				// price table.
				if (inappIndex > -1 && inappIndex < INAPP_LIST.length) {
					// The table is parallel to INAPP_LIST by position, 17 entries each, and is
					// reported in KRW together with the title loaded from Play, which is empty
					// until SKU details arrive.
					double[] inappPrice = new double[] {2000, 4500, 5400, 1100, 1100, 1000, 3000, 5000, 10000, 30000, 50000, 2600, 2600, 2600, 2600, 7500 , 10000};
					printLog("title:" + mInappTitle[inappIndex] + "price:" + inappPrice[inappIndex]);
					if (mTapjoyNotSend == false) {
						Tapjoy.trackPurchase(mInappTitle[inappIndex], "KRW", inappPrice[inappIndex], "Normal");
					}
				}
			}
		});
	}


	/**
	 * True only when an active network exists and reports both available and connected; with no
	 * active network (for example in airplane mode) it returns false.
	 */
	public boolean getNetworkState(){
		ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		boolean isAvailable = false;
		if(networkInfo != null && networkInfo.isAvailable()
				&& networkInfo.isConnected()){
			isAvailable = true;
		}
		return isAvailable;
	}

	/**
	 * Entry point for native code to get the activity instance. It returns null until a task-root
	 * onCreate has run.
	 */
	public static Object cppCall(){
		return mActivity;
	}

	/**
	 * Only the first grant result is checked, which matches the single WRITE_EXTERNAL_STORAGE
	 * permission that checkPermission requests. A denial does nothing and sends no callback to
	 * native code.
	 */
	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults) {
		printLog("requestCode:"+requestCode);
		switch(requestCode){
			case RC_CHECK_PERMISSION : {
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					saveImageGalleryCallback(mSaveImagePath);
				}
				break;
			}
		}
	}
	/**
	 * Request code 1001 is skipped here. Only the Google sign-in result is handled, and it is
	 * passed on to handleSignInResult.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		printLog("onActivityResult requestCode:"+requestCode+", resultCode:"+resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != 1001) {
			if (RC_SIGN_IN == requestCode){
				printLog("onActivityResult google login");
				Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
				handleSignInResult(task);
			}
		}
	}

	/**
	 * Relies on the cached last-signed-in account and does not check whether that session is still
	 * valid.
	 */
	private boolean isSignedIn() {
		return GoogleSignIn.getLastSignedInAccount(this) != null;
	}

	/**
	 * Launches the sign-in intent only when no account is cached; the result arrives in
	 * onActivityResult under RC_SIGN_IN.
	 */
	public void loginGoogle() {
		printLog("loginGoogle");
		if (!isSignedIn()) {
			Intent signInIntent = mGoogleSignInClient.getSignInIntent();
			startActivityForResult(signInIntent, RC_SIGN_IN);
		}
	}
	/**
	 * A failed task makes getResult rethrow its ApiException, which sends control to the catch
	 * block that logs and toasts the status code.
	 */
	private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
		try {
			if (!completedTask.isSuccessful()) {
				GoogleSignInAccount account = completedTask.getResult(ApiException.class);
				printLog("google login exception message: "  + completedTask.getException().getMessage());
				Cocos2dxHelper.setBoolForKey("signInCheck", true);
				Toast.makeText(getContext(), "google login exception message: "  + completedTask.getException().getMessage() , Toast.LENGTH_LONG).show();

			} else {
				// On success, resumes the work that was held for sign-in, with a load taking
				// precedence over a save. Each flag is cleared before its call, so a later sign-in
				// does not repeat the work. The resumed save passes the stored path and progress
				// flag with overwrite flag 0.
				if (mLoadGameFlag) {
					mLoadGameFlag = false;
					loadGameData();
				} else if (mSaveGameFlag) {
					mSaveGameFlag = false;
					saveGameData(mSaveGameFilePath,mSaveGameProgressFlag,0);
				}
			}
		}catch (ApiException e) {
			printLog("signInResult:failed code=" + e.getStatusCode());
			printLog("signInResult:failed getLocalizedMessage=" + e.getLocalizedMessage());
			Toast.makeText(getContext(), "signInResult:failed getLocalizedMessage=" + e.getLocalizedMessage() , Toast.LENGTH_LONG).show();

		}
	}
	/**
	 * Returns true at once before API 23 or when both storage permissions are held. Otherwise it
	 * shows an explanation dialog and returns false; the dialog's button requests write access,
	 * and onRequestPermissionsResult finishes the job.
	 */
	private boolean checkPermission(){
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED
					|| checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				new AlertDialog.Builder(new ContextThemeWrapper(this, mThemeType))
						.setTitle("")
						.setMessage("스크린샷 저장을 위해 기기의 사진, 미디어, 파일에 액세스가 필요합니다.")
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								requestPermissions(new String[]{
												Manifest.permission.WRITE_EXTERNAL_STORAGE},
										RC_CHECK_PERMISSION);
							}
						})
						.show();
			} else {
				return true;
			}
		}else{
			return true;
		}
		return false;
	}
	/**
	 * Posts to the UI thread; the chooser is opened later, after the media scan completes.
	 */
	public void shareImage(final String path){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				shareImgCallback(path);
			}
		});
	}
	/**
	 * Copies the image to a fresh DCIM file and has MediaScanner index it. The chooser is only
	 * started in the scan callback, because that is where the content Uri for EXTRA_STREAM becomes
	 * available. A failed file creation or copy returns quietly.
	 */
	public void shareImgCallback(final String path){
		File photo = getOutputMediaFile(0);
		if (photo == null) {
			printLog("Error creating media file, check storage permissions: ");
			return;
		}
		File src = new File(path);
		try {
			copyFile(src, photo);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		MediaScannerConnection.scanFile(AppActivity.this, new String[] { photo.toString() }, null, new MediaScannerConnection.OnScanCompletedListener() {
			public void onScanCompleted(String path, Uri uri) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("image/png");
				sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Style Queen");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, "Style Queen");
				startActivity(Intent.createChooser(sharingIntent, "Share"));
			}
		});

	}
	/**
	 * The path is stored before the permission check, so that a later grant can finish the save
	 * with the same file.
	 */
	public void saveImageGallery(final String path){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mSaveImagePath = path;
				if (checkPermission() == true) {
					saveImageGalleryCallback(path);
				}else{
					printLog("no permission!");
				}
			}
		});
	}

	/**
	 * Same copy-and-scan steps as shareImgCallback. Native code gets the original source path once
	 * scanning finishes, and gets nothing if the copy fails.
	 */
	public void saveImageGalleryCallback(final String filePath){
		printLog("saveImageGalleryCallback path:"+filePath);
		File photo = getOutputMediaFile(0);
		if (photo == null) {
			printLog("Error creating media file, check storage permissions: ");
			return;
		}
		File src = new File(filePath);
		try {
			copyFile(src, photo);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		MediaScannerConnection.scanFile(AppActivity.this, new String[] { photo.toString() }, null, new MediaScannerConnection.OnScanCompletedListener() {
			public void onScanCompleted(String path, Uri uri) {
				printLog("onScanCompleted!!!");
				printLog("filePath:"+filePath);
				nativeSaveImageGalleryComplete(filePath);
			}
		});
	}

	/**
	 * The storage state is only logged, not enforced. Files go under a subfolder of the public
	 * DCIM directory and are named IMG_yyyyMMdd_HHmmss.png for type 0 or VID_yyyyMMdd_HHmmss.mp4
	 * for type 1; any other type returns null. Two calls in the same second get the same name, and
	 * the existing file is reused.
	 */
	private File getOutputMediaFile(int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			printLog("Environment.MEDIA_MOUNTED");
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			printLog("Environment.MEDIA_MOUNTED_READ_ONLY");
		} else {
			printLog("MEDIA N/A");
		}
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Style Queen");

		if (! mediaStorageDir.exists()){
			if (! mediaStorageDir.mkdirs()){
				printLog("getOutputMediaFile : failed to create directory");
				return null;
			}
		}
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File mediaFile;
		if (type == 0) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".png");
		} else if (type == 1) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
		} else {
			printLog("return null");
			return null;
		}
		if (!mediaFile.exists()) {
			try {
				printLog("createNewFile!!!!");
				mediaFile.createNewFile();
			} catch (Exception e) {
				printLog("Exception : "+e.getLocalizedMessage());
			}
		}
		printLog("mediaFile.getAbsolutePath() : "+mediaFile.getAbsolutePath());
		return mediaFile;
	}


	/**
	 * transferTo may copy fewer bytes than requested in a single call.
	 */
	public void copyFile(File src, File dst) throws IOException {
		// try-with-resources closes both streams even when the transfer throws. FileOutputStream
		// truncates dst before the copy starts.
		try (FileInputStream inStream = new FileInputStream(src);
				FileOutputStream outStream = new FileOutputStream(dst)) {
			FileChannel inChannel = inStream.getChannel();
			FileChannel outChannel = outStream.getChannel();
			inChannel.transferTo(0, inChannel.size(), outChannel);
		}
	}

	/**
	 * Runs on the caller's thread. imgData must hold w*h*4 bytes of ARGB_8888 pixels, for example
	 * 100x50 needs 20000 bytes, or copyPixelsFromBuffer throws. insertImage stores the bitmap in
	 * MediaStore and returns the content Uri string that is shared.
	 */
	public void shareBitmap(byte[] imgData, int w, int h){
		printLog("shareBitmap w:"+w+",h:"+h);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		printLog("shareBitmap 0");
		ByteBuffer buffer = ByteBuffer.wrap(imgData);
		printLog("shareBitmap 1");
		buffer.rewind();
		printLog("shareBitmap 2");
		bmp.copyPixelsFromBuffer(buffer);
		printLog("shareBitmap 3");
		String path = MediaStore.Images.Media.insertImage(getContentResolver(), bmp, "title", null);
		Uri imgUri=Uri.parse(path);
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("image/png");
		sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		sharingIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Style Queen");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, "Style Queen");
		startActivity(Intent.createChooser(sharingIntent, "Share"));
	}
	/////////////////unity Ad///////////////
	private UnityAdsShowOptions showOptions = new UnityAdsShowOptions() {};
	/**
	 * Placement id used for every Unity load and show call.
	 */
	public String mUintyAdUnitId = "rewardedVideo";
	/**
	 * Set by loadListener and cleared when an ad is shown or fails; canShowUnityVideoAds reports
	 * it.
	 */
	public boolean mUnityAdsLoaded = false;
	/**
	 * The result arrives in onInitializationComplete on this activity, which starts the first
	 * load.
	 */
	public void initUnityAds(){
		UnityAds.initialize(getApplicationContext(), UNITY_ADS_ID, mUnityTestFlag, this);
		UnityAds.setDebugMode(false);
	}
	@Override
	public void onInitializationComplete() {
		printLog("UnityAds - onInitializationComplete");
		UnityAds.load(mUintyAdUnitId, loadListener);
	}
	/**
	 * Nothing is retried here, so after a failed initialization no load starts and
	 * canShowUnityVideoAds stays false.
	 */
	@Override
	public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {

	}

	private IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
		@Override
		public void onUnityAdsAdLoaded(String placementId) {
			mUnityAdsLoaded = true;
			printLog("UnityAds - onUnityAdsAdLoaded");
		}
		@Override
		public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
			mUnityAdsLoaded = false;
			printLog("UnityAds - Unity Ads failed to load ad for " + placementId + " with error: [" + error + "] " + message);
		}

	};

	/**
	 * The loaded flag is cleared as soon as show starts, so a second call before the next load
	 * triggers a reload instead of a second show. When nothing is loaded it only starts a load and
	 * sends native code no callback.
	 */
	public void showUnityVideoAdsCallback() {
		if (mUnityAdsLoaded) {
			printLog("rewardedVideo show");
			UnityAds.show(this, mUintyAdUnitId, showOptions, showListener);
			mUnityAdsLoaded = false;
		} else {
			UnityAds.load(mUintyAdUnitId,loadListener);
			printLog("rewardedVideo not ready");
		}
	}

	public void showUnityVideoAds(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showUnityVideoAdsCallback();
			}
		});
	}
	/**
	 * True only when the SDK is initialized, the device is supported and an ad has loaded.
	 */
	public boolean canShowUnityVideoAds(){
		boolean val = false;
		if (UnityAds.isInitialized()) {
			if(UnityAds.isSupported()){
				printLog("UnityAds Supported");
				val = mUnityAdsLoaded;
			}else{
				printLog("UnityAds not Supported");
			}
		}else{
			printLog("UnityAds not isInitialized");
		}
		return val;
	}
	/**
	 * Unity reports results to native code as 1 for a fully completed view and 0 for a failure or
	 * a skip. Each path except ALREADY_SHOWING then queues the next load.
	 */
	private IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
		@Override
		public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
			mUnityAdsLoaded = false;
			nativeCallbackVideoAds(0);
			printLog("UnityAds - Unity Ads failed to show ad for " + placementId + " with error: [" + error + "] " + message);
			if (error == UnityAds.UnityAdsShowError.ALREADY_SHOWING)
				printLog("UnityAds.UnityAdsShowError.ALREADY_SHOWING !!!");
			else {
				UnityAds.load(mUintyAdUnitId,loadListener);
			}
		}
		@Override
		public void onUnityAdsShowStart(String placementId) {
			printLog("UnityAds - onUnityAdsShowStart: " + placementId);
		}

		@Override
		public void onUnityAdsShowClick(String placementId) {
			printLog("UnityAds - onUnityAdsShowClick: " + placementId);
		}

		@Override
		public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
			printLog("UnityAds - onUnityAdsShowComplete: " + placementId);
			if (state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
				nativeCallbackVideoAds(1);
			} else {
				nativeCallbackVideoAds(0);
			}
			UnityAds.load(mUintyAdUnitId,loadListener);
		}


	};

	/**
	 * URLUtil rejects malformed strings before the intent is built; a device with no browser is
	 * caught as ActivityNotFoundException and answered with a toast.
	 */
	public void openURL(String url){
		try {
			if (!URLUtil.isValidUrl(url)) {
				Toast.makeText(getContext(), " This is not a valid link", Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		} catch (ActivityNotFoundException exception) {
			Toast.makeText(getContext(), " You don't have any browser to open web page", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * MobileAds.initialize finishes asynchronously, and the banner is created and loaded without
	 * waiting for it. The banner sits in a full-screen RelativeLayout overlay, centred at the top
	 * and kept GONE until showBanner.
	 */
	void initAdmob(){
		printLog("initAdmob start");
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
				printLog("onInitializationComplete");
			}
		});
		mAdmobBannerView = new AdView(this);
		mAdmobBannerView.setAdUnitId(ADMOB_BANNER_ID);
		mAdmobBannerView.setAdSize(AdSize.BANNER);
		mAdmobBannerView.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				printLog("onAdLoaded");
			}
			@Override
			public void onAdOpened() {
				super.onAdOpened();
				printLog("onAdOpened");
			}
		});
		mAdmobBannerViewLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addContentView(mAdmobBannerViewLayout, params);
		mAdmobBannerViewLayout.addView(mAdmobBannerView);

		AdRequest adRequest = new AdRequest.Builder().build();
		mAdmobBannerView.loadAd(adRequest);
		mAdmobBannerView.setVisibility(View.GONE);
		mAdmobBannerViewLayout.setGravity(Gravity.TOP);
		mAdmobBannerViewLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		hideBanner();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		printLog("x:"+metrics.xdpi+",y:"+metrics.ydpi);
		// Worked example: a 50dp banner on a screen with density 3 is 150 px, and on a screen 2400
		// px tall that gives 0.0625.
		mAdmobBannerHPercent = (float) AdSize.BANNER.getHeightInPixels(this)/(float)metrics.heightPixels;

		// Both full-screen ads are preloaded here, so the canShow checks can turn true before the
		// game first asks.
		loadAdmobInter();
		loadAdmobReward();

	}
	/**
	 * The visibility change is posted to the UI thread because views may only be touched there;
	 * showBanner does the same.
	 */
	public void hideBanner() {
		printLog("hideBanner");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mAdmobBannerView != null)
					mAdmobBannerView.setVisibility(View.GONE);
			}
		});
	}
	public void showBanner(){
		printLog("showBanner");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mAdmobBannerView != null)
					mAdmobBannerView.setVisibility(View.VISIBLE);
			}
		});
	}
	/**
	 * Lets native code reserve the banner's share of the screen height.
	 */
	public float getAdmobBannerHPercent(){
		printLog("banner per:"+mAdmobBannerHPercent);
		return mAdmobBannerHPercent;
	}
	/**
	 * The callback is attached only after a successful load; a failed load clears the reference
	 * and does not retry from here.
	 */
	void loadAdmobInter() {
		AdRequest adRequest = new AdRequest.Builder().build();
		InterstitialAd.load(this, ADMOB_INTER_ID, adRequest, new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(InterstitialAd ad) {
				mInterstitialAd = ad;
				setAdmobInterCallback();
				printLog("admob inter : onAdLoaded");
			}
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				// Handle the error
				printLog("admob inter error : "+loadAdError.getMessage());
				mInterstitialAd = null;
			}
		});
	}
	/**
	 * Only the shown and dismissed events are handled. The reference is cleared once the ad is
	 * shown, so canShowAdmobInterAds is false during display, and the next interstitial loads
	 * after dismissal.
	 */
	void setAdmobInterCallback(){
		mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
			@Override
			public void onAdShowedFullScreenContent() {
				mInterstitialAd = null;
				printLog("admob inter: The ad was shown.");
			}
			@Override
			public void onAdDismissedFullScreenContent() {
				printLog("admob inter: The ad was dismissed.");
				loadAdmobInter();
			}
		});
	}

	public boolean canShowAdmobInterAds() {
		if(mInterstitialAd != null){
			return true;
		}
		return false;
	}

	/**
	 * Shows on the UI thread using the static activity reference.
	 */
	public void showAdmobInter(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mInterstitialAd != null) {
					Activity activityContext = (Activity)(mActivity);
					mInterstitialAd.show(activityContext);
				} else {
					printLog("admob inter: The interstitial ad wasn't ready yet.");
				}
			}
		});
	}

	/**
	 * On success the ad is stored and given its callback; on failure the reference stays null
	 * until loadAdmobReward is called again.
	 */
	void loadAdmobReward() {
		AdRequest adRequest = new AdRequest.Builder().build();
		RewardedAd.load(this, ADMOB_REWARD_ID, adRequest, new RewardedAdLoadCallback() {
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				printLog(loadAdError.getMessage());
				mRewardedAd = null;
			}

			@Override
			public void onAdLoaded(RewardedAd aRewardedAd) {
				mRewardedAd = aRewardedAd;
				setAdmobRewardCallback();
				printLog("admob Ad was loaded.");
			}
		});
	}

	/**
	 * On dismissal, reports 1 if onUserEarnedReward fired during this showing and 0 otherwise,
	 * then loads the next rewarded ad.
	 */
	void setAdmobRewardCallback(){
		mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
			@Override
			public void onAdShowedFullScreenContent() {
				printLog("Ad was shown.");
			}

			@Override
			public void onAdDismissedFullScreenContent() {
				printLog("Ad was dismissed.");
				mRewardedAd = null;
				if (mAdmobRewared == true) {
					nativeCallbackVideoAds(1);
				} else {
					nativeCallbackVideoAds(0);
				}
				loadAdmobReward();
			}
		});
	}

	private OnUserEarnedRewardListener admobRewardListener = new OnUserEarnedRewardListener() {
		@Override
		public void onUserEarnedReward(RewardItem rewardItem) {
			printLog("The user earned the reward.");
			mAdmobRewared = true;
		}
	};

	/**
	 * The earned flag is reset before show so a reward from an earlier showing is not counted. The
	 * reference is cleared right after show, and when no ad is ready a load starts with no native
	 * callback.
	 */
	public void showAdmobVideoAds(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mRewardedAd != null) {
					printLog("The rewarded ad show.");
					Activity activityContext = (Activity)(mActivity);
					mAdmobRewared = false;
					mRewardedAd.show(activityContext, admobRewardListener);
					mRewardedAd = null;
				} else {
					printLog("The rewarded ad wasn't ready yet.");
					loadAdmobReward();
				}
			}
		});
	}

	public boolean canShowAdmobVideoAds(){
		if(mRewardedAd != null){
			return true;
		}
		return false;
	}

	/////////////TAPJOY/////////////////
	void initTapjoy() {
		// Connects with empty flags. The placement is only created after a successful connect, and
		// a failed connect leaves tapjoyP null and the ready flag false.
		Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
		Tapjoy.connect(getApplicationContext(), TAPJOY_ID, connectFlags, new TJConnectListener() {
			@Override
			public void onConnectSuccess() {
				// Tapjoy connect succeeded; set up the placement
				printLog("Tapjoy connect Succeeded");
				initTapjoyAds();
			}
			@Override
			public void onConnectFailure() {
				printLog("Tapjoy connect Failed");
			}
		});
	}
	/**
	 * The placement's ready flag follows onContentReady and is cleared on dismissal, when the next
	 * content is requested. The global video listener reports 1 on completion and 0 on a video
	 * error.
	 */
	void initTapjoyAds(){
		tapjoyP = Tapjoy.getPlacement("RewardVideo", new TJPlacementListener(){
			@Override
			public void onContentDismiss(TJPlacement placement) {
				printLog("tapjoy onContentDismiss");
				tapjoyP.requestContent();
				mTapjoyVideoAdsReady = false;
			}
			@Override
			public void onContentReady(TJPlacement placement) {
				mTapjoyVideoAdsReady = true;
			}
			@Override
			public void onClick(TJPlacement tjPlacement) {}
			@Override
			public void onContentShow(TJPlacement tjPlacement) {}
			@Override
			public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {}
			@Override
			public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {}
			@Override
			public void onRequestSuccess(TJPlacement tjPlacement) {}

			public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {}
		});
		tapjoyP.requestContent();
		Tapjoy.setVideoListener(new TJVideoListener() {
			@Override
			public void onVideoError(int statusCode) {
				nativeCallbackVideoAds(0);
			}
			@Override
			public void onVideoStart() {
			}
			@Override
			public void onVideoComplete() {
				nativeCallbackVideoAds(1);
			}
		});
	}

	public boolean canShowTapjoyVideoAds(){
		if(mTapjoyVideoAdsReady){
			return true;
		}
		return false;
	}

	public void showTapjoyAdsCallback() {
		tapjoyP.showContent();
	}
	/**
	 * Readiness is checked on the placement itself rather than on the cached flag. The flag is
	 * cleared before showing, so canShowTapjoyVideoAds is false until onContentReady fires again.
	 */
	public void showTapjoyAds(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (tapjoyP.isContentReady()) {
					mTapjoyVideoAdsReady = false;
					showTapjoyAdsCallback();
				}
			}
		});
	}

	/**
	 * Tapjoy.trackEvent receives the category before the name, the reverse of this method's
	 * parameter order.
	 */
	public void sendTrackEvent(String name,String category,String parameter1,String parameter2,int value){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				printLog("category:"+category+",name:"+name+",parameter1:"+parameter1+",parameter2:"+parameter2);
				Tapjoy.trackEvent(category,name,parameter1,parameter2,value);
			}
		});
	}

	/**
	 * Tapjoy session tracking follows the activity lifecycle; onStop notifies Tapjoy before
	 * calling super.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Tapjoy.onActivityStart(this);
	}
	@Override
	protected void onStop() {
		Tapjoy.onActivityStop(this);
		super.onStop();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public int getAppVersionNum() {
		return mVersionNum;
	}

	public String getAppVersion() {
		return mVersionName;
	}


	/////////////////in app////////////////////
	static final String[] INAPP_LIST = new String[] {
			"com.peldarix.style.inappqueen",
			"com.peldarix.style.inappfenda",
			"com.peldarix.style.inappbanana",
			"com.peldarix.style.inapp1200",
			"com.peldarix.style.speed",
			"com.peldarix.style.dia1",
			"com.peldarix.style.dia2",
			"com.peldarix.style.dia3",
			"com.peldarix.style.dia4",
			"com.peldarix.style.dia6",
			"com.peldarix.style.dia7",
			"com.peldarix.style.lookretro1", // 11
			"com.peldarix.style.lookretro2",
			"com.peldarix.style.lookretro3",
			"com.peldarix.style.lookretro4",
			"com.peldarix.style.lookretroset",
			"com.peldarix.style.inappgera"
	};
	/**
	 * Token of the last PURCHASED purchase handled. consumeInappCallback consumes this token
	 * whatever sku it is given, so a second purchase handled before the consume replaces the first
	 * token.
	 */
	String mPurchaseToken;
	/**
	 * The INAPP_LIST positions are the indices shared with native code (buy type, nativeSetPrice
	 * index, completion popup) and with the price table in sendTrackPurchase. The client uses this
	 * activity as its purchase listener, and startConnection reports to onBillingSetupFinished.
	 */
	void initInapp(){

		printLog("INAPP_LIST.length:"+INAPP_LIST.length);
		mInappTitle = new String[INAPP_LIST.length];
		mInappPrice = new String[INAPP_LIST.length];
		for(int i=0;i<INAPP_LIST.length;i++){
			mInappTitle[i] = "";
			mInappPrice[i] = "";
		}
		billingClient = BillingClient.newBuilder(this)
				.setListener(this)
				.enablePendingPurchases()
				.build();
		if (!billingClient.isReady()) {
			printLog("BillingClient: Start connection...");
			billingClient.startConnection(this);
		}
		mInappResponseJson = new JSONObject();
	}

	/**
	 * Linear search of INAPP_LIST; returns -1 for an id that is not listed.
	 */
	int getInappIndex(String sku) {
		for (int i = 0; i < INAPP_LIST.length; i++) {
			if (sku.equals(INAPP_LIST[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Searches inappList in the order Play returned it, which need not match INAPP_LIST. It
	 * requires onSkuDetailsResponse to have stored the list, and returns -1 when the id is absent.
	 */
	public int getSkuIndex(String sku) {
		for (SkuDetails inappSku : inappList) {
			printLog("inappSku.getSku():" + inappSku.getSku());
			if (inappSku.getSku().equals(sku)) {
				return inappList.indexOf(inappSku);
			}
		}
		return -1;
	}

	/**
	 * type is an INAPP_LIST position, converted to its position in inappList. For example, type 3
	 * maps the fourth product id to wherever Play placed it. The code returned by
	 * launchBillingFlow is only logged; the outcome arrives in onPurchasesUpdated.
	 */
	public void buyInappCallback(int type){
		printLog("buyInapp type:"+type);
		int skuIndex = getSkuIndex(INAPP_LIST[type]);
		int returnType = purchase(inappList.get(skuIndex));
		printLog("buyInapp returnType:"+returnType);
	}

	public int purchase(SkuDetails sd) {
		BillingFlowParams flowParam = BillingFlowParams.newBuilder().setSkuDetails(sd).build();
		return billingClient.launchBillingFlow(this, flowParam).getResponseCode();
	}

	/**
	 * Re-runs handlePurchase for every owned in-app purchase, so native code may receive one
	 * nativeBillingReponse per unconsumed item.
	 */
	public void queryPurchases(){
		printLog("queryPurchases");
		billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(BillingResult result,List<Purchase> purchases) {
				printLog("purchases :"+purchases);
				for (Purchase purchase: purchases) {
					printLog("handlePurchase purchase:"+purchase);
					handlePurchase(purchase);
				}
			}
		});
	}

	/**
	 * Only logs; nothing here reconnects the billing client.
	 */
	@Override
	public void onBillingServiceDisconnected() {
		printLog("BillingClient: onBillingServiceDisconnected");

	}

	/**
	 * Requests details for all 17 product ids once the connection is OK; any other result leaves
	 * prices and titles empty.
	 */
	@Override
	public void onBillingSetupFinished(BillingResult result) {
		printLog("BillingClient: onBillingSetupFinished");
		if (result.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
			// The billing client is ready; query the product details.
			printLog("BillingClient is ready!");
			List<String> skuList = new ArrayList<>();
			for(int i=0;i<INAPP_LIST.length;i++){
				skuList.add(INAPP_LIST[i]);
			}
			SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
			params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
			billingClient.querySkuDetailsAsync(params.build(),this);
		}
	}

	/**
	 * Pending or unspecified purchases are ignored. The token is stored before the receipt goes to
	 * native code, so a consume requested in response finds it.
	 */
	void handlePurchase(Purchase purchase) {
		if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
			mPurchaseToken = "";
			mPurchaseToken = purchase.getPurchaseToken();
			sendInappReceipt(purchase.getOriginalJson(),purchase.getSignature());
		}
	}

	/**
	 * A successful update handles each purchase. ITEM_ALREADY_OWNED triggers queryPurchases, which
	 * delivers the owned but unconsumed purchase again so it can be consumed.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
		printLog("BillingClient: onPurchasesUpdated");
		if (result.getResponseCode() ==  BillingClient.BillingResponseCode.OK && purchases != null) {
			printLog("onPurchasesUpdated: ok");
			for (Purchase purchase: purchases) {
				handlePurchase(purchase);
			}
		} else if (result.getResponseCode() ==  BillingClient.BillingResponseCode.USER_CANCELED) {
			printLog("onPurchasesUpdated: user canceled");
		} else {
			// Handle any other error codes.
			printLog("onPurchasesUpdated: other error: " + result.getResponseCode());
			if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
				queryPurchases();
			}
		}
	}



	/**
	 * Each returned product is matched to its INAPP_LIST position and sent to native code with
	 * that index; ids Play does not return keep their empty strings.
	 */
	@Override
	public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
		printLog("BillingClient: onSkuDetailsResponse");
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			printLog("BillingClient: onSkuDetailsResponse ok");
			if (skuDetailsList == null) {
				printLog("(인앱) 상품 정보가 존재하지 않습니다.");
				return;
			}
			inappList = skuDetailsList;

			printLog("list size: " + inappList.size());
			for (SkuDetails skuDetails : skuDetailsList) {
				for (int i = 0; i < INAPP_LIST.length; i++) {
					if (skuDetails.getSku().equals(INAPP_LIST[i]))  {
						mInappPrice[i] = skuDetails.getPrice();
						mInappTitle[i] = skuDetails.getTitle();
						nativeSetPrice(skuDetails.getPrice(), skuDetails.getTitle(), i);
					}
				}
			}
		} else {
			printLog("BillingClient: onSkuDetailsResponse not ok");
		}
	}
	@Override
	public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
		printLog("BillingClient: onQueryPurchasesResponse");
	}


	/**
	 * Reads productId from the receipt JSON and replaces the three receipt fields in the shared
	 * object. A receipt that cannot be parsed sends nativeInappCancel instead.
	 */
	void sendInappReceipt(String receipt,String sign) {
		try {
			JSONObject jo = new JSONObject(receipt);
			String sku = jo.getString("productId");
			mInappResponseJson.remove("publicKey");
			mInappResponseJson.remove("signedData");
			mInappResponseJson.remove("signature");
			try {
				mInappResponseJson.put("publicKey", "YOUR_BASE64_ENCODED_PUBLIC_KEY");
				mInappResponseJson.put("signedData",receipt);
				mInappResponseJson.put("signature",sign);
			} catch(JSONException ie) {
				ie.printStackTrace();
			}
			printLog("sku:"+sku+",getInappIndex(sku):"+getInappIndex(sku));
			purchaseFinished(sku);
		} catch(JSONException e) {
			nativeInappCancel();
			e.printStackTrace();
		}
	}

	/**
	 * Native code receives the sku, the hex-encoded JSON text from convertStringToHex, and the
	 * package name.
	 */
	void purchaseFinished(String sku) {
		nativeBillingReponse(sku,convertStringToHex(mInappResponseJson.toString()),getPackageName());
	}

	/**
	 * Posts the consume to the UI thread.
	 */
	public void consumePurchase(String sku){
		printLog("consumeSku:" + sku);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				consumeInappCallback(sku);
			}
		});
	}

	/**
	 * On an OK response, shows the completion popup for the INAPP_LIST index and reports the
	 * purchase to Tapjoy; any other response code does nothing.
	 */
	public void consumeInappCallback(final String consumeSku) {
		printLog("consumeInapp 0");
		ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(mPurchaseToken).build();
		ConsumeResponseListener listener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String outToken) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					// Handle the success of the consume operation.
					nativeShowInappCompletePopup(getInappIndex(consumeSku));
					sendTrackPurchase(consumeSku);
				}
			}
		};
		billingClient.consumeAsync(consumeParams, listener);
	}

	/**
	 * Games sign-in with the Drive app-folder scope, which the Play Games snapshot calls in the
	 * save and load paths need.
	 */
	public void initGoogleClient(){
		// Build a GoogleSignInClient with the options specified by gso.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
				.requestId()
				.requestScopes(Drive.SCOPE_APPFOLDER)
				.build();
		mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
	}
	/**
	 * Formats in the default locale with a two-digit year and a 12-hour clock with no leading
	 * zero, plus an AM/PM marker. It matches the description format written at save time.
	 */
	public String getDate(long milliSeconds)
	{
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.setTimeInMillis(milliSeconds);
		String date = DateFormat.format("yy/MM/dd h:mm:ss aa", calendar).toString();
		printLog("date : "+date);
		return date;
	}
	/////////////////local push////////////////////
	public void removeLocalPush() {
		// Cancels the notifications currently shown; alarms that were scheduled and have not yet
		// fired are left alone.
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

	/**
	 * push_time is in seconds from now; the 1000L multiplier forces long arithmetic, so 3,000,000
	 * s becomes 3,000,000,000 ms without int overflow. push_id is the PendingIntent request code,
	 * so different ids schedule separate broadcasts. Android 12 and later require the immutability
	 * flag added here.
	 */
	public void addLocalPush(final String pushMessage,final int push_time,final int push_id)
	{
		printLog("addLocalPush pushMessage:"+pushMessage);
		printLog("push_id:"+push_id);
		printLog("push_time:"+push_time);
		int flag;
		Intent intent = new Intent(this,LocalPush.class);
		intent.putExtra("push_message",pushMessage);
		intent.putExtra("push_id",push_id);
		printLog("push_message:"+pushMessage);
		printLog("push_id:"+push_id);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			flag = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
		}
		else{
			flag = PendingIntent.FLAG_ONE_SHOT;
		}
		PendingIntent pIntent = PendingIntent.getBroadcast(this, push_id, intent, flag);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP,  System.currentTimeMillis() + push_time*1000L, pIntent);
	}
	/**
	 * Same shutdown order as the exit dialog: engine first, then the activity, then the process.
	 */
	public void exitApp(){
		nativeExit();
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	//////////////alert/////////////////

	public void alertTest(final String msg) {
		// Posts to the UI thread before showing the dialog.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alert(msg);
			}
		});
	}

	void alert(String message) {
		showDialog("", message);
	}
	public void addProgressCheckNetwork(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showProgressDialog("Checking Network...");
			}
		});
	}
	public void addProgress(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showProgressDialog("Connecting...");
			}
		});
	}
	public void destroyProgress(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
			}
		});
	}
	/**
	 * The dialog is built once and reused, with only its message updated. It cannot be cancelled,
	 * so only dismissProgressDialog closes it. Callers must be on the UI thread.
	 */
	private void showProgressDialog(String message) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this,mThemeType);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			mProgressDialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		}
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}
	/**
	 * Does nothing when the dialog was never created or is already hidden.
	 */
	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/////////////////cloud save////////////////////


	//////////////save/////////////////
	public void loadGameDataOk(){
		// Delivers the bytes from the most recent successful load; before any load this is null.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				nativeLoadComplete(mSaveData);
			}
		});
	}

	/**
	 * When no account is signed in, only a save with progressFlag 1 is stored and resumed after
	 * sign-in; other saves are dropped.
	 */
	public void saveGameData(final String filePath,final int progressFlag, final int overWriteFlag){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isSignedIn() == true)
					saveGameDataCallback(filePath,progressFlag);
				else {
					if (progressFlag == 1) {
						mSaveGameFilePath = filePath;
						mSaveGameProgressFlag = progressFlag;
						mSaveGameFlag = true;
						loginGoogle();
					}
				}
			}
		});
	}

	/**
	 * Opens the named snapshot, creating it if needed. progressFlag 1 adds the progress dialog and
	 * result alerts; other values run silently.
	 */
	private void saveGameDataCallback(final String filePath,final int progressFlag) {
		// Open the save game snapshot.
		String filename = mCurrentSaveName;
		if (progressFlag == 1) {
			showProgressDialog("Updating Saved Game");
		}
		printLog("savedGamesUpdate 0");
		Task<SnapshotsClient.DataOrConflict<Snapshot>> openTask =
				Games.getSnapshotsClient(this, GoogleSignIn.getLastSignedInAccount(this))
						.open(filename, true, mSnapShotPolicy);

		openTask
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						if (progressFlag == 1) {
							dismissProgressDialog();
							alert("Failed save.\n" + e.getMessage());
						}
					}
				})
				.addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
					@Override
					public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> result) {
						File file = new File(filePath);
						//get the file size
						int size = (int) file.length();
						// The buffer is sized to the file's length cast to int and filled by a
						// single read call.
						byte[] bytes = new byte[size];
						try {
							BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
							buf.read(bytes, 0, bytes.length); // read the contents into the byte array
							buf.close();
							printLog("0 save bytes.length : "+bytes.length);
						} catch (IOException e) {
							// the file could not be read: the saved game stays as it was
							e.printStackTrace();
							if (progressFlag == 1) {
								dismissProgressDialog();
								alert("Failed save.\n" + e.getMessage());
							}
							return;
						}

						// The timestamp becomes the snapshot description, which loadSnapshot later
						// passes to nativeLoadFile.
						String desc = DateFormat.format("yy/MM/dd h:mm:ss aa", Calendar.getInstance(Locale.getDefault())).toString();
						// Only when open reports no conflict are the bytes written and committed.
						if (result.isConflict()) {
							SnapshotsClient.SnapshotConflict conflict = result.getConflict();
							Snapshot snapshot1 = conflict.getSnapshot();
							Snapshot snapshot2 = conflict.getConflictingSnapshot();
							printLog("savedGamesUpdate 1");
						} else {
							Snapshot snapshot2 = result.getData();
							printLog("savedGamesUpdate 2");
							writeSnapshot(snapshot2,bytes,desc);
						}
						// The success alert appears once commitAndClose has been started; its
						// returned task is not awaited.
						if (progressFlag == 1) {
							dismissProgressDialog();
							alert("저장하기 완료");
						}
					}
				});
	}

	//////////////load/////////////////

	public void loadGameData() {
		// Loads at once when signed in; otherwise it sets the load flag so that handleSignInResult
		// calls this method again after sign-in.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isSignedIn() == true) {
					loadGameDataCallback(mCurrentSaveName);
				}else {
					mLoadGameFlag = true;
					loginGoogle();
				}

			}
		});
	}
	private void loadGameDataCallback(String filename) {
		printLog("savedGamesLoad snapshotName:"+filename);
		loadSnapshot();
	}

	/**
	 * Replaces the snapshot contents with the whole array and commits it with the new description;
	 * the snapshot is closed by this commit.
	 */
	private Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot, byte[] data,String desc) {
		snapshot.getSnapshotContents().writeBytes(data);

		SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
				.setDescription(desc)
				.build();

		return Games.getSnapshotsClient(this,
				GoogleSignIn.getLastSignedInAccount(this))
				.commitAndClose(snapshot, metadataChange);
	}
	/**
	 * With no conflict it returns an already-completed task holding the data. Otherwise it keeps
	 * the snapshot with the later last-modified time, so timestamps 1000 and 2000 choose the one
	 * at 2000, and a tie keeps getSnapshot. A resolve that reports another conflict is handled by
	 * recursion.
	 */
	Task<Snapshot> processSnapshotOpenResult(SnapshotsClient.DataOrConflict<Snapshot> openResult, final int retryCount) {
		if (!openResult.isConflict()) {
			// There was no conflict, so return the result of the source.
			TaskCompletionSource<Snapshot> source = new TaskCompletionSource<>();
			source.setResult(openResult.getData());
			return source.getTask();
		}

		// Resolve the conflict.
		SnapshotsClient.SnapshotConflict conflict = openResult.getConflict();

		Snapshot snapshot = conflict.getSnapshot();
		Snapshot conflictSnapshot = conflict.getConflictingSnapshot();

		// Resolve between conflicts by selecting the newest of the conflicting snapshots.
		Snapshot resolvedSnapshot = snapshot;
		if (snapshot.getMetadata().getLastModifiedTimestamp()
				< conflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
			resolvedSnapshot = conflictSnapshot;
		}
		return Games.getSnapshotsClient(this,
				GoogleSignIn.getLastSignedInAccount(this))
				.resolveConflict(conflict.getConflictId(), resolvedSnapshot)
				.continueWithTask(
						new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>>() {
							@Override
							public Task<Snapshot> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
									throws Exception {
								// retryCount counts the resolves done so far; the resolve made at
								// count 10 is followed by the exception instead of another pass.
								if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) {
									// Recursively attempt again
									return processSnapshotOpenResult(task.getResult(), retryCount + 1);
								} else {
									// Too many retries, give up
									String message = "Could not resolve snapshot conflicts";
									throw new Exception(message);
								}
							}
						});
	}
	/**
	 * Opens with create set to true and policy 3, then reads the contents in a continuation. The
	 * completion listener closes the progress dialog and routes the result to native code or to a
	 * not-found alert.
	 */
	Task<byte[]> loadSnapshot() {
		// Display a progress dialog
		showProgressDialog("Loading Saved Game");
		// Get the SnapshotsClient from the signed in account.
		SnapshotsClient snapshotsClient = Games.getSnapshotsClient(this, GoogleSignIn.getLastSignedInAccount(this));

		// In the case of a conflict, the most recently modified version of this snapshot will be used.
		return snapshotsClient.open(mCurrentSaveName, true, 3).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				// Handle the error
				dismissProgressDialog();
			}
		}).continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
			@Override
			public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
				if (task != null) {
					if (task.isSuccessful()) {
						printLog("conflict 01");
						// Process the resolved data.
						Task<Snapshot> resolvedTask = processSnapshotOpenResult(task.getResult(), 1);
						// These listeners only log; the value used below is read straight from
						// resolvedTask.
						resolvedTask.addOnFailureListener(new OnFailureListener() {
							@Override
							public void onFailure(Exception e) {
								printLog("conflict 02");
							}
						});
						resolvedTask.addOnSuccessListener(new OnSuccessListener<Snapshot>() {
							@Override
							public void onSuccess(Snapshot snapshot) {
								printLog("conflict 03");
							}
						});
						printLog("conflict 04");

						// Metadata is saved first because the completion listener uses its
						// description or timestamp.
						mSnapshotMetadata = resolvedTask.getResult().getMetadata();
						return resolvedTask.getResult().getSnapshotContents().readFully();
					}
				}
				return null;
			}
		}).addOnCompleteListener(new OnCompleteListener<byte[]>() {

			@Override
			public void onComplete(Task<byte[]> task) {
				dismissProgressDialog();
				if (task != null) {
					if (task.isSuccessful()) {
						// A null result means the open failed or the task was missing.
						if (task.getResult() == null) {
							alert("Save file not found.");
						} else {
							mSaveData = new byte[0];
							mSaveData = task.getResult();
							// A snapshot created fresh by this open has empty contents, which
							// shows as "Save file not found."
							if (mSaveData.length == 0)
								alert("Save file not found.");
							else {
								// A null or empty description falls back to the formatted
								// last-modified time.
								if (mSnapshotMetadata.getDescription() == null)
									nativeLoadFile(getDate(mSnapshotMetadata.getLastModifiedTimestamp()));
								else if (mSnapshotMetadata.getDescription().length() == 0)
									nativeLoadFile(getDate(mSnapshotMetadata.getLastModifiedTimestamp()));
								else
									nativeLoadFile(mSnapshotMetadata.getDescription());
							}
						}
					} else {
						alert("Save file not found.");
					}

				} else {
					alert("Save file not found.");
				}
			}
		});
	}

	////////////native to cocos2d-x engine////////////////
	public static native void nativeBillingReponse(String successSKU, String receipt,String packName);
	/**
	 * These are implemented in the engine's native library and are called from this class to send
	 * results back to the game.
	 */
	public static native void nativeShowInappCompletePopup(int type);
	public static native void nativeLoadFile(String filename);
	public static native void nativeLoadComplete(byte[] arr);
	public static native void nativeSuccessBuyInapp(int type);
	public static native void nativeInappCancel();
	public static native void nativeExit();
	public static native void nativeCallbackAccess(String AccessInfo, String value);
	public static native void nativeCallbackCoupon(String type, String value);
	/**
	 * Shared by all three ad networks: 1 means the reward was earned or the video completed, and 0
	 * means a failure, a skip or no reward.
	 */
	public static native void nativeCallbackVideoAds(int type);
	public static native void nativeSaveImageGalleryComplete(String filePath);
	/**
	 * skuIndex is the INAPP_LIST position, not the position in Play's detail list.
	 */
	public static native void nativeSetPrice(String price,String title,int skuIndex);
}
