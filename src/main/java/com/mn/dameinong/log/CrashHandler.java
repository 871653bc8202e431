/*
 * A process-wide handler for uncaught exceptions. init stores the context, remembers the previous
 * default handler and installs this singleton in its place. On a crash, it writes the app version
 * and the stack trace to a timestamped file under external storage, then passes the exception to
 * the previous handler so the usual crash handling still runs.
 */
package com.mn.dameinong.log;

import android.content.Context;
import android.os.Environment;

import com.mn.dameinong.PathConfig;
import com.mn.dameinong.utils.DeviceInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常的处理：把异常写到SD卡的 PathConfig.ERROR_PRINT 目录，再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler mInstance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return mInstance;
	}

	public void init(Context context) {
		mContext = context;
		// Call init once. A second call would capture this handler itself as the previous one, and
		// uncaughtException would then call itself.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Throwable ex) {
		// The file name is crash- followed by yyyyMMdd-HHmmss, so two crashes within the same
		// second share one file name.
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
		File dir = new File(Environment.getExternalStorageDirectory() + PathConfig.ERROR_PRINT);
		try {
			// The result of mkdirs is not checked. If the folder is missing, FileWriter throws an
			// IOException, which is only printed, and the chaining to the previous handler still
			// happens.
			dir.mkdirs();
			PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			pw.println("version: " + DeviceInfo.getVersionName(mContext));
			ex.printStackTrace(pw);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
