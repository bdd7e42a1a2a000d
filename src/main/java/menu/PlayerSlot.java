package menu;

import common.GameManager;
import common.GameUtil;
import common.PlayerProfile;
import common.Localizer;
import common.ScreenPainter;

/**
 * One saved player slot; its state lives in the record "pb2_player" plus the index, a fixed
 * 134-byte buffer.
 */
public final class PlayerSlot {
  public boolean bound = false;

  public int index;

  public PlayerProfile player = null;

  public boolean highlighted = false;

  public boolean warned = false;

  private String cachedName = "";

  public PlayerSlot(int index) {
    this.index = index;
    // The constructor loads first and then clears the marks, so highlight and warning never
    // survive a reload.
    this.load();
    this.clearMarks();
  }

  public final void clearMarks() {
    this.highlighted = false;
    this.warned = false;
  }

  public final void bind(PlayerProfile player) {
    this.bound = true;
    this.player = player;
    // The cached name is what gets written to storage, so a later change to player.name is not
    // saved until restoreName or a new bind.
    this.cachedName = player.name;
    this.save();
  }

  public final void unbind() {
    // The records are deleted before the fields are cleared, because delete needs this.player to
    // release its name-pool entry.
    this.delete();
    this.bound = false;
    this.highlighted = false;
    this.warned = false;
    this.player = null;
  }

  /**
   * Returns the x where the next slot starts, 27 pixels to the right.
   */
  public final int draw(ScreenPainter canvas, int x, int y, boolean sel, boolean showStatus) {
    final int lineHeight = (!GameUtil.smallScreen) ? 12 : 8;
    final int left = x;
    final int top = y;
    final int labelX = canvas.getCenterX() - 60;
    final int valueX = canvas.getCenterX() + 60;
    // Info panel top is 56 below the slot, or 47 on small screens.
    int infoY = top + 31 + 25;
    if (GameUtil.smallScreen) {
      infoY -= 9;
    }
    if (sel) {
      canvas.drawBorderedRect(left - 5, top - 5, 36, 40, 16775798, 16777215);
    }
    canvas.drawRectBorder(left - 2, top - 2, 30, 34, 4403494);
    canvas.drawRectBorder(left - 1, top - 1, 28, 32, 16777215);
    if (this.bound && this.player != null) {
      canvas.drawImage(
          GameManager.getInstance().getStage().faceImages[this.player.character], left, top, 20);
      if (this.highlighted || this.warned) {
        int color = 0;
        if (this.highlighted) {
          color = 16775798;
        }
        // Warned is checked after highlighted, so when both are set the warning colour wins.
        if (this.warned) {
          color = 16739179;
        }
        canvas.drawFramedBox(left + 25, top - 4, 8, 8, color, 2397371, true);
        canvas.drawTextAligned(Localizer.lookupString(340), left + 30, top - 2, (byte) 5, 3);
      }
    }
    if (sel) {
      if (this.bound && this.player != null) {
        canvas.drawLabeledGrid(Localizer.lookupString(339) + " " + (this.index + 1), 0,
            infoY, canvas.getWidth(), lineHeight * 7 + 10, left + 13);

        int rowY = infoY + lineHeight;
        canvas.drawTextLine(Localizer.lookupString(116), labelX, rowY, (byte) 1);
        canvas.drawTextAligned(this.player.name, valueX, rowY, (byte) 1, 24);

        if (showStatus) {
          rowY += lineHeight;
          canvas.drawTextLine(Localizer.lookupString(125), labelX, rowY, (byte) 1);
          // The grade value indexes a run of strings starting at 130, so it must stay within that
          // run.
          canvas.drawTextAligned(Localizer.lookupString(130 + this.player.grade), valueX, rowY,
              (byte) 1, 24);
        }

        rowY += lineHeight;
        canvas.drawTextLine(Localizer.lookupString(127), labelX, rowY, (byte) 1);
        canvas.drawTextAligned(Integer.toString(this.player.getOverall()), valueX, rowY, (byte) 1, 24);

        rowY += lineHeight;
        canvas.drawTextLine(Localizer.lookupString(107), labelX, rowY, (byte) 1);
        canvas.drawTextAligned(Integer.toString(this.player.power), valueX, rowY, (byte) 1, 24);

        rowY += lineHeight;
        canvas.drawTextLine(Localizer.lookupString(108), labelX, rowY, (byte) 1);
        canvas.drawTextAligned(Integer.toString(this.player.spin), valueX, rowY, (byte) 1, 24);

        rowY += lineHeight;
        canvas.drawTextLine(Localizer.lookupString(109), labelX, rowY, (byte) 1);
        canvas.drawTextAligned(Integer.toString(this.player.control), valueX, rowY, (byte) 1, 24);
      } else {
        canvas.drawTextAligned("- " + Localizer.lookupString(341) + " -",
            canvas.getCenterX(), infoY + 10, (byte) 1, 3);
      }
    }

    return x + 27;
  }

  private boolean load() {
    // A missing record leaves the slot at its defaults: unbound, no player.
    byte[] images = GameUtil.loadRecord("pb2_player" + this.index, 134);
    if (images != null) {
      this.readFrom(images);
    } else {
      return false;
    }
    return true;
  }

