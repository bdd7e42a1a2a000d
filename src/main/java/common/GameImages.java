/*
 * Loads the game's images and binary layout tables from paths built on GameUtil.basePath and keeps
 * them in public fields grouped by screen: logo, menu, level, result and faces. Every image goes
 * through loadImage, whose static Hashtable maps each path to one Image; nothing in this class
 * removes entries, so the unload methods only null the fields and a later load returns the same
 * cached object. Level data is loaded in numbered steps, and step 3 must run before steps 4 to 7
 * because it allocates pinImages. Many failures are swallowed and reported only through GameUtil
 * flags such as iconLoaded, scoreLoaded, fieldsLoaded and winLoaded.
 */
package common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import game.PinMotionSet;
import javax.microedition.lcdui.Image;

public final class GameImages {
	/**
	 * Maps a resource path to its Image; entries are only ever added, so the cache outlives every
	 * unload call.
	 */
	static Hashtable imageCache;

	public Image handsOnLogo;

	public Image titleImage;

	public Image menuBack;

	public Image iconBall;

	public Image lockImage;

	public Image trophyImage;

	public Image winImage;

	public Image loseImage;

	public Image[] faceImages;

	public Image spinImage;

	public LaneSegment[] powerSegments;

	public LaneSegment[] spinSegments;

	public Image topImage;

	public Image bottomImage;

	public Image leftImage;

	public Image rightImage;

	public Image arrowsImage;

	public Image laneImage;

	public Image laneMarkImage;

	public Image lane2Image;

	public Image ballsImage;

	public Image scoreImage;

	public Image talkMarkImage;

	public Image laneAdsImage;

	public Image score1Image;

	public Image score2Image;

	public Image arrows2Image;

	public Image scoreMarkImage;

	public Image[] pinImages;

	public LaneSegment[] laneMarkSegments;

	public LaneSegment[] scoreLayoutSegments;

	public LaneSegment[] arrowSegments;

	public LaneSegment[] ballSegments;

	public LaneSegment[] scoreBoxSegments;

	public LaneSegment[] scoreMarkSegments;

	/**
	 * Chooses the event-<suffix>.doi file that loadLevelImages(0) tries before falling back to
	 * event.doi, so it must be set before that step runs.
	 */
	public static String eventSuffix;

	public EventDoiFile eventData;

	public PinMotionSet pinMotions;

	public Image scoreMark2Image;
	static {
		imageCache = new Hashtable();
	}

	/**
	 * A cache hit returns at once; on a miss Image.createImage throws IOException for a missing or
	 * bad resource, and because that happens before put, failed paths are never cached.
	 */
	private static Image loadImage(String path) throws IOException {
		Image cached;
		if ((cached = (Image) imageCache.get(path)) == null) {
			cached = Image.createImage(path);
			imageCache.put(path, cached);
		}
		return cached;
	}

	/**
	 * Only kind 0 does anything; any other value leaves pinMotions as it was.
	 */
	public final void loadMotions(int kind) throws Exception {
		switch (kind) {
		case 0:
			pinMotions = new PinMotionSet(new StringBuffer().append(
					GameUtil.basePath).append("pinmotions.cif").toString());
			break;
		}
	}

	public final void loadLogoImages() throws Exception {
		handsOnLogo = loadImage(new StringBuffer().append(GameUtil.basePath)
				.append("handsonlogo.png").toString());
		titleImage = loadImage(new StringBuffer().append(GameUtil.basePath)
				.append("title.png").toString());
	}

	public final void unloadLogoImages() {
		handsOnLogo = null;
		titleImage = null;
	}

