/*
 * Records uncaught exceptions to a file, then passes them on. init saves the current default
 * handler and installs the shared instance in its place. uncaughtException writes the thread name
 * and stack trace to a log file under external storage, then calls the saved handler.
 */
package com.pelmeria.util;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

/**
 * 未捕获异常处理：把异常写到 /sdcard/posimage/crash 下，再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File dir = new File(Environment.getExternalStorageDirectory() + "/posimage/crash");
			dir.mkdirs();
			// The file name has one-second precision and FileWriter overwrites, so two crashes in
			// the same second end up in one file.
			String time = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
			PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			pw.println("thread:" + thread.getName());
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			// A failed write is only logged, so the saved handler below still runs.
			Log.e(TAG, "write crash report failed", e);
		}
		// Skipping a saved handler equal to this prevents endless self-calls when init has run
		// twice.
		if (mDefaultHandler != null && mDefaultHandler != this) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
