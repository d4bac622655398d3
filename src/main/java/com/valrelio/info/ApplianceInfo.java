/*
 * Holds one appliance record: four string fields, two string-to-string maps, a start index and an
 * int array, each with a getter and setter that store and return references directly. A public
 * static list holds such records for the whole program; it starts empty, and nothing here adds to
 * it or reads from it.
 */
package com.valrelio.info;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplianceInfo{
	public static List<ApplianceInfo> appinfo_list=new ArrayList<ApplianceInfo>();
	private String app_id;
	private String app_name;
	private String app_rid;
	private String app_tid;
	/**
	 * Both maps start as empty HashMaps, so the getters return null only if null was passed to a
	 * setter. The getters hand back the live map, so a caller's edits change this record.
	 */
	private Map<String,String> actions=new HashMap<String,String>();
	private Map<String,String> subactions=new HashMap<String,String>();
	private int begin=0;
	/**
	 * Null until setKeys_int is called; the setter keeps the caller's array itself, so later
	 * changes to that array show through getKeys_int.
	 */
	private int[] keys_int;
	public String getApp_id() {
		return app_id;
	}
	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}
	public String getApp_name() {
		return app_name;
	}
	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}
	public String getApp_rid() {
		return app_rid;
	}
	public void setApp_rid(String app_rid) {
		this.app_rid = app_rid;
	}
	public String getApp_tid() {
		return app_tid;
	}
	public void setApp_tid(String app_tid) {
		this.app_tid = app_tid;
	}
	public Map<String, String> getActions() {
		return actions;
	}
	public void setActions(Map<String, String> actions) {
		this.actions = actions;
	}
	public Map<String, String> getSubactions() {
		return subactions;
	}
	public void setSubactions(Map<String, String> subactions) {
		this.subactions = subactions;
	}
	public int getBegin() {
		return begin;
	}
	public void setBegin(int begin) {
		this.begin = begin;
	}
	public int[] getKeys_int() {
		return keys_int;
	}
	public void setKeys_int(int[] keys_int) {
		this.keys_int = keys_int;
	}
	

}
