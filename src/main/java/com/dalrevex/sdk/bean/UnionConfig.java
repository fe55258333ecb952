/*
 * A Gson-mapped bean for a configuration payload: @SerializedName binds each snake_case JSON key
 * to a field, sometimes with a different name, and getters and setters expose the values. Several
 * fields start with defaults that remain when their key is missing. toString renders every field
 * as JSON-like text for logging.
 */
package com.dalrevex.sdk.bean;

import com.google.gson.annotations.SerializedName;

public class UnionConfig {

    @SerializedName("cs_url")
    private String csUrl;

    @SerializedName("gt_url")
    private String gtUrl;

    @SerializedName("xk_url")
    private String xkUrl;

    @SerializedName("game_url")
    private String gameUrl;

    /**
     * The JSON key service_agreement_url fills teamOfServiceUrl, so the getter and setter use that
     * field name, not the key's.
     */
    @SerializedName("service_agreement_url")
    private String teamOfServiceUrl;

    @SerializedName("privacy_agreement_url")
    private String privacyAgreementUrl;

    @SerializedName("gt_sp_url")
    private String gtSpUrl;

    @SerializedName("gt_goods_url")
    private String gtGoodsUrl;

    @SerializedName("gt_py_url")
    private String gtPyUrl;

    @SerializedName("user_center_url")
    private String userCenterUrl;

    @SerializedName("network_report_url")
    private String networkReportUrl;

    /**
     * Gson leaves a primitive at zero when its key is missing, so timestamp and reviewStatus read
     * 0 in that case.
     */
    @SerializedName("timestamp")
    private long timestamp;

    @SerializedName("review_status")
    private int reviewStatus;

    /**
     * The JSON key upload_track_event lands here, read through isTracking. Because the class has
     * an implicit no-arg constructor, Gson runs field initializers, so a missing key leaves false.
     */
    @SerializedName("upload_track_event")
    private boolean tracking = false;

    /**
     * Its accessors are getIsNeedJpAgePopup and setIsNeedJpAgePopup, unlike the is/set pairs used
     * for the other booleans.
     */
    @SerializedName("is_need_jp_age_popup")
    private boolean isNeedJpAgePopup;

    /**
     * Stays false unless the payload sends can_recharge as true.
     */
    @SerializedName("can_recharge")
    private boolean canRecharge = false;

    /**
     * Public and also reachable through getPayload and setPayload; it keeps its initial value when
     * the payload key is absent.
     */
    @SerializedName("payload")
    public String payload = "o";

    /**
     * Only a getter is exposed, so apart from reflection this value is set only by
     * deserialization.
     */
    @SerializedName("game_cluster")
    private String gameCluster;

    /**
     * The three is_show_uc flags default to true, so a missing key shows that item; the payload
     * has to send false to turn one off.
     */
    @SerializedName("is_show_uc_welfare")
    private boolean isShowUcWelfare = true;

    @SerializedName("is_show_uc_game")
    private boolean isShowUcGame = true;

    @SerializedName("is_show_uc_message")
    private boolean isShowUcMessage = true;

    // getter and setter
    public String getCsUrl() {
        return csUrl;
    }

    public void setCsUrl(String csUrl) {
        this.csUrl = csUrl;
    }

    public String getGtUrl() {
        return gtUrl;
    }

    public void setGtUrl(String gtUrl) {
        this.gtUrl = gtUrl;
    }

    public String getXkUrl() {
        return xkUrl;
    }

