/*
 * Builds the fixed parameter map that is logged with the guest button's "login" event.
 */
package com.telvevel.logocore.views.multiplayer.dialogs;

import java.util.HashMap;

class GuestLoginParams extends HashMap<String, Object> {
	GuestLoginParams(LoginDialog outer) {
		put("channel", 	"guest");
		put("source", 		"login_screen");
	}
}
