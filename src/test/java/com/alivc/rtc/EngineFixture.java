/*
 * Gives each Robolectric test a fresh engine from getInstance, with a Recorder attached to both of
 * its listeners, after clearing the users and sent list that FarEnd keeps for "room". Setup sets
 * the process importance before the engine is created. Setup and teardown both drain the main
 * looper, so queued callbacks are recorded before assertions or before the next test starts.
 * Teardown destroys the engine only while handle() still returns a non-null native handle.
 */
package com.alivc.rtc;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.os.Looper;
import android.os.Process;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import rtcengine.FarEnd;
import rtcengine.NativeRtcEngine;

/** Test base: an engine from getInstance with both listeners recording, destroyed after each test. */
public abstract class EngineFixture {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected AliRtcEngine engine;
    protected Recorder rec;

    @Before
    public void createEngine() {
        // FarEnd's per-channel lists outlive a single test, so they are cleared here; otherwise
        // users and sent entries from earlier tests would show up.
        FarEnd.users("room").clear();
        FarEnd.sent("room").clear();
        // Set before getInstance. IMPORTANCE_CACHED is used in place of Robolectric's default
        // foreground answer, as the trailing comment says.
        importance(RunningAppProcessInfo.IMPORTANCE_CACHED); // no activity is started
        engine = AliRtcEngine.getInstance(app, "");
        rec = new Recorder().on(engine);
        // Runs whatever creation posted to the main looper, so those callbacks are already in rec
        // when the test body begins.
        idle();
    }

    @After
    public void destroyEngine() {
        // Skips destroy when no native handle is present.
        if (handle() != null) {
            engine.destroy();
        }
        idle();
    }

    /** The process's importance as the system tells it (Robolectric's own answer: foreground). */
    protected void importance(int importance) {
        // A single entry with this app's package and pid replaces the shadow's whole process list.
        // Only its importance field is then set.
        RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = importance;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
    }

    protected static void idle() {
        // Runs the main-looper work that is due now. Tests call it after each action whose
        // callbacks they then assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected NativeRtcEngine.Handle handle() {
        return NativeRtcEngine.of(engine).handle();
    }

    protected static AliRtcAuthInfo auth(String channel, String userId) {
        AliRtcAuthInfo auth = new AliRtcAuthInfo();
        auth.appId = "app";
        auth.channelId = channel;
        auth.userId = userId;
        auth.nonce = "nonce";
        auth.token = "token";
        // Every field is fixed except the channel and the user. MessagingTest compares copies of
        // this object by toString and token.
        auth.timestamp = 1700000000L;
        return auth;
    }

    /** Joins channel "room" as user "7" and lets the join's callbacks arrive. */
    protected void join() {
        // The second argument is passed as "me", while the user id comes from the auth and is "7".
        engine.joinChannel(auth("room", "7"), "me");
        idle();
    }
}
