package org.webrtc.ali;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class ThreadUtils {
    /** Always posts to the main looper, even when called on the main thread. */
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Runs the runnable on the handler's thread ahead of queued work and waits for it, ignoring
     * interrupts (the interrupt flag is restored afterwards). Runs inline on the handler's own
     * thread. A RuntimeException thrown by the runnable is rethrown to the caller.
     */
    public static void invokeAtFrontUninterruptibly(Handler handler, final Runnable runnable) {
        // Posting from the handler's own thread and then waiting would never finish, so the
        // runnable runs directly.
        if (handler.getLooper().getThread() == Thread.currentThread()) {
            runnable.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        final RuntimeException[] error = new RuntimeException[1];
        // Returns false once the looper has quit.
        boolean posted = handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (RuntimeException e) {
                    error[0] = e;
                } finally {
                    // Counted down in finally, so the waiter is released even when an Error
                    // escapes. An Error is not handed back to the caller.
                    done.countDown();
                }
            }
        });
        if (!posted) {
            throw new IllegalStateException("Handler thread is no longer running");
        }
        boolean interrupted = false;
        // Interrupts are recorded and the wait resumes; only completion ends the loop.
        while (true) {
            try {
                done.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        if (error[0] != null) {
            throw error[0];
        }
    }
}
