/*
 * Holds one curtain record as seven string fields with plain getters and setters. Every field
 * starts null. The static curtaininfo_list is a single list shared across the program, empty at
 * start.
 */
package com.valrelio.info;

import java.util.ArrayList;
import java.util.List;

public class CurtainInfo{
	/**
	 * Public and not final, so any code can add to this list or replace it. Every reader then sees
	 * the same contents.
	 */
	public static List<CurtainInfo> curtaininfo_list=new ArrayList<CurtainInfo>();
	private String curtain_id;
	private String curtain_rid;
	private String curtain_name;
	private String curtain_on;
	private String curtain_off;
	private String curtain_pa;
	private String curtain_state;
	
	public String getCurtain_id() {
		return curtain_id;
	}
	public void setCurtain_id(String curtain_id) {
		this.curtain_id = curtain_id;
	}
	public String getCurtain_rid() {
		return curtain_rid;
	}
	public void setCurtain_rid(String curtain_rid) {
		this.curtain_rid = curtain_rid;
	}

	public String getCurtain_name() {
		return curtain_name;
	}
	public void setCurtain_name(String curtain_name) {
		this.curtain_name = curtain_name;
	}
	public String getCurtain_on() {
		return curtain_on;
	}
	public void setCurtain_on(String curtain_on) {
		this.curtain_on = curtain_on;
	}
	public String getCurtain_off() {
		return curtain_off;
	}
	public void setCurtain_off(String curtain_off) {
		this.curtain_off = curtain_off;
	}
	public String getCurtain_pa() {
		return curtain_pa;
	}
	public void setCurtain_pa(String curtain_pa) {
		this.curtain_pa = curtain_pa;
	}
	public String getCurtain_state() {
		return curtain_state;
	}
	public void setCurtain_state(String curtain_state) {
		this.curtain_state = curtain_state;
	}
	
	

}
