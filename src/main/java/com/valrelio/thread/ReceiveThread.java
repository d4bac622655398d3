/*
 * Runs a loop that blocks on the shared socket for server pushes, decodes each packet into
 * feedback entries and dispatches them by type. Heartbeats are only logged, and alarms raise a
 * status-bar notification and open or update the alarm popup. Timer and scene answers edit the
 * static TimerInfo and SceneInfo lists, and device control answers update the switch, curtain,
 * socket, other, music or security lists. Changes reach the pages through Util.Broad broadcasts
 * keyed by a receiver name and an id. Each successful read bumps the TimeRunnable counter, and the
 * loop stops when setFlag(false) or stopReceive() clears connected, or when a read fails.
 */
package com.valrelio.thread;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.valrelio.AlarmMessagePage;
import com.valrelio.AlarmPopPage;
import com.valrelio.R;
import com.valrelio.info.CurtainInfo;
import com.valrelio.info.FeedBackInfo;
import com.valrelio.info.MusicInfo;
import com.valrelio.info.MusicOtherInfo;
import com.valrelio.info.OtherInfo;
import com.valrelio.info.SceneInfo;
import com.valrelio.info.SecurityInfo;
import com.valrelio.info.SocketInfo;
import com.valrelio.info.SwitchInfo;
import com.valrelio.info.TimerInfo;
import com.valrelio.net.CSocket;
import com.valrelio.util.Comments;
import com.valrelio.util.GetAllXml;
import com.valrelio.util.Protocol;
import com.valrelio.util.Resource;
import com.valrelio.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * 接收线程，一直接收服务器的推送
 * 
 * */
public class ReceiveThread implements java.lang.Runnable

{

	/**
	 * Set when run() starts, so stopReceive() can interrupt the thread that actually runs the
	 * loop; it stays null until then.
	 */
	public Thread thisthread;// 当前线程
	/**
	 * Volatile so that a false written by setFlag or stopReceive from another thread is seen by
	 * the loop in run().
	 */
	private volatile boolean connected = true;// 通信状态
	/**
	 * Action codes compared with byte 3 of the request content in music answers.
	 */
	private final byte PR_PLAYING = 2;// 音箱播放
	private final byte PR_STOPING = 3;// 音箱停止
	private final byte PR_VOLUMN = 4;// 音量调节
	private final byte PR_PM = 5;// 播放模式调节

	/**
	 * Compared with byte 3 of the request content in switch, curtain, socket, other and security
	 * sensor answers.
	 */
	private final int ON = 2;// 开启
	private final int OFF = 3;// 关闭

	private Context mContext = null;// 上下文
	private Protocol pr;// 协议

	public ReceiveThread(Context mContext) {
		this.mContext = mContext;
		// Its constants (heartresponse, responsealarm, timer, scene and others) choose the branch
		// for each decoded entry.
		pr = Protocol.init();
		connected = true;
		Log.v(Comments.TAG, "receive thread");

	}

	/**
	 * 设置通信标识，为false时线程退出循环
	 * 
	 * @param f
	 */
	public void setFlag(boolean f) {
		connected = f;
	}

	/**
	 * 接收服务器的返回信息
	 */
	public void run() {

		thisthread = Thread.currentThread();// 当前线程引用
		while (connected) {
			try {
				// 调用方法获得接收的数据
				byte[] getbag = CSocket.init().getFromServer();
				System.out.println("接收线程，获得数据");
				// A null read is handled like a failed read: the exception sends control to the
				// catch, which ends the loop.
				if (getbag == null)
					throw new Exception();

				//接收成功一次，TimeRunnable计数器就加一
				TimeRunnable.init().pluscount();

				// Runtime exceptions thrown while decoding are caught below just like a read
				// failure and end the loop. One example is a non-numeric device id passed to
				// Integer.valueOf.
				decodeBag(getbag);
			} catch (Exception ee) {
				// The loop ends after this pass. The one-second sleep runs before the logout
				// broadcast (id 86). A thread stopped by stopReceive() ends without it: the page
				// that stopped it starts the next one.
				connected = false;// 服务器已断开连接，设置标识为false，退出循环
				ee.printStackTrace();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
				//让用户退出登录
				Util.init().Broad(Comments.receive, Comments.hanlde_receive_restart, "nothing");
			}
		}
	}

