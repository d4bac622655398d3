/*
 * Runs one login attempt off the UI thread and reports each outcome to the UI as a broadcast
 * Intent. run() resets the flags and calls LoginThread, which first tries the home address from
 * config, or asks the server for a public IP when ping_issuc is false. It then sends a login
 * packet over CSocket and feeds decoded replies to executeCommand. A failed connect or a state-0
 * reply on the home path sets ping_issuc to false and calls LoginThread again, so the fallback to
 * the public-IP path happens at most once per run; HomeIp mirrors which path is in use.
 */
package com.valrelio.thread;

import android.content.Intent;
import android.util.Log;

import com.valrelio.R;
import com.valrelio.info.FeedBackInfo;
import com.valrelio.net.CSocket;
import com.valrelio.net.HomeIp;
import com.valrelio.util.Comments;
import com.valrelio.util.Protocol;
import com.valrelio.util.Resource;
import com.valrelio.xml.SharedPreferencesXml;

import java.io.IOException;
import java.util.Vector;

public class LoginRunnable implements Runnable {
	private String login_us = null;
	private String login_pwd = null;
	/**
	 * True selects the home IP from config, false the public IP fetched from the server; run()
	 * sets it true, so every run starts on the home path.
	 */
	private boolean ping_issuc = false;
	private boolean firstloginfail = true;
	/**
	 * Keeps LoginThread's receive loop going; executeCommand clears it on a lock or login reply,
	 * which ends the loop.
	 */
	boolean connected = true;
	/**
	 * Limits the wrong-credentials fallback in HomeLoginFail_First to once per run.
	 */
	private boolean firsthomeloginfail = true;
	private SharedPreferencesXml sp_xml = SharedPreferencesXml.init();
	private Protocol pr = Protocol.init();
	/**
	 * Stores the credentials that run() passes on; if this is never called, LoginThread receives
	 * nulls.
	 */
	public void setLoginData(String us, String pwd) {
		this.login_us = us;
		this.login_pwd = pwd;
	}

	@Override
	public void run() {
		ping_issuc = true;
		HomeIp
				.init().setHomeIP_isExist(ping_issuc);
		HomeIp.init().setPing_issuc(ping_issuc);
		firstloginfail = true;
		connected = true;
		firsthomeloginfail = true;

		/* start login */
		LoginThread(login_us, login_pwd);

		// Publishes the final ping_issuc after all retries, so HomeIp records the path last used.
		HomeIp
				.init().setHomeIP_isExist(ping_issuc);
		HomeIp.init().setPing_issuc(ping_issuc);
	}

