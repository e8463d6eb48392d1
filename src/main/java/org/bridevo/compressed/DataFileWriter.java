/*
 * Writes one record to a file: a format byte 0x02, an int version, the payload length as 16 bits,
 * the CRC32 of the uncompressed bytes, then the deflated bytes. The caller sets the payload and
 * version, then calls write once, and ResourceLoader reads the same layout back.
 */
package org.bridevo.compressed;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

import org.interlaken.common.utils.DeflateUtils;

public class DataFileWriter {
    private DataOutputStream dos;
    private byte[] payload;
    private int version;
    private int checksum;
    // convert to unsigned-short when write
    private short length;

    public DataFileWriter(File file) {
        try {
            // If the open fails, dos stays null and write returns false.
            dos = new DataOutputStream(new FileOutputStream(file));
        } catch (Exception ignored) {
        }
    }

    public DataFileWriter setPayload(byte[] bytes, int offset, int length) {
        this.length = (short) (length & 0xFFFF);
        CRC32 crc32 = new CRC32();
        crc32.update(bytes, offset, length);
        // The checksum covers the raw bytes before deflating, so the reader checks exactly what it
        // inflates.
        this.checksum = (int) (crc32.getValue() & 0xFFFFFFFFL);
        this.payload = DeflateUtils.deflate(bytes, offset, length);
        return this;
    }

    /**
     * The version ResourceLoader compares: an internal file is used only when newer than the asset.
     */
    public DataFileWriter setVersion(int version) {
        this.version = version;
        return this;
    }

    public boolean write() {
        boolean result = false;
        if (dos != null) {
            try {
                if (payload == null) {
                    return false;
                }
                // The header order must match ResourceLoader: readVersion takes the flag byte and
                // the version, then decodeBuffer takes the length and the checksum.
                dos.writeByte(0x02);
                dos.writeInt(version);
                dos.writeShort(length);
                dos.writeInt(checksum);
                dos.write(payload);
                dos.flush();
                result = true;
            } catch (Exception e) {
            } finally {
                try {
                    // The stream is closed after any attempt, including the early return for a
                    // missing payload, so a second write on the same writer fails and returns
                    // false.
                    dos.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }


}
