/*
 * Sends either one packet or a list of packets to the server through the shared CSocket off the UI
 * thread. A send-failure toast is broadcast for each packet the socket reports as not sent. After
 * sending, the TimeRunnable counter is incremented once; an IOException skips that increment.
 */
package com.valrelio.thread;

import android.util.Log;

import com.valrelio.R;
import com.valrelio.net.CSocket;
import com.valrelio.util.Comments;
import com.valrelio.util.Resource;
import com.valrelio.util.Util;

import java.io.IOException;
import java.util.List;

/**
 * 当需要向服务器发送请求的时执行此线程，方便用户操作界面的流畅性，数据的发送在线程中完成
 * 
 * */
public class SendThread implements java.lang.Runnable
{
	/**
	 * Each constructor sets exactly one of bag and baglist, so run() takes only one of its two
	 * branches.
	 */
	byte[] bag = null;
	List<byte[]> baglist = null;
	
	public SendThread(List<byte[]> baglist)
	{
		this.baglist = baglist;
		this.bag = null;
	}
	
	public SendThread(byte[] bag)
	{
		this.bag = bag;
		this.baglist = null;
	}
	
	@Override
	public void run()
	{
		boolean sent;
		try
		{
			if (bag != null)
			{
				Log.v(Comments.TAG, "coming");
				sent = CSocket.init().sendToServer(bag);
				Log.v(Comments.TAG, "发送");
			
				if (sent == false)
					Util.init().Broad(Comments.receive, Comments.ToastShow, Resource.getStringById(R.string.send_fail));
				else
					System.out.println("send success");
					
			}
			
			if (baglist != null)
			{
				// Packets go out in list order, and a failed packet does not stop the later ones.
				for (int i = 0; i<baglist.size(); i++)
				{
					sent = CSocket.init().sendToServer(baglist.get(i));
 				
					if (sent == false)
						Util.init().Broad(Comments.receive, Comments.ToastShow, Resource.getStringById(R.string.send_fail));
					else
						System.out.println("send success");
						
				}
			}
		
			// Runs once per run() call, not once per packet.
			TimeRunnable.init().addcount();
			
		}catch (IOException e)
		{
			e.printStackTrace();
		}


	
	}

}
