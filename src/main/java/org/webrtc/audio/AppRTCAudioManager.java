/*
 * Keeps the call's audio route in step with plugged and connected devices. start saves the audio
 * mode and speakerphone state, takes focus, switches to MODE_IN_COMMUNICATION, and registers a
 * device receiver and a call-state listener; stop unwinds these and restores the saved state.
 * updateAudioDeviceState alone picks the route: it runs at the end of start, after each device
 * broadcast while running, and after setDefaultAudioDevice, and tells events only when something
 * changed. events is copied to a local before each callback because stop clears it.
 */
package org.webrtc.audio;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.webrtc.utils.AlivcLog;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Keeps the call's audio route: tracks the devices that can play it (speaker, earpiece, wired
 * headset, Bluetooth), selects one, holds audio focus and watches the phone's call state.
 * Used from the main thread (start, stop, setDefaultAudioDevice, device broadcasts).
 */
public class AppRTCAudioManager {
    private static final String TAG = "AppRTCAudioManager";

    public enum AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, WIRED_HEADSET_NO_MIC, EARPIECE, BLUETOOTH, BLUETOOTH_NO_MIC, NONE }

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);

        void onPhoneStateChanged(int state);

        void onAudioFocusChanged(int focusChange);
    }

    private final Context context;
    private final AudioManager audioManager;
    private final TelephonyManager telephonyManager;
    /**
     * Taken from the telephony feature: a device that cannot place phone calls is treated as
     * having no earpiece.
     */
    private final boolean hasEarpiece;
    private volatile AudioManagerEvents events;
    private boolean running;
    private int savedAudioMode = AudioManager.MODE_INVALID;
    private boolean savedIsSpeakerPhoneOn;
    private boolean hasWiredHeadset;
    private boolean wiredHeadsetHasMic;
    /**
     * Whether this class has turned SCO on; bluetoothSco() compares against it so repeated connect
     * or disconnect broadcasts start or stop SCO only once.
     */
    private boolean bluetoothSco;
    private AudioDevice defaultAudioDevice = AudioDevice.SPEAKER_PHONE;
    private volatile AudioDevice selectedAudioDevice = AudioDevice.NONE;
    private Set<AudioDevice> audioDevices = EnumSet.noneOf(AudioDevice.class);
    private BroadcastReceiver deviceReceiver;
    private PhoneStateListener phoneStateListener;

    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            AlivcLog.i(TAG, "onAudioFocusChange: " + focusChange);
            AudioManagerEvents e = events;
            if (e != null) {
                e.onAudioFocusChanged(focusChange);
            }
        }
    };

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    private AppRTCAudioManager(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        hasEarpiece = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public void start(AudioManagerEvents audioManagerEvents) {
        // A second start is ignored: running it would save MODE_IN_COMMUNICATION as the mode to
        // restore, and register the receiver again.
        if (running) {
            AlivcLog.w(TAG, "start: already started");
            return;
        }
        AlivcLog.i(TAG, "start");
        events = audioManagerEvents;
        running = true;
        savedAudioMode = audioManager.getMode();
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
        requestAudioFocus();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        hasWiredHeadset = audioManager.isWiredHeadsetOn();
        // isWiredHeadsetOn says nothing about a microphone, so one is assumed until a plug
        // broadcast reports the flag.
        wiredHeadsetHasMic = true;
        deviceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (AudioManager.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                    // "state" 1 means plugged in and "microphone" 1 means the headset has a mic; a
                    // missing extra counts as 0.
                    hasWiredHeadset = intent.getIntExtra("state", 0) == 1;
                    wiredHeadsetHasMic = intent.getIntExtra("microphone", 0) == 1;
                    AlivcLog.i(TAG, "headset plug: " + hasWiredHeadset + ", mic: " + wiredHeadsetHasMic);
                }
                if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                    bluetoothSco(intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0) == BluetoothProfile.STATE_CONNECTED);
                }
                // The flags above are recorded even after stop, but the route is only recomputed
                // while running.
                if (running) {
                    updateAudioDeviceState();
                }
            }
        };
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
        // No branch handles this action, yet it still reaches the update, which reads
        // isBluetoothScoOn; so the selection moves to BLUETOOTH once SCO audio actually comes up.
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        // ACTION_HEADSET_PLUG is sticky, so the last plug state is delivered soon after
        // registration and replaces the microphone assumption.
        context.registerReceiver(deviceReceiver, filter);

        if (telephonyManager != null) {
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String phoneNumber) {
                    AlivcLog.i(TAG, "onCallStateChanged: " + state);
                    AudioManagerEvents e = events;
                    if (e != null) {
                        e.onPhoneStateChanged(state);
                    }
                }
            };
            try {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (SecurityException ex) {
                // Newer platforms want READ_PHONE_STATE for call state; without it calls go unnoticed.
                AlivcLog.w(TAG, "call state not available: " + ex.getMessage());
                phoneStateListener = null;
            }
        }
        // Reset so the first update always reports: a computed selection is never NONE, so it
        // cannot equal the one stored here.
        audioDevices = EnumSet.noneOf(AudioDevice.class);
        selectedAudioDevice = AudioDevice.NONE;
        updateAudioDeviceState();
    }

    public void stop() {
        if (!running) {
            return;
        }
        AlivcLog.i(TAG, "stop");
        running = false;
        // Turns SCO off if a Bluetooth connect had turned it on, so the link does not outlive the
        // call.
        bluetoothSco(false);
        context.unregisterReceiver(deviceReceiver);
        deviceReceiver = null;
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }
        abandonAudioFocus();
        audioManager.setSpeakerphoneOn(savedIsSpeakerPhoneOn);
        audioManager.setMode(savedAudioMode);
        // Cleared last so no callback reaches the caller after stop; the device state is reset for
        // a later start.
        events = null;
        selectedAudioDevice = AudioDevice.NONE;
        audioDevices = EnumSet.noneOf(AudioDevice.class);
    }

    /** SPEAKER_PHONE or EARPIECE; the earpiece falls back to the speaker on a device without one. */
    public void setDefaultAudioDevice(AudioDevice device) {
        // Example: EARPIECE on a device without telephony becomes SPEAKER_PHONE; any other value,
        // such as WIRED_HEADSET, is logged and leaves the default unchanged.
        if (device == AudioDevice.SPEAKER_PHONE || (device == AudioDevice.EARPIECE && !hasEarpiece)) {
            defaultAudioDevice = AudioDevice.SPEAKER_PHONE;
        } else if (device == AudioDevice.EARPIECE) {
            defaultAudioDevice = AudioDevice.EARPIECE;
        } else {
            AlivcLog.e(TAG, "setDefaultAudioDevice: invalid default device " + device);
            return;
        }
        AlivcLog.i(TAG, "setDefaultAudioDevice: " + defaultAudioDevice);
        if (running) {
            updateAudioDeviceState();
        }
    }

    /** A connected Bluetooth headset gets the call's audio over SCO; it is undone on disconnect and stop. */
    private void bluetoothSco(boolean on) {
        if (on == bluetoothSco) {
            return;
        }
        AlivcLog.i(TAG, "bluetooth sco: " + on);
        bluetoothSco = on;
        if (on) {
            audioManager.startBluetoothSco();
        } else {
            audioManager.stopBluetoothSco();
        }
        audioManager.setBluetoothScoOn(on);
    }

    public AudioDevice getSelectedAudioDevice() {
        return selectedAudioDevice;
    }

    public boolean canSwitchToEarpiece() {
        return hasEarpiece;
    }

    /**
     * Returns the AudioManager result code; start ignores it, so a refused request still switches
     * the mode.
     */
    public int requestAudioFocus() {
        return audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
    }

    public int abandonAudioFocus() {
        return audioManager.abandonAudioFocus(focusListener);
    }

    /** Recomputes the available devices and the selection: wired headset, then Bluetooth, then the default. */
    private void updateAudioDeviceState() {
        // The speaker is always listed; the earpiece only where the telephony feature exists.
        Set<AudioDevice> devices = EnumSet.of(AudioDevice.SPEAKER_PHONE);
        if (hasEarpiece) {
            devices.add(AudioDevice.EARPIECE);
        }
        AudioDevice headset = null;
        if (hasWiredHeadset) {
            headset = wiredHeadsetHasMic ? AudioDevice.WIRED_HEADSET : AudioDevice.WIRED_HEADSET_NO_MIC;
            devices.add(headset);
        }
        AudioDevice bluetooth = null;
        // SCO carries a microphone, so it yields BLUETOOTH; A2DP is playback only and yields
        // BLUETOOTH_NO_MIC. SCO is checked first when both are on.
        if (audioManager.isBluetoothScoOn()) {
            bluetooth = AudioDevice.BLUETOOTH;
        } else if (audioManager.isBluetoothA2dpOn()) {
            bluetooth = AudioDevice.BLUETOOTH_NO_MIC;
        }
        if (bluetooth != null) {
            devices.add(bluetooth);
        }
        // Wired headset beats Bluetooth, which beats the default. Example: headset plugged with
        // SCO on gives WIRED_HEADSET; only A2DP on with default EARPIECE gives BLUETOOTH_NO_MIC;
        // nothing attached gives the default.
        AudioDevice selected = headset != null ? headset : bluetooth != null ? bluetooth : defaultAudioDevice;
        // Both the selection and the member set must match for the update to be skipped; EnumSet
        // equality compares members.
        if (selected == selectedAudioDevice && devices.equals(audioDevices)) {
            return;
        }
        AlivcLog.i(TAG, "audio devices: " + devices + ", selected: " + selected);
        audioDevices = devices;
        selectedAudioDevice = selected;
        // Speakerphone is on only for SPEAKER_PHONE; every other choice, earpiece included, turns
        // it off and leaves routing to the headset, Bluetooth or earpiece.
        audioManager.setSpeakerphoneOn(selected == AudioDevice.SPEAKER_PHONE);
        AudioManagerEvents e = events;
        if (e != null) {
            // The listener gets a read-only copy, so it cannot change the set compared on the next
            // update.
            e.onAudioDeviceChanged(selected, Collections.unmodifiableSet(EnumSet.copyOf(devices)));
        }
    }
}
