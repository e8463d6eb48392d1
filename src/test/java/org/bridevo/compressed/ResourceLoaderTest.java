/*
 * Writes payload files with DataFileWriter and reads them back through ResourceLoader, checking
 * the version in the header, the rejection of damaged files, and the choice between an asset and
 * the internal file of the same name. Versions are patched or set so that loadAsset takes the
 * internal file only when its version is higher than the asset's.
 */
package org.bridevo.compressed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final byte[] plain = "filters and masks, filters and masks".getBytes(StandardCharsets.UTF_8);

    /** Writes version 0, then patches the given version into the header. */
    private File write(String name, int version) throws Exception {
        // The file goes into the app's internal files directory, where readInternalVersion and
        // loadAsset find it by name.
        File file = context.getFileStreamPath(name);
        assertEquals(true, new DataFileWriter(file).setPayload(plain, 0, plain.length).write());
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        // The version is the big-endian int at bytes 1 to 4; loadFile still accepts the file after
        // this patch, so these bytes lie outside what its check covers.
        raf.seek(1);
        raf.writeInt(version);
        raf.close();
        return file;
    }

    private static byte[] bytes(ByteBuffer buffer) {
        // Copies what remains of the buffer and moves the buffer's position to its end.
        byte[] out = new byte[buffer.remaining()];
        buffer.get(out);
        return out;
    }

    @Test
    public void writtenFileLoadsBackWithItsVersion() throws Exception {
        File file = write("filters.bin", 7);
        assertArrayEquals(plain, bytes(ResourceLoader.loadFile(file)));
        assertEquals(7, ResourceLoader.readFileVersion(file));
        assertEquals(7, ResourceLoader.readInternalVersion(context, "filters.bin"));
    }

    @Test
    public void badCrcOrMarkerIsRejected() throws Exception {
        File file = write("bad.bin", 1);
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        // Overwriting the four bytes at offset 7 makes loadFile reject the file and return null.
        raf.seek(7);
        raf.writeInt(0x12345678);
        raf.close();
        assertNull(ResourceLoader.loadFile(file));

        raf = new RandomAccessFile(file, "rw");
        raf.seek(0);
        // A different first byte makes readFileVersion return -1.
        raf.writeByte(0x01);
        raf.close();
        assertEquals(-1, ResourceLoader.readFileVersion(file));
        // A file that does not exist counts as version 0.
        assertEquals(0, ResourceLoader.readInternalVersion(context, "missing.bin"));
    }

    @Test
    public void internalFileIsUsedOnlyWhenNewerThanTheAsset() throws Exception {
        write("masks.bin", 3);
        // no asset of that name: it counts as version 0 and the file wins
        assertEquals(0, ResourceLoader.readAssetVersion(context, "masks.bin"));
        assertArrayEquals(plain, bytes(ResourceLoader.loadAsset(context, "masks.bin")));

        // Version 0 is not higher than the missing asset's 0, so loadAsset returns null.
        write("masks.bin", 0);
        assertNull(ResourceLoader.loadAsset(context, "masks.bin"));
    }

    @Test
    public void writerStoresTheVersionThatLoadAssetCompares() throws Exception {
        File file = context.getFileStreamPath("looks.bin");
        // setVersion writes the version straight into the header, so no patch is needed, and 2
        // beats the missing asset's 0.
        assertEquals(true, new DataFileWriter(file).setVersion(2).setPayload(plain, 0, plain.length).write());
        assertEquals(2, ResourceLoader.readFileVersion(file));
        assertArrayEquals(plain, bytes(ResourceLoader.loadAsset(context, "looks.bin")));
    }
}
