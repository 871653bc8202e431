/*
 * File helpers plus an image display wrapper that keeps downloaded pictures on external storage.
 * progressImage shows a local copy under the given folder when one exists. Otherwise it loads the
 * picture from the server and saves the result there. The progress dialog is dismissed whether
 * loading completes, fails or is cancelled. copy drains one stream into another and closes both.
 */
package com.mn.dameinong.utils;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.mn.dameinong.HttpConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	public static boolean fileIsExists(String path) {
		return new File(path).exists();
	}

	public static void fileDelete(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 把in全部写入out，然后关闭两者
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int length;
		// read returns -1 at the end of the stream, and each chunk writes only the bytes actually
		// read, at most 4096.
		while ((length = in.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
		out.close();
		in.close();
	}

	/**
	 * 显示图片：SD卡的dir目录下已有该图片（url的最后一段为文件名）时显示本地文件，
	 * 否则从服务器下载、显示并保存到该目录，完成后关闭progress
	 */
	public static void progressImage(String dir, String url, ImageView imageView, final Dialog progress,
			ImageLoader imageLoader) {
		// The local name is the last URL segment: for a/b/c.jpg it is c.jpg. It is joined directly
		// onto the storage root and dir, so dir needs both a leading and a trailing slash.
		String[] parts = url.split("/");
		final File file = new File(Environment.getExternalStorageDirectory() + dir + parts[parts.length - 1]);
		String uri;
		if (file.exists()) {
			uri = "file://" + file.getPath();
		} else {
			// Relative paths get the server picture prefix, while absolute http or https URLs are
			// used as they are.
			uri = url.startsWith("http") ? url : HttpConfig.PIC_URL + url;
		}
		imageLoader.displayImage(uri, imageView, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Saves only when the picture came from the network, so a local copy is never
				// rewritten. The save goes through BitmapHelp as JPEG.
				if (!file.exists()) {
					BitmapHelp.saveBitmap(loadedImage, file);
				}
				progress.dismiss();
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				ToastUtils.showToast("图片加载失败");
				progress.dismiss();
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				progress.dismiss();
			}
		});
	}
}
