/*
 * Supplies the single decoder and encoder that every WebSocket session shares: the decoder answers
 * the handshake and unmasks client frames, and the encoder only handles WebSocketCodecPacket
 * messages, writing out the buffer each one wraps.
 */
package cn.garrilix.coder;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * 
 * WebSocket编解码工厂：解码器应答握手并还原客户端数据帧，编码器写出握手应答包。
 * 处理器自己封好的数据帧是IoBuffer，不经过编码器。
 *
 */
public class WebSocketCodecFactory implements ProtocolCodecFactory {
    /**
     * One instance serves all sessions, because it keeps its per-session state in session
     * attributes and in the buffer that CumulativeProtocolDecoder holds for each session.
     */
    private final ProtocolDecoder decoder = new WebSocketDecoder();

    /**
     * Casts every message it gets, so only WebSocketCodecPacket objects may be written through
     * this encoder.
     */
    private final ProtocolEncoder encoder = new ProtocolEncoderAdapter() {
        @Override
        public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
            out.write(((WebSocketCodecPacket) message).getPacket());
        }
    };

    @Override
    public ProtocolEncoder getEncoder(IoSession session) throws Exception {
        return encoder;
    }

    @Override
    public ProtocolDecoder getDecoder(IoSession session) throws Exception {
        return decoder;
    }
}
