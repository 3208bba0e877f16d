package org.webrtc.ali;

import android.opengl.EGL14;

/** An EGL display, config, context and surface, used to make a GL context current. */
public abstract class EglBase {
    /** Wraps the platform EGL context that another EglBase can share with. */
    public interface Context {
    }

    /** RGBA8888 configuration for an off-screen pbuffer surface, renderable by OpenGL ES 2. */
    public static final int[] CONFIG_PIXEL_BUFFER = {
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
            EGL14.EGL_NONE
    };

    /**
     * Must run before makeCurrent, which needs a surface.
     */
    public abstract void createDummyPbufferSurface();

    /**
     * Binds this context and its surface to the calling thread.
     */
    public abstract void makeCurrent();

    public abstract void release();
}
