// Stand-in for the ad network's SDK: only what PromoActivity calls.
package com.facebook.ads;

public interface Ad {
}
