// Stand-in for the Audience Network SDK (com.facebook.ads), which would call the ad service's hosts:
// the error a failed ad reports.
package com.facebook.ads;

public class AdError {
}
