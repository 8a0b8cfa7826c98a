/*
 * Sends picContent requests over a fresh WebSocket connection each time and checks the frames that
 * come back in order. For each family, and within it for each model and domain pair, the reply
 * holds a state 5 summary with a count, followed by one state 0 frame per picture with its bytes
 * in Byte64. Each test first makes files under a configured root, some inside and some outside the
 * requested window. It then walks the frames with pictures, feeding each returned index into the
 * next call, and ends by checking that no frame is left over.
 */
package cn.garrilix.run;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * picContent: each picture family answers with its pictures in Byte64.
 */
public class PicContentTest extends ServiceTestBase {

	@Test
	public void modelChartsHourlyDailyAndListedInModelMajorOrder() throws Exception {
		// The hours 004 and 005 both fall in the 4..5 window of family 30, so the CMAQ d01 summary
		// counts two.
		File cmaqD01 = picture(MODEL, "forecast/hourly/" + RUN + "PM25_d01_CMAQ_" + TIMES + "_004.png");
		File cmaqD01Next = picture(MODEL, "forecast/hourly/" + RUN + "PM25_d01_CMAQ_" + TIMES + "_005.png");
		File cmaqD02 = picture(MODEL, "forecast/hourly/" + RUN + "PM25_d02_CMAQ_" + TIMES + "_004.png");
		File wrfD01 = picture(MODEL, "forecast/hourly/" + RUN + "PM25_d01_WRF_" + TIMES + "_004.png");
		File wrfD02 = picture(MODEL, "forecast/hourly/" + RUN + "PM25_d02_WRF_" + TIMES + "_005.png");
		// Hour 028 is inside periodEnd 30 of family 36, and hour 052 beyond it is made so that it
		// can be left out.
		File daily = picture(MODEL, "forecast/daily/" + RUN + "AQI_d01_CMAQ_" + TIMES + "_028.png");
		picture(MODEL, "forecast/daily/" + RUN + "AQI_d01_CMAQ_" + TIMES + "_052.png");
		// Both weather charts carry hour 024 inside 0..48, yet only the P850vapor one is expected
		// in the reply.
		File vapor = picture(MODEL, "weather/" + RUN + "P850vapor_d01_CMAQ_" + TIMES + "_024.png");
		picture(MODEL, "weather/" + RUN + "P850rh_d01_CMAQ_" + TIMES + "_024.png");
		List<String> frames = ask("{'type':'picContent','picType':['30','36','01'],"
				+ "'30':{'modelType':['CMAQ','WRF'],'domain':['d01','d02'],'times':'" + TIMES + "','periodStart':4,'periodEnd':5},"
				+ "'36':{'modelType':['CMAQ'],'domain':['d01'],'times':'" + TIMES + "','periodStart':0,'periodEnd':30},"
				+ "'01':{'modelType':['CMAQ'],'domain':['d01'],'times':'" + TIMES + "','periodStart':0,'periodEnd':48}}");
		// The order checked here is CMAQ before WRF and, within a model, d01 before d02, each
		// group with its own summary.
		int at = pictures(frames, 0, BYTE64, cmaqD01, cmaqD01Next);
		at = pictures(frames, at, BYTE64, cmaqD02);
		at = pictures(frames, at, BYTE64, wrfD01);
		at = pictures(frames, at, BYTE64, wrfD02);
		at = pictures(frames, at, BYTE64, daily);
		// The daily entry's picTime is 20150103: 28 hours after 2015010120 is 00:00 on the third.
		assertEquals("20150103", frame(frames, at - 1).getString("picTime"));
		at = pictures(frames, at, BYTE64, vapor);
		assertEquals(at, frames.size());
	}

	@Test
	public void stationChartsOverAPeriod() throws Exception {
		File hour3 = picture(MODEL, "station/period/" + RUN + "Station_d01_CMAQ_" + TIMES + "_S1_003.png");
		File hour6 = picture(MODEL, "station/period/" + RUN + "Station_d01_CMAQ_" + TIMES + "_S1_006.png");
		File morning = picture(MODEL, "station/aqi/" + RUN + "StationAQI_d01_CMAQ_" + TIMES + "_S1_24_2015010308.png");
		File evening = picture(MODEL, "station/aqi/" + RUN + "StationAQI_d01_CMAQ_" + TIMES + "_S1_24_2015010320.png");
		// 2015010408 lies 36 hours after the run, past periodEnd 30, and is not expected;
		// 2015010308 and 2015010320 are 12 and 24 hours after it.
		picture(MODEL, "station/aqi/" + RUN + "StationAQI_d01_CMAQ_" + TIMES + "_S1_48_2015010408.png");
		List<String> frames = ask("{'type':'picContent','picType':['07','3N'],"
				+ "'07':{'modelType':['CMAQ'],'domain':['d01'],'stations':['S1'],'times':'" + TIMES + "','periodStart':0,'periodEnd':7},"
				+ "'3N':{'modelType':['CMAQ'],'domain':['d01'],'stations':['S1'],'times':'" + TIMES + "','periodStart':0,'periodEnd':30}}");
		int at = pictures(frames, 0, BYTE64, hour3, hour6);
		assertEquals(frames.size(), pictures(frames, at, BYTE64, morning, evening));
	}

