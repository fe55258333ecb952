/*
 * Gson sends the link as the single field url.
 */
package com.dalrevex.sdk.http.request;

/** Asks whether the questionnaire behind a link is open to the user. */
public class QuestionnaireRequest {
    public String url;

    public QuestionnaireRequest(String url) {
        this.url = url;
    }
}
