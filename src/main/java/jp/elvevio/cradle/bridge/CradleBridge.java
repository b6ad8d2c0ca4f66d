/*
 * Static layer used by both the Cocos and Unity bridges: it turns string arguments, mostly JSON
 * objects, into the typed values the Cradle core expects and passes the caller's delegate through
 * unchanged. Simple JSON arguments are opened with CradleUtils.parseJsonObject and single keys
 * read with getString or getBoolean, while play logs, purchases and SKU details are handed whole
 * to their own parsers. Methods with no data argument only forward the delegate, and getters
 * return Cradle's values directly.
 */
package jp.elvevio.cradle.bridge;

import jp.elvevio.cradle.conf.Mode;
import jp.elvevio.cradle.core.Cradle;
import jp.elvevio.cradle.core.CradleUtils;
import jp.elvevio.cradle.core.b.PlayLogParser;
import jp.elvevio.cradle.core.b.PurchaseItemParser;
import jp.elvevio.cradle.core.b.SubscriptionPlanParser;
import jp.elvevio.cradle.delegate.CradleDelegate;

import org.json.JSONObject;

/**
 * Class bridges between Java and Native.
 */
public class CradleBridge {
	
	public static void initialize(String applicationId, int mode) {
		Cradle.initialize(applicationId, Mode.fromValue(mode));
	}

	/**
	 * The result goes through CradleUtils.nullToEmpty, unlike getKitsCompanyId and getKitsGroupId
	 * below, which return Cradle's value as it is.
	 */
	public static String getSeuid() {
		return CradleUtils.nullToEmpty(Cradle.getSeuid());
	}
	
	public static boolean isUserCreated() {
		return Cradle.isUserCreated();
	}

	public static void createUser(String param, CradleDelegate delegate) {
		// The param string is parsed as JSON and the autoGenerateUuid key is read from it as a
		// boolean, unlike the other keys, which are read as strings.
		Cradle.createUser(CradleUtils.getBoolean(CradleUtils.parseJsonObject(param), "autoGenerateUuid"), delegate);
	}
	
	/**
	 * Expects a JSON object with a uuid key, for example {"uuid":"abc"} passes "abc" to Cradle.
	 */
	public static void createUserWithUuid(String param, CradleDelegate delegate) {
		Cradle.createUserWithUuid(CradleUtils.getString(CradleUtils.parseJsonObject(param), "uuid"), delegate);
	}
	
	/**
	 * The whole purchaseData string goes to PurchaseItemParser; it is not opened with
	 * parseJsonObject here.
	 */
	public static void purchase(String purchaseData, CradleDelegate delegate) {
		Cradle.purchase(PurchaseItemParser.parse(purchaseData), delegate);
	}

	public static String getKitsCompanyId() {
		return Cradle.getKitsCompanyId();
	}
	
	public static String getKitsGroupId() {
		return Cradle.getKitsGroupId();
	}

	public static boolean isKitsLogined() {
		return Cradle.isKitsLogined();
	}
	
	public static void getKitsLoginStatus(final CradleDelegate delegate) {
		Cradle.getKitsLoginStatus(delegate);
	}
	
	public static void showKitsLoginDialog(final CradleDelegate delegate) {
		Cradle.showKitsLoginDialog(delegate);
	}
	
	public static void loginToKits(String param, final CradleDelegate delegate) {
		// The string is parsed once and both credentials are read from the same object, so a JSON
		// object such as {"loginId":"u","password":"p"} yields "u" and "p".
		JSONObject json = CradleUtils.parseJsonObject(param);
		Cradle.loginToKits(
				CradleUtils.getString(json, "loginId"),
				CradleUtils.getString(json, "password"),
				delegate);
	}
	
	public static void logoutFromKits(final CradleDelegate delegate) {
		Cradle.logoutFromKits(delegate);
	}

	public static void sendPlayLog(String json, CradleDelegate delegate) {
		// The raw json string is parsed by PlayLogParser, not by parseJsonObject.
		Cradle.sendPlayLog(PlayLogParser.parse(json), delegate);
	}

	public static void sendAccessLog(CradleDelegate delegate) {
		Cradle.sendAccessLog(delegate);
	}

	public static void sendGetRequest(String json, CradleDelegate delegate) {
		// Only the path key is read; for {"path":"/items"} Cradle receives "/items" and any other
		// keys are ignored.
		Cradle.sendGetRequest(CradleUtils.getString(CradleUtils.parseJsonObject(json), "path"), delegate);
	}

	public static void sendPostRequest(String json, CradleDelegate delegate) {
		JSONObject jsonObject = CradleUtils.parseJsonObject(json);
		// Both path and body are read as strings from one parsed object.
		Cradle.sendPostRequest(CradleUtils.getString(jsonObject, "path"), CradleUtils.getString(jsonObject, "body"), delegate);
	}

	public static void getSubscriptionStatus(CradleDelegate delegate) {
		Cradle.getSubscriptionStatus(delegate);
	}

	public static void registerSubscription(String rawSkuDetails, CradleDelegate delegate) {
		// The raw SKU details string is converted to a plan before registration.
		Cradle.registerSubscription(SubscriptionPlanParser.parse(rawSkuDetails), delegate);
	}

	public static void unregisterSubscription(CradleDelegate delegate) {
		Cradle.unregisterSubscription(delegate);
	}

	public static void playMovieWithFilePath(String json, CradleDelegate delegate) {
		// Reads the filePath key, whereas playMovieWithFileName below reads fileName; the two keys
		// are not interchangeable.
		Cradle.playMovieWithFilePath(CradleUtils.getString(CradleUtils.parseJsonObject(json), "filePath"), delegate);
	}

	public static void playMovieWithFileName(String json, CradleDelegate delegate) {
		Cradle.playMovieWithFileName(CradleUtils.getString(CradleUtils.parseJsonObject(json), "fileName"), delegate);
	}

}
