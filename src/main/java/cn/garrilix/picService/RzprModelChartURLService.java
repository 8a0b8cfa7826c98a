/*
 * Finds forecast and observation pictures that already exist on disk and reports each one as a
 * JSON string for a caller to display. Every public method builds candidate file paths from a
 * picture type, model, domain and run time (a yyyyMMddHH string), and keeps only the paths whose
 * file exists. Each returns a list whose first entry is a summary with state "5" and a count, or a
 * single entry with state "2" when nothing matched. Directory prefixes and file-name prefixes come
 * from RzprCommonBean lookups keyed by the picture type and by configured root paths. The methods
 * share no state, so they can be called in any order.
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

/**
 * Holds no fields; each method works only from its arguments, RzprCommonBean lookups and the file
 * system, and creates its own date formats per call.
 */
public class RzprModelChartURLService {

    public RzprModelChartURLService() {
    }

    /**
     * Lists the grid pictures of one model run whose lead hour lies within periodStart to
     * periodEnd inclusive. The first two characters of picType choose one of three lead-hour
     * schedules, and a type matching none of them yields only the state "2" entry. Each file is
     * named getName(picType)_domain_modelType_times_period.png, where period is the lead hour
     * padded to three digits.
     */
    public List<String> getModelForecatChart(String picType, String modelType, String domain, String times, int periodStart, int periodEnd) {
        List<String> result = new ArrayList<String>();
        try {
            // The branches below test picTypes[0] and picTypes[1] as character ranges, so for
            // example "32" and "4W" fall into the hourly schedule while "37" and "51" fall into
            // the daily one; "3A", "3D", "3E" and "4Z" are matched as exact strings.
            char[] picTypes = picType.toCharArray();
            // relative URL directory
            String dirPath = RzprCommonBean.getValue(picType) + times.substring(0, 4) + "/" + times + "/";
            // directory on disk
            String realPath = RzprCommonBean.getParam("picModelRootPath") + RzprCommonBean.getValue(picType) + times.substring(0, 4) + System.getProperty("file.separator") + times + System.getProperty("file.separator");
            // hourly pictures
            if (((('3' == picTypes[0]) && ('0' <= picTypes[1] && '5' >= picTypes[1])) || "3C".equals(picType))
                    || (('4' == picTypes[0]) && ('V' <= picTypes[1] && 'Y' >= picTypes[1]))
                    || ('0' == picTypes[0] && (('8' <= picTypes[1] && '9' >= picTypes[1]) || ('A' == picTypes[1])))) {
                // The same format both parses times and formats the result, so picTime has the
                // same yyyyMMddHH shape as the run time.
                DateFormat hourFormat = new SimpleDateFormat("yyyyMMddHH");
                // Lead hours 4 through 172 are tried one by one and only those inside the
                // requested range are probed; a range lying wholly outside 4..172 therefore finds
                // nothing.
                for (int i = 4; i <= 172; i++) {
                    if (periodStart <= i && periodEnd >= i) {
                        String period = null;
                        // Pads to three digits to match the file names: 7 gives "007", 45 gives
                        // "045" and 120 stays "120".
                        if (i < 10) {
                            period = "00" + i;
                        } else if (i < 100) {
                            period = "0" + i;
                        } else {
                            period = i + "";
                        }
                        // The file is checked under realPath on disk but reported under dirPath,
                        // so the URL is relative and uses "/" separators.
                        String picName = RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" + times + "_" + period + ".png";
                        String picPath = dirPath + picName;
                        File file = new File(realPath + picName);
                        // Missing lead hours are skipped silently, so the list can have gaps;
                        // entries appear in ascending lead-hour order.
                        if (file.exists()) {
                            JSONObject resultObj = new JSONObject();
                            resultObj.put("state", "0");
                            resultObj.put("picType", picType);
                            resultObj.put("name", picName);
                            // picTime is the valid time: the run time plus i hours of 3600000 ms
                            // each, so a run at hour 00 with i = 30 gives hour 06 of the next day.
                            resultObj.put("picTime", hourFormat.format(new Date(hourFormat.parse(times).getTime() + (3600000l * i))));
                            resultObj.put("source", modelType);
                            resultObj.put("URL", picPath);
                            result.add(resultObj.toString());
                        }
                    }
                }
            // daily pictures
            } else if ((('3' == picTypes[0]) && ('6' <= picTypes[1] && '9' >= picTypes[1])) || "3A".equals(picType) || "3D".equals(picType) || "3E".equals(picType) || "4Z".equals(picType) || (('5' == picTypes[0]) && ('0' <= picTypes[1] && '2' >= picTypes[1]))) {
                DateFormat hourFormat = new SimpleDateFormat("yyyyMMddHH");
                DateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
                // Seven daily pictures at lead hours 4 + 24·i, that is 4, 28, 52, 76, 100, 124 and
                // 148; each is probed only when inside periodStart..periodEnd, so periodStart 20
                // and periodEnd 80 keep 28, 52 and 76.
                for (int i = 0; i < 7; i++) {
                    if (periodStart <= (4 + i * 24) && periodEnd >= (4 + i * 24)) {
                        String period = null;
                        if ((4 + i * 24) < 10) {
                            period = "00" + (4 + i * 24);
                        } else if ((4 + i * 24) < 100) {
                            period = "0" + (4 + i * 24);
                        } else {
                            period = (4 + i * 24) + "";
                        }
                        String picName = RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" + times + "_" + period + ".png";
                        String picPath = dirPath + picName;
                        File file = new File(realPath + picName);
                        if (file.exists()) {
                            JSONObject resultObj = new JSONObject();
                            resultObj.put("state", "0");
                            resultObj.put("picType", picType);
                            resultObj.put("name", picName);
                            // Unlike the hourly case, picTime keeps only the day: a run at hour 12
                            // with lead 28 lands at hour 16 of the next day and is reported as
                            // that day in yyyyMMdd form.
                            resultObj.put("picTime", dayFormat.format(new Date(hourFormat.parse(times).getTime() + (3600000l * (4 + i * 24)))));
                            resultObj.put("source", modelType);
                            resultObj.put("URL", picPath);
                            result.add(resultObj.toString());
                        }
                    }
                }
            // three-hourly pictures
            } else if (('0' == picTypes[0]) && ('0' <= picTypes[1] && '5' >= picTypes[1])) {
                DateFormat hourFormat = new SimpleDateFormat("yyyyMMddHH");
                DateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
                // Fifty-six lead hours spaced three apart, 0, 3, 6 up to 165; lead 0 is the run
                // time itself and gives period "000".
                for (int i = 0; i < 56; i++) {
                    if (periodStart <= (i * 3) && periodEnd >= (i * 3)) {
                        String period = null;
                        if ((i * 3) < 10) {
                            period = "00" + (i * 3);
                        } else if ((i * 3) < 100) {
                            period = "0" + (i * 3);
                        } else {
                            period = (i * 3) + "";
                        }
                        String picName = RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" + times + "_" + period + ".png";
                        String picPath = dirPath + picName;
                        File file = new File(realPath + picName);
                        if (file.exists()) {
                            JSONObject resultObj = new JSONObject();
                            resultObj.put("state", "0");
                            resultObj.put("picType", picType);
                            resultObj.put("name", picName);
                            // As in the daily branch, picTime is reported as yyyyMMdd, so several
                            // three-hourly pictures on one day share the same picTime.
                            resultObj.put("picTime", dayFormat.format(new Date(hourFormat.parse(times).getTime() + (3600000l * (i * 3)))));
                            resultObj.put("source", modelType);
                            resultObj.put("URL", picPath);
                            result.add(resultObj.toString());
                        }
                    }
                }
            }
            // Reached by every branch, including a picType that matched no schedule, which ends
            // here with only the state "2" entry.
            if (result.size() == 0) {
                JSONObject resultObj = new JSONObject();
                resultObj.put("state", "2");
                result.add(resultObj.toString());
            } else {
                // summary entry goes first
                JSONObject resultObj = new JSONObject();
                resultObj.put("state", "5");
                resultObj.put("picType", picType);
                resultObj.put("source", modelType);
                resultObj.put("domain", domain);
                // count is read before the summary is inserted, so it counts only picture entries:
                // three pictures give count 3 and a list of four strings.
                resultObj.put("count", result.size());
                result.add(0, resultObj.toString());
            }
        } catch (Exception e) {
            // Any exception, such as from a times value shorter than four characters or a
            // one-character picType starting with '3', is printed, and the list built so far is
            // returned without the summary or the state "2" entry.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Lists per-station pictures for several lead hours of one run; only picType "07" produces
     * candidate paths, so any other type returns just the state "2" entry. The lead hours are i ×
     * timeInterval for i from 1 to twice timeLong, both read from RzprCommonBean.getTime, and only
     * those within periodStart..periodEnd are kept. Entries are grouped by station in the order of
     * the stations array.
     */
    public List<String> getModelForecatStationChart(String picType, String modelType, String domain, String times, String[] stations, int periodStart, int periodEnd) {
        List<String> result = new ArrayList<String>();
        try {
            // A null or empty stations array skips all lookups and yields only the state "2"
            // entry.
            if (stations != null && stations.length > 0) {
                String dirPath = RzprCommonBean.getValue(picType) + times.substring(0, 4) + "/" + times + "/";
                String realPath = RzprCommonBean.getParam("picModelRootPath") + RzprCommonBean.getValue(picType) + times.substring(0, 4) + System.getProperty("file.separator") + times + System.getProperty("file.separator");
                for (String station : stations) {
                    String[] realPaths = null;
                    String[] picPaths = null;
                    if ("07".equals(picType)) {
                        boolean isFirst = true;
                        String pathStr = null;
                        String realPathStr = null;
                        // Both getTime values must be integer strings; a non-numeric value throws
                        // NumberFormatException, which ends the whole call in the catch with
                        // whatever was collected and no summary.
                        int timeLong = Integer.parseInt(RzprCommonBean.getTime("07TimeLong"));
                        int timeInterval = Integer.parseInt(RzprCommonBean.getTime("07TimeInterval"));
                        // Example: with timeLong 2 and timeInterval 3 the loop tries i = 1..4,
                        // lead hours 3, 6, 9 and 12; periodStart 5 and periodEnd 10 keep 6 and 9.
                        for (int i = 1; i <= timeLong * 2; i++) {
                            if (periodStart <= (i * timeInterval) && periodEnd >= (i * timeInterval)) {
                                String period = null;
                                // Pads the lead hour to three digits, as getModelForecatChart does:
                                // 6 becomes "006" and 12 becomes "012".
                                if ((i * timeInterval) < 10) {
                                    period = "00" + (i * timeInterval);
                                } else if ((i * timeInterval) < 100) {
                                    period = "0" + (i * timeInterval);
                                } else {
                                    period = (i * timeInterval) + "";
                                }
                                // comma-separated path lists, split below
                                if (isFirst) {
                                    // The file name is
                                    // getName(picType)_domain_modelType_times_station_period.png,
                                    // the grid-picture pattern with the station inserted before
                                    // the lead hour.
                                    pathStr = dirPath + RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" + times + "_" + station + "_" + period + ".png";
                                    realPathStr = realPath + RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" + times + "_" + station + "_" + period + ".png";
                                    isFirst = false;
                                } else {
                                    pathStr += "," + dirPath + RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" + times + "_" + station + "_" + period + ".png";
                                    realPathStr += "," + realPath + RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" + times + "_" + station + "_" + period + ".png";
                                }
                            }
                        }
                        // pathStr stays null when no lead hour fell in the range, leaving
                        // realPaths null so this station adds nothing.
                        if (pathStr != null && !"".equals(pathStr)) {
                            // Both strings were appended in the same order, so index i of picPaths
                            // is the URL of the file at index i of realPaths.
                            picPaths = pathStr.split(",");
                            realPaths = realPathStr.split(",");
                        }
                    }
                    if (realPaths != null && realPaths.length > 0) {
                        for (int i = 0; i < realPaths.length; i++) {
                            File picFile = new File(realPaths[i]);
                            // isFile() excludes a directory that happens to carry the expected
                            // name.
                            if (picFile.exists() && picFile.isFile()) {
                                JSONObject resultObj = new JSONObject();
                                resultObj.put("state", "0");
                                resultObj.put("picType", picType);
                                resultObj.put("name", picFile.getName());
                                // Each entry carries its station so the caller can group pictures;
                                // unlike getModelForecatChart, no picTime is set.
                                resultObj.put("station", station);
                                resultObj.put("source", modelType);
                                resultObj.put("URL", picPaths[i]);
                                result.add(resultObj.toString());
                            }
                        }
                    }
                }
            }
            if (result.size() == 0) {
                JSONObject resultObj = new JSONObject();
                resultObj.put("state", "2");
                result.add(resultObj.toString());
            } else {
                JSONObject resultObj = new JSONObject();
                resultObj.put("state", "5");
                resultObj.put("picType", picType);
                resultObj.put("source", modelType);
                resultObj.put("domain", domain);
                resultObj.put("count", result.size());
                result.add(0, resultObj.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Looks up one picture per station for a run, without lead hours: the file name ends with the
     * station and, for picTypes "3G" to "3L", a pollutant suffix. A station whose file is missing
     * is skipped, so the summary count can be smaller than stations.length.
     */
    public List<String> getModelForecatStationChart(String picType, String modelType, String domain, String times, String[] stations) {
        List<String> result = new ArrayList<String>();
        try {
            if (stations != null && stations.length > 0) {
                String dirPath = RzprCommonBean.getValue(picType) + times.substring(0, 4) + "/" + times + "/";
                String realPath = RzprCommonBean.getParam("picModelRootPath") + RzprCommonBean.getValue(picType) + times.substring(0, 4) + System.getProperty("file.separator") + times + System.getProperty("file.separator");
                for (String station : stations) {
                    // Here picPath is the on-disk path and path the relative URL; both get the
                    // same file name appended, so they differ only in their prefix.
                    String picPath = realPath;
                    String path = dirPath;

                    // pollutant-specific file name suffix
                    if ("3G".equals(picType)) {
                        picPath += RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" + times + "_" + station + "_SO2" + ".png";
                        path += RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" + times + "_" + station + "_SO2" + ".png";
                    } else if ("3H".equals(picType)) {
                        picPath += RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" + times + "_" + station + "_NO2" + ".png";
                        path += RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" + times + "_" + station + "_NO2" + ".png";
                    } else if ("3I".equals(picType)) {
                        picPath += RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" + times + "_" + station + "_PM10" + ".png";
                        path += RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" + times + "_" + station + "_PM10" + ".png";
                    } else if ("3J".equals(picType)) {
                        picPath += RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" + times + "_" + station + "_CO" + ".png";
                        path += RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" + times + "_" + station + "_CO" + ".png";
                    } else if ("3K".equals(picType)) {
                        picPath += RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" + times + "_" + station + "_O3" + ".png";
                        path += RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" + times + "_" + station + "_O3" + ".png";
                    } else if ("3L".equals(picType)) {
                        picPath += RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" + times + "_" + station + "_PM25" + ".png";
                        path += RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" + times + "_" + station + "_PM25" + ".png";
                    } else {
                        // Any picType other than "3G" to "3L" is looked up with no suffix; if no
                        // such file exists the station is simply skipped.
                        picPath += RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" + times + "_" + station + ".png";
                        path += RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" + times + "_" + station + ".png";
                    }
                    File picFile = new File(picPath);
                    if (picFile.exists() && picFile.isFile()) {
                        JSONObject resultObj = new JSONObject();
                        resultObj.put("state", "0");
                        resultObj.put("picType", picType);
                        resultObj.put("name", picFile.getName());
                        resultObj.put("station", station);
                        resultObj.put("source", modelType);
                        // The URL is the dirPath-based relative path with "/" separators, matching
                        // getModelForecatChart.
                        resultObj.put("URL", path);
                        result.add(resultObj.toString());
                    }
                }
            }
            if (result.size() == 0) {
                JSONObject resultObj = new JSONObject();
                resultObj.put("state", "2");
                result.add(resultObj.toString());
            } else {
                JSONObject resultObj = new JSONObject();
                resultObj.put("state", "5");
                resultObj.put("picType", picType);
                resultObj.put("source", modelType);
                resultObj.put("domain", domain);
                resultObj.put("count", result.size());
                result.add(0, resultObj.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Lists observation pictures hour by hour between timesStart and timesEnd, both yyyyMMddHH and
     * inclusive, from the download tree laid out as root/year/month/day/getValue(picType). If
     * timesStart is after timesEnd no file is probed and the state "2" entry is returned.
     */
    public List<String> getMeteorologicalCenterLive(String picType, String timesStart, String timesEnd) {
        List<String> picList = new ArrayList<String>();
        try {
            DateFormat format = new SimpleDateFormat("yyyyMMddHH");
            String source = null;
            // Comparing millisecond values lets the loop below run only for a non-empty range; a
            // parse failure on either bound goes to the catch.
            if (format.parse(timesStart).getTime() <= format.parse(timesEnd).getTime()) {
                String times = timesStart;
                String fireTimes = null;
                // step through the range hour by hour
                do {
                    // The directory is recomputed every hour, so a range crossing midnight reads
                    // from the next day's folder.
                    String picPath = RzprCommonBean.getParam("picDownloadRootPath") + times.substring(0, 4) + System.getProperty("file.separator") + times.substring(4, 6) + System.getProperty("file.separator") + times.substring(6, 8) + System.getProperty("file.separator") + RzprCommonBean.getValue(picType);
                    if ("95".equals(picType)) {
                        picPath += "Realtime_Cloud" + "_" + times + ".png";
                    } else if ("96".equals(picType)) {
                        picPath += "Realtime_Vapor" + "_" + times + ".png";
                    } else if ("A0".equals(picType)) {
                        // Fire pictures are named by day; fireTimes remembers the last day probed,
                        // so only the first hour of each day in the range is looked up and the
                        // remaining hours of that day are skipped.
                        if (times.substring(0, 8).equals(fireTimes)) {
                            times = format.format(new Date(format.parse(times).getTime() + 3600000l));
                            // continue in a do-while jumps to the loop condition, so times is
                            // advanced first; without that the same hour would be probed forever.
                            continue;
                        } else {
                            fireTimes = times.substring(0, 8);
                            picPath += "Realtime_Fire" + "_" + times.substring(0, 8) + ".png";
                        }
                    } else {
                        picPath += "Realtime" + "_" + times + ".png";
                    }
                    File picFile = new File(picPath);
                    if (picFile.exists() && picFile.isFile()) {
                        JSONObject resultObj = new JSONObject();
                        resultObj.put("state", "0");
                        resultObj.put("picType", picType);
                        resultObj.put("name", picFile.getName());
                        resultObj.put("picTime", times);
                        // Unlike the model charts, this URL is built with the platform file
                        // separator, so on a system whose separator is a backslash it contains
                        // backslashes.
                        resultObj.put("URL", times.substring(0, 4) + System.getProperty("file.separator") + times.substring(4, 6) + System.getProperty("file.separator") + times.substring(6, 8) + System.getProperty("file.separator") + RzprCommonBean.getValue(picType) + picFile.getName());
                        char[] picTypes = picType.toCharArray();
                        // The source label is chosen from fixed two-character ranges of picType,
                        // such as '9' followed by 0-9 or A-G; a type outside every range gets no
                        // source key.
                        if ((('9' == picTypes[0]) && (('0' <= picTypes[1] && '9' >= picTypes[1]) || ('A' <= picTypes[1] && 'G' >= picTypes[1])))
                                || "A0".equals(picType)) {
                            resultObj.put("source", "中国国家气象中心");
                        } else if ("9H".equals(picType)) {
                            resultObj.put("source", "欧洲中期天气预报中心");
                        } else if ((('9' == picTypes[0]) && ('I' <= picTypes[1] && 'U' >= picTypes[1])) || (('A' == picTypes[0]) && ('I' <= picTypes[1] && 'L' >= picTypes[1]))) {
                            resultObj.put("source", "韩国气象厅");
                        } else if (('9' == picTypes[0]) && ('V' <= picTypes[1] && 'Z' >= picTypes[1])) {
                            resultObj.put("source", "日本气象厅");
                        } else if (('A' == picTypes[0]) && ('1' <= picTypes[1] && '7' >= picTypes[1])) {
                            resultObj.put("source", "美国国家环境预报中心");
                        } else if (('A' == picTypes[0]) && ('8' <= picTypes[1] && '9' >= picTypes[1] || ('A' <= picTypes[1] && 'H' >= picTypes[1]))) {
                            resultObj.put("source", "台湾中央气象局");
                        }
                        // optString returns null when no label was set; source ends up holding the
                        // label of the last picture added, which the summary reports.
                        source = resultObj.optString("source", null);
                        picList.add(resultObj.toString());
                    }
                    // Advancing through parse and format keeps times in yyyyMMddHH form; one step
                    // from hour 23 rolls over to hour 00 of the next day.
                    times = format.format(new Date(format.parse(times).getTime() + 3600000l));
                } while (format.parse(times).getTime() <= format.parse(timesEnd).getTime());
            }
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
            e.printStackTrace();
        }
        return picList;
    }

    /**
     * Lists forecast pictures downloaded for run time times by scanning the day folder
     * root/year/month/day/getValue(picType) instead of building names. Files named
     * Forecast_times_period.ext are kept when period lies in periodStart..periodEnd, except for
     * "DI", whose files are Forecast_date.ext and are kept when their day lies within the days
     * covered by the lead-hour range. Entries follow the order listFiles returns, which is not
     * guaranteed to be sorted.
     */
    public List<String> getDownloadForecastLive(String picType, String times, int periodStart, int periodEnd) {
        List<String> picList = new ArrayList<String>();
        try {
            String source = null;
            // A reversed range skips the scan and returns the state "2" entry.
            if (periodStart <= periodEnd) {
                String picPath = RzprCommonBean.getParam("picDownloadRootPath") + times.substring(0, 4) + System.getProperty("file.separator") + times.substring(4, 6) + System.getProperty("file.separator") + times.substring(6, 8) + System.getProperty("file.separator") + RzprCommonBean.getValue(picType);
                File picDirFile = new File(picPath);
                if (picDirFile.exists() && picDirFile.isDirectory()) {
                    File[] picFiles = picDirFile.listFiles();
                    // listFiles returns null when the directory cannot be read; that case and an
                    // empty folder both end with the state "2" entry.
                    if (picFiles != null && picFiles.length > 0) {
                        DateFormat format = new SimpleDateFormat("yyyyMMddHH");
                        DateFormat dayFormat = null;
                        long startTime = 0, endTime = 0;
                        // "DI" pictures are filtered by day range
                        if ("DI".equals(picType)) {
                            dayFormat = new SimpleDateFormat("yyyyMMdd");
                            // Formatting to yyyyMMdd and parsing back truncates to midnight, so
                            // startTime and endTime are the starts of the days holding run time +
                            // periodStart and run time + periodEnd hours; a run at hour 12 with
                            // periodEnd 30 reaches hour 18 of the next day, so endTime is midnight
                            // of that day.
                            startTime = dayFormat.parse(dayFormat.format(new Date(format.parse(times).getTime() + 3600000l * periodStart))).getTime();
                            endTime = dayFormat.parse(dayFormat.format(new Date(format.parse(times).getTime() + 3600000l * periodEnd))).getTime();
                        }
                        for (File file : picFiles) {
                            if (file.isFile()) {
                                String picName = file.getName();
                                // Splitting on "_" gives the parts counted below; a name with an
                                // extra underscore has a different part count and is ignored.
                                String[] picPartNames = picName.split("_");
                                if (picPartNames != null
                                        && (("DI".equals(picType) && picPartNames.length == 2) || (picPartNames.length == 3))
                                        && "Forecast".equals(picPartNames[0])) {
                                    if (!"DI".equals(picType) && !times.equals(picPartNames[1])) {
                                    }
                                    if ("DI".equals(picType)) {
                                        // picDate is the second part up to its first dot, and its
                                        // first eight characters are read as yyyyMMdd; a part with
                                        // no dot makes substring throw, which ends the whole call
                                        // in the catch.
                                        String picDate = picPartNames[1].substring(0, picPartNames[1].indexOf("."));
                                        long current = dayFormat.parse(picDate.substring(0, 8)).getTime();
                                        // Both bounds are inclusive, and current is also a
                                        // midnight value, so a file dated on the end day is kept.
                                        if (current >= startTime && current <= endTime) {
                                            JSONObject resultObj = new JSONObject();
                                            resultObj.put("state", "0");
                                            resultObj.put("picType", picType);
                                            resultObj.put("name", picName);
                                            resultObj.put("picTime", picDate);
                                            resultObj.put("URL", times.substring(0, 4) + System.getProperty("file.separator") + times.substring(4, 6) + System.getProperty("file.separator") + times.substring(6, 8) + System.getProperty("file.separator") + RzprCommonBean.getValue(picType) + file.getName());
                                            resultObj.put("source", "英国天气在线");
                                            source = resultObj.getString("source");
                                            picList.add(resultObj.toString());
                                        }
                                    } else {
                                        // The third part before its dot is the lead hour, parsed
                                        // as an integer, so "024.png" gives 24; a non-numeric part
                                        // throws and ends the call.
                                        int period = Integer.parseInt(picPartNames[2].substring(0, picPartNames[2].indexOf(".")));
                                        if (period >= periodStart && period <= periodEnd && (picPartNames.length == 3) && "Forecast".equals(picPartNames[0]) && times.equals(picPartNames[1])) {
                                            JSONObject resultObj = new JSONObject();
                                            resultObj.put("state", "0");
                                            resultObj.put("picType", picType);
                                            resultObj.put("name", picName);
                                            // picTime is the run time plus the lead hour,
                                            // formatted yyyyMMddHH as in the hourly grid charts.
                                            resultObj.put("picTime", format.format(new Date(format.parse(times).getTime() + 3600000l * period)));
                                            resultObj.put("URL", times.substring(0, 4) + System.getProperty("file.separator") + times.substring(4, 6) + System.getProperty("file.separator") + times.substring(6, 8) + System.getProperty("file.separator") + RzprCommonBean.getValue(picType) + file.getName());
                                            char[] picTypes = picType.toCharArray();
                                            // The source label follows the same range scheme as
                                            // getMeteorologicalCenterLive, but over types starting
                                            // with 'C' and 'D'.
                                            if ((('C' == picTypes[0]) && ('1' <= picTypes[1] && '9' >= picTypes[1]))
                                                    || "DJ".equals(picType)) {
                                                resultObj.put("source", "中国国家气象中心");
                                            } else if ("C0".equals(picType)) {
                                                resultObj.put("source", "欧洲中期天气预报中心");
                                            } else if ((('C' == picTypes[0]) && ('A' <= picTypes[1] && 'L' >= picTypes[1])) || "DK".equals(picType)) {
                                                resultObj.put("source", "韩国气象厅");
                                            } else if (('C' == picTypes[0]) && ('M' <= picTypes[1] && 'P' >= picTypes[1])) {
                                                resultObj.put("source", "日本气象厅");
                                            } else if ((('C' == picTypes[0]) && ('Q' <= picTypes[1] && 'W' >= picTypes[1]))) {
                                                resultObj.put("source", "美国国家环境预报中心");
                                            } else if ((('C' == picTypes[0]) && ('X' <= picTypes[1] && 'Z' >= picTypes[1]))
                                                    || (('D' == picTypes[0]) && ('0' <= picTypes[1] && '7' >= picTypes[1]))) {
                                                resultObj.put("source", "香港天文台");
                                            } else if (('D' == picTypes[0]) && ('8' <= picTypes[1] && '9' >= picTypes[1] || ('A' <= picTypes[1] && 'H' >= picTypes[1]))) {
                                                resultObj.put("source", "台湾中央气象局");
                                            }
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
            e.printStackTrace();
        }
        return picList;
    }

    /**
     * Looks up the single GIF of a run, named getName(picType)_domain_modelType_times.gif, and
     * returns it after the summary entry, or only the state "2" entry when it is missing.
     */
    public List<String> getQushiChart(String picType, String modelType, String domain, String times) {
        List<String> result = new ArrayList<String>();
        try {
            String picFilePath = RzprCommonBean.getParam("picModelRootPath") + RzprCommonBean.getValue(picType) + times.substring(0, 4) + System.getProperty("file.separator") + times + System.getProperty("file.separator") + RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" + times + ".gif";
            File picFile = new File(picFilePath);
            if (picFile.exists() && picFile.isFile()) {
                // This URL uses the platform file separator, unlike the "/" used by the PNG chart
                // methods.
                String picPath = RzprCommonBean.getValue(picType) + times.substring(0, 4) + System.getProperty("file.separator") + times + System.getProperty("file.separator") + RzprCommonBean.getName(picType) + "_" + domain + "_" + modelType + "_" + times + ".gif";
                JSONObject resultObj = new JSONObject();
                resultObj.put("state", "0");
                resultObj.put("picType", picType);
                resultObj.put("name", picFile.getName());
                resultObj.put("picTime", times);
                resultObj.put("source", modelType);
                resultObj.put("URL", picPath);
                result.add(resultObj.toString());
            }
            // result holds at most one picture here, so the summary count is 1 whenever a summary
            // is written.
            if (result.size() == 0) {
                JSONObject resultObj = new JSONObject();
                resultObj.put("state", "2");
                result.add(resultObj.toString());
            } else {
                JSONObject resultObj = new JSONObject();
                resultObj.put("state", "5");
                resultObj.put("picType", picType);
                resultObj.put("source", modelType);
                resultObj.put("domain", domain);
                resultObj.put("count", result.size());
                result.add(0, resultObj.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
