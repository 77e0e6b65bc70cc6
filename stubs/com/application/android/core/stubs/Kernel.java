package com.application.android.core.stubs;

import android.content.Context;

import com.application.android.core.KernelEventHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's native library ("application", the kernel), which cannot be had: a small
 * in-memory model of the sync service that the shadows in this folder work on. A fresh model is
 * empty: accounts come from the login dialog's registration or from a test's own call.
 * Ids fit in an int; times are epoch ms; sizes bytes.
 */
public class Kernel {

	public static class Account {
		public long id;
		public String name, email, password, fullName = "", phone = "", mobile = "", info = "";
		/** A temporary password sent by requestNewPassword, accepted once in its place. */
		public String tempPassword;
		/** UserService.getRegistrationStatus codes: 0 ok, 4 not activated, 7 password changed elsewhere, 10/13-16 blocked. */
		public int status;
	}

	public static class Space {
		public long id, rootId;
		public String name;
		public Account owner;
		/** 1 normal, 2 archived, 4 joining (as SpaceListAdapter shows them). */
		public int state;
		public int statusCode;
		public String status = "";
		public long created = System.currentTimeMillis();
		/** Member account id to rights 1-6 (6 the owner). */
		public final Map<Long, Integer> members = new LinkedHashMap<Long, Integer>();
		/** A member's own name for the space, where it differs from name (given on accepting). */
		public final Map<Long, String> ownNames = new HashMap<Long, String>();
		/** The members that keep the space offline on their devices. */
		public final Set<Long> offlineFor = new HashSet<Long>();
		/** Address-book rows of the space: Object[] { _id, address_type, email, name, rights_mask, search_error }. */
		public final List<Object[]> addresses = new ArrayList<Object[]>();
	}

	public static class Node {
		public long id, spaceId, parentId;
		public String name;
		public boolean folder, offline, trash;
		public long modified = System.currentTimeMillis();
		public long currentVersionId;
	}

	public static class Version {
		public long id, fileId, parentId;
		public int number;
		public String author;
		public long created = System.currentTimeMillis();
		public File data;
		public boolean offline, published, conflict;
		public String url;
		/** The version's bytes are on this device (uploaded from it, downloaded or kept offline). */
		public boolean local;
	}

	public static class Comment {
		public long id, versionId;
		public String author, message;
		public long created = System.currentTimeMillis();
	}

	public static class Invitation {
		public long id, spaceId;
		public Account from;
		/** The invited e-mail address or user name. */
		public String to, message = "", password = "";
		public int rights = 3;
		public boolean wasRead, delivered;
		public long created = System.currentTimeMillis();
	}

	public static Context context;
	public static KernelEventHandler events;
	public static boolean started;
	/** True: the kernel lists no server to create a space on. */
	public static boolean noServer;
	/** The account logged in on this device, or null when a login is required. */
	public static Account user;

	public static final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
	public static final Map<Long, Space> spaces = new LinkedHashMap<Long, Space>();
	public static final Map<Long, Node> nodes = new LinkedHashMap<Long, Node>();
	public static final Map<Long, Version> versions = new LinkedHashMap<Long, Version>();
	public static final Map<Long, Comment> comments = new LinkedHashMap<Long, Comment>();
	public static final Map<Long, Invitation> invitations = new LinkedHashMap<Long, Invitation>();

	private static int nextId = 1;

	public static synchronized long nextId() {
		return nextId++;
	}

	/**
	 * Empties the model's data (Robolectric keeps static state across tests); the context and
	 * event handler of the running application stay.
	 */
	public static synchronized void reset() {
		user = null;
		accounts.clear();
		spaces.clear();
		nodes.clear();
		versions.clear();
		comments.clear();
		invitations.clear();
		eventSwitches.clear();
		noServer = false;
		nextId = 1;
	}

	/** Adds an account as registration does; a test may call it too. */
	public static synchronized Account addAccount(String name, String email, String password) {
		Account account = new Account();
		account.id = nextId();
		account.name = name;
		account.email = email;
		account.password = password;
		accounts.put(account.id, account);
		return account;
	}

	public static synchronized Account findAccount(String nameOrEmail) {
		for (Account account : accounts.values()) {
			if (account.name.equalsIgnoreCase(nameOrEmail) || account.email.equalsIgnoreCase(nameOrEmail)) {
				return account;
			}
		}
		return null;
	}

