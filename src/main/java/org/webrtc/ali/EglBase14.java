/*
 * Builds an EGL14 display, config and context in the constructor, after which
 * createDummyPbufferSurface must run before makeCurrent. Progress is tracked through EGL sentinel
 * values: eglSurface stays EGL_NO_SURFACE until a surface exists, and eglContext becomes
 * EGL_NO_CONTEXT after release, which the later calls check.
 */
package org.webrtc.ali;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/** EglBase on android.opengl.EGL14. EGL failures throw RuntimeException. */
public class EglBase14 extends EglBase {
    private EGLDisplay eglDisplay;
    private EGLConfig eglConfig;
    private EGLContext eglContext;
    /**
     * Starts as EGL_NO_SURFACE, so makeCurrent before createDummyPbufferSurface throws instead of
     * passing no surface to EGL.
     */
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    /**
     * Wraps an EGLContext so it can be passed as the shared context of another EglBase14.
     */
    public static class Context implements EglBase.Context {
        private final EGLContext eglContext;

        public Context(EGLContext eglContext) {
            this.eglContext = eglContext;
        }

        public EGLContext getRawContext() {
            return eglContext;
        }
    }

    /** Creates an ES2 context on the default display, shared with sharedContext when not null. */
    public EglBase14(Context sharedContext, int[] configAttributes) {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (eglDisplay == null || eglDisplay == EGL14.EGL_NO_DISPLAY) {
            throw eglError("eglGetDisplay");
        }
        int[] version = new int[2];
        // The major version goes to index 0 and the minor version to index 1 of the same array.
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw eglError("eglInitialize");
        }
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Asks for at most one matching config; a successful call with zero matches is still
        // treated as a failure.
        if (!EGL14.eglChooseConfig(eglDisplay, configAttributes, 0, configs, 0, 1, numConfigs, 0)
                || numConfigs[0] <= 0 || configs[0] == null) {
            throw eglError("eglChooseConfig");
        }
        eglConfig = configs[0];
        // A null sharedContext gives an unshared context.
        EGLContext shared = sharedContext == null ? EGL14.EGL_NO_CONTEXT : sharedContext.getRawContext();
        // Requests an OpenGL ES 2 context, so configAttributes should select an ES2-renderable
        // config such as CONFIG_PIXEL_BUFFER.
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig, shared, contextAttributes, 0);
        if (eglContext == null || eglContext == EGL14.EGL_NO_CONTEXT) {
            throw eglError("eglCreateContext");
        }
    }

    /** Creates a 1x1 pbuffer surface, enough to make the context current. */
    @Override
    public void createDummyPbufferSurface() {
        if (eglContext == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("EglBase14 has been released");
        }
        // A second surface is rejected; only release clears the existing one, and after release
        // the check above throws first.
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("EglBase14 already has a surface");
        }
        int[] surfaceAttributes = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
        EGLSurface surface = EGL14.eglCreatePbufferSurface(eglDisplay, eglConfig, surfaceAttributes, 0);
        if (surface == null || surface == EGL14.EGL_NO_SURFACE) {
            throw eglError("eglCreatePbufferSurface");
        }
        eglSurface = surface;
    }

    @Override
    public void makeCurrent() {
        if (eglSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("No EGL surface to make current");
        }
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw eglError("eglMakeCurrent");
        }
    }

    /** Destroys the surface and context and releases the display; later calls do nothing. */
    @Override
    public void release() {
        if (eglContext == EGL14.EGL_NO_CONTEXT) {
            return;
        }
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            eglSurface = EGL14.EGL_NO_SURFACE;
        }
        // Unbinds any current surfaces and context from this thread before the context is
        // destroyed and the display terminated.
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroyContext(eglDisplay, eglContext);
        EGL14.eglReleaseThread();
        EGL14.eglTerminate(eglDisplay);
        // These sentinels are reset last, so a second release returns at the first check and
        // createDummyPbufferSurface throws.
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglConfig = null;
    }

    private static RuntimeException eglError(String call) {
        // eglGetError gives the last error on this thread; an error code of 12291 appears in the
        // message as 0x3003.
        return new RuntimeException(call + " failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
    }
}
