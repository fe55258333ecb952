package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.JsonObject;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.bean.UnionShareData;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.AppExecutors;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.ScreenshotUtils;
import com.dalrevex.sdk.common.utils.UriUtils;
import com.dalrevex.sdk.event.SDKEventBody;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.dalrevex.sdk.views.ViewManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class PluginInstagram extends PluginBase {
    private static PluginInstagram INSTANCE;

    private PluginInstagram(Context context) {
        super(context);

    }

    /**
     * Created lazily with double-checked locking from the application context held by
     * LifecycleCallback.CREATE, and every caller shares this one instance.
     */
    public static PluginInstagram getInstance() {

        if (INSTANCE == null) {
            synchronized (PluginInstagram.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PluginInstagram(LifecycleCallback.CREATE.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    @Override
    String clazzName() {
        return "";
    }

    @Override
    public void initApplication(Application application, Activity activity, Dispatcher<JsonObject> callback) {

    }

    @Override
    public void initActivity(Activity activity, SDKEventBody sdkEventBody) {

    }

    @Override
    public void login(Activity activity, Dispatcher<JsonObject> iDispatcherCallback) {


    }

    @Override
    public void relationThirdId(Activity activity, String token, String userId) {

    }


    @Override
    public void trackEvent(Context context, String event) {

    }

    @Override
    public void trackEvent(Context context, String event, HashMap<String, Object> extraContent) {

    }

    @Override
    public void trackPreRevenueEvent(Context context, String preOrderId, double amount, String currencyCode, double exchangeRate, HashMap<String, Object> extraContent) {

    }

    @Override
    public void trackRevenueEvent(Context context, String event, UnionPay unionPay) {

    }

    @Override
    public void trackSpecialRevenueEvent(Context context, SDKSpecialEvent event, HashMap<String, Object> extraContent) {

    }


    @Override
    public boolean enable(Context context) {
        return super.enable(context);
    }

    /**
     * 使用系统分享接口进行分享
     */
    public void share(Activity activity, UnionShareData shareData, Dispatcher<None> dispatcher) {
        // 截图分享流程
        if (TextUtils.equals(shareData.getMediaType(), "screenshot")) {
            // The screenshot route ignores the images and videos arrays and always shares as an
            // image. The loading view shown next is dismissed on success and on both failure
            // paths.
            Logger.print("PluginInstagram", "Handling SCREENSHOT share.");
            ViewManager.showLoading(activity);

            ScreenshotUtils.takeScreenshot(activity, new ScreenshotUtils.ScreenshotCallback() {
                @Override
                public void onScreenshotSuccess(Bitmap bitmap) {
                    // Saving runs on the diskIO executor, off the main thread. The bitmap is
                    // recycled right after the save, so it must not be used once this task has
                    // run.
                    AppExecutors.getInstance().diskIO().execute(() -> {
                        // 1. 在后台线程将Bitmap保存到临时文件
                        File tempFile = UriUtils.saveBitmapToTempFile(activity, bitmap, "screenshot_temp");

                        // 释放Bitmap内存
                        bitmap.recycle();

                        AppExecutors.getInstance().mainThread().execute(() -> {
                            ViewManager.dismissLoading();
                            if (tempFile != null) {
                                // 2. 将文件转换为FileProvider可分享的URI
                                Uri sharableUri = UriUtils.getUriForFile(activity, tempFile);
                                Logger.print("PluginInstagram", "Created sharable screenshot URI: " + sharableUri.toString());
                                // 3. 使用这个URI进行分享
                                doShare(activity, sharableUri, transformIntentAction(shareData.getPlatformType()), transformIntentType("image"), dispatcher);
                            } else {
                                // A failed save goes into the same failure callback, which
                                // dismisses the loading view again and reports code -1 to the
                                // dispatcher.
                                onScreenshotFailure("Failed to save screenshot to a temporary file.");
                            }
                        });
                    });
                }

                @Override
                public void onScreenshotFailure(String error) {
                    ViewManager.dismissLoading();
                    Logger.print("PluginInstagram", "Screenshot failed: " + error);
                    DispatcherManager.getInstance().onFailure(dispatcher, -1, "Screenshot failed: " + error);
                }
            });
            // Returns at once, and the share result arrives later through the screenshot
            // callbacks.
            return;
        } else if (TextUtils.equals(shareData.getMediaType(), "image") && (shareData.getImages() == null || shareData.getImages().length == 0)) {
            // An "image" request with a null or empty images array fails here with -1 before any
            // work starts; the video check below does the same for videos.
            Logger.print("PluginInstagram", "share", "图片为空: ");
            DispatcherManager.getInstance().onFailure(dispatcher, -1, "Images is empty.");
            return;
        } else if (TextUtils.equals(shareData.getMediaType(), "video") && (shareData.getVideos() == null || shareData.getVideos().length == 0)) {
            Logger.print("PluginInstagram", "share", "视频为空: ");
            DispatcherManager.getInstance().onFailure(dispatcher, -1, " Videos is empty.");
            return;
        }

        // The path may be a URL, a file path, or a content URI
        String pathOrUri = TextUtils.equals(shareData.getMediaType(), "image") ? shareData.getImages()[0] : shareData.getVideos()[0];

        // 网络资源分享流程 (Handling network images)
        if (pathOrUri.startsWith("http://") || pathOrUri.startsWith("https://")) {
            // Only the first entry is shared: images[0] for "image" and videos[0] for any other
            // media type. Remote http and https sources are downloaded by Glide as a File and
            // shared through a URI from UriUtils.getUriForFile.
            ViewManager.showLoading(activity);
            Glide.with(activity.getApplicationContext()).asFile().load(pathOrUri).into(new CustomTarget<File>() {
                @Override
                public void onResourceReady(File resource, Transition<? super File> transition) {
                    ViewManager.dismissLoading();
                    // 使用FileProvider生成URI进行分享
                    doShare(activity, UriUtils.getUriForFile(activity, resource), transformIntentAction(shareData.getPlatformType()), transformIntentType(shareData.getMediaType()), dispatcher);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    // Clearing the target only logs. The dispatcher hears only from
                    // onResourceReady (through doShare) or from onLoadFailed.
                    Logger.print("PluginInstagram", "onLoadCleared", "");
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    ViewManager.dismissLoading();
                    super.onLoadFailed(errorDrawable);
                    // A failed download dismisses the loading view and reports -1 with "File load
                    // failed".
                    DispatcherManager.getInstance().onFailure(dispatcher, -1, "File load failed");
                    Logger.print("PluginInstagram", "onLoadFailed");
                }
            });
            return;
        }

        // Handle content:// and file:// URIs by sharing a temporary copy
        if (pathOrUri.startsWith("content://") || pathOrUri.startsWith("file://")) {
            String finalUriString = pathOrUri; // Use a final variable for the lambda

            // The copy is done on a background thread
            AppExecutors.getInstance().diskIO().execute(() -> {
                Uri originalUri = Uri.parse(finalUriString);
                File tempFile = UriUtils.createTempCopyOfUri(activity, originalUri, "share_temp");

                // After the copy is done, switch back to the main thread to share.
                AppExecutors.getInstance().mainThread().execute(() -> {
                    // A null copy means the copy failed, and the share is abandoned with code -1.
                    if (tempFile != null) {
                        Uri sharableUri = UriUtils.getUriForFile(activity, tempFile);
                        Logger.print("PluginInstagram", "Created sharable copy: " + sharableUri.toString());
                        doShare(activity, sharableUri, transformIntentAction(shareData.getPlatformType()), transformIntentType(shareData.getMediaType()), dispatcher);
                    } else {
                        Logger.print("PluginInstagram", "Failed to create temp copy for URI: " + finalUriString);
                        DispatcherManager.getInstance().onFailure(dispatcher, -1, "Failed to process the shared file.");
                    }
                });
            });
            return;
        }

        // Handle regular file path (String)
        String finalFilePath = pathOrUri; // Use a final variable for the lambda
        // Anything else is treated as a local file path. UriUtils.getUriFromPath runs on diskIO,
        // and a null result is reported as a failure on the main thread.
        AppExecutors.getInstance().diskIO().execute(() -> {
            Uri uri = UriUtils.getUriFromPath(activity, finalFilePath);
            // Switch to the main thread to perform the share action
            AppExecutors.getInstance().mainThread().execute(() -> {
                if (uri == null) {
                    Logger.print("PluginInstagram", "share", "无法为路径获取有效的URI: " + finalFilePath);
                    DispatcherManager.getInstance().onFailure(dispatcher, -1, "Cannot get a valid URI for the file path.");
                    return;
                }
                doShare(activity, uri, transformIntentAction(shareData.getPlatformType()), transformIntentType(shareData.getMediaType()), dispatcher);
            });
        });
    }

    /**
     * Maps platformType to an intent action: "instagram_feed" gives the feed action and
     * "instagram_story" gives the story action. Any other value, null included, gives ACTION_SEND,
     * because TextUtils.equals accepts null.
     */
    public String transformIntentAction(String platformType) {
        if (TextUtils.equals(platformType, "instagram_feed")) {
            return "com.instagram.share.ADD_TO_FEED";
        } else if (TextUtils.equals(platformType, "instagram_story")) {
            return "com.instagram.share.ADD_TO_STORY";
        }
        return Intent.ACTION_SEND;
    }

    public String transformIntentType(String mediaType) {
        if (TextUtils.equals(mediaType, "image")) {
            return "image/*";
        } else if (TextUtils.equals(mediaType, "video")) {
            return "video/*";
        }
        return "*/*";
    }

    /**
     * action holds the action string from transformIntentAction. ACTION_SEND sets only the
     * MIME type, and the URI travels in EXTRA_STREAM. Custom actions also set the URI as data.
     */
    public void doShare(Activity activity, Uri uri, String action, String type, Dispatcher<None> dispatcher) {
        Logger.print("PluginInstagram", "doShare");
        Intent intent = new Intent(action);
        if (TextUtils.equals(action, Intent.ACTION_SEND)) {
            intent.setType(type);
        } else {
            intent.setDataAndType(uri, type);
        }
        // Pins the intent to the Instagram app, so only Instagram can receive it. Without that app
        // installed, startActivity throws ActivityNotFoundException.
        intent.setPackage("com.instagram.android");

        try {
            // 1. 添加URI读写权限
            // URI permissions are granted to the target application.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // 2. 权限授予：验证URI的Authority是否为我们自己的
            String authority = uri.getAuthority();
            // Explicit grants go only to URIs whose authority is this app's package name plus
            // ".sdk.fileprovider"; for example, package com.example.game matches
            // com.example.game.sdk.fileprovider. The activity query runs after setPackage, so only
            // Instagram's matching activities receive the grant.
            if (TextUtils.equals(authority, activity.getPackageName() + ".sdk.fileprovider")) {
                // 如果是我们自己的authority，我们就enforce授权
                Logger.print("PluginInstagram", "Granting permission for self-owned FileProvider URI.");
                List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            } else {
                // 如果是其他authority，我们就不进行授权，只依赖Intent的flags
                Logger.print("PluginInstagram", "Relying on Intent Flags for external provider URI: " + authority);
            }

            // 设置分享内容
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            activity.startActivity(intent);
            // Success is reported as soon as startActivity returns. This means Instagram was
            // launched, not that the post was completed.
            DispatcherManager.getInstance().onSuccess(dispatcher, "Call system share success", new None());

        } catch (ActivityNotFoundException e) {
            Logger.print("PluginInstagram", "doShare", "ActivityNotFoundException", e);
            // A missing Instagram app is reported directly with no ACTION_SEND retry, because
            // ShareSend targets the same package.
            DispatcherManager.getInstance().onFailure(dispatcher, -1, "Instagram is not installed");

        } catch (Exception e) {
            Logger.print("PluginInstagram", "doShare", "Exception", e);
            // Any other error on a custom Instagram action gets one retry as plain ACTION_SEND. If
            // that retry fails, or the error happened on ACTION_SEND itself, -1 is reported with
            // the exception message.
            if (!TextUtils.equals(action, Intent.ACTION_SEND)) {
                try {
                    ShareSend(activity, uri, type, dispatcher);
                } catch (Exception sendError) {
                    Logger.print("PluginInstagram", "ShareSend", "Exception", sendError);
                    DispatcherManager.getInstance().onFailure(dispatcher, -1, sendError.getMessage());
                }
            } else {
                DispatcherManager.getInstance().onFailure(dispatcher, -1, e.getMessage());
            }
        }
    }

    /**
     * Called from a catch block and has no try of its own. An exception here, including
     * ActivityNotFoundException, goes back to doShare, which reports it as a failure.
     */
    public void ShareSend(Activity activity, Uri uri, String type, Dispatcher<None> dispatcher) {
        // Repeats doShare's ACTION_SEND setup: only the MIME type is set, the URI travels in
        // EXTRA_STREAM, and the same FileProvider grant check applies.
        Logger.print("PluginInstagram", "doShare");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.setPackage("com.instagram.android");

        // 1. 添加URI读写权限
        // URI permissions are granted to the target application.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // 2. 权限授予：验证URI的Authority是否为我们自己的
        String authority = uri.getAuthority();
        if (TextUtils.equals(authority, activity.getPackageName() + ".sdk.fileprovider")) {
            // 如果是我们自己的authority，我们就enforce授权
            List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }

        // 设置分享内容
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(intent);
        DispatcherManager.getInstance().onSuccess(dispatcher, "Call system share success", new None());
    }

    @Override
    public void preLoad(Application application) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }
}
