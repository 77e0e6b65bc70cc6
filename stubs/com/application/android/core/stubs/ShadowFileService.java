package com.application.android.core.stubs;

import android.database.MatrixCursor;
import android.os.Handler;

import com.application.android.core.services.FileService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for FileService's natives in the kernel library: folders, files and their versions in
 * the in-memory model in {@link Kernel}, the versions' bytes in files under Kernel.dataDir().
 * Each call with a Handler answers it with one end message (1 finished, 2 failed; downloads send
 * 0 first), after the model changed and the events were raised.
 */
@Implements(FileService.class)
public class ShadowFileService {

	private static final int STARTED = 0, FINISHED = 1, FAILED = 2;

	/** The node, when it exists, is not in the trash and its space lets the user write. */
	private static Kernel.Node writable(long nodeId) {
		Kernel.Node node = Kernel.nodes.get(nodeId);
		Kernel.Space space = node == null ? null : Kernel.spaces.get(node.spaceId);
		return space != null && !node.trash && Kernel.rights(space) >= 3 ? node : null;
	}

	/** The folder's child of that name, not in the trash, or null. */
	private static Kernel.Node child(Kernel.Node folder, String name) {
		for (Kernel.Node node : Kernel.children(folder.id)) {
			if (node.name.equals(name)) {
				return node;
			}
		}
		return null;
	}

	private static boolean validName(String name) {
		return name != null && !name.trim().isEmpty() && !name.contains("/");
	}

	/** A new current version of the file with the input's bytes, uploaded from this device. */
	private static Kernel.Version addVersion(Kernel.Node file, File input) throws IOException {
		Kernel.Version version = new Kernel.Version();
		version.id = Kernel.nextId();
		version.fileId = file.id;
		version.parentId = file.currentVersionId;
		for (Kernel.Version other : Kernel.versions.values()) {
			version.number = Math.max(version.number, other.fileId == file.id ? other.number : 0);
		}
		version.number++;
		version.author = Kernel.user.name;
		version.local = true;
		version.data = new File(Kernel.dataDir(), "version-" + version.id);
		FileUtils.copyFile(input, version.data);
		Kernel.versions.put(version.id, version);
		file.currentVersionId = version.id;
		file.modified = version.created;
		return version;
	}

	private static void fileChanged(Kernel.Node node) {
		Kernel.events.updateFileEventNotice(Kernel.context, (int) node.spaceId, (int) node.id, Kernel.parentPath(node), node.name, node.folder,
				node.offline, node.trash);
	}

	private static void versionChanged(Kernel.Node file, Kernel.Version version) {
		Kernel.events.versionEntryChangedNotice(Kernel.context, (int) file.spaceId, (int) file.id, (int) version.id);
	}

	@Implementation
	protected static void createFolder(Handler handler, long parentId, String name) {
		Kernel.Node folder = new Kernel.Node();
		synchronized (Kernel.class) {
			Kernel.Node parent = writable(parentId);
			if (parent == null || !parent.folder || !validName(name) || child(parent, name) != null) {
				handler.sendEmptyMessage(FAILED);
				return;
			}
			folder.id = Kernel.nextId();
			folder.spaceId = parent.spaceId;
			folder.parentId = parent.id;
			folder.name = name;
			folder.folder = true;
			Kernel.nodes.put(folder.id, folder);
		}
		fileChanged(folder);
		handler.sendEmptyMessage(FINISHED);
	}

	/** Ends an upload: the new version's events, the transfer count back to 0, the answer. */
	private static void uploaded(Handler handler, Kernel.Node file, Kernel.Version version) {
		if (version != null) {
			versionChanged(file, version);
			fileChanged(file);
		}
		Kernel.events.historyEventCountChangedEventNotice(Kernel.context, 0, 0);
		handler.sendEmptyMessage(version == null ? FAILED : FINISHED);
	}

