package com.privera.android.horque.ads;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.google.android.gms.ads.identifier.AdvertisingIdService;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.ImageDownloader;

import horque.engine.ShadowNativeBindings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest {
    static final String ME = "me:{id:'5',name:'Eve',email:'e@x',gender:'f',locale:'en_GB',timezone:1,birthday:'1/2/90'}";
    HorqueActivity a;
    List<Object> res = ShadowNativeBindings.results;

    @Before
    public void start() throws Exception {
        AccessToken.setCurrentAccessToken(null);
        GraphRequest.setGraphData(new JSONObject("{" + ME + ",'me/friends':{data:[{id:'7',name:'Ann',devices:"
                + "[{os:'iOS'}]},{id:'8'},{id:'9',name:'Bo',devices:[{os:'web'}]}]},'me/likes/42':{data:[{}]},'me/likes/43':{data:[]}}"));
        AdvertisingIdService.install(RuntimeEnvironment.getApplication());
        a = Robolectric.buildActivity(HorqueActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        sent();
        res.clear();
    }

    void post(String what, Object... args) {
        HorqueActivity.postMessage(what, 0, args);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    String sent() {
        String s = Arrays.deepToString(ShadowNativeBindings.messages.toArray());
        ShadowNativeBindings.messages.clear();
        return s;
    }

    IntentForResult answer(int code, Intent data) {
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(r.intent, code, data);
        shadowOf(getMainLooper()).idle();
        return r;
    }

    void login() {
        post("FACEBOOK_LOGIN", true);
        answer(RESULT_OK, new Intent());
    }

    @Test
    public void loginReadsMeOrReportsCancelAndError() {
        post("FACEBOOK_LOGIN", false);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        post("FACEBOOK_LOGIN", true);
        IntentForResult r = answer(RESULT_CANCELED, null);
        assertEquals(LoginManager.ACTION_LOGIN, r.intent.getAction());
        assertEquals(asList("public_profile", "user_likes", "email"), asList(r.intent.getStringArrayExtra(LoginManager.EXTRA_PERMISSIONS)));
        post("FACEBOOK_LOGIN", true);
        answer(RESULT_OK, new Intent().putExtra(CallbackManager.EXTRA_ERROR, "x"));
        assertEquals("[[FACEBOOK_LOGGED_IN, false, true], [FACEBOOK_LOGGED_IN, false, false]]", sent());
        login();
        assertEquals("[[FACEBOOK_LOGGED_IN, true, false], [FACEBOOK_ABOUT_ME_UPDATED]]", sent());
    }

    @Test
    public void tokenAnswersAndPermissionRequests() {
        String[] ask = {"FACEBOOK_IS_LOGGED_IN", "FACEBOOK_GET_OAUTH", "FACEBOOK_HAS_PERMISSION"};
        for (String m : ask) post(m, "email");
        AccessToken.setCurrentAccessToken(new AccessToken("tok", new HashSet<>(asList("email", "user_likes"))));
        for (String m : ask) post(m, "email");
        post("FACEBOOK_HAS_PERMISSION", "user_friends");
        assertEquals(asList(false, "", false, true, "tok", true, false), res);
        post("FACEBOOK_REQUEST_READ_PERMISSIONS", "email user_likes", "cb1");
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        post("FACEBOOK_REQUEST_READ_PERMISSIONS", "email user_friends", "cb2");
        IntentForResult r = answer(RESULT_OK, new Intent());
        assertEquals(asList("email", "user_friends"), asList(r.intent.getStringArrayExtra(LoginManager.EXTRA_PERMISSIONS)));
        assertTrue(sent().startsWith("[[FACEBOOK_PERMISSION_CALLBACK, cb2], [FACEBOOK_LOGGED_IN, true, false]"));
        res.clear();
        post("FACEBOOK_HAS_PERMISSION", "user_friends");
        post("FACEBOOK_REVOKE_OAUTH");
        for (String m : ask) post(m, "email");
        assertEquals(asList(true, false, "", false), res);
    }

    @Test
    public void graphDataAndUserFieldsOrEmptyWhenMissing() throws Exception {
        String[] fields = {"GRAPH_DATA", "USER_NAME", "USER_ID", "USER_EMAIL", "USER_GENDER", "USER_LOCALE", "USER_TZONE", "USER_BDAY"};
        post("FACEBOOK_GET_USER_NAME");
        login();
        for (String f : fields) post("FACEBOOK_GET_" + f);
        GraphRequest.setGraphData(new JSONObject("{me:{id:'5',name:'Eve'}}"));
        post("FACEBOOK_REVOKE_OAUTH");
        login();
        for (String f : fields) post("FACEBOOK_GET_" + f);
        assertEquals(asList("", "5\0Eve\0e@x\0f\0en_GB\u00001", "Eve", "5", "e@x", "f", "en_GB", "1", "",
                "5\0Eve\0\0\0\0", "Eve", "5", "", "", "", "", ""), res);
    }

    @Test
    public void friendsWithMobileFlagSkippingUnparsableEntry() {
        post("FACEBOOK_LOAD_SOCIAL_FRIENDS");
        assertEquals("[]", sent());
        login();
        sent();
        post("FACEBOOK_LOAD_SOCIAL_FRIENDS");
        Object[] m = ShadowNativeBindings.messages.get(0);
        assertEquals(asList("FACEBOOK_LOAD_SOCIAL_FRIENDS_COMPLETE", "7\0Ann\u00001\u00009\0Bo\u00000\0"), asList(m[0], new String((byte[]) m[1])));
    }

    @Test
    public void likedIdsAndFacebookPagesOpenInAppUntilBack() {
        login();
        sent();
        post("FACEBOOK_IS_ID_LIKED", "42");
        post("FACEBOOK_IS_ID_LIKED", "43");
        assertEquals("[[FACEBOOK_LIKES_UPDATED, 42, true], [FACEBOOK_LIKES_UPDATED, 43, false]]", sent());
        String fb = "https://www.facebook.com/";
        String[][] pages = {{"FACEBOOK_LIKE_PAGE", "42", fb + "42"}, {"FACEBOOK_LIKE_PAGE_WITH_URL", fb + "g", fb + "g"},
                {"FACEBOOK_VISIT_PAGE", "43", fb + "43"}};
        for (String[] p : pages) {
            post(p[0], p[1]);
            WebView page = (WebView) a.getContentContainer().getChildAt(0);
            assertEquals(p[2], shadowOf(page).getLastLoadedUrl());
            a.onBackPressed();
            assertEquals(0, a.getContentContainer().getChildCount());
            assertEquals("[[IN_APP_WEB_CLOSED, FacebookWebViewClosed, true]]", sent());
        }
    }

    @Test
    public void shareDialogAndFriendRequestRecipients() {
        post("FACEBOOK_SHARE", "https://game.test/", "pic", "cap", "desc", "Title");
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://game.test/", share.getStringExtra(Intent.EXTRA_TEXT));
        post("FACEBOOK_POPULATE_FRIEND_REQUEST", "Join me");
        IntentForResult r = answer(RESULT_OK, new Intent().putExtra(GameRequestDialog.EXTRA_RECIPIENTS, new String[]{"7", "9"}));
        assertEquals("Join me", r.intent.getStringExtra(GameRequestDialog.EXTRA_MESSAGE));
        assertEquals("[[FACEBOOK_SEND_SKY_FRIEND_REQUESTS, 7, 9]]", sent());
    }

    @Test
    public void profilePictureFromFreshCacheElseDownloadedAgain() throws Exception {
        File dir = new File(a.getCacheDir(), "pics");
        dir.mkdirs();
        File pic = new File(dir, "profilePic7.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        post("FACEBOOK_GET_PROFILE_PICTURE", "7", dir.getPath(), "t1");
        assertEquals("[[DOWNLOAD_IMAGE_FINISHED, true, " + pic.getPath() + ", t1]]", sent());
        // Recorded instead of fetched: the real URL is not on this machine.
        List<String> fetched = new ArrayList<>();
        Field fm = HorqueActivity.class.getDeclaredField("facebook"), fd = FacebookManager.class.getDeclaredField("imageDownloader");
        fm.setAccessible(true);
        fd.setAccessible(true);
        fd.set(fm.get(a), new ImageDownloader() {
            @Override public void download(String url, File file, String tag) { fetched.add(url + " " + file + " " + tag); }
        });
        pic.setLastModified(System.currentTimeMillis() - 25 * 3600_000L);
        post("FACEBOOK_GET_PROFILE_PICTURE", "7", dir.getPath(), "t2");
        assertEquals(asList("http://graph.facebook.com/7/picture?type=square " + pic + " t2"), fetched);
        assertFalse(pic.exists());
        assertEquals("[]", sent());
    }

    @Test
    public void notificationDataAndAttributionIdAreEmpty() {
        post("FACEBOOK_GET_NOTIFICATION_DATA");
        post("FACEBOOK_GET_ATTRIBUTION_ID");
        assertEquals(asList("", ""), res);
    }
}