	/**
	 * Run charts take no period; both stations of family 0C come under one summary with count 2.
	 */
	@Test
	public void stationChartsOfARun() throws Exception {
		File s1 = picture(MODEL, "station/run/" + RUN + "Meteo_d01_CMAQ_" + TIMES + "_S1.png");
		File s2 = picture(MODEL, "station/run/" + RUN + "Meteo_d01_CMAQ_" + TIMES + "_S2.png");
		File so2 = picture(MODEL, "station/so2/" + RUN + "Station_d01_CMAQ_" + TIMES + "_S1_SO2.png");
		List<String> frames = ask("{'type':'picContent','picType':['0C','3G'],"
				+ "'0C':{'modelType':['CMAQ'],'domain':['d01'],'stations':['S1','S2'],'times':'" + TIMES + "'},"
				+ "'3G':{'modelType':['CMAQ'],'domain':['d01'],'stations':['S1'],'times':'" + TIMES + "'}}");
		int at = pictures(frames, 0, BYTE64, s1, s2);
		assertEquals(frames.size(), pictures(frames, at, BYTE64, so2));
	}

	/**
	 * Only the SO2 trend chart is expected, although an NO2 one sits in the same folder.
	 */
	@Test
	public void trendChartsKeepTheirPollutant() throws Exception {
		File so2 = picture(MODEL, "trend/" + RUN + "SO2Qushi_d01_CMAQ_" + TIMES + ".png");
		picture(MODEL, "trend/" + RUN + "NO2Qushi_d01_CMAQ_" + TIMES + ".png");
		List<String> frames = ask("{'type':'picContent','picType':['3P'],"
				+ "'3P':{'modelType':['CMAQ'],'domain':['d01'],'times':'" + TIMES + "'}}");
		assertEquals(frames.size(), pictures(frames, 0, BYTE64, so2));
	}

	/**
	 * The request has no modelType, and the file name carries none.
	 */
	@Test
	public void mcefChartsNeedNoModel() throws Exception {
		File mcef = picture(MODEL, "mcef/" + RUN + "MCEF_d01_" + TIMES + "_S1_SO2-NO2-CO.png");
		List<String> frames = ask("{'type':'picContent','picType':['4N'],"
				+ "'4N':{'domain':['d01'],'stations':['S1'],'times':'" + TIMES + "'}}");
		assertEquals(frames.size(), pictures(frames, 0, BYTE64, mcef));
	}

	@Test
	public void gridAnalysisChartsByDayAndByHour() throws Exception {
		// The timesRange runs from 2015010120 to 2015010203, which spans the days 20150101 and
		// 20150102, so both daily charts match.
		File day1 = picture(MODEL, "analysis/daily_d1/20150101/OI_PM25_d1_20150101_CST.png");
		File day2 = picture(MODEL, "analysis/daily_d1/20150102/OI_PM25_d1_20150102_CST.png");
		File hour20 = picture(MODEL, "analysis/hourly_d1/2015010120/OI_O3_d1_2015010120_CST.png");
		File hour21 = picture(MODEL, "analysis/hourly_d1/2015010121/OI_O3_d1_2015010121_CST.png");
		List<String> frames = ask("{'type':'picContent','picType':['4P','3V'],"
				+ "'4P':{'modelType':['CMAQ'],'domain':['d01'],'timesRange':['2015010120','2015010203']},"
				+ "'3V':{'modelType':['CMAQ'],'domain':['d01'],'timesRange':['2015010120','2015010121']}}");
		int at = pictures(frames, 0, BYTE64, day1, day2);
		// Frame 0 is the first summary, and it names the domain d1 although the request said d01.
		assertEquals("d1", frame(frames, 0).getString("domain"));
		assertEquals(frames.size(), pictures(frames, at, BYTE64, hour20, hour21));
	}

