/*
 * Re-establishes the client's connection from the last saved login. It reads the stored username,
 * the in-memory password and the last login type from shared preferences, closes the current
 * CSocket connection and connects again. When the chosen address equals the configured server
 * address, it sends an IP request to the server; otherwise it logs in to that address directly.
 * One response is decoded by Protocol, and the outcome reaches the rest of the app only through
 * Util broadcasts on Comments.receive.
 */
package com.valrelio.net;

import android.util.Log;

import com.valrelio.R;
import com.valrelio.info.FeedBackInfo;
import com.valrelio.thread.BackgroundThread;
import com.valrelio.util.Comments;
import com.valrelio.util.Protocol;
import com.valrelio.util.Resource;
import com.valrelio.util.Util;
import com.valrelio.xml.SharedPreferencesXml;

import java.io.IOException;
import java.util.Vector;

/**
 * 重连
 */
public class Reconnect {
	/**
	 * Shared instance, created by init on its first call; every later call returns the same
	 * object.
	 */
	private static Reconnect re = null;
	Protocol pr = Protocol.init();
	SharedPreferencesXml spxml = SharedPreferencesXml.init();
	BackgroundThread bgthread = BackgroundThread.init();

	public static Reconnect init() {
		if (re == null) {
			re = new Reconnect();
		}
		return re;
	}

	/**
	 * Synchronized on the shared instance, so two calls to this method run one after the other
	 * rather than interleaving their connect, send and read steps.
	 */
	public synchronized void  startReconnect() {
		String ip = null;
		String port = null;
		String userid = spxml.getConfigSharedPreferences("lastusername", "");
    	String password = Comments.login_password;
    	String lastlogintype = spxml.getConfigSharedPreferences("lastlogintype", "home");
    	// Any login type other than "home" takes the public address; both branches read the port
    	// from the HomePort key.
    	if (lastlogintype.equals("home")) {
			ip = spxml.getConfigSharedPreferences("HomeIP", Comments.DefaultIP);
			port = spxml.getConfigSharedPreferences("HomePort", Comments.DefaultPort);
		} else {
			ip = spxml.getConfigSharedPreferences("PublicIP", Comments.DefaultIP);
			port = spxml.getConfigSharedPreferences("HomePort", Comments.DefaultPort);
		}
    	String ServerIp = spxml.getConfigSharedPreferences("ServerIP", Comments.DefaultServerIP);
    	String ServerPort = spxml.getConfigSharedPreferences("ServerPort", Comments.DefaultServerPort);
		// The previous connection is closed first, so the reconnect starts from a closed socket
		// whatever state the lost session left it in.
		CSocket.init().closeSocket();
		CSocket csocket = CSocket.init();
		// This is a plain string comparison: when the saved address is the server's own address,
		// the server port is used and a request-IP packet is sent instead of a login packet.
		if (ip.equals(ServerIp)) {
			boolean isconn = csocket.connectServer(ServerIp,ServerPort);
			if (isconn) {
				try {
					boolean flag = true;
					byte[] bagg = pr.getRequestIpBag(userid, password);
					csocket.sendToServer(bagg);
					 while(flag) {
						 byte[] getbag = csocket.getFromServer();
						 // only a single response is read
						 flag = false;
						 if(getbag == null){
							 flag = false;
						 } else {
							 Vector<FeedBackInfo> feedbackinfolist = pr.decodeBag(getbag);
							 if (feedbackinfolist != null) {
				            	for (int i = 0; i < feedbackinfolist.size(); i ++) {
				            		FeedBackInfo feedbackinfo = feedbackinfolist.get(i);
				            		// Success here requires a response of type pr.responseip with
				            		// state 21. In this branch a failed connect, a null read or an
				            		// unmatched response ends the method without any broadcast.
				            		if (feedbackinfo != null && String.valueOf(feedbackinfo.getFeedBackType())!= null 
				            				&& feedbackinfo.getFeedBackType() == pr.responseip && feedbackinfo.getFeedBackState() == 21) {
				            			System.out.println("此这服务器连接，服务器重连成功");
				                    	Util.init().Broad(Comments.receive, Comments.hanlde_receive_restart, "nothing");
				                    	Util.init().Broad(Comments.receive, Comments.ToastShow, Resource.getStringById(R.string.reconnect_succ));
				            		} 
				            	} 
				            }
						}
					}
				} catch (Exception e) {
					// Any exception in the server branch closes the socket, but unlike the direct
					// branch it sends no failure broadcast.
					e.printStackTrace();
					csocket.closeSocket();
				} 
			}
		} else {
			boolean isconn = CSocket.init().connectServer(ip,port);
			Log.v(Comments.TAG, "重连：ip:" + ip + " port:" + port);
			if (isconn) {
				byte[] bag = pr.getLoginBag(userid, password);
				try {
					boolean rec = true;
					csocket.sendToServer(bag);
					 while (rec) {
						 byte[] getbag = csocket.getFromServer();
						 // only a single response is read
						 rec = false;
						 if (getbag == null) {
							 break;
						 } else {
							 Vector<FeedBackInfo> feedbackinfolist = pr.decodeBag(getbag);
							 if (feedbackinfolist != null) {
				            	for (int i = 0; i < feedbackinfolist.size(); i ++) {
				            		FeedBackInfo feedbackinfo = feedbackinfolist.get(i);
				            		if (feedbackinfo != null) {
					            		// A lock response reports failure. A type 0 response is
					            		// the login result, where state 1 means success and any
					            		// other state means failure. Responses of other types are
					            		// ignored.
					            		if (feedbackinfo.getFeedBackType() == pr.responselock) {
					            			rec = false;
											Util.init().Broad(Comments.receive, Comments.hanlde_reconnect_fail, "nothing");
					            		}
					            		else if (feedbackinfo.getFeedBackType() == 0) {
					            			rec = false;
					            			if (feedbackinfo.getFeedBackState() == 1) {
					            				Util.init().Broad(Comments.receive, Comments.hanlde_receive_restart, "nothing");
						            			Util.init().Broad(Comments.receive, Comments.ToastShow, 
						                    			Resource.getStringById(R.string.reconnect_succ));
					            			}
					                    else {
					                    	Util.init().Broad(Comments.receive, Comments.hanlde_reconnect_fail, "nothing");
					                    }
					              		}
				            		}
				            	}
							 }
						 }
					 }
				} catch (IOException e) {
					// Only I/O errors are caught here, and they are reported the same way as a
					// refused connection.
					Util.init().Broad(Comments.receive, Comments.hanlde_reconnect_fail, "nothing");
					e.printStackTrace();
				}
			} else {
				Util.init().Broad(Comments.receive, Comments.hanlde_reconnect_fail, "nothing");
			}
		}
	
	}
}
