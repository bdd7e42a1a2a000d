#!/usr/bin/env python3
"""Regenerates the placeholder art and the plain data files under src/main/resources.

Python 3 standard library only; the output is the same on every run.

Everything here is a stand-in: each PNG is one flat colour (or flat shapes of one colour on a
transparent ground where the code draws the image over something else), sized and cut the way
the drawing code expects on the 176x220 canvas. No drawings, no text.

Files written (paths as the code opens them, relative to the classpath root):
  images  see IMAGES / sheets below, pins/00.png .. pins/48.png, face0.png .. face17.png
  tables  lane_mark.dat power.dat spin.dat arrows.dat scorelayout.dat balls.dat scorebox.dat
          scoremark.dat  (format read by common.GameImages.loadSegments)
  motions pinmotions.cif (format read by unnamed.AnimationSet / RecordList)
  events  event.doi (format read by common.EventDoiFile)

Usage: python3 tools/mkres.py [output-dir]   (default: src/main/resources next to tools/)
"""

import math
import os
import struct
import sys
import zlib

W, H = 176, 220  # the canvas the layout is worked out for

TRANSPARENT = (0, 0, 0, 0)


def rgb(c):
    return ((c >> 16) & 255, (c >> 8) & 255, c & 255, 255)


# ---------------------------------------------------------------------------------------------
# PNG writing (8-bit RGBA, filter 0 on every row)

def png_bytes(width, height, pixels):
    """pixels: list of rows, each a list of (r, g, b, a)."""
    def chunk(kind, data):
        body = kind + data
        return struct.pack(">I", len(data)) + body + struct.pack(">I", zlib.crc32(body) & 0xFFFFFFFF)

    raw = bytearray()
    for row in pixels:
        raw.append(0)
        for px in row:
            raw.extend(px)
    ihdr = struct.pack(">IIBBBBB", width, height, 8, 6, 0, 0, 0)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", ihdr)
            + chunk(b"IDAT", zlib.compress(bytes(raw), 9)) + chunk(b"IEND", b""))


class Canvas:
    def __init__(self, width, height, fill=TRANSPARENT):
        self.w, self.h = width, height
        self.px = [[fill] * width for _ in range(height)]

    def rect(self, x, y, w, h, colour):
        for yy in range(max(0, y), min(self.h, y + h)):
            for xx in range(max(0, x), min(self.w, x + w)):
                self.px[yy][xx] = colour

    def ellipse(self, x, y, w, h, colour):
        """Filled ellipse inscribed in the box (pixel centres tested)."""
        cx, cy, rx, ry = x + w / 2.0, y + h / 2.0, w / 2.0, h / 2.0
        for yy in range(max(0, y), min(self.h, y + h)):
            for xx in range(max(0, x), min(self.w, x + w)):
                dx, dy = (xx + 0.5 - cx) / rx, (yy + 0.5 - cy) / ry
                if dx * dx + dy * dy <= 1.0:
                    self.px[yy][xx] = colour

    def capsule(self, ax, ay, bx, by, radius, colour):
        """Flat bar of one colour: every pixel whose centre lies within radius of segment a-b.
        Returns the bounding box (x1, y1, x2, y2) of the pixels set, x2/y2 exclusive."""
        vx, vy = bx - ax, by - ay
        vv = vx * vx + vy * vy
        box = [self.w, self.h, 0, 0]
        for yy in range(self.h):
            for xx in range(self.w):
                px, py = xx + 0.5, yy + 0.5
                t = 0.0 if vv == 0 else max(0.0, min(1.0, ((px - ax) * vx + (py - ay) * vy) / vv))
                qx, qy = ax + t * vx - px, ay + t * vy - py
                if qx * qx + qy * qy <= radius * radius:
                    self.px[yy][xx] = colour
                    box = [min(box[0], xx), min(box[1], yy), max(box[2], xx + 1), max(box[3], yy + 1)]
        return tuple(box)

    def png(self):
        return png_bytes(self.w, self.h, self.px)


def flat(width, height, colour):
    return Canvas(width, height, rgb(colour))


