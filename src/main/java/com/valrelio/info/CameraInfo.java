/*
 * Holds one camera's settings, all stored as strings, behind plain getters and setters. Every
 * field is null until it is set. The public static camerainfo_list is one list shared
 * program-wide; it starts empty, and nothing in this class fills it.
 */
package com.valrelio.info;

import java.util.ArrayList;
import java.util.List;

public class CameraInfo {
	public static List<CameraInfo> camerainfo_list=new ArrayList<CameraInfo>();
	private String camera_id;
	private String camera_name;
	private String camera_type;
	private String camera_flip;
	private String camera_needpwd;
	private String camera_user;
	private String camera_pwd;
	private String camera_ip;
	/**
	 * The port is kept as a string like every other field here, so a caller must parse it before
	 * any numeric use.
	 */
	private String Cmaera_port;
	
	public String getCamera_id() {
		return camera_id;
	}
	public void setCamera_id(String camera_id) {
		this.camera_id = camera_id;
	}
	public String getCamera_name() {
		return camera_name;
	}
	public void setCamera_name(String camera_name) {
		this.camera_name = camera_name;
	}
	public String getCamera_type() {
		return camera_type;
	}
	public void setCamera_type(String camera_type) {
		this.camera_type = camera_type;
	}
	public String getCamera_flip() {
		return camera_flip;
	}
	public void setCamera_flip(String camera_flip) {
		this.camera_flip = camera_flip;
	}
	public String getCamera_needpwd() {
		return camera_needpwd;
	}
	public void setCamera_needpwd(String camera_needpwd) {
		this.camera_needpwd = camera_needpwd;
	}
	public String getCamera_user() {
		return camera_user;
	}
	public void setCamera_user(String camera_user) {
		this.camera_user = camera_user;
	}
	public String getCamera_pwd() {
		return camera_pwd;
	}
	public void setCamera_pwd(String camera_pwd) {
		this.camera_pwd = camera_pwd;
	}
	public String getCamera_ip() {
		return camera_ip;
	}
	public void setCamera_ip(String camera_ip) {
		this.camera_ip = camera_ip;
	}
	public String getCmaera_port() {
		return Cmaera_port;
	}
	/**
	 * No "this." is needed because Java names are case-sensitive. The parameter cmaera_port and
	 * the field Cmaera_port are different names, so the field is not shadowed and the assignment
	 * reaches it.
	 */
	public void setCmaera_port(String cmaera_port) {
		Cmaera_port = cmaera_port;
	}
	
	
}
