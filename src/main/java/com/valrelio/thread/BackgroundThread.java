/*
 * Runs one worker thread that takes task names from a FIFO queue and handles them one at a time: a
 * heartbeat send, a reconnect, the music and state XML download, stopping the camera view, or
 * sending a queued frame. Producers call add or setBag, which append under the queue's lock and
 * notify; run waits on that same lock while the queue is empty. init keeps a single instance and
 * replaces it with a fresh thread once the old one has ended.
 */
package com.valrelio.thread;

import android.content.Intent;

import com.valrelio.net.CSocket;
import com.valrelio.net.HttpDownFile;
import com.valrelio.net.Reconnect;
import com.valrelio.util.Comments;
import com.valrelio.util.GetAllXml;
import com.valrelio.util.Util;
import com.yj.ipcamera.view.IPCameraView;

import java.util.LinkedList;

/**
 * Short tasks off the UI thread, run in order: heartbeat, reconnect, music list download, camera
 * close, and the frames handed over by setBag.
 */
public class BackgroundThread extends Thread {
	private static BackgroundThread bthread;
	/**
	 * Also serves as the lock and wait/notify monitor that guards bagqueue.
	 */
	private LinkedList<String> taskqueue = new LinkedList<String>();
	private LinkedList<byte[]> bagqueue = new LinkedList<byte[]>();
	private boolean flag = true;
	public static String SENDHEART = "SENDHEART";
	public static String RECONNECT = "RECONNECT";
	public static String DOWNMUSIC = "DOWNMUSIC";
	public static String CLOSEVIDEOOPEN = "CLOSEVIDEOOPEN";
	/**
	 * Private, so only setBag queues it, always together with exactly one frame in bagqueue.
	 */
	private static String SENDBAG = "SENDBAG";
	private IPCameraView ipcameraview;
	private long time_in_be;

	/**
	 * The thread starts as soon as it is constructed.
	 */
	public BackgroundThread(String threadname) {
		setName(threadname);
		start();
	}

	public static BackgroundThread init() {
		if (bthread == null) {
			bthread = new BackgroundThread("bgthread");
		}
		// A finished thread cannot be started again, so a dead instance is dropped and a new one
		// built; any tasks still queued on the old instance are lost with it.
		if (bthread != null && !bthread.isAlive()) {
			try {
				bthread.flag = false;
				bthread.interrupt();
				bthread = null;
				bthread = new BackgroundThread("bgthread");
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("restart");
		}
		return bthread;
	}

	public void add(String taskname) {
		synchronized (taskqueue) {
			taskqueue.addLast(taskname);
			taskqueue.notify();
		}
	}

	/**
	 * Sends one frame on the shared socket from this thread, as SendThread does.
	 */
	public void setBag(byte[] bag) {
		// Both are added under the same lock, which keeps frames and SENDBAG entries in step, so
		// each SENDBAG polls its own frame.
		synchronized (taskqueue) {
			bagqueue.addLast(bag);
			taskqueue.addLast(SENDBAG);
			taskqueue.notify();
		}
	}

	public void setIPCameraView(IPCameraView ipcameraview) {
		this.ipcameraview = ipcameraview;
	}

	public void setTime_In_Be(long time_in_be) {
		this.time_in_be = time_in_be;
	}

	/**
	 * 广播通知 to the login screen (as LoginRunnable.Broad).
	 */
	public void Broad(int handleid, String mess) {
		Intent intent_n = new Intent(Comments.braodcast_progress);
		intent_n.putExtra("handleid", handleid);
		intent_n.putExtra("message", mess);
		if (Comments.defaultContext != null) {
			Comments.defaultContext.sendBroadcast(intent_n);
		}
	}

	public void run() {
		while (flag) {
			String taskname = null;
			byte[] bag = null;
			synchronized (taskqueue) {
				// After wait returns, this pass takes nothing; the loop comes round and checks the
				// queue again. An interrupt is only printed, and the loop goes on while flag is
				// true.
				if (taskqueue.isEmpty()) {
					try {
						taskqueue.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					taskname = taskqueue.poll();
					if (taskname.equals(SENDBAG)) {
						bag = bagqueue.poll();
					}
				}
			}
			if (taskname != null) {
				if (taskname.equals(SENDHEART)) {
					CSocket.init().sendHeartIsConnect();
					// like every send: unanswered heartbeats make TimeRunnable ask for RECONNECT
					TimeRunnable.init().addcount();
				} else if (taskname.equals(RECONNECT)) {
					Reconnect.init().startReconnect();
				} else if (taskname.equals(DOWNMUSIC)) {
					downMusic();
				} else if (taskname.equals(CLOSEVIDEOOPEN)) {
					if (ipcameraview != null) {
						ipcameraview.stop();
						ipcameraview.destroyDrawingCache();
						ipcameraview = null;
					}
				} else if (taskname.equals(SENDBAG)) {
					// Calling run rather than start sends on this worker thread, so frames go out
					// one after another in queue order.
					new SendThread(bag).run();
				}
			}
		}
	}

	/**
	 * The state file is fetched only after the music file downloads; the broadcast carries "1" on
	 * success and "0" otherwise, whatever the state download returns.
	 */
	private void downMusic() {
		String path = Comments.BasePath + Comments.DownLoadPath + Comments.musicxml;
		HttpDownFile down = new HttpDownFile(Util.init().getDownUrl(Comments.musicxml), path);
		if (down.DownFile()) {
			new HttpDownFile(Util.init().getDownUrl(Comments.statexml), Comments.BasePath + Comments.DownLoadPath + Comments.statexml).DownFile();
			GetAllXml.init().createMusicXml();
			Util.init().Broad(Comments.brand_music, Comments.MUSIC_DOWN_COM, "1");
		} else {
			Util.init().Broad(Comments.brand_music, Comments.MUSIC_DOWN_COM, "0");
		}
	}
}
