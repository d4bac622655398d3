/*
 * Holds one socket record as six string fields with plain getters and setters. All fields start
 * null. The static socketinfo_list is a single program-wide list, empty at start.
 */
package com.valrelio.info;

import java.util.ArrayList;
import java.util.List;

public class SocketInfo{
	/**
	 * Public and not final, so every part of the program reads and changes the same list, and
	 * nothing here clears it.
	 */
	public static List<SocketInfo> socketinfo_list=new ArrayList<SocketInfo>();
	private String socket_id;
	private String socket_rid;
	private String socket_name;
	private String socket_on;
	private String socket_off;
	private String socket_state;
	
	public String getSocket_id() {
		return socket_id;
	}
	public void setSocket_id(String socket_id) {
		this.socket_id = socket_id;
	}
	public String getSocket_rid() {
		return socket_rid;
	}
	public void setSocket_rid(String socket_rid) {
		this.socket_rid = socket_rid;
	}
	public String getSocket_name() {
		return socket_name;
	}
	public void setSocket_name(String socket_name) {
		this.socket_name = socket_name;
	}
	public String getSocket_on() {
		return socket_on;
	}
	public void setSocket_on(String socket_on) {
		this.socket_on = socket_on;
	}
	public String getSocket_off() {
		return socket_off;
	}
	public void setSocket_off(String socket_off) {
		this.socket_off = socket_off;
	}
	public String getSocket_state() {
		return socket_state;
	}
	public void setSocket_state(String socket_state) {
		this.socket_state = socket_state;
	}
	
	

}
