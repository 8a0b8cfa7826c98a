/*
 * Serves stored weather pictures as lists of JSON strings. Each picture file is read in full,
 * MIME-Base64 encoded and tagged with state "0", its type and a source-agency label derived from
 * the two-character type code. Files are looked up under a root path from wpi.properties, then a
 * yyyy/MM/dd directory, then a per-type subpath from wpi_pic.properties. Each result list gets a
 * leading summary entry with state "5" and the image count, or is a single state "2" entry when
 * nothing matched. Observed pictures are found by stepping hour by hour through a time range;
 * forecast pictures are found by scanning one directory for matching forecast offsets.
 */
package cn.garrilix.picService;

import cn.garrilix.common.RzprCommonBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

public class RzprLiveChartService {

	/**
	 * Accepts only non-empty strings of ASCII digits. An all-digit time shorter than 8 characters
	 * still reaches the substring calls, and the outer catch then ends the call.
	 */
	private static boolean isDigits(String value) {
		if (value == null || value.length() == 0) {
			return false;
		}
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * timesStart and timesEnd are yyyyMMddHH hours, and the range includes both ends. timesEnd is
	 * not digit-checked, so an unparsable end is caught and yields an empty list with no state
	 * entry.
	 */
	public List<String> getMeteorologicalCenterLive(String picType, String timesStart, String timesEnd) {
		List<String> picList = new ArrayList<String>();
		FileInputStream fis = null;
		File picFile = null;
		try {
			DateFormat format = new SimpleDateFormat("yyyyMMddHH");
			String times = timesStart;
			String fireTimes = null;
			String source = null;
			// When this check fails, the loop is skipped and the method returns a single state "2"
			// entry.
			if (isDigits(timesStart) && format.parse(timesStart).getTime() <= format.parse(timesEnd).getTime()) {
				do {
					// No separator is added after the root or the subpath, so those config values
					// must carry their own trailing separator. A missing key is appended as the
					// text "null".
					String picPath = RzprCommonBean.getParam("picDownloadRootPath") +
							times.substring(0, 4) + System.getProperty("file.separator") +
							times.substring(4, 6) + System.getProperty("file.separator") +
							times.substring(6, 8) + System.getProperty("file.separator") +
							RzprCommonBean.getValue(picType);

					// Codes 95 and 96 use Cloud and Vapor file names stamped to the hour; unknown
					// codes use plain Realtime_<yyyyMMddHH>.png.
					if ("95".equals(picType)) {
						picPath = picPath + "Realtime_Cloud_" + times + ".png";
					} else if ("96".equals(picType)) {
						picPath = picPath + "Realtime_Vapor_" + times + ".png";
					} else if ("A0".equals(picType)) {
						// 火点图按天出图，同一天只取一次
						if (times.substring(0, 8).equals(fireTimes)) {
							// A continue in a do-while jumps straight to the condition and skips
							// the increment at the bottom, so the hour must be advanced here or
							// the loop would never end. For example, hours 10 to 14 of one day
							// look up the day's fire picture only once, at hour 10.
							times = format.format(new Date(format.parse(times).getTime() + 3600 * 1000));
							continue;
						} else {
							// Remembers the day so later hours of it are skipped; picTime still
							// reports the full hour that found the file.
							fireTimes = times.substring(0, 8);
							picPath = picPath + "Realtime_Fire_" + times.substring(0, 8) + ".png";
						}
					} else {
						picPath = picPath + "Realtime_" + times + ".png";
					}

					// Hours with no file are skipped silently.
					picFile = new File(picPath);
					if (picFile.exists() && picFile.isFile()) {
						JSONObject resultObj = new JSONObject();
						resultObj.put("state", "0");
						resultObj.put("picType", picType);
						resultObj.put("name", picFile.getName());
						resultObj.put("picTime", times);
						fis = new FileInputStream(picFile);
						// The buffer is sized by available() and filled with a single read call.
						byte[] picFileByte = new byte[fis.available()];
						fis.read(picFileByte);
						fis.close();
						// The MIME encoder inserts a line break after every 76 output characters.
						resultObj.put("Byte64", Base64.getMimeEncoder().encodeToString(picFileByte));
						// The type code needs at least two characters, or the outer catch ends the
						// call. Ranges are tested in order: 90-99 and 9A-9G (so 95 and 96 too),
						// plus A0; then 9H; then 9I-9U and AI-AL; then 9V-9Z; then A1-A7; then A8,
						// A9 and AA-AH. Codes outside these ranges get no source key.
						char[] picTypes = picType.toCharArray();
						if ((('9' == picTypes[0]) && ((('0' <= picTypes[1]) && ('9' >= picTypes[1]))
								|| (('A' <= picTypes[1]) && ('G' >= picTypes[1]))))
								|| "A0".equals(picType)) {
							resultObj.put("source", "中国国家气象中心");
						} else if ("9H".equals(picType)) {
							resultObj.put("source", "欧洲中期天气预报中心");
						} else if ((('9' == picTypes[0]) && (('I' <= picTypes[1]) && ('U' >= picTypes[1])))
								|| (('A' == picTypes[0]) && (('I' <= picTypes[1]) && ('L' >= picTypes[1])))) {
							resultObj.put("source", "韩国气象厅");
						} else if (('9' == picTypes[0]) && (('V' <= picTypes[1]) && ('Z' >= picTypes[1]))) {
							resultObj.put("source", "日本气象厅");
						} else if (('A' == picTypes[0]) && (('1' <= picTypes[1]) && ('7' >= picTypes[1]))) {
							resultObj.put("source", "美国国家环境预报中心");
						} else if (('A' == picTypes[0]) && ((('8' <= picTypes[1]) && ('9' >= picTypes[1]))
								|| (('A' <= picTypes[1]) && ('H' >= picTypes[1])))) {
							resultObj.put("source", "台湾中央气象局");
						}
						// Keeps the last file's label for the summary entry; it is null when the
						// code matched no range.
						source = resultObj.optString("source", null);
						picList.add(resultObj.toString());
					}
					// Adds one hour in milliseconds and reformats the result, so hour 23 rolls
					// over to hour 00 of the next day.
					times = format.format(new Date(format.parse(times).getTime() + 3600 * 1000));
				} while (format.parse(times).getTime() <= format.parse(timesEnd).getTime());
			}
			// Image entries are counted before the summary is inserted at index 0, so count
			// excludes the summary itself.
			if (picList.size() == 0) {
				JSONObject resultObj = new JSONObject();
				resultObj.put("state", "2");
				picList.add(resultObj.toString());
			} else {
				JSONObject resultObj = new JSONObject();
				resultObj.put("state", "5");
				resultObj.put("picType", picType);
				resultObj.put("source", source);
				resultObj.put("count", picList.size());
				picList.add(0, resultObj.toString());
			}
		} catch (Exception e) {
			// After an exception, the entries gathered so far are returned with no summary or
			// state "2" entry.
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				fis = null;
			} catch (IOException e) {
			}
		}
		return picList;
	}

