package game;

/**
 * One step of a pin motion: the pin image shown, how far the pin moves, the anchor that lines up
 * two sequences, and optional hit boxes.
 */
public final class Frame {
    public byte offsetX;
    public byte offsetY;
    public byte imageIndex;
    public byte anchorX;
    public byte anchorY;
    public boolean hasBoxes;
    public byte boxCount;
    public short[] boxX;
    public short[] boxY;
    public short[] boxWidth;
    public short[] boxHeight;
}
