package org.webrtc.ali;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

public class GlUtil {
    /**
     * Reads a 2D texture back as RGBA bytes through a temporary framebuffer, using the GL context
     * current on the calling thread. The buffer is heap-backed so array() works. Returns null when
     * the framebuffer is incomplete.
     */
    public static ByteBuffer dumpTextureToRGBA(int textureId, int width, int height) {
        // The caller's framebuffer binding is saved so it can be put back once the temporary
        // framebuffer is gone.
        int[] previous = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0);
        int[] framebuffer = new int[1];
        GLES20.glGenFramebuffers(1, framebuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0);
        // Stays null when the texture cannot be attached completely, and null is what the caller
        // gets.
        ByteBuffer buffer = null;
        if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) == GLES20.GL_FRAMEBUFFER_COMPLETE) {
            // Four bytes per pixel, so a 640x480 texture needs 1,228,800 bytes.
            buffer = ByteBuffer.allocate(width * height * 4);
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            // Position goes back to 0 so reading starts at the first pixel.
            buffer.rewind();
        }
        // The old binding is restored on both paths, before the temporary framebuffer is deleted.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0]);
        GLES20.glDeleteFramebuffers(1, framebuffer, 0);
        return buffer;
    }
}