	/**
	 * times is the issue hour in yyyyMMddHH form, and periodStart and periodEnd are inclusive hour
	 * offsets from it. Only the directory for the issue date and type is scanned.
	 */
	public List<String> getDownloadForecastLive(String picType, String times, int periodStart, int periodEnd) {
		List<String> picList = new ArrayList<String>();
		FileInputStream fis = null;
		try {
			String source = null;
			if (periodStart <= periodEnd && isDigits(times)) {
				String picPath = RzprCommonBean.getParam("picDownloadRootPath") +
						times.substring(0, 4) + System.getProperty("file.separator") +
						times.substring(4, 6) + System.getProperty("file.separator") +
						times.substring(6, 8) + System.getProperty("file.separator") +
						RzprCommonBean.getValue(picType);

				File picDirFile = new File(picPath);
				if (picDirFile.exists() && picDirFile.isDirectory()) {
					// listFiles returns null on an I/O error, and File.listFiles gives no
					// guaranteed order, so the entries have no guaranteed order.
					File[] picFiles = picDirFile.listFiles();
					if (picFiles != null && picFiles.length > 0) {
						DateFormat format = new SimpleDateFormat("yyyyMMddHH");
						DateFormat dayFormat = null;
						long startTime = 0;
						long endTime = 0;
						// Type DI holds daily pictures, so both window ends are cut to midnight.
						// For example, issue hour 12 with offsets 0 to 36 gives a window from
						// midnight of the issue day to midnight two days later, which takes in
						// three days of files.
						if ("DI".equals(picType)) {
							dayFormat = new SimpleDateFormat("yyyyMMdd");
							startTime = (dayFormat.parse(dayFormat.format(
									new Date(format.parse(times).getTime() + 3600L * 1000 * periodStart)))).getTime();
							endTime = (dayFormat.parse(dayFormat.format(
									new Date(format.parse(times).getTime() + 3600L * 1000 * periodEnd)))).getTime();
						}

						for (File file : picFiles) {
							if (file.isFile()) {
								String picName = file.getName();
								// DI files are expected as Forecast_<date>.<ext> (two parts), and
								// other types as Forecast_<issue time>_<offset>.<ext> (three
								// parts).
								String[] picPartNames = picName.split("_");
								if (picPartNames != null && (("DI".equals(picType) && picPartNames.length == 2)
										|| picPartNames.length == 3) && "Forecast".equals(picPartNames[0])) {
									if ("DI".equals(picType)) {
									} else if (!times.equals(picPartNames[1])) {
									}

									if ("DI".equals(picType)) {
										// picDate is the text before the first dot, and only its
										// first 8 characters are parsed as the day.
										String picDate = picPartNames[1]
												.substring(0, picPartNames[1].indexOf("."));
										long current = (dayFormat.parse(picDate.substring(0, 8))).getTime();
										if (current >= startTime && current <= endTime) {
											JSONObject resultObj = new JSONObject();
											resultObj.put("state", "0");
											resultObj.put("picType", picType);
											resultObj.put("name", picName);
											resultObj.put("picTime", picDate);
											fis = new FileInputStream(file);
											byte[] picFileByte = new byte[fis.available()];
											fis.read(picFileByte);
											fis.close();
											resultObj.put("Byte64", Base64.getMimeEncoder().encodeToString(picFileByte));
											// Every DI picture gets the same fixed source label.
											resultObj.put("source", "英国天气在线");
											source = resultObj.getString("source");
											picList.add(resultObj.toString());
										}
									} else {
										// A third part that is not numeric before its dot throws
										// NumberFormatException, and the outer catch ends the
										// whole call.
										int period = Integer
												.parseInt(picPartNames[2].substring(0, picPartNames[2].indexOf(".")));
										// Files from other issue times in the same directory are
										// skipped by the exact match on the second part.
										if (period >= periodStart && period <= periodEnd
												&& picPartNames.length == 3
												&& "Forecast".equals(picPartNames[0])
												&& times.equals(picPartNames[1])) {

											JSONObject resultObj = new JSONObject();
											resultObj.put("state", "0");
											resultObj.put("picType", picType);
											resultObj.put("name", picName);
											// picTime is the valid time; for example, issue hour
											// 12 with offset 24 gives hour 12 of the next day.
											resultObj.put("picTime", format.format(new Date(format
													.parse(times).getTime() + 3600L * 1000 * period)));
											fis = new FileInputStream(file);
											byte[] picFileByte = new byte[fis.available()];
											fis.read(picFileByte);
											fis.close();
											resultObj.put("Byte64", Base64.getMimeEncoder().encodeToString(picFileByte));
											// Ranges are tested in order: C1-C9 and DJ; then C0;
											// then CA-CL and DK; then CM-CP; then CQ-CW; then
											// CX-CZ and D0-D7; then D8, D9 and DA-DH. Other codes
											// get no source key.
											char[] picTypes = picType.toCharArray();
											if ((('C' == picTypes[0]) && (('1' <= picTypes[1]) && ('9' >= picTypes[1])))
													|| "DJ".equals(picType)) {
												resultObj.put("source", "中国国家气象中心");
											} else if ("C0".equals(picType)) {
												resultObj.put("source", "欧洲中期天气预报中心");
											} else if ((('C' == picTypes[0]) && (('A' <= picTypes[1])
													&& ('L' >= picTypes[1]))) || "DK".equals(picType)) {
												resultObj.put("source", "韩国气象厅");
											} else if (('C' == picTypes[0])
													&& (('M' <= picTypes[1]) && ('P' >= picTypes[1]))) {
												resultObj.put("source", "日本气象厅");
											} else if (('C' == picTypes[0])
													&& (('Q' <= picTypes[1]) && ('W' >= picTypes[1]))) {
												resultObj.put("source", "美国国家环境预报中心");
											} else if ((('C' == picTypes[0])
													&& (('X' <= picTypes[1]) && ('Z' >= picTypes[1])))
													|| (('D' == picTypes[0])
															&& (('0' <= picTypes[1]) && ('7' >= picTypes[1])))) {
												resultObj.put("source", "香港天文台");
											} else if (('D' == picTypes[0]) && ((('8' <= picTypes[1])
													&& ('9' >= picTypes[1]))
													|| (('A' <= picTypes[1]) && ('H' >= picTypes[1])))) {
												resultObj.put("source", "台湾中央气象局");
											}
											// Overwritten for each file, so the summary shows the
											// label of the last file added.
											source = resultObj.optString("source", null);
											picList.add(resultObj.toString());
										}
									}
								}
							}
						}
					}
				}
			}
			// State "2" is also returned when the offsets are reversed, times is not all digits,
			// or the directory is missing or empty.
			if (picList.size() == 0) {
				JSONObject resultObj = new JSONObject();
				resultObj.put("state", "2");
				picList.add(resultObj.toString());
			} else {
				JSONObject resultObj = new JSONObject();
				resultObj.put("state", "5");
				resultObj.put("picType", picType);
				resultObj.put("source", source);
				resultObj.put("count", picList.size());
				picList.add(0, resultObj.toString());
			}
		} catch (Exception e) {
			// After an exception, the entries gathered so far are returned with no summary or
			// state "2" entry.
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				fis = null;
			} catch (IOException e) {
			}
		}
		return picList;
	}
}