	private void LoginThread(final String us, final String pwd) {
		String ip_protocol = "";
		String port_protocol = "";
		String gongwangip = "";
		
		String ServerIp = sp_xml.getConfigSharedPreferences("ServerIP", Comments.DefaultServerIP);
		sp_xml.getConfigSharedPreferences("ServerPort", Comments.DefaultServerPort);
		CSocket csocket = CSocket.init();
		// Closes any open connection on the CSocket instance before a new one is opened.
		csocket.closeSocket();
		if (!ping_issuc) {
			/* 'ping'方法不通 使用服务器端取IP */
			Broad(Comments.Proesschangecontent, Resource.getStringById(R.string.progress_server_login));
			Comments.publicip_username_temp = us;// 暂存用户名
			gongwangip = "";
			if ("".equals(gongwangip)) {
				gongwangip = getPublicIp(us, pwd);
			}
			// getPublicIp returns either an address or one of the marker strings "", "usererror"
			// or "usernoexist", which the chain below tests.
			ip_protocol = gongwangip;
			port_protocol = sp_xml.getConfigSharedPreferences("HomePort", Comments.DefaultPort);
		} else {
			/* 'ping' 通 使用内网IP */
			ip_protocol = sp_xml.getConfigSharedPreferences("HomeIP", Comments.DefaultIP);
			port_protocol = sp_xml.getConfigSharedPreferences("HomePort", Comments.DefaultPort);
			Broad(Comments.Proesschangecontent, Resource.getStringById(R.string.progress_home_login));
		}
		System.out.println("ip:" + ip_protocol + " port:" + port_protocol);
		// An empty string means the server was not reached or sent no usable address.
		if (ip_protocol.equals("")) {
			Broad(Comments.CONNECT_FAIL, Resource.getStringById(R.string.connect_fail));

		} else if (ip_protocol.equals("usererror")) {
			Broad(Comments.CONNECT_FAIL, Resource.getStringById(R.string.login_fail));
		} else if (ip_protocol.equals("usernoexist")) {
			Broad(Comments.CONNECT_FAIL, Resource.getStringById(R.string.login_note));
		} else if (ip_protocol.equals(ServerIp)) {
			Broad(Comments.LOGIN_SUCCESS,Resource.getStringById(R.string.login_success));
			return;
		} else {
			/* 1、 Socket连接 */
			boolean isconn = csocket.connectServer(ip_protocol, port_protocol);
			System.out.println("a:" + isconn);
			if (!isconn) {
				// 内网连接失败，改用公网IP重试
				if (ping_issuc) {
					ping_issuc = false;
					HomeIp.init().setHomeIP_isExist(ping_issuc);
					HomeIp.init().setPing_issuc(ping_issuc);
					// ping_issuc is now false, so this second pass takes the server branch and
					// cannot reach this retry again.
					LoginThread(us, pwd);
				} else {
					Broad(Comments.CONNECT_FAIL, Resource.getStringById(R.string.connect_fail));
				}
			} else { // 连接上

				byte[] bag = pr.getLoginBag(us, pwd);// 包装登录报文
				try {
					csocket.sendToServer(bag);
					connected = true;
					// Reads packets until executeCommand clears connected, getFromServer returns
					// null, or an IOException is thrown.
					while (connected) {
						byte[] getbag = csocket.getFromServer();
						if (getbag != null) {

						} else {
							System.out.println("getbag in null");
							// A null packet ends the attempt without any broadcast.
							return;
						}
						System.out.println("getbag :" + getbag.toString());
						Vector<FeedBackInfo> feedbackinfolist = pr.decodeBag(getbag);// 解析收到的数据报文，并返回解析后的数组
						if (feedbackinfolist != null) {
							for (int i = 0; i < feedbackinfolist.size(); i++) {// 依次处理出现的解析结果
								FeedBackInfo feedbackinfo = feedbackinfolist.get(i);
								executeCommand(feedbackinfo);
							}
						}
					}
				} catch (IOException e) {
					connected = false;
					Broad(Comments.CONNECT_FAIL, Resource.getStringById(R.string.connect_fail));
					e.printStackTrace();
				}
			}
		}

	}

	private void executeCommand(FeedBackInfo feedbackinfo) {
		if (feedbackinfo.getFeedBackType() == pr.responselock) {// 该用户已登录

			connected = false;
			Broad(Comments.LOCK, feedbackinfo
					.getFeedBackData());

		} else if (feedbackinfo.getFeedBackType() == 0) {// 登录操作
			connected = false;
			// State 1 publishes the current ping_issuc to HomeIp, so a success after fallback is
			// recorded as the public path.
			if (feedbackinfo.getFeedBackState() == 1) {// 登录成功

				HomeIp
						.init().setHomeIP_isExist(ping_issuc);
				HomeIp.init().setPing_issuc(ping_issuc);

				Broad(Comments.LOGIN_SUCCESS,Resource.getStringById(R.string.login_success));
			} else if (feedbackinfo.getFeedBackState() == 0) {// 用户名密码错误
				// The helper returns true when it has started a retry, so this failure is not
				// broadcast; the retry reports its own result.
				if (!HomeLoginFail_First()) {
					Broad(Comments.LOGIN_FAIL,Resource.getStringById(R.string.login_fail));
				}
			} else if (feedbackinfo.getFeedBackState() == 2) {// 用户名被窃取或不存在
				Broad(Comments.LOGIN_FAIL_ERROR,Resource.getStringById(R.string.login_fail_error));

			} else if (feedbackinfo.getFeedBackState() == 3) {
				Broad(Comments.LOGIN_NOTE,Resource.getStringById(R.string.login_note));
			} else if (feedbackinfo.getFeedBackState() == 4) {// 工作异常
				Broad(Comments.LOGIN_EXCEP,Resource.getStringById(R.string.login_exce));
			}
		}

	}

