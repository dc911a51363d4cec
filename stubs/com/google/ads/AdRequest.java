/* Stand-in for the legacy ad SDK, which is not served: no ad service is reached. */
package com.google.ads;

public class AdRequest {
    public enum ErrorCode { NO_FILL, NETWORK_ERROR, INTERNAL_ERROR, INVALID_REQUEST }
}
