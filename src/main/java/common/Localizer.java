package common;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.midlet.MIDlet;

import base.App;
import kr.co.dranevel.me.util.FontManager;
import kr.co.dranevel.me.util.TextFont;

/**
 * Simple allocation and access of language-dependent constant strings with
 * fixed numeric IDs.
 */
public final class Localizer 
{
	
	public static Localizer instance = null;  
	
	MIDlet midlet;
	
	public static String[] languageNames = { "English", "Fran\u00c7ais", "Deutsch", "Italiano", "Espa\u00d1ol" };

	// We use this running index during string table searches so we don't
	// have to pass it in and out of functions.
	private int cursor;
	public static int[] availableLanguages;

	byte[] babbleData;
	byte languageIndex = 0;
	protected DataInputStream babbleStream;

	private Localizer(MIDlet parent) {
		midlet = parent;
		
	}
	
	public static Localizer getInstance() {
		if (instance == null)
			instance = new Localizer(App.instance.midlet);  
		return instance;
	}

	/**
	 * Checks whether exactly one packaged language is listed in the
	 * application properties.
	 */
	public final boolean hasLanguage()
	{
		// True only when exactly one listed language matches; zero or several matches means the
		// user picks manually.
		if (findAvailableLanguage() >= 0) return true;
		else return false;
	}
	
	public final int getLanguageIndex() { return findAvailableLanguage(); }
	
	/**
	 * Returns the names of the available languages, packed at the start
	 * of an array sized to all packaged languages.
	 */
	public final String[] getLanguageNames() {
		// cursor is left at the number of names found, and countLanguages reads that value.
		cursor = 0;
		String[] result = new String[Languages.codes.length];

		for (int i = 0; i < Languages.codes.length; i++) {
			// Expects findAvailableLanguage to have filled availableLanguages first; before that
			// call the array is null.
			if (availableLanguages[i] >= 0) {
				result[cursor] = languageNames[availableLanguages[i]];
				cursor++;
			}
		}
		return result;
	}
	
	public final int countLanguages()
	{
		getLanguageNames();
		return cursor;
	}

	public static int indexOfLanguage(String lang)
	{
		for (int i = 0; i < Languages.codes.length; i++)
			if (lang.equals(languageNames[i])) return i;

		return -1;
	}

	private int findAvailableLanguage() {
		int sum = Languages.codes.length;
		int count = 0;
		availableLanguages = new int[sum];
		String langList = midlet.getAppProperty("HO-LangList");
		int index = -1; 

		if (langList != null) {
			for(int x = 0; x < sum; x++) {
				// When several languages match, entries past count are left at -1, so the packed
				// list ends at the first -1.
				availableLanguages[x] = -1;
				if(langList.indexOf(Languages.codes[x]) >= 0) {
					availableLanguages[count] = x;
					index = x;
					count++;
				}
			}
		}
		if(count == 1)
			return index;
		else if ( count == 0) {
			for (int i = 0; i < sum; i++) {
				// When no languages match or the property is missing, every language is offered.
				availableLanguages[i] = i;
			}
		}
		return -1; // default to manual language choice
	}

	public final String getLabel(int index, boolean useDefault) {
		String key = "HO-Label-" + Languages.codes[index];
		String result = midlet.getAppProperty(key);

		if (result != null && result.length() != 0) {
			if (result.indexOf("\\u") >= 0) { // works for one or many
				StringBuffer sb = new StringBuffer(result);
				int start = 0;
				String hex;
				char[] temp = new char[4]; 
				do {
					char c = sb.charAt(start++);
					if (c == '\\' && sb.charAt(start) == 'u') {
						sb.getChars(start + 1, start + 5, temp, 0); 
						hex = new String(temp);
						int code = Integer.parseInt(hex, 16);
						sb.setCharAt(start - 1, (char)code);
						sb.delete(start, start + 5); 
					}
				} while(start < sb.length()); 
				result = sb.toString(); 
			}
			// Labels are cut to at most 16 characters.
			if (result.length() > 16)
				result = result.substring(0, 16);
			return result;
		}

		return useDefault ?
			lookupString(321) :
			lookupString(322);
	}

