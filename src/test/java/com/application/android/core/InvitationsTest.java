package com.application.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.database.MatrixCursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.application.android.core.activities.MainActivity;
import com.application.android.core.services.InvitationService;
import com.application.android.core.stubs.Kernel;
import com.application.android.core.widget.LinearListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Members and invitations (jobs 20-22): space details, inviting, the Invitations tab. */
public class InvitationsTest extends AppTest {

	/** A space of the owner's in the model, with its root folder. */
	static Kernel.Space space(String name, Kernel.Account owner) {
		Kernel.Space space = new Kernel.Space();
		Kernel.Node root = new Kernel.Node();
		root.id = Kernel.nextId();
		root.name = "";
		root.folder = true;
		space.id = Kernel.nextId();
		space.rootId = root.id;
		root.spaceId = space.id;
		space.name = name;
		space.owner = owner;
		space.state = 1;
		space.members.put(owner.id, 6);
		Kernel.nodes.put(root.id, root);
		Kernel.spaces.put(space.id, space);
		return space;
	}

	/** Clicks the view showing the text: a list row, or the clickable view around it. */
	static void click(Activity activity, String text) {
		click(activity.getWindow().getDecorView(), text);
	}

	static void click(Dialog dialog, String text) {
		click(dialog.getWindow().getDecorView(), text);
	}

	static void click(View root, String text) {
		View view = find(root, text);
		if (view == null)
			throw new AssertionError("no \"" + text + "\" shown");
		while (!(view.getParent() instanceof AdapterView) && !view.isClickable())
			view = (View) view.getParent();
		if (view.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else {
			view.performClick();
		}
		idle();
	}

	static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	static String badge(Activity activity) {
		TextView badge = (TextView) activity.findViewById(R.id.badge);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	/** Long-presses the view showing the text and picks the context menu's item. */
	static void contextMenu(Activity activity, String text, String item) {
		View view = find(activity.getWindow().getDecorView(), text);
		while (!(view.getParent() instanceof AdapterView) && !(view.getParent() instanceof LinearListView))
			view = (View) view.getParent();
		view.showContextMenu();
		idle();
		click((AlertDialog) ShadowAlertDialog.getLatestDialog(), item);
	}

	/** Bob is logged in with invitations from alice to her spaces Docs and Photos. */
	private MainActivity invitedToDocsAndPhotos(String password) throws Exception {
		Kernel.Account alice = Kernel.addAccount("alice", "alice@example.org", "secret12");
		Kernel.Space docs = space("Docs", alice);
		Kernel.Space photos = space("Photos", alice);
		Kernel.user = alice;
		MatrixCursor rights = new MatrixCursor(new String[] { "_id", "email", "name", "rights_mask", "password" });
		rights.addRow(new Object[] { 0, "bob@example.org", "", 4, password });
		InvitationService.sendInvite(docs.id, "bob@example.org", "Welcome to Docs", rights);
		InvitationService.sendInvite(photos.id, "bob@example.org", "", null);
		loggedIn("bob", "bob@example.org", "secret12");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		click(main, app.getString(R.string.tab_invitations));
		return main;
	}

	@Test
	public void invitationsTabListsOpensAcceptsAndDeclines() throws Exception {
		MainActivity main = invitedToDocsAndPhotos(null);
		assertEquals("2", badge(main));
		assertEquals(2, count(texts(main), app.getString(R.string.invitations_status_new)));

		click(main, "Docs");
		String details = texts(main);
		assertTrue(details, details.contains("alice\n") && details.contains("Welcome to Docs"));
		assertEquals(1, count(details, app.getString(R.string.invitations_status_new)));
		click(main, app.getString(R.string.invitations_details_offline_available));
		click(main, app.getString(R.string.accept));

		Kernel.Space accepted = Kernel.spacesOf(Kernel.user).get(0);
		assertEquals("Docs", accepted.name);
		assertTrue(accepted.offline);
		assertEquals(4, (int) accepted.members.get(Kernel.user.id));
		assertEquals("1", badge(main));
		assertFalse(texts(main).contains("Docs"));

		contextMenu(main, "Photos", app.getString(R.string.invitations_context_menu_decline));
		assertEquals("", badge(main));
		assertTrue(texts(main).contains(app.getString(R.string.invitations_list_empty)));
		assertEquals(1, Kernel.spacesOf(Kernel.user).size());
	}

	@Test
	public void aWrongInvitationPasswordAcceptsNothing() throws Exception {
		MainActivity main = invitedToDocsAndPhotos("open sesame");
		click(main, "Docs");
		click(main, app.getString(R.string.accept));
		enterPassword("guess");
		assertEquals(app.getString(R.string.invitations_bad_password), ShadowToast.getTextOfLatestToast());
		assertEquals(0, Kernel.spacesOf(Kernel.user).size());
		assertEquals("2", badge(main));

		contextMenu(main, "Docs", app.getString(R.string.invitations_context_menu_accept));
		enterPassword("open sesame");
		assertEquals("Docs", Kernel.spacesOf(Kernel.user).get(0).name);
		assertEquals("1", badge(main));
	}

	private void enterPassword(String password) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.password_input)).setText(password);
		click(dialog, app.getString(R.string.ok));
	}

	static int count(String texts, String line) {
		int count = 0;
		for (String text : texts.split("\n"))
			count += text.equals(line) ? 1 : 0;
		return count;
	}
}
