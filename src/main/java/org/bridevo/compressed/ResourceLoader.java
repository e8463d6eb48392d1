/*
 * Reads the records that DataFileWriter produces, from an app asset or a file, checks their CRC32
 * and returns the inflated bytes wrapped in a ByteBuffer. readVersion consumes the flag byte and
 * the version, which leaves the stream at the length field that decodeBuffer expects, so every
 * decode path calls it first. openNewest chooses between an asset and a same-named file in the
 * app's files directory by comparing their versions. Errors are swallowed and show up as a null
 * buffer or as a version of 0 or -1.
 */
package org.bridevo.compressed;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.apache.commons.io.IOUtils;

/**
 * 资源加载类: 用来加载已压缩的二进制资源文件
 */
public class ResourceLoader {

    /**
     * Expects a stream positioned just past the version. It reads the length, then the checksum as
     * two unsigned shorts with the high half first, inflates exactly length bytes and returns them
     * only if their CRC32 matches, else null.
     */
    private static ByteBuffer decodeBuffer(InputStream inputStream) {
        ByteBuffer buffer = null;
        InflaterInputStream zip = null;
        Inflater inflater = null;
        try {
            DataInputStream dis = new DataInputStream(inputStream);
            int length = dis.readUnsignedShort();
            // Example: the halves 0x1234 and 0xABCD give 0x1234ABCD as a non-negative long, which
            // can be compared directly with CRC32.getValue().
            long crc = (long) dis.readUnsignedShort() << 16 | dis.readUnsignedShort();

            byte[] content = new byte[length];
            // The inflater runs in nowrap mode, so it expects raw deflate data with no zlib header
            // or trailer.
            inflater = new Inflater(true);
            zip = new InflaterInputStream(inputStream, inflater);
            // readFully throws if the stream ends before length bytes arrive, and the catch then
            // leaves the buffer null.
            IOUtils.readFully(zip, content);
            CRC32 crc32 = new CRC32();
            crc32.update(content);
            if (crc32.getValue() == crc) {
                buffer = ByteBuffer.wrap(content);
            }
        } catch (Exception e) {
        } finally {
            IOUtils.closeQuietly(zip);
            // The stream does not end an inflater it was given, so its native memory is freed here.
            if (inflater != null) {
                inflater.end();
            }
        }
        return buffer;
    }

    public static ByteBuffer loadAsset(Context context, String assetName) {
        ByteBuffer buffer = null;
        // The stream from openNewest has already had its version read, so decoding can start at
        // once.
        InputStream is = openNewest(context, assetName);
        if (is != null) {
            buffer = decodeBuffer(is);
            IOUtils.closeQuietly(is);
        }
        return buffer;
    }

    public static ByteBuffer loadFile(File file) {
        ByteBuffer buffer = null;
        if (file.isFile()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // Only moves the stream past the flag byte and the version; the returned value is
                // not used here.
                readVersion(fis);
                buffer = decodeBuffer(fis);
            } catch (Exception e) {
            } finally {
                IOUtils.closeQuietly(fis);
            }
        }
        return buffer;
    }

    private static int readVersion(InputStream stream) {
        try {
            // A flag other than 0x02 returns -1 after one byte is consumed, and a stream that is
            // already at its end also reads as -1.
            int flag = stream.read();
            if (flag == 0x02) {
                DataInputStream dis = new DataInputStream(stream);
                return dis.readInt();
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    public static int readAssetVersion(Context context, String assetName) {
        int version = 0;
        InputStream assetStream = null;
        try {
            assetStream = context.getAssets().open(assetName);
            // Stays 0 if the asset cannot be opened, and becomes -1 if its flag byte is wrong.
            version = readVersion(assetStream);
        } catch (Exception e) {
        } finally {
            IOUtils.closeQuietly(assetStream);
        }
        return version;
    }

    public static int readInternalVersion(Context context, String fileName) {
        int version = 0;
        // getFileStreamPath resolves the name inside the app's private files directory.
        File file = context.getFileStreamPath(fileName);
        if (file.isFile()) {
            version = readFileVersion(file);
        }
        return version;
    }

    public static int readFileVersion(File file) {
        int version = 0;
        InputStream fileStream = null;
        try {
            fileStream = new FileInputStream(file);
            version = readVersion(fileStream);
        } catch (Exception e) {
        } finally {
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                }
            }
        }
        return version;
    }

    /**
     * Reads the asset's version first, then the version of the same name in the files directory.
     * The file wins only with a strictly higher version: file 5 beats asset 4, but a tie keeps the
     * asset. A missing asset leaves assetVersion at 0, so then any file with a positive version is
     * used. The stream that is not returned is closed, and the result is null when neither source
     * is picked.
     */
    private static InputStream openNewest(Context context, String assetName) {
        InputStream assetStream = null;
        int assetVersion = 0;
        try {
            assetStream = context.getAssets().open(assetName);
            assetVersion = readVersion(assetStream);
        } catch (Exception e) {
        }

        File file = context.getFileStreamPath(assetName);
        try {
            if (file.isFile()) {
                FileInputStream fis = new FileInputStream(file);
                int fileVersion = readVersion(fis);
                if (fileVersion > assetVersion) {
                    IOUtils.closeQuietly(assetStream);
                    assetStream = fis;
                } else {
                    IOUtils.closeQuietly(fis);
                }
            }
        } catch (Exception ignored) {
        }

        return assetStream;
    }
}
