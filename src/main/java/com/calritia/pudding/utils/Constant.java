/*
 * Builds the screenshot location: a folder under the external storage root and a fixed file name.
 */
package com.calritia.pudding.utils;

import android.os.Environment;

import java.io.File;

public class Constant {

	// 客户端保存图片的路径
	public static final String IMAGE_DIR = Environment.getExternalStorageDirectory() + File.separator + "Android截屏";
	public static final String SCREEN_SHOT = "screenshot.png";

}
