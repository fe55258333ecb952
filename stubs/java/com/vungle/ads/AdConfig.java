// Stand-in for Vungle's ad options (com.vungle.ads.AdConfig); the defaults are all that is used.
package com.vungle.ads;

public class AdConfig {
}
