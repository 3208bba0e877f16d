/*
 * Gathers shared key strings as public static final compile-time constants, so every caller uses
 * one spelling of each key; javac inlines such constants into callers, so changing a value needs
 * those callers recompiled.
 */
package com.alivc.rtc;

/** Keys of the device description JSON. */
public final class AliRtcConstants {
    public static final String OS_NAME = "os_name";
    public static final String ANDROID = "Android";
    public static final String OS_SDK = "os_sdk";
    public static final String OS_VERSION = "os_version";
    public static final String OS_CPUABI = "os_cpu_abi";
    public static final String DEVICENAME = "device_name";
    public static final String BRAND = "brand";
    public static final String PLATFORM = "platform";
    public static final String ACCESS = "access";
    public static final String CARRIER = "carrier";
    public static final String CPU_TYPE = "cpu_type";
    public static final String UDID = "udid";
    public static final String SCREEN_RESOLUTION = "screen_resolution";

    /**
     * Private, so this holder of constants is never instantiated.
     */
    private AliRtcConstants() {
    }
}
