/*
 * Static helpers with no state of their own: little-endian 16-bit reads, reading a whole resource
 * into a byte array, wrapping an index into 0..15, stepping along a line to find the x at a given
 * y, and creating a zeroed SampleTracker.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class GameUtil {
    /**
     * Masking with 255 keeps a negative byte from sign-extending into the high bits. The cast to
     * short makes results of 0x8000 and up negative: low 0x34 and high 0x12 give 4660, while low
     * 0x00 and high 0x80 give -32768.
     */
    public static short combineBytes(byte low, byte high) {
        return (short)(low & 255 | (high & 255) << 8);
    }

    /**
     * Same layout as combineBytes, taken from data[offset] and data[offset + 1]; both must lie
     * inside the array.
     */
    public static short readShort(byte[] data, int offset) {
        return (short)((data[offset] & 255) | (data[offset + 1] & 255) << 8);
    }

    /**
     * Reads one byte at a time until read returns -1. A missing resource makes getResourceAsStream
     * return null and the first read throw; every exception yields null.
     */
    public static byte[] readResource(String path) {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            InputStream input = Thread.currentThread().getClass().getResourceAsStream(path);
            int value = input.read();

            while(value >= 0) {
                output.write(value);
                value = input.read();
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
     * Only one wrap is applied, so inputs from -16 to 31 land in 0..15: -3 gives 13 and 17 gives
     * 1, while 40 comes back as 24.
     */
    public static int wrapIndex(int index) {
        if (index < 0) {
            index += 16;
        } else if (index > 15) {
            index -= 16;
        }

        return index;
    }

    // Steps along the line from (x0, y0) to (x1, y1) and returns the x offset reached when y hits targetY
    public static int interpolate(int x0, int y0, int x1, int y1, int targetY) {
        // The axis with the larger span steps one pixel per turn, and error gathers the smaller
        // span until it passes half the larger one, when the other coordinate steps once. Each
        // x-major branch walks y up from the smaller y; each y-major branch walks x up from the
        // smaller x.
        int error = 0;
        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        int x;
        if (dx > dy) {
            if (x0 < x1) {
                if (y0 < y1) {
                    int y = y0;
                    int half = dx >> 1;
                    x = x0 + 1;
                    while (true) {
                        if (x > x1) {
                            break;
                        }
                        // Example: (0,0) to (10,5) with targetY 2 gives dx 10, dy 5 and half 5.
                        // error reaches 10 at x 2 and at x 4, so y becomes 2 at x 4 and the method
                        // returns 4.
                        if ((error += dy) > half) {
                            y++;
                            error -= dx;
                        }
                        if (y == targetY) {
                            break;
                        }
                        x++;
                    }
                } else {
                    int y = y1;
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
                        if (y == targetY) {
                            break;
                        }
                        x--;
                    }
                }
            } else if (y0 < y1) {
                int y = y0;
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
                    if (y == targetY) {
                        break;
                    }
                    x--;
                }
            } else {
                int y = y1;
                int half = dx >> 1;
                for (x = x1 + 1; x < x0; x++) {
                    if ((error += dy) > half) {
                        y++;
                        error -= dx;
                    }
                    if (y == targetY) {
                        break;
                    }
                }
            }
        } else if (x0 < x1) {
            if (y0 < y1) {
                x = x0;
                int half = dy >> 1;
                int y = y0 + 1;
                while (true) {
                    if (y > y1) {
                        break;
                    }
                    if ((error += dx) > half) {
                        x++;
                        error -= dy;
                    }
                    if (y == targetY) {
                        break;
                    }
                    y++;
                }
            } else {
                x = x0;
                int half = dy >> 1;
                int y = y0 - 1;
                while (true) {
                    if (y <= y1) {
                        break;
                    }
                    if ((error += dx) > half) {
                        x++;
                        error -= dy;
                    }
                    if (y == targetY) {
                        break;
                    }
                    y--;
                }
            }
        } else if (y0 < y1) {
            x = x1;
            int half = dy >> 1;
            int y = y1 - 1;
            while (true) {
                if (y <= y0) {
                    break;
                }
                if ((error += dx) > half) {
                    x++;
                    error -= dy;
                }
                if (y == targetY) {
                    break;
                }
                y--;
            }
        } else {
            x = x1;
            int half = dy >> 1;
            for (int y = y1 + 1; y <= y0; y++) {
                if ((error += dx) > half) {
                    x++;
                    error -= dy;
                }
                if (y == targetY) {
                    break;
                }
            }
        }

        // When targetY is never met, the offset comes from wherever the loop stopped, not from a
        // point at targetY.
        return x - x0;
    }

    public static SampleTracker createTracker() {
        SampleTracker tracker = new SampleTracker();
        // All three fields are set to zero explicitly.
        tracker.lastValue = 0;
        tracker.baseTime = 0L;
        tracker.level = 0;
        return tracker;
    }
}
