/*
 * Holds a room's id, name and cid as strings, plus one process-wide list that collects the parsed
 * rooms.
 */
package com.valrelio.info;

import java.util.ArrayList;
import java.util.List;

public class RoomInfo {
	/**
	 * Static, so every caller reads and writes this same list; clearing it anywhere empties it for
	 * all readers.
	 */
	public static List<RoomInfo> roominfo_list = new ArrayList<RoomInfo>();
	private String room_id;
	private String room_name;
	private String room_cid;

	public String getRoom_id() {
		return room_id;
	}
	public void setRoom_id(String room_id) {
		this.room_id = room_id;
	}
	public String getRoom_name() {
		return room_name;
	}
	public void setRoom_name(String room_name) {
		this.room_name = room_name;
	}
	public String getRoom_cid() {
		return room_cid;
	}
	public void setRoom_cid(String room_cid) {
		this.room_cid = room_cid;
	}
}
