/*
 * Runnable meant for a background thread. It takes a URL and destination at construction,
 * downloads once in run, and reports the outcome to an optional Handler.
 */
package com.mn.dameinong.utils;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在线程中下载文件到 dirPath/fileName，目录不存在时创建；
 * handler不为null时，成功发送what=1（obj为文件路径），失败发送what=0
 */
public class SaveFileUtil implements Runnable {
	private String mUrl;
	private String mDirPath;
	private String mFileName;
	private Handler mHandler;

	public SaveFileUtil(String url, String dirPath, String fileName, Handler handler) {
		mUrl = url;
		mDirPath = dirPath;
		mFileName = fileName;
		mHandler = handler;
	}

	@Override
	public void run() {
		File dir = new File(mDirPath);
		File file = new File(dir, mFileName);
		// 先写临时文件，下载完整后再改名，避免留下不完整的文件
		File temp = new File(dir, mFileName + ".tmp");
		boolean ok = false;
		try {
			dir.mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
			// 10 seconds to connect and 20 seconds for each read.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status other than 200, redirects included, leaves ok false, so what=0 is sent.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				FileUtil.copy(conn.getInputStream(), new FileOutputStream(temp));
				// Success depends on the rename as well as the download.
				ok = temp.renameTo(file);
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!ok) {
			// A failure removes the partial temp file.
			temp.delete();
		}
		if (mHandler != null) {
			// The failure message carries the intended path too.
			mHandler.obtainMessage(ok ? 1 : 0, file.getPath()).sendToTarget();
		}
	}
}
