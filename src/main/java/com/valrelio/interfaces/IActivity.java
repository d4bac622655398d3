/*
 * Screen contract for finding views, setting images and text, wiring actions and swapping
 * backgrounds.
 */
package com.valrelio.interfaces;

import com.valrelio.info.IconInfo;

public interface IActivity {

	
	public static IconInfo iconinfo = IconInfo.init();

	
	public void findAllViews();
	
	public void setImages();
	
	public void setStrings();
	
	public void createAction();
	
	public void chageBackPic();
	
	
}
