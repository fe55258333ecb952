/*
 * Plain public fields; all three stay null until set.
 */
package com.dalrevex.sdk.bean;

/** A translated text and its languages. */
public class UnionTranslate {
    public String source;
    public String target;
    public String content;
}
