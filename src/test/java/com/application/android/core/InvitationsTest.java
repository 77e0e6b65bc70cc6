/*
 * Drives the members and invitations screens of MainActivity under Robolectric and checks the
 * outcome against Kernel's static maps of accounts, spaces, members and invitations. Helpers swap
 * Kernel.user to act as another account and create spaces through SpaceService. Views are found by
 * the text they show, so taps reach the same list and click listeners a user would. Every tap
 * idles the main looper so queued work finishes before the next assertion. Tests put members and
 * rights masks straight into the maps, open a space's detail pane, then use context menus, dialogs
 * and the invite flow, reading back both the screen text and the Kernel state.
 */
package com.application.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.database.MatrixCursor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.application.android.core.activities.MainActivity;
import com.application.android.core.adapters.UserRightsAdapter;
import com.application.android.core.services.FileService;
import com.application.android.core.services.InvitationService;
import com.application.android.core.services.SpaceService;
import com.application.android.core.stubs.Kernel;
import com.application.android.core.widget.LinearListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Members and invitations (jobs 20-22): space details, inviting, the Invitations tab. */
public class InvitationsTest extends AppTest {

	/** A space of the owner's, made through SpaceService. */
	static Kernel.Space space(String name, Kernel.Account owner) {
		// Kernel.user is swapped so createSpace makes the space with owner as its owner, then put
		// back so the caller's login is unchanged.
		Kernel.Account user = Kernel.user;
		Kernel.user = owner;
		SpaceService.createSpace(name, false, 0, false, 0);
		Kernel.user = user;
		// The space is found again by name: with several spaces of that name the last one in the
		// map's iteration order wins, and null comes back if none matches.
		Kernel.Space created = null;
		for (Kernel.Space space : Kernel.spaces.values())
			created = space.name.equals(name) ? space : created;
		return created;
	}

