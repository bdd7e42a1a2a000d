package common;

/**
 * A player's profile: name, face, gender, stats, grade, records and trophies. PlayerSlot saves it
 * in its 134-byte record in field order; score and specialCount, which only last a match, are not
 * saved.
 */
public final class ItemData {
    public String name;
    // set by GameManager when the profile is put in a match slot
    public byte state;
    // 1 when the name was taken from the name pool
    public byte nameSource;
    // face image index
    public byte character;
    // ball weight, 0 to 6: an index into GameManager.levelCodes ("10F".."16F")
    public byte height;
    // gender: 0 male, 1 female
    public byte sex;
    public byte eye;
    // the three stats, each at most 10: power (string 107), spin (108) and control (109)
    public byte body;
    public byte stamina;
    public byte strength;
    // stat points left to spend
    public byte special;
    // games played, and their total pins: getOverall is the average
    public int matchCount;
    public long salary;
    public int injuryDuration;
    // grade, 0 to 3
    public byte injury;
    public long trainingCount;
    // best scores in the challenges "Score 200" (mode 7) and "Nine Balls" (mode 8)
    public int offset;
    public int rating;
    // high score
    public int extra;
    // the score of the last match played, which breaks a tied tournament match
    public int score;
    // the strikes of the match being played, shown on the results
    public int specialCount;
    // trophies: state -1 while not won, else the tier won (string 137 + state), and the date
    public Entry[] entries = new Entry[7];

    public ItemData() {
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new Entry();
            entries[i].state = -1;
        }
    }

    /**
     * Records the score of a match as the last score; a positive one also counts as a game played,
     * adds to the total pins and can raise the high score.
     */
    public final void recordScore(int score) {
        this.score = score;
        if (score > 0) {
            matchCount++;
            salary += score;
            if (score > extra)
                extra = score;
        }
    }

    /**
     * The rating: the average score of the games played, 0 before the first.
     */
    public final int getOverall() {
        return matchCount > 0 ? (int) (salary / matchCount) : 0;
    }

    public static final class Entry {
        public byte state;
        public String label;
    }
}
