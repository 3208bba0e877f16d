package com.alivc.rtc;

import java.nio.ByteBuffer;

/** A video frame as native code hands it over: bufferLength bytes in a shared direct buffer plus its layout. */
public class AliRtcVideoSampleInternal {
    public ByteBuffer byteBufferLocalVideoFrame;
    /**
     * Only the first bufferLength bytes of the buffer belong to this frame.
     */
    public int bufferLength;
    public long dataFrameY;
    public long dataFrameU;
    public long dataFrameV;
    public int format;
    public int width;
    public int height;
    public int strideY;
    public int strideU;
    public int strideV;
    public int rotate;
    public long extraData;
}
