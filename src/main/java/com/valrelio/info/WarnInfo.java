package com.valrelio.info;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one warning record. All fields are strings and stay null until they are set.
 */
public class WarnInfo {
	
	/**
	 * Shared static lists, so every caller in the app reads and changes the same contents.
	 */
	public static List<WarnInfo> warnInfo_list = new ArrayList<WarnInfo>();
	public static List<WarnInfo>warnInfo_list_little = new ArrayList<WarnInfo>();
	
	private String warn_id ;
	private String warn_sid ;
	private String warn_time ;
	private String warn_allpic ;
	
	
	public WarnInfo() {
	}

	/**
	 * @return warn_id
	 */
	public String getWarn_id() {
		return warn_id;
	}

	/**
	 * @param warn_id 要设置的 warn_id
	 */
	public void setWarn_id(String warn_id) {
		this.warn_id = warn_id;
	}

	/**
	 * @return warn_sid
	 */
	public String getWarn_sid() {
		return warn_sid;
	}

	/**
	 * @param warn_sid 要设置的 warn_sid
	 */
	public void setWarn_sid(String warn_sid) {
		this.warn_sid = warn_sid;
	}

	/**
	 * @return warn_time
	 */
	public String getWarn_time() {
		return warn_time;
	}

	/**
	 * @param warn_time 要设置的 warn_time
	 */
	public void setWarn_time(String warn_time) {
		this.warn_time = warn_time;
	}

	/**
	 * @return warn_allpic
	 */
	public String getWarn_allpic() {
		return warn_allpic;
	}

	/**
	 * @param warn_allpic 要设置的 warn_allpic
	 */
	public void setWarn_allpic(String warn_allpic) {
		this.warn_allpic = warn_allpic;
	}
	
}
