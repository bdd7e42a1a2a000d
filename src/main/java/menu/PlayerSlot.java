/*
 * Keeps one numbered profile slot, stores it as a 134-byte record named after the slot index, and
 * draws the slot's face tile plus a stats panel when it is selected. The constructor loads any
 * saved record. bind attaches a profile and saves it, and unbind deletes this index's player,
 * tournament and mission records before clearing the slot. readFrom and writeTo must keep the same
 * field order, since the reader walks fixed offsets. cachedName holds the name as last loaded or
 * bound; it is the name written to storage, and restoreName copies it back onto the profile.
 */
package menu;

import common.GameManager;
import common.GameUtil;
import common.PlayerProfile;
import common.Localizer;
import common.ScreenPainter;

public final class PlayerSlot {
  /**
   * Set by readFrom from byte 0, forced by writeTo to its argument, and cleared by unbind.
   */
  public boolean bound = false;

  /**
   * Used in every record name and shown to the user as index + 1.
   */
  public int index;

  public PlayerProfile player = null;

  /**
   * Read only by draw for the corner marker. The constructor and unbind clear it.
   */
  public boolean firstPick = false;

  public boolean secondPick = false;

  private String cachedName = "";

  public PlayerSlot(int index) {
    this.index = index;
    // The constructor loads first and then clears the marks, so firstPick and secondPick never
    // survive a reload.
    this.load();
    this.clearMarks();
  }

  public final void clearMarks() {
    this.firstPick = false;
    this.secondPick = false;
  }

  public final void bind(PlayerProfile player) {
    this.bound = true;
    this.player = player;
    // The name is cached before save because writeTo writes cachedName, not player.name.
    this.cachedName = player.name;
    this.save();
  }

  public final void unbind() {
    // delete runs before player is cleared, because it reads player.nameSource and player.name.
    this.delete();
    this.bound = false;
    this.firstPick = false;
    this.secondPick = false;
    this.player = null;
  }

  public final int draw(ScreenPainter painter, int x, int y, boolean selected, boolean showGrade) {
    final int lineHeight = (!GameUtil.smallScreen) ? 12 : 8;
    final int left = x;
    final int top = y;
    final int labelX = painter.getCenterX() - 60;
    final int valueX = painter.getCenterX() + 60;
    // The panel starts 56 pixels below the tile, or 47 on small screens.
    int infoY = top + 31 + 25;
    if (GameUtil.smallScreen) {
      infoY -= 9;
    }
    if (selected) {
      // The highlight is drawn before the two frames, so the frames stay visible on top of it.
      painter.drawBorderedRect(left - 5, top - 5, 36, 40, 16775798, 16777215);
    }
    painter.drawRectBorder(left - 2, top - 2, 30, 34, 4403494);
    painter.drawRectBorder(left - 1, top - 1, 28, 32, 16777215);
    if (this.bound && this.player != null) {
      painter.drawImage(
          GameManager.getInstance().getStage().faceImages[this.player.character], left, top, 20);
      if (this.firstPick || this.secondPick) {
        int color = 0;
        if (this.firstPick) {
          color = 16775798;
        }
        // SecondPick is checked after firstPick, so when both are set the second colour wins.
        if (this.secondPick) {
          color = 16739179;
        }
        painter.drawFramedBox(left + 25, top - 4, 8, 8, color, 2397371, true);
        painter.drawTextAligned(Localizer.lookupString(340), left + 30, top - 2, (byte) 5, 3);
      }
    }
    if (selected) {
      if (this.bound && this.player != null) {
        // The panel is lineHeight * 7 + 10 high, which is 94 pixels with 12-pixel lines.
        painter.drawLabeledGrid(Localizer.lookupString(339) + " " + (this.index + 1), 0,
            infoY, painter.getWidth(), lineHeight * 7 + 10, left + 13);

        int rowY = infoY + lineHeight;
        painter.drawTextLine(Localizer.lookupString(116), labelX, rowY, (byte) 1);
        painter.drawTextAligned(this.player.name, valueX, rowY, (byte) 1, 24);

        if (showGrade) {
          rowY += lineHeight;
          painter.drawTextLine(Localizer.lookupString(125), labelX, rowY, (byte) 1);
          // The grade value indexes a run of strings starting at 130, so it must stay within that
          // run.
          painter.drawTextAligned(Localizer.lookupString(130 + this.player.grade), valueX, rowY,
              (byte) 1, 24);
        }

        rowY += lineHeight;
        painter.drawTextLine(Localizer.lookupString(127), labelX, rowY, (byte) 1);
        painter.drawTextAligned(Integer.toString(this.player.getOverall()), valueX, rowY, (byte) 1, 24);

        rowY += lineHeight;
        painter.drawTextLine(Localizer.lookupString(107), labelX, rowY, (byte) 1);
        painter.drawTextAligned(Integer.toString(this.player.power), valueX, rowY, (byte) 1, 24);

        rowY += lineHeight;
        painter.drawTextLine(Localizer.lookupString(108), labelX, rowY, (byte) 1);
        painter.drawTextAligned(Integer.toString(this.player.spin), valueX, rowY, (byte) 1, 24);

        rowY += lineHeight;
        painter.drawTextLine(Localizer.lookupString(109), labelX, rowY, (byte) 1);
        painter.drawTextAligned(Integer.toString(this.player.control), valueX, rowY, (byte) 1, 24);
      } else {
        painter.drawTextAligned("- " + Localizer.lookupString(341) + " -",
            painter.getCenterX(), infoY + 10, (byte) 1, 3);
      }
    }

    // Returns x moved 27 pixels right, as the next drawing position.
    return x + 27;
  }

