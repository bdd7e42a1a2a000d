#!/usr/bin/env python3
"""Build the binary string tables read by common.Localizer.

Each source file src/main/lang/<code>.txt holds one string per line as
``<id>=<text>`` (UTF-8). Blank lines and lines starting with '#' are skipped.
In the text, ``\\n`` stands for a newline and ``\\\\`` for a backslash.

The output src/main/resources/lang.<code> has the layout that
Localizer.loadBabble/readWord read:

    int L (big-endian)                      total length of what follows
    L bytes of data:
        N big-endian ints, one per id        (N = highest id + 1)
        per id: 2 filler bytes (the id as an unsigned 16-bit value),
                then the DataInputStream.readUTF encoding of the text
                (2-byte big-endian length + modified UTF-8)

readWord(i) resets to the start of the data, skips 4*i bytes, reads the int
`off`, skips `off` bytes from there (the position right after that int),
skips 2 more bytes and calls readUTF. So for the word whose filler bytes sit
at data position P, off = P - (4*i + 4). Ids without text get "".

Usage: python3 tools/mklang.py [--check]
  --check  build in memory and compare with the committed files; exit 1 if
           any differs (nothing is written).
"""

import os
import struct
import sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC_DIR = os.path.join(ROOT, "src", "main", "lang")
OUT_DIR = os.path.join(ROOT, "src", "main", "resources")

# Order of Localizer.languageNames: English, Français, Deutsch, Italiano, Español.
CODES = ["en-GB", "fr-FR", "de-DE", "it-IT", "es-ES"]


def unescape(text, where):
    out = []
    i = 0
    while i < len(text):
        c = text[i]
        if c == "\\":
            if i + 1 >= len(text):
                raise ValueError("%s: backslash at end of line" % where)
            n = text[i + 1]
            if n == "n":
                out.append("\n")
            elif n == "\\":
                out.append("\\")
            else:
                raise ValueError("%s: unknown escape \\%s" % (where, n))
            i += 2
        else:
            out.append(c)
            i += 1
    return "".join(out)


def parse(path):
    words = {}
    with open(path, encoding="utf-8") as f:
        for lineno, line in enumerate(f, 1):
            line = line.rstrip("\r\n")
            if line.startswith("\ufeff"):
                line = line[1:]
            if not line.strip() or line.lstrip().startswith("#"):
                continue
            where = "%s:%d" % (os.path.relpath(path, ROOT), lineno)
            key, sep, text = line.partition("=")
            if not sep:
                raise ValueError("%s: expected <id>=<text>" % where)
            key = key.strip()
            if not key.isdigit():
                raise ValueError("%s: id %r is not a number" % (where, key))
            wid = int(key)
            if wid > 0xFFFF:
                raise ValueError("%s: id %d does not fit in 16 bits" % (where, wid))
            if wid in words:
                raise ValueError("%s: id %d given twice" % (where, wid))
            words[wid] = unescape(text, where)
    return words


def modified_utf8(text):
    """Encode like java.io.DataOutputStream.writeUTF (without the length)."""
    out = bytearray()
    data = text.encode("utf-16-be", "surrogatepass")
    for k in range(0, len(data), 2):
        c = (data[k] << 8) | data[k + 1]  # one UTF-16 code unit
        if 0x0001 <= c <= 0x007F:
            out.append(c)
        elif c <= 0x07FF:  # includes U+0000 -> C0 80
            out.append(0xC0 | (c >> 6))
            out.append(0x80 | (c & 0x3F))
        else:
            out.append(0xE0 | (c >> 12))
            out.append(0x80 | ((c >> 6) & 0x3F))
            out.append(0x80 | (c & 0x3F))
    return bytes(out)


def build(words):
    count = max(words) + 1 if words else 0
    table = bytearray()
    body = bytearray()
    base = 4 * count
    for wid in range(count):
        encoded = modified_utf8(words.get(wid, ""))
        if len(encoded) > 0xFFFF:
            raise ValueError("id %d: text too long for readUTF" % wid)
        pos = base + len(body)  # data position of this word's filler bytes
        table += struct.pack(">i", pos - (4 * wid + 4))
        body += struct.pack(">H", wid)
        body += struct.pack(">H", len(encoded))
        body += encoded
    data = bytes(table) + bytes(body)
    return struct.pack(">i", len(data)) + data


def main(argv):
    check = "--check" in argv[1:]
    english = None
    failed = False
    for code in CODES:
        src = os.path.join(SRC_DIR, code + ".txt")
        words = parse(src)
        if english is None:
            english = words
        else:
            missing = sorted(set(english) - set(words))
            extra = sorted(set(words) - set(english))
            if missing:
                print("warning: %s lacks ids %s" % (code, missing), file=sys.stderr)
            if extra:
                print("warning: %s has ids not in en-GB: %s" % (code, extra), file=sys.stderr)
        blob = build(words)
        out = os.path.join(OUT_DIR, "lang." + code)
        if check:
            try:
                with open(out, "rb") as f:
                    same = f.read() == blob
            except OSError:
                same = False
            if not same:
                print("out of date: %s" % os.path.relpath(out, ROOT), file=sys.stderr)
                failed = True
        else:
            os.makedirs(OUT_DIR, exist_ok=True)
            with open(out, "wb") as f:
                f.write(blob)
            print("%s: %d ids, %d bytes" % (os.path.relpath(out, ROOT), max(words) + 1, len(blob)))
    return 1 if failed else 0


if __name__ == "__main__":
    sys.exit(main(sys.argv))
