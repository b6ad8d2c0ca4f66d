/*
 * Exercises the static Unity bridge against the local server. Each bridge call takes a callId and
 * a JSON argument string, then answers through UnityPlayer with OnSuccess or OnError under that
 * callId, which the base class helpers wait for. The tests cover user creation by UUID, by Google
 * account with its permission request, and as a separate egg user. They also cover Kits login,
 * logs, game requests, purchases, subscriptions, and the error names for a missing user, bad
 * arguments, an unknown mode and an unreachable server. Getters such as isUserCreated and getSeuid
 * return at once, reading the state that earlier calls left.
 */
package jp.elvevio.cradle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.pm.PackageManager;

import cradle.server.CradleServer;

import java.nio.file.Paths;

import jp.elvevio.cradle.bridge.UnityPlatformBridge;
import jp.elvevio.cradle.conf.CradleError;
import jp.elvevio.cradle.core.Cradle;
import jp.elvevio.cradle.delegate.CradleDelegate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UnityPlatformBridgeTest extends CradleHostTestBase {

    /**
     * The accounts permission that createUser needs. Whether it is granted up front or asked for
     * is what the account tests vary.
     */
    private static final String[] GET_ACCOUNTS = { Manifest.permission.GET_ACCOUNTS };

    @Test
    public void createsUserWithUuidAndReadsItBack() throws Exception {
        assertFalse(UnityPlatformBridge.isUserCreated());
        // Before any user exists, getSeuid gives an empty string rather than null.
        assertEquals("", UnityPlatformBridge.getSeuid());
        String seuid = createUser();
        assertEquals(seuid, UnityPlatformBridge.getSeuid());
        assertTrue(UnityPlatformBridge.isUserCreated());
    }

    @Test
    public void createsUserFromGoogleAccount() throws Exception {
        // The permission is granted and a com.google account added first, so createUser can read
        // the account without asking.
        shadowOf(activity.getApplication()).grantPermissions(GET_ACCOUNTS);
        AccountManager.get(activity).addAccountExplicitly(
                new Account("player@example.com", "com.google"), null, null);
        // autoGenerateUuid false takes the account path. In eggUserIsKeptApartFromTheUser, true
        // makes the egg user instead.
        UnityPlatformBridge.createUser("first", "{\"autoGenerateUuid\":false}");
        String seuid = assertSuccess("first").getString("seuid");
        assertEquals(seuid, UnityPlatformBridge.getSeuid());
        // the account gives the same UUID, so the server answers with the same seuid
        UnityPlatformBridge.createUser("again", "{}");
        assertEquals(seuid, assertSuccess("again").getString("seuid"));
    }

    @Test
    public void createUserAsksForGetAccountsAndHearsTheHostsAnswer() throws Exception {
        AccountManager.get(activity).addAccountExplicitly(
                new Account("player@example.com", "com.google"), null, null);
        // The permission is not granted here, so createUser asks the host for it and the call
        // stays pending until an answer arrives.
        ShadowActivity host = shadowOf(activity);
        UnityPlatformBridge.createUser("denied", "{}");
        // The request goes through the host activity, which records its request code.
        await(() -> host.getLastRequestedPermission() != null);
        // the host forwards a result of its own request too: Cradle ignores it
        Cradle.onRequestPermissionsResult(1, GET_ACCOUNTS,
                new int[] { PackageManager.PERMISSION_GRANTED });
        // If Cradle accepted the grant sent with code 1 above, the pending call would succeed and
        // assertError would fail. Only this answer, with Cradle's own code, ends the call, here as
        // a denial.
        Cradle.onRequestPermissionsResult(host.getLastRequestedPermission().requestCode,
                GET_ACCOUNTS, new int[] { PackageManager.PERMISSION_DENIED });
        assertError("denied", "CANNOT_ACCESS_GOOGLE_ACCOUNT_ERROR");
        assertFalse(UnityPlatformBridge.isUserCreated());

        // The next request is told apart from the denied one by its code, so the test waits for a
        // code that differs.
        int denied = host.getLastRequestedPermission().requestCode;
        UnityPlatformBridge.createUser("granted", "{}");
        await(() -> host.getLastRequestedPermission().requestCode != denied);
        int code = host.getLastRequestedPermission().requestCode;
        // The application gets the permission as well as the answer, so the account read after the
        // answer can succeed.
        shadowOf(activity.getApplication()).grantPermissions(GET_ACCOUNTS);
        Cradle.onRequestPermissionsResult(code, GET_ACCOUNTS,
                new int[] { PackageManager.PERMISSION_GRANTED });
        assertSuccess("granted");
        assertTrue(UnityPlatformBridge.isUserCreated());
    }

    @Test
    public void createUserWithoutGoogleAccountFails() throws Exception {
        // The permission is granted but no account was added, so there is nothing to read. This
        // gives the same error as a denial.
        shadowOf(activity.getApplication()).grantPermissions(GET_ACCOUNTS);
        UnityPlatformBridge.createUser("none", "{}");
        assertError("none", "CANNOT_ACCESS_GOOGLE_ACCOUNT_ERROR");
    }

    @Test
    public void eggUserIsKeptApartFromTheUser() throws Exception {
        // autoGenerateUuid true makes an egg user: its seuid is stored apart, and the main user
        // stays uncreated.
        UnityPlatformBridge.createUser("egg", "{\"autoGenerateUuid\":true}");
        String seuid = assertSuccess("egg").getString("seuid");
        assertEquals(seuid, Cradle.getSeuidForEgg());
        assertFalse(Cradle.isUserCreated());

        // A one-element array gives the anonymous delegate a slot it can write from its callback.
        final String[] reply = new String[1];
        Cradle.createEggUser(new CradleDelegate() {
            @Override
            public void onError(CradleError error, String message) {
                reply[0] = error.name();
            }

            @Override
            public void onSuccess(byte[] data) {
                reply[0] = new String(data);
            }
        });
        await(() -> reply[0] != null);
        // createEggUser makes another egg user and replaces the stored egg seuid, which now
        // differs from the first.
        assertTrue(reply[0], reply[0].contains(Cradle.getSeuidForEgg()));
        assertFalse(seuid.equals(Cradle.getSeuidForEgg()));
    }

    @Test
    public void kitsLoginStatusAndLogout() throws Exception {
        createUser();
        // Having a user does not count as a Kits login; only a successful login does.
        assertFalse(UnityPlatformBridge.isKitsLogined());
        UnityPlatformBridge.loginToKits("login", "{\"loginId\":\"kits-user\",\"password\":\"kits-pass\"}");
        assertEquals("G001", assertSuccess("login").getString("groupId"));
        // A successful login stores the company and group ids, which the getters then return at
        // once.
        assertEquals("C001", UnityPlatformBridge.getKitsCompanyId());
        assertEquals("G001", UnityPlatformBridge.getKitsGroupId());
        assertTrue(UnityPlatformBridge.isKitsLogined());

        UnityPlatformBridge.getKitsLoginStatus("status", "");
        assertEquals("C001", assertSuccess("status").getString("companyId"));

        // Logging out clears the stored ids, so getKitsCompanyId gives null.
        UnityPlatformBridge.logoutFromKits("logout", "");
        assertSuccess("logout");
        assertFalse(UnityPlatformBridge.isKitsLogined());
        assertNull(Cradle.getKitsCompanyId());
    }

    @Test
    public void kitsLoginStatusFollowsTheServer() throws Exception {
        createUser();
        // Logs in with another account from the accounts file.
        UnityPlatformBridge.loginToKits("login", "{\"loginId\":\"teacher\",\"password\":\"secret\"}");
        assertSuccess("login");
        // another device logs the same user out on the server
        server.stop();
        server = CradleServer.start(0, Paths.get("stubs/kits-accounts.txt"));
        UnityPlatformBridge.initialize(server.baseUrl(), 2);
        String seuid = createUser();
        assertNotNull(seuid);
        UnityPlatformBridge.getKitsLoginStatus("status", "");
        // length counts the keys, so 0 means an empty status object. The bridge's local login
        // state follows the server back to false.
        assertEquals(0, assertSuccess("status").length());
        assertFalse(UnityPlatformBridge.isKitsLogined());
    }

    @Test
    public void wrongKitsPasswordIsAnIllegalArgument() throws Exception {
        createUser();
        // A wrong password comes back as ILLEGAL_ARGUMENT_ERROR, with a detail that mentions it,
        // not as an error name of its own.
        UnityPlatformBridge.loginToKits("login", "{\"loginId\":\"kits-user\",\"password\":\"nope\"}");
        JSONObject reply = reply("login");
        assertEquals("ILLEGAL_ARGUMENT_ERROR", reply.getString("error"));
        assertTrue(reply.getString("detail").contains("wrong"));
        assertFalse(UnityPlatformBridge.isKitsLogined());
    }

    @Test
    public void sendsLogs() throws Exception {
        createUser();
        UnityPlatformBridge.sendAccessLog("a1", "");
        // The count grows by one for each access log this user sends. Play logs keep their own
        // count, starting at 1.
        assertEquals(1, assertSuccess("a1").getInt("count"));
        UnityPlatformBridge.sendAccessLog("a2", "");
        assertEquals(2, assertSuccess("a2").getInt("count"));
        UnityPlatformBridge.sendPlayLog("p1", "{\"stage\":3,\"score\":1200}");
        assertEquals(1, assertSuccess("p1").getInt("count"));
    }

    @Test
    public void gamePostThenGet() throws Exception {
        createUser();
        // A GET before any POST fails. The path here has no leading slash, while the POST's has
        // one, yet both reach the same save.
        UnityPlatformBridge.sendGetRequest("missing", "{\"path\":\"game/save\"}");
        assertError("missing", "ILLEGAL_ARGUMENT_ERROR");
        // body is a JSON string inside the JSON argument, so its quotes are escaped twice in the
        // Java source.
        UnityPlatformBridge.sendPostRequest("post", "{\"path\":\"/game/save\",\"body\":\"{\\\"level\\\":7}\"}");
        assertEquals(7, assertSuccess("post").getInt("level"));
        UnityPlatformBridge.sendGetRequest("get", "{\"path\":\"game/save\"}");
        assertEquals(7, assertSuccess("get").getInt("level"));
    }

    @Test
    public void purchaseIsRegisteredOnce() throws Exception {
        createUser();
        // nanoTime makes the token unique, so this purchase differs from any other the server has
        // registered.
        String purchase = "{\"productId\":\"gem100\",\"orderId\":\"GPA.1\",\"purchaseToken\":\"tok-"
                + System.nanoTime() + "\",\"purchaseTime\":1}";
        UnityPlatformBridge.purchase("buy", purchase);
        assertEquals("GPA.1", assertSuccess("buy").getString("orderId"));
        // The same purchase sent again gives ILLEGAL_ARGUMENT_ERROR rather than a second
        // registration.
        UnityPlatformBridge.purchase("again", purchase);
        assertError("again", "ILLEGAL_ARGUMENT_ERROR");
        // A purchase without productId is rejected the same way.
        UnityPlatformBridge.purchase("noProduct", "{\"orderId\":\"GPA.2\"}");
        assertError("noProduct", "ILLEGAL_ARGUMENT_ERROR");
    }

    @Test
    public void subscriptionRegisterStatusUnregister() throws Exception {
        createUser();
        // The price string, currency sign included, comes back unchanged in the status.
        UnityPlatformBridge.registerSubscription("register",
                "{\"productId\":\"monthly\",\"price\":\"¥480\",\"subscriptionPeriod\":\"P1M\",\"type\":\"subs\"}");
        assertEquals("P1M", assertSuccess("register").getString("subscriptionPeriod"));
        UnityPlatformBridge.getSubscriptionStatus("status", "");
        JSONObject plan = assertSuccess("status");
        assertEquals("monthly", plan.getString("productId"));
        assertEquals("¥480", plan.getString("price"));
        UnityPlatformBridge.unregisterSubscription("unregister", "");
        assertSuccess("unregister");
        UnityPlatformBridge.getSubscriptionStatus("after", "");
        // After unregistering, the status is an empty object.
        assertEquals(0, assertSuccess("after").length());
    }

    @Test
    public void modeOtherThanDevOrProductionLeavesCradleUninitialized() throws Exception {
        // Modes 1 and 2 are the ones used elsewhere. Mode 3 leaves Cradle uninitialized, so the
        // next call fails with ILLEGAL_STATEMENT_ERROR.
        UnityPlatformBridge.initialize(server.baseUrl(), 3);
        UnityPlatformBridge.createUserWithUuid("c", "{\"uuid\":\"u\"}");
        assertError("c", "ILLEGAL_STATEMENT_ERROR");
    }

    @Test
    public void serverCallsNeedAUser() throws Exception {
        // No user was created in this test, so a call that needs the server fails first with
        // USER_NOT_CREATED_ERROR.
        UnityPlatformBridge.sendAccessLog("access", "");
        assertError("access", "USER_NOT_CREATED_ERROR");
    }

    @Test
    public void unreadableOrEmptyArgumentsAreIllegal() throws Exception {
        // An empty uuid, a non-JSON string, a JSON array where an object is wanted, unreadable
        // plan data, and a POST without a path are all illegal arguments. The first two fail even
        // with no user; createUser comes midway because the later calls need one.
        UnityPlatformBridge.createUserWithUuid("noUuid", "{\"uuid\":\"\"}");
        assertError("noUuid", "ILLEGAL_ARGUMENT_ERROR");
        UnityPlatformBridge.createUserWithUuid("notJson", "uuid=1");
        assertError("notJson", "ILLEGAL_ARGUMENT_ERROR");
        createUser();
        UnityPlatformBridge.sendPlayLog("play", "[1,2]");
        assertError("play", "ILLEGAL_ARGUMENT_ERROR");
        UnityPlatformBridge.registerSubscription("plan", "not json");
        assertError("plan", "ILLEGAL_ARGUMENT_ERROR");
        UnityPlatformBridge.sendPostRequest("post", "{\"body\":\"{}\"}");
        assertError("post", "ILLEGAL_ARGUMENT_ERROR");
    }

    @Test
    public void unreachableServerIsANetworkError() throws Exception {
        createUser();
        // Starting a server and then stopping it gives a URL with nothing listening, so the call
        // ends in NETWORK_ERROR.
        CradleServer down = CradleServer.start(0, Paths.get("stubs/kits-accounts.txt"));
        down.stop();
        UnityPlatformBridge.initialize(down.baseUrl(), 1);
        UnityPlatformBridge.sendAccessLog("down", "");
        assertError("down", "NETWORK_ERROR");
    }

    @Test
    public void movieByPathIsUnsupported() {
        try {
            // Playing a movie by file path throws instead of replying through Unity.
            UnityPlatformBridge.playMovieWithFilePath("movie", "{\"filePath\":\"/sdcard/a.mp4\"}");
            fail();
        } catch (RuntimeException expected) {
        }
    }
}
