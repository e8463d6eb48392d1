/*
 * Reads one FlatBuffers Item table: a name, a long timestamp, an int size and a vector of
 * StringTable details. Absent fields read as null or 0.
 */
package neptune.table;

import java.nio.ByteBuffer;

import com.google.flatbuffers.Table;

/**
 * Item of specific resources.
 */
public final class Item extends Table {

    /**
     * Points this object at a table already inside the buffer, so one instance can be reused
     * across entries.
     */
    public Item init(int position, ByteBuffer buffer) {
        this.bb_pos = position;
        this.bb = buffer;
        return this;
    }

    public String getName() {
        int offset = __offset(4);
        return offset != 0 ? __string(offset + this.bb_pos) : null;
    }

    public long getTimestamp() {
        int offset = __offset(6);
        return offset != 0 ? bb.getLong(offset + this.bb_pos) : 0L;
    }

    public int getSize() {
        int offset = __offset(8);
        return offset != 0 ? bb.getInt(offset + this.bb_pos) : 0;
    }

    public StringTable getDetail(int j) {
        return readDetail(new StringTable(), j);
    }

    public StringTable readDetail(StringTable obj, int j) {
        int offset = __offset(10);
        // Vector entries are 4-byte offsets to StringTable tables; j must be below
        // getDetailCount().
        return offset != 0 ? obj.init(__indirect(__vector(offset) + j * 4), bb) : null;
    }

    public int getDetailCount() {
        int offset = __offset(10);
        return offset != 0 ? __vector_len(offset) : 0;
    }

}
