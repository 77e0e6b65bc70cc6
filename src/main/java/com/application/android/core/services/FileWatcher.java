/*
 * Watches one file at a time and uploads a new version of it when it changes. An
 * ACTION_MONITOR_FILE intent with the file's URI and a "file_id" extra starts a FileChangeObserver
 * on the file's parent directory. Uploads run as UploadVersionTask on the looper of a background
 * thread made in onCreate. Switching to another file id, or destroying the service, flushes the
 * observer through syncAndCloseFile, which clears the shared fileObserver field.
 */
package com.application.android.core.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.FileObserver;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import com.application.android.core.Config;
import com.application.android.core.DataProvider;
import com.application.android.core.tasks.UploadVersionTask;
import com.application.android.core.utils.ContextUtils;

import java.io.File;

public class FileWatcher extends Service {

	private final static String LOG_TAG = FileWatcher.class.getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		// no binding allowed
		return null;
	}

	@Override
	public void onCreate() {
		HandlerThread thread = new HandlerThread(LOG_TAG, Process.THREAD_PRIORITY_BACKGROUND);
		// Its looper is kept in serviceLooper and handed to every UploadVersionTask the observer
		// creates.
		thread.start();

		// Get the HandlerThread's Looper and use it for our Handler 
        serviceLooper = thread.getLooper();
 
	}
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as a sticky restart can deliver, is skipped instead of reaching onStart.
		if (intent != null) {
			onStart(intent, startId);
		}
		return Service.START_STICKY;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		String action = intent.getAction();
		if (action.equals(ACTION_MONITOR_FILE) && intent.getData() != null) {
			// A missing "file_id" extra gives -1, which is passed on to the observer and its
			// uploads unchanged.
			long fileId = intent.getLongExtra("file_id", -1);
			File inputFile = new File(intent.getData().getPath());
			
			// The old file is flushed first; syncAndCloseFile ends in stopWatching, which nulls
			// fileObserver, so the next check builds a new observer. For the same id the existing
			// observer and its pending-change flag are kept.
			if (fileObserver != null && fileObserver.fileId != fileId) {
				fileObserver.syncAndCloseFile();
			}
			if (fileObserver == null) {
				fileObserver = new FileChangeObserver(this, fileId, inputFile);
			}
			fileObserver.startWatching();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Config.logd(getClass(), "onDestroy");
		
		// a pending change is uploaded before the observer stops
		if (fileObserver != null) {
			fileObserver.syncAndCloseFile();
		}
	}

	private class FileChangeObserver extends FileObserver {
		public FileChangeObserver(Context applicationContext, long fileId, File path) {

			// Watching the directory delivers events for every entry in it, which is why onEvent
			// filters by name.
			super(path.getParent());
			Config.logd(getClass(), "Creating observer for path '%s'", path.getParent());
			currentFile = path;
			this.fileId = fileId;
			context = applicationContext;
		}
		
		public long fileId;
		private File currentFile;
		private Context context;

		/**
		 * Set by MODIFY and cleared after each upload; it decides whether CLOSE_WRITE, DELETE or
		 * syncAndCloseFile uploads.
		 */
		private boolean fileModified = false;

		@Override
		public void startWatching() {
			super.startWatching();
			Config.logd(getClass(), "starting observer for path '%s'", currentFile.getParent());
		}
		
		@Override
		public void stopWatching() {
			super.stopWatching();
			Config.logd(getClass(), "stopping observer for path '%s'", currentFile.getParent());
			// Clearing the service's field lets onStart and onDestroy tell that no file is being
			// watched.
			fileObserver = null;
		}
		
		@Override
		public void onEvent(int event, String filePath) {
			// only add if the modified file is the current file -
			// since we watch the whole dir, we have to
			// filter all other files
			if (currentFile.getName().equals(filePath) == false) {
				return;
			}
			
			Config.logd(getClass(), "got event: %s", eventToString(event));
			switch (event) {
			case FileObserver.MODIFY:
				fileModified = true;
				break;
			case FileObserver.DELETE:
				Config.logd(getClass(), "file deleted");
				//fallthrough
			case FileObserver.CLOSE_WRITE:
				// CLOSE_WRITE, and DELETE through fall-through, reach the upload only after a
				// MODIFY, so closing an unchanged file creates no version.
				if (!fileModified) break;
			// MOVED_TO and CREATE upload without checking fileModified.
			case FileObserver.MOVED_TO:
			case FileObserver.CREATE:
				Config.logd(getClass(), "File '%s' was modified!",filePath);
				UploadVersionTask uploadTask = new UploadVersionTask(serviceLooper, context, fileId, currentFile);
				uploadTask.execute();
				fileModified = false;
				break;
			}
		}
		
		/**
		 * Names are for logging only; an unlisted code, or several bits combined, gives the
		 * default text.
		 */
		private String eventToString(int event) {
			String event_str = "unknown/other file event code";
			switch(event) {
			case FileObserver.ACCESS: event_str = "ACCESS"; break;
			case FileObserver.CLOSE_WRITE: event_str = "CLOSE_WRITE"; break;
			case FileObserver.CLOSE_NOWRITE: event_str = "CLOSE_NOWRITE"; break;
			case FileObserver.CREATE: event_str = "CREATE (something was created in this dir)"; break;
			case FileObserver.DELETE: event_str = "DELETE (something in dir was deleted)"; break;
			case FileObserver.DELETE_SELF: event_str = "DELETE_SELF (dir was deleted)"; break;
			case FileObserver.MODIFY: event_str = "MODIFY (something was written to a file in this dir)"; break;
			case FileObserver.MOVE_SELF: event_str = "MOVE_SELF (dir was moved)"; break;
			case FileObserver.MOVED_FROM: event_str = "MOVED_FROM (something moved out of this dir)"; break;
			case FileObserver.MOVED_TO: event_str = "MOVED_TO (something moved into this dir)"; break;
			case FileObserver.OPEN: event_str = "OPEN (something in this dir was opened)"; break;				
			}
			
			return event_str;
		}
		
		public void syncAndCloseFile () {
			// True only when the file lies directly in the external cache directory; the flag goes
			// to the upload task, or is acted on here when nothing is pending.
			boolean delFile = currentFile.getParentFile().equals(ContextUtils.getExternalCacheDir(getApplicationContext()));
			if (delFile) {
				Config.logd(getClass(), "deleting file %s", currentFile.getAbsolutePath());
			}
			
			if (fileModified) {
				UploadVersionTask uploadTask = new UploadVersionTask(serviceLooper, context, fileId, currentFile, delFile);
				uploadTask.execute();
			} else {
				// A failed delete is only logged; watching still stops below.
				if (delFile && !currentFile.delete()) {
					Config.loge(getClass(), "unable to delete file %s!", currentFile.getAbsolutePath());
				}
			}
			this.stopWatching();
		}
	}

	private Looper serviceLooper = null;
	private FileChangeObserver fileObserver = null;

	public static final String ACTION_MONITOR_FILE = DataProvider.AUTHORITY
			+ ".actions.MONITOR_FILE";

}
