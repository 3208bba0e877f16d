package com.alivc.rtc.internal;

import android.view.Surface;

/**
 * Render settings handed to the native renderer for one view or texture.
 */
public class AliRendererConfig {
    /**
     * Plain field holder with no checks; every field stays zero or null until set.
     */
    public int textureId;
    public int textureWidth;
    public int textureHeight;
    public long sharedContext;
    public int renderId;
    public Surface displayView;
    public int width;
    public int height;
    public int displayMode;
    public int backgroundColor;
    public int mirrorMode;
    public int rotationMode;

    public AliRendererConfig() {
    }
}
