/*
 * Tests the engine's tools. Plugin options can be set and read back and go away with the plugin.
 * The last-mile probe reports through onNetworkQualityProbeTest only while it runs. Feedback
 * reaches the native side unchanged. The debug view puts its non-empty audio, video and network
 * sections into a container as white TextViews.
 */
package com.alivc.rtc;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.alivc.rtc.AliRtcEngine.AliRtcFeedbackType;
import com.alivc.rtc.AliRtcEngine.AliRtcNetworkQuality;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import rtcengine.FarEnd;
import rtcengine.NativeRtcEngine;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest extends EngineFixture {

    @Test
    public void pluginOptionIsReadBack() {
        // Plugin id 4 is the handle for the later option calls; after removePlugin every call on
        // it returns -1.
        assertEquals(0, engine.enablePlugin("libfx.so", "blur", 1, 4, new byte[] {7}));
        assertEquals(0, engine.setPluginOption(4, 2, new byte[] {5, 6}));
        byte[] out = new byte[2];
        assertEquals(0, engine.getPluginOption(4, 2, out));
        assertArrayEquals(new byte[] {5, 6}, out);
        assertEquals(0, engine.removePlugin(4));
        assertEquals(-1, engine.setPluginOption(4, 2, new byte[] {1}));
        assertEquals(-1, engine.getPluginOption(4, 2, out));
        assertEquals(-1, engine.removePlugin(4));
    }

    @Test
    public void pluginRules() {
        // A second plugin under the same id 3 is refused, even with another name.
        assertEquals(0, engine.enablePlugin("libfx.so", "blur", 0, 3, null));
        assertEquals(-1, engine.enablePlugin("libfx.so", "sharpen", 0, 3, null));
        byte[] small = new byte[1];
        // Reading into a one-byte buffer fails both before any option is set and when the stored
        // option is two bytes long.
        assertEquals(-1, engine.getPluginOption(3, 1, small));
        engine.setPluginOption(3, 1, new byte[] {1, 2});
        assertEquals(-1, engine.getPluginOption(3, 1, small));
    }

    @Test
    public void probeAndFeedback() {
        FarEnd.lastmile(AliRtcNetworkQuality.AliRtcNetworkGood);
        assertEquals(0, engine.startNetworkQualityProbeTest());
        // A second start while the probe runs is refused.
        assertEquals(-1, engine.startNetworkQualityProbeTest());
        // Results arrive on a posted callback, so each lastmile change is seen only after idle().
        idle();
        assertArrayEquals(new Object[] {AliRtcNetworkQuality.AliRtcNetworkGood}, rec.last("onNetworkQualityProbeTest"));
        FarEnd.lastmile(AliRtcNetworkQuality.AliRtcNetworkBad);
        idle();
        assertArrayEquals(new Object[] {AliRtcNetworkQuality.AliRtcNetworkBad}, rec.last("onNetworkQualityProbeTest"));
        assertEquals(0, engine.stopNetworkQualityProbeTest());
        // The second stop fails, and the Excellent change after stopping must not be reported, so
        // the count stays at 2.
        assertEquals(-1, engine.stopNetworkQualityProbeTest());
        FarEnd.lastmile(AliRtcNetworkQuality.AliRtcNetworkExcellent);
        idle();
        assertEquals(2, rec.count("onNetworkQualityProbeTest"));

        engine.postFeedback("7", "room", "echo", AliRtcFeedbackType.AliRtcFeedbackAudio, 1700000000123L);
        // All five arguments, the millisecond timestamp included, must reach the native side
        // unchanged and in order.
        assertArrayEquals(new Object[] {"7", "room", "echo", AliRtcFeedbackType.AliRtcFeedbackAudio, 1700000000123L}, handle().feedback);
    }

    private static String text(FrameLayout view, int i) {
        TextView t = (TextView) view.getChildAt(i);
        // Every section label must be drawn in white.
        assertEquals(Color.WHITE, t.getCurrentTextColor());
        return t.getText().toString();
    }

    @Test
    public void debugViewShowsNonEmptySections() {
        FrameLayout container = new FrameLayout(app);
        // A child already in the container is replaced by the debug output, as the later count of
        // 2 shows.
        container.addView(new TextView(app));
        engine.showDebugView(container, 1, "7");
        assertEquals("7", handle().debugUid);
        // The empty video section is left out, so audio is child 0 and network child 1.
        NativeRtcEngine.debugInfo(handle(), "aac 48k", "", "rtt 40ms");
        idle();
        assertEquals(2, container.getChildCount());
        assertEquals("AudioDebugInfo:aac 48k", text(container, 0));
        assertEquals("NetWorkDebugInfo:rtt 40ms", text(container, 1));
        NativeRtcEngine.debugInfo(handle(), "", "640x480", "");
        idle();
        assertEquals(1, container.getChildCount());
        assertEquals("VideoDebugInfo:640x480", text(container, 0));

        FrameLayout other = new FrameLayout(app);
        // Showing in another container with 2 moves the output: the first container is emptied and
        // all three sections go to the new one.
        engine.showDebugView(other, 2, "7");
        NativeRtcEngine.debugInfo(handle(), "a", "v", "n");
        idle();
        assertEquals(0, container.getChildCount());
        assertEquals(3, other.getChildCount());
        // With 0 the view is cleared, and later debug info is no longer shown.
        engine.showDebugView(other, 0, "7");
        idle();
        assertEquals(0, other.getChildCount());
        NativeRtcEngine.debugInfo(handle(), "a", "v", "n");
        idle();
        assertEquals(0, other.getChildCount());
    }
}