def clear(width, height):
    return Canvas(width, height)


# ---------------------------------------------------------------------------------------------
# Segment tables (common.GameImages.loadSegments): bytes 0-1 unused, byte 2 = record count
# (signed, <= 127), bytes 3-6 = one width flag per field (1 = one signed byte, anything else =
# two bytes low byte first), then count records of four fields. The readers use the fields as
# x, y, width, height of a region of the matching sheet.

FIELD_FLAGS = (2, 2, 2, 2)  # every field stored as a 2-byte little-endian short


def dat_bytes(records):
    assert 0 < len(records) <= 127
    out = bytearray([0, 0, len(records)])
    out.extend(FIELD_FLAGS)
    for rec in records:
        assert len(rec) == 4
        for value in rec:
            out.extend(struct.pack("<h", value))
    return bytes(out)


# ---------------------------------------------------------------------------------------------
# Colours (flat placeholders only)

WOOD = 0xC08850        # lane.png, approach view
WOOD_DECK = 0xB07840   # lane2.png, pin deck view
PIN = 0xD8D8D8         # pins, light grey
BALL = 0x203080        # balls, dark blue
CELL = 0x304060        # score cells
BOARD = 0x205030       # score board
STRIKE, SPARE, GUTTER, SPARE_TEXT = 0xD04040, 0x4070D0, 0x909090, 0x505050
YELLOW, ORANGE = 0xF0D020, 0xF09020

# ---------------------------------------------------------------------------------------------
# Sheets and their tables. Each table lists (x, y, width, height); the sheet is drawn so that
# every region lies inside it.

# lane_mark.png / lane_mark.dat: the small pin diagram and ball icons over the lane
# (BowlingGame drawPinsBottom -> [0], drawPins -> [1], drawBallsThrown -> [2]; the code also
# cuts (0,0,3,15) in drawAimFlags and (0,17,4,3) in the compact layout).
LANE_MARK = [(0, 0, 3, 15), (4, 0, 3, 3), (0, 17, 6, 6)]
LANE_MARK_SIZE = (10, 23)

# power.png / power.dat: SwingMeter.drawPowerBar reads [1] and [2] only for their size
# difference (dx = 1, dy = 2 fit the 8x99 gauge it fills itself); [0] is the gauge back.
POWER = [(0, 0, 12, 105), (12, 0, 10, 103), (22, 0, 8, 99)]
POWER_SIZE = (30, 105)

# spin.png / spin.dat: [1] is the 34x34 ball at the bottom of the throw screen (drawPlayer,
# drawAimDots; the code repaints a 34x34 slide for it and draws the finger-hole dots on it);
# [0] is read only for the label position above it.
SPIN = [(0, 0, 34, 12), (0, 0, 34, 34)]
SPIN_SIZE = (34, 34)

# arrows.png / arrows.dat: the release marker on the swing arc, two animation frames
# (SwingMeter.drawIndicator, drawSwing); [0] is also the region BowlingGame.drawAim cuts.
ARROWS = [(0, 0, 9, 12), (10, 0, 9, 12)]
ARROWS_SIZE = (19, 12)

# balls.png / balls.dat: ball sizes, smallest first (Vehicle picks the tier by height, the
# last tier at the bottom of the screen); Trail uses [3] for the ball on the pin deck.
BALL_SIZES = [6, 8, 11, 14, 17, 20]
BALLS = []
_x = 0
for _s in BALL_SIZES:
    BALLS.append((_x, 0, _s, _s))
    _x += _s + 1
BALLS_SIZE = (_x - 1, max(BALL_SIZES))

# score.png / scorebox.dat: one score cell for frames 1-4 and 6-9, the wide cell for frame 5
# and the cell for frame 10 (BowlingGame.drawFrames). 4 x (21 - 1) + 25 = 105, the content
# width drawScoreboard centres; the sheet height is the cell height (lineHeight = 2 x height).
SCOREBOX = [(0, 0, 21, 22), (21, 0, 25, 22), (46, 0, 25, 22)]
SCORE_SIZE = (71, 22)

