/*
 * Static helpers for plain HTTP calls: sendGet appends the parameter string to the URL as a query,
 * sendPost writes it as the request body, and both read the whole response as text. Failures are
 * logged and never thrown, so callers get an empty string or whatever was read before the error.
 * decodeString strips double quotes and surrounding whitespace from such a response.
 */
package com.valrelio.net;

import android.util.Log;

import com.valrelio.util.Comments;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

public class Httpgetorpost {
	
	public static String ip_g;
	public static int port_g;
    public static String sendGet(String url, String param) {
    	String result = "";
        BufferedReader in = null;
        try {
            // param must already be an encoded query string, since nothing here escapes it; a null
            // param becomes the text 'null' after the question mark.
            String urlName = url + "?" + param;
         
            Log.v(Comments.TAG,"http get url:"+urlName);
            URL realUrl = new URL(urlName);
            // 打开和URL之间的连接
            URLConnection conn = realUrl.openConnection();
            // 设置通用的请求属性
            conn.setConnectTimeout(5*1000);
			// Both connect and read are capped at 5 seconds, so an unresponsive server fails
			// within about that long per step.
			conn.setReadTimeout(5*1000);
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;" +
 " SV1)");
            // 建立实际的连接
            conn.connect();
            // 获取所有响应头字段
            conn.getHeaderFields();
            // 定义 BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // Each line is prefixed with a newline, so a body 'ok' comes back as a newline
                // followed by 'ok'.
                result += "\n" + line;
            }
            Log.v(Comments.TAG,"http get result:"+result);
            }
          catch(Exception e){
        	  Log.e(Comments.TAG,"http get erroe:"+e.getMessage());
          }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
            }catch (IOException ex) {
                ex.printStackTrace();
            } }
        return result;
    }
    public static String sendPost(String url, String param) {
        PrintWriter out = null;
        BufferedReader in = null;
        String result = "";
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            URLConnection conn = realUrl.openConnection();
            // 设置通用的请求属性
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;" +
                " SV1)");
            // 发送POST请求必须设置如下两行
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Only the read is time-limited here; no connect timeout is set for POST.
            conn.setReadTimeout(5*1000);
            // 获取URLConnection对象对应的输出流
            out = new PrintWriter(conn.getOutputStream());
            // 发送请求参数
            out.print(param);
            // flush输出流的缓冲
            out.flush();
            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // Lines are joined with no separator, unlike in sendGet.
                result += line;
            }
        }catch(Exception e){
        	Log.e(Comments.TAG,"http post error:"+e.getMessage());
        }finally{
        	  try {
        		  if (out != null) {
        			  out.close();
        		  }
        		  if (in != null) {
        			  in.close();
        		  }
        		  }
        	  catch (IOException ex) {
        		  ex.printStackTrace();
        	  }
      }
        return result;
    }

    public static String decodeString(String str){
    	if(str!=null){
    	 // Removes every double quote and then trims, so a sendGet result of a newline followed by
    	 // '"1"' becomes '1'; null passes through unchanged.
    	 str = str.replace("\"", "").trim();
    	}
    	return str;
    }

}
