// Stand-in for Glide (com.bumptech.glide), the image loader: only the calls the SDK makes.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class Glide {

    public static RequestBuilder<Drawable> with(Context context) {
        return new RequestBuilder<>(context.getApplicationContext(), false);
    }
}