	/**
	 * menuBack and trophyImage fail silently and keep their previous value, while iconBall and
	 * lockImage decide iconLoaded together; if iconBall loads and lockImage fails, iconBall is
	 * still set but the flag is false.
	 */
	public final void loadMenuImages() throws Exception {
		try {
			menuBack = loadImage(new StringBuffer().append(GameUtil.basePath)
					.append("menuback.png").toString());
		} catch (Exception ex) {
		}
		try {
			iconBall = loadImage(new StringBuffer().append(GameUtil.basePath)
					.append("icon_ball.png").toString());
			lockImage = loadImage(new StringBuffer().append(GameUtil.basePath)
					.append("lock.png").toString());
			GameUtil.iconLoaded = true;
		} catch (Exception ex) {
			GameUtil.iconLoaded = false;
		}
		try {
			trophyImage = loadImage(new StringBuffer().append(
					GameUtil.basePath).append("trophy.png").toString());
		} catch (Exception ex) {
		}
	}

	public final void unloadMenuImages() {
		menuBack = null;
		iconBall = null;
		lockImage = null;
		trophyImage = null;
	}

	/**
	 * Steps 0 to 7 split the level load into smaller calls. Step 0 has no try block, so each .dat
	 * file it names must exist for the step to finish, and a failure propagates to the caller.
	 */
	public final void loadLevelImages(int step) throws Exception {
		String base = GameUtil.basePath;
		switch (step) {
		case 0:
			// The suffixed event file takes priority, event.doi is the fallback, and eventData
			// becomes null when neither resource exists.
			if (resourceExists(new StringBuffer().append(GameUtil.basePath)
					.append("event-").append(eventSuffix).append(".doi")
					.toString())) {
				eventData = new EventDoiFile(new StringBuffer().append(
						GameUtil.basePath).append("event-").append(
						eventSuffix).append(".doi").toString());
			} else if (resourceExists(new StringBuffer().append(
					GameUtil.basePath).append("event.doi").toString())) {
				eventData = new EventDoiFile(new StringBuffer().append(
						GameUtil.basePath).append("event.doi").toString());
			} else {
				eventData = null;
			}
			laneMarkSegments = loadSegments(new StringBuffer().append(base).append("lane_mark.dat").toString());
			powerSegments = loadSegments(new StringBuffer().append(base).append("power.dat").toString());
			spinSegments = loadSegments(new StringBuffer().append(base).append("spin.dat").toString());
			arrowSegments = loadSegments(new StringBuffer().append(base).append("arrows.dat").toString());
			scoreLayoutSegments = loadSegments(new StringBuffer().append(base).append("scorelayout.dat").toString());
			ballSegments = loadSegments(new StringBuffer().append(base).append("balls.dat").toString());
			scoreBoxSegments = loadSegments(new StringBuffer().append(base).append("scorebox.dat").toString());
			scoreMarkSegments = loadSegments(new StringBuffer().append(base).append("scoremark.dat").toString());
			return;
		case 1:
			// A failure here only clears scoreLoaded, which starts true in GameUtil and is never
			// set back to true here; if score2.png fails, score1.png is not tried.
			try {
				score2Image = loadImage(new StringBuffer().append(base).append("score2.png").toString());
				score1Image = loadImage(new StringBuffer().append(base).append("score1.png").toString());
			} catch (Exception ex) {
				GameUtil.scoreLoaded = false;
			}
			// These four are optional; the first failure skips the rest, and images loaded before
			// it stay set.
			try {
				talkMarkImage = loadImage(new StringBuffer().append(base).append("talkmark.png").toString());
				scoreMark2Image = loadImage(new StringBuffer().append(base).append("scoremark2.png").toString());
				laneAdsImage = loadImage(new StringBuffer().append(base).append("lane_ads.png").toString());
				arrows2Image = loadImage(new StringBuffer().append(base).append("arrows2.png").toString());
			} catch (Exception ex) {
			}
			return;
		case 2:
			arrowsImage = loadImage(new StringBuffer().append(base).append("arrows.png").toString());
			lane2Image = loadImage(new StringBuffer().append(base).append("lane2.png").toString());
			laneImage = loadImage(new StringBuffer().append(base).append("lane.png").toString());
			ballsImage = loadImage(new StringBuffer().append(base).append("balls.png").toString());
			scoreImage = loadImage(new StringBuffer().append(base).append("score.png").toString());
			// The hand and power images are only put into the cache here; the returned Image is
			// not stored in a field.
			loadImage(new StringBuffer().append(base).append("hand.png")
					.toString());
			spinImage = loadImage(new StringBuffer().append(base).append("spin.png").toString());
			loadImage(new StringBuffer().append(base).append("power.png")
					.toString());
			scoreMarkImage = loadImage(new StringBuffer().append(base).append("scoremark.png").toString());
			laneMarkImage = loadImage(new StringBuffer().append(base).append("lane_mark.png").toString());
			// The four border images decide fieldsLoaded together, although any of them loaded
			// before a failure stays set.
			try {
				topImage = loadImage(new StringBuffer().append(base).append("top.png").toString());
				bottomImage = loadImage(new StringBuffer().append(base).append("bottom.png").toString());
				leftImage = loadImage(new StringBuffer().append(base).append("left.png").toString());
				rightImage = loadImage(new StringBuffer().append(base).append("right.png").toString());
				GameUtil.fieldsLoaded = true;
			} catch (Exception ex) {
				GameUtil.fieldsLoaded = false;
			}
			break;
		case 3:
			try {
				// Holds 49 pin frames, filled ten per step. Indexes below 10 get a "0" prefix, so
				// index 3 reads pins/03.png and every name has two digits.
				pinImages = new Image[49];
				for (int index = 0; index < 10; index++) {
					pinImages[index] = loadImage(new StringBuffer().append(GameUtil.basePath).append("pins/0").append(index).append(".png").toString());
				}
			} catch (Exception ex) {
			}
			return;
		case 4:
			try {
				// On the first missing frame the loop stops, so later slots in this step's range
				// stay null while earlier ones are kept.
				for (int index = 10; index < 20; index++) {
					pinImages[index] = loadImage(new StringBuffer().append(GameUtil.basePath).append("pins/").append(index).append(".png").toString());
				}
			} catch (Exception ex) {
				return;
			}
			return;
		case 5:
			try {
				for (int index = 20; index < 30; index++) {
					pinImages[index] = loadImage(new StringBuffer().append(GameUtil.basePath).append("pins/").append(index).append(".png").toString());
				}
			} catch (Exception ex) {
				return;
			}
			return;
		case 6:
			try {
				for (int index = 30; index < 40; index++) {
					pinImages[index] = loadImage(new StringBuffer().append(GameUtil.basePath).append("pins/").append(index).append(".png").toString());
				}
			} catch (Exception ex) {

				return;
			}
			return;
		case 7:
			try {
				// The last step stops at 48, the final slot of the 49-entry array.
				for (int index = 40; index < 49; index++) {
					pinImages[index] = loadImage(new StringBuffer().append(GameUtil.basePath).append("pins/").append(index).append(".png").toString());
				}
			} catch (Exception ex) {
			}
			return;

		}

	}

