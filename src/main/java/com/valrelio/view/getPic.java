/*
 * Static helpers that decode images from files or drawable resources into RGB_565 bitmaps, mostly
 * scaled down toward a target size. The size-targeting overloads decode once at full size to learn
 * width and height, derive an integer sample size, then decode again with it. getBitmapByLarge
 * decodes once and resizes with a clamped matrix scale. The resource overloads read through
 * Comments.defaultContext, which must be set before they are used.
 */
package com.valrelio.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.valrelio.util.Comments;

public class getPic {
	/**
	 * Target size 160 by 120 for the default kind; the _M pair, 80 by 60, is used for kind 1.
	 */
	public static final int WIDTH_NEED_H=160*1;
	public static final int HEIGHT_NEED_H=120*1;
	public static final int WIDTH_NEED_M=80;
	public static final int HEIGHT_NEED_M=60;
	/**
	 * Returns null when the file can't be decoded. A 1280 by 960 image gives 8 and 8 for the
	 * default kind, so sample size 8, and 16 for kind 1.
	 */
	public static Bitmap getBitmapByLM(final String path,int kind) {
		/* 建立位图操作对象 */
		BitmapFactory.Options op = new BitmapFactory.Options();

		/* 当inJustDecodeBounds设为true时，Bitmap对象返回为null 并将图片的高宽存入opts对象 */
		op.inJustDecodeBounds = false;
		/* 建立位图对象 */
		Bitmap bit = BitmapFactory.decodeFile(path, op);
		if (bit == null) {
			
			bit = null;
		} else {
			/* 将实际高宽存入float变量 */
			float realw = bit.getWidth();
			float realh = bit.getHeight();
			
			final int WIDTH_NEED;
			final int HEIGHT_NEED;
			if(kind==1){
				 WIDTH_NEED = WIDTH_NEED_M;
				 HEIGHT_NEED = HEIGHT_NEED_M;
			}else{
				 WIDTH_NEED = WIDTH_NEED_H;
				 HEIGHT_NEED = HEIGHT_NEED_H;
			}
			

			/* 求出高宽适合裁剪的比例值 */
			int scalew = (int) (realw / WIDTH_NEED);
			int scaleh = (int) (realh / HEIGHT_NEED);

			/* 取较大的缩放比例 */
			if (scalew > scaleh) {
				// The more oversized side decides: 640 by 120 against 160 by 120 gives 4 and 1, so
				// 4.
				op.inSampleSize = scalew;
			} else {
				op.inSampleSize = scaleh;
			}
			
			

			// Truncation gives 0 for an image smaller than the target on both sides; this raises
			// it to 1, a full-size decode.
			op.inSampleSize = op.inSampleSize < 1 ? 1 : op.inSampleSize;

			/* 设置位图颜色显示优化方式 RGB_565每个像素占2字节*/
			op.inPreferredConfig = Bitmap.Config.RGB_565;
			
			/* 设置图片可以被回收，创建Bitmap用于存储Pixel的内存空间在系统内存不足时可以被回收 */
			op.inPurgeable = true;
			/* 设置解码位图的尺寸信息 */
			op.inInputShareable = true;
			
			bit = BitmapFactory.decodeFile(path, op);
			
			
		}

		return bit;
	}
	/**
	 * Same two-pass scheme for a drawable with a caller-given target size.
	 */
	public static Bitmap getBitmapByLM(final int resid, 		
			final int WIDTH_NEED, final int HEIGHT_NEED) {
		/* 建立位图操作对象 */
		BitmapFactory.Options op = new BitmapFactory.Options();

		/* 当inJustDecodeBounds设为true时，Bitmap对象返回为null 并将图片的高宽存入opts对象 */
		op.inJustDecodeBounds = false;
		/* 建立位图对象 */
		Bitmap bit = BitmapFactory.decodeResource(Comments.defaultContext.getResources(),resid);
		if (bit == null) {
			
			 Log.e(Comments.TAG, "path:,pic is null");
			bit = null;
		} else {
			/* 将实际高宽存入float变量 */
			float realw = bit.getWidth();
			float realh = bit.getHeight();

			/* 求出高宽适合裁剪的比例值 */
			int scalew = (int) (realw / WIDTH_NEED);
			int scaleh = (int) (realh / HEIGHT_NEED);

			/* 取较大的缩放比例 */
			if (scalew > scaleh) {
				op.inSampleSize = scalew;
			} else {
				op.inSampleSize = scaleh;
			}
			
			

			op.inSampleSize = op.inSampleSize < 1 ? 1 : op.inSampleSize;

			/* 设置位图颜色显示优化方式 RGB_565每个像素占2字节*/
			op.inPreferredConfig = Bitmap.Config.RGB_565;
			
			/* 设置图片可以被回收，创建Bitmap用于存储Pixel的内存空间在系统内存不足时可以被回收 */
			op.inPurgeable = true;
			/* 设置解码位图的尺寸信息 */
			op.inInputShareable = true;
			
			bit = BitmapFactory.decodeResource(Comments.defaultContext.getResources(),resid,op);
			
		}

		return bit;
	}
	/**
	 * The caller's sample size is used as is, with no clamp; the first decode only checks that the
	 * resource decodes.
	 */
	public static Bitmap getBitmapByLM(final int resid,final int scalew) {
		/* 建立位图操作对象 */
		BitmapFactory.Options op = new BitmapFactory.Options();

		/* 当inJustDecodeBounds设为true时，Bitmap对象返回为null 并将图片的高宽存入opts对象 */
		op.inJustDecodeBounds = false;
		/* 建立位图对象 */
		Bitmap bit = BitmapFactory.decodeResource(Comments.defaultContext.getResources(),resid);
		if (bit == null) {
			
			 Log.e(Comments.TAG, "path:,pic is null");
			bit = null;
		} else {

			/* 使用传入的缩放比例 */
			
				op.inSampleSize = scalew;

			/* 设置位图颜色显示优化方式 RGB_565每个像素占2字节*/
			op.inPreferredConfig = Bitmap.Config.RGB_565;
			
			/* 设置图片可以被回收，创建Bitmap用于存储Pixel的内存空间在系统内存不足时可以被回收 */
			op.inPurgeable = true;
			/* 设置解码位图的尺寸信息 */
			op.inInputShareable = true;
			
			bit = BitmapFactory.decodeResource(Comments.defaultContext.getResources(),resid,op);
			
		}

		return bit;
	}
	/**
	 * Same two-pass scheme with a caller-given target size; a failed decode logs the path.
	 */
	public static Bitmap getBitmapByLM(final String path, 		
			final int WIDTH_NEED, final int HEIGHT_NEED) {
		/* 建立位图操作对象 */
		BitmapFactory.Options op = new BitmapFactory.Options();

		/* 当inJustDecodeBounds设为true时，Bitmap对象返回为null 并将图片的高宽存入opts对象 */
		op.inJustDecodeBounds = false;
		/* 建立位图对象 */
		Bitmap bit = BitmapFactory.decodeFile(path, op);
		if (bit == null) {
			
			 Log.e(Comments.TAG, "path:"+path+",pic is null");
			bit = null;
		} else {
			/* 将实际高宽存入float变量 */
			float realw = bit.getWidth();
			float realh = bit.getHeight();

			/* 求出高宽适合裁剪的比例值 */
			int scalew = (int) (realw / WIDTH_NEED);
			int scaleh = (int) (realh / HEIGHT_NEED);

			/* 取较大的缩放比例 */
			if (scalew > scaleh) {
				op.inSampleSize = scalew;
			} else {
				op.inSampleSize = scaleh;
			}
			
			

			op.inSampleSize = op.inSampleSize < 1 ? 1 : op.inSampleSize;

			/* 设置位图颜色显示优化方式 RGB_565每个像素占2字节*/
			op.inPreferredConfig = Bitmap.Config.RGB_565;
			
			/* 设置图片可以被回收，创建Bitmap用于存储Pixel的内存空间在系统内存不足时可以被回收 */
			op.inPurgeable = true;
			/* 设置解码位图的尺寸信息 */
			op.inInputShareable = true;
			
			bit = BitmapFactory.decodeFile(path, op);
			
		}

		return bit;
	}
	/**
	 * One decode at the image's own size; null if the file can't be decoded.
	 */
	public static Bitmap getBitmap(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		/* 设置位图颜色显示优化方式 RGB_565每个像素占2字节*/
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		
		/* 设置图片可以被回收，创建Bitmap用于存储Pixel的内存空间在系统内存不足时可以被回收 */
		opt.inPurgeable = true;

		/* 设置解码位图的尺寸信息 */
		opt.inInputShareable = true;

		return BitmapFactory.decodeFile(path, opt);
	}
	public static Bitmap getBitmapByLarge(String path, int w,int h) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		
		opt.inPreferredConfig = Bitmap.Config.RGB_565;

		opt.inPurgeable = true;

		opt.inInputShareable = true;

		Bitmap bit = BitmapFactory.decodeFile(path, opt);
		
		if(bit!=null){
			
			int realw=bit.getWidth();
			int realh=bit.getHeight();
			
			// Only the height sets the factor, clamped to 0.9 below 1 and 1.3 above 1.3: h 480 on
			// a 240-high image gives 2.0, cut to 1.3; h 300 on 250 keeps 1.2.
			float 	scale=(float)h/realh;
			
				System.out.println("ss:"+scale);
			if(scale<1){
				scale=(float) 0.9;
			}else if(scale>1.3){
				scale=1.3f;
			}
				
				System.out.println("sss"+scale);
			
			
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);  
			
			// Both sides use the same factor with filtering, so 400 by 300 at 1.3 becomes 520 by
			// 390.
			bit = Bitmap.createBitmap(
					bit, 0, 0, realw, realh, matrix, true);    

		}
		
		return bit;
	}
	

}