	/** A new file in the folder at path ("/a/b/"), or a new version of the file of that name. */
	@Implementation
	protected static void uploadFile(Handler handler, long spaceId, String path, File input) {
		Kernel.Node file;
		Kernel.Version version;
		Kernel.events.historyEventCountChangedEventNotice(Kernel.context, 1, 0);
		synchronized (Kernel.class) {
			Kernel.Space space = Kernel.spaces.get(spaceId);
			Kernel.Node at = space == null ? null : Kernel.folderAt(space, path);
			Kernel.Node folder = at == null ? null : writable(at.id);
			file = folder == null || input == null ? null : child(folder, input.getName());
			if (folder != null && input != null && file == null) {
				file = new Kernel.Node();
				file.id = Kernel.nextId();
				file.spaceId = spaceId;
				file.parentId = folder.id;
				file.name = input.getName();
			}
			try {
				version = file == null || file.folder || !input.isFile() ? null : addVersion(file, input);
			} catch (IOException e) {
				version = null;
			}
			if (version != null) {
				Kernel.nodes.put(file.id, file);
			}
		}
		uploaded(handler, file, version);
	}

	@Implementation
	protected static void uploadVersion(Handler handler, long fileId, File input) {
		Kernel.Node file;
		Kernel.Version version;
		Kernel.events.historyEventCountChangedEventNotice(Kernel.context, 1, 0);
		synchronized (Kernel.class) {
			file = writable(fileId);
			try {
				version = file == null || file.folder || input == null || !input.isFile() ? null : addVersion(file, input);
			} catch (IOException e) {
				version = null;
			}
		}
		uploaded(handler, file, version);
	}

	/** Writes the version's bytes to output; the callers pass the file id first. */
	@Implementation
	protected static void downloadFile(Handler handler, long fileId, long versionId, File output) {
		handler.sendEmptyMessage(STARTED);
		Kernel.Node file;
		boolean done;
		Kernel.events.historyEventCountChangedEventNotice(Kernel.context, 0, 1);
		synchronized (Kernel.class) {
			Kernel.Version version = Kernel.versions.get(versionId);
			file = Kernel.nodes.get(fileId);
			done = version != null && version.fileId == fileId && output != null;
			try {
				if (done) {
					FileUtils.copyFile(version.data, output);
					version.local = true;
				}
			} catch (IOException e) {
				done = false;
			}
		}
		if (done) {
			fileChanged(file);
		}
		Kernel.events.historyEventCountChangedEventNotice(Kernel.context, 0, 0);
		handler.sendEmptyMessage(done ? FINISHED : FAILED);
	}

	@Implementation
	protected static long getCurrentFileVersionID(long fileId) {
		synchronized (Kernel.class) {
			Kernel.Node node = Kernel.nodes.get(fileId);
			return node == null ? 0 : node.currentVersionId;
		}
	}

	@Implementation
	protected static void renameFile(Handler handler, long fileId, String name) {
		Kernel.Node node;
		synchronized (Kernel.class) {
			node = writable(fileId);
			Kernel.Node parent = node == null ? null : Kernel.nodes.get(node.parentId);
			if (parent == null || !validName(name) || child(parent, name) != null) {
				handler.sendEmptyMessage(FAILED);
				return;
			}
			node.name = name;
			node.modified = System.currentTimeMillis();
		}
		fileChanged(node);
		handler.sendEmptyMessage(FINISHED);
	}

	/** Moves the file or folder to the trash: it leaves the lists (its row by id stays). */
	@Implementation
	protected static void deleteFile(Handler handler, long fileId) {
		Kernel.Node node;
		synchronized (Kernel.class) {
			node = writable(fileId);
			if (node == null || node.parentId == 0) {
				handler.sendEmptyMessage(FAILED);
				return;
			}
			node.trash = true;
		}
		fileChanged(node);
		handler.sendEmptyMessage(FINISHED);
	}

