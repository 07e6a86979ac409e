package Control;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads images lump-by-lump from a packed resource.
 */
public final class ImageLoader {
    /**
     * The raw image data.
     */
    private static byte[] data;

    /**
     * The internal input stream.
     */
    private static InputStream is;

    /**
     * The offsets.
     */
    private int[] offsets;

    /**
     * Loads an image.
     *
     * @param resource the name of the resource to load
     * @param index the index of the image
     */
    public final Image loadImage(String resource, int index, int unused) {
        // Initialize the list of images
        Image[] images = new Image[1];

        // Load the images
        loadImages(images, resource, index, 1);

        // Return the image
        return images[0];
    }

    /**
     * Loads the images.
     *
     * @param images the images array
     * @param resource the name of the resource to load
     * @param index the index to load from
     * @param number the number of images to load
     */
    public final void loadImages(final Image[] images, final String resource,
                                 final int index, final int number) {
        // Open a reading stream
        try {
            // Open the resource
            this.is = getClass().getResourceAsStream(resource);
            // Start data reading
            DataInputStream dis = new DataInputStream(this.is);

            // Get the number of offset entries
            int numOffsets = dis.readUnsignedByte();

            // Initialize the offsets
            this.offsets = new int[numOffsets];

            // Read the offsets
            for (int i = 0; i < numOffsets; ++i) {
                // Read a little-endian 16-bit length
                this.offsets[i] = dis.readByte() & 0xFF | (dis.readByte() & 0xFF) << 8;
            }

            // Jump to the starting index
            for (int i = 0; i < index; ++i) {
                // Skip the image bytes and the trailing byte
                dis.skipBytes(this.offsets[i] + 1);
            }

            // Loop through the list of images to load
            for (int i = 0; i < number; ++i) {
                // Delete the old data
                data = null;

                // Initialize a new data buffer
                data = new byte[this.offsets[index + i]];

                // Read the data
                dis.readFully(data);

                // Create the image
                images[i] = Image.createImage(data, 0, data.length);

                // Skip the trailing byte
                dis.readByte();
            }

        } catch (Exception e) {
            // The pack holds a count byte, that many little-endian 16-bit lengths, then each
            // image's bytes followed by one padding byte. A missing resource, an index past the
            // table or a short read ends loading here; slots not yet filled keep their old values,
            // null for loadImage.
            e.printStackTrace();

            // Printed after the trace to name the pack that failed.
            System.out.println(resource);
        } finally {
            try {
                if (this.is != null) {
                    this.is.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
