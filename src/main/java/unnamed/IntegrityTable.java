package unnamed;

/**
 * The integrity table: the values the guards of base.BowlingGame (entries 0 to 7) and
 * game.SwingMeter (entries 8 to 13) compare their own codes with. One table under two names.
 */
public final class IntegrityTable {
    public static int[] entries = {
        64866, 39628, 41584, 9275, 56417, 63386, 49594, 45658,
        22113, 51025, 39002, 12257, 29377, 15598
    };
    public static int[] tokens = entries;
}
