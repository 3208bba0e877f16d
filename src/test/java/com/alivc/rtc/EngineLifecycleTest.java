/*
 * Checks the engine singleton and its child channels without the shared fixture. getInstance
 * returns one instance until destroy is called. The SDK handle carries the extras JSON plus a
 * non-empty log_dir_path. A channel from createChannel gets its own handle, with sdk false.
 * Destroying a channel or the engine makes its id no longer live, and later calls on it answer -1.
 * tearDown destroys whatever engine the field holds when the test ends, which is why
 * createChannelAndDestroy reassigns the field to the new instance.
 */
package com.alivc.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import rtcengine.NativeRtcEngine;

@RunWith(RobolectricTestRunner.class)
public class EngineLifecycleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AliRtcEngine engine;

    @After
    public void tearDown() {
        if (engine != null) {
            engine.destroy();
        }
    }

    @Test
    public void createChannelAndDestroy() throws Exception {
        engine = AliRtcEngine.getInstance(app, "{\"room_mode\":\"test\"}");
        // A second call with other extras (null) still returns the first instance, not a new one.
        assertTrue(engine == AliRtcEngine.getInstance(app, null));
        NativeRtcEngine.Handle sdk = NativeRtcEngine.of(engine).handle();
        assertTrue(sdk.sdk);
        // The extras given to getInstance reach the handle as JSON, with "log_dir_path" added
        // beside "room_mode".
        JSONObject extras = new JSONObject(sdk.extras);
        assertEquals("test", extras.getString("room_mode"));
        assertTrue(extras.getString("log_dir_path").length() > 0);
        assertTrue(sdk.monitor != 0);
        // answered by the stand-in, not the -1 of a missing engine
        assertEquals(0, engine.setAudioOnlyMode(true));
        assertTrue(engine.isAudioOnly());

        AliRtcEngine channel = engine.createChannel("{}");
        NativeRtcEngine.Handle ch = NativeRtcEngine.of(channel).handle();
        assertFalse(ch.sdk);
        assertTrue(ch.id != sdk.id);
        // A channel's own createChannel returns null.
        assertNull(channel.createChannel("{}"));
        channel.destroyChannel();
        assertFalse(NativeRtcEngine.isLive(ch.id));
        assertEquals(-1, channel.setAudioOnlyMode(true));
        // Destroying the channel leaves the parent engine's id live.
        assertTrue(NativeRtcEngine.isLive(sdk.id));

        engine.destroy();
        assertFalse(NativeRtcEngine.isLive(sdk.id));
        assertEquals(-1, engine.setAudioOnlyMode(true));
        // isAudioOnly reads false again after destroy, even though true was set earlier.
        assertFalse(engine.isAudioOnly());
        AliRtcEngine next = AliRtcEngine.getInstance(app, "");
        assertNotSame(engine, next);
        assertNotNull(NativeRtcEngine.of(next).handle());
        // Handed to tearDown, so the newly created instance is destroyed as well.
        engine = next;
    }

    @Test
    public void nullExtrasGiveWorkingEngines() {
        engine = AliRtcEngine.getInstance(app, null);
        // With null extras, both the engine and the channel still answer 0 rather than -1.
        assertEquals(0, engine.setChannelProfile(AliRtcEngine.AliRTCSdkChannelProfile.AliRTCSdkInteractiveLive));
        AliRtcEngine channel = engine.createChannel(null);
        assertNotNull(channel);
        assertEquals(0, channel.setChannelProfile(AliRtcEngine.AliRTCSdkChannelProfile.AliRTCSdkInteractiveLive));
        channel.destroyChannel();
    }

    @Test
    public void secondDestroyIsQuiet() {
        engine = AliRtcEngine.getInstance(app, "");
        engine.destroy();
        // The test passes as long as the repeated destroy returns without throwing.
        engine.destroy();
    }
}
