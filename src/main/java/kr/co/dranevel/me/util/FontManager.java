package kr.co.dranevel.me.util;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * Registry of the game's text styles by id. Each style draws with a MIDP system font in its
 * registered colour; the resource name picks the font's size and weight.
 */
public final class FontManager {
    private static FontManager instance = null;

    private Hashtable fonts = new Hashtable();

    public static FontManager getInstance() {
        if (instance == null)
            instance = new FontManager();
        return instance;
    }

    public final void addFont(int id, String name, int color) {
        fonts.put(new Integer(id), new TextFont(systemFont(name), color, -1));
    }

    /**
     * shadowColor is drawn one pixel down and right of the text, under it.
     */
    public final void addFont(int id, String name, int color, int shadowColor) {
        fonts.put(new Integer(id), new TextFont(systemFont(name), color, shadowColor));
    }

    public final TextFont getFont(byte id) {
        return (TextFont) fonts.get(new Integer(id));
    }

    // "font1" is the title face, "font2" the bold item face, the others the plain small face.
    private static Font systemFont(String name) {
        if (name.equals("font1"))
            return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        if (name.equals("font2"))
            return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }
}
