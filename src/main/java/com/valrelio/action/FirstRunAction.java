/*
 * Prepares local state for first use and for resets. init hands out one shared instance, whose
 * construction makes sure BasePath exists. firstLogin writes a local version.xml with every type's
 * version set to "0". reset first restores the six connection settings to their defaults and then
 * does the same. Checked exceptions are printed and not passed on, so callers cannot tell whether
 * version.xml was written.
 */
package com.valrelio.action;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valrelio.info.VersionInfo;
import com.valrelio.util.Comments;
import com.valrelio.util.Util;
import com.valrelio.xml.SharedPreferencesXml;
import com.valrelio.xml.VersionXml;

import java.io.File;
import java.io.IOException;

/**
 * 处理程序第一次运行的操作：
 *        创建文件夹，创建version.xml，设置默认参数值
 */
public class FirstRunAction {
	Context mContext =  Comments.defaultContext;
	SharedPreferencesXml sp = SharedPreferencesXml.init();
	private static FirstRunAction f = null;
	/**
	 * The first call builds the instance and later calls return that same one.
	 */
	public static FirstRunAction init(){
		if(f == null){
			f = new FirstRunAction();
		}
		return f;
	}
	
	public FirstRunAction(){
		Util.init().creatFileIfNotExist(Comments.BasePath);
	}
	//create version.xml
	public void firstLogin(){
		try {
			//只在第一次登陆的时候用
			creatVersionXml();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	//reset default values and version.xml
	public void reset(){
		// Defaults are written before version.xml is rebuilt, so an I/O error while rebuilding
		// leaves the new defaults in place.
		try {
			setDefaultValue();//设置默认参数值
			creatVersionXml();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 重置参数值
	 */
	public void setDefaultValue(){
		sp.setConfigSharedPreferences("HomeIP", Comments.DefaultIP);
		sp.setConfigSharedPreferences("HomePort", Comments.DefaultPort);
		sp.setConfigSharedPreferences("ServerIP", Comments.DefaultServerIP);
		sp.setConfigSharedPreferences("ServerPort", Comments.DefaultServerPort);
		sp.setConfigSharedPreferences("HomeDownPort", Comments.DefaultDownPort);
		sp.setConfigSharedPreferences("ServerDownPort",Comments.DefaultServerDPort);
	}
	/**
	 * 设置version.xml
	 * @throws IOException 
	 * @throws IllegalStateException 
	 * @throws IllegalArgumentException 
	 */
	public void creatVersionXml() throws PackageManager.NameNotFoundException, IllegalArgumentException, IllegalStateException, IOException{
		Util.init().creatFileIfNotExist(Comments.BasePath + Comments.LocalPath+Comments.Versionxml);
		// Also overwrites the shared in-memory local list. With every version "0", each type whose
		// server version is not "0" counts as changed on the next check in DownXmlNewAction and is
		// downloaded.
		String version = "0";
		VersionInfo list = VersionInfo.local_versioninfo_list;
				list.setCamera_l(version);
				list.setCurtain_l(version);
				list.setInfrared_l(version);
				list.setOther_l(version);
				list.setRoom_l(version);
				list.setSecurity_l(version);
				list.setScene_l(version);
				list.setSocket_l(version);
				list.setSwitch_l(version);
				list.setTimer_l(version);
		String savepath = Comments.BasePath + Comments.LocalPath+Comments.Versionxml;
		VersionXml.init().saveVersionXml(list, savepath);
	}
	/**
	 * 判断是否第一次登陆
	 */
	public boolean isNotFirstLogin_username(String username){
		// Treats the user as returning when a file or directory named after the username exists
		// under BasePath; nothing in this class creates it.
		String path = Comments.BasePath + username;
		File file = new File(path); 
		if(!file.exists()){
			return  false;
		}
		return true;
	}
	/**
	 * 获取当前应用的版本号
	 */
	private int getCurrentVersionCode() throws PackageManager.NameNotFoundException{
		// Reads the app's own package info with no extra flags.
		PackageManager packagemanager = mContext.getPackageManager();
		PackageInfo packageinfo = packagemanager.getPackageInfo(mContext.getPackageName(), 0);
		return packageinfo.versionCode;
	}
	/**
	 * 获取当前应用的版本名
	 */
	private String getCurrentVersionName() throws PackageManager.NameNotFoundException{
		PackageManager packagemanager = mContext.getPackageManager();
		PackageInfo packageinfo = packagemanager.getPackageInfo(mContext.getPackageName(), 0);
		return packageinfo.versionName;
	}
}