	public final void unloadLevelImages() {
		eventData = null;
		laneMarkSegments = null;
		powerSegments = null;
		spinSegments = null;
		ballSegments = null;
		scoreBoxSegments = null;
		arrowSegments = null;
		scoreLayoutSegments = null;
		scoreMarkSegments = null;
		arrowsImage = null;
		laneImage = null;
		laneMarkImage = null;
		lane2Image = null;
		ballsImage = null;
		scoreImage = null;
		laneAdsImage = null;
		spinImage = null;
		score1Image = null;
		score2Image = null;
		arrows2Image = null;
		scoreMarkImage = null;
		talkMarkImage = null;
		topImage = null;
		bottomImage = null;
		leftImage = null;
		rightImage = null;
		// Starting at 1 keeps pinImages[0]; this loop needs pinImages to have been allocated by
		// step 3.
		for (int index = 1; index < 49; index++) {
			pinImages[index] = null;
		}
	}

	/**
	 * The win and lose images decide winLoaded together.
	 */
	public final void loadResultImages() throws Exception {
		try {
			winImage = loadImage(new StringBuffer().append(GameUtil.basePath)
					.append("win.png").toString());
			loseImage = loadImage(new StringBuffer().append(GameUtil.basePath)
					.append("lose.png").toString());
			GameUtil.winLoaded = true;
		} catch (Exception ex) {
			GameUtil.winLoaded = false;
		}
	}

