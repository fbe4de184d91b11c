/*
 * Installs itself as the process-wide handler for uncaught exceptions. On a crash it shows a toast
 * from a helper thread and gathers version and Build fields into a shared Properties. It writes
 * those fields and the stack trace to a timestamped ".cr" file in app storage. It then uploads
 * each pending ".cr" file in name order and deletes it, and finally sleeps three seconds and kills
 * the process. init must run before any crash, because mContext supplies file storage, the session
 * id and version info.
 */
package com.dortafen.childay.common;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.dortafen.childay.androidext.ChildayApplication;
import com.dortafen.childay.config.Config;
import com.dortafen.childay.remote.RemoteManager;
import com.dortafen.childay.remote.Request;
import com.dortafen.childay.util.CollectionUtil;
import com.dortafen.childay.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String VERSION_CODE = "versionCode";

	private static final String VERSION_NAME = "versionName";

	private static final String CRASH_REPORTER_EXTENSION = ".cr";

	public static final String TAG = "CrashHandler";

	public static final boolean DEBUG = true;

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private static CrashHandler INSTANCE;

	private ChildayApplication mContext;

	/**
	 * A single Properties is reused across calls, so values from an earlier collection remain
	 * until they are overwritten.
	 */
	private Properties mDeviceCrashInfo = new Properties();

	private static final String STACK_TRACE = "STACK_TRACE";

	/**
	 * Returns null when the file cannot be opened or read; postReport treats null or empty data as
	 * nothing to send.
	 */
	private byte[] file2byte(File file) {
		ByteArrayOutputStream bos = null;
		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(file));

			bos = new ByteArrayOutputStream(1024);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}

			return bos.toByteArray();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			try {
				in.close();
				bos.close();
			} catch (Exception e) {
			}
		}

		return null;
	}

	private void postReport(File file) {
		// Sends the file as the binary part "file", along with two fixed action parameters, to the
		// URL from the config property childay.url.post.
		String url = Config.getConfig().getProperty("childay.url.post");
		Map<String, byte[]> filePairs = CollectionUtil.newHashMap();
		byte[] data = file2byte(file);
		if (data == null || data.length == 0) {
			return;
		}
		filePairs.put("file", data);

		Map<String, Object> pairs = CollectionUtil.newHashMap();
		pairs.put("actionTarget", "HelperAction");
		pairs.put("actionEvent", "addMsg");

		requestToServer(url, pairs, filePairs);
	}

	private void requestToServer(String url, Map<String, Object> pairs,
			Map<String, byte[]> files) {
		RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
		Request request = remoteManager.createPostRequest(url);
		mContext.appendSessionId(request);

		for (Map.Entry<String, byte[]> entry : files.entrySet()) {
			request.addBinaryItem(entry.getKey(), entry.getValue());
		}
		for (Map.Entry<String, Object> entry : pairs.entrySet()) {
			request.addParameter(entry.getKey(),
					StringUtil.toString(entry.getValue()));
		}
		String result = remoteManager.execute(request).toString();
		Log.e(TAG, result);
	}

	private String saveCrashInfoToFile(Throwable ex) {
		StringWriter info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		// Each nested cause is printed as well, so the whole chain ends up in the report.
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		String result = info.toString();
		printWriter.close();
		mDeviceCrashInfo.put(STACK_TRACE, result);
		try {
			long timestamp = System.currentTimeMillis();
			// Names look like crash-<millis>.cr; while the timestamps have equal digit counts,
			// string order matches creation order.
			String fileName = "crash-" + timestamp + CRASH_REPORTER_EXTENSION;
			FileOutputStream trace = mContext.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			mDeviceCrashInfo.store(trace, "");
			trace.flush();
			trace.close();
			return fileName;
		} catch (Exception e) {
			Log.e(TAG, "an error occured while writing report file...", e);
		}
		return null;
	}

	private String[] getCrashReportFiles(Context ctx) {
		File filesDir = ctx.getFilesDir();
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// Only names ending in .cr pass, so the app's other private files are left alone.
				return name.endsWith(CRASH_REPORTER_EXTENSION);
			}
		};
		// list can return null, and the caller checks for that.
		return filesDir.list(filter);
	}

	private void sendCrashReportsToServer(Context ctx) {
		String[] crFiles = getCrashReportFiles(ctx);
		if (crFiles != null && crFiles.length > 0) {
			// The TreeSet sorts the names, so older reports are sent first.
			TreeSet<String> sortedFiles = new TreeSet<String>();
			sortedFiles.addAll(Arrays.asList(crFiles));
			for (String fileName : sortedFiles) {
				File cr = new File(ctx.getFilesDir(), fileName);
				postReport(cr);
				// The file is deleted right after postReport, whether or not any data was read or
				// sent.
				cr.delete();
			}
		}
	}

	public void collectCrashDeviceInfo(Context ctx) {
		try {
			mDeviceCrashInfo.put(VERSION_CODE,
					String.valueOf(this.mContext.getVersionCode()));
			mDeviceCrashInfo.put(VERSION_NAME,
					String.valueOf(this.mContext.getVersionName()));
		} catch (Exception e) {
			Log.e(TAG, "Error while collect package info", e);
		}

		// Reads every declared field of android.os.Build, such as MODEL and BRAND, through
		// get(null); a field that cannot be read is logged and skipped.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				mDeviceCrashInfo.put(field.getName(),
						String.valueOf(field.get(null)));
				if (DEBUG) {
					Log.d(TAG, field.getName() + " : " + field.get(null));
				}
			} catch (Exception e) {
				Log.e(TAG, "Error while collect crash info", e);
			}
		}
	}

	private CrashHandler() {

	}

	/**
	 * The instance is created lazily on the first call, with no synchronization.
	 */
	public static CrashHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new CrashHandler();
		}

		return INSTANCE;
	}

	public void init(ChildayApplication context) {
		this.mContext = context;
		// Keeps the previous default handler so a crash can be passed on to it.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns true on each path, so the else branch runs: a three-second pause
		// keeps the toast visible, then the process is killed.
		if (!handleException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			SystemClock.sleep(3000L);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}

	private boolean handleException(Throwable ex) {
		if (ex == null)
			return true;

		// A Toast needs a Looper, so a fresh thread prepares one, shows the message and loops to
		// keep it alive while the crashing thread carries on.
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				Toast.makeText(mContext, "程序出错啦，请稍后... 退出后请重试",
						Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		}.start();

		// Order matters: device info must be in mDeviceCrashInfo before saveCrashInfoToFile stores
		// it, and the new file must exist before sending lists the .cr files.
		collectCrashDeviceInfo(mContext);
		saveCrashInfoToFile(ex);
		sendCrashReportsToServer(mContext);

		return true;
	}

	/**
	 * Uploads and deletes any .cr files left from earlier runs; init must have been called first.
	 */
	public void sendPreviousReportsToServer() {
		sendCrashReportsToServer(mContext);
	}

}
