/*
 * Holds one switch record as eight string fields with plain getters and setters. Every field is
 * null until it is set. The static switchinfo_list is one list shared by the whole program,
 * starting empty, and nothing in this class adds to it.
 */
package com.valrelio.info;

import java.util.ArrayList;
import java.util.List;

public class SwitchInfo{
	public static List<SwitchInfo> switchinfo_list=new ArrayList<SwitchInfo>();
	private String switch_id;
	private String switch_rid;
	private String switch_name;
	/**
	 * A string, unlike RoomSingleInfo.info_type, which is an int, so moving a value between them
	 * needs a conversion.
	 */
	private String switch_type;
	private String switch_on;
	private String switch_off;
	private String switch_ot;
	private String switch_state;
	
	public String getSwitch_id() {
		return switch_id;
	}
	public void setSwitch_id(String switch_id) {
		this.switch_id = switch_id;
	}
	public String getSwitch_rid() {
		return switch_rid;
	}
	public void setSwitch_rid(String switch_rid) {
		this.switch_rid = switch_rid;
	}
	public String getSwitch_name() {
		return switch_name;
	}
	public void setSwitch_name(String switch_name) {
		this.switch_name = switch_name;
	}
	public String getSwitch_type() {
		return switch_type;
	}
	public void setSwitch_type(String switch_type) {
		this.switch_type = switch_type;
	}
	public String getSwitch_on() {
		return switch_on;
	}
	public void setSwitch_on(String switch_on) {
		this.switch_on = switch_on;
	}
	public String getSwitch_off() {
		return switch_off;
	}
	public void setSwitch_off(String switch_off) {
		this.switch_off = switch_off;
	}
	public String getSwitch_ot() {
		return switch_ot;
	}
	public void setSwitch_ot(String switch_ot) {
		this.switch_ot = switch_ot;
	}
	public String getSwitch_state() {
		return switch_state;
	}
	public void setSwitch_state(String switch_state) {
		this.switch_state = switch_state;
	}
	

	

}
