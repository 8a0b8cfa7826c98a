/*
 * Finds model forecast, station, trend, MCEF and gridded-analysis PNG images on disk and returns
 * each one as a JSON string carrying its Base64 content. Each public method builds a directory
 * under the picModelRootPath parameter from RzprCommonBean lookups: getValue supplies the
 * subfolder and getName the file prefix. It then either composes the expected file names from the
 * request or scans the directory and filters names split on underscores. Each candidate must pass
 * isUnderPicRoot before it is read, and each image found becomes a state "0" record. The list ends
 * with a state "5" header inserted at the front carrying the count, or with a lone state "2"
 * record when nothing matched; an exception is printed and the list built so far is returned.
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

public class RzprModelChartService {

	/**
	 * Compares canonical paths, so ".", ".." and symbolic links are resolved before the prefix
	 * test, and a file whose resolved location lies outside the configured picture root returns
	 * false and is skipped by its caller. A null root parameter becomes the empty string, which
	 * canonicalises to the process working directory.
	 */
	private static boolean isUnderPicRoot(File file) throws IOException {
		String rootPath = RzprCommonBean.getParam("picModelRootPath");
		String root = new File(rootPath == null ? "" : rootPath).getCanonicalPath();
		// The trailing separator stops a sibling such as /data/pic2 from matching a root of
		// /data/pic: the root becomes /data/pic/ and only entries inside it pass.
		if(!root.endsWith(File.separator)){
			root += File.separator;
		}
		return file.getCanonicalPath().startsWith(root);
	}

	/**
	 * 获取后报表和高分辨率预报业务图片
	 * @param picType 产品编号
	 * @param modelType 模式
	 * @param domain 模式分区域
	 * @param times 模式起报时刻
	 * @param periodStart 预报时效开始时刻
	 * @param periodEnd 预报时效结束时刻
	 * @return
	 */
	public List<String> getModelForecatChart(String picType, String modelType,
			String domain, String times, int periodStart, int periodEnd) {
		// Holds one JSON string per image found, then the header. It is returned even when an
		// exception stops the work, so a caller can receive partial entries without the state "5"
		// header.
		List<String> result = new ArrayList<String>();
		// One variable is shared by every read, so the finally block can close a stream left open
		// when reading throws midway; closing an already closed FileInputStream has no effect.
		FileInputStream fis = null;
		try{
			//天气预报
			char[] picTypes = picType.toCharArray();
			// Characters compare by Unicode value, so '0' to 'E' admits the digits, the
			// punctuation ':' to '@', and A to E. A one-character picType throws
			// ArrayIndexOutOfBoundsException here, and the catch then returns an empty list.
			if(('3' == picTypes[0] && '0' <= picTypes[1] && 'E' >= picTypes[1])
				|| ('4' == picTypes[0] && 'V' <= picTypes[1] && 'Z' >= picTypes[1])
				|| ('5' == picTypes[0] && '0' <= picTypes[1] && '2' >= picTypes[1])){
				// The path is root + product subfolder + the first four characters of times +
				// separator + the whole of times + separator. If times has fewer than four
				// characters, substring throws and the method returns an empty list.
				String dirPath = RzprCommonBean.getParam("picModelRootPath") + RzprCommonBean.getValue(picType)
					+ times.substring(0,4) + System.getProperty("file.separator")
					+ times + System.getProperty("file.separator");
				
				// Stays empty for a picType that passes the outer test but neither inner test,
				// such as 3B, which then yields only the state "2" record.
				List<String> picPathList = new ArrayList<String>();
				// For hourly products, every lead hour from 4 to 171 inside the inclusive range
				// [periodStart, periodEnd] gets a candidate path. For example, periodStart 10 and
				// periodEnd 12 yield the suffixes 010, 011 and 012.
				if(('3' == picTypes[0] && '0' <= picTypes[1] && '5' >= picTypes[1]) || "3C".equals(picType)
					|| ('4' == picTypes[0] && 'V' <= picTypes[1] && 'Y' >= picTypes[1])){
					for(int i = 4; i <= 171; i++){
						if(periodStart <= i && periodEnd >= i){
							String period = null;
							// Zero-pads to three digits. Because i starts at 4, the first branch
							// only sees 4 to 9, giving 004 to 009.
							if(i < 10){	//0 至 9
								period = "00" + i;
							}else if(i < 100){	//10 至99
								period = "0" + i;
							}else{	
								period = i + "";
							}
							//图片路径加入数组中
							picPathList.add(dirPath + RzprCommonBean.getName(picType) + 
								"_" + domain + "_" + modelType + "_" + times + "_" + period + ".png");
						}
					}
				}else if(('3' == picTypes[0] && '6' <= picTypes[1] && '9' >= picTypes[1]) || "3A".equals(picType)
					|| "3D".equals(picType) || "3E".equals(picType) || "4Z".equals(picType)
					|| ('5' == picTypes[0] && '0' <= picTypes[1] && '2' >= picTypes[1])){
					// Daily products try only the leads 4, 28, 52, 76, 100, 124 and 148 (i * 24 +
					// 4 for i = 0 to 6), and each must still fall inside the range. For example, a
					// range of 0 to 60 keeps 004, 028 and 052.
					for(int i = 0; i < 7; i++){
						if(periodStart <= (i * 24 + 4) && periodEnd >= (i * 24 + 4)){
							String	period = null;
							// Only i = 0 reaches the first branch (4 gives 004); i = 1 to 3 give
							// 028, 052 and 076, and i = 4 onward give three-digit values.
							if((i * 24 + 4) < 10){	//0 至 9
								period = "00" + (i * 24 + 4);
							}else if((i * 24 + 4) < 100){	//10 至 99
								period = "0" + (i * 24 + 4);
							}else{	
								period = (i * 24 + 4) + "";
							}
							//图片路径加入数组中
							picPathList.add(dirPath + RzprCommonBean.getName(picType) + 
								"_" + domain + "_" + modelType + "_" + times + "_" + period + ".png");
						}
					}
				}
				
				//生产返回记录
				if(picPathList != null && picPathList.size() > 0){
					// picTime is formatted to the hour for hourly products and to the day for
					// daily ones; both come from the same instant, start plus period.
					DateFormat hourFormat = new SimpleDateFormat("yyyyMMddHH");
					DateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
					
					//遍历得到符合条件的图片
					for(String picPath : picPathList){
						File picFile = new File(picPath);
						// Only paths that exist as regular files inside the picture root are
						// returned. Missing lead times are skipped without a record, so the header
						// count can be lower than the number of periods requested.
						if(picFile.exists() && picFile.isFile() && isUnderPicRoot(picFile)){	//保存文件存在且为文件，将图片信息输出到数组中
							JSONObject resultObj = new JSONObject();
							resultObj.put("state", "0");	//代表返回有效数据
							resultObj.put("picType", picType);	//产品编号
							resultObj.put("name", picFile.getName());//气象要素
							//文件名最后一段为时效，如 004.png
							String nameLastPart = picFile.getName().split("_")[4];
							// The text before the first dot is parsed, so "028.png" yields 28.
							int period = Integer.parseInt(nameLastPart.substring(0, nameLastPart.indexOf(".")));
							// These conditions repeat the path-building tests above, so a new
							// product code needs adding in both places to receive a picTime.
							if(('3' == picTypes[0] && '0' <= picTypes[1] && '5' >= picTypes[1])
								|| "3C".equals(picType)
								|| ('4' == picTypes[0] && 'V' <= picTypes[1] && 'Y' >= picTypes[1])){
								// Adds period hours, as milliseconds, to the parsed start. For
								// example, a start hour of 20 plus period 28 lands on hour 00 two
								// calendar days later.
								resultObj.put("picTime", hourFormat.format(new Date(hourFormat.parse(times).getTime()
									+ 3600000L * period)));//图片时间
							}else if(('3' == picTypes[0] && '6' <= picTypes[1] && '9' >= picTypes[1]) 
								|| "3A".equals(picType) || "3D".equals(picType) || "3E".equals(picType)
								|| "4Z".equals(picType)
								|| ('5' == picTypes[0] && '0' <= picTypes[1] && '2' >= picTypes[1])){
								// Uses the same instant as the hourly case but keeps only the day.
								// For example, period 4 after a start hour of 20 gives the
								// following day.
								resultObj.put("picTime", dayFormat.format(new Date(hourFormat.parse(times).getTime()
									+ 3600000L * period)));//图片时间
							}
							// The stream is stored in the shared fis before it is closed here, so
							// if read throws, the finally block still closes it.
							fis = new FileInputStream(picFile);
							byte[] picFileByte = new byte[fis.available()];
							fis.read(picFileByte);
							fis.close();
							// The MIME encoder wraps its output into lines, so clients
							// decoding Byte64 must accept embedded line breaks.
							resultObj.put("Byte64", Base64.getMimeEncoder().encodeToString(picFileByte));
							resultObj.put("source", modelType);//源类型
							// Entries keep the order of picPathList, that is, increasing period.
							result.add(resultObj.toString());
						}
					}
				}
			}else{
				//非天气预报
				String picDirPath = RzprCommonBean.getParam("picModelRootPath") + RzprCommonBean.getValue(picType)
					+ times.substring(0, 4) + System.getProperty("file.separator") + times + System.getProperty("file.separator");
				// Non-forecast products do not compose names: they scan this directory and keep
				// files whose underscore-split name has exactly five parts matching domain,
				// modelType and times.
				File picDirFile = new File(picDirPath);
				if(picDirFile.exists() && picDirFile.isDirectory() && isUnderPicRoot(picDirFile)){
					// listFiles returns null on an I/O error, which the check below treats like an
					// empty directory. The order of entries, and so of the results, is whatever
					// the file system reports.
					File[] childrenFiles = picDirFile.listFiles();
					if(childrenFiles != null && childrenFiles.length > 0){
						DateFormat format = new SimpleDateFormat("yyyyMMddHH");
						for(File file : childrenFiles){
							if(file.isFile()){
								String fileName = file.getName();
								String[] nameParts = fileName.split("_"); //[气象要素, 预设区域, 模式, 起报时刻, xx.png]
								// The double negations act as per-product filters: for picType 01
								// the element prefix must be P850vapor, for 02 P850rh, for 03
								// P700wind and for 04 P700rh. Any other picType accepts every
								// element name.
								if(5 == nameParts.length
										&& nameParts[1].equals(domain)
										&& nameParts[2].equals(modelType)
										&& nameParts[3].equals(times)
										&& !("01".equals(picType) && !("P850vapor".equals(nameParts[0])))
										&& !("02".equals(picType) && !("P850rh".equals(nameParts[0])))
										&& !("03".equals(picType) && !("P700wind".equals(nameParts[0])))
										&& !("04".equals(picType) && !("P700rh".equals(nameParts[0])))){
									//在指定的时间段内
									int period = Integer.parseInt(nameParts[4].substring(0, nameParts[4].indexOf(".")));
									// The range is inclusive at both ends. The period comes from
									// the text before the first dot of the fifth part, so a fifth
									// part without a dot throws and ends the scan.
									if(period >= periodStart && period <= periodEnd){
										JSONObject resultObj = new JSONObject();
										resultObj.put("state", "0");	//代表返回有效数据
										resultObj.put("picType", picType);	//产品编号
										resultObj.put("name", fileName);//气象要素
										// Unlike the forecast branch, picTime here is always
										// formatted to the hour, whatever the product.
										resultObj.put("picTime", 
											format.format(new Date(format.parse(times).getTime() 
												+ 3600000L * period)));	//图片时间
										fis = new FileInputStream(file);
										byte[] picFileByte = new byte[fis.available()];
										fis.read(picFileByte);
										fis.close();
										
										resultObj.put("Byte64", Base64.getMimeEncoder().encodeToString(picFileByte));	//Byte64编码
										resultObj.put("source", modelType);	//源类型
										result.add(resultObj.toString());
									}
								}
							}
						}
					}
				}
				
			}
			
			//添加头标签
			if(result.size() == 0){
				// A lone state "2" record signals that no image matched; it carries no picType or
				// count.
				JSONObject resultObj = new JSONObject();
				resultObj.put("state", "2");
				result.add(resultObj.toString());
			}else{
				// The header is built after the entries, so count equals the number of image
				// records; it is then inserted at index 0 so that it comes first.
				JSONObject resultObj = new JSONObject();
				resultObj.put("state", "5");
				resultObj.put("picType", picType);
				resultObj.put("source", modelType);
				resultObj.put("domain", domain);
				resultObj.put("count", result.size());
				result.add(0, resultObj.toString());
			}
		}catch(Exception e){
			// Any exception, including parse and index errors from malformed input, is printed and
			// not rethrown. The caller gets the list as it stood, possibly empty and without a
			// header.
			e.printStackTrace();
		}finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
			}
		}
		return result;
	}
	
	
	/**
	 * 获取指定时刻的模式站点预报业务图片（每个站点一张图片）
	 * @param picType 产品编号
	 * @param modelType 模式
	 * @param domain 模式分区域
	 * @param times 模式起报时刻
	 * @param stations 站点集合
	 * @return
	 */
	public List<String> getModelForecatStationChart(
		String picType, String modelType, String domain, String times, String[] stations){
		// Builds one path per station, so at most stations.length images are returned. A null or
		// empty stations array goes straight to the state "2" record.
		List<String> result = new ArrayList<String>();
		FileInputStream fis = null;
		try{
			if(stations != null && stations.length > 0){
				//保存路径
				String dirPath = RzprCommonBean.getParam("picModelRootPath") + RzprCommonBean.getValue(picType) 
					+ times.substring(0,4) + System.getProperty("file.separator")
					+ times + System.getProperty("file.separator");
				//遍历查询特定站点
				for(String station : stations){
					// Products 3G to 3L append a pollutant suffix after the station; any other
					// picType uses the plain name_domain_model_times_station.png form.
					String picPath = dirPath;
					//按污染物区分文件名(SO2、NO2、PM10、CO、O3、PM25)
					if("3G".equals(picType)){
						picPath += (RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" + times + "_" + station + "_SO2" + ".png");
					}else if("3H".equals(picType)){
						picPath += (RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" + times + "_" + station + "_NO2" + ".png");
					}else if("3I".equals(picType)){
						picPath += (RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" + times + "_" + station + "_PM10" + ".png");
					}else if("3J".equals(picType)){
						picPath += (RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" + times + "_" + station + "_CO" + ".png");
					}else if("3K".equals(picType)){
						picPath += (RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" + times + "_" + station + "_O3" + ".png");
					}else if("3L".equals(picType)){
						picPath += (RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" + times + "_" + station + "_PM25" + ".png");
					}else{
						picPath +=(RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" + times + "_" + station + ".png");
					}
					File picFile = new File(picPath);
					// A station whose file is missing is skipped without a record, so callers
					// match records by their station field, not by position.
					if(picFile.exists() && picFile.isFile() && isUnderPicRoot(picFile)){
						JSONObject resultObj = new JSONObject();
						resultObj.put("state", "0");	//代表返回有效数据
						resultObj.put("picType", picType);	//产品编号
						resultObj.put("name", picFile.getName());//气象要素
						resultObj.put("station", station);	//站点
						fis = new FileInputStream(picFile);
						byte[] picFileByte = new byte[fis.available()];
						fis.read(picFileByte);
						fis.close();
						resultObj.put("Byte64", Base64.getMimeEncoder().encodeToString(picFileByte));	//Byte64编码
						resultObj.put("source", modelType);	//源类型
						result.add(resultObj.toString());
					}
				}
			}
			
			//无满足条件的记录
			if(result.size() == 0){
				JSONObject resultObj = new JSONObject();
				resultObj.put("state", "2");
				result.add(resultObj.toString());
			}else{
				JSONObject resultObj = new JSONObject();
				resultObj.put("state", "5");
				resultObj.put("picType", picType);
				resultObj.put("source", modelType);
				resultObj.put("domain",  domain);
				resultObj.put("count", result.size());
				result.add(0, resultObj.toString());
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
			}
		}
		return result;
	}
	
	
	/**
	 * 获取指定时间段内的模式站点预报业务图片
	 * @param picType 产品编号
	 * @param modelType 模式
	 * @param domain 模式分区域
	 * @param times 模式起报时刻
	 * @param stations 站点集合
	 * @param periodStart 时间段开始小时
	 * @param periodEnd 时间段结束小时
	 * @return
	 */
	public List<String> getModelForecatStationChart(
		String picType, String modelType, String domain, String times, String[] stations,
		int periodStart, int periodEnd){
		// Gives the same output shape as the single-time overload, but each station can contribute
		// several images chosen by the period range. Only picTypes 07 and 3N compose paths; any
		// other code leaves picPaths null and ends in the state "2" record.
		List<String> result = new ArrayList<String>();
		FileInputStream fis = null;
		try{
			if(stations != null && stations.length > 0){
				// This day-only format is used by the 3N branch to shift the start date by whole
				// days; the 07 branch does not use it.
				DateFormat format = new SimpleDateFormat("yyyyMMdd");
				String dirPath = RzprCommonBean.getParam("picModelRootPath") + RzprCommonBean.getValue(picType) 
					+ times.substring(0,4) + System.getProperty("file.separator")
					+ times + System.getProperty("file.separator");
				for(String station : stations){
					// Reset for each station, so a station whose range matches no case contributes
					// nothing.
					String[] picPaths = null;
					//07产品：按配置的时间长度与间距逐个时效取图
					if("07".equals(picType)){
						boolean isFirst = true;
						String pathStr = null;
						// Both settings come from RzprCommonBean.getTime and are parsed as
						// integers. A missing or non-numeric value throws NumberFormatException,
						// and the method returns whatever was collected for earlier stations.
						int timeLong = Integer.parseInt(RzprCommonBean.getTime("07TimeLong"));//时间长度
						int timeInterval = Integer.parseInt(RzprCommonBean.getTime("07TimeInterval"));	//时间间距
						// Candidate periods are i * timeInterval for i = 1 to 2 * timeLong,
						// filtered by the inclusive range. For example, timeLong 12, timeInterval
						// 6 and a range of 10 to 30 give 12, 18, 24 and 30.
						for(int i = 1; i <= timeLong * 2; i++){
							if(periodStart <= i * timeInterval && periodEnd >= i * timeInterval){
								String period = null;
								// Padded to three digits, as in getModelForecatChart: a period
								// of 6 gives "006" and 24 gives "024".
								if(i * timeInterval < 10){	//0 至 9
									period = "00"+ i * timeInterval;
								}else if(i * timeInterval < 100){	//10 至 99
									period = "0"+ i * timeInterval;
								}else{	
									period = (i * timeInterval) + "";
								}
								// Paths are joined with commas and split again below, which keeps
								// them apart only while no path contains a comma.
								if(isFirst){
									pathStr = dirPath + RzprCommonBean.getName(picType) 
										+ "_" + domain + "_" + modelType + "_" 
										+ times + "_" + station + "_" 
										+ period + ".png";
									isFirst = false;
								}else{
									pathStr += (","+dirPath + RzprCommonBean.getName(picType) + "_" 
										+ domain + "_" + modelType + "_" + times + "_" + station + "_" + period + ".png");
								}
							}
						}
						// pathStr stays null when no period falls in the range, which leaves
						// picPaths null for this station.
						if(pathStr != null && !"".equals(pathStr)){
							picPaths = pathStr.split(",");
						}
					}else if("3N".equals(picType)){	//3N产品：24、48、72小时时效，每个时效08时与20时两张
						// 3N pictures exist for leads 24, 48 and 72, each as an 08 and a 20 file.
						// Each case below keeps exactly those leads that lie inside [periodStart,
						// periodEnd]: 25 to 47 selects none, while 30 to 60 selects only 48.
						if(periodStart <= 24 && periodEnd >= 24 && periodEnd < 48){
							picPaths = new String[2];
							// The date in the name is the first eight characters of times plus
							// 172800000 ms (two days) for lead 24, followed by hour 08 or 20. Lead
							// 48 adds 259200000 ms (three days) and lead 72 adds 345600000 ms
							// (four days).
							picPaths[0] = dirPath + RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" 
								+ times + "_" + station + "_24_" +
								(format.format(new Date(format.parse(times.substring(0,8)).getTime() + 172800000L)) + "08")
										+ ".png";
							picPaths[1] = dirPath + RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_"
								+ times + "_" + station + "_24_" +
								(format.format(new Date(format.parse(times.substring(0,8)).getTime() + 172800000L)) + "20")
										+ ".png";
						}else if(periodStart <= 24 && periodEnd >= 48 && periodEnd < 72){
							picPaths = new String[4];
							picPaths[0] = dirPath + RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" 
								+ times + "_" + station + "_24_" +
								(format.format(new Date(format.parse(times.substring(0,8)).getTime() + 172800000L)) + "08")
										+ ".png";
							picPaths[1] = dirPath + RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_"
								+ times + "_" + station + "_24_" +
								(format.format(new Date(format.parse(times.substring(0,8)).getTime() + 172800000L)) + "20")
										+ ".png";
							picPaths[2] = dirPath + RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" 
								+ times + "_" + station + "_48_" +
								(format.format(new Date(format.parse(times.substring(0,8)).getTime() + 259200000L)) + "08")
										+ ".png";
							picPaths[3] = dirPath + RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_"
								+ times + "_" + station + "_48_" +
								(format.format(new Date(format.parse(times.substring(0,8)).getTime() + 259200000L)) + "20")
										+ ".png";
						}else if(periodStart <= 24 && periodEnd >= 72){
							// Full coverage gives all six files, ordered by lead and then 08
							// before 20.
							picPaths = new String[6];
							picPaths[0] = dirPath + RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" 
								+ times + "_" + station + "_24_" +
								(format.format(new Date(format.parse(times.substring(0,8)).getTime() + 172800000L)) + "08")
										+ ".png";
							picPaths[1] = dirPath + RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_"
								+ times + "_" + station + "_24_" +
								(format.format(new Date(format.parse(times.substring(0,8)).getTime() + 172800000L)) + "20")
										+ ".png";
							picPaths[2] = dirPath + RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" 
								+ times + "_" + station + "_48_" +
								(format.format(new Date(format.parse(times.substring(0,8)).getTime() + 259200000L)) + "08")
										+ ".png";
							picPaths[3] = dirPath + RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_"
								+ times + "_" + station + "_48_" +
								(format.format(new Date(format.parse(times.substring(0,8)).getTime() + 259200000L)) + "20")
										+ ".png";
							picPaths[4] = dirPath + RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" 
								+ times + "_" + station + "_72_" +
								(format.format(new Date(format.parse(times.substring(0,8)).getTime() + 345600000L)) + "08")
										+ ".png";
							picPaths[5] = dirPath + RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_"
								+ times + "_" + station + "_72_" +
								(format.format(new Date(format.parse(times.substring(0,8)).getTime() + 345600000L)) + "20")
										+ ".png";
						}else if(periodStart > 24 && periodStart <= 48
								&& periodEnd >= 48 && periodEnd < 72){
							// A start after 24 drops lead 24, so only the two files for 48 remain.
							picPaths = new String[2];
							picPaths[0] = dirPath + RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_"
								+ times + "_" + station + "_48_" +
								(format.format(new Date(format.parse(times.substring(0,8)).getTime() + 259200000L)) + "08")
										+ ".png";
							picPaths[1] = dirPath + RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_"
								+ times + "_" + station + "_48_" +
								(format.format(new Date(format.parse(times.substring(0,8)).getTime() + 259200000L)) + "20")
										+ ".png";
						}else if(periodStart > 24 && periodStart <= 48
								&& periodEnd >= 72){
							picPaths = new String[4];
							picPaths[0] = dirPath + RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_"
							+ times + "_" + station + "_48_" +
							(format.format(new Date(format.parse(times.substring(0,8)).getTime() + 259200000L)) + "08")
									+ ".png";
							picPaths[1] = dirPath + RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_"
								+ times + "_" + station + "_48_" +
								(format.format(new Date(format.parse(times.substring(0,8)).getTime() + 259200000L)) + "20")
										+ ".png";
							picPaths[2] = dirPath + RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_"
							+ times + "_" + station + "_72_" +
							(format.format(new Date(format.parse(times.substring(0,8)).getTime() + 345600000L)) + "08")
									+ ".png";
							picPaths[3] = dirPath + RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_"
								+ times + "_" + station + "_72_" +
								(format.format(new Date(format.parse(times.substring(0,8)).getTime() + 345600000L)) + "20")
										+ ".png";
						}else if(periodStart > 48 && periodStart <= 72 && periodEnd >= 72){
							picPaths = new String[2];
							picPaths[0] = dirPath + RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_"
							+ times + "_" + station + "_72_" +
							(format.format(new Date(format.parse(times.substring(0,8)).getTime() + 345600000L)) + "08")
									+ ".png";
							picPaths[1] = dirPath + RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_"
								+ times + "_" + station + "_72_" +
								(format.format(new Date(format.parse(times.substring(0,8)).getTime() + 345600000L)) + "20")
										+ ".png";
						}
					}
					// Each composed path is checked and read on its own, so a station can return
					// anywhere from none to all of its candidate images.
					if(picPaths != null && picPaths.length > 0){
						for(String picPath : picPaths){
							File picFile = new File(picPath);
							if(picFile.exists() && picFile.isFile() && isUnderPicRoot(picFile)){
								JSONObject resultObj = new JSONObject();
								resultObj.put("state", "0");	//代表返回有效数据
								resultObj.put("picType", picType);	//产品编号
								resultObj.put("name", picFile.getName());//气象要素
								resultObj.put("station", station);	//站点
								fis = new FileInputStream(picFile);
								byte[] picFileByte = new byte[fis.available()];
								fis.read(picFileByte);
								fis.close();
								resultObj.put("Byte64", Base64.getMimeEncoder().encodeToString(picFileByte));	//Byte64编码
								resultObj.put("source", modelType);	//源类型
								result.add(resultObj.toString());
							}
						}
					}
				}
				
				
			}
			//无满足条件的记录
			if(result.size() == 0){
				JSONObject resultObj = new JSONObject();
				resultObj.put("state", "2");
				result.add(resultObj.toString());
			}else{
				JSONObject resultObj = new JSONObject();
				resultObj.put("state", "5");
				resultObj.put("picType", picType);
				resultObj.put("source", modelType);
				resultObj.put("domain",  domain);
				resultObj.put("count", result.size());
				result.add(0, resultObj.toString());
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
			}
		}
		return result;
	}
	
	/**
	 * 获取趋势图数据
	 * @param picType
	 * @param modelType
	 * @param domain
	 * @param times
	 * @return
	 */
	public List<String> getQushiChart(String picType, String modelType,
			String domain, String times) {
		// Scans the directory for trend images named element_domain_model_times.png, whose element
		// part contains Qushi. It returns every match for picType codes that have no pollutant
		// filter.
		List<String> result = new ArrayList<String>();
		FileInputStream fis = null;
		try{
			String picDirPath = RzprCommonBean.getParam("picModelRootPath") + RzprCommonBean.getValue(picType)
			+ times.substring(0, 4) + System.getProperty("file.separator") + times + System.getProperty("file.separator");
			File picDirFile = new File(picDirPath);
			if(picDirFile.exists() && picDirFile.isDirectory() && isUnderPicRoot(picDirFile)){
				File[] childrenFiles = picDirFile.listFiles();
				if(childrenFiles != null && childrenFiles.length > 0){
					for(File file : childrenFiles){
						if(file.isFile()){
							String fileName = file.getName();
							String[] nameParts = fileName.split("_"); //[气象要素, 预设区域, 模式, 起报时刻.png]
							// The fourth part must equal times once the extension is cut at its
							// first dot. A fourth part without a dot makes substring throw and
							// ends the scan with partial results.
							if(4 == nameParts.length
									&& nameParts[1].equals(domain)
									&& nameParts[2].equals(modelType)
									&& (nameParts[3].substring(0, nameParts[3].indexOf("."))).equals(times)){
								// pol is the text before Qushi; for example, PM25Qushi gives PM25.
								// A first part without Qushi makes indexOf return -1, substring
								// throws, and the scan stops.
								String pol = nameParts[0].substring(0, nameParts[0].indexOf("Qushi"));
								// Codes 3P to 3U each keep one pollutant: SO2, NO2, PM10, CO, O3
								// and PM25 in that order. Any other picType keeps every matching
								// trend image.
								if(!("3P".equals(picType) && !("SO2".equals(pol)))
									&& !("3Q".equals(picType) && !("NO2".equals(pol)))
									&& !("3R".equals(picType) && !("PM10".equals(pol)))
									&& !("3S".equals(picType) && !("CO".equals(pol)))
									&& !("3T".equals(picType) && !("O3".equals(pol)))
									&& !("3U".equals(picType) && !("PM25".equals(pol)))){
									JSONObject resultObj = new JSONObject();
									resultObj.put("state", "0");	//代表返回有效数据
									resultObj.put("picType", picType);	//产品编号
									resultObj.put("name", fileName);//气象要素
									fis = new FileInputStream(file);
									byte[] picFileByte = new byte[fis.available()];
									fis.read(picFileByte);
									fis.close();
									resultObj.put("Byte64", Base64.getMimeEncoder().encodeToString(picFileByte));	//Byte64编码
									resultObj.put("source", modelType);	//源类型
									result.add(resultObj.toString());
								}
							}
						}
					}
				}
			}
			//无满足条件的记录
			if(result.size() == 0){
				JSONObject resultObj = new JSONObject();
				resultObj.put("state", "2");
				result.add(resultObj.toString());
			}else{
				JSONObject resultObj = new JSONObject();
				resultObj.put("state", "5");
				resultObj.put("picType", picType);
				resultObj.put("source", modelType);
				resultObj.put("domain",  domain);
				resultObj.put("count", result.size());
				result.add(0, resultObj.toString());
			}
		}catch (Exception e) {
			e.printStackTrace();
		} 
		finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
			}
		}
		return result;
	}
	
	/**
	 * 获取MCEF数据（产品编号：4N、4O）
	 * @param picType 产品编号
	 * @param domain	预设区域
	 * @param times 起报时刻
	 * @param stations 站点集合
	 * @return
	 */
	public List<String> getMCEFChart(String picType, String domain, String times, String[] stations){
		// The source is fixed to MCEF in both the records and the header, and no model type enters
		// the file name.
		List<String> result = new ArrayList<String>();
		FileInputStream fis = null;
		try{
			if(stations != null && stations.length > 0){
				for(String station : stations){
					String picPath = RzprCommonBean.getParam("picModelRootPath") + RzprCommonBean.getValue(picType) 
						+ times.substring(0,4) + System.getProperty("file.separator")
						+ times + System.getProperty("file.separator");
					// Only 4N and 4O add a file name. For any other picType, picPath stays the
					// directory itself, which fails isFile, so no record is produced.
					if("4N".equals(picType)){	//SO2、NO2、CO
						picPath += (RzprCommonBean.getName(picType) + 
							"_" + domain + "_" + times + "_" + station + "_SO2-NO2-CO" + ".png");
					}else if("4O".equals(picType)){	//PM2.5、PM10、O3
						picPath += (RzprCommonBean.getName(picType) + 
							"_" + domain + "_" + times + "_" + station + "_PM25-PM10-O3" + ".png");
					}
					File picFile = new File(picPath);
					if(picFile.exists() && picFile.isFile() && isUnderPicRoot(picFile)){
						JSONObject resultObj = new JSONObject();
						resultObj.put("state", "0");	//代表返回有效数据
						resultObj.put("picType", picType);	//产品编号
						resultObj.put("name", picFile.getName());//气象要素
						resultObj.put("station", station);	//站点
						// These records also carry domain, which most other methods put only in
						// the header.
						resultObj.put("domain", domain);
						fis = new FileInputStream(picFile);
						byte[] picFileByte = new byte[fis.available()];
						fis.read(picFileByte);
						fis.close();
						resultObj.put("Byte64", Base64.getMimeEncoder().encodeToString(picFileByte));	//Byte64编码
						resultObj.put("source", "MCEF");	//源类型
						result.add(resultObj.toString());
					}
				}
			}
			
			//无满足条件的记录
			if(result.size() == 0){
				JSONObject resultObj = new JSONObject();
				resultObj.put("state", "2");
				result.add(resultObj.toString());
			}else{
				JSONObject resultObj = new JSONObject();
				resultObj.put("state", "5");
				resultObj.put("picType", picType);
				resultObj.put("source", "MCEF");
				resultObj.put("domain",  domain);
				resultObj.put("count", result.size());
				result.add(0, resultObj.toString());
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
			}
		}
		return result;
	}
	
	/**
	 * 根据时间段、产品编号读取格点分析图
	 * @param picType
	 * @param modelType
	 * @param domain
	 * @param timesStart
	 * @param timesEnd
	 * @return
	 */
	public List<String> getOptInterChart(String picType, String modelType,
			String domain, String timesStart, String timesEnd) {
		// Paths here are driven by a date range: one candidate per day or per hour between
		// timesStart and timesEnd, both inclusive.
		List<String> result = new ArrayList<String>();
		FileInputStream fis = null;
		try{
			// Stays empty for picTypes outside 4P to 4U and the six hourly codes, which then
			// yields the state "2" record.
			List<String> pathList = new ArrayList<String>();
			String picRootPath = RzprCommonBean.getParam("picModelRootPath");
			char[] picTypeStrs = picType.toCharArray();
			DateFormat format = new SimpleDateFormat("yyyyMMddHH");
			// Keeps the first character of domain and drops leading zeros from the numeric rest;
			// for example, d02 becomes d2. A non-numeric rest throws NumberFormatException. The
			// normalised value is used in paths, names and the returned records.
			domain = domain.substring(0, 1) 
				+ Integer.parseInt(domain.substring(1, domain.length()));
			//图片名称
			String picName = RzprCommonBean.getName(picType) + domain + "_";
			// Both bounds use the yyyyMMddHH pattern. A start after the end composes no paths and
			// leads to the state "2" record.
			long startTime = format.parse(timesStart).getTime();
			long endTime = format.parse(timesEnd).getTime();
			//4P至4U：按天读取
			if(('4' == picTypeStrs[0] && 'P' <= picTypeStrs[1] && 'U' >= picTypeStrs[1])){
				DateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
				// Formatting to yyyyMMdd and parsing back truncates each bound to local midnight,
				// so the hours are ignored and both end days are included.
				startTime = dayFormat.parse(dayFormat.format(new Date(startTime))).getTime();
				endTime = dayFormat.parse(dayFormat.format(new Date(endTime))).getTime();
				// Steps one day (86400000 ms) at a time. Each day's image sits in a folder named
				// by that day and carries _CST before the extension.
				for(long timeTmp = startTime; timeTmp <= endTime; timeTmp += 86400000L){
					String picPath = picRootPath + RzprCommonBean.getValue(picType) + domain + System.getProperty("file.separator")
						+ dayFormat.format(new Date(timeTmp)) + System.getProperty("file.separator") + picName + dayFormat.format(new Date(timeTmp)) + "_CST" + ".png";
					pathList.add(picPath);
				}
			}else if("3V".equals(picType)	//按小时读取
				|| "3Z".equals(picType) || "43".equals(picType) || "47".equals(picType)
				|| "4B".equals(picType) || "4F".equals(picType)){
				// Hourly products step 3600000 ms, so with both ends inclusive, hour 00 to hour 00
				// of the next day gives 25 candidates.
				for(long timeTmp = startTime; timeTmp <= endTime; timeTmp += 3600000L){
					String picPath = picRootPath + RzprCommonBean.getValue(picType) + domain + System.getProperty("file.separator")
						+ format.format(new Date(timeTmp)) + System.getProperty("file.separator") + picName + format.format(new Date(timeTmp)) + "_CST" + ".png";
					pathList.add(picPath);
				}
			}
			
			// Whether the header or state "2" is returned depends on whether any path was
			// composed, not on whether a file was found. The state "5" header can therefore carry
			// a count of 0.
			if(pathList != null && pathList.size() > 0){
				for(String path : pathList){
					File file = new File(path);
					// Existence and the root check alone decide inclusion; records keep the order
					// of pathList, oldest first.
					if(file.exists() && isUnderPicRoot(file)){
						JSONObject resultObj = new JSONObject();
						resultObj.put("state", "0");	//代表返回有效数据
						resultObj.put("picType", picType);	//产品编号
						resultObj.put("name", file.getName());//气象要素
						resultObj.put("domain",  domain);
						fis = new FileInputStream(file);
						byte[] picFileByte = new byte[fis.available()];
						fis.read(picFileByte);
						fis.close();
						resultObj.put("Byte64", Base64.getMimeEncoder().encodeToString(picFileByte));	//Byte64编码
						resultObj.put("source", modelType);	//源类型
						result.add(resultObj.toString());
					}
				}
				
				JSONObject resultObj = new JSONObject();
				resultObj.put("state", "5");
				resultObj.put("picType", picType);
				resultObj.put("source", modelType);
				resultObj.put("domain",  domain);
				resultObj.put("count", result.size());
				result.add(0, resultObj.toString());
			}else{
				JSONObject resultObj = new JSONObject();
				resultObj.put("state", "2");
				result.add(resultObj.toString());
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
			}
		}
		return result;
	}
	
}
