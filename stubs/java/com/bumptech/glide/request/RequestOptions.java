// Stand-in for Glide's RequestOptions: the load settings RequestBuilder applies.
package com.bumptech.glide.request;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class RequestOptions {
    public Drawable placeholderDrawable;
    public Drawable errorDrawable;
    public float sizeMultiplier = 1f;
    public DiskCacheStrategy diskCacheStrategy;
    public boolean circleCrop;

    public RequestOptions placeholder(Drawable drawable) {
        placeholderDrawable = drawable;
        return this;
    }

    public RequestOptions error(Drawable drawable) {
        errorDrawable = drawable;
        return this;
    }

    public RequestOptions sizeMultiplier(float multiplier) {
        sizeMultiplier = multiplier;
        return this;
    }

    public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        diskCacheStrategy = strategy;
        return this;
    }

    public RequestOptions circleCrop() {
        circleCrop = true;
        return this;
    }

    /**
     * Returns this and marks nothing, unlike Glide, where changes made after autoClone act on a
     * copy.
     */
    public RequestOptions autoClone() {
        return this;
    }
}