  public final void save() {
    byte[] images = new byte[134];
    final int length = this.writeTo(images, true);
    if (length > 0) {
      GameUtil.saveRecord("pb2_player" + this.index, images, 134);
    }
  }

  /**
   * Each delete is wrapped on its own so that one missing record does not stop removal of the
   * others.
   */
  private void delete() {
    try {
      GameUtil.deleteRecord("pb2_player" + this.index);
    } catch (Exception e) {}

    try {
      GameUtil.deleteRecord("tournament" + this.index);
    } catch (Exception e) {}

    try {
      GameUtil.deleteRecord("mission" + this.index);
    } catch (Exception e) {}

    byte images[];
    // Only names taken from the pool (nameSource 1) are returned to it, by zeroing their byte in
    // the 90-byte namePool record.
    if (this.player != null &&
        this.player.nameSource == 1 &&
        (images = GameUtil.loadRecord("namePool", 90)) != null) {
      images[GameManager.getInstance().namePool.findName(this.player.name)] = 0;
      GameUtil.saveRecord("namePool", images, 90);
    }
  }

  public final void restoreName() {
    this.player.name = this.cachedName;
  }

  // Record layout: bound flag, name source, name length, 8 name bytes,
  // single-byte attributes, counters, then the fixed-size entries.
  private void readFrom(byte[] images) {
    int i = 0;
    if (images != null) {
      this.bound = images[i++] != 0;
    }
    // An unbound record stops after the first byte; the rest of the buffer is ignored.
    if (this.bound) {
      if (this.player == null) {
        this.player = new PlayerProfile();
      }
      this.player.nameSource = images[i++];
      final byte nameLength = images[i++];
      byte[] nameBytes;
      GameUtil.copyBytes(nameBytes = new byte[8], 0, images, i, 8);
      i += 8;
      // Only nameLength bytes of the 8 are used; a length over 8 would throw.
      this.player.name = new String(nameBytes, 0, nameLength);
      this.cachedName = this.player.name;
      this.player.character = images[i++];
      this.player.ballWeight = images[i++];
      this.player.sex = images[i++];
      this.player.eye = images[i++];
      this.player.power = images[i++];
      this.player.spin = images[i++];
      this.player.control = images[i++];
      this.player.bonusPoints = images[i++];

      this.player.matchCount = GameUtil.readInt(images, i);
      i += 4;
      this.player.totalPins = GameUtil.readLong(images, i);
      i += 8;
      this.player.injuryDuration = GameUtil.readInt(images, i);
      i += 4;
      this.player.grade = images[i++];

      this.player.trainingCount = GameUtil.readLong(images, i);
      i += 8;

      this.player.score200Best = GameUtil.readInt(images, i);
      i += 4;

      this.player.nineBallsBest = GameUtil.readInt(images, i);
      i += 4;
      this.player.highScore = GameUtil.readInt(images, i);
      i += 4;
      // Each entry always takes 11 bytes, a state byte plus a 10-byte label, even when the state
      // is -1 and the label is left unchanged.
      for (int j = 0; j < this.player.trophies.length; ++j) {
        this.player.trophies[j].tier = images[i++];
        if (this.player.trophies[j].tier != -1) {
          byte[] labelBytes;
          GameUtil.copyBytes(labelBytes = new byte[10], 0, images, i, 10);
          this.player.trophies[j].date = new String(labelBytes).trim();
        }
        i += 10;
      }
    }
  }

  private int writeTo(byte[] images, boolean bind) {
    // writeTo also sets bound, so calling it with false marks the slot unbound.
    this.bound = bind;
    if (bind && this.player != null) {
      int i = 0;
      images[i++] = 1;
      images[i++] = this.player.nameSource;

      images[i++] = (byte) this.cachedName.length();
      // The name goes at fixed offset 3, right after the three header bytes; at most 8 bytes
      // are copied.
      GameUtil.copyBytes(images, 3, this.cachedName.getBytes(), 0, 8);
      i += 8;

      images[i++] = this.player.character;
      images[i++] = this.player.ballWeight;
      images[i++] = this.player.sex;
      images[i++] = this.player.eye;
      images[i++] = this.player.power;
      images[i++] = this.player.spin;
      images[i++] = this.player.control;
      images[i++] = this.player.bonusPoints;

      i += GameUtil.writeInt(images, i, this.player.matchCount);
      i += GameUtil.writeLong(images, i, this.player.totalPins);
      i += GameUtil.writeInt(images, i, this.player.injuryDuration);
      images[i++] = this.player.grade;
      i += GameUtil.writeLong(images, i, this.player.trainingCount);

      i += GameUtil.writeInt(images, i, this.player.score200Best);
      i += GameUtil.writeInt(images, i, this.player.nineBallsBest);
      i += GameUtil.writeInt(images, i, this.player.highScore);
      for (int j = 0; j < this.player.trophies.length; ++j) {
        images[i++] = this.player.trophies[j].tier;
        if (this.player.trophies[j].tier != -1) {
          GameUtil.copyBytes(images, i, this.player.trophies[j].date.getBytes(), 0, 10);
        }
        i += 10;
      }

      return i;
    } else {
      // An unbound or empty slot produces an all-zero buffer whose length is still reported, so
      // save writes it anyway.
      int i;
      for (i = 0; i < images.length; ++i) {
        images[i] = 0;
      }
      return i;
    }
  }
}
