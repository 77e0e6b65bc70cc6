package com.application.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.android.core.activities.MainActivity;
import com.application.android.core.fragments.InvitationsFragment;
import com.application.android.core.fragments.SpacesFragment;
import com.application.android.core.stubs.Kernel;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The main screen's tabs, badges and back between tabs. */
public class MainActivityTest extends AppTest {

	private MainActivity main;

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

	private Class<?> shown() {
		return main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent).getClass();
	}

	@Test
	public void firstRefreshSelectsSpacesBadgesCountAndBackReturnsToTheTabBefore() throws Exception {
		Kernel.Account anna = loggedIn("anna", "anna@example.org", "secret-pw");
		Kernel.Account bob = Kernel.addAccount("bob", "bob@example.org", "bob-password");
		Kernel.Invitation invitation = new Kernel.Invitation();
		invitation.id = Kernel.nextId();
		invitation.from = bob;
		invitation.to = anna.email;
		Kernel.invitations.put(invitation.id, invitation);
		Kernel.Space space = new Kernel.Space();
		space.id = Kernel.nextId();
		space.members.put(anna.id, 6);
		Kernel.spaces.put(space.id, space);
		Kernel.Node file = new Kernel.Node();
		file.id = Kernel.nextId();
		file.spaceId = space.id;
		file.name = "new.txt";
		Kernel.nodes.put(file.id, file);

		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		String texts = texts(main);
		assertTrue(texts, texts.contains("Spaces\nInvitations\n1\nActivity\n1\nSettings\n"));
		assertEquals(SpacesFragment.class, shown());
		tab("Invitations").performClick();
		idle();
		assertEquals(InvitationsFragment.class, shown());
		main.onBackPressed();
		idle();
		assertEquals(SpacesFragment.class, shown());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
