/*
 * Finds the first USB device whose class, or one of whose interfaces, is video, then asks the
 * system for access to it. setupDevice stores the device, registers one receiver for the package's
 * permission action and for detach, and sends the request as a broadcast PendingIntent. The
 * receiver turns the answer into onUSBDeviceConnect or onUSBDeviceCancel, and a detach of that
 * device into onUSBDeviceDisconnect. release unregisters the receiver and clears the device, after
 * which any late broadcast is dropped.
 */
package org.webrtc.ali;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

/**
 * Finds an attached USB video-class camera and asks the user for access to it. The answer and a
 * later detach are reported through the USBMediaDeviceEvent.
 */
public class USBMediaDevice implements USBMediaDeviceInterface {
    private static final String TAG = "USBMediaDevice";
    /**
     * Sent only to this app's package (setPackage in setupDevice), so the receiver sees the answer
     * to its own request.
     */
    private static final String ACTION_USB_PERMISSION = "org.webrtc.ali.USB_PERMISSION";

    private final Context context;
    private final USBMediaDeviceEvent event;
    private final UsbManager usbManager;
    private UsbDevice device;
    private boolean receiverRegistered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        @SuppressWarnings("deprecation")
        public void onReceive(Context ctx, Intent intent) {
            // Read once per broadcast: after release sets device to null, anything still arriving
            // is ignored.
            UsbDevice target = device;
            if (target == null) {
                return;
            }
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                // An immutable PendingIntent gets no extras filled in on newer systems, so the
                // manager is asked as well.
                boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                        || usbManager.hasPermission(target);
                Log.i(TAG, "USB permission " + (granted ? "granted" : "denied") + " for " + target.getDeviceName());
                if (granted) {
                    event.onUSBDeviceConnect();
                } else {
                    event.onUSBDeviceCancel();
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice detached = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // A detach carrying no device is still taken as this device's; one naming another
                // device is ignored, so unplugging an unrelated accessory does not end the camera.
                if (detached != null && !target.getDeviceName().equals(detached.getDeviceName())) {
                    return;
                }
                Log.i(TAG, "USB device detached: " + target.getDeviceName());
                event.onUSBDeviceDisconnect();
            }
        }
    };

    public USBMediaDevice(Context context, USBMediaDeviceEvent event) {
        this.context = context;
        this.event = event;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /** Returns 1 when a video-class device was found (its permission answer comes later), else 0. */
    @Override
    public int setupDevice() {
        // Without a USB service nothing is registered and 0 is returned.
        if (usbManager == null) {
            return 0;
        }
        device = findVideoDevice();
        if (device == null) {
            return 0;
        }
        Log.i(TAG, "USB video device found: " + device.getDeviceName());
        // The flag keeps repeated setupDevice calls from registering the receiver twice; release
        // unregisters it once.
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
            receiverRegistered = true;
        }
        // The answer, even for a device already permitted, arrives as the permission broadcast.
        Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
        // FLAG_IMMUTABLE exists from API 23; below that no flag is passed.
        int flags = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
        usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, flags));
        return 1;
    }

    @Override
    public void release() {
        if (receiverRegistered) {
            context.unregisterReceiver(receiver);
            receiverRegistered = false;
        }
        device = null;
    }

    private UsbDevice findVideoDevice() {
        // Checks the device class first, then each interface, for devices that declare their video
        // function per interface; the first match in the map's iteration order wins, so with two
        // cameras either may be picked.
        for (UsbDevice dev : usbManager.getDeviceList().values()) {
            if (dev.getDeviceClass() == UsbConstants.USB_CLASS_VIDEO) {
                return dev;
            }
            for (int i = 0; i < dev.getInterfaceCount(); i++) {
                if (dev.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO) {
                    return dev;
                }
            }
        }
        return null;
    }
}
