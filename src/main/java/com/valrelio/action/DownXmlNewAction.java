/*
 * Keeps local copies of a set of per-type XML files in step with the server. Construction runs the
 * whole job on the calling thread. checkViewVersion downloads version.xml and state.xml, parses
 * the local and server version.xml into the shared static VersionInfo lists, and builds the list
 * of types whose version strings differ. downall then fetches each listed file with
 * getFileFromServer, copies that type's server version into the local list, saves the local
 * version.xml and reports the results. Outcomes reach listeners only as broadcasts on the action
 * chosen by type, not as return values.
 */
package com.valrelio.action;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.valrelio.R;
import com.valrelio.info.VersionInfo;
import com.valrelio.net.HttpDownFile;
import com.valrelio.util.Comments;
import com.valrelio.util.Resource;
import com.valrelio.util.Util;
import com.valrelio.xml.SharedPreferencesXml;
import com.valrelio.xml.VersionXml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class DownXmlNewAction {
	/**
	 * Set at the start of createAction; both reporting paths compare against it before sending
	 * their final broadcast.
	 */
	long starttime;
	int type = 0;
	/**
	 * Broadcast action for every message from this instance: brand_config when type is 1, receive
	 * for any other value.
	 */
	String broadstring;
	public DownXmlNewAction(int type) {
		this.type = type;
		broadstring = Comments.receive;
		if(type==1){
			broadstring = Comments.brand_config;
		}
		// Constructing therefore blocks for the whole network exchange, the parsing and any
		// padding sleep.
		createAction();
	}
	 /**
	  * Field initializers run before the constructor body even though they are declared below it,
	  * so this field and spxml are already set when createAction runs.
	  */
	 private Context mContext = Comments.defaultContext;
	 private SharedPreferencesXml spxml = SharedPreferencesXml.init(); 
	 public void createAction(){
		starttime = System.currentTimeMillis();
		 // null means version.xml could not be downloaded or parsed, and an empty list means every
		 // version matches. Both end in the no_down broadcast, which after a failed download or
		 // parse follows the down_error one.
		 changexmls = checkViewVersion();
		 if(changexmls!=null&&changexmls.size()>0){
			 downall();
		 }else{
			 // If fewer than 1000 ms have passed, a full extra 1000 ms is slept, so the broadcast
			 // comes at least a second after start; a check that finishes in 300 ms broadcasts at
			 // about 1300 ms. An interrupt only prints the trace and the broadcast goes out at
			 // once.
			 if(System.currentTimeMillis()-starttime<1000){
				 try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			 }
			 Util.init().Broad(broadstring, Comments.DOWN_ERROR, Resource.getStringById(R.string.no_down));
		 }
	 }
	 private void downall(){
		 List<String> downfailstrings = new ArrayList<String>();//下载数据表失败
		 List<String> downsuccstrings = new ArrayList<String>();//下载数据表成功
		// Each entry has its own try, so one failed download does not stop the rest; a failed
		// entry keeps its old local version and is listed again by the next check.
		for(int i=0;i<changexmls.size();i++){
			try {
				// The URL is built from the entry's file name, such as camera.xml for the camera
				// type.
				String downurl = Util.init().getDownUrl(changexmls.get(i).get("filename"));
				if(getFileFromServer(downurl, i)==null){
					// Null means external storage is not mounted; throwing sends that case down
					// the same failure path as a network error, with the storage state string as
					// the message.
					throw new IOException(Environment.MEDIA_UNMOUNTED);
				}
				downsuccstrings.add(changexmls.get(i).get("text"));
				System.out.println("下载成功："+changexmls.get(i).get("text"));
				// Only reached after getFileFromServer returned a file. Its null return when
				// storage is not mounted counts as a failure.
				changeVersion(i);
			}catch(Exception e){
				e.printStackTrace();
				downfailstrings.add(changexmls.get(i).get("text"));
			}
		}
		try {
			// Saved after the loop whatever each download's outcome, so types that succeeded keep
			// their new versions even when others failed; save errors are only printed.
			String savepath = Comments.BasePath + Comments.LocalPath + Comments.Versionxml; 
			VersionXml.init().saveVersionXml(VersionInfo.local_versioninfo_list, savepath);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(System.currentTimeMillis()-starttime<1000){
			 try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Failures are broadcast first with flag 0, then successes with flag 1; every entry lands
		// in at least one list, so at least one DOWN_COM broadcast goes out, and both go out on a
		// partial success.
		if(downfailstrings.size()>0){
			String[] downfail = new String[downfailstrings.size()];
			downfailstrings.toArray(downfail);
			Util.init().Broad(broadstring, Comments.DOWN_COM, 0, downfail);
		}
		if(downsuccstrings.size()>0){
			String[] downsucc = new String[downsuccstrings.size()];
			downsuccstrings.toArray(downsucc);
			Util.init().Broad(broadstring, Comments.DOWN_COM, 1, downsucc);
		}
	}
	/**
	 * Set by createAction and read by index in downall, changeVersion and getFileFromServer; each
	 * entry holds filename, text (the label used in broadcasts) and id (the type id as a decimal
	 * string).
	 */
	private List<Map<String,String>> changexmls;
	//将已下载文件的本地版本号更新为服务器版本号
	private void changeVersion(int i){
		// The id string was made by String.valueOf on these same constants in checkViewVersion, so
		// string equality finds the type; an id that matches none of the ten branches changes
		// nothing.
		if(changexmls.get(i).get("id").equals(String.valueOf(Comments.cameratypeid))){
			VersionInfo.local_versioninfo_list.setCamera_l(VersionInfo.update_versioninfo_list.getCamera_l());
		}else if(changexmls.get(i).get("id").equals(String.valueOf(Comments.roomtypeid))){
			VersionInfo.local_versioninfo_list.setRoom_l(VersionInfo.update_versioninfo_list.getRoom_l());
		}else if(changexmls.get(i).get("id").equals(String.valueOf(Comments.switchtypeid))){
			VersionInfo.local_versioninfo_list.setSwitch_l(VersionInfo.update_versioninfo_list.getSwitch_l());
		}else if(changexmls.get(i).get("id").equals(String.valueOf(Comments.sockettypeid))){
			VersionInfo.local_versioninfo_list.setSocket_l(VersionInfo.update_versioninfo_list.getSocket_l());
		}else if(changexmls.get(i).get("id").equals(String.valueOf(Comments.curtaintypeid))){
			VersionInfo.local_versioninfo_list.setCurtain_l(VersionInfo.update_versioninfo_list.getCurtain_l());
		}else if(changexmls.get(i).get("id").equals(String.valueOf(Comments.infraredtypeid))){
			VersionInfo.local_versioninfo_list.setInfrared_l(VersionInfo.update_versioninfo_list.getInfrared_l());
		}else if(changexmls.get(i).get("id").equals(String.valueOf(Comments.othertypeid))){
			VersionInfo.local_versioninfo_list.setOther_l(VersionInfo.update_versioninfo_list.getOther_l());
		}else if(changexmls.get(i).get("id").equals(String.valueOf(Comments.scenetypeid))){
			VersionInfo.local_versioninfo_list.setScene_l(VersionInfo.update_versioninfo_list.getScene_l());
		}else if(changexmls.get(i).get("id").equals(String.valueOf(Comments.securitytypeid))){
			VersionInfo.local_versioninfo_list.setSecurity_l(VersionInfo.update_versioninfo_list.getSecurity_l());
		}else if(changexmls.get(i).get("id").equals(String.valueOf(Comments.timetypeid))){
			VersionInfo.local_versioninfo_list.setTimer_l(VersionInfo.update_versioninfo_list.getTimer_l());
		}
	}
	/**
	 * Writes the response body for entry i of changexmls to BasePath+DownLoadPath+filename and
	 * returns that file, or returns null without a network call when external storage is not
	 * mounted. HTTP and I/O errors propagate to the caller. Index i must be valid in changexmls,
	 * so this only works after checkViewVersion has filled it.
	 */
	public File getFileFromServer(String path, int i) throws Exception{  
	        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的  
	        if(Environment.getExternalStorageState().equals(  
	                Environment.MEDIA_MOUNTED)){  
	            URL url = new URL(path);   
	            HttpURLConnection conn =(HttpURLConnection) url.openConnection();  
	            // Only connecting is limited to 5 seconds; no read timeout is set, so a stalled
	            // transfer waits on the socket.
	            conn.setConnectTimeout(5 * 1000);  
	            //获取到文件的大小   
	            int connl = conn.getContentLength();
	            // getInputStream throws an IOException for HTTP error statuses, which downall
	            // records as a failed download.
	            InputStream is = conn.getInputStream();  
	            
	        	String patha = Comments.BasePath +Comments.DownLoadPath+ changexmls.get(i).get("filename");
	        	File file = new File(patha); 
	    		if(!file.exists()){
	    			try {
	    				// Parent directories are made first because createNewFile fails without
	    				// them; a failure is only logged, and the FileOutputStream below then
	    				// throws if the file still cannot be opened.
	    				new File(patha.substring(0,patha.lastIndexOf(File.separator))).mkdirs();
	    				file.createNewFile();
	    				if(Comments.DEBUG){
	    					Log.i("creatFileIfNotExits","Path:"+patha+"creat success");
	    				}
	    			} catch (IOException e) {
	    				e.printStackTrace();
	    				if(Comments.DEBUG){
	    					Log.i("creatFileIfNotExits","Path:"+patha+"&"+e.getMessage());
	    				}
	    			}
	    		}
	            // Opening without append truncates an existing file, so an older copy is replaced
	            // rather than extended.
	            FileOutputStream fos = new FileOutputStream(file);  
	            BufferedInputStream bis = new BufferedInputStream(is);  
	            try {
	                byte[] buffer = new byte[1024];  
	                int len ;  
	                int total=0;  
	                while((len =bis.read(buffer))!=-1){  
	                    fos.write(buffer, 0, len);  
	                    total+= len;  
	                    if(connl == -1){
	                    	connl = total;
	                    }
	                }  
	            } finally {
	                // Streams and connection are closed even when reading fails, before the
	                // exception propagates.
	                fos.close();  
	                bis.close();  
	                is.close();  
	                conn.disconnect();
	            }
	            return file;  
	        }  
	        else{  
	        	return null;  
	        }  
	    }  
	/**
	 * 检测文件版本
	 * 
	 * 说明：将新的version.xml和state.xml下载至DownLoad目录下，
	 *      如果Local中的version.xml不正确就重新创建，
	 *      然后比对本地与服务器的版本号，返回需要下载的文件列表
	 */
	public List<Map<String,String>> checkViewVersion(){
		// Replaced by null when the version.xml download fails, and parse failures return null
		// directly, so a null result always follows a DOWN_ERROR broadcast.
		List<Map<String,String>> changeviewxmls =  new ArrayList<Map<String,String>>();
		
		String down_version = Util.init().getDownUrl(Comments.Versionxml);
		HttpDownFile down = new HttpDownFile(down_version,Comments.BasePath + Comments.DownLoadPath+Comments.Versionxml);
		down.DownFile();
		//down to dowload new version.xml from homeserver or mobile
		if(!down.getIssuccess()){
			Util.init().Broad(broadstring, Comments.DOWN_ERROR, Resource.getStringById(R.string.down_error));
			changeviewxmls = null;
		}else{
			String pathtarget_s = Comments.BasePath + Comments.DownLoadPath + "state.xml";//目标位置
			HttpDownFile statedown = new HttpDownFile(Util.init().getDownUrl("state.xml"), pathtarget_s);
			// Whether state.xml arrives does not matter here; only the version.xml download
			// decides whether the check goes on.
			statedown.DownFile();
			try {
				String localpath = Comments.BasePath+Comments.LocalPath+Comments.Versionxml;
				String downpath = Comments.BasePath + Comments.DownLoadPath + Comments.Versionxml;
        		// If the local version.xml fails StateXmlControl, firstLogin rewrites it with
        		// every version "0" before it is parsed, so each type whose server version is not
        		// "0" gets queued.
        		if(!Util.init().StateXmlControl(localpath)){
        			FirstRunAction.init().firstLogin();
        			//first to run creat version.xml.
        		}
				// Both parses fill shared static lists: changeVersion later copies from the server
				// list into the local one, and downall saves the local one back.
				VersionXml.init().getXml(localpath, VersionInfo.local_versioninfo_list);//检测本地版本
				VersionXml.init().getXml(downpath, VersionInfo.update_versioninfo_list);//检测服务器的版本
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				Util.init().Broad(broadstring, Comments.DOWN_ERROR, Resource.getStringById(R.string.down_error));
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				Util.init().Broad(broadstring, Comments.DOWN_ERROR, Resource.getStringById(R.string.down_error));
				return null;
			}
			//将每个xml的版本号进行比对并添加下载文件
			VersionInfo l = VersionInfo.local_versioninfo_list;
			VersionInfo d= VersionInfo.update_versioninfo_list;
			// Versions are compared by string equality, not by order, so any difference queues a
			// file, even a server version lower than the local one; local "0" against server "3"
			// queues camera.xml.
			if(!l.getCamera_l().equals(d.getCamera_l())){
				Map<String,String> cxml1 = new HashMap<String,String>();
				cxml1.put("filename", "camera.xml");
				cxml1.put("text", Resource.getStringById(R.string.file_camera));
				cxml1.put("id", String.valueOf(Comments.cameratypeid));
				changeviewxmls.add(cxml1);
			}
			if(!l.getCurtain_l().equals(d.getCurtain_l())){
				Map<String,String> cxml1 = new HashMap<String,String>();
				cxml1.put("filename", "curtain.xml");
				cxml1.put("text", Resource.getStringById(R.string.file_curtain));
				cxml1.put("id", String.valueOf(Comments.curtaintypeid));
				changeviewxmls.add(cxml1);
			}
			if(!l.getInfrared_l().equals(d.getInfrared_l())){
				Map<String,String> cxml1 = new HashMap<String,String>();
				// The infrared type is stored in appliance.xml.
				cxml1.put("filename", "appliance.xml");
				cxml1.put("text", Resource.getStringById(R.string.file_infrared));
				cxml1.put("id", String.valueOf(Comments.infraredtypeid));
				changeviewxmls.add(cxml1);
			}
			if(!l.getOther_l().equals(d.getOther_l())){
				Map<String,String> cxml1 = new HashMap<String,String>();
				cxml1.put("filename", "other.xml");
				cxml1.put("text", Resource.getStringById(R.string.file_other));
				cxml1.put("id", String.valueOf(Comments.othertypeid));
				changeviewxmls.add(cxml1);
			}
			if(!l.getRoom_l().equals(d.getRoom_l())){
				Map<String,String> cxml1 = new HashMap<String,String>();
				cxml1.put("filename", "room.xml");
				cxml1.put("text", Resource.getStringById(R.string.file_room));
				cxml1.put("id", String.valueOf(Comments.roomtypeid));
				changeviewxmls.add(cxml1);
			}
			if(!l.getScene_l().equals(d.getScene_l())){
				Map<String,String> cxml1 = new HashMap<String,String>();
				cxml1.put("filename", "scene.xml");
				cxml1.put("text", Resource.getStringById(R.string.file_scene));
				cxml1.put("id", String.valueOf(Comments.scenetypeid));
				changeviewxmls.add(cxml1);
			}
			if(!l.getSecurity_l().equals(d.getSecurity_l())){
				Map<String,String> cxml1 = new HashMap<String,String>();
				cxml1.put("filename", "security.xml");
				cxml1.put("text", Resource.getStringById(R.string.file_security));
				cxml1.put("id", String.valueOf(Comments.securitytypeid));
				changeviewxmls.add(cxml1);
			}
			if(!l.getSocket_l().equals(d.getSocket_l())){
				Map<String,String> cxml1 = new HashMap<String,String>();
				cxml1.put("filename", "socket.xml");
				cxml1.put("text", Resource.getStringById(R.string.file_socket));
				cxml1.put("id", String.valueOf(Comments.sockettypeid));
				changeviewxmls.add(cxml1);
			}
			if(!l.getSwitch_l().equals(d.getSwitch_l())){
				Map<String,String> cxml1 = new HashMap<String,String>();
				cxml1.put("filename", "switch.xml");
				cxml1.put("text", Resource.getStringById(R.string.file_switch));
				cxml1.put("id", String.valueOf(Comments.switchtypeid));
				changeviewxmls.add(cxml1);
			}
			if(!l.getTimer_l().equals(d.getTimer_l())){
				Map<String,String> cxml1 = new HashMap<String,String>();
				cxml1.put("filename", "timer.xml");
				cxml1.put("text", Resource.getStringById(R.string.file_timer));
				cxml1.put("id", String.valueOf(Comments.timetypeid));
				changeviewxmls.add(cxml1);
			}
		}
		return changeviewxmls;
	}

}
