// Part of the stand-in for the app's backend server (see StubServer): draws the score pages the
// server hands out (a greyscale PNG of staves with a few note heads, different for every score and
// page) and reads the width and height of uploaded JPEG/PNG photos.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {

    static final int PAGE_WIDTH = 600;
    static final int PAGE_HEIGHT = 800;

    private Png() {
    }

    /** Page {@code page} of score {@code musicId}: eight systems of five lines, bar lines, notes. */
    static byte[] scorePage(String musicId, int page) {
        int w = PAGE_WIDTH, h = PAGE_HEIGHT;
        byte[] px = new byte[w * h];
        java.util.Arrays.fill(px, (byte) 0xff);
        Random rnd = new Random(musicId.hashCode() * 31L + page);
        for (int s = 0; s < 8; s++) {
            int top = 90 + s * 85;
            for (int l = 0; l < 5; l++) {
                fill(px, w, 50, top + l * 8, w - 50, top + l * 8 + 1, 40);
            }
            for (int x = 50; x <= w - 50; x += 125) {
                fill(px, w, x, top, x + 1, top + 33, 40);
            }
            for (int n = 0; n < 12; n++) {
                int cx = 70 + n * 40 + rnd.nextInt(10);
                int cy = top - 4 + rnd.nextInt(11) * 4;
                for (int y = -4; y <= 4; y++) {
                    for (int x = -6; x <= 6; x++) {
                        if (x * x * 16 + y * y * 36 <= 576) {
                            set(px, w, h, cx + x, cy + y, 0);
                        }
                    }
                }
                fill(px, w, cx + 5, cy - 26, cx + 7, cy, 0);
            }
        }
        // 页脚：页码个数的小方块
        for (int p = 0; p < page; p++) {
            int x = w / 2 - page * 10 + p * 20;
            fill(px, w, x, h - 40, x + 10, h - 30, 60);
        }
        return encode(w, h, px);
    }

    private static void fill(byte[] px, int w, int x0, int y0, int x1, int y1, int grey) {
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                set(px, w, px.length / w, x, y, grey);
            }
        }
    }

    private static void set(byte[] px, int w, int h, int x, int y, int grey) {
        if (x >= 0 && y >= 0 && x < w && y < h) {
            px[y * w + x] = (byte) grey;
        }
    }

    /** 8-bit greyscale PNG. */
    private static byte[] encode(int w, int h, byte[] px) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    z.write(px, y * w, w);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 0)
                    .put((byte) 0).put((byte) 0).put((byte) 0).array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** {width, height} of a PNG or JPEG, or null when neither can be read. */
    static int[] size(byte[] b) {
        if (b == null || b.length < 24) {
            return null;
        }
        if ((b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            ByteBuffer bb = ByteBuffer.wrap(b, 16, 8);
            return new int[]{bb.getInt(), bb.getInt()};
        }
        if ((b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            int i = 2;
            while (i + 9 < b.length) {
                if ((b[i] & 0xff) != 0xff) {
                    i++;
                    continue;
                }
                int m = b[i + 1] & 0xff;
                int len = ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
                if (m >= 0xc0 && m <= 0xcf && m != 0xc4 && m != 0xc8 && m != 0xcc) {
                    int hgt = ((b[i + 5] & 0xff) << 8) | (b[i + 6] & 0xff);
                    int wid = ((b[i + 7] & 0xff) << 8) | (b[i + 8] & 0xff);
                    return new int[]{wid, hgt};
                }
                i += 2 + len;
            }
        }
        return null;
    }

    /** Content type from the bytes, for serving an upload. */
    static String type(byte[] b, String declared) {
        if (b != null && b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P') {
            return "image/png";
        }
        if (b != null && b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        return declared == null || declared.isEmpty() ? "application/octet-stream" : declared;
    }
}
