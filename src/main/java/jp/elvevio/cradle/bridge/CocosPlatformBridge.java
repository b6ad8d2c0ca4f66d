/*
 * Exposes the Cradle API to Cocos2d C++ code: each public method forwards its string argument to
 * the matching static method of CradleBridge, together with a new delegate built by getDelegate.
 * That delegate later reports the outcome by calling the native onSuccess or onError of the same
 * bridge instance. Getters such as getSeuid or isUserCreated return their value directly and take
 * no delegate. Methods whose parameter is named ignored drop it and forward only the delegate.
 */
package jp.elvevio.cradle.bridge;

import jp.elvevio.cradle.conf.CradleError;
import jp.elvevio.cradle.core.CradleUtils;
import jp.elvevio.cradle.delegate.CradleDelegate;

/**
 * Class bridges between Android native and Cocos2d.
 */
public class CocosPlatformBridge {
	
	/**
	 * Pointer for C++ delegate.
	 */
	public long delegatePointer = 0;
	
	/**
	 * Get delegate interface used by Cradle API.
	 * @return delegate interface
	 */
	private CradleDelegate getDelegate() {
		// A fresh anonymous delegate is made per call; it captures the enclosing
		// CocosPlatformBridge, so each result reaches the native methods of the object that
		// started the request.
		return new CradleDelegate() {
			@Override
			public void onSuccess(final byte[] response) {
				// Native callbacks are posted to the main thread rather than called directly; the
				// response bytes are converted to a String before crossing into C++.
				CradleUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						CocosPlatformBridge.this.onSuccess(CradleUtils.decodeUtf8(response));
					}
				});
			}
			@Override
			public void onError(final CradleError error, final String detail) {
				CradleUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						// The CradleError enum is sent across as its constant name from name(), so
						// the C++ side receives only strings.
						CocosPlatformBridge.this.onError(error.name(), detail);
					}
				});
			}
		};
	}

	/**
	 * These are implemented in C++ and bound through JNI; if no native implementation is
	 * registered, a call throws UnsatisfiedLinkError on the main thread.
	 */
	final native void onSuccess(String response);
	final native void onError(String error, String detail);

	//////////////////////////////////////////////////////////////////////////////
	// Cradle API
	//////////////////////////////////////////////////////////////////////////////
	
	public void sendPlayLog(String request) {
		CradleBridge.sendPlayLog(request, getDelegate());
	}

	public void sendGetRequest(String request) {
		CradleBridge.sendGetRequest(request, getDelegate());
	}

	// 引数は、キーをpathに、bodyをbodyにもつJSONオブジェクトで表現
	public void sendPostRequest(String request) {
		CradleBridge.sendPostRequest(request, getDelegate());
	}

	/**
	 * The argument is discarded; only the delegate reaches CradleBridge.
	 */
	public void sendAccessLog(String ignored) {
		CradleBridge.sendAccessLog(getDelegate());
	}
	
	// 引数は、キーfilePathに動画ファイルのパスをもつJSONオブジェクト
	public void playMovieWithFilePath(String path) {
		CradleBridge.playMovieWithFilePath(path, getDelegate());
	}

	public void getSubscriptionStatus(String ignored) {
		CradleBridge.getSubscriptionStatus(getDelegate());
	}

	public void registerSubscription(String skuDetails) {
		CradleBridge.registerSubscription(skuDetails, getDelegate());
	}

	public void unregisterSubscription(String ignored) {
		CradleBridge.unregisterSubscription(getDelegate());
	}

	//////////////////////////////////////////////////////////////////////////////

	public void initialize(String applicationId, int mode) {
		CradleBridge.initialize(applicationId, mode);
	}
	
	public String getSeuid() {
		return CradleBridge.getSeuid();
	}
	
	public String getKitsCompanyId() {
		return CradleBridge.getKitsCompanyId();
	}
	
	public String getKitsGroupId() {
		return CradleBridge.getKitsGroupId();
	}

	public boolean isUserCreated() {
		return CradleBridge.isUserCreated();
	}

	/**
	 * param is a JSON string whose autoGenerateUuid key CradleBridge reads as a boolean.
	 */
	public void createUser(String param) {
		CradleBridge.createUser(param, getDelegate());
	}
	
	public void createUserWithUuid(String param) {
		CradleBridge.createUserWithUuid(param, getDelegate());
	}
	
	public void purchase(String purchaseData) {
		CradleBridge.purchase(purchaseData, getDelegate());
	}

	public boolean isKitsLogined() {
		return CradleBridge.isKitsLogined();
	}

	public void getKitsLoginStatus(String ignored) {
		CradleBridge.getKitsLoginStatus(getDelegate());
	}
	
	public void showKitsLoginDialog(String ignored) {
		CradleBridge.showKitsLoginDialog(getDelegate());
	}
	
	/**
	 * Only the second argument is used; it is a JSON string carrying loginId and password keys.
	 */
	public void loginToKits(String ignored, String param) {
		CradleBridge.loginToKits(param, getDelegate());
	}
	
	public void logoutFromKits(String ignored) {
		CradleBridge.logoutFromKits(getDelegate());
	}
	
	public void playMovieWithFileName(String param) {
		CradleBridge.playMovieWithFileName(param, getDelegate());
	}

}
