package org.webrtc.ali;

public interface USBMediaDeviceInterface {
    /** Returns non-zero when a USB video device was detected. */
    int setupDevice();

    void release();

    /**
     * Callbacks for the permission answer and for the device's detach.
     */
    interface USBMediaDeviceEvent {
        int onUSBDeviceConnect();

        void onUSBDeviceDisconnect();

        void onUSBDeviceCancel();
    }
}
