package com.application.android.core.stubs;

import com.application.android.core.services.UserService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for UserService's natives in the kernel library: login state, passwords and the login
 * dialog, answered from the in-memory model in {@link Kernel}.
 */
@Implements(UserService.class)
public class ShadowUserService {

	@Implementation
	protected static boolean isLoginRequired() {
		return Kernel.user == null;
	}
}
