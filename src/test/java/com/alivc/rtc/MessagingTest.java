/*
 * Tests messages sent and received during a call, and relaying the stream to other channels, on
 * the fixture's engine. Outgoing sends are checked in FarEnd's sent list for "room", in call
 * order. Incoming messages and confirmations are checked through the Recorder. Relay tests read
 * the auth copies kept in the handle's relay array, plus the relay state and event callbacks.
 * Message and relay calls answer -1 without a call, and relay calls also do so with an empty or
 * null configuration or in the wrong relay state.
 */
package com.alivc.rtc;

import static org.junit.Assert.*;

import com.alivc.rtc.AliRtcEngine.AliRtcChannelRelayConfiguration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import rtcengine.FarEnd;
import rtcengine.NativeRtcEngine;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest extends EngineFixture {

    @Test
    public void messagesBothWays() {
        join();
        List<Object[]> sent = FarEnd.sent("room");
        // Cleared after join, so indexes 0 to 2 are exactly the three sends below.
        sent.clear();
        byte[] sei = {1, 2, 3};
        assertEquals(0, engine.sendMediaExtensionMsg(sei, 2));
        assertEquals(0, engine.uplinkChannelMessage("vote", "{\"a\":1}"));
        assertEquals(0, engine.respondMessageNotification("m1", "invite", "yes"));
        FarEnd.message("room", "t1", "text/plain", "hello");
        FarEnd.mediaExtension("room", "1001", new byte[] {9, 8});
        idle();
        // The SEI bytes and the count 2 reach the far end unchanged; assertArrayEquals compares
        // the nested byte array by content.
        assertArrayEquals(new Object[] {"mediaExtension", sei, 2}, sent.get(0));
        assertArrayEquals(new Object[] {"uplink", "vote", "{\"a\":1}"}, sent.get(1));
        assertArrayEquals(new Object[] {"respond", "m1", "invite", "yes"}, sent.get(2));
        // The uplink send is also confirmed back to the notify listener with result 0 and the same
        // type and content.
        assertArrayEquals(new Object[] {0, "vote", "{\"a\":1}"}, rec.last("onUplinkChannelMessage"));
        assertArrayEquals(new Object[] {"t1", "text/plain", "hello"}, rec.last("onMessage"));
        assertArrayEquals(new Object[] {"1001", new byte[] {9, 8}}, rec.last("onMediaExtensionMsgReceived"));
    }

    @Test
    public void messagesNeedACall() {
        assertEquals(-1, engine.sendMediaExtensionMsg(new byte[] {1}, 1));
        assertEquals(-1, engine.uplinkChannelMessage("vote", "x"));
        assertEquals(-1, engine.respondMessageNotification("m1", "invite", "yes"));
        idle();
        assertNull(rec.last("onUplinkChannelMessage"));
    }

    /**
     * Builds one destination per name, each as user "7" with role "pub" and keyed by channel id.
     * With no names, the map is empty.
     */
    private static AliRtcChannelRelayConfiguration relayTo(String... channels) {
        AliRtcChannelRelayConfiguration config = new AliRtcChannelRelayConfiguration();
        for (String c : channels) {
            AliRtcAuthInfo info = auth(c, "7");
            info.role = "pub";
            config.getDestChannelInfos().put(c, info);
        }
        return config;
    }

    @Test
    public void relayToOtherChannels() {
        join();
        AliRtcChannelRelayConfiguration config = relayTo("hall", "stage");
        assertEquals(0, engine.startChannelRelay(config));
        idle();
        AliRtcAuthInfo[] relay = handle().relay;
        assertEquals(2, relay.length);
        AliRtcAuthInfo given = config.getDestChannelInfos().get("stage");
        // The handle holds a copy: not the same object, but equal in toString and token.
        assertNotSame(given, relay[1]);
        assertEquals(given.toString(), relay[1].toString());
        assertEquals(given.token, relay[1].token);
        assertArrayEquals(new Object[] {NativeRtcEngine.RELAY_RUNNING, 0, ""}, rec.last("onChannelRelayStateChanged"));
        assertEquals(0, engine.updateChannelRelay(relayTo("lobby")));
        idle();
        // Update replaces the whole destination list, so "lobby" is the only entry at index 0.
        assertEquals("lobby", handle().relay[0].channelId);
        assertArrayEquals(new Object[] {NativeRtcEngine.RELAY_EVENT_UPDATED}, rec.last("onChannelRelayEvent"));
        assertEquals(0, engine.stopChannelRelay());
        idle();
        assertArrayEquals(new Object[] {NativeRtcEngine.RELAY_IDLE, 0, ""}, rec.last("onChannelRelayStateChanged"));
        // Stopping clears the relay array to null.
        assertNull(handle().relay);
    }

    @Test
    public void relayRules() {
        // No call has been joined yet, so the relay is refused.
        assertEquals(-1, engine.startChannelRelay(relayTo("hall")));
        join();
        assertEquals(-1, engine.startChannelRelay(relayTo()));
        assertEquals(-1, engine.startChannelRelay(null));
        assertEquals(-1, engine.updateChannelRelay(relayTo("hall")));
        assertEquals(-1, engine.stopChannelRelay());
        assertEquals(0, engine.startChannelRelay(relayTo("hall")));
        assertEquals(-1, engine.updateChannelRelay(relayTo()));
        // While a relay runs, a second start is refused, though an update with a non-empty list is
        // accepted in relayToOtherChannels.
        assertEquals(-1, engine.startChannelRelay(relayTo("stage")));
        FarEnd.relayFailed("room", 3, "hall refused");
        idle();
        assertArrayEquals(new Object[] {NativeRtcEngine.RELAY_FAILURE, 3, "hall refused"}, rec.last("onChannelRelayStateChanged"));
        // Once the relay has failed, stop answers -1.
        assertEquals(-1, engine.stopChannelRelay());
        engine.startChannelRelay(relayTo("hall"));
        engine.leaveChannel();
        // Leaving the channel after a fresh start also leaves nothing to stop.
        assertEquals(-1, engine.stopChannelRelay());
    }
}
