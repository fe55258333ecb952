/*
 * Sets a text view's content with each match of a term coloured in the view's default link colour.
 */
package com.dalrevex.sdk.common.utils;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class UiUtils {

    /** Sets content on the view with every occurrence of highlight in the view's link colour. */
    public static void setTextHighLight(Activity activity, String content, String highlight, TextView textView) {
        SpannableString text = new SpannableString(content);
        // The empty check also prevents an endless loop: an empty term matches at every index
        // without the search moving forward.
        if (!TextUtils.isEmpty(highlight)) {
            int color = textView.getLinkTextColors().getDefaultColor();
            // The search resumes after the end of each match, so matches never overlap. Example:
            // in "aaa", the term "aa" colours only the first two letters.
            for (int i = content.indexOf(highlight); i >= 0; i = content.indexOf(highlight, i + highlight.length())) {
                text.setSpan(new ForegroundColorSpan(color), i, i + highlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(text);
    }
}
