// Stand-in for Google Mobile Ads (not available here): NetworkExtras, the type of the extras
// an ad request carries for one ad network.
package com.google.android.gms.ads.mediation;

public interface NetworkExtras {
}