# score1.png and score2.png / scorelayout.dat: board header, repeated tile and footer
# (BowlingGame.drawScoreboard); both images share one size so either can be the board top.
SCORELAYOUT = [(0, 0, 112, 6), (0, 0, 112, 4), (0, 0, 112, 12)]
BOARD_SIZE = (112, 12)

# scoremark.png / scoremark.dat: marks by type (BowlingGame.drawMark: 0 strike, 1 spare,
# 2 gutter, 4 strike, 5 spare, 6 gutter in frame 10; 3 and 7 are drawn as text, kept so the
# table covers every type index).
MARK_COLOURS = [STRIKE, SPARE, GUTTER, SPARE_TEXT, STRIKE, SPARE, GUTTER, SPARE_TEXT]
SCOREMARK = [(i * 8, 0, 7, 8) for i in range(len(MARK_COLOURS))]
SCOREMARK_SIZE = (len(MARK_COLOURS) * 8 - 1, 8)

TABLES = {
    "lane_mark.dat": (LANE_MARK, ["lane_mark.png"]),
    "power.dat": (POWER, ["power.png"]),
    "spin.dat": (SPIN, ["spin.png"]),
    "arrows.dat": (ARROWS, ["arrows.png", "balls.png", "arrows2.png"]),
    "scorelayout.dat": (SCORELAYOUT, ["score1.png", "score2.png"]),
    "balls.dat": (BALLS, ["balls.png"]),
    "scorebox.dat": (SCOREBOX, ["score.png"]),
    "scoremark.dat": (SCOREMARK, ["scoremark.png"]),
}

# Regions the code cuts with literal numbers: (image, x, y, w, h).
LITERAL_REGIONS = [
    ("lane_mark.png", 0, 0, 3, 15),   # BowlingGame.drawAimFlags
    ("lane_mark.png", 0, 17, 4, 3),   # BowlingGame.drawBallsThrown, compact layout
    ("arrows.png", 0, 0, 6, 6),       # balls.dat[0], should drawAim pair it with arrows.png
]

# ---------------------------------------------------------------------------------------------
# Pins: 49 frames of one size, the pin's foot at the image centre so no frame needs an offset.
# Frame 0 stands; frame 1 + 3*d + k (k = 0, 1, 2) leans 30, 60 and 90 degrees towards facing d
# (0 = up the screen, counted clockwise in 16 steps, as Piece.offsets), so frame 3 + 3*d lies
# flat pointing along d. Lying pins are foreshortened vertically (deck seen from behind).

PIN_SIZE = 44
PIN_FOOT = (22, 22)
PIN_LENGTH = 18
PIN_RADIUS = 3.5
DECK_SLOPE = 0.6


def pin_frames():
    frames = []  # (Canvas, bbox)
    fx, fy = PIN_FOOT
    specs = [(0, 0)]
    for d in range(16):
        for k in range(3):
            specs.append((d, (k + 1) * 30))
    for d, lean in specs:
        theta = math.radians(d * 22.5)
        phi = math.radians(lean)
        tx = fx + PIN_LENGTH * math.sin(phi) * math.sin(theta)
        ty = fy - PIN_LENGTH * math.cos(phi) - PIN_LENGTH * math.sin(phi) * math.cos(theta) * DECK_SLOPE
        c = clear(PIN_SIZE, PIN_SIZE)
        box = c.capsule(fx, fy, tx, ty, PIN_RADIUS, rgb(PIN))
        frames.append((c, box))
    return frames


def lying_frame(d):
    return 3 + 3 * (d % 16)


# ---------------------------------------------------------------------------------------------
# pinmotions.cif (unnamed.AnimationSet.load): byte group count; per group a count byte and
# that many records of six signed bytes (flags, offsetX, offsetY, image index, anchorX,
# anchorY); when flags bit 3 is set, a box-count byte and per box four shorts read by
# GameUtil.readShort (low byte first) as corners x1, y1, x2, y2.
# Groups used by game.Piece: 0 standing (state 0), 1 + facing for a fall towards facing
# (state 2; a pendingFrame of 2 starts at frame 2, the lying frame), 17 and 18 spins of a lying pin
# (states 3 and 4, entered at frame = facing, stepped through GameUtil.wrapIndex, so 16 frames).

