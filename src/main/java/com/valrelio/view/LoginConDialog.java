/*
 * Builds the login connection dialog, where the user can view and change the home host address and
 * ports and the server address and ports. Each of the six fields is filled from the config
 * preferences, falling back to defaults in Comments. The save button writes all six back trimmed
 * and queues a HOMEIP task on BackgroundLongThread. The method returns the dialog without showing
 * it, so the caller must call show().
 */
package com.valrelio.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrelio.R;
import com.valrelio.info.IconInfo;
import com.valrelio.thread.BackgroundLongThread;
import com.valrelio.util.Comments;
import com.valrelio.xml.SharedPreferencesXml;

public class LoginConDialog{
	private Dialog d = null;
	private Context context;

	public LoginConDialog(Context context) {
		this.context = context;
	}

	/**
	 * Uses the context passed here, not the one given to the constructor, for both the inflater
	 * and the dialog builder.
	 */
	public Dialog creatLoginCon_unsee(Context context) {
		LayoutInflater inf = LayoutInflater.from(context);
		View loginConView = inf.inflate(R.layout.logincondialog, null);
		final SharedPreferencesXml spxml = SharedPreferencesXml.init();
		// 高级设置
		final TextView highselect_tv = (TextView) loginConView.findViewById(R.id.high_select_tv);
		final RelativeLayout homeloginport_rl = (RelativeLayout) loginConView.findViewById(R.id.homeloginport_rl);
		final RelativeLayout homedownport_rl = (RelativeLayout) loginConView.findViewById(R.id.homedownprot_rl);
		final RelativeLayout serverloginip_rl = (RelativeLayout) loginConView.findViewById(R.id.serverloginip_rl);
		final RelativeLayout serverloginport_rl = (RelativeLayout) loginConView.findViewById(R.id.serverloginport_rl);
		final RelativeLayout serverdownport_rl = (RelativeLayout) loginConView.findViewById(R.id.serverdownport_rl);
		// The advanced rows start visible here, so the click handler below in effect only hides
		// the advanced-settings label; its own visibility calls repeat what is already set.
		homeloginport_rl.setVisibility(View.VISIBLE);
		homedownport_rl.setVisibility(View.VISIBLE);
		serverloginip_rl.setVisibility(View.VISIBLE);
		serverloginport_rl.setVisibility(View.VISIBLE);
		serverdownport_rl.setVisibility(View.VISIBLE);
		highselect_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				highselect_tv.setVisibility(View.GONE);
				homeloginport_rl.setVisibility(View.VISIBLE);
				homedownport_rl.setVisibility(View.VISIBLE);
				serverloginip_rl.setVisibility(View.VISIBLE);
				serverloginip_rl.setVisibility(View.VISIBLE);
				serverdownport_rl.setVisibility(View.VISIBLE);
			}
		});
		final EditText homeloginIP_et = (EditText) loginConView.findViewById(R.id.homeloginIP_et);
		final EditText homeloginport_et = (EditText) loginConView.findViewById(R.id.homeloginport_et);
		final EditText serverloginIP_et = (EditText) loginConView.findViewById(R.id.serverloginIP_et);
		final EditText serverloginport_et = (EditText) loginConView.findViewById(R.id.serverloginport_et);
		final EditText homedownport_et = (EditText) loginConView.findViewById(R.id.homedownport_et);
		final EditText serverdownport_et = (EditText) loginConView.findViewById(R.id.serverdownport_et);
		// 初始化家庭主机数据
		homeloginIP_et.setText(spxml.getConfigSharedPreferences("HomeIP", Comments.DefaultIP));
		homeloginport_et.setText(spxml.getConfigSharedPreferences("HomePort", Comments.DefaultPort));
		// 初始化服务器数据
		serverloginIP_et.setText(spxml.getConfigSharedPreferences("ServerIP", Comments.DefaultServerIP));
		serverloginport_et.setText(spxml.getConfigSharedPreferences("ServerPort", Comments.DefaultServerPort));
		// 初始化下载配置
		homedownport_et.setText(spxml.getConfigSharedPreferences("HomeDownPort", Comments.DefaultDownPort));
		serverdownport_et.setText(spxml.getConfigSharedPreferences("ServerDownPort", Comments.DefaultServerDPort));

		String serverip = serverloginIP_et.getText().toString().trim();
		// A stored server address equal to this literal host name is shown as
		// Comments.DefaultServerIP instead. The new value only reaches the preference if the user
		// presses save.
		if (serverip.equals("www.host-server.example")) {
			serverloginIP_et.setText(Comments.DefaultServerIP);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.alter_login_con);
		builder.setView(loginConView);
		// 家庭服务器地址,家庭服务器端口保存
		builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				spxml.setConfigSharedPreferences("HomeIP", homeloginIP_et.getText().toString().trim());
				spxml.setConfigSharedPreferences("HomePort", homeloginport_et.getText().toString().trim());
				// The HOMEIP task is queued right after the home address and port are stored,
				// before the server and download values are written.
				BackgroundLongThread.init().add(BackgroundLongThread.HOMEIP);
				// 服务器地址,服务器端口保存
				spxml.setConfigSharedPreferences("ServerIP", serverloginIP_et.getText().toString().trim());
				spxml.setConfigSharedPreferences("ServerPort", serverloginport_et.getText().toString().trim());
				// 下载地址端口保存
				spxml.setConfigSharedPreferences("HomeDownPort", homedownport_et.getText().toString().trim());
				spxml.setConfigSharedPreferences("ServerDownPort", serverdownport_et.getText().toString().trim());
			}
		});
		// Cancel writes nothing; the edits are dropped when the dialog closes.
		builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setIcon(IconInfo.init().getResourceImage(R.string.im_config_d));
		return builder.create();
	}
}
