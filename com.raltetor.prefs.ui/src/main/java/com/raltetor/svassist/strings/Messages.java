/*
 * Fills its public static string fields from the named bundle once, when the class is first
 * initialized, matching keys to field names.
 */
package com.raltetor.svassist.strings;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.raltetor.svassist.strings.messages";

	public static String SettingChangedTitle;
	public static String AskForReloadAllProject;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