	@Test
	public void liveObservationPicturesOverTheRange() throws Exception {
		File cloud20 = picture(DOWNLOAD, "2015/01/01/cloud/Realtime_Cloud_2015010120.png");
		File cloud21 = picture(DOWNLOAD, "2015/01/01/cloud/Realtime_Cloud_2015010121.png");
		// Fire maps are named by day, and the range reaches into 20150102, so both days' maps are
		// returned.
		File fire1 = picture(DOWNLOAD, "2015/01/01/fire/Realtime_Fire_20150101.png");
		File fire2 = picture(DOWNLOAD, "2015/01/02/fire/Realtime_Fire_20150102.png");
		// Radar hour 22 lies inside 20..23.
		File radar = picture(DOWNLOAD, "2015/01/01/radar/Realtime_2015010122.png");
		List<String> frames = ask("{'type':'picContent','picType':['95','A0','B1'],"
				+ "'95':{'timesRange':['2015010120','2015010121']},"
				+ "'A0':{'timesRange':['2015010120','2015010203']},"
				+ "'B1':{'timesRange':['2015010120','2015010123']}}");
		int at = pictures(frames, 0, BYTE64, cloud20, cloud21);
		at = pictures(frames, at, BYTE64, fire1, fire2);
		assertEquals(frames.size(), pictures(frames, at, BYTE64, radar));
	}

	@Test
	public void downloadedForecastPicturesWithinThePeriod() throws Exception {
		File forecast = picture(DOWNLOAD, "2015/01/01/forecast/Forecast_" + TIMES + "_024.png");
		// Hour 072 is past periodEnd 48, and the daily chart of 20150105 is past the 24-hour
		// window of DI; neither is expected.
		picture(DOWNLOAD, "2015/01/01/forecast/Forecast_" + TIMES + "_072.png");
		File daily = picture(DOWNLOAD, "2015/01/01/forecast_daily/Forecast_20150102.png");
		picture(DOWNLOAD, "2015/01/01/forecast_daily/Forecast_20150105.png");
		File ensemble = picture(DOWNLOAD, "2015/01/01/ensemble/Forecast_" + TIMES + "_012.png");
		List<String> frames = ask("{'type':'picContent','picType':['C1','DI','E1'],"
				+ "'C1':{'times':'" + TIMES + "','periodStart':0,'periodEnd':48},"
				+ "'DI':{'times':'" + TIMES + "','periodStart':0,'periodEnd':24},"
				+ "'E1':{'times':'" + TIMES + "','periodStart':0,'periodEnd':48}}");
		int at = pictures(frames, 0, BYTE64, forecast);
		// Frame 1 is the first entry, and its picTime 2015010220 is 24 hours after TIMES, matching
		// hour 024.
		assertEquals("2015010220", frame(frames, 1).getString("picTime"));
		at = pictures(frames, at, BYTE64, daily);
		assertEquals(frames.size(), pictures(frames, at, BYTE64, ensemble));
	}

	@Test
	public void twoFamiliesAnswerOnOneConnection() throws Exception {
		// The two pictures sit under different roots, yet both families answer on one connection.
		File model = picture(MODEL, "forecast/hourly/" + RUN + "PM25_d01_CMAQ_" + TIMES + "_004.png");
		File cloud = picture(DOWNLOAD, "2015/01/01/cloud/Realtime_Cloud_2015010120.png");
		List<String> frames = ask("{'type':'picContent','picType':['30','95'],"
				+ "'30':{'modelType':['CMAQ'],'domain':['d01'],'times':'" + TIMES + "','periodStart':0,'periodEnd':10},"
				+ "'95':{'timesRange':['2015010120','2015010120']}}");
		assertEquals(frames.size(), pictures(frames, pictures(frames, 0, BYTE64, model), BYTE64, cloud));
	}

	@Test
	public void anEmptyWindowGivesStateTwoAndALongCodeIsSkipped() throws Exception {
		// Family 300 has no settings block, and hour 004 lies before periodStart 5, so the whole
		// reply is one state 2 frame with no summary.
		picture(MODEL, "forecast/hourly/" + RUN + "PM25_d01_CMAQ_" + TIMES + "_004.png");
		assertEquals(Arrays.asList("{\"state\":\"2\"}"), ask("{'type':'picContent','picType':['300','30'],"
				+ "'30':{'modelType':['CMAQ'],'domain':['d01'],'times':'" + TIMES + "','periodStart':5,'periodEnd':10}}"));
	}
}
