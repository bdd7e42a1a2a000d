package menu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import common.GameManager;
import common.GameUtil;
import common.PlayerProfile;

/**
 * The tournament bracket that ShopMenu shows and plays through: 16 entrants (the current player
 * and 15 computer bowlers) over four rounds, kept in the record "tournament" plus the player's
 * slot index so that it can be continued after a restart.
 */
public final class MenuController {
	/** The player's entry. */
	public int cursor;
	/** The entrants; null while no tournament is loaded. */
	public Entry[] items;
	/** The tier (0-3) of the tournament. */
	public byte mode;

	/**
	 * Starts a new draw at tier mode for the current player: every entrant enters at the given
	 * round (0 is the first) and the bracket is saved.
	 */
	public final void setLevel(byte round) {
		GameManager game = GameManager.getInstance();
		items = new Entry[16];
		cursor = GameManager.nextPositiveRandom() % items.length;
		for (int i = 0; i < items.length; i++) {
			items[i] = new Entry();
			items[i].item = (i == cursor) ? game.primarySlot : createEntrant();
			items[i].depth = round;
		}
		pairRound(round);
		save();
	}

	/**
	 * The entry in position n among those that reached the given round, or -1 while that match is
	 * not decided.
	 */
	public final int getIndex(int level, int n) {
		for (int i = n << level; i < (n + 1) << level; i++) {
			if (items[i].depth >= level)
				return i;
		}
		return -1;
	}

	/**
	 * Ends the player's current round: 1 after a win, 2 after a loss. The other matches of the
	 * round are decided at random and the next round is paired. Winning the final adds the
	 * tier's trophy to the player; a tournament that is over is no longer kept.
	 */
	public final void setMode(byte result) {
		int round = items[cursor].depth;
		int opponent = items[cursor].levels[round].index;
		advance(result == 1 ? cursor : opponent, round);
		for (int n = 0; n < (items.length >> round); n += 2) {
			if (n == ((cursor >> round) & ~1))
				continue;
			int a = getIndex(round, n);
			int b = getIndex(round, n + 1);
			advance((GameManager.nextPositiveRandom() % 2 == 0) ? a : b, round);
		}
		if (result == 1 && round < 3) {
			pairRound(round + 1);
			save();
			return;
		}
		if (result == 1) {
			PlayerProfile player = items[cursor].item;
			for (int i = 0; i < player.trophies.length; i++) {
				if (player.trophies[i].tier == -1) {
					player.trophies[i].tier = mode;
					player.trophies[i].date = GameUtil.formatDate(System.currentTimeMillis());
					break;
				}
			}
		}
		delete();
	}

	/**
	 * Drops the tournament and its saved record.
	 */
	public final void clearSelection() {
		items = null;
		delete();
	}

	/**
	 * Loads the current player's saved tournament; false when there is none.
	 */
	public final boolean hasSelection() {
		items = null;
		byte[] data = GameUtil.loadRecord(recordName(), 0);
		if (data == null)
			return false;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			mode = in.readByte();
			cursor = in.readByte();
			Entry[] entries = new Entry[16];
			for (int i = 0; i < entries.length; i++) {
				Entry entry = entries[i] = new Entry();
				entry.depth = in.readByte();
				for (int l = 0; l < entry.levels.length; l++) {
					entry.levels[l].index = in.readByte();
					entry.levels[l].flag = in.readByte();
					entry.levels[l].side = in.readByte();
				}
				if (i == cursor) {
					entry.item = GameManager.getInstance().primarySlot;
					continue;
				}
				PlayerProfile item = entry.item = GameUtil.createRandomPlayer();
				item.name = in.readUTF();
				item.character = in.readByte();
				item.sex = in.readByte();
				item.ballWeight = in.readByte();
				item.power = in.readByte();
				item.spin = in.readByte();
				item.control = in.readByte();
				item.grade = in.readByte();
				item.nineBallsBest = in.readInt();
			}
			items = entries;
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	private void advance(int winner, int round) {
		items[winner].levels[round].flag = 1;
		if (round < 3)
			items[winner].depth = (byte) (round + 1);
	}

	// Each entrant of the round meets the one that reached it in the neighbouring position.
	private void pairRound(int round) {
		for (int i = 0; i < items.length; i++) {
			if (items[i].depth != round)
				continue;
			items[i].levels[round].index = (byte) getIndex(round, (i >> round) ^ 1);
			items[i].levels[round].side = (byte) ((i >> round) & 1);
		}
	}

	// A computer bowler of this tier: the random profile with a random face of its gender.
	private PlayerProfile createEntrant() {
		PlayerProfile item = GameUtil.createRandomPlayer();
		item.character = (byte) (item.sex * 9 + GameManager.nextPositiveRandom() % 9);
		item.grade = mode;
		return item;
	}

	private void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte(mode);
			out.writeByte(cursor);
			for (int i = 0; i < items.length; i++) {
				Entry entry = items[i];
				out.writeByte(entry.depth);
				for (int l = 0; l < entry.levels.length; l++) {
					out.writeByte(entry.levels[l].index);
					out.writeByte(entry.levels[l].flag);
					out.writeByte(entry.levels[l].side);
				}
				if (i == cursor)
					continue;
				PlayerProfile item = entry.item;
				out.writeUTF(item.name);
				out.writeByte(item.character);
				out.writeByte(item.sex);
				out.writeByte(item.ballWeight);
				out.writeByte(item.power);
				out.writeByte(item.spin);
				out.writeByte(item.control);
				out.writeByte(item.grade);
				out.writeInt(item.nineBallsBest);
			}
			byte[] data = bytes.toByteArray();
			GameUtil.saveRecord(recordName(), data, data.length);
		} catch (Exception e) {
		}
	}

	private void delete() {
		try {
			GameUtil.deleteRecord(recordName());
		} catch (Exception e) {
		}
	}

	private String recordName() {
		return "tournament" + GameManager.getInstance().currentPanelRef().index;
	}

	/** One entrant: its profile, the round it has reached and its match in each round. */
	public static final class Entry {
		public PlayerProfile item;
		public byte depth;
		public Level[] levels = new Level[4];

		public Entry() {
			for (int i = 0; i < levels.length; i++)
				levels[i] = new Level();
		}
	}

	/** An entrant's match in one round: the opponent, 1 once won, and the side its line goes. */
	public static final class Level {
		public byte index;
		public byte flag;
		public byte side;
	}
}
