/*
 * Stand-in for org.interlaken.common.utils.DeflateUtils, outside code that no registry serves:
 * only the member this project calls.
 */
package org.interlaken.common.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

public class DeflateUtils {

    /**
     * Raw deflate (no zlib header or trailer) of bytes[offset, offset + length).
     */
    public static byte[] deflate(byte[] bytes, int offset, int length) {
        Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        deflater.setInput(bytes, offset, length);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        while (!deflater.finished()) {
            out.write(chunk, 0, deflater.deflate(chunk));
        }
        deflater.end();
        return out.toByteArray();
    }
}