	public final void unloadResultImages() {
		winImage = null;
		loseImage = null;
	}

	/**
	 * The first pass probes face0 to face17 and counts how many load in a row, stopping at the
	 * first failure by forcing index to 18. The second pass allocates exactly faceCount slots and
	 * loads them again from the cache. For example, if face0 to face4 exist, faceCount is 5 and
	 * faceImages has 5 entries; if face0 is missing, the array is empty.
	 */
	public final void loadFaceImages() throws Exception {
		faceImages = new Image[1];
		GameUtil.faceCount = 0;
		for (int index = 0; index < 18; index++) {
			try {
				faceImages[0] = loadImage(new StringBuffer().append(
						GameUtil.basePath).append("face").append(index).append(
						".png").toString());
				GameUtil.faceCount++;
			} catch (Exception ex) {
				faceImages = null;
				index = 18;
			}
		}
		faceImages = new Image[GameUtil.faceCount];
		for (int index = 0; index < faceImages.length; index++) {
			faceImages[index] = loadImage(new StringBuffer().append(
					GameUtil.basePath).append("face").append(index).append(
					".png").toString());
		}
	}

	/**
	 * The format is a header where byte 2 is the segment count, then four flags at offsets 3 to 6,
	 * one each for x, y, width, height. A flag of 1 means that field is one signed byte; any other
	 * value means two bytes, low byte first. For example, flags 1,1,0,0 give six bytes per
	 * segment.
	 */
	private static LaneSegment[] loadSegments(String path) {
		byte[] flags = new byte[4];
		byte[] data = GameUtil.readResource(path);
		int pos = 0;
		// header: two bytes, then the segment count at offset 2
		pos += 2;
		// pos is now 3, so the flags are read from offsets 3 to 6 and the segment data starts at
		// offset 7.
		pos++;
		byte count;
		// The count is a signed byte, so the file must hold 0 to 127 segments.
		LaneSegment[] segments = new LaneSegment[count = data[2]];
		for (int index = 0; index < 4; index++) {
			flags[index] = data[pos++];
		}
		for (int index = 0; index < count; index++) {
			segments[index] = new LaneSegment();
			if (flags[0] == 1) {
				// A one-byte field is sign-extended, so 0xFF becomes -1, while two-byte fields
				// come from combineShort with the low byte first.
				segments[index].x = (short) data[pos++];
			} else {
				segments[index].x = GameUtil.combineShort(data[pos++], data[pos++]);
			}
			if (flags[1] == 1) {
				segments[index].y = (short) data[pos++];
			} else {
				segments[index].y = GameUtil.combineShort(data[pos++], data[pos++]);
			}
			if (flags[2] == 1) {
				segments[index].width = (short) data[pos++];
			} else {
				segments[index].width = GameUtil.combineShort(data[pos++], data[pos++]);
			}
			if (flags[3] == 1) {
				segments[index].height = (short) data[pos++];
			} else {
				segments[index].height = GameUtil.combineShort(data[pos++], data[pos++]);
			}
		}
		return segments;
	}

	/**
	 * The lookup goes through this class's getResourceAsStream; the stream it opens is closed
	 * again.
	 */
	private static boolean resourceExists(String path) {
		InputStream in = GameImages.class.getResourceAsStream(path);
		if (in != null) {
			try { in.close(); } catch (IOException e) { }
			return true;
		}
		return false;
	}
}
