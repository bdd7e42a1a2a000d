/*
 * Works out which file extension each sound resource is stored under. The static initializer takes
 * the base names from GameUtil.soundPaths into mimeTypes. Each new instance then refills the shared
 * static formatTypes array with one entry per name: the EXTENSIONS index that detectFormat finds,
 * or -1.
 */
package external.soundbanks;

import common.GameUtil;

import java.io.InputStream;

public final class SoundBank {
    public static final String[] EXTENSIONS = {".mid", ".wav", ".qcp", ".mmf", ".amr"};
    public static String[] mimeTypes;
    public static int[] formatTypes;

    static {
        String[] contentTypes = {"audio/midi", "audio/x-wav", "audio/vnd.qcelp", "audio/x-mmf", "audio/amr"};
        mimeTypes = GameUtil.soundPaths;
    }

    public SoundBank() {
        formatTypes = new int[mimeTypes.length];
        for (int i = 0; i < mimeTypes.length; i++) {
            formatTypes[i] = detectFormat(mimeTypes[i]);
        }
    }

    public static int getTypeCount() {
        return mimeTypes.length;
    }

    // Index of the first extension under which the resource exists, or -1.
    private int detectFormat(String mimeType) {
        if (mimeType == null) {
            return -1;
        }
        // Extensions are tried in array order, so a name present as both .mid and .wav yields 0;
        // an exception on any attempt just moves on to the next extension.
        for (int i = 0; i < 5; i++) {
            try {
                InputStream in = getClass().getResourceAsStream(mimeType + EXTENSIONS[i]);
                if (in != null) {
                    in.close();
                    return i;
                }
            } catch (Exception e) {
            }
        }
        return -1;
    }
}
