/*
 * Holds one record for a miscellaneous device as ten string fields with plain getters and setters.
 * other_np starts at "-1" and the rest start null. The static otherinfo_list is shared
 * program-wide and starts empty.
 */
package com.valrelio.info;

import java.util.ArrayList;
import java.util.List;

public class OtherInfo{
	public static List<OtherInfo> otherinfo_list=new ArrayList<OtherInfo>();
	private String other_id;
	private String other_rid;
	private String other_name;
	private String other_cid;
	/**
	 * Kept as a string, the same form IconInfo.getOthersICon compares against "0" through "6" to
	 * choose an icon.
	 */
	private String other_type;
	/**
	 * Starts at "-1" rather than null, so a getter called before any set still returns text.
	 * RoomSingleInfo uses the same default for its own other_np.
	 */
	private String other_np="-1";
	private String other_on;
	private String other_off;
	private String other_pa;
	private String other_state;
	
	public String getOther_id() {
		return other_id;
	}
	public void setOther_id(String other_id) {
		this.other_id = other_id;
	}
	public String getOther_rid() {
		return other_rid;
	}
	public void setOther_rid(String other_rid) {
		this.other_rid = other_rid;
	}
	public String getOther_name() {
		return other_name;
	}
	public void setOther_name(String other_name) {
		this.other_name = other_name;
	}
	public String getOther_cid() {
		return other_cid;
	}
	public void setOther_cid(String other_cid) {
		this.other_cid = other_cid;
	}
	public String getOther_type() {
		return other_type;
	}
	public void setOther_type(String other_type) {
		this.other_type = other_type;
	}
	public String getOther_np() {
		return other_np;
	}
	public void setOther_np(String other_np) {
		this.other_np = other_np;
	}
	public String getOther_on() {
		return other_on;
	}
	public void setOther_on(String other_on) {
		this.other_on = other_on;
	}
	public String getOther_off() {
		return other_off;
	}
	public void setOther_off(String other_off) {
		this.other_off = other_off;
	}
	public String getOther_pa() {
		return other_pa;
	}
	public void setOther_pa(String other_pa) {
		this.other_pa = other_pa;
	}
	public String getOther_state() {
		return other_state;
	}
	public void setOther_state(String other_state) {
		this.other_state = other_state;
	}
	
	

}
