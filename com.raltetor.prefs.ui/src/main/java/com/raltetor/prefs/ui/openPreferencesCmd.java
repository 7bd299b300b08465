package com.raltetor.prefs.ui;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class openPreferencesCmd extends AbstractHandler {

	private static final String preferencesCommandId;
	private static final String[] strings;
	// decodes the obfuscated string table
	static {
		String[] decoded = new String[2];
		int count = 0;
		String encoded = "<HT\u00192^\u0001+BMX2\u0011\u001d-B_DnJ\u0004qHIR.o\u001f:A\\E%Q\u000e:T\u001c<HT\u00192^\u0001+BMX2\u0011\u001d-B_DnJ\u0004qWXP%v\u0009";
		int length = "<HT\u00192^\u0001+BMX2\u0011\u001d-B_DnJ\u0004qHIR.o\u001f:A\\E%Q\u000e:T\u001c<HT\u00192^\u0001+BMX2\u0011\u001d-B_DnJ\u0004qWXP%v\u0009".length();
		char chunkLength = '\u0025';
		int pos = -1;
		while (true) {
			pos++;
			decoded[count++] = decode(46, toChars(encoded.substring(pos, pos + chunkLength)));
			if ((pos += chunkLength) >= length)
				break;
			chunkLength = encoded.charAt(pos);
		}
		strings = decoded;
	}
	
	static {
		preferencesCommandId = strings[0];
	}
	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		String pageId = event.getParameter(strings[1]);
		EcPreferencesDialog dialog = new EcPreferencesDialog();
		dialog.openToPage(pageId);
		return null;
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		// single characters get an extra mask
		if (chars.length < 2)
			chars[0] ^= 0x43;
		return chars;
	}

	private static String decode(int key, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 113;
					break;
				case 1:
					mask = 9;
					break;
				case 2:
					mask = 23;
					break;
				case 3:
					mask = 25;
					break;
				case 4:
					mask = 110;
					break;
				case 5:
					mask = 17;
					break;
				default:
					mask = 67;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
