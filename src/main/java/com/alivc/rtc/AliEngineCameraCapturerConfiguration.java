package com.alivc.rtc;

/** Which camera to capture from and how capture resolution is chosen. */
public class AliEngineCameraCapturerConfiguration {
    /**
     * Defaults to the front camera with the automatic output preference. Each new instance starts
     * from these.
     */
    public AliRtcEngine.AliEngineCameraDirection cameraDirection = AliRtcEngine.AliEngineCameraDirection.AliEngineCameraDirectionFront;
    public AliRtcEngine.AliEngineCaptureOutputPreference preference = AliRtcEngine.AliEngineCaptureOutputPreference.AliEngineCaptureOutputPreferenceAuto;
}
