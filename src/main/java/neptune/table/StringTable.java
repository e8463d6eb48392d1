/*
 * Reads a FlatBuffers table of three optional strings in slots 0 to 2; each getter returns null
 * when its field was not written.
 */
package neptune.table;

import java.nio.ByteBuffer;

import com.google.flatbuffers.Table;

/**
 * Common string table.
 */
public final class StringTable extends Table {

    /**
     * Rebinds this object to a table position, which lets Item.readDetail reuse one instance per
     * entry.
     */
    public StringTable init(int position, ByteBuffer buffer) {
        this.bb_pos = position;
        this.bb = buffer;
        return this;
    }

    public String getFirstString() {
        int offset = __offset(4);
        return offset != 0 ? __string(offset + this.bb_pos) : null;
    }

    public String getSecondString() {
        int offset = __offset(6);
        return offset != 0 ? __string(offset + this.bb_pos) : null;
    }

    public String getThirdString() {
        int offset = __offset(8);
        return offset != 0 ? __string(offset + this.bb_pos) : null;
    }

}
