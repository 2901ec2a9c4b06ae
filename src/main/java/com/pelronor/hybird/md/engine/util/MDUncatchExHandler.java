/*
 * Installs a process-wide handler for uncaught exceptions that writes a crash report to a file and
 * then passes the exception on to the default handler that was set before it. init must be called
 * with a Context; it remembers the previous default handler and registers the singleton. On a
 * crash, uncaughtException builds a text report from the app's version, the OS release, the device
 * model, the exception message and the stack frames. saveExceptionInfo then writes that report to
 * a file named by the current time in milliseconds, inside the directory given by
 * MDFileUtil.getExceptionFile.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MDUncatchExHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Created eagerly as the only instance, because the constructor is private; callers get it
	 * through getAppExceptionHandler.
	 */
	private static MDUncatchExHandler instance = new MDUncatchExHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context context;

	private MDUncatchExHandler() {
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {
		this.context = context;
		// The previous handler is captured before it is replaced, so that it still runs after the
		// report is written.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public static MDUncatchExHandler getAppExceptionHandler() {
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		handleException(ex);
		// When no previous handler was captured, the report is the only thing done with the
		// exception.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 异常处理
	 * 
	 * @param ex
	 * @return
	 */
	private boolean handleException(Throwable ex) {
		// Without a Context, which means init was never called, no report can be built and nothing
		// is saved.
		if (ex == null || context == null) {
			return false;
		}
		ex.printStackTrace();
		// getCrashReport returns null when the package info for this app cannot be read.
		String crashReport = getCrashReport(context, ex);
		saveExceptionInfo(crashReport);
		return true;
	}

	/**
	 * 获取异常信息
	 * 
	 * @param context
	 * @param ex
	 * @return
	 */
	private String getCrashReport(Context context, Throwable ex) {
		PackageInfo pinfo = null;
		try {
			pinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		String report = null;
		if (pinfo != null) {
			StringBuffer exceptionStr = new StringBuffer();
			// Report layout is the version name with the version code in brackets, the OS release
			// with the device model, the exception message, then one stack frame per line; causes
			// are not included.
			exceptionStr.append("Version: " + pinfo.versionName + "("
					+ pinfo.versionCode + ")\n");
			exceptionStr.append("Android: " + Build.VERSION.RELEASE
					+ "(" + Build.MODEL + ")\n");
			exceptionStr.append("Exception: " + ex.getMessage() + "\n");

			StackTraceElement[] elements = ex.getStackTrace();
			for (int i = 0; i < elements.length; i++) {
				exceptionStr.append(elements[i].toString() + "\n");
			}
			report = exceptionStr.toString();
		}
		return report;

	}

	/**
	 * 异常信息
	 */
	public String getExceptionInfo() {

		return null;

	}

	/**
	 * 保存异常信息
	 * 
	 * @param exceptionInfo
	 */
	public void saveExceptionInfo(String exceptionInfo) {
		// Nothing is written when MDFileUtil supplies no directory.
		File file = MDFileUtil.getExceptionFile(context);
		if (file != null) {
			// The file name is the current time in milliseconds, so each crash gets its own file
			// unless two land in the same millisecond.
			File exceptionFile = new File(file, System.currentTimeMillis()
					+ "");
			writeInfo(exceptionInfo, exceptionFile);
		}
	}

	private void writeInfo(String pExceptionInfo, File pExceptionFile) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(pExceptionFile);
			// Uses the platform default charset; the stream is closed in finally even when the
			// write fails, and every error is only printed.
			fos.write(pExceptionInfo.getBytes());
			fos.flush();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