STANDING_BOX = (17, 14, 27, 24)  # foot of the standing pin, corners


def motion_record(image, box):
    fx, fy = PIN_FOOT
    rec = bytearray(struct.pack("6b", 8, 0, 0, image, fx, fy))
    rec.append(1)
    rec.extend(struct.pack("<4h", *box))
    return bytes(rec)


def pinmotions(frames):
    groups = [[motion_record(0, STANDING_BOX)]]
    for d in range(16):
        groups.append([motion_record(1 + 3 * d + k, frames[1 + 3 * d + k][1]) for k in range(3)])
    groups.append([motion_record(lying_frame(f), frames[lying_frame(f)][1]) for f in range(16)])
    groups.append([motion_record(lying_frame(16 - f), frames[lying_frame(16 - f)][1]) for f in range(16)])
    out = bytearray([len(groups)])
    for g in groups:
        out.append(len(g))
        for rec in g:
            out.extend(rec)
    return bytes(out)


# event.doi (common.EventDoiFile): one byte per event type (0 gutter, 1 spare, 2 strike,
# 3 double, 4 turkey), the frames its show lasts; BowlingGame cues the sounds at frames 9, 0, 0,
# 8 and 4, so each show outlasts its cue.
EVENT_DOI = bytes([20, 20, 20, 20, 20])

# ---------------------------------------------------------------------------------------------

FACE_COUNT = 18   # GameImages.loadFaceImages reads face0..face17; profiles use 0-8 and 9-17
FACE_SIZE = (26, 30)


def face_colour(i):
    # 18 muted flat colours, evenly spaced hues, so the faces can be told apart
    h = i / float(FACE_COUNT)
    r, g, b = [int(round(255 * (0.35 + 0.35 * (0.5 + 0.5 * math.cos(2 * math.pi * (h - o))))))
               for o in (0.0, 1 / 3.0, 2 / 3.0)]
    return (r << 16) | (g << 8) | b


