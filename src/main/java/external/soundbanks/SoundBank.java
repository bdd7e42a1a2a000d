/*
 * Works out which file extension each sound resource is stored under. The static initializer takes
 * the base names from GameUtil.soundPaths into soundNames. Each new instance then refills the shared
 * static formats array with one entry per name: the EXTENSIONS index that detectFormat finds,
 * or -1.
 */
package external.soundbanks;

import common.GameUtil;

import java.io.InputStream;

public final class SoundBank {
    public static final String[] EXTENSIONS = {".mid", ".wav", ".qcp", ".mmf", ".amr"};
    public static String[] soundNames;
    public static int[] formats;

    static {
        String[] contentTypes = {"audio/midi", "audio/x-wav", "audio/vnd.qcelp", "audio/x-mmf", "audio/amr"};
        soundNames = GameUtil.soundPaths;
    }

    public SoundBank() {
        formats = new int[soundNames.length];
        for (int i = 0; i < soundNames.length; i++) {
            formats[i] = detectFormat(soundNames[i]);
        }
    }

    public static int getSoundCount() {
        return soundNames.length;
    }

    // Index of the first extension under which the resource exists, or -1.
    private int detectFormat(String name) {
        if (name == null) {
            return -1;
        }
        // Extensions are tried in array order, so a name present as both .mid and .wav yields 0;
        // an exception on any attempt just moves on to the next extension.
        for (int i = 0; i < 5; i++) {
            try {
                InputStream in = getClass().getResourceAsStream(name + EXTENSIONS[i]);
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
