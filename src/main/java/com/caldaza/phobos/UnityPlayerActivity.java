/*
 * Connects a Unity game to an account, payment and analytics SDK from inside the host activity.
 * Unity calls FromGame with a message type and a JSON string, and FromGame passes the request to
 * the matching handler for init, login, logout, pay, URL, tutorial or member center. Any other
 * type is treated as a role message: its roleInfo object is stored, and a role event may be
 * reported. onCreate builds and initializes the SDK manager, and login threads wait on
 * initFinished before starting. The stored roleInfo is read later by OnPay and OnInfo, and
 * loginType from the last login sends guests to account binding.
 */
package com.caldaza.phobos;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.fenranix.auth.Logger;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.listener.PurchaseCallback;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.IabModel;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.gwld.R;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerActivity extends BaseActivity {
	/**
	 * Set in onCreate; FromGame, OnPay and OnInfo reach the role data through this reference.
	 */
	public static UnityPlayerActivity instance;
	/**
	 * Stays null until the first role message; each role message replaces it with that message's
	 * roleInfo object.
	 */
	JSONObject roleInfo = null;
	private SuperSDKManager superSDKManager;
	/**
	 * Sent as the first argument of LoginAccountOk after each successful SDK login.
	 */
	private int channelId = 9;

	/**
	 * Notified after a screen capture is stored, so any thread waiting on it is woken.
	 */
	final Object mLock = new Object();
	private boolean initFinished = false;
	/**
	 * Guards the reads of initFinished in the login polling loop.
	 */
	final Object mInitLock = new Object();
	private Bitmap mScreenCaptureBitmap;
	final String[] requestedPermissionBySDK =
			new String[] { Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	/**
	 * Starts true, becomes false when TryInit requests permissions, and returns to true on any
	 * permission result, whatever the user granted.
	 */
	private boolean permissionGranted = true;
	private String gid = "";
	private String pid = "";
	/**
	 * Sent to the game as its pid in OnInit, in place of the pid field.
	 */
	private String FakePID = "65535";
	private String gameId = "194";
	private String cachedUID = "";
	private String loginType = "";

	/**
	 * Pay and ShowUrl parse msg as JSON first, and a parse failure drops the request. For other
	 * types, msg must contain a roleInfo object, which is stored even when the type maps to no
	 * event. For example, OnRoleLevelUp with {"roleInfo":{...}} stores the object and then calls
	 * OnInfo("levelUp").
	 */
	public void FromGame(String msgType, String msg) {
		Log.w("twsdk", "FromGame " + msgType + " data=" + msg);
		if (msgType.equals("Init")) {
			OnInit();
		} else if (msgType.equals("LoginAccount")) {
			TryLogin();
		} else if (msgType.equals("Logout")) {
			LogoutOKRequest();
		} else if (msgType.equals("Pay")) {
			try {
				JSONObject payInfo = new JSONObject(msg);
				OnPay(payInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (msgType.equals("ShowUrl")) {
			try {
				JSONObject data = new JSONObject(msg);
				String urlData = data.getString("url");
				Log.w("TWSDK", "加载UrlData =" + urlData);
				ShowUrl(urlData);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.w("TWSDK", "解析错误 UrlData =" + msg);
			}
		} else if (msgType.equals("OnGuildStep")) {
			OnGuildStep();
		} else if (msgType.equals("ShowMemberCenter")) {
			OnShowMemberCenter();
		} else {
			try {
				JSONObject roleData = new JSONObject(msg);
				instance.roleInfo = roleData.getJSONObject("roleInfo");
				String eventName = "";
				if (msgType.equals("OnEnterGameServer")) {
					eventName = "enterServer";
				} else if (msgType.equals("OnCreateRole")) {
					eventName = "createRole";
				} else if (msgType.equals("OnRoleLevelUp")) {
					eventName = "levelUp";
				} else if (msgType.equals("OnEnterGame")) {
					eventName = "enterGame";
				}
				// Unknown types leave eventName empty, so roleInfo is updated but nothing is
				// reported.
				if (!eventName.equals("")) {
					OnInfo(eventName);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * InitXYSDK runs synchronously inside TryInit, so initFinished is already true when onCreate
	 * returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		instance = this;
		super.onCreate(savedInstanceState);
		superSDKManager = SuperSDKManager.instance(this);
		TryInit();
	}

	/**
	 * The bitmap is stored before the notify, so a woken waiter finds it set.
	 */
	@Override
	protected void OnScreenCaptureSuccess(Bitmap bitmap) {
		super.OnScreenCaptureSuccess(bitmap);
		mScreenCaptureBitmap = bitmap;
		synchronized (mLock) {
			mLock.notifyAll();
		}
	}

	/**
	 * Replaces the stored intent, so later getIntent calls return the newest one.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
	}

	/**
	 * The Unity player is shut down before the base activity is destroyed; the other lifecycle
	 * callbacks forward to it after the base call.
	 */
	@Override
	protected void onDestroy() {
		mUnityPlayer.quit();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mUnityPlayer.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mUnityPlayer.resume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mUnityPlayer.start();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mUnityPlayer.stop();
	}

	// Low Memory Unity
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mUnityPlayer.lowMemory();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		permissionGranted = true;
	}

	/**
	 * Order matters: the SDK is initialized first, then permissions are requested asynchronously,
	 * then ReadConfig sets gid.
	 */
	void DoInit() {
		InitXYSDK();
	}

	void TryInit() {
		DoInit();

		if (!checkPermissions(requestedPermissionBySDK)) {
			ActivityCompat.requestPermissions(this, requestedPermissionBySDK, 100);
			permissionGranted = false;
		}
		ReadConfig("37wan_config.xml");
	}

	/**
	 * A background thread polls initFinished every 200 ms under mInitLock and calls DoLogin once
	 * it is true. An interrupt is only printed, and polling continues.
	 */
	void TryLogin() {
		Log.w("TWSDK", "Init ===>>>TryLogin");
		Thread t = new Thread() {
			public void run() {
				for (;;) {
					synchronized (mInitLock) {
						if (initFinished) {
							break;
						}
					}
					try {
						sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				DoLogin();
			}
		};
		t.start();
	}

	/**
	 * On success, the session token and cachedUID go to the game, and the callback type is saved
	 * in loginType, which OnPay and OnShowMemberCenter compare with "Guest". A failure or cancel
	 * is only logged.
	 */
	void DoLogin() {
		superSDKManager.startLogin(UnityPlayerActivity.this, new SuperSDKCallback() {
			@Override
			public void onSuccess(Info result) {
				OnSDKLoginSuccess(result.getSession(), cachedUID);
				loginType = result.getCallbackType();
				Log.w("TWSDK", "登录成功---->>>>>" + result.getCallbackType());
			}

			@Override
			public void onFail(ErrorInfo errorInfo) {
				Log.w("TWSDK", "登录失败或取消登录 ---->>>>>" + errorInfo.getErrorMessage());
			}
		});
	}

	private void OnSDKLoginSuccess(String token, String mcid) {
		instance.LoginAccountOk(channelId, mcid, null, token);
	}

	/**
	 * Turns a game pay request into a store purchase. A missing JSON key ends the request
	 * silently. Guests are sent to binding instead of buying, and an unmapped pay_id is logged and
	 * dropped. The game's order_id goes with the purchase as its extra field.
	 */
	void OnPay(JSONObject payInfo) {
		try {
			// Keys are the game's pay_id values. The 101–108 group is not in numeric order, so 101
			// maps to item10 and 104 maps to item07.
			Map<Integer, String> productsPlay = new HashMap<Integer, String>();
			// 玩家获取商品
			// id :Int 支付选项 id；productId:String 商品
			productsPlay.put(1, "com.fenranix.gwld.item01");
			productsPlay.put(2, "com.fenranix.gwld.item02");
			productsPlay.put(3, "com.fenranix.gwld.item03");
			productsPlay.put(4, "com.fenranix.gwld.item04");
			productsPlay.put(5, "com.fenranix.gwld.item05");
			productsPlay.put(6, "com.fenranix.gwld.item06");

			productsPlay.put(104, "com.fenranix.gwld.item07");
			productsPlay.put(105, "com.fenranix.gwld.item08");
			productsPlay.put(106, "com.fenranix.gwld.item09");
			productsPlay.put(101, "com.fenranix.gwld.item10");
			productsPlay.put(103, "com.fenranix.gwld.item11");
			productsPlay.put(102, "com.fenranix.gwld.item12");
			productsPlay.put(107, "com.fenranix.gwld.item13");
			productsPlay.put(108, "com.fenranix.gwld.item14");

			productsPlay.put(109, "com.fenranix.gwld.item15");
			productsPlay.put(110, "com.fenranix.gwld.item16");

			int pid = payInfo.getInt("pay_id");
			String StrPid = String.valueOf(pid); // 支付选项 id，例：6
			int price = payInfo.getInt("price");
			String orderId = payInfo.getString("order_id");
			int serverId = payInfo.getInt("server_id");
			String productName = payInfo.getString("product_name");
			int yuanbao = payInfo.getInt("yuanbao_count");
			// These reads need roleInfo from an earlier role message; a missing key throws and
			// ends the payment before the guest check.
			String roleId = instance.roleInfo.getString("roleId"); // 角色Id
			String roleName = instance.roleInfo.getString("roleName"); // 角色名
			String level = String.valueOf(instance.roleInfo.getInt("level")); // 角色等级
			long createTime = instance.roleInfo.getInt("createTime"); // 角色创角时间
			String zoneId = instance.roleInfo.getString("serverId"); // 区服Id
			String zoneName = instance.roleInfo.getString("serverName"); // 区服名
			long yb = instance.roleInfo.getInt("gold");
			String totalCharge = String.valueOf(yb); // 累充元宝
			String partyName = instance.roleInfo.getString("guildName"); // 帮派名
			String vipLevel = String.valueOf(instance.roleInfo.getInt("vipLevel")); // vip
			if ("Guest".equals(loginType)) {
				OnGuestBinding();
				return;
			}
			// 检查 product id 是否存在
			if (!productsPlay.containsKey(pid)) {
				Log.d("TWSDK", "支付失败：不存在对应的支付选项，pay_id： " + StrPid);
				return;
			}
			// 玩家获取商品ID
			String productId = productsPlay.get(pid);

			// 支付 Item
			IabModel iabModel = new IabModel();
			// 输入对应的productId
			iabModel.setProductId(productId);
			iabModel.setStandAlone("0");
			iabModel.setExtra(orderId);

			// On success the game is told true and ican_first_pay is logged with the zone id; on
			// failure the game is told false.
			superSDKManager.startPurchase(UnityPlayerActivity.this, iabModel, new PurchaseCallback() {
				@Override
				public void onSuccess() {
					OnPayResult(true);
					Bundle bundle = new Bundle();
					bundle.putString("server", zoneId);
					superSDKManager.logEvent(UnityPlayerActivity.this, "ican_first_pay", bundle);
				}

				@Override
				public void onFail(ErrorInfo errorInfo) {
					Log.w("TWSDK", "OnPay" + errorInfo.getErrorMessage());
					OnPayResult(false);
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 汇报游戏节点信息
	void OnInfo(String eventName) {
		try {
			String roleId = instance.roleInfo.getString("roleId"); // 角色Id
			String roleName = instance.roleInfo.getString("roleName"); // 角色名
			String mid = instance.roleInfo.getString("account"); // 登录时使用的用户名 ID
			long iLevel = instance.roleInfo.getInt("level"); // 角色等级
			String level = String.valueOf(iLevel); // 角色等级


			long sex = instance.roleInfo.getInt("gender");
			String roleSex = String.valueOf(sex); // 性别

			long createTime = instance.roleInfo.getInt("createTime"); // 角色创建时间

			String zoneId = instance.roleInfo.getString("serverId"); // 区服Id
			String zoneName = instance.roleInfo.getString("serverName"); // 区服名
			long gold = instance.roleInfo.getInt("gold");
			String yuanbao = String.valueOf(gold); // 元宝
			int iPartyId = instance.roleInfo.getInt("guildId");
			String partyId = String.valueOf(iPartyId); // 帮派ID
			String partyName = instance.roleInfo.getString("guildName"); // 帮派名
			String roleSVIP = String.valueOf(instance.roleInfo.getInt("vipLevel"));
			long roleFP = instance.roleInfo.getLong("power");
			String rolePower = String.valueOf(roleFP);
			String roleRegion = instance.roleInfo.getString("jobName");
			int iRoleId = instance.roleInfo.getInt("roleJob");
			String roleProfession = String.valueOf(iRoleId);
			// The value is discarded, but a missing key still throws and cancels the report.
			instance.roleInfo.getInt("queryTime");
			int eventIndex = -1;
			switch (eventName) {
				case "enterServer":
					eventIndex = 0;
					break;
				case "enterGame":
					eventIndex = 1;
					break;
				case "createRole":
					eventIndex = 2;
					break;
				case "levelUp":
					eventIndex = 3;
					break;
				case "exitGame":
					eventIndex = 4;
					break;
			}
			switch (eventIndex) {
				case 0:
					break;
				case 1:
					OnSendSidToServer(mid, zoneId);
					break;
				case 2:
					Bundle bundleCreateRole = new Bundle();
					bundleCreateRole.putString("server", zoneId);
					superSDKManager.logEvent(this, "ican_create", bundleCreateRole);
					break;
				case 3:
					Bundle bundleLevelUp = new Bundle();
					bundleLevelUp.putString("ican_level", level);
					bundleLevelUp.putString("server", zoneId);
					superSDKManager.logEvent(this, "ican_level", bundleLevelUp);
					if (iLevel >= 61 && iLevel < 63) {
						Bundle bundle = new Bundle();
						bundle.putString("ican_valid", level);
						superSDKManager.logEvent(this, "ican_valid", bundle);
					}
					break;
				case 4:
					break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the UI thread: SDK logout, then LogoutOK(true) to the game, then a new login.
	 * DoLogin is called directly, without TryLogin's wait on initFinished.
	 */
	protected void LogoutOKRequest() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				superSDKManager.logout(UnityPlayerActivity.this);
				LogoutOK(true);
				DoLogin();
			}
		});
	}

	/**
	 * The file name is ignored. gid becomes "0" and pid stays empty.
	 */
	private void ReadConfig(String strFile) {
		gid = "0";
		Log.w("TWSDK", "pid = " + pid + "gid = " + gid);
	}

	/**
	 * After ReadConfig, the game's GameManager object receives {"action":"GidPid", "gid":"0",
	 * "pid":"65535"} through CallFromSDK, and then the base OnInit runs.
	 */
	@Override
	protected void OnInit() {
		// 把 gid 和 pid 发给游戏
		UnityPlayer.UnitySendMessage("GameManager", "CallFromSDK",
				"{\"action\":\"GidPid\", \"gid\":\"" + gid + "\", \"pid\":\"" + FakePID + "\"}");

		Log.w("TWSDK", "OnInit");
		super.OnInit();
	}

	/**
	 * The URL is opened with ACTION_VIEW on the UI thread, so another app handles it.
	 */
	protected void ShowUrl(final String url) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				startActivity(intent);
			}
		});
	}

	/**
	 * Logs the tutorial event with an empty bundle.
	 */
	private void OnGuildStep() {
		Bundle bundle = new Bundle();
		superSDKManager.logEvent(this, "ican_tutorial", bundle);
	}

	/**
	 * The sid is the account text before the first '@', so "abc@x" gives "abc" and an account with
	 * no '@' is used whole. An account of only "@" splits to an empty array, and the resulting
	 * exception is caught and logged.
	 */
	private void OnSendSidToServer(String mid, String serverId) {
		try {
			String sid = mid.split("@")[0];
			superSDKManager.sendSidToServer(sid, serverId, new SuperSDKCallback() {
				@Override
				public void onSuccess(Info result) {
				}

				@Override
				public void onFail(ErrorInfo errorInfo) {
					Log.w("TWSDK", "sendSidToServer failed---->>>>>" + errorInfo.getErrorMessage());
				}
			});
		} catch (Exception e) {
			Log.w("TWSDK", "切割字符串出错---->>>>>" + e.toString());
		}
	}

	/**
	 * Only a success whose callback type is GuestBinding runs logout and relogin; other success
	 * types are ignored.
	 */
	private void OnGuestBinding() {
		superSDKManager.showGuestBinding(UnityPlayerActivity.this, new SuperSDKCallback() {
			@Override
			public void onSuccess(Info result) {
				// 匿名用户绑定成功
				if ("GuestBinding".equals(result.getCallbackType())) {
					// 需调用 logout 方法
					LogoutOKRequest();
				}
			}

			@Override
			public void onFail(ErrorInfo errorInfo) {
				Log.w("TWSDK", "GuestBinding failed---->>>>>" + errorInfo.getErrorMessage());
			}
		});
	}
	/**
	 * Guests get the binding screen instead. For other users, any success from the member center
	 * runs logout and relogin.
	 */
	private void OnShowMemberCenter() {
		// 匿名用户弹出匿名登录
		if ("Guest".equals(loginType)) {
			OnGuestBinding();
			return;
		}
		superSDKManager.showMemberCenter(UnityPlayerActivity.this, new SuperSDKCallback() {
			@Override
			public void onSuccess(Info result) {
				LogoutOKRequest();
			}

			@Override
			public void onFail(ErrorInfo errorInfo) {
				Log.w("TWSDK", "ShowMemberCenter failed---->>>>>" + errorInfo.getErrorMessage());
			}
		});
	}

	/**
	 * The log line shows the gameId field, but initialization uses the gameId and gameKey string
	 * resources. Setting initFinished at the end releases any TryLogin thread that is waiting.
	 */
	private void InitXYSDK() {
		Log.w("TWSDK", "Init gameId---->>>>>" + gameId);
		superSDKManager.initialize(
				SuperSDKManager.Orientation.LANDSCAPE,
				getString(R.string.gameId),
				getString(R.string.gameKey),
				SuperSDKManager.SuperSdkLanguage.TW);
		superSDKManager.setLogEnable(false);
		superSDKManager.setLogLevel(Logger.LogLevel.DEBUG);
		initFinished = true;
	}
}
