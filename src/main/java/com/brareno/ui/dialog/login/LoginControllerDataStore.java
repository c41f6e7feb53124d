/*
 * Static holder that carries the first-run member's email and nickname from the auto-login flow to
 * PPFirstrunCheckPasswd. The values live for the whole process until clearData resets them.
 */
package com.brareno.ui.dialog.login;

/**
 * The first-run member that auto-login asked a password for, kept for PPFirstrunCheckPasswd
 * until the membership controller finishes.
 */
public class LoginControllerDataStore {

	private static String email;

	private static String nickname;

	/** The profile image is not shown. */
	public static void saveFirstRunInfo(String email, String nickname, String profileImgUrl) {
		LoginControllerDataStore.email = email;
		LoginControllerDataStore.nickname = nickname;
	}

	public static void clearData() {
		// Both fields become null, so a later read by the password screen shows nothing.
		saveFirstRunInfo(null, null, null);
	}

	static String getEmail() {
		return email;
	}

	static String getNickname() {
		return nickname;
	}
}