	/** Keeps the file on the device, or the folder's files (with recursive, its subfolders' too). */
	@Implementation
	protected static boolean setOfflineFileAccess(long fileId, boolean offline, boolean recursive) {
		List<Kernel.Node> changed = new ArrayList<Kernel.Node>();
		synchronized (Kernel.class) {
			Kernel.Node node = Kernel.nodes.get(fileId);
			if (node == null || node.trash) {
				return false;
			}
			changed.add(node);
			for (int i = 0; i < changed.size(); i++) {
				Kernel.Node item = changed.get(i);
				item.offline = offline;
				if (Kernel.current(item) != null) {
					Kernel.current(item).local |= offline;
				}
				for (Kernel.Node child : item.folder && (i == 0 || recursive) ? Kernel.children(item.id) : new ArrayList<Kernel.Node>()) {
					if (recursive || !child.folder) {
						changed.add(child);
					}
				}
			}
		}
		for (Kernel.Node item : changed) {
			fileChanged(item);
		}
		return true;
	}

	@Implementation
	protected static boolean setOfflineFileVersionAccess(long versionId, boolean offline) {
		Kernel.Version version;
		synchronized (Kernel.class) {
			version = Kernel.versions.get(versionId);
			if (version == null) {
				return false;
			}
			version.offline = offline;
			version.local |= offline;
		}
		versionChanged(Kernel.nodes.get(version.fileId), version);
		return true;
	}

	/** Makes the version the file's current one; the file's versions are no longer in conflict. */
	@Implementation
	protected static void resolveVersionConflict(long versionId, Handler handler) {
		Kernel.Version version;
		Kernel.Node file;
		synchronized (Kernel.class) {
			version = Kernel.versions.get(versionId);
			file = version == null ? null : writable(version.fileId);
			if (file == null) {
				handler.sendEmptyMessage(FAILED);
				return;
			}
			file.currentVersionId = version.id;
			for (Kernel.Version other : Kernel.versions.values()) {
				other.conflict &= other.fileId != file.id;
			}
		}
		versionChanged(file, version);
		fileChanged(file);
		handler.sendEmptyMessage(FINISHED);
	}

	/** Gives the version a public URL; false (nothing sent) for a version not of that file. */
	@Implementation
	protected static boolean publishVersion(long fileId, long versionId, Handler handler) {
		return publish(versionId, fileId, true, handler);
	}

	@Implementation
	protected static boolean unpublishVersion(long versionId, Handler handler) {
		return publish(versionId, -1, false, handler);
	}

	private static boolean publish(long versionId, long fileId, boolean published, Handler handler) {
		Kernel.Version version;
		synchronized (Kernel.class) {
			version = Kernel.versions.get(versionId);
			if (version == null || (fileId != -1 && version.fileId != fileId)) {
				return false;
			}
			version.published = published;
			version.url = published ? ShadowKernelService.baseUrl + "public/" + version.id : null;
		}
		versionChanged(Kernel.nodes.get(version.fileId), version);
		handler.sendEmptyMessage(FINISHED);
		return true;
	}

	/** One row per version of the file: _id, version_no, is_published, url. */
	@Implementation
	protected static boolean getPublishedURL(long spaceId, long fileId, MatrixCursor cursor) {
		synchronized (Kernel.class) {
			for (Kernel.Version version : Kernel.versions.values()) {
				if (version.fileId == fileId) {
					ShadowDataProvider.addRow(cursor, "_id", version.id, "version_no", version.number, "is_published", ShadowDataProvider.flag(version.published),
							"url", version.url);
				}
			}
		}
		return true;
	}

	/** A comment by the logged-in user on the version; the callers pass the space id second. */
	@Implementation
	protected static void addComment(Handler handler, long spaceId, long versionId, String message, boolean notify) {
		Kernel.Version version;
		synchronized (Kernel.class) {
			version = Kernel.versions.get(versionId);
			if (version == null || message == null || message.trim().isEmpty()) {
				handler.sendEmptyMessage(FAILED);
				return;
			}
			Kernel.Comment comment = new Kernel.Comment();
			comment.id = Kernel.nextId();
			comment.versionId = versionId;
			comment.author = Kernel.user.name;
			comment.message = message;
			Kernel.comments.put(comment.id, comment);
		}
		versionChanged(Kernel.nodes.get(version.fileId), version);
		handler.sendEmptyMessage(FINISHED);
	}
}
