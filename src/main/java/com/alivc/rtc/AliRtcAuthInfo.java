package com.alivc.rtc;

/** Credentials for joining a channel. */
public class AliRtcAuthInfo {
    public String appId;
    public String channelId;
    public String nonce;
    public String token;
    public String userId;
    /**
     * The example call fills this in seconds: currentTimeMillis() / 1000.
     */
    public long timestamp;
    public String role;

    public String getAppId() {
        return appId;
    }

    /** The token is a secret and goes into logs, so only whether it is set is shown. */
    @Override
    public String toString() {
        // Only token is masked; nonce and the other fields print in full.
        return "AliRtcAuthInfo{appId=" + appId + ", channelId=" + channelId + ", nonce=" + nonce
                + ", token=" + (token == null ? "null" : "***") + ", userId=" + userId
                + ", timestamp=" + timestamp + ", role=" + role + "}";
    }
}
