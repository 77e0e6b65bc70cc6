package com.application.android.core.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;

import com.application.android.core.tasks.UploadVersionTask;

import java.io.File;

/**
 * This service cannot be bound because onBind returns null, so it is only reachable by starting
 * it. The static natives take a Handler as their first or last argument.
 */
public class FileService extends Service {

	public static native void addComment(Handler handler, long fileID,
			long versionID, String message, boolean important);

	public native static void createFolder(Handler handler, long fileID,
			String filename);

	public native static void deleteFile(Handler handler, long fileID);

	public native static long getCurrentFileVersionID(long fileID);
	
	/**
	 * This will fill the matrix-cursor with a url, which points to a public link of the file.
	 */
	public native static boolean getPublishedURL(long spaceId, long fileID, MatrixCursor cursor);

	public native static void recoverFile(Handler handler, long fileID);

	public native static void renameFile(Handler handler, long fileID,
			String newFilename);

	/**
	 * Calling this method will publish a particular version to everyone.
	 */
	public native static boolean publishVersion(long fileID, long versionID, Handler handler);
	
	/**
	 * Calling this method will unpublish a particular version, so that it's not accessible to the public anymore.
	 */
	
	public native static boolean unpublishVersion(long versionID, Handler handler);
	
	public native static boolean setOfflineFileVersionAccess(long versionID,
			boolean enabled);

	/** Deletes a version, either old or newer */
	public native static void deleteVersion(Handler handler, long versionID);

	public native static void resolveVersionConflict(long versionID,
			Handler handler);

	/*** uploads a new version for the given file. */	
	public native static void uploadVersion(Handler handler, long fileID,
			File inputFile);

	/** uploads a new file to the given file path. */	
	public native static void uploadFile(Handler handler, long spaceID,
			String filename, File inputFile);
	
	/** downloads a given file and saves it at the given file path. */
	public native static void downloadFile(Handler handler, long spaceID,
			long versionID, File outputFile);

	public native static boolean setOfflineFileAccess(long fileID,
			boolean enabled, boolean deleteSubFiles);

	/**
	 * Handler() binds to the looper of the thread that constructs the service.
	 */
	private Handler handler = new Handler();

	private FileChangeObserver fileObserver = null;

	@Override
	public IBinder onBind(Intent intent) {
		// no binding allowed
		return null;
	}

	private final class FileChangeObserver extends FileObserver {

		private int serviceId;
		private long fileId;

		@Override
		public void stopWatching() {
			super.stopWatching();
			// Clearing the outer reference lets a later observer be created; in this class it is
			// the only place fileObserver is reset.
			fileObserver = null;
		}

		private File currentFile;
		private Context context;

		public FileChangeObserver(Context applicationContext, int id,
				long fileId, File path) {

			// This watches the parent directory, so events for sibling files arrive too and are
			// filtered by name in onEvent.
			super(path.getParent());
			currentFile = path;
			serviceId = id;
			this.fileId = fileId;

		}

		@Override
		public void onEvent(int event, String filePath) {
			// only add if the modified file is the current file -
			// since we watch the whole dir, we have to
			// filter all other files
			if (currentFile.getName().equals(filePath) == false) {
				return;
			}

			// A finished write or a file moved into the directory counts as a new version; all
			// other events are ignored.
			switch (event) {
			case FileObserver.CLOSE_WRITE:
			case FileObserver.MOVED_TO:
				UploadVersionTask uploadTask = new UploadVersionTask(handler.getLooper(),context
						 , fileId,
						currentFile);
				uploadTask.execute();

				// and stop this service now
				FileService.this.stopSelf(serviceId);
				this.stopWatching();
				break;

			}

		}

	}

}