	public final boolean hasBuyOption(boolean forStatusBar) {
		String setting = midlet.getAppProperty("HO-BuySetup");
		if (setting == null || setting.length() == 0) return false;
		if (getUrl(languageIndex) == null) return false;

		if (forStatusBar) {
			if (setting.indexOf("menu") > -1) return true;
		} else {
			if (setting.indexOf("exit") > -1) return true;
		}
		return false;
	}

	public final String getUrl(int index) {
		String key = "HO-URL-" + Languages.codes[index];
		String result = midlet.getAppProperty(key);
		if(result == null || result.length() == 0) return null;
		else return result;
	}
	
	public static String lookupString(int wordID) { return getInstance().readWord(wordID); }

	/**
	 * Whether the loaded language asks for large (or, with false, small) fonts of its own. The
	 * five languages all draw with the system fonts, so none does.
	 */
	public final boolean checkFlag(boolean large) { return false; }

	public final TextFont loadFontOf(int languageIndex, boolean primary) {
		return FontManager.getInstance().getFont(primary ? (byte) 0 : (byte) 1);
	}

	public final TextFont loadSecondaryFontOf(int languageIndex) {
		return FontManager.getInstance().getFont((byte) 2);
	}
	
	/*
	 * 기기에 선언된 사용언어에 대응하는 index 취득
	 * @param code
     */
	private static int matchLocale(String code) {
		int index = -1;
		try {
			if (code == null) code = System.getProperty("microedition.locale");
		} catch (Exception ex) {
			 code = null;
		}

		// Try to find an exact match
		if (code != null) {
			for (int l = 0; l < Languages.codes.length; l++) {
				if (Languages.codes[l].toLowerCase().compareTo(code.toLowerCase()) == 0) {
					index = l;
					break;
				}
			}
			// Failing that, search for a general language match
			if (index == -1) {
				for (int l = 0; l < Languages.codes.length; l++) {
					// Matches on the first two letters only; bit 0x8000 marks a partial match. The
					// code must have at least two characters or substring throws.
					if (Languages.codes[l].toLowerCase().substring(0, 2).compareTo(code.toLowerCase().substring(0, 2)) == 0) {
						index = 0x8000 | l;
						break;
					}
				}
			}
		}
		return index;
	}
	
	public final void loadBabble(String fileName, String locale, int languageIndex) {
		int numBytes = 0;
		DataInputStream is = null;
		try {
			if (languageIndex < 0)
				if ((languageIndex = matchLocale(locale)) == -1) languageIndex = 0;
			// Removes the partial-match flag so only the table index is kept.
			this.languageIndex = (byte) (0x7FFF & languageIndex);
			
			is = new DataInputStream(getClass().getResourceAsStream(
																fileName + "." + Languages.codes[this.languageIndex]));
			int fileLength = is.readInt();
			this.babbleData = new byte[fileLength];
			// Loops because read may return fewer bytes than asked. A read returning -1 at end of
			// stream would loop forever.
			while ((numBytes += is.read(this.babbleData, numBytes, (fileLength - numBytes))) < fileLength) {
			}
		} catch (IOException err) {
			System.out.println("ERROR: Couldn't load babble file." + err);
		} finally {
			try { if (is != null) is.close(); } catch (IOException err) { }
		}
		// The stream is initialized separately
		this.babbleStream = new DataInputStream(new ByteArrayInputStream(this.babbleData));
	}

	private String readWord(int index) {
		try {
			// The table of word offsets is at the beginning of file. Its length is the number of
			// words, repeated as a Java 'int' value (4 bytes).
			babbleStream.reset();
			// Each table entry is a 4-byte int, so word 5 starts at byte 20.
			babbleStream.skip(index << 2);
			int offset = babbleStream.readInt();	 /* 'offset' here is the total length of the
													 section of the babble file that defines
													 all the strings. We skip this so we can get
													 at the actual strings table entry of desired
													 index. */
			babbleStream.skip(offset);
			// Skips the 2-byte length that readUTF would otherwise read first; the bytes after it
			// must hold their own length prefix for readUTF.
			babbleStream.skip(2L);
			return babbleStream.readUTF();
		} catch (IOException err) {
			System.out.println("Couldn't find word " + index + " " + err);
			// A word that cannot be read returns null instead of throwing.
			return null;
		}
	}
	
}