	/**
	 * A new space with its empty root folder (empty name, parent 0), in state 1, with the
	 * logged-in user a member with these rights.
	 */
	public static synchronized Space addSpace(String name, Account owner, boolean offline, int rights) {
		Node root = new Node();
		root.id = nextId();
		root.name = "";
		root.folder = true;
		Space space = new Space();
		space.id = nextId();
		root.spaceId = space.id;
		space.rootId = root.id;
		space.name = name;
		space.owner = owner;
		space.state = 1;
		space.members.put(user.id, rights);
		setOffline(space, offline);
		nodes.put(root.id, root);
		spaces.put(space.id, space);
		return space;
	}

	/** The account's spaces (where it is a member), in creation order. */
	public static synchronized List<Space> spacesOf(Account account) {
		List<Space> result = new ArrayList<Space>();
		for (Space space : spaces.values()) {
			if (account != null && space.members.containsKey(account.id)) {
				result.add(space);
			}
		}
		return result;
	}

	/**
	 * A node's path in its space: "/" for the root folder, "/docs/a.txt" for a file in folder
	 * "docs". Each space's root folder (Space.rootId) has an empty name and parent 0.
	 */
	public static synchronized String path(Node node) {
		String path = "";
		for (Node n = node; n != null && n.parentId != 0; n = nodes.get(n.parentId)) {
			path = "/" + n.name + path;
		}
		return path.isEmpty() ? "/" : path;
	}

	/** The path of the node's folder with a trailing slash: "/" or "/docs/". */
	public static synchronized String parentPath(Node node) {
		String path = path(nodes.get(node.parentId));
		return path.endsWith("/") ? path : path + "/";
	}

	/** The folder's children that are not in the trash. */
	public static synchronized List<Node> children(long folderId) {
		List<Node> result = new ArrayList<Node>();
		for (Node node : nodes.values()) {
			if (node.parentId == folderId && !node.trash) {
				result.add(node);
			}
		}
		return result;
	}

	/** The folder's node at a path of names ("" or "/" for the root), or null. */
	public static synchronized Node folderAt(Space space, String path) {
		Node folder = nodes.get(space.rootId);
		for (String name : path.split("/")) {
			if (name.isEmpty()) {
				continue;
			}
			Node next = null;
			for (Node child : children(folder.id)) {
				if (child.folder && child.name.equals(name)) {
					next = child;
				}
			}
			if (next == null) {
				return null;
			}
			folder = next;
		}
		return folder;
	}

	// --- spaces and files (issues 4-6) ---

	/** EventService's switch calls in order, e.g. "receiveFileEvents 5 /docs/", for tests. */
	public static final List<String> eventSwitches = new ArrayList<String>();

	/** The logged-in user's rights in the space: 1-6, 0 when not a member. */
	public static synchronized int rights(Space space) {
		Integer rights = user == null ? null : space.members.get(user.id);
		return rights == null ? 0 : rights;
	}

	/** The space's name as the logged-in user sees it. */
	public static synchronized String name(Space space) {
		String own = user == null ? null : space.ownNames.get(user.id);
		return own != null ? own : space.name;
	}

	/** The logged-in user keeps the space offline on this device. */
	public static synchronized boolean offline(Space space) {
		return user != null && space.offlineFor.contains(user.id);
	}

	/** The logged-in user's offline choice for the space. */
	public static synchronized void setOffline(Space space, boolean offline) {
		if (offline) {
			space.offlineFor.add(user.id);
		} else {
			space.offlineFor.remove(user.id);
		}
	}

	/** The file's current version, or null (folders have none). */
	public static synchronized Version current(Node node) {
		return versions.get(node.currentVersionId);
	}

	/** The folder that holds the stand-in's version data. */
	public static File dataDir() {
		File dir = new File(context.getFilesDir(), "kernel");
		dir.mkdirs();
		return dir;
	}

	// Settings area: the device's cache is the versions whose bytes are on it (Version.local).

	/** A version stays at cleanup when it, its file or its space is available offline. */
	public static synchronized boolean isOffline(Version version) {
		Node file = nodes.get(version.fileId);
		Space space = file == null ? null : spaces.get(file.spaceId);
		return version.offline || file != null && file.offline || space != null && offline(space);
	}

	/** Bytes of the versions on this device; with offlineOnly, of those available offline. */
	public static synchronized long cacheBytes(boolean offlineOnly) {
		long bytes = 0;
		for (Version version : versions.values()) {
			if (version.local && version.data != null && (!offlineOnly || isOffline(version))) {
				bytes += version.data.length();
			}
		}
		return bytes;
	}
}
