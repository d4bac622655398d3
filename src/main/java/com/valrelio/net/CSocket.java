/*
 * Holds one shared TCP connection and moves raw bytes over it: connectServer opens the socket and
 * caches its streams, sendToServer writes, getFromServer reads one chunk, and closeSocket drops
 * the socket so the next connect starts fresh. sendHeartIsConnect wraps a heartbeat send into a
 * plain true or false result.
 */
package com.valrelio.net;

import android.util.Log;

import com.valrelio.util.Comments;
import com.valrelio.util.Protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class CSocket {
	
	 public static volatile  CSocket csocket = null;

	 private Socket socket = null;
	 private OutputStream os = null;
	 private InputStream is ;

	 /**
	  * Lazy singleton; the first call creates the instance and later calls return that same
	  * instance.
	  */
	 public static CSocket init(){
		 if(csocket == null){
			 csocket = new CSocket();
		 }
		 return csocket;
	 }
	 
		
	 public synchronized void closeSocket() {
	        try {
	        	if(socket != null){
	        		socket.close();
	        	}
	        } catch (IOException e) {
	            e.printStackTrace();
	        }finally{
	        	// Cleared in finally so that even a failed close lets connectServer build a new
	        	// socket.
	        	socket = null;
	        }
	    }
	 
	 public boolean connectServer(String ip, String port) {
			boolean connected = false;
			if(ip == null || ip.equals("")){
				
			}else{
				System.out.println("socnetconnect,ip:"+ip+",port:"+port);
				try{
					// An existing socket counts as connected, so repeated calls return true
					// without reconnecting.
					if (socket == null) {
						socket = new Socket();
						socket.connect(new InetSocketAddress(ip, Integer.valueOf(port)), 6 * 1000);
			            os = socket.getOutputStream();
			            is = socket.getInputStream();	
		            }
		            connected = true;
		        }
		        catch (Exception ue) {
		        	// An unreachable host, the 6 second connect timeout or a non-numeric port all
		        	// land here, closing the socket and leaving connected false.
		        	ue.printStackTrace();
		        	closeSocket();
		        }
			}
			return connected;
	 }
	 
	 public boolean sendToServer(byte[] mes) throws IOException {
		 boolean sent = false;
		 if(socket != null && socket.isConnected()){
			 socket.setSoTimeout(5*1000);
			 if (os == null) {
                 os = socket.getOutputStream();
             }
			 Log.v(Comments.TAG, "send coming");
			 os.write(mes);
			 Log.v(Comments.TAG, "发送数据");
			 sent = true;
		 }else{
			 sent = false;
		 }
		 return sent;
	 }
	 
	 public  byte[]  getFromServer() throws IOException, SocketException{
		 byte[] bag = null;
			 if(socket != null){
				 socket.setSoTimeout(10*1000);//读取超时10秒
				 is = socket.getInputStream();
	             byte[] buffer = new  byte[2048];
	             int l = is.read(buffer);
	            
	             // A return of -1 means the peer closed the stream and is reported as an
	             // IOException; a read of 300 bytes yields a 300-byte copy, while no socket or a
	             // zero-length read gives null.
	             if (l == -1) {
	        		 throw new IOException("");
	        	 }else if(l>0){
	        		 bag = new byte[l];
	        		 System.arraycopy(buffer, 0, bag, 0, l);
	        		 String mes = new String(buffer,0,l);
	        	 }
			 }
	             return bag;
	 }
	 /**
	  * 发送心跳包检测互联网是否能通，如果能通，则服务器可以连通,如果服务器能导通否，则连接到其他互联网的socket无法通信
	  */
	 public Boolean sendHeartIsConnect() {
		 Protocol pr = Protocol.init();
	     byte[] heartbag = pr.getHeartBag();
	     boolean sent = false;
	     try {
			sent = sendToServer(heartbag);
		} catch (Exception e) {
			sent = false;
			e.printStackTrace();
		}
	     return sent;
	 }

}
