package common;

/**
 * The optional event file (event.doi or event-&lt;suffix&gt;.doi); its bytes are kept as read. It
 * runs the short show after a gutter, spare, strike, double or turkey (types 0 to 4): byte t of
 * the data is the number of frames the show of type t lasts, and the event's sound is due once the
 * show reaches its cue frame.
 */
public final class EventDoiFile {
    public byte[] data;
    private byte type;
    private int cueFrame;
    private int soundId;
    private int frame;
    private boolean soundReady;

    public EventDoiFile(String path) {
        data = GameUtil.readResource(path);
    }

    public final void setType(byte type) {
        this.type = type;
    }

    public final void setRange(int cueFrame, int soundId) {
        this.cueFrame = cueFrame;
        this.soundId = soundId;
    }

    public final void start() {
        frame = 0;
        soundReady = true;
    }

    public final boolean isPlaying() {
        return frame < data[type];
    }

    public final boolean hasSound() {
        return soundReady && frame >= cueFrame;
    }

    public final int getSoundId() {
        return soundId;
    }

    public final void setSoundReady(boolean ready) {
        soundReady = ready;
    }

    /**
     * Shows the current frame and steps to the next; the event art is missing, so the frames show
     * nothing over the pin deck.
     */
    public final void draw(ScreenPainter painter, int x, int y) {
        frame++;
    }
}
