/*
 * Shared static state and helpers for the rest of the game. It holds loader flags written by
 * GameImages, key codes, layout constants and the sound path list, and it provides a single-record
 * RecordStore save and load, little-endian byte codecs and whole-resource reading. A multi-tap
 * text entry keeps per-row state in parallel arrays that initInputBuffers and then initInputRow
 * must set up before handleKeyPress or checkInputTimeout touch a row. Text truncation, a line
 * walk, and default random player creation complete it.
 */
package common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

public final class GameUtil {
	public static boolean redraw;

	public static boolean smallScreen;

	/**
	 * The loader flags below are written by GameImages; scoreLoaded starts true and is only ever
	 * cleared.
	 */
	public static boolean winLoaded;

	public static boolean iconLoaded;

	public static int faceCount;

	public static boolean fieldsLoaded;

	public static boolean scoreLoaded;

	/**
	 * Prefix for every resource path. soundPaths is built from it once in the static initializer,
	 * so changing basePath later does not change soundPaths.
	 */
	public static String basePath;

	public static int indexA;

	public static int leftSoftKey;

	public static int rightSoftKey;

	public static int starKey;

	public static int poundKey;

	public static int clearKey;

	public static int laneBottomWidth;

	public static int laneTopWidth;

	public static int laneHeight;

	public static int trackTopWidth;

	public static int trackHeight;

	public static int deckBottomWidth;

	public static int deckTopWidth;

	public static int deckHeight;

	public static int fallHeight;

	public static int maxSpin;

	// 16 entries: title, menu/ui selection, warning, game and ball events.
	public static final String[] soundPaths;

	/**
	 * The number of letters handleKeyPress cycles through on each digit key in multi-tap mode; it
	 * has ten entries to match multiTapLetters.
	 */
	public static byte[] keyLetterCounts;

	/**
	 * The four int arrays are indexed by input row and sized by initInputBuffers: the last key
	 * pressed, how many taps it has had, the current slot, and the row's slot limit.
	 */
	public static int[] lastKeys;

	public static int[] tapCounts;

	public static int[] cursors;

	/**
	 * Shared by all rows; 0 means no tap cycle is pending, and it is the only state
	 * checkInputTimeout looks at.
	 */
	public static long lastInputTime;

	/**
	 * Each row is an array of one-character strings. The cursor starts at 0 and the first digit
	 * press moves it to 1, so characters land in slots 1 to length and slot 0 stays empty.
	 */
	public static String[][] inputBuffer;

	public static int[] inputLengths;

	// The canvas height, and whether it is landscape and narrower than 240: set by GameCanvas.
	public static int screenHeight;

	public static boolean wide;

	// ScreenPainter draws its dotted panels only when this is set.
	public static boolean showGrid;

	static {
		redraw = false;
		smallScreen = false;
		winLoaded = false;
		iconLoaded = false;
		faceCount = 0;
		fieldsLoaded = false;
		scoreLoaded = true;
		basePath = "/";
		starKey = Canvas.KEY_STAR;
		poundKey = Canvas.KEY_POUND;
		clearKey = -8;
		laneBottomWidth = 178;
		laneTopWidth = 30;
		laneHeight = 125;
		trackTopWidth = 42;
		trackHeight = 114;
		deckBottomWidth = 150;
		deckTopWidth = 110;
		deckHeight = 168;
		fallHeight = 180;
		maxSpin = 8;
		soundPaths = new String[] {
				new StringBuffer().append(basePath).append("snd_title")
						.toString(),
				new StringBuffer().append(basePath).append("snd_sel_menu")
						.toString(),
				new StringBuffer().append(basePath).append("snd_sel_ui")
						.toString(),
				new StringBuffer().append(basePath).append("snd_warning")
						.toString(),
				new StringBuffer().append(basePath).append("snd_game_start")
						.toString(),
				new StringBuffer().append(basePath).append("snd_game_win")
						.toString(),
				new StringBuffer().append(basePath).append("snd_game_lose")
						.toString(),
				new StringBuffer().append(basePath).append("snd_ball_rolling")
						.toString(),
				new StringBuffer().append(basePath).append("snd_ball_crash1")
						.toString(),
				new StringBuffer().append(basePath).append("snd_ball_crash2")
						.toString(),
				new StringBuffer().append(basePath).append("snd_ball_crash3")
						.toString(),
				new StringBuffer().append(basePath).append("snd_event_gutter")
						.toString(),
				new StringBuffer().append(basePath).append("snd_event_spare")
						.toString(),
				new StringBuffer().append(basePath).append("snd_event_strike")
						.toString(),
				new StringBuffer().append(basePath).append("snd_event_double")
						.toString(),
				new StringBuffer().append(basePath).append("snd_event_turkey")
						.toString() };
		keyLetterCounts = new byte[] { 2, 1, 4, 4, 4, 4, 4, 5, 4, 5 };
	}

