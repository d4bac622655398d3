/*
 * Holds static lookup data: six string resource ids and six drawable ids kept in matching order,
 * plus four strings fetched at class load.
 */
package com.valrelio.info;

import com.valrelio.R;
import com.valrelio.util.Resource;

public class TabViewInfo{
	/**
	 * Both arrays list six entries in the same order, so a change to one needs the same change at
	 * that index in the other.
	 */
	public static int[] conname={R.string.scene_switch,R.string.scene_socket,R.string.scene_curtain,R.string.scene_other,
		R.string.scene_security,R.string.scene_music};
	public static int[] conicon={R.drawable.room_light,R.drawable.room_socket,R.drawable.room_curtain,R.drawable.main_others,
		R.drawable.main_desk_defence,R.drawable.main_music};
	private String LightView="0";
	/**
	 * Resource.getStringById fills this when the class first loads, so the text is fixed then and
	 * not read again.
	 */
	public static String[] pm={Resource.getStringById(R.string.pm1),Resource.getStringById(R.string.pm2),
		Resource.getStringById(R.string.pm3),Resource.getStringById(R.string.pm4)};
}
