/*
 * Holds the server's login answer. Only userId and token have setters; unionId, sourceToken,
 * avatar and create can be filled only through reflection.
 */
package com.dalrevex.sdk.bean;

/** The logged-in account as the server answers it for every login. */
public class UnionUser {
    private String userId;
    private String unionId;
    private String token;
    private String sourceToken;
    private String avatar;
    private boolean create;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSourceToken() {
        return sourceToken;
    }

    public String getAvatar() {
        return avatar;
    }

    /** True when this login created the account. */
    public boolean isCreate() {
        return create;
    }

    @Override
    public String toString() {
        // Leaves out token, sourceToken and avatar, so printing a user shows only the ids and the
        // create flag.
        return "UnionUser{userId=" + userId + ", unionId=" + unionId + ", create=" + create + "}";
    }
}
