/*
 * Runs a one-second tick loop on its own thread, keeping a millisecond counter that moves by 1000
 * per tick and is resynced to the wall clock at times. Each tick posts the counter as "HH:mm:ss"
 * to the handler, broadcasts a heartbeat request once more than 7000 ms have passed, and every
 * checktime ms calls check(), which broadcasts a reconnect once count reaches 2. On the first tick
 * after setH and on each hour change it starts a worker thread that posts the date line and the
 * weather. setH must be called before run, since every tick uses the handler.
 */
package com.valrelio.thread;

import android.os.Handler;
import android.text.format.Time;

import com.valrelio.R;
import com.valrelio.net.Httpgetorpost;
import com.valrelio.util.Comments;
import com.valrelio.util.Resource;
import com.valrelio.util.Util;
import com.valrelio.xml.StateXml;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class TimeRunnable implements Runnable {
	/**
	 * Volatile so that setTimeFlag(false) from another thread is seen; the loop stops after
	 * finishing its current tick.
	 */
	private volatile boolean time_flag = true;
	private static TimeRunnable tr = null;
	private Handler handler;
	/**
	 * Raised by addcount, cleared by pluscount and read by check, all under this object's lock.
	 */
	private int count = 0;
	/**
	 * Hour of the last date and weather fetch; -1 forces a fetch on the next tick.
	 */
	private int hour_b = -1;
	private long heart_time_before = -1;
	/**
	 * Starts at -1, so the very first tick already exceeds checktime and calls check.
	 */
	private long check_time_befort = -1;
	private int checktime = 3000;
	/**
	 * Set when the instance is created and then moved by the loop; the clock text is formatted
	 * from it.
	 */
	private long  time_begin=System.currentTimeMillis();
	

	public static TimeRunnable init() {
		if (tr == null) {
			tr = new TimeRunnable();
		}
		return tr;
	}

	/**
	 * Resetting hour_b makes the next tick fetch the date and weather again and post them to the
	 * new handler.
	 */
	public void setH(Handler h) {
		handler = h;
		hour_b = -1;
	}

	public void setTimeFlag(boolean f) {
		time_flag = f;
	}

	public synchronized void addcount() {
		count++;
	}

	public synchronized void pluscount() {
		count = 0;
	}

	public synchronized void check() {

		// A count of 1 also returns without action; only two or more addcount calls since the last
		// pluscount trigger a reconnect, and the count then restarts at 0.
		if (count == 0) {
			return;
		}
		if (count >= 2) {
			count = 0;
			Util.init().Broad(Comments.receive, Comments.hanlde_thread_go, BackgroundThread.RECONNECT);
		}
	}

	@Override
	public void run() {
		while (time_flag) {
			try {
				Thread.sleep(1000);
				// Adds exactly 1000 per tick, not the real elapsed time, so the shown clock can
				// drift; the wall-clock resyncs below correct it.
				time_begin=time_begin+1000;
				String time = Util.init().getDateTimeBylong(time_begin, "HH:mm:ss");
				handler.obtainMessage(Comments.handle_time, time).sendToTarget();
				if (heart_time_before == -1) {
					heart_time_before = time_begin;
				} else {
					// With steady ticks and no resync, this fires on the eighth tick after the
					// last heartbeat, since 8000 > 7000.
					if ((time_begin - heart_time_before) > 7000) {
						Util.init().Broad(Comments.receive, Comments.hanlde_thread_go, BackgroundThread.SENDHEART);
						heart_time_before = time_begin;
					}
				}

				// With checktime at 3000, check runs every fourth tick (4000 > 3000).
				if ((time_begin - check_time_befort) > checktime) {
					check();
					check_time_befort = time_begin;
				}
				Time t = new Time();
				t.setToNow();
				int hour = t.hour;
				int min = t.minute;
				// While the wall clock's minute is a multiple of 10, every tick in that minute
				// resyncs the counter with the wall clock.
				if (min % 10 == 0) {
					time_begin=System.currentTimeMillis();
				}
				// The fetch runs on a new thread so that network I/O never holds up the one-second
				// loop.
				if (hour_b == -1) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							System.out.println("getWeather");
							getWeatherAndTime();
						}
					}).start();

					hour_b = hour;
				} else {
					// An hour change both resyncs the counter and refetches, so the date line is
					// renewed after midnight.
					if (hour_b != hour) {
						time_begin=System.currentTimeMillis();
						new Thread(new Runnable() {
							@Override
							public void run() {
								getWeatherAndTime();
							}
						}).start();
						hour_b = hour;
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts the date line first, then reads the stored city id and fetches the weather; a city id
	 * of -1 means only the date is posted. XML errors are printed, and the date line already sent
	 * stays.
	 */
	private void getWeatherAndTime() {
		String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		String[] weekDays_en = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
		Calendar cal = Calendar.getInstance();
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		cal.setTime(curDate);
		// DAY_OF_WEEK is 1 for Sunday, so subtracting 1 indexes both arrays from Sunday; the
		// clamps keep w within 0..6.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w > 6) {
			w = 6;
		}
		if (w < 0) {
			w = 0;
		}
		String alltime;
		// A null defaultContext falls through to the Chinese date format.
		if (Comments.defaultContext != null && Resource.isEnglish(Comments.defaultContext)) {
			String time = Util.init().getDateTimeBylong(System.currentTimeMillis(), "yyyy-MM-dd");
			alltime = time + " " + weekDays_en[w] + "  ";
		} else {
			String time = Util.init().getDateTimeBylong(System.currentTimeMillis(), "yyyy年MM月dd日");
			alltime = time + " " + weekDays[w];
		}
		handler.obtainMessage(Comments.handle_all_time, alltime).sendToTarget();
		try {
			int cityid = StateXml.init().getCityId();
			if (cityid != -1) {
				getWeather(cityid);
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tries the first endpoint and falls back to the second only when the response is the empty
	 * string. Each branch posts the summary text, the image key and the right-hand text in that
	 * order; a missing JSON key throws JSONException, which stops the remaining posts while
	 * earlier ones stay sent.
	 */
	private void getWeather(int city) {
		String baseurl = "http://m.weather.com.cn/data/";
		String cityurl = city + ".html";
		String url = baseurl + cityurl;
		System.out.println("wurl:" + url);
		String get = Httpgetorpost.sendGet(url, "");
		if (!get.equals("")) {
			try {
				JSONObject jsonObj;
				jsonObj = new JSONObject(get).getJSONObject("weatherinfo");
				String city_g = jsonObj.getString("city");
				String temp_g = jsonObj.getString("temp1");
				String weather_g = jsonObj.getString("weather1");
				String all;
				// English shows city_en and temp1 only; otherwise city, temp1 and weather1 are
				// joined.
				if (Comments.defaultContext != null && Resource.isEnglish(Comments.defaultContext)) {
					city_g = jsonObj.getString("city_en");
					all = city_g + " " + temp_g;
				} else {
					all = city_g + " " + temp_g + weather_g;
				}
				handler.obtainMessage(Comments.handle_weather, all).sendToTarget();
				String image1 = jsonObj.getString("img1");
				handler.obtainMessage(Comments.handle_weatherimage, image1).sendToTarget();
				// Only non-English locales post index_d as the right-hand text; English posts
				// nothing for it.
				if (Comments.defaultContext != null && Resource.isEnglish(Comments.defaultContext)) {

				} else {
					String index = jsonObj.getString("index_d");
					handler.obtainMessage(Comments.handle_weather_righttex, index).sendToTarget();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("方法2");
			baseurl = "http://www.weather.com.cn/data/cityinfo/";
			cityurl = city + ".html";
			url = baseurl + cityurl;
			System.out.println("wurl:" + url);
			get = Httpgetorpost.sendGet(url, "");
			if (!get.equals("")) {
				try {
					JSONObject jsonObj;
					jsonObj = new JSONObject(get).getJSONObject("weatherinfo");
					String city_g = jsonObj.getString("city");
					String temp_g1 = jsonObj.getString("temp1");
					String temp_g2 = jsonObj.getString("temp2");
					String weather_g = jsonObj.getString("weather");
					String all;
					if (Comments.defaultContext != null && Resource.isEnglish(Comments.defaultContext)) {
						city_g = jsonObj.getString("city_en");
						all = city_g + " " + temp_g1 + "~" + temp_g2;
					} else {
						all = city_g + " " + temp_g1 + "~" + temp_g2 + weather_g;
					}
					handler.obtainMessage(Comments.handle_weather, all).sendToTarget();
					String image1 = jsonObj.getString("img1");
					// Keeps the characters from index 1 up to the first '.', e.g. "d1.gif" becomes
					// "1".
					image1 = image1.substring(1, image1.indexOf("."));
					handler.obtainMessage(Comments.handle_weatherimage, image1).sendToTarget();
					// The right-hand text here comes from a string resource, which needs
					// Comments.defaultContext to be set.
					String index = Resource.getStringById(R.string.host_main_text);
					handler.obtainMessage(Comments.handle_weather_righttex, index).sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void parseJson(String strResult) {
		try {
			JSONObject jsonObj = new JSONObject(strResult).getJSONObject("weatherinfo");
			String city_g = jsonObj.getString("city");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the same date and weather fetch on a new thread, outside the hourly schedule.
	 */
	public void checkWeather() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				getWeatherAndTime();
			}
		}).start();
	}

}