  private boolean load() {
    // A null result means nothing is saved, and the slot keeps its defaults with bound false.
    byte[] data = GameUtil.loadRecord("pb2_player" + this.index, 134);
    if (data != null) {
      this.readFrom(data);
    } else {
      return false;
    }
    return true;
  }

  public final void save() {
    byte[] data = new byte[134];
    // With no player, the buffer is zero-filled and still saved, and readFrom then reads byte 0 as
    // unbound.
    final int length = this.writeTo(data, true);
    if (length > 0) {
      GameUtil.saveRecord("pb2_player" + this.index, data, 134);
    }
  }

  private void delete() {
    // Each deletion has its own try, so a missing record does not stop the later ones.
    try {
      GameUtil.deleteRecord("pb2_player" + this.index);
    } catch (Exception e) {}

    try {
      GameUtil.deleteRecord("tournament" + this.index);
    } catch (Exception e) {}

    try {
      GameUtil.deleteRecord("mission" + this.index);
    } catch (Exception e) {}

    byte data[];
    // Only names with nameSource 1 are released: the pool byte at findName's index is zeroed and
    // the 90-byte record is saved back.
    if (this.player != null &&
        this.player.nameSource == 1 &&
        (data = GameUtil.loadRecord("namePool", 90)) != null) {
      data[GameManager.getInstance().namePool.findName(this.player.name)] = 0;
      GameUtil.saveRecord("namePool", data, 90);
    }
  }

  public final void restoreName() {
    this.player.name = this.cachedName;
  }

