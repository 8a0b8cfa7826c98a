/*
 * Wraps a buffer produced by an encoder so it can be handed on as its own packet type. Instances
 * come only from buildPacket, and getPacket returns the same buffer reference it was given.
 */
package cn.garrilix.coder;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 
 * 综合编码器后输出的结果包。
 *
 */
public class WebSocketCodecPacket {
    private IoBuffer packet;

    private WebSocketCodecPacket(IoBuffer buffer) {
        packet = buffer;
    }

    public static WebSocketCodecPacket buildPacket(IoBuffer buffer) {
        return new WebSocketCodecPacket(buffer);
    }

    public IoBuffer getPacket() {
        return packet;
    }
}
