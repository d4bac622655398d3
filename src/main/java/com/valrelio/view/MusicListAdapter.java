/*
 * Shows the music playlist: each row gets a one-based number, the track name and a stop or play
 * icon. The icon is chosen from the MusicInfo state string, where "0" means stopped and "1"
 * playing. setChange updates an item's state, and the playing row's TextView is handed to
 * MusicPage.set.
 */
package com.valrelio.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrelio.MusicPage;
import com.valrelio.R;
import com.valrelio.info.MusicInfo;

import java.util.List;

public class MusicListAdapter extends BaseAdapter {
	private Context mContext;
	private List<MusicInfo> mMusicList;
	private LayoutInflater mInflater;
	
	public MusicListAdapter(Context context, List<MusicInfo> musicinfo_list) {
		this.mContext = context;
		this.mMusicList = musicinfo_list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mMusicList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMusicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so the holder is only
		// a local container here.
		View view = mInflater.inflate(R.layout.musiclistitem, null);
		ViewHolder holder = new ViewHolder();
		// 音乐项
		holder.musicnum = (TextView) view.findViewById(R.id.music_num);
		holder.musicImage = (ImageView) view.findViewById(R.id.music_list_name_state_iv);
		holder.musicText = (TextView) view.findViewById(R.id.music_list_name_tv);
		view.setTag(holder);
		// 音乐项赋值
		holder.musicnum.setText(String.valueOf(position + 1));
		MusicInfo musicinfo = mMusicList.get(position);
		// A missing state is stored back into the MusicInfo as "0", so the item counts as stopped
		// here and afterwards.
		if (musicinfo.getMusic_state() == null) {
			musicinfo.setMusic_state("0");
		}
		// Any state other than "0" or "1" leaves the name and icon at the layout defaults.
		if ("0".equals(musicinfo.getMusic_state())) {
			holder.musicText.setText(musicinfo.getMusic_name());
			holder.musicImage.setImageResource(R.drawable.music_list_stop);
			holder.musicText.setTextSize(16);
			holder.musicText.setTextColor(mContext.getResources().getColor(R.color.black));
		} else if ("1".equals(musicinfo.getMusic_state())) {
			holder.musicText.setText(musicinfo.getMusic_name());
			holder.musicImage.setImageResource(R.drawable.music_list_play);
			holder.musicText.setTextSize(21);
			MusicPage.set(holder.musicText);
		}

		return view;
	}

	class ViewHolder {
		TextView musicnum;
		ImageView musicImage;
		TextView musicText;
	}

	/**
	 * Keeps the same list object and replaces its contents, so the list passed to the constructor
	 * changes too; the adapter is not notified here.
	 */
	public void setList(List<MusicInfo> musicinfo_list) {
		this.mMusicList.clear();
		this.mMusicList.addAll(musicinfo_list);
	}
	
	public void setChange(int position,String v){
		MusicInfo m=(MusicInfo) this.getItem(position);
		m.setMusic_state(v);
	}

}
