/*
 * Groups the constants the SDK shares: offer types, a list of event names, ad media types, cache
 * keys, login types, activity request and result codes, and error codes. All fields are public
 * static without final, so they are not compile-time constants and cannot serve as switch case
 * labels.
 */
package com.dalrevex.sdk.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class UnionConstants {

    /**
     * Offer types numbered 0 to 3.
     */
    public static int OFFER_TYPE_NORMAL = 0;
    public static int OFFER_TYPE_NEW_CUSTOMER = 1;
    public static int OFFER_TYPE_UPGRADE = 2;
    public static int OFFER_TYPE_DEVELOPER_DETERMINED = 3;

    /**
     * Double-brace initialization builds an anonymous ArrayList subclass holding these eight event
     * names; the list is mutable.
     */
    public static List<String> SDK_EVENT_LIST = new ArrayList<String>() {
        {
            add("adjustguest_reg");
            add("first_purchase");
            add("open_pay_interface");
            add("revenue");
            add("sdk_login_start");
            add("sdk_login_success");
            add("sdk_login_failure");
            add("sdk_login_error");
        }
    };

    /**
     * SOURCE retention drops the annotation from class files; its String members are implicitly
     * public static final, so they are compile-time constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AdMediaType {
        String ADJUST = "adjust";
        String FACEBOOK = "facebook";
        String FIREBASE = "firebase";
        String APPSFLYER = "appsflyer";
    }

    /**
     * Key names for cached values, each distinct from the others.
     */
    public static String CACHE_KEY_LATEST_LOGIN_TYPE = "latest_login_type";
    public static String CACHE_KEY_OPENED_TIMES = "opened_times";
    public static String CACHE_KEY_FIRST_OPEN_DATE = "first_open_date";
    public static String CACHE_KEY_LAST_OPEN_DATE = "last_open_date";
    public static String CACHE_KEY_HEARTBEAT_RUN_TIMES = "heartbeat_run_times";
    public static String CACHE_KEY_ACTIVITIES = "cache_key_activities";
    public static String CACHE_KEY_AD_PAID = "cache_key_ad_paid";
    public static String CACHE_KEY_SAVE_PASSWORD = "cache_save_password";

    /**
     * Some values repeat across groups, such as "facebook" here and in the ad media types, so
     * compare a value only with its own group.
     */
    public static String LOGIN_TYPE_VISITOR = "visitor";
    public static String LOGIN_TYPE_FACEBOOK = "facebook";
    public static String LOGIN_TYPE_GOOGLE = "google";
    public static String LOGIN_TYPE_VK = "vk";
    public static String LOGIN_TYPE_HUAWEI = "huawei";
    public static String LOGIN_TYPE_HONOR = "honor";
    public static String LOGIN_TYPE_YUAN_YOU = "yuanyou";
    public static String LOGIN_TYPE_LEI_DIAN = "leidian";
    public static String LOGIN_TYPE_PGS = "pgs";
    public static String LOGIN_TYPE_ACCOUNT = "common";
    public static String LOGIN_TYPE_GID = "gid";

    /**
     * Request codes 1000 to 1002 and 10061 are distinct from one another and from RESULT_CODE_PST,
     * which is 2000.
     */
    public static int REQUEST_CODE_PST = 1000;
    public static int REQUEST_CODE_HONOR_PAY = 1001;
    public static int REQUEST_CODE_PERMISSION = 1002;
    public static int REQUEST_CODE_APP_SETTING_PERMISSION = 10061;
    public static int RESULT_CODE_PST = 2000;

    /**
     * Error codes are negative, keeping them apart from the positive request and result codes.
     */
    public static int ERROR_CODE_NETWORK_ERROR = -10001;
    public static int ERROR_CODE_IN_APP_PURCHASE_ERROR = -11000;
    public static int ERROR_CODE_PERMISSION_DENIED = -3000;

    /**
     * Same strings as the AdMediaType members, but as non-final fields.
     */
    public static String AD_MEDIA_TYPE_ADJUST = "adjust";
    public static String AD_MEDIA_TYPE_FACEBOOK = "facebook";
    public static String AD_MEDIA_TYPE_FIREBASE = "firebase";
    public static String AD_MEDIA_TYPE_APPSFLYER = "appsflyer";

}
