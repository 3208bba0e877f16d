/*
 * Tests USB camera detection at engine creation. With the extras flag exactly "TRUE" and a
 * video-class device attached, getInstance asks for access and creates the native engine only when
 * the permission broadcast comes. A grant reports connect 0 and sets audio port 2, while a denial
 * reports cancel and creates the engine without the camera. A destroy before the answer keeps the
 * engine from being created. attach() registers a device, and permissionAsked() checks for the
 * request's PendingIntent.
 */
package com.alivc.rtc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.*;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UsbCameraTest extends EngineFixture {
    /**
     * DETECT is the extras string that turns detection on; PERMISSION is the broadcast action of
     * the access request.
     */
    private static final String DETECT = "{\"enable_android_usb_detect\":\"TRUE\"}", PERMISSION = "org.webrtc.ali.USB_PERMISSION";
    /**
     * Callbacks in order of arrival, as "connect <result>", "disconnect" or "cancel".
     */
    private final List<String> told = new ArrayList<>();
    private final AliRtcEngine.AliRtcUsbDeviceEvent event = new AliRtcEngine.AliRtcUsbDeviceEvent() {
        @Override public void onUSBDeviceConnect(int result) { told.add("connect " + result); }
        @Override public void onUSBDeviceDisconnect() { told.add("disconnect"); }
        @Override public void onUSBDeviceCancel() { told.add("cancel"); }
    };

    private UsbDevice attach(int deviceClass) {
        // Only the device class varies between callers; the device path is the same each time.
        UsbDevice dev = new UsbDevice.Builder("/dev/bus/usb/001/002", 1, 2, deviceClass, 0, 0, null, "cam", "1.0",
                new UsbConfiguration[0], null, false, false, false, false, true).build(new IUsbSerialReader.Stub() {
                    @Override public String getSerial(String packageName) { return null; }
                });
        // Added with access granted, so the denied path later needs an explicit revoke.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(dev, true);
        return dev;
    }

    /** Whether the app was asked for access to a USB device. */
    private boolean permissionAsked() {
        // FLAG_NO_CREATE returns null unless a matching PendingIntent for this action and package
        // already exists, so non-null means the engine made the request.
        return PendingIntent.getBroadcast(app, 0, new Intent(PERMISSION).setPackage(app.getPackageName()),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null;
    }

    @Test
    public void usbCameraAnswersReachTheApp() throws Exception {
        UsbDevice camera = attach(UsbConstants.USB_CLASS_VIDEO);
        // The fixture's engine is replaced so a new one is created with the device already
        // attached.
        engine.destroy();
        engine = AliRtcEngine.getInstance(app, DETECT);
        engine.setUsbDeviceEvent(event);
        // A null event is ignored, and the earlier listener stays set.
        engine.setUsbDeviceEvent(null);
        assertSame(event, engine.getUsbDeviceEvent());
        idle();
        // the device is found and asked for; the engine is created once the answer comes
        assertTrue(permissionAsked());
        assertTrue(engine.isUsbDeviceDetected());
        // No native handle yet, since creation waits for the answer.
        assertNull(handle());
        app.sendBroadcast(new Intent(PERMISSION).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        idle();
        assertEquals(Arrays.asList("connect 0"), told);
        assertNotNull(handle());
        // The granted camera moves the audio port to 2; destroy later resets it to 0 and clears
        // the listener.
        assertEquals(2, DeviceMonitorTest.audioPort());
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        idle();
        assertEquals(Arrays.asList("connect 0", "disconnect"), told);
        engine.destroy();
        idle();
        assertEquals(0, DeviceMonitorTest.audioPort());
        assertNull(engine.getUsbDeviceEvent());

        // a denied answer also creates the engine, without the camera
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).revokePermission(camera, app.getPackageName());
        // Access was revoked just above, so this engine meets a device it may not use.
        engine = AliRtcEngine.getInstance(app, DETECT);
        engine.setUsbDeviceEvent(event);
        app.sendBroadcast(new Intent(PERMISSION).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        idle();
        assertEquals("cancel", told.get(2));
        assertNotNull(handle());
        // The denied camera leaves the audio port at 0.
        assertEquals(0, DeviceMonitorTest.audioPort());

        // an engine destroyed before the answer is not created by it
        engine.destroy();
        engine = AliRtcEngine.getInstance(app, DETECT);
        // Destroyed before any answer, so the later grant must not bring up a native engine.
        engine.destroy();
        app.sendBroadcast(new Intent(PERMISSION).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        idle();
        assertNull(handle());
    }

    /** Without the extras flag (exactly "TRUE"), or without a video-class device, no device is asked for. */
    @Test
    public void usbLookupNeedsFlagAndVideoDevice() {
        attach(UsbConstants.USB_CLASS_VIDEO);
        engine.destroy();
        // Lowercase "true", an empty string and text that is not JSON all fail the flag check.
        for (String extras : new String[] {"", "{\"enable_android_usb_detect\":\"true\"}", "#"}) {
            engine = AliRtcEngine.getInstance(app, extras);
            assertFalse(extras, permissionAsked());
            // Without a request the native engine is created at once.
            assertNotNull(handle());
            engine.destroy();
        }
        // A HID-class device at the camera's path is not taken for a camera, even with the flag
        // set.
        attach(UsbConstants.USB_CLASS_HID);
        engine = AliRtcEngine.getInstance(app, DETECT);
        assertFalse(permissionAsked());
    }
}
