/*
 * Looks up a single key in one of several properties files under ./config, resolved against the
 * working directory, and builds WebSocket text frames. Each getter opens, parses and closes its
 * file on every call, so edits to a file apply on the next call. A getter returns null when the
 * file is missing or unreadable or the key is absent. getValue lets runtime exceptions escape,
 * while the other getters swallow every exception.
 */
package cn.garrilix.common;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取常量信息工具类
 * 
 *
 */
public class RzprCommonBean {

	/**
	 * 根据关键字，在文件中获取其值
	 * @param key
	 * @return value
	 */
	public static String getValue(String key) {

		InputStream is = null;
		Properties prop = null;
		String value = null;
		try {
			// A new Properties object is loaded per call; nothing is cached between calls.
			prop = new Properties();
			is = new FileInputStream("./config/wpi_pic.properties");
			prop.load(is);
			value = prop.getProperty(key);
		} catch (IOException e) {
		} catch (RuntimeException e) {
			// Runtime exceptions propagate here, for example the IllegalArgumentException that
			// Properties.load throws on a malformed unicode escape. The other getters swallow
			// these too.
			throw e;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				is = null;
			} catch (IOException e) {
			}
		}
		// Null means the file could not be read or the key was not found; callers cannot tell
		// which.
		return value;
	}

	/**
	 * 根据关键字，在文件中获取其值
	 * @param key
	 * @return value
	 */
	public static String getParam(String key) {

		InputStream is = null;
		Properties prop = null;
		String value = null;
		try {
			prop = new Properties();
			is = new FileInputStream("./config/wpi.properties");
			prop.load(is);
			value = prop.getProperty(key);
		} catch (Exception e) {
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				is = null;
			} catch (Exception e) {
			}
		}
		return value;
	}

	public static String getName(String key) {

		InputStream is = null;
		Properties prop = null;
		String value = null;
		try {
			prop = new Properties();
			is = new FileInputStream("./config/name.properties");
			prop.load(is);
			value = prop.getProperty(key);
		} catch (Exception e) {
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				is = null;
			} catch (Exception e) {
			}
		}
		return value;
	}

	public static String getTree(String key) {

		InputStream is = null;
		Properties prop = null;
		String value = null;
		try {
			prop = new Properties();
			is = new FileInputStream("./config/tree.properties");
			prop.load(is);
			value = prop.getProperty(key);
		} catch (Exception e) {
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				is = null;
			} catch (Exception e) {
			}
		}
		return value;
	}

	public static String getTime(String key) {

		InputStream is = null;
		Properties prop = null;
		String value = null;
		try {
			prop = new Properties();
			is = new FileInputStream("./config/time.properties");
			prop.load(is);
			value = prop.getProperty(key);
		} catch (Exception e) {
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				is = null;
			} catch (Exception e) {
			}
		}
		return value;
	}

	public static String getCutParam(String key) {

		InputStream is = null;
		Properties prop = null;
		String value = null;
		try {
			prop = new Properties();
			is = new FileInputStream("./config/cut.properties");
			prop.load(is);
			value = prop.getProperty(key);
		} catch (Exception e) {
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				is = null;
			} catch (Exception e) {
			}
		}
		return value;
	}

	/**
	 * 数据封包
	 * @param message     发送数据，String类型
	 */
	public static byte[] dataFrameEncode(String message) {
	    // Stays null if message is null, because the NullPointerException from getBytes is
	    // swallowed by the catch below.
	    byte[] result = null;
		try {
			// Header length follows the WebSocket frame rules: 2 bytes for payloads under 126, 4
			// with a 16-bit extended length, 10 with a 64-bit one. For example, a 200-byte payload
			// gives startIndex 4 and a 204-byte array.
			int startIndex = 2;
			byte[] messagebyte = message.getBytes("UTF-8");
			if (messagebyte.length < 126) {
				startIndex = 2;
			} else if (messagebyte.length < 65535) {
				startIndex = 4;
			} else {
				startIndex = 10;
			}

			result = new byte[messagebyte.length + startIndex];
			// 0x81 sets the FIN bit with opcode 1 (text), so each message goes as one unfragmented
			// frame; byte 1 has no mask bit set, so the payload is sent unmasked.
			result[0] = (byte) 0x81;
			if (messagebyte.length < 126) {
				result[1] = (byte) messagebyte.length;
			} else if (messagebyte.length < 65535) {
				result[1] = 126;
				// The 16-bit length is written big-endian; for example, 300 becomes 0x01 then
				// 0x2C.
				result[2] = (byte) (messagebyte.length >> 8);
				result[3] = (byte) (messagebyte.length % 256);
			} else if (messagebyte.length < Math.pow(2.0D, 64.0D) - 1.0D) {
				result[1] = 127;
				long temp = messagebyte.length;
				// Writes the length into bytes 2..9, filling from index 9 downward so the least
				// significant byte comes last (big-endian).
				for (int i = 0; i < 8; i++) {
					result[9 - i] = (byte) (temp & 0xFF);
					temp >>= 8;
				}
			} else {
				System.out.println("file too big!");
			}
			// The payload is copied immediately after the header, so the frame is exactly header
			// plus UTF-8 bytes.
			for (int i = 0; i < messagebyte.length; i++) {
				result[i + startIndex] = messagebyte[i];
			}
		} catch (Exception e) {
		}
		return result;
	}
}
