/*
 * Robolectric tests of the channel life cycle (join, switch, auth refresh, role change and leave),
 * each checked through listener callbacks after idle(), plus the answers the engine gives once it
 * is destroyed.
 */
package com.alivc.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alivc.rtc.AliRtcEngine.AliRTCSdkChannelProfile;
import com.alivc.rtc.AliRtcEngine.AliRTCSdkClientRole;
import com.alivc.rtc.AliRtcEngine.AliRtcConnectionStatus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest extends EngineFixture {

    @Test
    public void joinSwitchAndLeave() {
        assertEquals(0, engine.setChannelProfile(AliRTCSdkChannelProfile.AliRTCSdkInteractiveLive));
        assertEquals(0, engine.setAudioOnlyMode(true));
        assertEquals(0, engine.joinChannel(auth("room", "7"), "me"));
        idle();
        assertEquals(0, rec.last("onJoinChannelResult")[0]);
        assertEquals("room", rec.last("onJoinChannelResult")[1]);
        assertEquals(AliRtcConnectionStatus.AliRtcConnectionStatusConnected, rec.last("onConnectionStatusChange")[0]);
        assertEquals(AliRtcConnectionStatus.AliRtcConnectionStatusConnected, engine.getCurrentConnectionStatus());
        assertTrue(engine.isInCall());
        // Audio-only mode can be set before joining; once in a call the change is refused with -1
        // and the mode stays on.
        assertEquals(-1, engine.setAudioOnlyMode(false));
        assertTrue(engine.isAudioOnly());

        // A switch reports a fresh join result that carries the new channel name.
        assertEquals(0, engine.switchChannel(auth("hall", "7")));
        idle();
        assertEquals("hall", rec.last("onJoinChannelResult")[1]);
        assertEquals(0, engine.refreshAuthInfo(auth("hall", "7")));

        assertEquals(0, engine.setClientRole(AliRTCSdkClientRole.AliRTCSdkLive));
        idle();
        // The role notice carries the old role first and the new one second.
        assertEquals(AliRTCSdkClientRole.AliRTCSdkInteractive, rec.last("onUpdateRoleNotify")[0]);
        assertEquals(AliRTCSdkClientRole.AliRTCSdkLive, rec.last("onUpdateRoleNotify")[1]);
        assertEquals(AliRTCSdkClientRole.AliRTCSdkLive, engine.getCurrentClientRole());

        assertEquals(0, engine.leaveChannel());
        idle();
        assertEquals(0, rec.last("onLeaveChannelResult")[0]);
        assertFalse(engine.isInCall());
    }

    @Test
    public void destroyedEngineAnswersNoEngineValues() {
        join();
        engine.destroy();
        // After destroy the action calls answer -1, isInCall is false and there is no native
        // handle, while the two getters answer the values asserted below.
        assertEquals(-1, engine.joinChannel(auth("room", "7"), "me"));
        assertEquals(-1, engine.switchChannel(auth("room", "7")));
        assertEquals(-1, engine.leaveChannel());
        assertFalse(engine.isInCall());
        assertEquals(-1, engine.setClientRole(AliRTCSdkClientRole.AliRTCSdkLive));
        assertEquals(AliRTCSdkClientRole.AliRTCSdkInteractive, engine.getCurrentClientRole());
        assertEquals(AliRtcConnectionStatus.AliRtcConnectionStatusConnected, engine.getCurrentConnectionStatus());
        assertNull(handle());
    }
}
