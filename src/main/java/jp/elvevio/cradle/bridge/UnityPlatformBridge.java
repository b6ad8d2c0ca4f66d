/*
 * Exposes the Cradle API to Unity C# code through static methods that each take a caller-chosen
 * callId plus one string argument. Results arrive through a per-call delegate that packs the
 * callId with the response or error into a JSON string and sends it with UnitySendMessage to the
 * Unity object CradleObserver, using the method OnSuccess or OnError, so the C# side can match
 * each reply to its request. UnityPlayer is reached only by reflection, so this class has no
 * compile-time dependency on Unity classes. initialize is also where Cradle receives the current
 * Unity activity.
 */
package jp.elvevio.cradle.bridge;

import android.app.Activity;

import jp.elvevio.cradle.conf.CradleError;
import jp.elvevio.cradle.core.Cradle;
import jp.elvevio.cradle.core.CradleUtils;
import jp.elvevio.cradle.delegate.CradleDelegate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class bridges between Java and C#(Unity).
 */
public class UnityPlatformBridge {
	
	/**
	 * Name of the Unity GameObject that receives every callback; a Unity scene without an object
	 * of this name gets no results.
	 */
	private static final String UNITY_CALLBACK_TARGET_OBJECT_NAME = "CradleObserver";

	/**
	 * The callId is captured by the delegate and copied into every message it sends.
	 */
	private static CradleDelegate getDelegate(final String callId) {
		return new CradleDelegate() {
			@Override
			public final void onSuccess(final byte[] response) {
				// JSONObject.put throws JSONException only for a null key or a non-finite number,
				// so with these fixed keys the message is built; if it did throw, the partially
				// filled object is still sent.
				JSONObject details = new JSONObject();
				try {
					details.put("callId", callId);
					details.put("response", CradleUtils.decodeUtf8(response));
				} catch (JSONException ignored) { }
				// Unlike the Cocos bridge, the message is not posted to the main thread;
				// UnitySendMessage runs on whatever thread Cradle calls the delegate from. Example
				// payload: {"callId":"42","response":"..."}.
				invokeSendMessage(UNITY_CALLBACK_TARGET_OBJECT_NAME, "OnSuccess", details.toString());
			}
			@Override
			public final void onError(final CradleError error, final String detail) {
				JSONObject details = new JSONObject();
				try {
					details.put("callId", callId);
					// The error is sent as its enum constant name, so the payload has callId,
					// error and detail keys.
					details.put("error", error.name());
					details.put("detail", detail);
				} catch (JSONException e) { }
				invokeSendMessage(UNITY_CALLBACK_TARGET_OBJECT_NAME, "OnError", details.toString());
			}
		};
	}
	
	public static void initialize(String applicationId, int mode) {
		CradleBridge.initialize(applicationId, mode);

		try {
			// currentActivity is a static field, hence get(null); the cast to Activity and each
			// reflective lookup can fail, and all of these are caught below.
			Activity activity = (Activity) Class.forName("com.unity3d.player.UnityPlayer").getDeclaredField("currentActivity").get(null);
			Cradle.setActivity(activity);
		}
		catch (Throwable e) {
			// A failure here is silent, and Cradle is left without an activity.
		}
	}
	
	/**
	 * The class and method are looked up on every call; any failure, including Unity being absent
	 * or the C# side throwing, is swallowed, so the caller simply gets no callback.
	 */
	static void invokeSendMessage(String target, String method, String message) {
		try {
			Class.forName("com.unity3d.player.UnityPlayer").getMethod("UnitySendMessage", String.class, String.class, String.class)
				.invoke(null, target, method, message);
		}
		catch (Throwable e) { }
	}

	/**
	 * Synchronous getters take no callId because they return their value directly instead of
	 * through CradleObserver.
	 */
	public static String getSeuid() {
		return CradleBridge.getSeuid();
	}
	
	public static boolean isUserCreated() {
		return CradleBridge.isUserCreated();
	}

	public static void createUser(String callId, String param) {
		CradleBridge.createUser(param, getDelegate(callId));
	}
	
	public static void createUserWithUuid(String callId, String param) {
		CradleBridge.createUserWithUuid(param, getDelegate(callId));
	}
	
	public static void purchase(String callId, String purchaseData) {
		CradleBridge.purchase(purchaseData, getDelegate(callId));
	}

	public static String getKitsCompanyId() {
		return CradleBridge.getKitsCompanyId();
	}
	
	public static String getKitsGroupId() {
		return CradleBridge.getKitsGroupId();
	}

	public static boolean isKitsLogined() {
		return CradleBridge.isKitsLogined();
	}
	
	/**
	 * The second argument is accepted but never used, keeping the two-string signature of the
	 * other delegate-based calls.
	 */
	public static void getKitsLoginStatus(String callId, String ignored) {
		CradleBridge.getKitsLoginStatus(getDelegate(callId));
	}
	
	public static void showKitsLoginDialog(String callId, String ignored) {
		CradleBridge.showKitsLoginDialog(getDelegate(callId));
	}
	
	/**
	 * param is a JSON string with loginId and password keys, read by CradleBridge.loginToKits.
	 */
	public static void loginToKits(String callId, String param) {
		CradleBridge.loginToKits(param, getDelegate(callId));
	}
	
	public static void logoutFromKits(String callId, String ignored) {
		CradleBridge.logoutFromKits(getDelegate(callId));
	}

	public static void sendPlayLog(String callId, String json) {
		CradleBridge.sendPlayLog(json, getDelegate(callId));
	}

	public static void sendAccessLog(String callId, String ignored) {
		CradleBridge.sendAccessLog(getDelegate(callId));
	}

	public static void sendGetRequest(String callId, String json) {
		CradleBridge.sendGetRequest(json, getDelegate(callId));
	}

	public static void sendPostRequest(String callId, String json) {
		CradleBridge.sendPostRequest(json, getDelegate(callId));
	}

	public static void getSubscriptionStatus(String callId, String ignored) {
		CradleBridge.getSubscriptionStatus(getDelegate(callId));
	}

	public static void registerSubscription(String callId, String rawSkuDetails) {
		CradleBridge.registerSubscription(rawSkuDetails, getDelegate(callId));
	}

	public static void unregisterSubscription(String callId, String ignored) {
		CradleBridge.unregisterSubscription(getDelegate(callId));
	}

	public static void playMovieWithFilePath(String callId, String json) {
		CradleBridge.playMovieWithFilePath(json, getDelegate(callId));
	}

	public static void playMovieWithFileName(String callId, String json) {
		CradleBridge.playMovieWithFileName(json, getDelegate(callId));
	}

}
