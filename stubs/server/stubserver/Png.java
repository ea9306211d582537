// Part of the stand-in for the app's backend server (see StubServer): the score pages it hands out
// are plain solid placeholders of the page size (a shade per page tells pages apart), and uploaded
// photos' type and size are read with the JDK's own image classes (javax.imageio).
package stubserver;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

final class Png {

    static final int PAGE_WIDTH = 600;
    static final int PAGE_HEIGHT = 800;

    private Png() {
    }

    /** A solid grey PNG of the page size, lighter or darker by the page number. */
    static byte[] scorePage(int page) {
        BufferedImage image = new BufferedImage(PAGE_WIDTH, PAGE_HEIGHT, BufferedImage.TYPE_BYTE_GRAY);
        Arrays.fill(((DataBufferByte) image.getRaster().getDataBuffer()).getData(), (byte) (235 - page * 20 % 140));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /**
     * Sets an uploaded photo's content type, width and height from its bytes with one image reader;
     * what cannot be read keeps the declared type and the page size.
     */
    static void describe(World.Photo photo, String declared) {
        photo.contentType = declared == null || declared.isEmpty() ? "application/octet-stream" : declared;
        photo.width = PAGE_WIDTH;
        photo.height = PAGE_HEIGHT;
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(photo.bytes))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (readers.hasNext()) {
                ImageReader reader = readers.next();
                photo.contentType = "image/" + reader.getFormatName().toLowerCase();
                reader.setInput(in);
                try {
                    int width = reader.getWidth(0), height = reader.getHeight(0);
                    photo.width = width;
                    photo.height = height;
                } finally {
                    reader.dispose();
                }
            }
        } catch (IOException e) {
            // not a readable image: what is set above stands
        }
    }
}
