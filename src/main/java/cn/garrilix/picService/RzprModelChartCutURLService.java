/*
 * Lists the forecast chart images that exist on disk for one model run and returns each one as a
 * JSON string. The first two characters of picType pick one of three lead-time schedules: hourly,
 * daily or three-hourly. For each lead inside [periodStart, periodEnd], it builds a file name and
 * keeps the entry only if that file exists under the cut-image root, recording a URL relative to
 * that root. A summary entry is then put first, or a single state 2 entry is returned when nothing
 * matched.
 */
package cn.garrilix.picService;

import cn.garrilix.common.RzprCommonBean;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class RzprModelChartCutURLService {
	private Logger log = Logger.getLogger(RzprModelChartCutURLService.class);

	public List<String> getModelForecatChart(String picType, String modelType, String domain, String times, String id,int periodStart,int periodEnd) {
		List<String> result = new ArrayList<String>();
		try {
			String number = "01";
			// picType must have at least two characters, since picTypes[1] is read below;
			// otherwise the exception is caught and the list comes back empty with no state entry.
			char[] picTypes = picType.toCharArray();
			//封装要返回的URL地址
			String dirPath = RzprCommonBean.getValue(picType) + times.substring(0, 4) + "/" + times + "/" + number + "/";
			
			
			
			// dirPath joins its parts with '/' to form the returned URL, while realPath uses the
			// platform separator to check the same file on disk. Both are built from the mapped
			// type folder, the year (the first four characters of times), times, then number.
			String realPath = RzprCommonBean.getParam("picModelCutRootPath") + RzprCommonBean.getValue(picType)
					+ times.substring(0, 4) + System.getProperty("file.separator") + times
					+ System.getProperty("file.separator") + number + System.getProperty("file.separator");
			
			//预报预测图
			if ((('3' == picTypes[0] && '0' <= picTypes[1] && '5' >= picTypes[1]) || "3C".equals(picType)) ||
				(('4' == picTypes[0] && 'V' <= picTypes[1] && 'Y' >= picTypes[1])) ||
				(('0' == picTypes[0] && (('8' <= picTypes[1] && '9' >= picTypes[1]) || 'A' == picTypes[1])))) {
				//如果该预报预测图为逐小时 则校验出其有效的图片（时效4至172）

				DateFormat hourFormat = new SimpleDateFormat("yyyyMMddHH");
				// Hourly schedule: each lead from 4 to 172 hours inside [periodStart, periodEnd]
				// is tried, so a start above the end yields nothing. Char ranges compare code
				// points, so 'V' to 'Y' covers V, W, X and Y.
				for (int i = 4; i <= 172; i++) {
					if(periodStart<=i&&periodEnd>=i){
					String period = null;
					// The lead is padded to three digits to match the file names: 7 becomes 007,
					// 45 becomes 045 and 120 stays 120.
					if (i < 10) {
						period = "00" + i;
					} else if (i < 100) {
						period = "0" + i;
					} else {
						period = i + "";
					}

					String picName = RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" + times + "_"
							+ number + "_" + period + ".png";
					String picPath = dirPath + picName;
					log.debug("绝对路径：" + realPath+picName);
					File file = new File(realPath + picName);
				
					// Missing leads are skipped without any entry.
					if (file.exists()) {
						JSONObject resultObj = new JSONObject();
						resultObj.put("state", "0");
						resultObj.put("picType", picType);
						resultObj.put("name", picName);
						// picTime is the run time plus i hours, so lead 28 from a run at hour 00
						// gives hour 04 of the next day. If times does not parse as yyyyMMddHH,
						// the catch returns what was collected so far, without a summary entry.
						resultObj.put("picTime", hourFormat.format(new Date(hourFormat.parse(times).getTime() + 3600l * 1000 * i)));
						resultObj.put("source", modelType);
						resultObj.put("URL", picPath);
						result.add(resultObj.toString());
					}
				  }
				}
			}

			// 多要素叠加图
			else if ((('3' == picTypes[0] && '6' <= picTypes[1] && '9' >= picTypes[1]) || "3A".equals(picType)
					|| "3D".equals(picType) || "3E".equals(picType) || "4Z".equals(picType)
					|| ('5' == picTypes[0] && '0' <= picTypes[1] && '2' >= picTypes[1]))) {
				//如果该叠加图为逐天 则校验出其有效的7张图片

				DateFormat hourFormat = new SimpleDateFormat("yyyyMMddHH");
				DateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
				// Daily schedule: seven leads of i*24+4 hours, namely 4, 28, 52, 76, 100, 124 and
				// 148, padded the same way (4 gives 004).
				for (int i = 0; i < 7; i++) {
					if(periodStart<=i*24+4&&periodEnd>=i*24+4){
					String period = null;
					if (i * 24 + 4 < 10) {
						period = "00" + (i * 24 + 4);
					} else if (i * 24 + 4 < 100) {
						period = "0" + (i * 24 + 4);
					} else {
						period = i * 24 + 4 + "";
					}
					String picName = RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" + times + "_"
							+ number + "_" + period + ".png";
					String picPath = dirPath + picName;

					log.debug("绝对路径：" + realPath+picName);
					File file = new File(realPath + picName);
					if (file.exists()) {
						JSONObject resultObj = new JSONObject();
						resultObj.put("state", "0");
						resultObj.put("picType", picType);
						resultObj.put("name", picName);
						// Only the date is kept here, so lead 28 from a 00 run reports the next
						// day.
						resultObj.put("picTime",
								dayFormat.format(new Date(hourFormat.parse(times).getTime() + 3600l * 1000 * (i * 24 + 4))));
						resultObj.put("source", modelType);
						resultObj.put("URL", picPath);
						result.add(resultObj.toString());
					}
				  }
				}
			}

			// 排放评估图
			else if ('0' == picTypes[0] && '0' <= picTypes[1] && '5' >= picTypes[1]) {
				//如果该排放评估图为逐3小时 则校验出其有效的56张图片

				DateFormat hourFormat = new SimpleDateFormat("yyyyMMddHH");
				// Three-hourly schedule: 56 leads of i*3 hours, from 0 to 165 (0 gives 000, 99
				// gives 099, 102 stays 102).
				for (int i = 0; i < 56; i++) {
					if(periodStart<=i*3&&periodEnd>=i*3){
					String period = null;
					if (i * 3 < 10) {
						period = "00" + (i * 3);
					} else if (i * 3 < 100) {
						period = "0" + (i * 3);
					} else {
						period = (i * 3) + "";
					}
					String picName = RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" + times + "_"
							+ number + "_" + period + ".png";
					String picPath = dirPath + picName;
					log.debug("绝对路径：" + realPath+picName);
					File file = new File(realPath + picName);
					if (file.exists()) {
						JSONObject resultObj = new JSONObject();
						resultObj.put("state", "0");
						resultObj.put("picType", picType);
						resultObj.put("name", picName);
						resultObj.put("picTime", hourFormat.format(new Date(hourFormat.parse(times).getTime() + 3600l * 1000 * (i * 3))));
						resultObj.put("source", modelType);
						resultObj.put("URL", picPath);
						result.add(resultObj.toString());
					}
				  }
				}
			}
			// This branch is also reached when picType matched none of the three branches.
			if(result.size()==0){//无数据
				JSONObject resultObj = new JSONObject();
				resultObj.put("state", "2");
				result.add( resultObj.toString());
			}else{//有数据，在首位插入汇总信息
				JSONObject resultObj = new JSONObject();
				resultObj.put("state", "5");
				resultObj.put("picType", picType);
				resultObj.put("source", modelType);
				resultObj.put("domain", domain);
				// count is taken before the summary is inserted, so it equals the number of image
				// entries that follow it.
				resultObj.put("count", result.size());
				result.add(0, resultObj.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
