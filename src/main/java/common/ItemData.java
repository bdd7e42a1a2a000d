package common;

/**
 * A player's profile: name, face, gender, stats, grade, records and trophies. PlayerSlot saves it
 * in its 134-byte record in field order.
 */
public final class ItemData {
    public String name;
    // set by GameManager when the profile is put in a match slot
    public byte state;
    // 1 when the name was taken from the name pool
    public byte nameSource;
    // face image index
    public byte character;
    public byte height;
    // gender: 0 male, 1 female
    public byte sex;
    public byte eye;
    // the three stats, each at most 10
    public byte body;
    public byte stamina;
    public byte strength;
    public byte special;
    public int matchCount;
    public long salary;
    public int injuryDuration;
    // grade, 0 to 3
    public byte injury;
    public long trainingCount;
    public int offset;
    public int rating;
    public int extra;
    // trophies: state -1 while not won, and the date it was won
    public Entry[] entries = new Entry[7];

    public ItemData() {
        for (int i = 0; i < entries.length; i++)
            entries[i] = new Entry();
    }

    public final int getOverall() {
        return rating;
    }

    public static final class Entry {
        public byte state;
        public String label;
    }
}
