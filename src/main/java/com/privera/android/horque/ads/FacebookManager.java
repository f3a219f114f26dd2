/*
 * Bridges the native game side to the Facebook SDK. handleMessage dispatches Bundles by their
 * "what" key and replies either at once with PostNativeResult or later with SendNativeMessage from
 * SDK callbacks. initialize must run before anything else: it registers the listener, builds the
 * dialogs, the callback manager, the login callback and the token tracker. onActivityResult
 * forwards results to the callback manager, and that is how login and game-request outcomes reach
 * their callbacks. Shared state is the cached /me profile that requestUserInfo fills and the
 * getters read, the likes map, and a static pending permission callback name that the token
 * tracker reports. Profile pictures are reused from disk while less than a day old and are
 * otherwise downloaded through ImageDownloader.
 */
package com.privera.android.horque.ads;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueModule;
import com.privera.android.horque.ImageDownloader;
import com.privera.android.horque.NativeBindings;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager implements HorqueModule {

    /**
     * Set in initialize. Cases that open dialogs or start activities rely on it being set.
     */
    private HorqueActivity activity = null;
    /**
     * Null until the first /me request succeeds and replaced on each later success. logOut leaves
     * it as it is.
     */
    private GraphResponse meResponse = null;

    /**
     * A single downloader, so repeated picture requests for the same file while a download is
     * running merge into one task.
     */
    private ImageDownloader imageDownloader = new ImageDownloader();
    /**
     * Created in initialize. onActivityResult calls it, so results that arrive before initialize
     * would hit a null.
     */
    private CallbackManager callbackManager = null;
    private ShareDialog shareDialog = null;

    private GameRequestDialog requestDialog;
    private AccessTokenTracker tracker;

    /**
     * Page id mapped to like state. checkPageLiked puts false first and then the fetched value.
     * Login success and the page-opening messages clear it.
     */
    private Map<String, Boolean> likes = new HashMap<String, Boolean>();

    /**
     * Posted once and cleared by FACEBOOK_GET_NOTIFICATION_DATA.
     */
    private static String notificationData = null;

    /**
     * Name set by FACEBOOK_REQUEST_READ_PERMISSIONS and sent, then cleared, by the token tracker
     * on the next token change.
     */
    private static String permissionCallback = null;

    // These are the read permissions requested when the user logs in.
    private static final String[] readPermissions = new String[]{"public_profile", "user_likes", "email" };

    // ----------------------------------------------------------------
    // Launch the request dialog (a dialog used to send requests) with
    // a defined message.
    // ----------------------------------------------------------------

    private void showRequestDialog(final String message) {

        // requestDialog only exists after initialize. The outcome comes back through the callback
        // registered there, by way of onActivityResult.
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(message)
                .build();
        requestDialog.show(content);
    }

    // ----------------------------------------------------------------
    // Request user information from the FB server. If a user is logged
    // in with the correct permissions we can request (and receive) 
    // various items of information such as the user's email. 
    // ----------------------------------------------------------------

    private void requestUserInfo() {

        // Does nothing when there is no current token. Otherwise the answer arrives asynchronously
        // in the callback below.
        if (isLoggedIn()) {

            // Define a new graph request requesting some fields
            GraphRequest meRequest = new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/me?fields=email,gender,locale,timezone,name",
                    null,
                    HttpMethod.GET,
                    new GraphRequest.Callback()
                    {
                        // Once the request has completed keep the response and notify any observers
                        @Override
                        public void onCompleted(GraphResponse response)
                        {
                            // On error the previously cached profile stays in meResponse.
                            if(response.getError() != null)
                            {
                                NativeBindings.SendNativeMessage("FACEBOOK_SERVER_ERROR");
                            }
                            else {
                                meResponse = response;

                                // Send message to anyone interested in this.
                                NativeBindings.SendNativeMessage("FACEBOOK_ABOUT_ME_UPDATED");
                            }
                        }
                    }
            );

            // Execute
            meRequest.executeAsync();
        }
    }

    // ----------------------------------------------------------------
    // This loads the user's friends and reports for each of them
    // whether they use an iOS or Android device.
    // ----------------------------------------------------------------

    private void loadFriends()
    {
        // When logged out no request is made and no message is sent.
        if(!isLoggedIn()) {
            return;
        }

        // Create a callback object to call on success
        GraphRequest request = GraphRequest.newMyFriendsRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(JSONArray jsonArray, GraphResponse response) {

                        // The list is sent only when the request succeeded. Any Graph error sends
                        // FACEBOOK_SERVER_ERROR instead.
                        if(response.getError() == null) {

                            // Turn the graph response into a JSONObject
                            JSONObject jsonObject = response.getJSONObject();
                            try {

                                // Grab the 'data' structure
                                JSONArray jsonFriendsArray = jsonObject.getJSONArray("data");
                                // Each friend adds id, NUL, name, NUL, flag, NUL, with the last
                                // entry ending in NUL as well. For example, friend 12 "Ann" with
                                // an Android device adds "12", NUL, "Ann", NUL, "1", NUL.
                                String friendData = "";

                                for (int i = 0; i < jsonFriendsArray.length(); i++) {
                                    // A friend whose id, name or device "os" is missing throws
                                    // here and is left out entirely, because the text is appended
                                    // only after every field has been read.
                                    try
                                    {
                                        // Extract each friend object
                                        JSONObject jsonFriendInfo = jsonFriendsArray.getJSONObject(i);

                                        // Extract the relevant data for this friend
                                        String sName = jsonFriendInfo.getString("name");
                                        String sUniqueUserID = jsonFriendInfo.getString("id");

                                        // A friend with no "devices" array keeps the flag "0".
                                        JSONArray jsonFriendDevices = jsonFriendInfo.optJSONArray("devices");
                                        String isMobile = "0";
                                        if (jsonFriendDevices != null) {
                                            for (int j = 0; j < jsonFriendDevices.length(); j++) {
                                                String deviceOS = jsonFriendDevices.getJSONObject(j).getString("os");
                                                // Only the exact strings "iOS" and "Android" set the
                                                // flag. Other values and other casings leave it "0".
                                                if (deviceOS.equals("iOS") || deviceOS.equals("Android")) {
                                                    isMobile = "1";
                                                    break;
                                                }
                                            }
                                        }

                                        friendData += sUniqueUserID + "\0" + sName + "\0" + isMobile + "\0";
                                    }

                                    catch (JSONException ex)
                                    {
                                        ex.printStackTrace();
                                    }
                                }

                                // The NUL-separated text is sent as bytes in the platform default
                                // charset, which is UTF-8 on Android.
                                NativeBindings.SendNativeMessage("FACEBOOK_LOAD_SOCIAL_FRIENDS_COMPLETE", new Object[] { friendData.getBytes() });
                            }
                            catch(JSONException jsonex) {
                                jsonex.printStackTrace();
                                NativeBindings.SendNativeMessage("FACEBOOK_SERVER_ERROR");
                            }

                        }
                        else {
                            NativeBindings.SendNativeMessage("FACEBOOK_SERVER_ERROR");
                        }
                    }
                });

        // Request the name and devices of each friend
        Bundle parameters = new Bundle();
        // The devices field supplies the "devices" array that the mobile check reads.
        parameters.putString("fields", "name,devices");
        request.setParameters(parameters);

        // Run request asynchronously
        request.executeAsync();
    }

    public void logOut() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Must follow initialize, because tracker is created there.
     */
    public void shutdown() {
        // The listener and the token tracker are removed. The Facebook callbacks set up in
        // initialize stay registered.
        activity.removeListener(this);
        tracker.stopTracking();
    }

    /** Lifetime */
    public void initialize(HorqueActivity activity, Bundle bundle) {
        // Registers for activity events, which include the onActivityResult calls that feed
        // callbackManager.
        this.activity = activity;
        activity.addListener(this);

        shareDialog = new ShareDialog(activity);

        ///////////
        // Callback manager
        callbackManager = CallbackManager.Factory.create();

        // Define game request dialog (used for sending FB requests for friends)
        requestDialog = new GameRequestDialog(activity);
        // Dialog results reach this callback only through callbackManager.onActivityResult.
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                // Define recipients and send them via a message using the message system
                String[] recipients = result.getRequestRecipients().toArray(new String[0]);
                // Recipients are the ids that the dialog reports, passed as separate message
                // arguments.
                NativeBindings.SendNativeMessage("FACEBOOK_SEND_SKY_FRIEND_REQUESTS", recipients);
            }

            // No message is sent on dialog cancel
            @Override
            public void onCancel() {}

            // No message is sent on dialog error
            @Override
            public void onError(FacebookException error) {}
        });


        ///////////
        // Login callback manager
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            // requestUserInfo is asynchronous, so FACEBOOK_LOGGED_IN goes out before the profile
            // arrives. Until FACEBOOK_ABOUT_ME_UPDATED follows, the getters post "".
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Before we send the successful login message, request the user's personal information for later access

                requestUserInfo();

                // Drops like states recorded before this login.
                likes.clear();

                // The two flags are logged-in and cancelled: success sends (true, false), cancel
                // sends (false, true) and an error sends (false, false).
                NativeBindings.SendNativeMessage("FACEBOOK_LOGGED_IN", true, false);
            }

            @Override
            public void onCancel() {
                // The user cancelled the login request
                NativeBindings.SendNativeMessage("FACEBOOK_LOGGED_IN", false, true);
            }

            @Override
            public void onError(FacebookException exception) {

                Log.d("Horque", "<<< FACEBOOK >>> ERROR: "+ exception.toString());

                NativeBindings.SendNativeMessage("FACEBOOK_LOGGED_IN", false, false);
            }
        });

        // The tracker starts tracking when it is created, and shutdown stops it.
        tracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                // Report a pending permission request once the token has changed
                if (permissionCallback != null) {
                    NativeBindings.SendNativeMessage("FACEBOOK_PERMISSION_CALLBACK", permissionCallback);
                    permissionCallback = null;
                }
            }
        };
    }

    @Override
    public boolean handleMessage(Bundle message)
    {
        // Returns false for a missing "what" or an unknown one, and true for every case listed,
        // including FACEBOOK_POST_IMAGE, which does nothing.
        boolean used = true;
        String what = message.getString("what");
        if (what == null) {
            return false;
        }
        // Default reply: every getter posts "" when there is no profile or the field is missing,
        // because getString throws and the empty catch leaves result unchanged.
        String result = "";

        switch (what)
        {
            // On login, request the necessary read permissions
            case "FACEBOOK_LOGIN":
                // When arg0 is false nothing is requested, yet the message still counts as
                // handled.
                if (message.getBoolean("arg0"))
                {
                    // Opens the login flow unless the user is logged in and already holds all
                    // three permissions.
                    requestReadPermissions(Arrays.asList(readPermissions));
                }

                break;

            case "FACEBOOK_IS_LOGGED_IN":
                NativeBindings.PostNativeResult(isLoggedIn());
                break;

            case "FACEBOOK_LOAD_SOCIAL_FRIENDS":
                loadFriends();
                break;

            case "FACEBOOK_GET_GRAPH_DATA":
                if (meResponse != null)
                {
                    // Extract the user info
                    JSONObject meObject = meResponse.getJSONObject();
                    // A profile without "id" throws before anything is assigned, so the whole
                    // reply is "" even if the other fields exist.
                    try
                    {
                        // Send it all as a null-delimited string; a field the profile lacks is ""
                        result = meObject.getString("id") + "\0" +
                                meObject.optString("name") + "\0" +
                                meObject.optString("email") + "\0" +
                                meObject.optString("gender") + "\0" +
                                meObject.optString("locale") + "\0" +
                                meObject.optString("timezone");

                    }
                    catch (JSONException jsone)
                    {

                    }
                }
                NativeBindings.PostNativeResult(result);
                break;

            case "FACEBOOK_GET_USER_NAME":
                if (meResponse != null)
                {
                    JSONObject meObject = meResponse.getJSONObject();
                    try
                    {
                        result = meObject.getString("name");
                    }
                    catch (JSONException jsone)
                    {

                    }
                }
                NativeBindings.PostNativeResult(result);
                break;

            case "FACEBOOK_GET_USER_ID":
                if (meResponse != null)
                {
                    JSONObject meObject = meResponse.getJSONObject();
                    try
                    {
                        result = meObject.getString("id");
                    }
                    catch (JSONException jsone)
                    {

                    }
                }
                NativeBindings.PostNativeResult(result);
                break;

            case "FACEBOOK_GET_USER_EMAIL":
                if (meResponse != null)
                {
                    JSONObject meObject = meResponse.getJSONObject();
                    try
                    {
                        result = meObject.getString("email");
                    }
                    catch (JSONException jsone)
                    {

                    }
                }
                NativeBindings.PostNativeResult(result);
                break;

            case "FACEBOOK_GET_USER_GENDER":
                if (meResponse != null)
                {
                    JSONObject meObject = meResponse.getJSONObject();
                    try
                    {
                        result = meObject.getString("gender");
                    }
                    catch (JSONException jsone)
                    {

                    }
                }
                NativeBindings.PostNativeResult(result);
                break;

            case "FACEBOOK_GET_USER_LOCALE":
                if (meResponse != null)
                {
                    JSONObject meObject = meResponse.getJSONObject();
                    try
                    {
                        result = meObject.getString("locale");
                    }
                    catch (JSONException jsone)
                    {

                    }
                }
                NativeBindings.PostNativeResult(result);
                break;

            case "FACEBOOK_GET_USER_TZONE":
                if (meResponse != null)
                {
                    JSONObject meObject = meResponse.getJSONObject();
                    try
                    {
                        result = meObject.getString("timezone");
                    }
                    catch (JSONException jsone)
                    {

                    }
                }
                NativeBindings.PostNativeResult(result);
                break;

            case "FACEBOOK_GET_USER_BDAY":
                if (meResponse != null)
                {
                    JSONObject meObject = meResponse.getJSONObject();
                    try
                    {
                        // "birthday" is not among the fields that requestUserInfo asks for, so
                        // this posts "" unless the cached response contains that field.
                        result = meObject.getString("birthday");
                    }
                    catch (JSONException jsone)
                    {

                    }
                }
                NativeBindings.PostNativeResult(result);
                break;

            case "FACEBOOK_IS_ID_LIKED":
                // No direct reply is posted here. The answer arrives later as
                // FACEBOOK_LIKES_UPDATED, and only when logged in.
                checkPageLiked(message.getString("arg0"));


                break;

            case "FACEBOOK_SHARE":
                String link = message.getString("arg0");
                String picture = message.getString("arg1");
                String caption = message.getString("arg2");
                String description = message.getString("arg3");
                String title = message.getString("arg4");

                shareLink(link, picture, caption, description, title);
                break;

            case "FACEBOOK_POST_IMAGE":
                break;

            case "FACEBOOK_GET_OAUTH":
                // Posts the current token string, or "" when logged out.
                NativeBindings.PostNativeResult(isLoggedIn() ? AccessToken.getCurrentAccessToken().getToken() : "");
                break;

            case "FACEBOOK_REVOKE_OAUTH":
                // Log out
                logOut();
                break;

            case "FACEBOOK_LIKE_PAGE":
                likes.clear();
                // "FacebookWebViewClosed" is the same tag that onActivityResult sends with
                // IN_APP_WEB_CLOSED after the native app route.
                HorqueActivity.postMessage("LAUNCH_WEB_IN_APP", 2L, "https://www.facebook.com/" + message.getString("arg0"), "FacebookWebViewClosed");
                break;

            case "FACEBOOK_LIKE_PAGE_WITH_URL":
                likes.clear();
                HorqueActivity.postMessage("LAUNCH_WEB_IN_APP", 2L, message.getString("arg0"), "FacebookWebViewClosed");
                break;

            case "FACEBOOK_VISIT_PAGE":
                likes.clear();
                try
                {
                    // Throws when the Facebook app is not installed, which sends control to the
                    // in-app web view in the catch block.
                    activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + message.getString("arg0")));
                    // Request code 1 is the one that onActivityResult checks before reporting
                    // IN_APP_WEB_CLOSED.
                    activity.startActivityForResult(intent, 1);
                }
                catch (Exception ex)
                {
                    HorqueActivity.postMessage("LAUNCH_WEB_IN_APP", 2L, "https://www.facebook.com/" + message.getString("arg0"), "FacebookWebViewClosed");
                }
                break;

            case "FACEBOOK_POPULATE_FRIEND_REQUEST":
                showRequestDialog(message.getString("arg0"));
                break;

            case "FACEBOOK_HAS_PERMISSION":
                NativeBindings.PostNativeResult(hasPermission(message.getString("arg0")));
                break;

            case "FACEBOOK_REQUEST_READ_PERMISSIONS":

                String permissionString = message.getString("arg0");
                // Stored even when arg0 is null or when no login follows because every permission
                // is already held. It then waits until some later token change reports it.
                permissionCallback = message.getString("arg1");
                if (permissionString != null)
                {
                    // Space-separated names, so "email user_likes" becomes [email, user_likes]. A
                    // double space yields an empty name, which the current permissions never
                    // contain, so a login is requested.
                    String[] permissions = permissionString.split(" ");
                    requestReadPermissions(Arrays.asList(permissions));
                }
                break;

            case "FACEBOOK_GET_PROFILE_PICTURE":
                // Arguments are the user id, the directory to save in and the tag returned with
                // the result.
                downloadProfilePicture(message.getString("arg0"), message.getString("arg1"), message.getString("arg2"));
                break;

            case "FACEBOOK_GET_NOTIFICATION_DATA":

                // result is still "" at this point, so no data posts "".
                NativeBindings.PostNativeResult(notificationData != null ? notificationData : result);


                // Cleared after posting, so each value is delivered at most once.
                notificationData = null;
                break;

            case "FACEBOOK_GET_ATTRIBUTION_ID":

                NativeBindings.PostNativeResult("");

                break;

            default:
                used = false;
                break;
        }

        return used;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onStop() {}

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Code 1 comes only from the native-app page launch in FACEBOOK_VISIT_PAGE.
        if (requestCode == 1) {
            NativeBindings.SendNativeMessage("IN_APP_WEB_CLOSED", "FacebookWebViewClosed", true);
        }
        // Forwarded for every request code, so SDK login and dialog results reach their callbacks.
        callbackManager.onActivityResult(requestCode, resultCode, intent);
    }

    public Boolean isLoggedIn() {
        // True whenever the SDK holds a current token.
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * Requests the read permissions, unless the logged in user has already granted all of them.
     */
    public void requestReadPermissions(List<String> permissions) {
        // When logged out the check is skipped and login is always started. Example: with
        // {public_profile, email} held and [public_profile, user_likes, email] requested,
        // user_likes is missing, so the loop stops and login is requested.
        if (isLoggedIn()) {
            Set<String> currentPermissions = AccessToken.getCurrentAccessToken().getPermissions();

            boolean neededPermission = false;

            for (String neededPermissionName : permissions) {
                boolean hasPermission = false;
                for (String currentPermissionName : currentPermissions) {
                    if (neededPermissionName.compareTo(currentPermissionName) == 0) {
                        hasPermission = true;
                        break;
                    }
                }

                if (!hasPermission) {
                    neededPermission = true;
                    break;
                }
            }

            if (!neededPermission) {
                return;
            }
        }

        // Uses activity, so initialize must have run first.
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);

    }

    private void checkPageLiked(final String id) {

        // The entry is false until the response arrives, and it stays false when logged out or
        // when the request fails.
        likes.put(id, false);

        if (isLoggedIn()) {
            GraphRequest myLikes = new GraphRequest(AccessToken.getCurrentAccessToken(),
                    "me/likes/"+ id,
                    null,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            if (response.getError() != null) {
                                NativeBindings.SendNativeMessage("FACEBOOK_SERVER_ERROR");
                            } else {
                                // Get the response and check to see if we got a non-empty list - if the
                                // length is greater than 0 then we assume that the user has the page
                                // with the id passed in liked.
                                // nb also send the id with the message
                                JSONObject responseObject = response.getJSONObject();
                                boolean liked = false;
                                try {
                                    JSONArray data = responseObject.getJSONArray("data");
                                    // A response without a "data" array counts as not liked and is
                                    // still reported.
                                    if (data.length() > 0) {
                                        liked = true;
                                    }
                                } catch (JSONException exc) {
                                    exc.printStackTrace();
                                }

                                likes.put(id, liked);
                                NativeBindings.SendNativeMessage("FACEBOOK_LIKES_UPDATED", id, liked);
                            }
                        }
                    }
            );

            // Asynchronous execute for the response
            myLikes.executeAsync();
        }
    }

    private void downloadProfilePicture(String id, String saveto, String tag) {
        String url = "http://graph.facebook.com/"+ id +"/picture?type=square";
        String filename = "profilePic"+ id +".png";
        File pictureRoot = new File(saveto);
        // If the directory neither exists nor can be created, nothing is done and no message is
        // sent.
        if (pictureRoot.exists() || pictureRoot.mkdirs()) {
            File pictureFile = new File(pictureRoot, filename);

            boolean loadFromWeb = false;

            if (pictureFile.exists()) {
                // Check the time stamp
                Calendar localUserPictureExpire = Calendar.getInstance();
                localUserPictureExpire.add(Calendar.DAY_OF_YEAR, -1);

                try {
                    if (localUserPictureExpire.getTimeInMillis() < pictureFile.lastModified()) {
                        // Load local image
                        FileInputStream fs = new FileInputStream(pictureFile);
                        Bitmap bitmap = BitmapFactory.decodeStream(fs);
                        fs.close();

                        // Check tmp image was loaded correctly
                        if (bitmap == null) {
                            loadFromWeb = true;
                        }
                    } else {
                        loadFromWeb = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadFromWeb = true;
                }
            } else {
                loadFromWeb = true;
            }

            if (loadFromWeb) {
                if (pictureFile.exists())
                    pictureFile.delete();
                // ImageDownloader later sends DOWNLOAD_IMAGE_FINISHED with the tags as an array.
                // The cached path below sends the tag as a single string.
                imageDownloader.download(url, pictureFile, tag);
            } else {
                // The local picture is recent and readable - send its path, no need to download again
                NativeBindings.SendNativeMessage("DOWNLOAD_IMAGE_FINISHED", true, pictureFile.getPath(), tag);
            }

        }
    }

    private boolean hasPermission(String name) {
        AccessToken access = AccessToken.getCurrentAccessToken();
        if (access == null) {
            return false;
        } else {
            // Exact-name membership. A logged-out user has no permissions.
            return access.getPermissions().contains(name);
        }

    }

    public void shareLink(String link, String picture, String caption, String description, String title) {
        // Build the share link dialog content
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentTitle(title)
                .setContentDescription(description)
                .setContentUrl(Uri.parse(link))
                .build();

            shareDialog.show(linkContent);
        }
    }
}
