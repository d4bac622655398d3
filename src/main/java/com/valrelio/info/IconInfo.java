/*
 * Resolves images and drawable resource ids for the UI. init() gives one shared instance bound to
 * Comments.defaultContext. getResourceImage looks an image up by name among the app's resources,
 * or, when the static ishaveskin flag is true, first tries a file under Comments.imageskinbasepath
 * and falls back to the bundled resource. The icon methods map state or type codes to drawable ids
 * and return each id as a decimal string.
 */
package com.valrelio.info;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.valrelio.R;
import com.valrelio.util.Comments;
import com.valrelio.util.Resource;
import com.valrelio.util.Util;

import java.io.InputStream;

public class IconInfo {
	public static IconInfo iconinfo;
	public static boolean ishaveskin=false;
	/**
	 * Returns false in every case and does not read ishaveskin, which is the flag the
	 * getResourceImage methods test.
	 */
	public static boolean isHaveSkin(){
		return false;
	}
	/**
	 * The initializer reads Comments.defaultContext when an instance is built, so a later change
	 * to that static does not reach existing instances, including the one init() caches.
	 */
	private Context mContext=Comments.defaultContext;

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards. It
	 * always uses the no-argument constructor.
	 */
	public static IconInfo init(){
		if(iconinfo==null){
			iconinfo=new IconInfo();
		}	
		return iconinfo;	
	}
	
	public IconInfo(){}
	public IconInfo(Context context){
		mContext=context;
	}

	/**
	 * On any failure the outer catch prints the trace and null is returned, so callers must handle
	 * a null Drawable. For example, a name with no drawable makes getIdentifier give 0, and
	 * getDrawable then throws.
	 */
	public  Drawable getResourceImage(String imagename){
		Drawable d=null;
		try{
			if(!ishaveskin){
				d= mContext.getResources().getDrawable(getResIDByName(imagename));
				
			}else{
				try{
				InputStream is=Util.init().getInputStream(Comments.imageskinbasepath+imagename);
				d=Drawable.createFromStream(is, null);
				is.close();				
				}catch(Exception e){
					// A missing skin file or any error while reading it falls back to the bundled
					// resource of the same name.
					d= mContext.getResources().getDrawable(getResIDByName(imagename));
				}
			}
		}catch(Exception e){
			e.printStackTrace();

		}
		return d;
	}
	
	/**
	 * Works like the String overload, but the image name is first fetched from
	 * Resource.getStringById(imagenameid).
	 */
	public Drawable getResourceImage(int imagenameid){
		Drawable d=null;
		String imagename=Resource.getStringById(imagenameid);
		try{
			if(!ishaveskin){
				d= mContext.getResources().getDrawable(getResIDByName(imagename));
				
			}else{
				try{
				InputStream is=Util.init().getInputStream(Comments.imageskinbasepath+imagename);
				d=Drawable.createFromStream(is, null);
				is.close();				
				}catch(Exception e){
					d= mContext.getResources().getDrawable(getResIDByName(imagename));
				}
			}
		}catch(Exception e){
			e.printStackTrace();

		}
		
		return d;
	}
	
	/**
	 * Delegates straight to Resource without checking ishaveskin, so skin files never apply here.
	 */
	public Drawable getResourceDrawable(int imageid){		
		return Resource.getDrawableById(imageid);
	}
	
	/**
	 * getIdentifier searches the type named by Comments.defaultdrawable in this app's package and
	 * returns 0 when nothing matches. Both the name and the id are printed to standard output.
	 */
	public int getResIDByName(String name){
		System.out.println("name is "+name);
		int resID= mContext.getResources().getIdentifier(
				name,Comments.defaultdrawable, mContext.getPackageName());
		System.out.println("resid:"+resID);
		return resID;
	}
	/**
	 * getResourceName gives "package:type/entry", so the text after "/" is the bare entry:
	 * "pkg:drawable/room_light" becomes "room_light".
	 */
	public String getPicNameByResID(int resid){
		return mContext.getResources().getResourceName(resid).split("/")[1];
	}
	
	/**
	 * "1" gives the weopen id, "0" gives weclosed, and any other text gives wedefault. state must
	 * be non-null because equals is called on it.
	 */
	public String getSceneItemStateIcon(String state){
		
		return state.equals("1")?String.valueOf(R.drawable.weopen):state.equals("0")?String.valueOf(R.drawable.weclosed):
			String.valueOf(R.drawable.wedefault);
	}
	public String getSceneItemStateIcon(int state){
		
		return state==1?String.valueOf(R.drawable.weopen):state==0?String.valueOf(R.drawable.weclosed):
			String.valueOf(R.drawable.wedefault);
	}
	
	/**
	 * Codes "0" through "6" each select their own icon. Any other code, such as "7", gives
	 * others_other. ty must be non-null.
	 */
	public String getOthersICon(String ty){
		return ty.equals("0")?String.valueOf(R.drawable.others_door):ty.equals("1")?String.valueOf(R.drawable.others_window):ty.equals("2")?String.valueOf(R.drawable.others_gasvalve):
			ty.equals("3")?String.valueOf(R.drawable.others_watervalve):ty.equals("4")?String.valueOf(R.drawable.others_flower):ty.equals("5")?String.valueOf(R.drawable.others_fish):
				ty.equals("6")?String.valueOf(R.drawable.others_cloth):String.valueOf(R.drawable.others_other);
	}
	
	/**
	 * t_type is read only when type equals Comments.othertypeid, so it may be null for the other
	 * types. An unmatched type gives others_other.
	 */
	public String getRoomSingleIcon(int type,String t_type){
		return type==Comments.switchtypeid?String.valueOf(R.drawable.room_light):type==Comments.sockettypeid?String.valueOf(R.drawable.room_socket):
			type==Comments.curtaintypeid?String.valueOf(R.drawable.room_curtain):type==Comments.othertypeid?getOthersICon(t_type):String.valueOf(R.drawable.others_other);
	}
	
	/**
	 * "6" and every unmatched code, for example "0", both yield alarm_icon_jinji. Testing "7"
	 * before "6" does not change any result, since each code matches only one test.
	 */
	public String getSecurityICon(String ty){
		return ty.equals("1")?String.valueOf(R.drawable.alarm_icon_mc):ty.equals("2")?String.valueOf(R.drawable.alarm_icon_hw):
			ty.equals("3")?String.valueOf(R.drawable.alarm_icon_sj):ty.equals("4")?String.valueOf(R.drawable.alarm_icon_yg):
		ty.equals("5")?String.valueOf(R.drawable.alarm_icon_fyg):ty.equals("7")?String.valueOf(R.drawable.alarm_icon_qg):
			ty.equals("6")?String.valueOf(R.drawable.alarm_icon_jinji):ty.equals("8")?String.valueOf(R.drawable.alarm_icon_wd):
				String.valueOf(R.drawable.alarm_icon_jinji);
	}
}
