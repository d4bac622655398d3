/*
 * Holds one security device record as nine string fields with plain getters and setters. Every
 * field is null until it is set. The static securityinfo_list is one list shared by the program
 * and starts empty.
 */
package com.valrelio.info;

import java.util.ArrayList;
import java.util.List;

public class SecurityInfo{
	public static List<SecurityInfo> securityinfo_list=new ArrayList<SecurityInfo>();
	private String security_id;
	private String security_cid;
	private String security_name;
	private String security_io;
	private String security_op;
	/**
	 * Kept as a string, the same form IconInfo.getSecurityICon takes. There, codes "1" to "8"
	 * choose an icon and any other value falls back to alarm_icon_jinji.
	 */
	private String security_type;
	private String security_on;
	private String security_off;
	/**
	 * Null until set. A caller that compares it with equals must set it first or check for null.
	 */
	private String security_state;
	
	
	public String getSecurity_id() {
		return security_id;
	}
	public void setSecurity_id(String security_id) {
		this.security_id = security_id;
	}
	public String getSecurity_cid() {
		return security_cid;
	}
	public void setSecurity_cid(String security_cid) {
		this.security_cid = security_cid;
	}
	public String getSecurity_name() {
		return security_name;
	}
	public void setSecurity_name(String security_name) {
		this.security_name = security_name;
	}
	public String getSecurity_io() {
		return security_io;
	}
	public void setSecurity_io(String security_io) {
		this.security_io = security_io;
	}
	public String getSecurity_op() {
		return security_op;
	}
	public void setSecurity_op(String security_op) {
		this.security_op = security_op;
	}
	public String getSecurity_type() {
		return security_type;
	}
	public void setSecurity_type(String security_type) {
		this.security_type = security_type;
	}
	public String getSecurity_on() {
		return security_on;
	}
	public void setSecurity_on(String security_on) {
		this.security_on = security_on;
	}
	public String getSecurity_off() {
		return security_off;
	}
	public void setSecurity_off(String security_off) {
		this.security_off = security_off;
	}
	public String getSecurity_state() {
		return security_state;
	}
	public void setSecurity_state(String security_state) {
		this.security_state = security_state;
	}
	
	

}
