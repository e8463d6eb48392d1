/*
 * Reads the root table of a FlatBuffers buffer: a name, a count, a note, a one-byte flag and a
 * union child, each null or 0 when absent.
 */
package neptune.table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.google.flatbuffers.Table;

/**
 * Root record of a table buffer.
 */
public final class Record extends Table {

    public static Record getRootAsRecord(ByteBuffer buffer) {
        return initWith(buffer, new Record());
    }

    public static Record initWith(ByteBuffer buffer, Record record) {
        // Puts the passed buffer itself into little-endian order, the FlatBuffers byte order.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // The first int at the position is the root offset relative to that position; with
        // position 8 and a stored 16, the table starts at 24.
        return record.init(buffer.getInt(buffer.position()) + buffer.position(), buffer);
    }

    public Record init(int position, ByteBuffer buffer) {
        this.bb_pos = position;
        this.bb = buffer;
        return this;
    }

    public String getName() {
        int offset = __offset(4);
        return offset != 0 ? __string(offset + this.bb_pos) : null;
    }

    public int getCount() {
        int offset = __offset(6);
        return offset != 0 ? bb.getInt(offset + this.bb_pos) : 0;
    }

    public String getNote() {
        int offset = __offset(8);
        return offset != 0 ? __string(offset + this.bb_pos) : null;
    }

    public byte getFlag() {
        int offset = __offset(10);
        return offset != 0 ? bb.get(offset + this.bb_pos) : 0;
    }

    public Table getChild(Table obj) {
        int offset = __offset(12);
        return offset != 0 ? __union(obj, offset) : null;
    }
}
