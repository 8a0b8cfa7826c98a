/*
 * Serves image files over HTTP on a MINA session. Only messageReceived does real work: a request
 * to /picService picks an image root from the type parameter, resolves path beneath that root, and
 * returns the whole file as the response body. Any other path gets 404. Each request closes its
 * session once the response is written, and exceptionCaught closes the session at once.
 */
package cn.garrilix.server.handler;

import cn.garrilix.common.RzprCommonBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import javax.imageio.stream.FileImageInputStream;

import org.apache.asyncweb.common.DefaultHttpResponse;
import org.apache.asyncweb.common.HttpRequest;
import org.apache.asyncweb.common.HttpResponseStatus;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

/**
 * 空气质量预报图片系统图片发布mina响应服务类
 */
public class HttpIoHandler implements IoHandler {

	@Override
	public void sessionCreated(IoSession session) throws Exception {
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status)
			throws Exception {
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		// close(true) drops the session immediately without flushing pending writes.
		session.close(true);
	}

	@Override
	public void messageReceived(IoSession session, Object message) {
		FileImageInputStream fileInput = null;
		ByteArrayOutputStream byteOut = null;
		try {
			HttpRequest request = (HttpRequest) message;
			String URLPath = request.getRequestUri().getPath();
			DefaultHttpResponse response = new DefaultHttpResponse();
			// This header is set before branching, so every response, error statuses included,
			// carries it.
			response.addHeader("Access-Control-Allow-Origin", "*");
			if ("/picService".equals(URLPath)) {
				String type = request.getParameter("type");
				String path = request.getParameter("path");
				String picRootPath = null;
				// Types 0, 1 and 2 map to the model, download and cut-image roots; any other
				// value, including a missing one, gets 400.
				if ("0".equals(type)) {
					picRootPath = RzprCommonBean.getParam("picModelRootPath");
				}else if("1".equals(type)){
					picRootPath = RzprCommonBean.getParam("picDownloadRootPath");
				}else if("2".equals(type)){
					picRootPath = RzprCommonBean.getParam("picModelCutRootPath");
				}else{
					response.setStatus(HttpResponseStatus.BAD_REQUEST);
					session.write(response);
					return;	
				}
				File imageFile = new File(picRootPath+path); 
				//请求的文件必须位于图片根目录之内
				String rootCanonical = new File(picRootPath + "").getCanonicalPath() + File.separator;
				if(!imageFile.exists() || !imageFile.getCanonicalPath().startsWith(rootCanonical)){
					response.setStatus(HttpResponseStatus.BAD_REQUEST);
					session.write(response);
					return;
				}
				
				response.setStatus(HttpResponseStatus.OK);
				// The content type is guessed from the file extension only.
				response.setContentType(URLConnection.guessContentTypeFromName(imageFile.getName()));
				fileInput = new FileImageInputStream(imageFile);  
				byteOut = new ByteArrayOutputStream();  
				byte[] buf = new byte[1024];  
				int numBytesRead = 0;  
				while ((numBytesRead = fileInput.read(buf)) != -1) {  
				    byteOut.write(buf, 0, numBytesRead);  
				}  
				// The whole file is held in memory before it is sent.
				byte[] data = byteOut.toByteArray();  
				IoBuffer ioBuffer= IoBuffer.allocate(data.length);
				ioBuffer.put(data);
				// flip sets the limit to the data length and rewinds the position to 0, so the
				// response reads exactly the bytes just put.
				ioBuffer.flip();
				response.setContent(ioBuffer);
				session.write(response);

			} else {
				response.setStatus(HttpResponseStatus.NOT_FOUND);
				session.write(response);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(byteOut != null)
					byteOut.close();
				if(fileInput != null)
					fileInput.close();
				// close(false) lets queued writes flush before the session closes.
				session.close(false);
			} catch (IOException e) {
			}
		}
	}

	@Override
	public void inputClosed(IoSession session) throws Exception {
		
	}
}
