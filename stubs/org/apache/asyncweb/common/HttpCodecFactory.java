/*
 * Stand-in for AsyncWeb's HTTP codec. AsyncWeb is served by no registry, so this only decodes the
 * head of an HTTP/1.1 GET request into an HttpRequest and encodes a DefaultHttpResponse.
 */
package org.apache.asyncweb.common;

import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class HttpCodecFactory implements ProtocolCodecFactory {

	private final ProtocolDecoder decoder = new CumulativeProtocolDecoder() {
		@Override
		protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
			byte[] received = new byte[in.remaining()];
			in.duplicate().get(received);
			String head = new String(received, StandardCharsets.ISO_8859_1);
			// The head ends at the first empty line; until it has come, wait for more data.
			int end = head.indexOf("\r\n\r\n");
			if (end < 0) {
				return false;
			}
			in.skip(end + 4);
			// Request line: GET <target> HTTP/1.1
			out.write(new HttpRequest(new URI(head.substring(0, head.indexOf("\r\n")).split(" ")[1])));
			return true;
		}
	};

	private final ProtocolEncoder encoder = new ProtocolEncoderAdapter() {
		@Override
		public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
			DefaultHttpResponse response = (DefaultHttpResponse) message;
			byte[] head = ("HTTP/1.1 " + response.status.code + " " + response.status.reason + "\r\n" + response.headers
					+ "Content-Length: " + response.content.remaining() + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
			IoBuffer buffer = IoBuffer.allocate(head.length + response.content.remaining());
			buffer.put(head);
			buffer.put(response.content);
			buffer.flip();
			out.write(buffer);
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
