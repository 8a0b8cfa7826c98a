/*
 * Turns a session's bytes first into a handshake reply and then into unmasked frame payloads.
 * doDecode checks a session attribute. Before the attribute is set, doDecode waits for the whole
 * HTTP head, derives the accept value from Sec-WebSocket-Key with SHA-1 and Base64, sets the
 * attribute and writes the 101 reply. After that, each call hands one frame to decodeFrame.
 * Returning true after consuming bytes makes CumulativeProtocolDecoder call again while bytes
 * remain, so a frame that arrives together with the handshake is decoded in the same pass.
 */
package cn.garrilix.coder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * 
 * WebSocket解码器（RFC 6455）：先应答客户端的握手请求，之后把每个带掩码的客户端数据帧
 * 还原为从位置0开始的负载IoBuffer。数据不完整时等待后续数据。
 *
 */
public class WebSocketDecoder extends CumulativeProtocolDecoder {
    private static final String HANDSHAKE_DONE = WebSocketDecoder.class.getName() + ".handshakeDone";
    private static final String WEBSOCKET_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    /**
     * Case-insensitive and multiline, so the header may have any case and must start a line; the
     * key is the first run of non-space characters after the colon.
     */
    private static final Pattern WEBSOCKET_KEY = Pattern.compile("(?im)^Sec-WebSocket-Key:\\s*(\\S+)");

    @Override
    protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
        if (session.containsAttribute(HANDSHAKE_DONE)) {
            return decodeFrame(in, out);
        }
        // Reads through a duplicate so the position stays put; when the head is incomplete,
        // returning false keeps every byte for the next attempt.
        byte[] received = new byte[in.remaining()];
        in.duplicate().get(received);
        // ISO-8859-1 maps each byte to one char, so string offsets equal byte offsets and end + 4
        // skips exactly the head and its empty line.
        String request = new String(received, StandardCharsets.ISO_8859_1);
        int end = request.indexOf("\r\n\r\n");
        if (end < 0) {
            return false;
        }
        in.skip(end + 4);
        Matcher key = WEBSOCKET_KEY.matcher(request.substring(0, end));
        if (!key.find()) {
            throw new ProtocolDecoderException("not a WebSocket handshake");
        }
        byte[] digest = MessageDigest.getInstance("SHA-1").digest((key.group(1) + WEBSOCKET_GUID).getBytes(StandardCharsets.ISO_8859_1));
        String reply = "HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + Base64.getEncoder().encodeToString(digest) + "\r\n\r\n";
        // Set before the write, so bytes still buffered after the head are read as frames on the
        // next loop.
        session.setAttribute(HANDSHAKE_DONE, Boolean.TRUE);
        session.write(WebSocketCodecPacket.buildPacket(IoBuffer.wrap(reply.getBytes(StandardCharsets.ISO_8859_1))));
        return true;
    }

    /**
     * 帧格式：1字节FIN与操作码，1字节掩码位与长度（126后接2字节长度，127后接8字节长度），4字节掩码，负载。
     */
    private boolean decodeFrame(IoBuffer in, ProtocolDecoderOutput out) {
        if (in.remaining() < 2) {
            return false;
        }
        int start = in.position();
        // The low 7 bits, with the mask bit dropped. The header size follows from them: 0x85 gives
        // 5 and a 6-byte header (2 + mask 4), 126 gives 2 + 2 + 4 = 8, and 127 gives 2 + 8 + 4 =
        // 14.
        int length = in.get(start + 1) & 0x7F;
        int headLength = length == 126 ? 8 : (length == 127 ? 14 : 6);
        if (in.remaining() < headLength) {
            return false;
        }
        if (length == 126) {
            length = in.getUnsignedShort(start + 2);
        } else if (length == 127) {
            length = (int) in.getLong(start + 2);
        }
        // The position is still at start here, so returning false consumes nothing and the whole
        // frame is read again once more bytes arrive.
        if (in.remaining() < headLength + length) {
            return false;
        }
        byte[] mask = new byte[4];
        // The mask is the last four bytes of the header, whatever the length form.
        in.position(start + headLength - 4);
        in.get(mask);
        byte[] payload = new byte[length];
        // This leaves the position at the frame's end, so the decoder's next loop starts on the
        // following frame.
        in.get(payload);
        for (int i = 0; i < length; i++) {
            payload[i] ^= mask[i % 4];
        }
        out.write(IoBuffer.wrap(payload));
        return true;
    }
}
