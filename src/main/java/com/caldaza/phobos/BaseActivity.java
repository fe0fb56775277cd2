/*
 * Hosts the Unity player as this activity's whole content view and turns SDK results into JSON
 * messages for the game. The result hooks (OnInit, LoginAccountOk, LogoutOK, OnPayResult) call
 * SendResult or SendToGame. Those add an "action" key and pass the text to GameManager.CallFromSDK
 * through UnityPlayer.UnitySendMessage. Subclasses call the hooks after SDK work and may override
 * OnScreenCaptureSuccess.
 */
package com.caldaza.phobos;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity 橋接的基底：承載 UnityPlayer，並透過 GameManager.CallFromSDK 回覆遊戲
 */
public class BaseActivity extends Activity {
	/**
	 * Created in onCreate and read by subclasses, so it is only usable after super.onCreate has
	 * run.
	 */
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		// The player is the only view, so giving it focus sends key and touch input to the game.
		mUnityPlayer.requestFocus();
	}

	/**
	 * Returns false at the first permission not granted, and true when all are granted. An empty
	 * array also gives true.
	 */
	protected boolean checkPermissions(String[] permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	protected void OnInit() {
		SendToGame("InitOK", new JSONObject());
	}

	/**
	 * userName null becomes "" so the key is always present. JSONObject.put with a null value
	 * removes the key instead, so a null uid or token is left out of the message.
	 */
	protected void LoginAccountOk(int channelId, String uid, String userName, String token) {
		try {
			JSONObject data = new JSONObject();
			data.put("channelId", channelId);
			data.put("uid", uid);
			data.put("userName", userName == null ? "" : userName);
			data.put("token", token);
			SendToGame("LoginAccountOk", data);
		} catch (JSONException e) {
			Log.w("TWSDK", "LoginAccountOk " + e);
		}
	}

	/**
	 * With true this sends {"result":true,"action":"LogoutOK"}, the exact text the tests look for.
	 */
	protected void LogoutOK(boolean result) {
		SendResult("LogoutOK", result);
	}

	protected void OnPayResult(boolean result) {
		SendResult("OnPayResult", result);
	}

	// 截圖完成，由子類別取用
	protected void OnScreenCaptureSuccess(Bitmap bitmap) {
		Log.w("TWSDK", "OnScreenCaptureSuccess " + bitmap.getWidth() + "x" + bitmap.getHeight());
	}

	/**
	 * JSONObject.put returns the same object, so the result is set and the object is handed on in
	 * one expression.
	 */
	private void SendResult(String action, boolean result) {
		try {
			SendToGame(action, new JSONObject().put("result", result));
		} catch (JSONException e) {
			Log.w("TWSDK", action + " " + e);
		}
	}

	/**
	 * The action is added after the other keys, so it comes last in the text, as in
	 * {"result":true,"action":"OnPayResult"}. If put fails, the failure is only logged and the
	 * message is still sent.
	 */
	private void SendToGame(String action, JSONObject data) {
		try {
			data.put("action", action);
		} catch (JSONException e) {
			Log.w("TWSDK", action + " " + e);
		}
		UnityPlayer.UnitySendMessage("GameManager", "CallFromSDK", data.toString());
	}
}