	/**
	 * Keeps at most one record: if the store already has records, the whole store is deleted and
	 * recreated before data[0..length) is added. Any exception yields false after a best-effort
	 * close.
	 */
	public static boolean saveRecord(String name, byte[] data, int length) {
		RecordStore store = null;
		try {
			if ((store = RecordStore.openRecordStore(name, true)).getNumRecords() > 0) {
				store.closeRecordStore();
				RecordStore.deleteRecordStore(name);
				store = RecordStore.openRecordStore(name, true);
			}
			store.addRecord(data, 0, length);
			store.closeRecordStore();
			return true;
		} catch (Exception e) {
			try { if (store != null) store.closeRecordStore(); } catch (Exception closeError) { }
			return false;
		}
	}

	/**
	 * Returns the record whose ID is getNextRecordID() - 1, which is the one added last. It
	 * returns null when the store does not exist (opening with create false throws), when it is
	 * empty, or on any other error.
	 */
	public static byte[] loadRecord(String name, int index) {
		byte[] record;
		try {
			RecordStore store;
			if ((store = RecordStore.openRecordStore(name, false))
					.getNumRecords() != 0) {
				record = store.getRecord(store.getNextRecordID() - 1);
			} else {
				record = null;
			}
			store.closeRecordStore();
		} catch (Exception e) {
			record = null;
		}
		return record;
	}

	/**
	 * Masking both bytes with 255 stops sign extension, so low 0x34 and high 0x12 give 0x1234, and
	 * low 0xFF with high 0x00 gives 255, not -1.
	 */
	public static short combineShort(byte low, byte high) {
		return (short) ((low & 255) | ((high & 255) << 8));
	}

	/**
	 * Little-endian, so data[offset] is the least significant byte; offset + 7 must lie inside the
	 * array.
	 */
	public static long readLong(byte[] data, int offset) {
		return ((long) (data[offset] & 255))
				| ((long) (data[offset + 1] & 255) << 8)
				| ((long) (data[offset + 2] & 255) << 16)
				| ((long) (data[offset + 3] & 255) << 24)
				| ((long) (data[offset + 4] & 255) << 32)
				| ((long) (data[offset + 5] & 255) << 40)
				| ((long) (data[offset + 6] & 255) << 48)
				| ((long) (data[offset + 7] & 255) << 56);
	}

	/**
	 * Returns 8, the number of bytes written, so callers can advance their offset. Using >>> or >>
	 * makes no difference here because each result is cut to one byte.
	 */
	public static int writeLong(byte[] data, int offset, long value) {
		data[(offset + 7)] = ((byte) (int) (value >>> 56));
		data[(offset + 6)] = ((byte) (int) (value >> 48));
		data[(offset + 5)] = ((byte) (int) (value >> 40));
		data[(offset + 4)] = ((byte) (int) (value >> 32));
		data[(offset + 3)] = ((byte) (int) (value >> 24));
		data[(offset + 2)] = ((byte) (int) (value >> 16));
		data[(offset + 1)] = ((byte) (int) (value >> 8));
		data[offset] = ((byte) (int) value);
		return 8;
	}

	/**
	 * Little-endian counterpart of writeInt; it reads data[offset] to data[offset + 3].
	 */
	public static int readInt(byte[] data, int offset) {
		return (data[offset] & 255) | ((data[(offset + 1)] & 255) << 8)
				| ((data[(offset + 2)] & 255) << 16)
				| ((data[(offset + 3)] & 255) << 24);
	}

	public static int writeInt(byte[] data, int offset, int value) {
		data[(offset + 3)] = ((byte) (value >>> 24));
		data[(offset + 2)] = ((byte) (value >> 16));
		data[(offset + 1)] = ((byte) (value >> 8));
		data[offset] = ((byte) value);
		return 4;
	}

	/**
	 * Gives the same result as combineShort(data[offset], data[offset + 1]).
	 */
	public static short readShort(byte[] data, int offset) {
		return (short) ((data[offset] & 255) | ((data[(offset + 1)] & 255) << 8));
	}

