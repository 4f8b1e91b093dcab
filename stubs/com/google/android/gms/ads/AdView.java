// Stand-in for Google Mobile Ads (not the real SDK): the banner view type; the app only declares
// a field of it.
package com.google.android.gms.ads;

/**
 * Not a View, unlike the real AdView.
 */
public class AdView {
}
