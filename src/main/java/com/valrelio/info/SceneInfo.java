/*
 * Holds a scene's id, name, action and data, all as strings, plus a static list shared across the
 * process for the parsed scenes.
 */
package com.valrelio.info;

import java.util.ArrayList;
import java.util.List;

public class SceneInfo {
	/**
	 * One list for the whole process; any code that clears or fills it changes what every other
	 * reader sees.
	 */
	public static List<SceneInfo> sceneinfo_list = new ArrayList<SceneInfo>();
	private String scene_id;
	private String scene_name;
	private String scene_action;
	/**
	 * Kept as raw text; no conversion or validation happens in this class.
	 */
	private String scene_data;

	public String getScene_id() {
		return scene_id;
	}
	public void setScene_id(String scene_id) {
		this.scene_id = scene_id;
	}
	public String getScene_name() {
		return scene_name;
	}
	public void setScene_name(String scene_name) {
		this.scene_name = scene_name;
	}
	public String getScene_action() {
		return scene_action;
	}
	public void setScene_action(String scene_action) {
		this.scene_action = scene_action;
	}
	public String getScene_data() {
		return scene_data;
	}
	public void setScene_data(String scene_data) {
		this.scene_data = scene_data;
	}
}