	/**
	 * Clamps the length to the room left in both arrays and returns how many bytes were copied;
	 * for example, with a dest of length 10, destOffset 8 and length 5, only 2 bytes are copied.
	 * Both offsets must lie within their arrays.
	 */
	public static int copyBytes(byte[] dest, int destOffset, byte[] src,
			int srcOffset, int length) {
		int maxLen = Math.min(length, Math.min(dest.length - destOffset,
				src.length - srcOffset));
		System.arraycopy(src, srcOffset, dest, destOffset, maxLen);
		return maxLen;
	}

	/**
	 * Reads the resource one byte at a time into memory. getResourceAsStream returns null for a
	 * missing path, so the read throws, and any exception, that case included, gives null.
	 */
	public static byte[] readResource(String path) {
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			InputStream input = GameUtil.class.getResourceAsStream(path);
			for (int read = input.read(); read >= 0; read = input.read()) {
				output.write(read);
			}
			byte[] bytes = output.toByteArray();
			output.close();
			input.close();
			return bytes;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Replaces all per-row arrays and drops any earlier input; each row's slot array stays null
	 * until initInputRow is called for it.
	 */
	public static void initInputBuffers(int size) {
		inputBuffer = null;
		lastKeys = null;
		tapCounts = null;
		cursors = null;
		inputLengths = null;
		inputBuffer = new String[size][];
		lastKeys = new int[size];
		tapCounts = new int[size];
		cursors = new int[size];
		inputLengths = new int[size];
	}

	/**
	 * Allocates length + 1 slots, all set to "", because slot 0 is never written by
	 * handleKeyPress.
	 */
	public static void initInputRow(int row, int length) {
		inputLengths[row] = length;
		inputBuffer[row] = new String[inputLengths[row] + 1];
		for (int col = 0; col < inputLengths[row] + 1; col++) {
			inputBuffer[row][col] = "";
		}
	}

	/**
	 * The elapsed milliseconds are divided by 10 and compared with 150, so the tap cycle ends once
	 * at least 1510 ms have passed; for example, 1505 ms gives 150 and keeps the cycle.
	 */
	public static void checkInputTimeout(int row) {
		if (lastInputTime > 0L
				&& (System.currentTimeMillis() - lastInputTime) / 10L > 150L) {
			clearInput(row);
		}
	}

	/**
	 * Mode 2 reads the letter table and any other mode reads the digit table, whose rows have one
	 * entry, so index must be 0 there. The pound key in mode 2 maps to the last letter row, and
	 * every other key gives "".
	 */
	private static String keyCharacter(int key, int index, int mode) {
		String result = "";
		if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
			if (mode == 2) {
				result = multiTapLetters[key - Canvas.KEY_NUM0][index];
			} else {
				result = digitLabels[key - Canvas.KEY_NUM0][index];
			}
		} else if (key == Canvas.KEY_POUND && mode == 2) {
			result = multiTapLetters[9][index];
		}
		return result;
	}