def build():
    files = {}

    def sheet(name, size, regions, colours, shape="rect"):
        c = clear(*size)
        for (x, y, w, h), col in zip(regions, colours):
            (c.ellipse if shape == "ellipse" else c.rect)(x, y, w, h, rgb(col))
        files[name] = c

    # logo and title (LanguageScreen draws both centred; the title is a full screen)
    files["handsonlogo.png"] = flat(120, 60, 0x2060A0)
    files["title.png"] = flat(W, H, 0x102040)

    # menu (BaseMenu: menuback drawn behind the menu above the footer line; icon_ball the
    # 13x13 row marker with the moving dots; lock over disabled rows; trophy in TierMenu)
    files["menuback.png"] = clear(W, 186)
    c = clear(13, 13)
    c.ellipse(0, 0, 13, 13, rgb(BALL))
    files["icon_ball.png"] = c
    files["lock.png"] = flat(7, 7, 0xC0A040)
    files["trophy.png"] = flat(10, 11, 0xE0C040)

    # match
    files["score2.png"] = flat(BOARD_SIZE[0], BOARD_SIZE[1], BOARD)
    files["score1.png"] = flat(BOARD_SIZE[0], BOARD_SIZE[1], BOARD)
    files["talkmark.png"] = flat(8, 7, 0xFFFFFF)
    files["scoremark2.png"] = flat(11, 8, STRIKE)
    files["lane_ads.png"] = flat(W, 16, 0x303030)
    files["arrows2.png"] = flat(24, 12, YELLOW)
    sheet("arrows.png", ARROWS_SIZE, ARROWS, [YELLOW, ORANGE])
    files["lane2.png"] = flat(W // 2, H, WOOD_DECK)
    files["lane.png"] = flat(W // 2, H, WOOD)
    sheet("balls.png", BALLS_SIZE, BALLS, [BALL] * len(BALLS), "ellipse")
    # score cells: flat rectangles with a 1 px transparent rim, so neighbouring cells (drawn
    # overlapping by one pixel) keep a visible seam
    c = clear(*SCORE_SIZE)
    for x, y, w, h in SCOREBOX:
        c.rect(x + 1, y + 1, w - 2, h - 2, rgb(CELL))
    files["score.png"] = c
    files["hand.png"] = flat(16, 16, 0xE0B090)
    c = clear(*SPIN_SIZE)
    c.ellipse(0, 0, 34, 34, rgb(BALL))
    files["spin.png"] = c
    files["power.png"] = flat(POWER_SIZE[0], POWER_SIZE[1], 0xFF5840)
    sheet("scoremark.png", SCOREMARK_SIZE, SCOREMARK, MARK_COLOURS)
    sheet("lane_mark.png", LANE_MARK_SIZE, LANE_MARK, [PIN, PIN, BALL])
    # border pieces around the lane for screens larger than the lane image; on 176x220 the
    # lane fills the screen, so they are see-through
    files["top.png"] = clear(W, 40)
    files["bottom.png"] = clear(W, 32)
    files["left.png"] = clear(32, H)
    files["right.png"] = clear(32, H)

    frames = pin_frames()
    for i, (c, _box) in enumerate(frames):
        files["pins/%02d.png" % i] = c

    # results
    files["win.png"] = flat(120, 60, 0xE0B020)
    files["lose.png"] = flat(120, 60, 0x606060)

    # faces
    for i in range(FACE_COUNT):
        files["face%d.png" % i] = flat(FACE_SIZE[0], FACE_SIZE[1], face_colour(i))

    data = {name: dat_bytes(recs) for name, (recs, _imgs) in TABLES.items()}
    data["pinmotions.cif"] = pinmotions(frames)
    data["event.doi"] = EVENT_DOI
    return files, data, frames


def check(files, data, frames):
    def inside(name, x, y, w, h):
        img = files[name]
        assert w > 0 and h > 0 and x >= 0 and y >= 0 and x + w <= img.w and y + h <= img.h, \
            "%s: region %r outside %dx%d" % (name, (x, y, w, h), img.w, img.h)

    for table, (recs, imgs) in TABLES.items():
        for img in imgs:
            for r in recs:
                inside(img, *r)
    for img, x, y, w, h in LITERAL_REGIONS:
        inside(img, x, y, w, h)
    assert len(BALLS) >= 4 and len(ARROWS) >= 2 and len(SPIN) >= 2 and len(POWER) >= 3
    assert len(SCOREMARK) >= 7 and len(SCOREBOX) == 3 and len(SCORELAYOUT) == 3 and len(LANE_MARK) == 3
    assert len(frames) == 49

    # read pinmotions.cif back the way AnimationSet does
    b = data["pinmotions.cif"]
    s8 = lambda v: v - 256 if v > 127 else v
    pos = 0
    n = s8(b[pos]); pos += 1
    assert n == 19
    for g in range(n):
        count = s8(b[pos]); pos += 1
        assert count > 0
        for _ in range(count):
            flags, ox, oy, img, ax, ay = [s8(v) for v in b[pos:pos + 6]]; pos += 6
            assert 0 <= img < 49
            if flags & 8:
                boxes = s8(b[pos]); pos += 1
                for _ in range(boxes):
                    x1, y1, x2, y2 = struct.unpack_from("<4h", b, pos); pos += 8
                    assert 0 <= x1 < x2 <= PIN_SIZE and 0 <= y1 < y2 <= PIN_SIZE
    assert pos == len(b)


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    out = sys.argv[1] if len(sys.argv) > 1 else os.path.join(here, "..", "src", "main", "resources")
    files, data, frames = build()
    check(files, data, frames)
    os.makedirs(os.path.join(out, "pins"), exist_ok=True)
    for name, c in sorted(files.items()):
        with open(os.path.join(out, name), "wb") as f:
            f.write(c.png())
    for name, b in sorted(data.items()):
        with open(os.path.join(out, name), "wb") as f:
            f.write(b)
    print("wrote %d images and %d data files to %s" % (len(files), len(data), os.path.normpath(out)))


if __name__ == "__main__":
    main()
