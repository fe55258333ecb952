/*
 * Plain request body of three public strings; the constructor takes them in source, target,
 * content order, and swapped arguments still compile because all three are Strings.
 */
package com.dalrevex.sdk.http.request;

/** Text to translate into a language (source empty: detected by the server). */
public class TranslateInfo {
    public String source;
    public String target;
    public String content;

    public TranslateInfo(String source, String target, String content) {
        this.source = source;
        this.target = target;
        this.content = content;
    }
}