	/**
	 * Key 5 resets the tap cycle; key 2 and key clearKey both delete the last character when one
	 * exists. A digit key different from the previous one, or arriving after a timeout, moves to
	 * the next slot unless the row is full. In letter mode row 0 cycles through the key's letters,
	 * and the other rows take the plain digit. Returns the joined text, or null when there is
	 * nothing to delete.
	 */
	public static String handleKeyPress(int key, int row) {
		if (key == 5) {
			clearInput(row);
		} else if (key == 2) {
			if (cursors[row] <= 0) {
				return null;
			}
			inputBuffer[row][cursors[row]] = "";
			cursors[row]--;
			clearInput(row);
		} else if (key == clearKey) {
			if (cursors[row] <= 0) {
				return null;
			}
			inputBuffer[row][cursors[row]] = "";
			cursors[row]--;
			clearInput(row);
		} else if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
			// full is 1 once the cursor sits on the last slot; then a new key overwrites that slot
			// instead of advancing.
			int full = inputBuffer[row].length - 1 <= cursors[row] ? 1 : 0;
			if (lastKeys[row] != key && full == 0) {
				cursors[row]++;
				clearInput(row);
			}
			lastKeys[row] = key;
			if (row == 0) {
				// The tap count picks the letter modulo the key's letter count: pressing KEY_NUM2
				// gives "A", "B", "C", "2", and a fifth press wraps back to "A".
				inputBuffer[row][cursors[row]] = keyCharacter(key,
						tapCounts[row]++ % keyLetterCounts[key - Canvas.KEY_NUM0], 2);
				lastInputTime = System.currentTimeMillis();
			} else {
				// Row 1's tap state is always reset here, so in row 1 every digit press moves to a
				// new slot.
				inputBuffer[row][cursors[row]] = keyCharacter(key, 0, 3);
				clearInput(1);
			}
		}
		String result = "";
		// Joins slots 0 to the cursor; slot 0 is "", so the result holds only the typed
		// characters.
		for (int index = 0; index < cursors[row] + 1; index++) {
			result = new StringBuffer().append(result).append(
					inputBuffer[row][index]).toString();
		}
		return result;
	}

	/**
	 * Also clears the shared lastInputTime, which ends any pending timeout for every row.
	 */
	private static void clearInput(int row) {
		tapCounts[row] = 0;
		lastKeys[row] = 0;
		lastInputTime = 0L;
	}

	/**
	 * The fields are joined with "/" and no zero padding, in year, month, day order.
	 */
	public static String formatDate(long time) {
		Calendar calendar;
		(calendar = Calendar.getInstance()).setTime(new Date(time));
		// The month is zero-based, so it is shifted by one, as in "2/3" for the third of February.
		return new StringBuffer().append(calendar.get(Calendar.YEAR)).append("/").append(
				1 + calendar.get(Calendar.MONTH)).append("/").append(calendar.get(Calendar.DAY_OF_MONTH))
				.toString();
	}

	/**
	 * Bit 0 is the least significant; for example, mask 5 has bits 0 and 2 set.
	 */
	public static boolean isBitSet(short mask, int bit) {
		if ((mask >> bit & 1) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Shifts by at most one turn of 16, so -1 becomes 15 and 16 becomes 0, but -17 becomes -1;
	 * callers must stay within -16 to 31.
	 */
	public static int wrapIndex(int index) {
		if (index < 0) {
			index += 16;
		} else if (index > 15) {
			index -= 16;
		}
		return index;
	}

	/**
	 * Drops one trailing character at a time and appends "..." until the text fits. The shortest
	 * form tried is the first character plus "...", and "" is returned if even that is too wide.
	 */
	public static String truncateText(ScreenPainter metrics, byte fontId,
			String text, int maxWidth) {
		if (ScreenPainter.getTextWidth(fontId, text) <= maxWidth) {
			return text;
		}
		String ellipsis = "...";
		for (int index = 0; index < text.length(); index++) {
			if (ScreenPainter.getTextWidth(fontId, new StringBuffer().append(
					text.substring(0, text.length() - index)).append(ellipsis)
					.toString()) <= maxWidth) {
				return new StringBuffer().append(
						text.substring(0, text.length() - index)).append(
						ellipsis).toString();
			}
		}
		return "";
	}

	public static int traceLine(int x0, int y0, int x1, int y1, int stop) {
		return traceLineSteps(x0, y0, x1, y1, stop, true);
	}

	/**
	 * Walks the line cell by cell along its longer axis. Each step adds the shorter delta to error
	 * and steps the shorter axis once error exceeds half the longer delta. The shorter coordinate
	 * is only ever incremented, so each branch starts from the endpoint where that coordinate is
	 * smaller. The walk ends when y equals stop or the end is passed, and the result is measured
	 * from x0 or y0. Example: from (0,0) to (4,2) with stop 1, error reaches 4 at x = 2, y becomes
	 * 1, and the result is 2.
	 */
	private static int traceLineSteps(int x0, int y0, int x1, int y1, int stop,
			boolean returnX) {
		int error = 0;
		int dx = Math.abs(x1 - x0);
		int dy = Math.abs(y1 - y0);
		int y;
		int x;
		if (dx > dy) {
			if (x0 < x1) {
				if (y0 < y1) {
					y = y0;
					int half = dx >> 1;
					x = x0 + 1;
					while (true) {
						// Without a stop hit, this branch ends with x at x1 + 1, so the result is
						// dx + 1.
						if (x > x1) {
							break;
						}
						if ((error += dy) > half) {
							y++;
							error -= dx;
						}
						if (y == stop) {
							break;
						}
						x++;
					}

				} else {
					y = y1;
					int half = dx >> 1;
					x = x1 - 1;
					while (true) {
						if (x <= x0) {
							break;
						}
						if ((error += dy) > half) {
							y++;
							error -= dx;
						}
						if (y == stop) {
							break;
						}
						x--;
					}
				}
			} else if (y0 < y1) {
				y = y0;
				int half = dx >> 1;
				x = x0 - 1;
				while (true) {
					if (x <= x1) {
						break;
					}
					if ((error += dy) > half) {
						y++;
						error -= dx;
					}
					if (y == stop) {
						break;
					}
					x--;
				}
			} else {
				y = y1;
				int half = dx >> 1;
				for (x = x1 + 1;x < x0; x++) {
					if ((error += dy) > half) {
						y++;
						error -= dx;
					}
					if (y == stop) {
						break;
					}
				}
			}
		} else if (x0 < x1) {
			if (y0 < y1) {
				x = x0;
				int half = dy >> 1;
				y = y0 + 1;
				while (true) {
					if (y > y1) {
						break;
					}
					if ((error += dx) > half) {
						x++;
						error -= dy;
					}
					if (y == stop) {
						break;
					}
					y++;
				}
			} else {
				x = x0;
				int half = dy >> 1;
				y = y0 - 1;
				while (true) {
					if (y <= y1) {
						break;
					}
					if ((error += dx) > half) {
						x++;
						error -= dy;
					}
					if (y == stop) {
						break;
					}
					y--;
				}
			}
		} else if (y0 < y1) {
			x = x1;
			int half = dy >> 1;
			y = y1 - 1;
			while (true) {
				if (y <= y0) {
					break;
				}
				if ((error += dx) > half) {
					x++;
					error -= dy;
				}
				if (y == stop) {
					break;
				}
				y--;
			}
		} else {
			x = x1;
			int half = dy >> 1;
			for (y = y1 + 1;y <= y0; y++) {
				if ((error += dx) > half) {
					x++;
					error -= dy;
				}
				if (y == stop) {
					break;
				}
			}
		}
		if (returnX) {
			return x - x0;
		}
		return y - y0;
	}

	private static final String[][] multiTapLetters = {{"0", " "}, {"1"},
			{"A", "B", "C", "2"}, {"D", "E", "F", "3"}, {"G", "H", "I", "4"},
			{"J", "K", "L", "5"}, {"M", "N", "O", "6"},
			{"P", "Q", "R", "S", "7"}, {"T", "U", "V", "8"},
			{"W", "X", "Y", "Z", "9"}};

	private static final String[][] digitLabels = {{"0"}, {"1"}, {"2"}, {"3"},
			{"4"}, {"5"}, {"6"}, {"7"}, {"8"}, {"9"}};

	public static PlayerProfile createRandomPlayer() {
		// The sex is the current time modulo 2, so 0 or 1.
		return initPlayer((byte) (System.currentTimeMillis() % 2L));
	}

	/**
	 * character is 0 or 9, depending on sex. Each trophies entry must already exist in the new
	 * PlayerProfile, because the loop only writes its tier and date.
	 */
	private static PlayerProfile initPlayer(byte sex) {
		PlayerProfile player;
		(player = new PlayerProfile()).sex = sex;
		player.character = (byte) (player.sex * 9);
		if (player.sex == 0) {
			player.name = Localizer.lookupString(235);
		} else {
			player.name = Localizer.lookupString(304);
		}
		player.ballWeight = 0;
		player.eye = 0;
		player.power = 8;
		player.spin = 7;
		player.control = 7;
		player.bonusPoints = 5;
		player.grade = 0;
		player.totalPins = 0L;
		player.matchCount = 0;
		player.nineBallsBest = 0;
		for (int index = 0; index < player.trophies.length; index++) {
			player.trophies[index].tier = -1;
			player.trophies[index].date = formatDate(System.currentTimeMillis());
		}
		// Up to 5 extra points are spread across power, spin, then control using time-based rolls,
		// and control absorbs the rest up to a cap of 10. For example, if power gains 2 and spin
		// gains 1, control gains the remaining 2 and becomes 9.
		byte remaining = 5;
		byte headroom = (byte) (10 - player.power);
		byte roll;
		// With power at 8, the roll is now % 3, that is 0 to 2, and it is used only when it is 1
		// or more.
		if (player.power < 10
				&& (roll = (byte) (System.currentTimeMillis() % (headroom + 1))) > 0
				&& roll < 5) {
			remaining = (byte) (5 - roll);
			player.power += roll;
		}
		byte headroom2 = (byte) (10 - player.spin);
		if (player.spin < 10) {
			// With spin at 7, the roll is 0 to 3, and it is applied only when it is below the
			// points still left, so at least one point is left for control.
			byte roll2 = (byte) (System.currentTimeMillis() % (headroom2 + 1));
			if (remaining > 0 && roll2 > 0 && roll2 < remaining) {
				remaining -= roll2;
				player.spin += roll2;
			}
		}
		if (remaining > 0) {
			player.control += remaining;
			if (player.control > 10) {
				player.control = 10;
			}
		}
		return player;
	}

	/**
	 * RecordStore exceptions, such as a store that does not exist, are passed on to the caller.
	 */
	public static void deleteRecord(String name) throws Exception {
		RecordStore.deleteRecordStore(name);
	}

}
