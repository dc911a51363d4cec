/* Stand-in for the legacy ad SDK, which is not served: no ad service is reached. */
package com.google.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