	/** The main screen with the Spaces tab. */
	private MainActivity main() {
		// setup() takes the activity through create, start and resume; idling then lets the Spaces
		// tab finish loading before anything is clicked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	/** Bob, with spaces of these names, is logged in with invitations from alice to her spaces Docs and Photos. */
	private MainActivity invitedToDocsAndPhotos(String password, String... spacesOfBob) throws Exception {
		// Spaces made for bob here are what aNameClashAsksForAnotherName uses to force a clash
		// with alice's Docs.
		Kernel.Account bob = loggedIn("bob", "bob@example.org", "secret12");
		for (String name : spacesOfBob)
			space(name, bob);
		Kernel.Account alice = Kernel.addAccount("alice", "alice@example.org", "secret12");
		Kernel.Space docs = space("Docs", alice);
		Kernel.Space photos = space("Photos", alice);
		// The upload and both invites are made while acting as alice, the owner of Docs and
		// Photos.
		Kernel.user = alice;
		FileService.uploadFile(new Handler(Looper.getMainLooper()), docs.id, "/", deviceFile("minutes.txt", "agreed"));
		MatrixCursor rights = new MatrixCursor(new String[] { "_id", "email", "name", "rights_mask", "password" });
		// Bob is offered mask 4 on Docs, which the accepting test later finds shown as superuser,
		// plus the optional password; the Photos invite at the next line passes no rights cursor.
		rights.addRow(new Object[] { 0, "bob@example.org", "", 4, password });
		InvitationService.sendInvite(docs.id, "bob@example.org", "Welcome to Docs", rights);
		InvitationService.sendInvite(photos.id, "bob@example.org", "", null);
		// Bob is made current again before the activity is built, so the screen loads his two
		// invitations.
		Kernel.user = bob;
		MainActivity main = main();
		tap(main, app.getString(R.string.tab_invitations));
		return main;
	}

	/** Opens the details of the space by the action of its row in the Spaces tab. */
	private static void details(MainActivity main, Kernel.Space space) {
		// The click goes to the row's item_action view rather than the row itself; that action is
		// what opens the space's details.
		target(main.findViewById(android.R.id.tabcontent), space.name).findViewById(R.id.item_action).performClick();
		idle();
	}

	static View pane(Activity activity) {
		return activity.findViewById(R.id.detail_pane);
	}

	/** Clicks the view showing the text: a list row, or the clickable view around it; then idles. */
	static void tap(Activity activity, String text) {
		tap(activity.getWindow().getDecorView(), text);
	}

	static void tap(Dialog dialog, String text) {
		tap(dialog.getWindow().getDecorView(), text);
	}

	/**
	 * A row inside an AdapterView does not handle clicks itself, so performItemClick with its
	 * position and id reaches the list's item listener; any other view gets performClick. A
	 * missing text fails the test with that text in the message.
	 */
	static void tap(View root, String text) {
		View view = target(root, text);
		if (view == null)
			throw new AssertionError("no \"" + text + "\" to click");
		if (view.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else {
			view.performClick();
		}
		idle();
	}

	/** The first list row or clickable view that shows the text. */
	static View target(View v, String text) {
		// A hidden or gone view is skipped with its whole subtree, so text in hidden panes or tabs
		// never matches.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		// Text must match exactly. From the matching TextView the loop climbs until it reaches a
		// direct child of an AdapterView or LinearListView, or a clickable view; if it runs out of
		// View parents it yields null and the search carries on with later siblings.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			View view = v;
			while (view != null && !(view.getParent() instanceof AdapterView) && !(view.getParent() instanceof LinearListView) && !view.isClickable())
				view = view.getParent() instanceof View ? (View) view.getParent() : null;
			return view;
		}
		// The search is depth-first in child order, so the first match in layout order wins.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = target(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Long-presses the view showing the text and picks the context menu's item. */
	static void contextMenu(View root, String text, String item) {
		// The menu is read back as the newest AlertDialog, then the item is tapped by its text.
		target(root, text).showContextMenu();
		idle();
		tap((AlertDialog) ShadowAlertDialog.getLatestDialog(), item);
	}

	/** The items of the context menu of the view showing the text, "" for no menu. */
	static String menu(View root, String text) {
		// The newest dialog is remembered first: if the long-press shows no menu, the newest
		// dialog is still that same object and "" is returned.
		Dialog before = ShadowAlertDialog.getLatestDialog();
		target(root, text).showContextMenu();
		idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		if (dialog == before)
			return "";
		// Each item is followed by ";", so a menu with change and remove reads "change;remove;",
		// which is how the tests build their expected strings.
		String items = "";
		for (int i = 0; i < dialog.getListView().getCount(); i++)
			items += dialog.getListView().getItemAtPosition(i) + ";";
		// The menu is dismissed so the next lookup starts on the screen rather than on this
		// dialog.
		dialog.dismiss();
		return items;
	}

	private void enterPassword(String password) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.password_input)).setText(password);
		tap(dialog, app.getString(R.string.ok));
	}

	static String badge(Activity activity) {
		// A hidden badge reads as "", so the tests expect "" once no invitations are left.
		TextView badge = (TextView) activity.findViewById(R.id.badge);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	/**
	 * Counts whole lines equal to line: for "New\nDocs\nNew" and "New" it gives 2.
	 */
	static int count(String texts, String line) {
		int count = 0;
		for (String text : texts.split("\n"))
			count += text.equals(line) ? 1 : 0;
		return count;
	}

	@Test
	public void spaceDetailsShowMembersWhoseRightsAndMembershipChange() throws Exception {
		Kernel.Account bob = Kernel.addAccount("bob", "bob@example.org", "secret12");
		Kernel.Account carol = Kernel.addAccount("carol", "carol@example.org", "secret12");
		Kernel.Account alice = loggedIn("alice", "alice@example.org", "secret12");
		Kernel.Space docs = space("Docs", alice);
		// Members go straight into the map; the pane shows mask 3 as Write and mask 1 as Read.
		docs.members.put(bob.id, 3);
		docs.members.put(carol.id, 1);
		MainActivity main = main();
		details(main, docs);
		String shown = texts(main);
		assertTrue(shown, shown.contains("Docs\n") && shown.contains("bob\nWrite\ncarol\nRead\n"));

		contextMenu(pane(main), "bob", app.getString(R.string.space_user_change_rights));
		// The rights dialog takes two taps, one to pick the level and one to save, each on the
		// newest dialog; picking superuser stores mask 4.
		tap(ShadowAlertDialog.getLatestDialog(), app.getString(R.string.spaces_rights_superuser));
		tap(ShadowAlertDialog.getLatestDialog(), app.getString(R.string.space_user_save_rights));
		assertTrue(texts(main).contains("bob\n" + app.getString(R.string.spaces_rights_superuser)));
		assertEquals(4, (int) docs.members.get(bob.id));

		contextMenu(pane(main), "carol", app.getString(R.string.space_user_remove));
		tap(ShadowAlertDialog.getLatestDialog(), app.getString(R.string.space_user_remove_btn));
		assertFalse(texts(main).contains("carol"));

		contextMenu(pane(main), "bob", app.getString(R.string.space_user_reinvite));
		assertEquals(app.getString(R.string.space_user_reinvite_sent), ShadowToast.getTextOfLatestToast());
		// The reinvite is the only invitation in the map, so the first value is the one to check.
		assertEquals("bob@example.org", Kernel.invitations.values().iterator().next().to);

		tap(pane(main), "bob");
		assertTrue(texts(main).contains("bob@example.org"));
		// Back leaves bob's details for the pane, where alice's own row opens her editable
		// profile.
		main.onBackPressed();
		idle();
		tap(pane(main), "alice");
		TextView fullName = (TextView) main.findViewById(R.id.user_fullname);
		fullName.setText("Alice Liddell");
		// The IME Done action on the full-name field submits it; the check on alice.fullName shows
		// the account itself changed.
		fullName.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		assertEquals(app.getString(R.string.users_details_submit_success), ShadowToast.getTextOfLatestToast());
		assertEquals("Alice Liddell", alice.fullName);
	}

	@Test
	public void aMemberDialogStaysWithTheScreenThatRotatedAway() throws Exception {
		Kernel.Account bob = Kernel.addAccount("bob", "bob@example.org", "secret12");
		Kernel.Account alice = loggedIn("alice", "alice@example.org", "secret12");
		Kernel.Space docs = space("Docs", alice);
		docs.members.put(bob.id, 3);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		details(controller.get(), docs);
		contextMenu(pane(controller.get()), "bob", app.getString(R.string.space_user_remove));
		Dialog remove = ShadowAlertDialog.getLatestDialog();
		// Recreating destroys the activity that showed the remove dialog; the dialog is not
		// carried to the new one, and bob is still listed, so no removal ran.
		controller.recreate();
		idle();
		assertFalse(remove.isShowing());
		assertTrue(texts(controller.get()).contains("bob\nWrite\n"));
	}

	@Test
	public void membersAreManagedFromRights5AndInvitedFrom4ButTheOwnerIsUntouchable() throws Exception {
		Kernel.Account dave = Kernel.addAccount("dave", "dave@example.org", "secret12");
		Kernel.Account bob = Kernel.addAccount("bob", "bob@example.org", "secret12");
		Kernel.Account alice = loggedIn("alice", "alice@example.org", "secret12");
		Kernel.Space docs = space("Docs", dave);
		docs.members.put(bob.id, 3);
		String change = app.getString(R.string.space_user_change_rights) + ";", remove = app.getString(R.string.space_user_remove) + ";";
		String reinvite = app.getString(R.string.space_user_reinvite) + ";", invite = app.getString(R.string.invite_invite_users);

		// Alice's own mask decides what she may do: at 5 bob's menu offers change, remove and
		// reinvite; dave, the owner, only gets reinvite; at 4 bob gets only reinvite and the
		// invite button stays; at 3 there is no menu and no invite button.
		docs.members.put(alice.id, 5);
		MainActivity main = main();
		details(main, docs);
		assertEquals(change + remove + reinvite, menu(pane(main), "bob"));
		assertEquals(reinvite, menu(pane(main), "dave"));
		assertTrue(texts(main).contains(invite));

		docs.members.put(alice.id, 4);
		// The details are reopened after each change so the pane reads the new mask.
		details(main, docs);
		assertEquals(reinvite, menu(pane(main), "bob"));
		assertTrue(texts(main).contains(invite));

		docs.members.put(alice.id, 3);
		details(main, docs);
		assertEquals("", menu(pane(main), "bob"));
		assertFalse(texts(main).contains(invite));
	}

	@Test
	public void usersAreInvitedByNameOrEmailWithRightsMessageAndPassword() throws Exception {
		Kernel.Account carol = Kernel.addAccount("carol", "carol@example.org", "secret12");
		Kernel.Account alice = loggedIn("alice", "alice@example.org", "secret12");
		Kernel.Space docs = space("Docs", alice);
		Kernel.Space photos = space("Photos", alice);
		// An invite already sent for Docs makes its address appear on the invite screen.
		InvitationService.sendInvite(docs.id, "old@example.org", "", null);
		MainActivity main = main();
		details(main, docs);

		tap(main, app.getString(R.string.invite_invite_users));
		assertTrue(texts(main).contains("old@example.org"));
		// "nobody" matches no account and is not an address, so it is refused with a toast; carol
		// resolves to her email, and a plain address is kept as an invite to a new user.
		for (String user : new String[] { "carol", "nobody", "dave@example.org" }) {
			((TextView) main.findViewById(R.id.nameOrEmail)).setText(user);
			tap(main, app.getString(R.string.invite_add));
		}
		assertEquals(app.getString(R.string.invite_user_not_found), ShadowToast.getTextOfLatestToast());
		String shown = texts(main);
		assertTrue(shown, shown.contains("carol\ncarol@example.org\ndave@example.org\n" + app.getString(R.string.invite_will_invite_user)));
		assertFalse(shown.contains("nobody"));

		tap(main, app.getString(R.string.invite_continue));
		// The first row showing Write is carol's, so only she is raised to superuser: her invite
		// gets 4 while dave keeps the default 3.
		tap(main, app.getString(R.string.spaces_rights_write));
		tap(ShadowAlertDialog.getLatestDialog(), app.getString(R.string.spaces_rights_superuser));
		tap(ShadowAlertDialog.getLatestDialog(), app.getString(R.string.ok));
		// The password option is switched on first so its field can be filled.
		tap(main, app.getString(R.string.invite_use_password));
		((TextView) main.findViewById(R.id.invitation_password)).setText("open sesame");
		tap(main, app.getString(R.string.invite_send_invitation));
		assertEquals(app.getString(R.string.invite_sent), ShadowToast.getTextOfLatestToast());
		assertTrue(texts(main).contains(app.getString(R.string.spaces_details_users_header)));

		Kernel.Invitation toCarol = null, toDave = null;
		for (Kernel.Invitation invitation : Kernel.invitations.values()) {
			toCarol = invitation.to.equals("carol@example.org") ? invitation : toCarol;
			toDave = invitation.to.equals("dave@example.org") ? invitation : toDave;
		}
		assertEquals(4, toCarol.rights);
		assertEquals("open sesame", toCarol.password);
		// No message was typed, so carol's invite carries invite_default_message.
		assertEquals(app.getString(R.string.invite_default_message), toCarol.message);
		assertEquals(3, toDave.rights);
		// As carol, the invitation check finds exactly the one invite.
		Kernel.user = carol;
		InvitationService.checkForInvitations();
		assertEquals(1, InvitationService.getInvitationCount());

		Kernel.user = alice;
		details(main, photos);
		tap(main, app.getString(R.string.invite_invite_users));
		// The invite screen for Photos lists nothing for carol, since her invite was for Docs.
		assertFalse(texts(main).contains("carol"));
	}

	@Test
	public void aMemberAboveTheInvitersRightsIsReinvitedWithLowerRightsAfterARotation() throws Exception {
		Kernel.Account dave = Kernel.addAccount("dave", "dave@example.org", "secret12");
		Kernel.Account bob = Kernel.addAccount("bob", "bob@example.org", "secret12");
		Kernel.Account alice = loggedIn("alice", "alice@example.org", "secret12");
		Kernel.Space docs = space("Docs", dave);
		// Bob holds 5, above alice's 4, so his row shows administrator and she lowers him to Read.
		docs.members.put(bob.id, 5);
		docs.members.put(alice.id, 4);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		details(controller.get(), docs);
		tap(controller.get(), app.getString(R.string.invite_invite_users));
		((TextView) controller.get().findViewById(R.id.nameOrEmail)).setText("bob");
		tap(controller.get(), app.getString(R.string.invite_add));
		tap(controller.get(), app.getString(R.string.invite_continue));

		tap(controller.get(), app.getString(R.string.spaces_rights_administrator));
		tap(ShadowAlertDialog.getLatestDialog(), app.getString(R.string.spaces_rights_read));
		tap(ShadowAlertDialog.getLatestDialog(), app.getString(R.string.ok));
		// After recreation the rights cursor still has one row and the sent invite carries mask 1,
		// so the lowered choice survives rotation.
		controller.recreate();
		idle();
		MainActivity main = controller.get();
		LinearListView list = (LinearListView) main.findViewById(R.id.list_addresses);
		assertEquals(1, ((UserRightsAdapter) list.getAdapter()).getRightsCursor().getCount());
		tap(main, app.getString(R.string.invite_send_invitation));
		assertEquals(1, Kernel.invitations.values().iterator().next().rights);
	}

	@Test
	public void addingBeforeTheAddressesLoadOrLeavingWhileALookupRuns() throws Exception {
		Kernel.addAccount("carol", "carol@example.org", "secret12");
		Kernel.Space docs = space("Docs", loggedIn("alice", "alice@example.org", "secret12"));
		MainActivity main = main();
		details(main, docs);
		// Clicking by id and running fragment transactions without idling presses Add before the
		// address list has loaded; the later tap on Add, after idling, still yields carol's row.
		main.findViewById(R.id.createInvite).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		((TextView) main.findViewById(R.id.nameOrEmail)).setText("carol");
		main.findViewById(R.id.addUser).performClick();
		idle();
		tap(main, app.getString(R.string.invite_add));
		assertTrue(texts(main).contains("carol\ncarol@example.org\n"));

		((TextView) main.findViewById(R.id.nameOrEmail)).setText("dave@example.org");
		// A lookup is started and back is pressed before the looper idles, so its result arrives
		// after the invite screen has gone; the pane returns to the members header.
		main.findViewById(R.id.addUser).performClick();
		main.onBackPressed();
		main.getSupportFragmentManager().executePendingTransactions();
		idle();
		assertTrue(texts(main).contains(app.getString(R.string.spaces_details_users_header)));
	}

	@Test
	public void invitationsTabListsOpensAcceptsAndDeclines() throws Exception {
		MainActivity main = invitedToDocsAndPhotos(null);
		// Both invitations are new, so the badge reads 2 and the list shows the new status twice.
		assertEquals("2", badge(main));
		assertEquals(2, count(texts(main), app.getString(R.string.invitations_status_new)));

		tap(main, "Docs");
		String details = texts(main);
		assertTrue(details, details.contains("alice\n") && details.contains("Welcome to Docs"));
		// Only Docs is opened, so the details show the new status once, with the sender and the
		// message.
		assertEquals(1, count(details, app.getString(R.string.invitations_status_new)));
		// Checking offline availability before accepting makes the accepted space kept offline.
		tap(main, app.getString(R.string.invitations_details_offline_available));
		tap(main, app.getString(R.string.accept));

		// The accepted space is bob's first, with the mask 4 from the invite; it leaves the list
		// and the badge drops to 1.
		Kernel.Space accepted = Kernel.spacesOf(Kernel.user).get(0);
		assertTrue(Kernel.offline(accepted));
		assertEquals(4, (int) accepted.members.get(Kernel.user.id));
		assertEquals("1", badge(main));
		assertFalse(texts(main).contains("Docs"));

		// Declining Photos from the context menu empties the list and hides the badge.
		contextMenu(main.findViewById(android.R.id.tabcontent), "Photos", app.getString(R.string.invitations_context_menu_decline));
		assertEquals("", badge(main));
		assertTrue(texts(main).contains(app.getString(R.string.invitations_list_empty)));
		tap(main, app.getString(R.string.tab_spaces));
		// The Spaces list shows the accepted space with its owner, and the file alice uploaded
		// opens inside it.
		assertTrue(texts(main).contains("Docs\nalice\n"));
		assertFalse(texts(main).contains("Photos"));
		tap(main, "Docs");
		assertTrue(texts(main).contains("minutes.txt"));

		main.onBackPressed();
		idle();
		// Back as alice, bob shows in her space with superuser rights.
		Kernel.user = Kernel.findAccount("alice");
		details(main, accepted);
		assertTrue(texts(main).contains("bob\n" + app.getString(R.string.spaces_rights_superuser)));
	}

	@Test
	public void aWrongInvitationPasswordAcceptsNothing() throws Exception {
		MainActivity main = invitedToDocsAndPhotos("open sesame");
		tap(main, "Docs");
		tap(main, app.getString(R.string.accept));
		// A wrong password only toasts: bob gets no space and both invitations stay.
		enterPassword("guess");
		assertEquals(app.getString(R.string.invitations_bad_password), ShadowToast.getTextOfLatestToast());
		assertEquals(0, Kernel.spacesOf(Kernel.user).size());
		assertEquals("2", badge(main));

		// Accepting again from the context menu with the right password adds Docs and drops the
		// badge to 1.
		contextMenu(main.findViewById(android.R.id.tabcontent), "Docs", app.getString(R.string.invitations_context_menu_accept));
		enterPassword("open sesame");
		assertEquals("Docs", Kernel.spacesOf(Kernel.user).get(0).name);
		assertEquals("1", badge(main));
	}

	@Test
	public void aNameClashAsksForAnotherName() throws Exception {
		// Bob already owns a space named Docs, so the details warn of the clash and accepting asks
		// for a new name.
		MainActivity main = invitedToDocsAndPhotos(null, "Docs");
		tap(main, "Docs");
		assertTrue(texts(main).contains(app.getString(R.string.invitations_space_exists)));
		tap(main, app.getString(R.string.accept));
		AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((TextView) rename.findViewById(R.id.field_input)).setText("Doc");
		tap(rename, app.getString(R.string.ok));
		assertEquals("1", badge(main));
		tap(main, app.getString(R.string.tab_spaces));
		// The Spaces list then shows bob's Docs and alice's space under the name Doc.
		assertTrue(texts(main).contains("Docs\nbob\nDoc\nalice\n"));
	}
}