    public void setXkUrl(String xkUrl) {
        this.xkUrl = xkUrl;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public String getPrivacyAgreementUrl() {
        return privacyAgreementUrl;
    }

    public void setPrivacyAgreementUrl(String privacyAgreementUrl) {
        this.privacyAgreementUrl = privacyAgreementUrl;
    }

    public String getTeamOfServiceUrl() {
        return teamOfServiceUrl;
    }

    public void setTeamOfServiceUrl(String teamOfServiceUrl) {
        this.teamOfServiceUrl = teamOfServiceUrl;
    }

    public String getGtSpUrl() {
        return gtSpUrl;
    }

    public void setGtSpUrl(String gtSpUrl) {
        this.gtSpUrl = gtSpUrl;
    }

    public String getGtGoodsUrl() {
        return gtGoodsUrl;
    }

    public void setGtGoodsUrl(String gtGoodsUrl) {
        this.gtGoodsUrl = gtGoodsUrl;
    }

    public String getGtPyUrl() {
        return gtPyUrl;
    }

    public void setGtPyUrl(String gtPyUrl) {
        this.gtPyUrl = gtPyUrl;
    }

    public String getUserCenterUrl() {
        return userCenterUrl;
    }

    public void setUserCenterUrl(String userCenterUrl) {
        this.userCenterUrl = userCenterUrl;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isTracking() {
        return tracking;
    }

    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }

    public boolean isCanRecharge() {
        return canRecharge;
    }

    public void setCanRecharge(boolean canRecharge) {
        this.canRecharge = canRecharge;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getNetworkReportUrl() {
        return networkReportUrl;
    }

    public void setNetworkReportUrl(String networkReportUrl) {
        this.networkReportUrl = networkReportUrl;
    }

    public boolean isShowUcWelfare() {
        return isShowUcWelfare;
    }

    /**
     * Setter names drop the "is" prefix (setShowUcWelfare), while the getter keeps it.
     */
    public void setShowUcWelfare(boolean showUcWelfare) {
        isShowUcWelfare = showUcWelfare;
    }

    public boolean isShowUcGame() {
        return isShowUcGame;
    }

    public void setShowUcGame(boolean showUcGame) {
        isShowUcGame = showUcGame;
    }

    public boolean isShowUcMessage() {
        return isShowUcMessage;
    }

    public void setShowUcMessage(boolean showUcMessage) {
        isShowUcMessage = showUcMessage;
    }

    public int getReviewStatus() {
        return reviewStatus;
    }

    public void setReviewStatus(int reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    /**
     * Returns the is_need_jp_age_popup value, false if the key was absent.
     */
    public boolean getIsNeedJpAgePopup() {
        return isNeedJpAgePopup;
    }

    public void setIsNeedJpAgePopup(boolean isNeedJpAgePopup) {
        this.isNeedJpAgePopup = isNeedJpAgePopup;
    }

    public String getGameCluster() {
        return gameCluster;
    }

    @Override
    public String toString() {
        // Keys here are Java field names, not the serialized names; for example it prints
        // teamOfServiceUrl, not service_agreement_url. String values are put between quotes as
        // they are, so a null field prints as "null", and isNeedJpAgePopup is also quoted, as in
        // "true", unlike the other booleans.
        return "{" +
                "\"canRecharge\":" + canRecharge +
                ", \"csUrl\":\"" + csUrl + "\"" +
                ", \"gtUrl\":\"" + gtUrl + "\"" +
                ", \"xkUrl\":\"" + xkUrl + "\"" +
                ", \"gameUrl\":\"" + gameUrl + "\"" +
                ", \"privacyAgreementUrl\":\"" + privacyAgreementUrl + "\"" +
                ", \"teamOfServiceUrl\":\"" + teamOfServiceUrl + "\"" +
                ", \"gtSpUrl\":\"" + gtSpUrl + "\"" +
                ", \"gtGoodsUrl\":\"" + gtGoodsUrl + "\"" +
                ", \"gtPyUrl\":\"" + gtPyUrl + "\"" +
                ", \"userCenterUrl\":\"" + userCenterUrl + "\"" +
                ", \"timestamp\":" + timestamp +
                ", \"tracking\":" + tracking +
                ", \"payload\":\"" + payload + "\"" +
                ", \"networkReportUrl\":\"" + networkReportUrl + "\"" +
                ", \"isShowUcWelfare\":" + isShowUcWelfare +
                ", \"isShowUcGame\":" + isShowUcGame +
                ", \"isShowUcMessage\":" + isShowUcMessage +
                ", \"reviewStatus\":" + reviewStatus +
                ", \"isNeedJpAgePopup\":\"" + isNeedJpAgePopup + "\"" +
                ", \"gameCluster\":\"" + gameCluster + "\"" +
                '}';
    }
}
