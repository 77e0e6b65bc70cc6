package com.application.android.core.services;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.util.SparseArray;

import com.application.android.core.Config;
import com.application.android.core.DataProvider;
import com.application.android.core.provider.Files;
import com.application.android.core.provider.Spaces;
import com.application.android.core.utils.GeneralUtils;
import com.application.android.core.utils.QuickCursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Holders built and filled from native code. They are inner classes, so each instance needs an
 * enclosing KernelClasses object.
 */
public class KernelClasses {
	public class ChangeList {
		public static final String EXTRACOL_SPACEID = "extra_spaceId";
		/**
		 * Changes are indexed by space ID, then parent folder path, then file IDs, and the sets
		 * drop duplicates. ids keeps one flat row per call, duplicates included.
		 */
		private SparseArray<HashMap<String, Set<Integer>>> entries = new SparseArray<HashMap<String,Set<Integer>>>();
		private MatrixCursor ids = new MatrixCursor(new String[] {"space", "file"});
		public void addRecentChange(int spaceID, int fileID, String parentFolder){			
			if(entries.get(spaceID) == null){
				entries.put(spaceID, new HashMap<String, Set<Integer>>());
			}
			if(!entries.get(spaceID).containsKey(parentFolder)){
				entries.get(spaceID).put(parentFolder, new HashSet<Integer>());
			}
			entries.get(spaceID).get(parentFolder).add(fileID);
			ids.addRow(new Object[] {spaceID, fileID});
		}
		
		/**
		 * Every column is copied as a string, so rows built from it hold text whatever the source
		 * type.
		 */
		private Object[] getCursorRow(Cursor c) {
			Object[] result = new Object[c.getColumnCount()];
			for (int i=0; i<c.getColumnCount(); i++) {
				result[i] = c.getString(i);
			}
			return result;
		}
		
		/**
		 * Linear scan for the first row with this file ID, returning -1 if none. It is only called
		 * while iterating ids, so ids is never empty here; ids is left on the caller's row.
		 */
		private int getParentSpace(int fileId) {
			int position = ids.getPosition();
			try {
				QuickCursor c = new QuickCursor(ids);
				c.moveToFirst();
				while (c.getInt("file") != fileId) {
					if (!c.moveToNext()) return -1;
				}
				return c.getInt("space");
			} finally {
				ids.moveToPosition(position);
			}
		}
		
		/**
		 * Get the count of changed files+spaces
		 */
		public int getCount() {
			// Counts recorded calls, so a file added twice counts twice.
			return ids.getCount();
		}

		public Cursor getSpacesCursor(){
			Config.logd(getClass(), "getSpacesCursor()");
			MatrixCursor spaces = new MatrixCursor(Spaces.COLUMNS);
			Set<Integer> spaceIds = new HashSet<Integer>();
			QuickCursor c = new QuickCursor(ids);
			// build set of all spaces that are affected by changes
			if (c.moveToFirst()) {
				do {
					spaceIds.add(c.getInt("space"));
				} while (c.moveToNext());
			
				Config.logd(getClass(), "filling spaces list...");
				MatrixCursor allSpaces = new MatrixCursor(Spaces.COLUMNS);
				// Loads every space and keeps those whose _id occurs in the change rows. An empty
				// change list returns an empty cursor without loading anything.
				DataProvider.fillSpaceList(allSpaces, null, 1);
			
				// iterate over all spaces and pick only changed ones					
				Config.logd(getClass(), "selecting changed spaces...");
				while (allSpaces.moveToNext()) {
					int spaceId = allSpaces.getInt(allSpaces.getColumnIndex("_id"));
					if (spaceIds.contains(spaceId)) {
						spaces.addRow(getCursorRow(allSpaces));
					}
				}
			}
	        return spaces;
		}
						
		/**
		 * Gets a cursor for the files that were changed
		 */
		public Cursor getFilesCursor() {
			// Each row holds the file's columns plus its space ID in EXTRACOL_SPACEID, or -1 if
			// the ID was not found. A file that no longer exists is left out.
			MatrixCursor files = new MatrixCursor(GeneralUtils.StringArrayAppend(Files.COLUMNS , EXTRACOL_SPACEID));
			QuickCursor c = new QuickCursor(ids);
			if (c.moveToFirst()) {
				do {
					int id = c.getInt("file");
					MatrixCursor file = new MatrixCursor(Files.COLUMNS, 1);
					DataProvider.fillFileById(file, id);
					if (!file.moveToFirst()) {
						Config.loge(getClass(), "unable to move file iterator to first");
						continue;
					}
					files.addRow(GeneralUtils.mergeArrays(getCursorRow(file), new Object[] {getParentSpace(id)}));					
				} while (c.moveToNext());
			}
			return files;
		}

		/** get files in a certain space and path (NOT RECURSIVE!!!) */
		
		public Cursor getFilesCursor(int spaceId, String subPath) {
			Config.logd(getClass(), "getFilesCursor(%d,  %s)", spaceId, subPath);
			MatrixCursor files = new MatrixCursor(Files.COLUMNS);
			if (entries.indexOfKey(spaceId) >= 0) {
				// This is null when no change has exactly this folder as its parent.
				Set<Integer> fileIdsInPath = entries.get(spaceId).get(subPath);
				Set<String> changePathsInSpace = entries.get(spaceId).keySet();
				
				Config.logd(getClass(), "filling space file list...");
				MatrixCursor allFilesCursor = new MatrixCursor(Files.COLUMNS); 
				// Lists only the direct children of subPath.
				DataProvider.fillSpaceFileList(allFilesCursor, spaceId, subPath, "", null, 1);
				QuickCursor allFiles = new QuickCursor(allFilesCursor);
				
				while (allFiles.moveToNext()) {
					int fileId = allFiles.getInt("_id");
					boolean isFolder = allFiles.getBool("is_directory");
					if (fileIdsInPath != null && fileIdsInPath.contains(fileId)) {
						files.addRow(getCursorRow(allFiles));
					} else if (isFolder) {
						String folderName = allFiles.getString("_display_name");
						// A folder is kept if any recorded parent path starts with its path,
						// meaning a change lies at or below it.
						String folderPath = subPath+folderName+"/";
						Config.logd(getClass(), "got folder with path: %s", folderPath);
						// check if this folder leads to a "change path"...
						boolean folderLeadsToChangedFile = false;
						for (String changedPath : changePathsInSpace) {
							if (changedPath.startsWith(folderPath)) {
								folderLeadsToChangedFile = true;
								break;
							}
						}
						if (folderLeadsToChangedFile) {
							files.addRow(getCursorRow(allFiles));
						}
					}
				}
				
			}
			return files;
		}
	}
	public class SpaceMetaData {
		
		public void setSpaceMetaData(String name, String value, boolean global) {
			this.name = name;
			this.value = value;
			this.isGlobal = global;
		}

		public String name;
		public String value;
		public boolean isGlobal;

		public void print() {
			Config.logd(getClass(), "SpaceMetaData: %s = %s (global: %s)",name, value, isGlobal);
		}
	}

	public class SpaceMetaDataList {

		private ArrayList<SpaceMetaData> entries = new ArrayList<SpaceMetaData>();

		/**
		 * Entries are appended in call order, and duplicate names are kept.
		 */
		public void addSpaceMetaData(String name, String value, boolean global) {
			SpaceMetaData data = new SpaceMetaData();
			data.setSpaceMetaData(name, value, global);
			entries.add(data);
		}


		public void print() {
			for (int i=0; i<entries.size(); i++) {
				entries.get(i).print();
			}
		}
	}
}
