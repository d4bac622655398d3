/*
 * Holds one music entry as five string fields with plain getters and setters. It also keeps a
 * class-wide list of entries, empty at start, and a class-wide MusicType value.
 */
package com.valrelio.info;

import java.util.ArrayList;
import java.util.List;

public class MusicInfo{
	public static List<MusicInfo> musicinfo_list=new ArrayList<MusicInfo>();
	/**
	 * Static and not final, so every caller sees and can change the same value, which starts at 2.
	 */
	public static int MusicType=2;
	private String music_id;
	private String music_name;
	private String music_on;
	private String music_off;
	private String music_state;
	
	public String getMusic_id() {
		return music_id;
	}
	public void setMusic_id(String music_id) {
		this.music_id = music_id;
	}
	public String getMusic_name() {
		return music_name;
	}
	public void setMusic_name(String music_name) {
		this.music_name = music_name;
	}
	public String getMusic_on() {
		return music_on;
	}
	public void setMusic_on(String music_on) {
		this.music_on = music_on;
	}
	public String getMusic_off() {
		return music_off;
	}
	public void setMusic_off(String music_off) {
		this.music_off = music_off;
	}
	public String getMusic_state() {
		return music_state;
	}
	public void setMusic_state(String music_state) {
		this.music_state = music_state;
	}
	
	

}
