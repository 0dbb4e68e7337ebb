/*
 * Builds the fixed parameter map that is logged with the login button's "login" event.
 */
package com.telvevel.logocore.views.multiplayer.dialogs;

import java.util.HashMap;

class FacebookLoginParams extends HashMap<String, Object> {
	FacebookLoginParams(LoginDialog outer) {
		put("channel", 	"facebook");
		put("source", 		"login_screen");
	}
}
