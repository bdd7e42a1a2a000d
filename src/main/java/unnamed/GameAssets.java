/*
 * Holds the match's images and sprite tables and loads them in steps, so only what a stage needs
 * stays in memory. loadPhaseData builds the tables and images for phases 0 to 2,
 * loadImagesForPhase swaps between two lane image sets, and releaseGameImages drops most
 * references again. loadPhaseData(0) must run before loadImagesForPhase, since it creates the
 * pinImages array that the latter fills. Sprite tables are parsed from resource bytes by
 * loadSpriteData with GameUtil's helpers.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class GameAssets {
    public Image logoImage;
    public Image arrowsImage;
    public Image laneImage;
    public Image lane1Image;
    public Image laneMarkImage;
    public Image lane2Image;
    public Image ballsImage;
    public Image scoreMarkImage;
    public Image[] pinImages;
    public SpriteData[] ballData;
    public SpriteData[] scoreBoxData;
    public SpriteData[] scoreMarkData;
    public SpriteData[] pinData;
    public AnimationSet pinMotions;

    public final void loadPinMotions() throws Exception {
        this.pinMotions = new AnimationSet("/res/data/pinmotions.cif");
    }

    public final void loadLogo() throws Exception {
        this.logoImage = Image.createImage("/res/images/intro/logo.png");
    }

    public final void unloadLogo() {
        this.logoImage = null;
        // Requests a collection at once, so the logo's memory can be reclaimed before the next
        // load.
        Runtime.getRuntime().gc();
    }

    /**
     * Phase 0 holds lane2 and the pin strip, and phase 1 holds lane and lane1. Each case drops the
     * other set and requests a collection before loading, so this method never keeps both sets at
     * once. The null check makes a repeat call for the phase already loaded do nothing. Any
     * exception is swallowed, leaving the references set before it.
     */
    public final void loadImagesForPhase(int phase) {
        try {
            switch(phase) {
                case 0:
                    if (this.lane2Image == null) {
                        this.laneImage = null;
                        this.lane1Image = null;
                        Runtime.getRuntime().gc();
                        this.lane2Image = Image.createImage("/res/images/game/lane2.png");
                        this.pinImages[0] = Image.createImage("/res/images/game/pins/pins.png");
                    }
                    break;
                case 1:
                    if (this.laneImage == null) {
                        this.lane2Image = null;
                        this.pinImages[0] = null;
                        Runtime.getRuntime().gc();
                        this.laneImage = Image.createImage("/res/images/game/lane.png");
                        this.lane1Image = Image.createImage("/res/images/game/lane1.png");
                    }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Unlike loadImagesForPhase, a failed load here reaches the caller as an exception. Phases
     * other than 0, 1 and 2 do nothing.
     */
    public final void loadPhaseData(int phase) throws Exception {
        switch(phase) {
            case 0:
                if (this.pinImages == null) {
                    this.pinImages = new Image[1];
                    this.pinImages[0] = null;
                }

                loadSpriteData("/res/images/game/lane_mark.dat");
                this.ballData = loadSpriteData("/res/images/game/balls.dat");
                this.scoreBoxData = loadSpriteData("/res/images/game/scorebox.dat");
                this.scoreMarkData = loadSpriteData("/res/images/game/scoremark.dat");
                // pinData survives releaseGameImages, so it is read only on the first phase 0
                // load.
                if (this.pinData == null) {
                    this.pinData = loadSpriteData("/res/images/game/pins/pins.dat");
                }
                break;
            case 1:
                this.lane1Image = Image.createImage("/res/images/game/lane1.png");
                this.ballsImage = Image.createImage("/res/images/game/balls.png");
                this.lane2Image = null;
                break;
            case 2:
                this.arrowsImage = Image.createImage("/res/images/game/arrows.png");
                this.laneImage = Image.createImage("/res/images/game/lane.png");
                Image.createImage("/res/images/game/score.png");
                this.scoreMarkImage = Image.createImage("/res/images/game/scoremark.png");
                this.laneMarkImage = Image.createImage("/res/images/game/lane_mark.png");
        }

    }

    /**
     * pinData, logoImage and pinMotions are kept. pinImages is dropped, so loadPhaseData(0) must
     * run again before loadImagesForPhase(0).
     */
    public final void releaseGameImages() {
        this.ballData = null;
        this.scoreBoxData = null;
        this.scoreMarkData = null;
        this.arrowsImage = null;
        this.laneImage = null;
        this.lane1Image = null;
        this.laneMarkImage = null;
        this.lane2Image = null;
        this.ballsImage = null;
        this.scoreMarkImage = null;
        this.pinImages = null;
        Runtime.getRuntime().gc();
    }

    // Layout: two bytes skipped, a count byte, four field-width bytes (1 = one byte, else two), then the records
    private static SpriteData[] loadSpriteData(String path) {
        byte[] fieldWidths = new byte[4];
        byte[] data = GameUtil.readResource(path);
        // pos starts at 3, past the two skipped bytes and the count.
        int pos = 3;
        SpriteData[] sprites = new SpriteData[data[2]];

        int index;
        for(index = 0; index < 4; ++index) {
            fieldWidths[index] = data[pos++];
        }

        // A one-byte field is sign-extended, so a byte of 200 reads as -56. A two-byte field is
        // little-endian: Java evaluates arguments left to right, so the first data[pos++] is the
        // low byte, and 0x2C then 0x01 give 300.
        for(index = 0; index < sprites.length; ++index) {
            sprites[index] = new SpriteData();
            if (fieldWidths[0] == 1) {
                sprites[index].srcX = data[pos++];
            } else {
                sprites[index].srcX = GameUtil.combineBytes(data[pos++], data[pos++]);
            }

            if (fieldWidths[1] == 1) {
                sprites[index].srcY = data[pos++];
            } else {
                sprites[index].srcY = GameUtil.combineBytes(data[pos++], data[pos++]);
            }

            if (fieldWidths[2] == 1) {
                sprites[index].width = data[pos++];
            } else {
                sprites[index].width = GameUtil.combineBytes(data[pos++], data[pos++]);
            }

            if (fieldWidths[3] == 1) {
                sprites[index].height = data[pos++];
            } else {
                sprites[index].height = GameUtil.combineBytes(data[pos++], data[pos++]);
            }
        }

        Runtime.getRuntime().gc();
        return sprites;
    }
}
