// Stand-in for Glide's DiskCacheStrategy: the one value the SDK names.
package com.bumptech.glide.load.engine;

/**
 * Holds only ALL, unlike Glide, which also has NONE, DATA, RESOURCE and AUTOMATIC.
 */
public enum DiskCacheStrategy {
    ALL
}
