/*
 * Puts the Kernel stub into a logged-in state with one pending invitation and one new upload, then
 * starts MainActivity. The test checks the tab row's titles and badge counts, which fragment fills
 * the tab content, and how back moves between tabs before it finishes the activity.
 */
package com.application.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.android.core.activities.MainActivity;
import com.application.android.core.fragments.InvitationsFragment;
import com.application.android.core.fragments.SpacesFragment;
import com.application.android.core.services.FileService;
import com.application.android.core.services.InvitationService;
import com.application.android.core.stubs.Kernel;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The main screen's tabs, badges and back between tabs. */
public class MainActivityTest extends AppTest {

	private MainActivity main;

	/**
	 * Walks the top row's children and matches each title view's text exactly. An unknown name
	 * fails the test with an AssertionError instead of returning null.
	 */
	private View tab(String name) {
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.topRow);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			View title = tabs.getChildAt(i).findViewById(R.id.title);
			if (title != null && ((TextView) title).getText().toString().equals(name)) {
				return tabs.getChildAt(i);
			}
		}
		throw new AssertionError("no tab " + name);
	}

	/**
	 * Reports the class of whichever fragment occupies the tab content container right now.
	 */
	private Class<?> shown() {
		return main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent).getClass();
	}

	@Test
	public void firstRefreshSelectsSpacesBadgesCountAndBackReturnsToTheTabBefore() throws Exception {
		// The invitation below is sent while this account is the current user, before the second
		// account logs in.
		Kernel.Account bob = Kernel.user = Kernel.addAccount("bob", "bob@example.org", "bob-password");
		InvitationService.sendInvite(Kernel.addSpace("Band", bob, false, 6).id, "anna@example.org", "", null);
		Kernel.Account anna = loggedIn("anna", "anna@example.org", "secret-pw");
		// The upload goes into the logged-in account's own space. Together with the invitation, it
		// accounts for the two badges of 1 asserted below.
		FileService.uploadFile(new Handler(Looper.getMainLooper()), Kernel.addSpace("Docs", anna, false, 6).id, "/", deviceFile("new.txt", "new"));

		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		String texts = texts(main);
		// The full text dump is passed as the message, so a failure shows what was on screen.
		assertTrue(texts, texts.contains("Docs\nanna\n") && texts.contains("Spaces\nInvitations\n1\nActivity\n1\nSettings\n"));
		assertEquals(SpacesFragment.class, shown());
		tab("Invitations").performClick();
		idle();
		assertEquals(InvitationsFragment.class, shown());
		// The first back returns to the tab shown before instead of leaving the activity. Only the
		// second back finishes it.
		main.onBackPressed();
		idle();
		assertEquals(SpacesFragment.class, shown());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