	/**
	 * 如果此线程已启动就停止线程（相当于手动稍微粗暴点的停止）
	 */
	public void stopReceive() {
		// The flag is cleared first, so the loop does not start another pass even if the interrupt
		// does not wake a blocking read.
		connected = false;
		if (thisthread != null) {
			if (Comments.DEBUG) {
				System.out.println("name:" + thisthread.getName() + " is stop");
			}
			// Interrupting may wake a blocking read. The resulting exception then runs the catch
			// in run(), whose interrupted sleep ends the thread without the logout broadcast.
			thisthread.interrupt();
		}
	}

	/**
	 * 解析接收服务器返回的信息
	 * 
	 * @param getbag
	 *            接收后的完整bag
	 */
	private void decodeBag(byte[] getbag) {
		Log.v(Comments.TAG, "接收返回");
		System.out.println("接收返回");
		// One packet can yield several entries. A null result means there is nothing to dispatch.
		Vector<FeedBackInfo> feedbackinfolist = pr.decodeBag(getbag);

		if (feedbackinfolist != null) {
			// Entries are handled in order. For each one, the first matching branch of the chain
			// wins, and a null entry matches no branch.
			for (int i = 0; i < feedbackinfolist.size(); i++) {
				FeedBackInfo feedbackinfo = feedbackinfolist.get(i);

				if (feedbackinfo != null
						&& String.valueOf(feedbackinfo.getFeedBackType()) != null // 返回是否为心跳包
						&& feedbackinfo.getFeedBackType() == pr.heartresponse) {
					Log.v(Comments.TAG, "心跳包返回");
				} else if (feedbackinfo != null
						&& String.valueOf(feedbackinfo.getFeedBackType()) != null // 返回是否为报警包
						&& feedbackinfo.getFeedBackType() == pr.responsealarm) {
					// The alarm data holds the sensor id, which notifyShowed matches against the
					// security list to name the device.
					notifyShowed(feedbackinfo.getFeedBackData(), mContext);

					// 广播，通知报警弹出图片界面
					if (AlarmPopPage.istop)// //如果这个界面存在，则发送广播就可以了
					{
						Util.init().Broad(Comments.brand_alarmpop, Comments.FEEDBACK, feedbackinfo);
					} else
					// //如果这个界面不存在，就新建一个界面
					{
						Intent intent = new Intent();
						Bundle b = new Bundle();
						b.putString("posit", feedbackinfo.getFeedBackData());// 位置
						b.putString("pics", feedbackinfo.getFeedBackPostData());// 路径
						b.putInt("type", feedbackinfo.getFeedBackState());
						intent.putExtras(b);// 数据
						intent.setClass(mContext, AlarmPopPage.class);// 定义要启动的另一个访问对象
						// Needed because mContext need not be an Activity, and starting an
						// activity from another context requires a new task.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 在新任务中启动
						mContext.startActivity(intent);// 启动Activity
					}
				} else if (feedbackinfo != null && feedbackinfo.getFeedBackType() == pr.responseexce
						&& feedbackinfo.getFeedBackData() != null)// 返回异常
				{
					// Exception answers are toasted only when they carry data, while lock answers
					// below are toasted as they are.
					Util.init().Broad(Comments.receive, Comments.ToastShow, feedbackinfo.getFeedBackData());
				} else if (feedbackinfo != null && feedbackinfo.getFeedBackType() == pr.responselock) {
					Util.init().Broad(Comments.receive, Comments.ToastShow, feedbackinfo.getFeedBackData());
				}

				else if (feedbackinfo != null && feedbackinfo.getFeedBackType() == pr.timer) {
					System.out.println("定时返回");
					executeTimer(feedbackinfo);
				}

				else if (feedbackinfo != null && feedbackinfo.getFeedBackType() == pr.scene) {
					System.out.println("场景返回");
					executeScene(feedbackinfo);
				}

				else if (feedbackinfo != null && String.valueOf(feedbackinfo.getFeedBackReqContent()) != null
						&& feedbackinfo.getFeedBackType() == pr.login)// 是否是登录
				{

				} else if (feedbackinfo != null && String.valueOf(feedbackinfo.getFeedBackReqContent()) != null
						&& feedbackinfo.getFeedBackType() != pr.login) {
					// Every other answer type goes to executeCommand, which dispatches on the
					// device-type byte of the request content.
					executeCommand(feedbackinfo);
				}

			}// for
		}
	}

