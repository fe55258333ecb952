package com.facebook.share.widget;

import android.app.Activity;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's ShareDialog for a link: the post (link and quote) is kept in
 * POSTS and its post id answered.
 */
public class ShareDialog {
    public static final List<String[]> POSTS = new ArrayList<>();

    public static void show(Activity activity, Uri contentUrl, String quote, FacebookCallback<String> callback) {
        if (contentUrl == null || contentUrl.getScheme() == null) {
            callback.onError("Share link is invalid");
            return;
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Posts at once; the Facebook SDK's ShareDialog first shows a share screen.
        POSTS.add(new String[]{contentUrl.toString(), quote});
        callback.onSuccess((token == null ? "0" : token.getUserId()) + "_" + POSTS.size());
    }
}
