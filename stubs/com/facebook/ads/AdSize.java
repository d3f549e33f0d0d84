// Stand-in for the Audience Network SDK (com.facebook.ads), which would call the ad service's hosts:
// banner sizes by height.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
