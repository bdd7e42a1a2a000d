package common;

/**
 * One record of a .dat segment table: a region of a sprite sheet, or a position and size on the
 * lane.
 */
public final class LaneSegment {
    public short x;
    public short y;
    public short width;
    public short height;
}