	// 如果直接用家庭网络失败,则试着用公网IP再试一次登陆
	private boolean HomeLoginFail_First() {
		boolean back = false;
		// Only fires on the home path and only once; for example, a home reply of state 0 retries
		// via the server, and a second state 0 there is broadcast as LOGIN_FAIL.
		if (ping_issuc && firsthomeloginfail) {
			if (Comments.DEBUG)
				Log.e("HOMEIP", "homeloginfail_first");
			ping_issuc = false;
			firsthomeloginfail = false;
			back = true;
			HomeIp
					.init().setHomeIP_isExist(ping_issuc);
			HomeIp.init().setPing_issuc(ping_issuc);
			// Runs nested inside the current receive loop; when it returns, connected is normally
			// false and the outer loop ends too.
			LoginThread(login_us, login_pwd);
		}
		return back;
	}

	//
	// 通过服务器端获得公网IP
	////
	private String getPublicIp(String us, String pwd) {
		System.out.println("publicip");
		String publicip = "";

		CSocket csocket = CSocket.init();
		csocket.closeSocket();

		String ServerIp = sp_xml.getConfigSharedPreferences("ServerIP", Comments.DefaultServerIP);
		String ServerPort = sp_xml.getConfigSharedPreferences("ServerPort",Comments.DefaultServerPort);
		boolean isconn = csocket.connectServer(ServerIp, ServerPort);// 连接服务器
		try {
			if (isconn) {
				byte[] bag = pr.getRequestIpBag(us, pwd);
				csocket.sendToServer(bag);
				boolean flag = true;
				// Stops on a null packet or after the first responseip reply has been handled.
				while (flag) {
					byte[] getbag = csocket.getFromServer();
					if (getbag == null) {
						flag = false;
						continue;
					}
					Vector<FeedBackInfo> feedbackinfolist = pr.decodeBag(getbag);
					if (feedbackinfolist != null) {
						for (int i = 0; i < feedbackinfolist.size(); i++) {
							FeedBackInfo feedbackinfo = feedbackinfolist.get(i);
							if (feedbackinfo != null && String.valueOf(feedbackinfo.getFeedBackType()) != null) {
								if (feedbackinfo.getFeedBackType() == pr.responseip) {
									if (feedbackinfo.getFeedBackState() == 1) {
										// State 1 carries the public IP in the reply data and also
										// saves it to config as PublicIP.
										publicip = feedbackinfo.getFeedBackData();
										sp_xml.setConfigSharedPreferences("PublicIP", publicip);
									}  else if (feedbackinfo.getFeedBackState() == 5){
										// A lock notice is broadcast, but publicip stays as it
										// was, so the caller usually reports a connection failure
										// as well.
										Broad(Comments.LOCK,feedbackinfo.getFeedBackData());
									}else {
										if (feedbackinfo.getFeedBackState() == 2) {
											csocket.closeSocket();
											return "usernoexist";
											
										} else if (feedbackinfo.getFeedBackState() == 0) {
											csocket.closeSocket();
											return "usererror";
											
										}else if(feedbackinfo.getFeedBackState() == 21){
											// State 21 means the server itself is the endpoint;
											// LoginThread treats this return value as success by
											// comparing it with ServerIp.
											sp_xml.setConfigSharedPreferences("PublicIP", ServerIp);
											System.out.println("此这服务器连接，服务器："+ServerIp+" 得到public ip:" + publicip);

											
											return ServerIp;
										}
									}
									flag = false;
									csocket.closeSocket();
								}
							}
						}
					}
				}
			}
			return publicip;
		} catch (Exception e) {
			System.out.println("eeee:" + publicip);
			e.printStackTrace();
			csocket.closeSocket();
			return publicip;
		}
	}
	/**
	 * 广播通知
	 * @param handleid
	 * @param mess
	 */
	public void Broad(int handleid,String mess){
		
		// Receivers read the outcome code from "handleid" and the text from "message"; nothing is
		// sent while Comments.defaultContext is null.
		Intent intent_n = new Intent(Comments.braodcast_progress);
		intent_n.putExtra("handleid", handleid);
		intent_n.putExtra("message", mess);
		if (Comments.defaultContext != null) {
			Comments.defaultContext.sendBroadcast(intent_n);
		}
	}
	
}
