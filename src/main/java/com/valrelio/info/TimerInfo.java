/*
 * Holds one timer record as eight string fields with plain getters and setters. timer_sceneid
 * starts at "-1" and the others start null. The static timerinfo_list is shared program-wide and
 * starts empty.
 */
package com.valrelio.info;

import java.util.ArrayList;
import java.util.List;

public class TimerInfo {
	public static List<TimerInfo> timerinfo_list=new ArrayList<TimerInfo>();
	private String timer_id;
	private String timer_name;
	private String timer_value;
	/**
	 * Starts at "-1" instead of null, so reading it before any set still gives a string that can
	 * be compared.
	 */
	private String timer_sceneid="-1";
	private String timer_on;
	private String timer_off;
	private String timer_action;
	/**
	 * Null until set. Callers comparing it with equals must set it first or check for null.
	 */
	private String timer_state;
	
	public String getTimer_id() {
		return timer_id;
	}
	public void setTimer_id(String timer_id) {
		this.timer_id = timer_id;
	}
	public String getTimer_name() {
		return timer_name;
	}
	public void setTimer_name(String timer_name) {
		this.timer_name = timer_name;
	}
	public String getTimer_value() {
		return timer_value;
	}
	public void setTimer_value(String timer_value) {
		this.timer_value = timer_value;
	}
	public String getTimer_sceneid() {
		return timer_sceneid;
	}
	public void setTimer_sceneid(String timer_sceneid) {
		this.timer_sceneid = timer_sceneid;
	}
	public String getTimer_on() {
		return timer_on;
	}
	public void setTimer_on(String timer_on) {
		this.timer_on = timer_on;
	}
	public String getTimer_off() {
		return timer_off;
	}
	public void setTimer_off(String timer_off) {
		this.timer_off = timer_off;
	}
	public String getTimer_action() {
		return timer_action;
	}
	public void setTimer_action(String timer_action) {
		this.timer_action = timer_action;
	}
	public String getTimer_state() {
		return timer_state;
	}
	public void setTimer_state(String timer_state) {
		this.timer_state = timer_state;
	}
	
	

}
