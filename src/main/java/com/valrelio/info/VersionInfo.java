package com.valrelio.info;

/**
 * Holds one version string per data category. The two static instances below are shared by every
 * caller, so a change made through one caller is seen by all.
 */
public class VersionInfo {

	/**
	 * The version set currently held on the device.
	 */
	public static VersionInfo local_versioninfo_list = new VersionInfo();
	/**
	 * The version set received from the server. It is kept apart from the local one so that the
	 * two can be compared.
	 */
	public static VersionInfo update_versioninfo_list = new VersionInfo();
	
	/**
	 * Every category starts as the string "0", not null. A getter returns null only after its
	 * setter has been given null.
	 */
	private String room_l = "0";
	private String switch_l = "0";
	private String socket_l = "0";
	private String curtain_l = "0";
	private String infrared_l = "0";
	private String other_l = "0";
	private String camera_l = "0";
	private String security_l = "0";
	private String scene_l = "0";
	private String timer_l = "0";
	
	
	/**
	 * @return room_l
	 */
	public String getRoom_l() {
		return room_l;
	}
	/**
	 * @param room_l 要设置的 room_l
	 */
	public void setRoom_l(String room_l) {
		this.room_l = room_l;
	}
	/**
	 * @return switch_l
	 */
	public String getSwitch_l() {
		return switch_l;
	}
	/**
	 * @param switch_l 要设置的 switch_l
	 */
	public void setSwitch_l(String switch_l) {
		this.switch_l = switch_l;
	}
	/**
	 * @return socket_l
	 */
	public String getSocket_l() {
		return socket_l;
	}
	/**
	 * @param socket_l 要设置的 socket_l
	 */
	public void setSocket_l(String socket_l) {
		this.socket_l = socket_l;
	}
	/**
	 * @return curtain_l
	 */
	public String getCurtain_l() {
		return curtain_l;
	}
	/**
	 * @param curtain_l 要设置的 curtain_l
	 */
	public void setCurtain_l(String curtain_l) {
		this.curtain_l = curtain_l;
	}
	/**
	 * @return infrared_l
	 */
	public String getInfrared_l() {
		return infrared_l;
	}
	/**
	 * @param infrared_l 要设置的 infrared_l
	 */
	public void setInfrared_l(String infrared_l) {
		this.infrared_l = infrared_l;
	}
	/**
	 * @return other_l
	 */
	public String getOther_l() {
		return other_l;
	}
	/**
	 * @param other_l 要设置的 other_l
	 */
	public void setOther_l(String other_l) {
		this.other_l = other_l;
	}
	/**
	 * @return camera_l
	 */
	public String getCamera_l() {
		return camera_l;
	}
	/**
	 * @param camera_l 要设置的 camera_l
	 */
	public void setCamera_l(String camera_l) {
		this.camera_l = camera_l;
	}
	/**
	 * @return security_l
	 */
	public String getSecurity_l() {
		return security_l;
	}
	/**
	 * @param security_l 要设置的 security_l
	 */
	public void setSecurity_l(String security_l) {
		this.security_l = security_l;
	}
	/**
	 * @return scene_l
	 */
	public String getScene_l() {
		return scene_l;
	}
	/**
	 * @param scene_l 要设置的 scene_l
	 */
	public void setScene_l(String scene_l) {
		this.scene_l = scene_l;
	}
	/**
	 * @return timer_l
	 */
	public String getTimer_l() {
		return timer_l;
	}
	/**
	 * @param timer_l 要设置的 timer_l
	 */
	public void setTimer_l(String timer_l) {
		this.timer_l = timer_l;
	}
	
}
