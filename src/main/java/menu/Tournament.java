package menu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import common.GameManager;
import common.GameUtil;
import common.PlayerProfile;

/**
 * The tournament bracket that BracketMenu shows and plays through: 16 entrants (the current player
 * and 15 computer bowlers) over four rounds, kept in the record "tournament" plus the player's
 * slot index so that it can be continued after a restart.
 */
public final class Tournament {
	/** The player's entry. */
	public int playerIndex;
	/** The entrants; null while no tournament is loaded. */
	public Entry[] entrants;
	/** The tier (0-3) of the tournament. */
	public byte tier;

	/**
	 * Starts a new draw at this tier for the current player: every entrant enters at the given
	 * round (0 is the first) and the bracket is saved.
	 */
	public final void start(byte round) {
		GameManager game = GameManager.getInstance();
		entrants = new Entry[16];
		playerIndex = GameManager.nextPositiveRandom() % entrants.length;
		for (int i = 0; i < entrants.length; i++) {
			entrants[i] = new Entry();
			entrants[i].player = (i == playerIndex) ? game.primarySlot : createEntrant();
			entrants[i].depth = round;
		}
		pairRound(round);
		save();
	}

	/**
	 * The entry in position n among those that reached the given round, or -1 while that match is
	 * not decided.
	 */
	public final int entrantAt(int round, int n) {
		for (int i = n << round; i < (n + 1) << round; i++) {
			if (entrants[i].depth >= round)
				return i;
		}
		return -1;
	}

	/**
	 * Ends the player's current round: 1 after a win, 2 after a loss. The other matches of the
	 * round are decided at random and the next round is paired. Winning the final adds the
	 * tier's trophy to the player; a tournament that is over is no longer kept.
	 */
	public final void endRound(byte result) {
		int round = entrants[playerIndex].depth;
		int opponent = entrants[playerIndex].matches[round].opponent;
		advance(result == 1 ? playerIndex : opponent, round);
		for (int n = 0; n < (entrants.length >> round); n += 2) {
			if (n == ((playerIndex >> round) & ~1))
				continue;
			int a = entrantAt(round, n);
			int b = entrantAt(round, n + 1);
			advance((GameManager.nextPositiveRandom() % 2 == 0) ? a : b, round);
		}
		if (result == 1 && round < 3) {
			pairRound(round + 1);
			save();
			return;
		}
		if (result == 1) {
			PlayerProfile player = entrants[playerIndex].player;
			for (int i = 0; i < player.trophies.length; i++) {
				if (player.trophies[i].tier == -1) {
					player.trophies[i].tier = tier;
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
	public final void clear() {
		entrants = null;
		delete();
	}

	/**
	 * Loads the current player's saved tournament; false when there is none.
	 */
	public final boolean load() {
		entrants = null;
		byte[] data = GameUtil.loadRecord(recordName(), 0);
		if (data == null)
			return false;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			tier = in.readByte();
			playerIndex = in.readByte();
			Entry[] entries = new Entry[16];
			for (int i = 0; i < entries.length; i++) {
				Entry entry = entries[i] = new Entry();
				entry.depth = in.readByte();
				for (int l = 0; l < entry.matches.length; l++) {
					entry.matches[l].opponent = in.readByte();
					entry.matches[l].won = in.readByte();
					entry.matches[l].side = in.readByte();
				}
				if (i == playerIndex) {
					entry.player = GameManager.getInstance().primarySlot;
					continue;
				}
				PlayerProfile item = entry.player = GameUtil.createRandomPlayer();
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
			entrants = entries;
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	private void advance(int winner, int round) {
		entrants[winner].matches[round].won = 1;
		if (round < 3)
			entrants[winner].depth = (byte) (round + 1);
	}

	// Each entrant of the round meets the one that reached it in the neighbouring position.
	private void pairRound(int round) {
		for (int i = 0; i < entrants.length; i++) {
			if (entrants[i].depth != round)
				continue;
			entrants[i].matches[round].opponent = (byte) entrantAt(round, (i >> round) ^ 1);
			entrants[i].matches[round].side = (byte) ((i >> round) & 1);
		}
	}

	// A computer bowler of this tier: the random profile with a random face of its gender.
	private PlayerProfile createEntrant() {
		PlayerProfile item = GameUtil.createRandomPlayer();
		item.character = (byte) (item.sex * 9 + GameManager.nextPositiveRandom() % 9);
		item.grade = tier;
		return item;
	}

	private void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte(tier);
			out.writeByte(playerIndex);
			for (int i = 0; i < entrants.length; i++) {
				Entry entry = entrants[i];
				out.writeByte(entry.depth);
				for (int l = 0; l < entry.matches.length; l++) {
					out.writeByte(entry.matches[l].opponent);
					out.writeByte(entry.matches[l].won);
					out.writeByte(entry.matches[l].side);
				}
				if (i == playerIndex)
					continue;
				PlayerProfile item = entry.player;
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
		public PlayerProfile player;
		public byte depth;
		public Match[] matches = new Match[4];

		public Entry() {
			for (int i = 0; i < matches.length; i++)
				matches[i] = new Match();
		}
	}

	/** An entrant's match in one round: the opponent, 1 once won, and the side its line goes. */
	public static final class Match {
		public byte opponent;
		public byte won;
		public byte side;
	}
}