	/**
	 * 处理定时返回
	 * 
	 * @param f
	 *            定时返回数据经过处理后的数据实体
	 */
	public void executeTimer(FeedBackInfo f) {
		// Shared static list that the timer page reads. It is changed here on the receive thread,
		// and then the page is told through ADAPTER_CHANGE.
		List<TimerInfo> list = TimerInfo.timerinfo_list;

		// The request content picks the operation. State 1 means success, 3 means the name already
		// exists, and for add, 4 means the limit was reached.
		if (f.getFeedBackReqContent() == pr.add) {
			if (f.getFeedBackState() == 1) {
				TimerInfo info = new TimerInfo();
				// The id is stored as a string and later found again with
				// String.valueOf(getId_f8()) in delete and rename.
				info.setTimer_id(String.valueOf(f.getId_f8()));
				info.setTimer_name(f.getFeedBackPostData());

				// The data must split into exactly three parts: "x:y:z" gives value x, on y and
				// off z. Any other count, such as "x:y", adds nothing and is reported as a failed
				// add.
				String[] all_s = (f.getFeedBackData()).split(":");
				if (all_s.length == 3) {
					info.setTimer_value(all_s[0]);
					info.setTimer_on(all_s[1]);
					info.setTimer_off(all_s[2]);

					list.add(info);
					// 通知定时界面
					Util.init().Broad(Comments.brand_timer, Comments.ADAPTER_CHANGE, Resource.getStringById(R.string.add_scene_succ));
				} else
					Util.init().Broad(Comments.receive, Comments.ToastShow, Resource.getStringById(R.string.add_scene_fail));
			} else if (f.getFeedBackState() == 4) {
				Util.init().Broad(Comments.receive, Comments.ToastShow, Resource.getStringById(R.string.maxall));
			} else
				Util.init().Broad(Comments.receive, Comments.ToastShow, Resource.getStringById(R.string.add_scene_fail));
		} else if (f.getFeedBackReqContent() == pr.delete) {
			if (f.getFeedBackState() == 1) {
				int id = f.getId_f8();

				// Only the first entry with a matching id is removed. If none matches, the list is
				// unchanged but success is still broadcast.
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getTimer_id().equals(String.valueOf(id))) {
						list.remove(i);
						break;
					}
				}
				// 通知定时界面
				Util.init().Broad(Comments.brand_timer, Comments.ADAPTER_CHANGE, Resource.getStringById(R.string.delete_scene_succ));
			} else
				Util.init().Broad(Comments.receive, Comments.ToastShow, Resource.getStringById(R.string.delete_scene_fail));
		} else if (f.getFeedBackReqContent() == pr.alartname) {
			if (f.getFeedBackState() == 1) {
				int id = f.getId_f8();

				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getTimer_id().equals(String.valueOf(id))) {
						// A rename also replaces the timer value with the feedback data.
						list.get(i).setTimer_name(f.getFeedBackPostData());
						list.get(i).setTimer_value(f.getFeedBackData());
						break;
					}
				}
				// 通知定时界面
				Util.init().Broad(Comments.brand_timer, Comments.ADAPTER_CHANGE, Resource.getStringById(R.string.alartname_scene_succ));
			} else if (f.getFeedBackState() == 3) {
				Util.init().Broad(Comments.receive, Comments.ToastShow, Resource.getStringById(R.string.timer_name_isexist));
			} else
				Util.init().Broad(Comments.receive, Comments.ToastShow, Resource.getStringById(R.string.alartname_scene_fail));
		} else if (f.getFeedBackReqContent() == pr.alartaction) {
			if (f.getFeedBackState() == 1) {
				int id = f.getId_f8();

				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getTimer_id().equals(String.valueOf(id))) {
						TimerInfo in = list.get(i);
						// The post data is stored as the scene id and the data as the action.
						in.setTimer_sceneid(f.getFeedBackPostData());
						in.setTimer_action(f.getFeedBackData());
						break;
					}
				}
				// 通知定时界面
				Util.init().Broad(Comments.brand_timer, Comments.ADAPTER_CHANGE, "nothing");
			} else if (f.getFeedBackState() == 3) {
				Util.init().Broad(Comments.receive, Comments.ToastShow, Resource.getStringById(R.string.timer_name_isexist));
			} else
				Util.init().Broad(Comments.receive, Comments.ToastShow, Resource.getStringById(R.string.alartaction_scene_fail));
		}
	}

	/**
	 * 处理场景返回
	 * 
	 * @param f
	 *            场景返回数据经过处理后的数据实体
	 */
	public void executeScene(FeedBackInfo f) {
		// Same pattern as executeTimer, applied to the shared scene list; an add stores the data
		// whole, without splitting it.
		List<SceneInfo> list = SceneInfo.sceneinfo_list;

		if (f.getFeedBackReqContent() == pr.add) {
			if (f.getFeedBackState() == 1) {
				SceneInfo s = new SceneInfo();
				s.setScene_id(String.valueOf(f.getId_f8()));
				s.setScene_name(f.getFeedBackPostData());
				s.setScene_action(f.getFeedBackData());

				list.add(s);
				// 通知场景界面
				Util.init().Broad(Comments.brand_scene, Comments.ADAPTER_CHANGE, Resource.getStringById(R.string.add_scene_succ));
			} else
			//普通返回失败
				Util.init().Broad(Comments.receive, Comments.ToastShow, Resource.getStringById(R.string.add_scene_fail));
		} else if (f.getFeedBackReqContent() == pr.delete) {
			if (f.getFeedBackState() == 1) {
				int id = f.getId_f8();

				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getScene_id().equals(String.valueOf(id))) {
						list.remove(i);
						break;
					}
				}
				// 通知场景界面
				Util.init().Broad(Comments.brand_scene, Comments.ADAPTER_CHANGE, Resource.getStringById(R.string.delete_scene_succ));
			} else
			//普通返回失败
				Util.init().Broad(Comments.receive, Comments.ToastShow, Resource.getStringById(R.string.delete_scene_fail));
		} else if (f.getFeedBackReqContent() == pr.alartname) {
			if (f.getFeedBackState() == 1) {
				int id = f.getId_f8();

				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getScene_id().equals(String.valueOf(id))) {
						list.get(i).setScene_name(f.getFeedBackPostData());
						break;
					}
				}
				// 通知场景界面
				Util.init().Broad(Comments.brand_scene, Comments.ADAPTER_CHANGE, Resource.getStringById(R.string.alartname_scene_succ));
			} else if (f.getFeedBackState() == 3) {
			//调用该方法的广播id为52，弹出普通的失败提示
				Util.init().Broad(Comments.receive, Comments.ToastShow, Resource.getStringById(R.string.scene_name_isexist));
			} else
			//普通返回失败
				Util.init().Broad(Comments.receive, Comments.ToastShow, Resource.getStringById(R.string.alartname_scene_fail));
		} else if (f.getFeedBackReqContent() == pr.alartaction) {
			if (f.getFeedBackState() == 1) {
				int id = f.getId_f8();

				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getScene_id().equals(String.valueOf(id))) {
						// An action change stores the data through setScene_data, whereas add
						// filled setScene_action.
						list.get(i).setScene_data(f.getFeedBackData());
						break;
					}
				}
				// 通知场景界面
				Util.init().Broad(Comments.brand_scene, Comments.ADAPTER_CHANGE, Resource.getStringById(R.string.alartaction_scene_succ));
			} else if (f.getFeedBackState() == 3) {
				Util.init().Broad(Comments.receive, Comments.ToastShow, Resource.getStringById(R.string.scene_name_isexist));
			} else
			//普通返回失败
				Util.init().Broad(Comments.receive, Comments.ToastShow, Resource.getStringById(R.string.alartaction_scene_fail));
		}
	}

	/**
	 * 根据请求内容（主要是哪类包）分发处理服务器返回的控制结果
	 * 
	 * @param feedbackinfo
	 *            需要解析的FeedBackInfo
	 */
	public void executeCommand(FeedBackInfo feedbackinfo) {
		// The request content int is split into bytes. Byte 1 is compared with the device type
		// ids, byte 2 with a device id (or, for music, a level or mode), and byte 3 with the
		// action code.
		byte[] content = pr.intToBytes(feedbackinfo.getFeedBackReqContent());

		// The per-device state is only changed for state 1 (checked in each change method); the
		// pages are told of every answer, so a failed one can be shown.
		if (Comments.switchtypeid == content[1]) {
			changeSWState(feedbackinfo);
		} else if (Comments.curtaintypeid == content[1]) {
			changeCUState(feedbackinfo);
		} else if (content[1] == Comments.sockettypeid) {
			changeSOState(feedbackinfo);
		} else if (content[1] == Comments.othertypeid) {
			changeOTState(feedbackinfo);
		}

		// Music, security and timer answers are handled in a second chain, checked after the
		// device chain above.
		if (Comments.musictypeid == content[1]) {
			// 控制
			if (feedbackinfo.getFeedBackState() == 1) {
				byte[] fbinfo_content = pr.intToBytes(feedbackinfo.getFeedBackReqContent());
				if (fbinfo_content[3] == PR_VOLUMN) {
					// In volume and mode answers, byte 2 carries the new value rather than a
					// device id.
					int v = pr.byte2Int(fbinfo_content[2]);
					MusicOtherInfo.musicotherinfo.setDefault_vo(v);
				} else if (fbinfo_content[3] == PR_PM) {
					int v = pr.byte2Int(fbinfo_content[2]);
					MusicOtherInfo.musicotherinfo.setDefault_pmid(String.valueOf(v));
				} else if (fbinfo_content[3] == PR_PLAYING || fbinfo_content[3] == PR_STOPING) {
					// Every track is reset to "0", and only on playing is the track whose id
					// equals byte 2 set to "1". Example: ids 1, 2, 3 with byte 2 = 2 give 0, 1, 0
					// when playing and 0, 0, 0 when stopping.
					int getthenum = -1;
					List<MusicInfo> musicinfo_list = MusicInfo.musicinfo_list;
					for (int i = 0; i < musicinfo_list.size(); i++) {
						musicinfo_list.get(i).setMusic_state("0");
						if (Integer.valueOf(musicinfo_list.get(i).getMusic_id()).intValue() == fbinfo_content[2]) {
							getthenum = i;
						}
					}
					if (getthenum != -1 && fbinfo_content[3] == PR_PLAYING)
						musicinfo_list.get(getthenum).setMusic_state("1");
				}
			}

			Util.init().Broad(Comments.brand_music, Comments.FEEDBACK, feedbackinfo);
		} else if (Comments.securitytypeid == content[1]) {
			// Arm and disarm replies are broadcast with id 73, carrying the action code, only when
			// the gateway accepted them (state 1); a refused one leaves the highlight as it was.
			if (content[3] == pr.in_se || content[3] == pr.in_nose || content[3] == pr.out_nose || content[3] == pr.out_se) {
				// 布防/撤防返回
				int get = content[3];
				if (feedbackinfo.getFeedBackState() == 1)
					Util.init().Broad(Comments.receive, Comments.HOST_SECURITY_CHANGE, String.valueOf(get));
			} else {
				// Per-sensor on/off answer. With no break, the last sensor whose id matches byte 2
				// is the one updated.
				int getthenum = -1;

				byte[] fbinfo_content = pr.intToBytes(feedbackinfo.getFeedBackReqContent());
				if (feedbackinfo.getFeedBackState() == 1) {
					List<SecurityInfo> securityinfo_list = SecurityInfo.securityinfo_list;
					for (int i = 0; i < securityinfo_list.size(); i++) {
						if (Integer.valueOf(securityinfo_list.get(i).getSecurity_id()).intValue() == fbinfo_content[2]) {
							getthenum = i;
						}
					}
					if (getthenum != -1) {
						if (fbinfo_content[3] == ON) {
							securityinfo_list.get(getthenum).setSecurity_state("1");
						} else if (fbinfo_content[3] == OFF) {
							securityinfo_list.get(getthenum).setSecurity_state("0");
						}
					}
				}
				// Sent whatever the state, so the security page also learns of refused commands.
				Util.init().Broad(Comments.brand_security, Comments.FEEDBACK, feedbackinfo);
			}

		}
		else if (Comments.timetypeid == content[1]) {
			// Timer control answers are only forwarded to the timer page.
			Util.init().Broad(Comments.brand_timer, Comments.FEEDBACK, feedbackinfo);
		}
	}

	/**
	 * 重新设置SwitchInfo 用于开关控制返回后修改开灯小ICON
	 * 
	 * @param feedbackinfo
	 *            需要解析的FeedBackInfo
	 */
	private void changeSWState(FeedBackInfo feedbackinfo) {
		// Finds the first switch whose id equals byte 2. Its state becomes "1" or "0" only for an
		// accepted ON or OFF, and any other action code leaves it unchanged.
		int getthenum = -1;
		byte[] fbinfo_content = pr.intToBytes(feedbackinfo.getFeedBackReqContent());
		List<SwitchInfo> info_list = SwitchInfo.switchinfo_list;
		for (int i = 0; i < info_list.size(); i++) {
			if (Integer.valueOf(info_list.get(i).getSwitch_id()).intValue() == fbinfo_content[2]) {
				getthenum = i;
				break;
			}
		}
		if (getthenum != -1) {
			if (fbinfo_content[3] == ON && feedbackinfo.getFeedBackState() == 1) {
				info_list.get(getthenum).setSwitch_state("1");
			}
			if (fbinfo_content[3] == OFF && feedbackinfo.getFeedBackState() == 1) {
				info_list.get(getthenum).setSwitch_state("0");
			}
		}

		// The room page is told even when no switch matched or the command failed.
		Util.init().Broad(Comments.brand_roomsingle, Comments.FEEDBACK, feedbackinfo);
	}

	/**
	 * 重新设置CurtainInfo 用于窗帘控制返回后修改开关小ICON
	 * 
	 * @param feedbackinfo
	 *            需要解析的FeedBackInfo
	 */
	private void changeCUState(FeedBackInfo feedbackinfo) {
		// Same matching and update rules as changeSWState, applied to the curtain list.
		int getthenum = -1;
		byte[] fbinfo_content = pr.intToBytes(feedbackinfo.getFeedBackReqContent());
		List<CurtainInfo> info_list = CurtainInfo.curtaininfo_list;
		for (int i = 0; i < info_list.size(); i++) {
			if (Integer.valueOf(info_list.get(i).getCurtain_id()).intValue() == fbinfo_content[2]) {
				getthenum = i;
				break;
			}
		}
		if (getthenum != -1) {
			if (fbinfo_content[3] == ON && feedbackinfo.getFeedBackState() == 1) {
				info_list.get(getthenum).setCurtain_state("1");
			}
			if (fbinfo_content[3] == OFF && feedbackinfo.getFeedBackState() == 1) {
				info_list.get(getthenum).setCurtain_state("0");
			}
		}

		Util.init().Broad(Comments.brand_roomsingle, Comments.FEEDBACK, feedbackinfo);
	}

	/**
	 * 重新设置SocketInfo 用于插座控制后修改小ICON
	 */
	private void changeSOState(FeedBackInfo feedbackinfo) {
		// Same matching and update rules as changeSWState, applied to the socket list.
		int getthenum = -1;
		byte[] fbinfo_content = pr.intToBytes(feedbackinfo.getFeedBackReqContent());
		List<SocketInfo> info_list = SocketInfo.socketinfo_list;
		for (int i = 0; i < info_list.size(); i++) {
			if (Integer.valueOf(info_list.get(i).getSocket_id()).intValue() == fbinfo_content[2]) {
				getthenum = i;
				break;
			}
		}
		if (getthenum != -1) {
			if (fbinfo_content[3] == ON && feedbackinfo.getFeedBackState() == 1) {
				info_list.get(getthenum).setSocket_state("1");
			}
			if (fbinfo_content[3] == OFF && feedbackinfo.getFeedBackState() == 1) {
				info_list.get(getthenum).setSocket_state("0");
			}
		}

		Util.init().Broad(Comments.brand_roomsingle, Comments.FEEDBACK, feedbackinfo);
	}

	/**
	 * 重新设置OtherInfo 用于其它设备控制后修改小ICON
	 */
	private void changeOTState(FeedBackInfo feedbackinfo) {
		// Same matching and update rules as changeSWState, but the result is broadcast to both the
		// other-device page and the room page.
		int getthenum = -1;
		byte[] fbinfo_content = pr.intToBytes(feedbackinfo.getFeedBackReqContent());
		List<OtherInfo> info_list = OtherInfo.otherinfo_list;

		for (int i = 0; i < info_list.size(); i++) {
			if (Integer.valueOf(info_list.get(i).getOther_id()).intValue() == fbinfo_content[2]) {
				getthenum = i;
				break;
			}
		}

		if (getthenum != -1) {
			if (fbinfo_content[3] == ON && feedbackinfo.getFeedBackState() == 1) {
				info_list.get(getthenum).setOther_state("1");
			}
			if (fbinfo_content[3] == OFF && feedbackinfo.getFeedBackState() == 1) {
				info_list.get(getthenum).setOther_state("0");
			}
		}
		Util.init().Broad(Comments.brand_other, Comments.FEEDBACK, feedbackinfo);
		Util.init().Broad(Comments.brand_roomsingle, Comments.FEEDBACK, feedbackinfo);
	}

	/**
	 * 通过状态栏提示标准的格式：时间+设备+动作
	 * 
	 * @param alarmid
	 *            报警设备ID
	 * @param mContext
	 *            上下文
	 */
	public void notifyShowed(String alarmid, Context mContext) {

		// The final text is the current time, then the device label, the sensor name and this
		// alarm text.
		String showmess = Resource.getStringById(R.string.alarm_get);
		// Stays null when no sensor id equals alarmid, and the concatenation below then inserts
		// the text "null".
		String alarmname = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date time = new Date(System.currentTimeMillis());// 获取当前时间

		String time_s = format.format(time);

		// Loads the sensor list first when it is empty, so the name lookup has entries to search.
		if (SecurityInfo.securityinfo_list == null || SecurityInfo.securityinfo_list.size() <= 0)
			GetAllXml.init().createSecurityXml();

		// With no break, the last sensor with a matching id supplies the name.
		for (int i = 0; i < SecurityInfo.securityinfo_list.size(); i++) {
			if (SecurityInfo.securityinfo_list.get(i).getSecurity_id().equals(alarmid))
				alarmname = SecurityInfo.securityinfo_list.get(i).getSecurity_name();
		}

		showmess = time_s + Resource.getStringById(R.string.device) + alarmname + showmess;

		Util.init().Broad(Comments.receive, Comments.ToastShow, showmess);

		// 创建一个NotificationManager的引用
		NotificationManager myNotiManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// 定义Notification的各种属性
		Notification myNoti = new Notification();

		// 设置图标
		myNoti.icon = R.drawable.warn;

		// 设置状态栏提示文字
		myNoti.tickerText = showmess;


		// 创建一个Intent和PendingIntent，当点击Notification后启动Activity
		Intent intent = new Intent();
		intent.setClass(mContext, AlarmMessagePage.class);

		// REORDER_TO_FRONT brings an existing AlarmMessagePage forward instead of stacking another
		// one. NEW_TASK is needed because the context need not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle info = new Bundle();
		// Marks for AlarmMessagePage that it was opened from this notification.
		info.putString("come", "noti");
		intent.putExtras(info);

		// Request code 0 and no flags, so each alarm reuses the same pending intent slot for this
		// target.
		PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, 0);

		// 设置震动和声音，这里是默认设置
		myNoti.defaults |= Notification.DEFAULT_SOUND;
		myNoti.defaults |= Notification.DEFAULT_VIBRATE;
		// The notification is posted with the fixed id 1, so each new alarm replaces the previous
		// notification rather than adding another.
		myNoti.setLatestEventInfo(mContext, mContext.getResources().getString(R.string.app_name), showmess, pi);

		// 发动Notification
		myNotiManager.notify(1, myNoti);

	}


}
