package common;

/**
 * A player's profile: name, face, gender, stats, grade, records and trophies. PlayerSlot saves it
 * in its 134-byte record in field order; score and strikeCount, which only last a match, are not
 * saved.
 */
public final class PlayerProfile {
    public String name;
    // set by GameManager when the profile is put in a match slot
    public byte state;
    // 1 when the name was taken from the name pool
    public byte nameSource;
    // face image index
    public byte character;
    // ball weight, 0 to 6: an index into GameManager.levelCodes ("10F".."16F")
    public byte ballWeight;
    // gender: 0 male, 1 female
    public byte sex;
    public byte eye;
    // the three stats, each at most 10: power (string 107), spin (108) and control (109)
    public byte power;
    public byte spin;
    public byte control;
    // stat points left to spend
    public byte bonusPoints;
    // games played, and their total pins: getOverall is the average
    public int matchCount;
    public long totalPins;
    public int injuryDuration;
    // grade, 0 to 3
    public byte grade;
    public long trainingCount;
    // best scores in the challenges "Score 200" (mode 7) and "Nine Balls" (mode 8)
    public int score200Best;
    public int nineBallsBest;
    // high score
    public int highScore;
    // the score of the last match played, which breaks a tied tournament match
    public int score;
    // the strikes of the match being played, shown on the results
    public int strikeCount;
    // trophies: tier -1 while not won, else the tier won (string 137 + tier), and the date
    public Trophy[] trophies = new Trophy[7];

    public PlayerProfile() {
        for (int i = 0; i < trophies.length; i++) {
            trophies[i] = new Trophy();
            trophies[i].tier = -1;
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
            totalPins += score;
            if (score > highScore)
                highScore = score;
        }
    }

    /**
     * The rating: the average score of the games played, 0 before the first.
     */
    public final int getOverall() {
        return matchCount > 0 ? (int) (totalPins / matchCount) : 0;
    }

    public static final class Trophy {
        public byte tier;
        public String date;
    }
}
