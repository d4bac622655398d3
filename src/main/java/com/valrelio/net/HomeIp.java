/*
 * Tests whether a host answers in one of three ways: InetAddress reachability, a Windows-style
 * ping command or a Linux-style ping command, each writing its verdict into the shared
 * homeIP_isExist flag read through getHomeIP_isExist. The ping variants run the command as a child
 * process, collect its non-empty output lines and count reply lines with parseWindowsMsg or
 * parseLinuxMsg; any count above zero marks the host reachable.
 */
package com.valrelio.net;

import android.util.Log;

import com.valrelio.util.Comments;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * 检查此IP地址是否能通
 */
public class HomeIp {

	public static HomeIp homeip = null;
	
	/**
	 * Volatile so a result written by one checking thread is seen by another thread calling
	 * getHomeIP_isExist.
	 */
	private volatile boolean homeIP_isExist = false;
	
	/**
	 * Number of echo requests passed to the Windows ping as -n; it is also handed to both parsers.
	 */
	private int PINTTIME = 1;
	private boolean ping_issuc = false;

	public static HomeIp init() {
		if (homeip == null) {
			homeip = new HomeIp();
		}
		return homeip;
	}
	
	public HomeIp() {
	}


	/**
	 * 用于检测此IP地址是否能连通，结果保存在homeIP_isExist中
	 * 
	 * @param homeip
	 *            检测的IP地址
	 */
	public void checkHomeIP_Net(String homeip) {
		long time_1 = System.currentTimeMillis();
		int timeOut = 2000;
		try {
			// Waits up to 2000 ms; an unresolvable name throws and is recorded as unreachable.
			homeIP_isExist = InetAddress.getByName(homeip).isReachable(timeOut);

		} catch (Exception e) {
			homeIP_isExist = false;
			e.printStackTrace();
		}
	}
	
	/**
	 * Windows检测IP地址。
	 * @param homeip
	 */
	public void checkHomeIP_Ping(String homeip) {
		long time_1 = System.currentTimeMillis();
		LineNumberReader reader = null;

		try {
			Process pro = Runtime.getRuntime().exec(
					"ping " + homeip + " -w 1000 -n " + PINTTIME);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					pro.getInputStream()));
			
			List<String> reponse = new ArrayList<String>();

			String line = "";
				
				reader = new LineNumberReader(new InputStreamReader(pro.getInputStream()));
				
				while((line = reader.readLine()) != null ){
					Log.e("HOMEIP", "ping input" + line);
					if(!"".equals(line)){
						reponse.add(line);
					}
				}

				int su = parseWindowsMsg(reponse, PINTTIME);
				
				
				// Only a positive reply count sets the flag; zero replies leave whatever value it
				// held before.
				if(su > 0){
					homeIP_isExist = true;
				}
				
		} catch (Exception ex) {
			homeIP_isExist = false;
			ex.printStackTrace();
		}finally{
            try {
            	if(reader != null){
            		reader.close();//关闭输入流
            	}
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
	}
	
	/**
	 * Linux检测IP地址。
	 * @param homeip
	 */
	public void checkHomeIP_Ping_Linux(String homeip) {
		long time_1 = System.currentTimeMillis();
		LineNumberReader reader = null;
		Process pro = null;
		int count = 0;
		try {
			
			Log.e("HOMEIP","ping " + homeip );
			
			// The -w 2 option gives the ping a two second deadline.
			pro = Runtime.getRuntime().exec( 
					"ping " + homeip +" -w 2");

			pro.getInputStream();
			
			List<String> reponse = new ArrayList<String>();

			String line = "";

			reader = new LineNumberReader(new InputStreamReader(
					pro.getInputStream()));
			
			boolean reading = true;

			// 只读取前三行输出
			while (reading) {
				line = reader.readLine();
				
				if(line != null && !"".equals(line)){
					reponse.add(line);
				}
				
				// count rises once per readLine, so the loop stops after exactly three reads, even
				// if some of them were empty or null.
				if(++count > 2){
					reading = false;
					break;
				}
			}

			int su = parseLinuxMsg(reponse, PINTTIME);
			
			if(su > 0){
				homeIP_isExist = true;
			}

		} catch (IOException ex) {
			homeIP_isExist = false;
			ex.printStackTrace();
		}finally{
            try {
            	if(reader != null){
            		reader.close();//关闭输入流
            	}
            	if(pro != null){
            		// Destroying the process stops a ping that may still be running after the
            		// first three lines were read.
            		pro.destroy();
            	}
            	
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
		
		long time_2 = System.currentTimeMillis();
		if(Comments.DEBUG){
			 Log.e("HOMEIP","2:time:" + (time_2 - time_1) + "  isexist:"+ homeIP_isExist);
		     Log.e("TIME","ping IP::" + homeip + "  " + (time_2 - time_1));
		}
	}
	
	
	public boolean getHomeIP_isExist(){
		return homeIP_isExist;
	}
	
	public void setHomeIP_isExist(boolean f) {
		homeIP_isExist = f;
	}

	public void setPing_issuc(boolean f) {
		ping_issuc = f;
	}
	
	public boolean getPing_issuc(){
		return ping_issuc;
	}
	
	/**
	 * 
	 * @param reponse ping返回的内容
	 * @param total 发送包的个数
	 * @return 收到回复的次数
	 */
	private int parseWindowsMsg(List<String> reponse,int total){
		int countTrue = 0;
		int countFalse = 0;
		
		for(String str : reponse){
			Log.e("HOMEIP", str);
			// A line counts as a reply when it starts with the Chinese or English reply prefix;
			// with one packet sent, one such line gives a count of 1.
			if(str.startsWith("来自") || str.toLowerCase().startsWith("reply from")){
				countTrue++;
			}else if(str.startsWith("请求超时") || str.toLowerCase().startsWith("request timed out")){
				countFalse++;
			}
		}
		
		return countTrue;
	}
	
	private int parseLinuxMsg(List<String> reponse,int total){
		int countTrue = 0;
        
		if(reponse != null && reponse.size() > 0){
		
			for(String str : reponse){
				Log.e("HOMEIP", "STR:" + str);
				// Both substrings must appear, so '64 bytes from host: icmp_seq=1 ttl=64' counts
				// while the 'PING host' header line does not.
				if(str.toLowerCase().contains("bytes from") && str.toLowerCase().contains("icmp_seq=")){
					countTrue++;
				}
	
			}
			
			return countTrue;
		}
		
		return countTrue;
	}
	
}
