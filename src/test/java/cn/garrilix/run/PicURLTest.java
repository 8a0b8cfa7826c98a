/*
 * Asks for URLs instead of bytes and checks each one by fetching it from /picService with the root
 * type passed to pictures: 0 for the model root, 1 for the download root and 2 for the cut root,
 * in the same order that picServiceServesEachRoot uses. Each test makes the files, sends one
 * picURL or cutPicURL request and walks the summaries and entries in family order until no frame
 * is left.
 */
package cn.garrilix.run;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;

import org.junit.Test;

/**
 * picURL and cutPicURL: each family answers with URLs that /picService serves.
 */
public class PicURLTest extends ServiceTestBase {

	@Test
	public void modelChartURLsHourlyDailyAndThreeHourly() throws Exception {
		File hourly = picture(MODEL, "forecast/hourly/" + RUN + "PM25_d01_CMAQ_" + TIMES + "_004.png");
		File daily = picture(MODEL, "forecast/daily/" + RUN + "AQI_d01_CMAQ_" + TIMES + "_028.png");
		// Family 00 reads three-hourly emission charts, and hour 003 lies inside 0..48.
		File threeHourly = picture(MODEL, "emission/" + RUN + "Emission_d01_CMAQ_" + TIMES + "_003.png");
		List<String> frames = ask("{'type':'picURL','picType':['30','36','00'],"
				+ "'30':{'modelType':['CMAQ'],'domain':['d01'],'times':'" + TIMES + "','periodStart':0,'periodEnd':48},"
				+ "'36':{'modelType':['CMAQ'],'domain':['d01'],'times':'" + TIMES + "','periodStart':0,'periodEnd':48},"
				+ "'00':{'modelType':['CMAQ'],'domain':['d01'],'times':'" + TIMES + "','periodStart':0,'periodEnd':48}}");
		int at = pictures(frames, 0, 0, hourly);
		at = pictures(frames, at, 0, daily);
		assertEquals(frames.size(), pictures(frames, at, 0, threeHourly));
	}

	@Test
	public void trendGifURL() throws Exception {
		// The trend chart is a gif with no pollutant in its name.
		File gif = picture(MODEL, "trend/" + RUN + "Qushi_d01_CMAQ_" + TIMES + ".gif");
		List<String> frames = ask("{'type':'picURL','picType':['3P'],"
				+ "'3P':{'modelType':['CMAQ'],'domain':['d01'],'times':'" + TIMES + "'}}");
		assertEquals(frames.size(), pictures(frames, 0, 0, gif));
	}

	@Test
	public void stationChartURLsOverAPeriodAndOfARun() throws Exception {
		File hour3 = picture(MODEL, "station/period/" + RUN + "Station_d01_CMAQ_" + TIMES + "_S1_003.png");
		File run = picture(MODEL, "station/run/" + RUN + "Meteo_d01_CMAQ_" + TIMES + "_S1.png");
		File so2 = picture(MODEL, "station/so2/" + RUN + "Station_d01_CMAQ_" + TIMES + "_S1_SO2.png");
		// The run and so2 families take no period; only 07 is limited to hours 0..7.
		List<String> frames = ask("{'type':'picURL','picType':['07','0C','3G'],"
				+ "'07':{'modelType':['CMAQ'],'domain':['d01'],'stations':['S1'],'times':'" + TIMES + "','periodStart':0,'periodEnd':7},"
				+ "'0C':{'modelType':['CMAQ'],'domain':['d01'],'stations':['S1'],'times':'" + TIMES + "'},"
				+ "'3G':{'modelType':['CMAQ'],'domain':['d01'],'stations':['S1'],'times':'" + TIMES + "'}}");
		int at = pictures(frames, 0, 0, hour3);
		at = pictures(frames, at, 0, run);
		assertEquals(frames.size(), pictures(frames, at, 0, so2));
	}

	@Test
	public void liveObservationURLsWithOneFireMapADay() throws Exception {
		// Only hour 21 is made for cloud, so its summary counts one although the range covers
		// 20..23.
		File cloud = picture(DOWNLOAD, "2015/01/01/cloud/Realtime_Cloud_2015010121.png");
		File fire = picture(DOWNLOAD, "2015/01/01/fire/Realtime_Fire_20150101.png");
		File radar = picture(DOWNLOAD, "2015/01/01/radar/Realtime_2015010122.png");
		List<String> frames = ask("{'type':'picURL','picType':['95','A0','B1'],"
				+ "'95':{'timesRange':['2015010120','2015010123']},"
				+ "'A0':{'timesRange':['2015010120','2015010123']},"
				+ "'B1':{'timesRange':['2015010120','2015010123']}}");
		int at = pictures(frames, 0, 1, cloud);
		at = pictures(frames, at, 1, fire);
		assertEquals(frames.size(), pictures(frames, at, 1, radar));
	}

	@Test
	public void downloadedForecastURLs() throws Exception {
		File forecast = picture(DOWNLOAD, "2015/01/01/forecast/Forecast_" + TIMES + "_024.png");
		// Hour 072 is made beyond periodEnd 48, so it must be left out of the reply.
		picture(DOWNLOAD, "2015/01/01/forecast/Forecast_" + TIMES + "_072.png");
		File daily = picture(DOWNLOAD, "2015/01/01/forecast_daily/Forecast_20150102.png");
		List<String> frames = ask("{'type':'picURL','picType':['C1','DI'],"
				+ "'C1':{'times':'" + TIMES + "','periodStart':0,'periodEnd':48},"
				+ "'DI':{'times':'" + TIMES + "','periodStart':0,'periodEnd':24}}");
		int at = pictures(frames, 0, 1, forecast);
		assertEquals(frames.size(), pictures(frames, at, 1, daily));
	}

	@Test
	public void cutChartURLs() throws Exception {
		// The cut picture sits in the run's 01 folder with _01_ in its name, and the request
		// carries id 1; its URL is fetched from root type 2.
		File cut = picture("picModelCutRootPath", "forecast/hourly/" + RUN + "01/PM25_d01_CMAQ_" + TIMES + "_01_004.png");
		List<String> frames = ask("{'type':'cutPicURL','id':'1','picType':['30'],"
				+ "'30':{'modelType':['CMAQ'],'domain':['d01'],'times':'" + TIMES + "','periodStart':0,'periodEnd':10}}");
		assertEquals(frames.size(), pictures(frames, 0, 2, cut));
	}
}