  // Record layout: bound flag, name source, name length, 8 name bytes,
  // single-byte attributes, counters, then the fixed-size entries.
  private void readFrom(byte[] data) {
    int i = 0;
    if (data != null) {
      // Byte 0 decides whether any profile data follows.
      this.bound = data[i++] != 0;
    }
    if (this.bound) {
      // An existing profile object is reused and overwritten field by field.
      if (this.player == null) {
        this.player = new PlayerProfile();
      }
      this.player.nameSource = data[i++];
      final byte nameLength = data[i++];
      byte[] nameBytes;
      GameUtil.copyBytes(nameBytes = new byte[8], 0, data, i, 8);
      i += 8;
      // Only the first nameLength bytes of the 8-byte field are decoded, using the platform
      // default charset.
      this.player.name = new String(nameBytes, 0, nameLength);
      this.cachedName = this.player.name;
      this.player.character = data[i++];
      this.player.ballWeight = data[i++];
      this.player.sex = data[i++];
      this.player.eye = data[i++];
      this.player.power = data[i++];
      this.player.spin = data[i++];
      this.player.control = data[i++];
      this.player.bonusPoints = data[i++];

      // Counters begin at offset 19 after 11 header and name bytes and 8 single-byte attributes.
      // By these offsets 56 bytes come before the trophies, which leaves 78 bytes, room for seven
      // 11-byte trophy entries.
      this.player.matchCount = GameUtil.readInt(data, i);
      i += 4;
      this.player.totalPins = GameUtil.readLong(data, i);
      i += 8;
      this.player.injuryDuration = GameUtil.readInt(data, i);
      i += 4;
      this.player.grade = data[i++];

      this.player.trainingCount = GameUtil.readLong(data, i);
      i += 8;

      this.player.score200Best = GameUtil.readInt(data, i);
      i += 4;

      this.player.nineBallsBest = GameUtil.readInt(data, i);
      i += 4;
      this.player.highScore = GameUtil.readInt(data, i);
      i += 4;
      // Each trophy takes a tier byte and then a 10-byte date field. With tier -1 the field is
      // skipped, but the offset still advances by 10.
      for (int j = 0; j < this.player.trophies.length; ++j) {
        this.player.trophies[j].tier = data[i++];
        if (this.player.trophies[j].tier != -1) {
          byte[] labelBytes;
          GameUtil.copyBytes(labelBytes = new byte[10], 0, data, i, 10);
          // trim removes the padding left in the fixed-width field.
          this.player.trophies[j].date = new String(labelBytes).trim();
        }
        i += 10;
      }
    }
  }

  private int writeTo(byte[] data, boolean bind) {
    this.bound = bind;
    if (bind && this.player != null) {
      int i = 0;
      data[i++] = 1;
      data[i++] = this.player.nameSource;

      // The header is 1 for bound, then nameSource, then the name length.
      data[i++] = (byte) this.cachedName.length();
      // The name goes at fixed offset 3, right after the three header bytes; at most 8 bytes
      // are copied.
      GameUtil.copyBytes(data, 3, this.cachedName.getBytes(), 0, 8);
      // Moves i from 3 to 11 to match the fixed name field.
      i += 8;

      data[i++] = this.player.character;
      data[i++] = this.player.ballWeight;
      data[i++] = this.player.sex;
      data[i++] = this.player.eye;
      data[i++] = this.player.power;
      data[i++] = this.player.spin;
      data[i++] = this.player.control;
      data[i++] = this.player.bonusPoints;

      // writeInt and writeLong return the number of bytes they wrote, which keeps i in step with
      // the reader's +4 and +8.
      i += GameUtil.writeInt(data, i, this.player.matchCount);
      i += GameUtil.writeLong(data, i, this.player.totalPins);
      i += GameUtil.writeInt(data, i, this.player.injuryDuration);
      data[i++] = this.player.grade;
      i += GameUtil.writeLong(data, i, this.player.trainingCount);

      i += GameUtil.writeInt(data, i, this.player.score200Best);
      i += GameUtil.writeInt(data, i, this.player.nineBallsBest);
      i += GameUtil.writeInt(data, i, this.player.highScore);
      for (int j = 0; j < this.player.trophies.length; ++j) {
        data[i++] = this.player.trophies[j].tier;
        if (this.player.trophies[j].tier != -1) {
          GameUtil.copyBytes(data, i, this.player.trophies[j].date.getBytes(), 0, 10);
        }
        i += 10;
      }

      // Returns the number of bytes used.
      return i;
    } else {
      int i;
      // The unbound or player-less case zeroes the whole buffer and returns its length.
      for (i = 0; i < data.length; ++i) {
        data[i] = 0;
      }
      return i;
    }
  }
}
