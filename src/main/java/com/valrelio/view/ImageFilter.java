/*
 * Filters file names so only pictures ending in .png or .jpg, in any letter case, pass;
 * "Photo.JPG" is accepted, while "a.gif" is rejected because accept does not call isGif.
 */
package com.valrelio.view;

import java.io.File;
import java.io.FilenameFilter;

public class ImageFilter implements FilenameFilter {
	public boolean isGif(String file) {
		String f = file.toLowerCase();
		return f.endsWith(".gif");
	}

	public boolean isJpg(String file) {
		String f = file.toLowerCase();
		return f.endsWith(".jpg");
	}

	public boolean isPng(String file) {
		String f = file.toLowerCase();
		return f.endsWith(".png");
	}

	@Override
	public boolean accept(File dir, String fname) {
		return (isPng(fname) || isJpg(fname));
	}
}
