package com.raltetor.prefs.ui;

import java.util.function.Function;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Text;

public class EcPreferenceViewerFilter extends ViewerFilter {
	private final String prefix = strings[0];
	private String searchPattern = "";
	private Function<Object, String> textExtractor = (o) -> "";
	
	public void setSearchText(String s) {
		if (s == null) return;
		this.searchPattern = new StringBuilder(strings[2])
				.append(Pattern.quote(s.toLowerCase()))
				.append(strings[1]).toString();
	}
		
	public EcPreferenceViewerFilter(Function<Object, String> textExtractor, Text filterTextField, StructuredViewer viewer) {
		if (textExtractor != null) this.textExtractor = textExtractor;
		if (filterTextField != null && viewer != null) {
			filterTextField.setMessage(strings[3]);
			filterTextField.addKeyListener(new KeyListener() {
				@Override public void keyReleased(KeyEvent event) {
					if (event.widget instanceof Text) {
						EcPreferenceViewerFilter.this.setSearchText(((Text)event.widget).getText());
						viewer.refresh();
					}
				}
				
				@Override public void keyPressed(KeyEvent event) {
				}
			});
		}
	}


	private static final String[] strings;

	static {
		String[] strings1 = new String[4];

		int n2 = 0;
		int b = -1;

		String string = "\u0005\u000b\u0002\u000f%Zp\u001d\u0006\u0017\u0018%H|\u0009\u0006";
		int length = string.length();
		int key = 0 ^ 73;
		boolean secondPart = false;

		for(char b2 = 16;;) {
			b++;
			
			char[] bytes = toXorChars(
				string.substring(b, b+b2)
			);
			
			String name = decodeString(key, bytes);
			
			strings1[n2++] = name;
			
			b += b2;
			
			if (b < length) {
				b2 = string.charAt(b);
				continue;
			}
			
			if (secondPart) break;
			
			// the remaining strings come from a second table with its own key
			secondPart = true;
			string = "07\u00066\"t,Dy\u0010jdm`J5\u001frixwJ'\u0013fi";
			length = string.length();
			b2 = 2;
			b = -1;
			key = 38;
		}
		
		strings = strings1;
		
	}
	
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (searchPattern == null || searchPattern.length() == 0) return true;
		String text = textExtractor.apply(element);
		if (text != null && text.matches(searchPattern)) return true;
		return false;
	}
	
	private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length < 2) chars[0] ^= 80;
		return chars;
	}

	private static String decodeString(int key, char[] str) {
		char s, b;
		int i = 0;
		for (int lim = str.length; lim > i; i++) {
			s = str[i];
			switch (i%7) {
			case 0: b = 56; break;
			case 1: b = 59; break;
			case 2: b = 59; break;
			case 3: b = 35; break;
			case 4: b = 76; break;
			case 5: b = 117; break;
			case 6: b = 80; break;
			default: b = 80;
			}
			str[i] = (char)(s ^ b ^ key);
		}
		return new String(str).intern();
	}
}
