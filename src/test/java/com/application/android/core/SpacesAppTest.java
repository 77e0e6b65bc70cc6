/*
 * Shared helpers for tests of the Spaces list. They find rows of the current list fragment by
 * their cursor's display name, click or long-press them, read and pick items of the latest list
 * dialog, and press the action bar's image button. Static lookups scan the Kernel stub's spaces
 * and nodes. folder() and upload() create data through FileService and then find the new node by
 * parent and name. Subclasses override list() to point the row helpers at another screen's list.
 */
package com.application.android.core;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.application.android.core.activities.MainActivity;
import com.application.android.core.fragments.SpacesFragment;
import com.application.android.core.services.FileService;
import com.application.android.core.stubs.Kernel;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's Spaces tab as the user works it: rows, context menus, the "+" menu. */
public abstract class SpacesAppTest extends AppTest {

	protected MainActivity main;

	protected void startMain() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
	}

	/** The list in the tab (spaces, or the folder opened last). */
	protected SpacesFragment list() {
		// Casts whatever fragment sits in the tab content, so another tab being shown throws
		// ClassCastException.
		return (SpacesFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
	}

	/** The row of that name, or null. */
	protected View row(String name) {
		// Matching uses the adapter's cursor, not the row text. The child index is offset by the
		// first visible position, so a row that is not attached gives null.
		ListView lv = list().getListView();
		for (int i = 0; i < lv.getCount(); i++) {
			Cursor c = (Cursor) lv.getItemAtPosition(i);
			if (name.equals(c.getString(c.getColumnIndex("_display_name"))))
				return lv.getChildAt(i - lv.getFirstVisiblePosition());
		}
		return null;
	}

	protected String description(String name) {
		return ((TextView) row(name).findViewById(R.id.item_description)).getText().toString();
	}

	protected void open(String name) {
		ListView lv = list().getListView();
		// performItemClick receives the view, position and adapter id a tap would supply, so the
		// fragment's item listener runs.
		int position = lv.getPositionForView(row(name));
		lv.performItemClick(row(name), position, lv.getItemIdAtPosition(position));
		idle();
	}

	/** Long-presses the row; returns the context menu's titles. */
	protected String contextMenu(String name) {
		// The context menu appears as a list dialog, so its titles are read from the latest
		// dialog.
		list().getListView().showContextMenuForChild(row(name));
		return items();
	}

	/** The titles of the latest list dialog. */
	protected String items() {
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		StringBuilder titles = new StringBuilder();
		// Each item's toString() becomes one line, so the result ends with a newline.
		for (int i = 0; i < items.getCount(); i++)
			titles.append(items.getItemAtPosition(i)).append('\n');
		return titles.toString();
	}

	/** Picks an item of the latest list dialog (a context menu). */
	protected void choose(String title) {
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Every item whose title matches is clicked, not just the first.
		for (int i = 0; i < items.getCount(); i++)
			if (title.equals(items.getItemAtPosition(i).toString()))
				items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
		idle();
	}

	/** Clicks the "+" of the action bar. */
	protected void plus() {
		// The first ImageButton found depth-first in the custom action bar is taken as the "+"
		// button.
		ImageButton button = find((ViewGroup) main.findViewById(R.id.custom_actionbar));
		button.performClick();
		idle();
	}

	private static ImageButton find(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			// Depth-first search: a group's descendants are searched before its later siblings.
			// Null means the subtree has none.
			ImageButton found = v instanceof ImageButton ? (ImageButton) v : v instanceof ViewGroup ? find((ViewGroup) v) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Returns the first space with that name in the map's iteration order, or null.
	 */
	protected static Kernel.Space space(String name) {
		for (Kernel.Space space : Kernel.spaces.values())
			if (space.name.equals(name))
				return space;
		return null;
	}

	/**
	 * Returns the first node with that parent id and name, or null.
	 */
	protected static Kernel.Node node(long parentId, String name) {
		for (Kernel.Node node : Kernel.nodes.values())
			if (node.parentId == parentId && node.name.equals(name))
				return node;
		return null;
	}

	/** Data for a test: a folder made through FileService. */
	protected static long folder(long parentId, String name) {
		// The lookup right after depends on the node existing once createFolder returns; otherwise
		// reading .id throws a NullPointerException.
		FileService.createFolder(new Handler(Looper.getMainLooper()), parentId, name);
		return node(parentId, name).id;
	}

	/** Data for a test: a device file with that text, uploaded through FileService. */
	protected long upload(String spaceName, String path, String name, String text) throws Exception {
		File file = deviceFile(name, text);
		FileService.uploadFile(new Handler(Looper.getMainLooper()), space(spaceName).id, path, file);
		// The new node's parent is the folder that Kernel.folderAt finds at that path within the
		// space.
		return node(Kernel.folderAt(space(spaceName), path).id, name).id;
	}
}
