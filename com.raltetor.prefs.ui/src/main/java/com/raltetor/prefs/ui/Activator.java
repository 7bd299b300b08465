/*
 * Plugin lifecycle class: start stores the instance statically and installs an
 * EcPreferencesFieldsFactory, and stop clears it, so getDefault returns null outside that span. A
 * static initializer decodes two strings, used as PLUGIN_ID and for image lookup.
 */
package com.raltetor.prefs.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	private static final String[] strings;

	static {
		String[] strings1 = new String[2];

		int n2 = 0;
		int b = -1;

		String string = "7:R\u001c\r$V 0K]\rkJ&0YAQ0S\u00157:R\u001c\r$V 0K]\rkJ&0YAQ0S";
		int length = string.length();

		// Entries are a length char followed by that many chars. The first length is seeded as 21,
		// so chars 0 to 20 form entry one, index 21 holds the next length, and entry two starts at
		// 22.
		for(char b2 = 21;;) {
			b++;
			
			int key = 0 ^ 59;
			
			char[] bytes = toXorChars(
				string.substring(b, b+b2)
			);
			
			String name = decodeString(key, bytes);
			
			strings1[n2++] = name;
			
			b += b2;
			
			if (b >= length) break;
			
			b2 = string.charAt(b);
		}
		
		strings = strings1;
		
	}
	
	public static final String PLUGIN_ID = strings[0];
	
	private static Activator plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		EcPreferencesUiUtils.setPreferencesFieldsFactory(new EcPreferencesFieldsFactory());
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(strings[1], path);
	}
	
	private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length < 2) chars[0] ^= 1;
		return chars;
	}

	private static String decodeString(int key, char[] str) {
		char s, b;
		int i = 0;
		for (int lim = str.length; lim > i; i++) {
			s = str[i];
			// Each char is XORed with the key and with a mask that repeats every 7 positions.
			switch (i%7) {
			case 0: b = 111; break;
			case 1: b = 110; break;
			case 2: b = 4 ; break;
			case 3: b = 9; break;
			case 4: b = 68; break;
			case 5: b = 126; break;
			case 6: b = 1; break;
			default: b = 1;
			}
			str[i] = (char)(s ^ b ^ key);
		}
		return new String(str).intern();
	}
}
