/*
 * Holds one room entry with eight string fields and one int type. Most strings have defaults, so
 * an unset entry still returns text: info_other "-1", info_state "0", switchtype "0", other_np
 * "-1". Unlike most record classes here, it keeps no static list of its own.
 */
package com.valrelio.info;

public class RoomSingleInfo {

	private String info_id;
	private String info_name;
	/**
	 * An int that stays 0 until set, the same form IconInfo.getRoomSingleIcon takes for its type
	 * argument.
	 */
	private int info_type;
	private String info_on;
	private String info_off;
	private String info_other="-1";
	/**
	 * Defaults to "0", a value that IconInfo.getSceneItemStateIcon maps to the closed icon.
	 */
	private String info_state="0";
	private String switchtype="0";
	private String other_np="-1";
	public String getInfo_id() {
		return info_id;
	}
	public void setInfo_id(String info_id) {
		this.info_id = info_id;
	}
	public String getInfo_name() {
		return info_name;
	}
	public void setInfo_name(String info_name) {
		this.info_name = info_name;
	}
	public int getInfo_type() {
		return info_type;
	}
	public void setInfo_type(int info_type) {
		this.info_type = info_type;
	}
	public String getInfo_on() {
		return info_on;
	}
	public void setInfo_on(String info_on) {
		this.info_on = info_on;
	}
	public String getInfo_off() {
		return info_off;
	}
	public void setInfo_off(String info_off) {
		this.info_off = info_off;
	}
	public String getInfo_other() {
		return info_other;
	}
	public void setInfo_other(String info_other) {
		this.info_other = info_other;
	}
	public String getInfo_state() {
		return info_state;
	}
	public void setInfo_state(String info_state) {
		this.info_state = info_state;
	}
	public String getSwitchtype() {
		return switchtype;
	}
	public void setSwitchtype(String switchtype) {
		this.switchtype = switchtype;
	}
	public String getOther_np() {
		return other_np;
	}
	public void setOther_np(String other_np) {
		this.other_np = other_np;
	}
	
	
	
	
}
