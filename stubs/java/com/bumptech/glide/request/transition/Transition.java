// Stand-in for Glide's Transition: the SDK only names the type.
package com.bumptech.glide.request.transition;

/**
 * Declares no transition method, unlike Glide's interface.
 */
public interface Transition<R> {
}
