package neptune.table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.a.a.b_2;

/**
 * Root record of a table buffer.
 */
public final class Record extends b_2 {

    public static Record getRootAsRecord(ByteBuffer buffer) {
        return initWith(buffer, new Record());
    }

    public static Record initWith(ByteBuffer buffer, Record record) {
        // The buffer's byte order is switched to little-endian, and the caller's buffer keeps that
        // order afterwards.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // The int at the current position is a relative offset to the root. For example, a
        // position of 8 holding 12 puts the root at 20.
        return record.init(buffer.getInt(buffer.position()) + buffer.position(), buffer);
    }

    public Record init(int position, ByteBuffer buffer) {
        this.a = position;
        this.b = buffer;
        return this;
    }

    public String getName() {
        int offset = a(4);
        return offset != 0 ? c(offset + this.a) : null;
    }

    public int getCount() {
        int offset = a(6);
        // An absent count reads as 0, so zero and absent cannot be told apart.
        return offset != 0 ? b.getInt(offset + this.a) : 0;
    }

    public String getNote() {
        int offset = a(8);
        return offset != 0 ? c(offset + this.a) : null;
    }

    public byte getFlag() {
        int offset = a(10);
        return offset != 0 ? b.get(offset + this.a) : 0;
    }

    public b_2 getChild(b_2 obj) {
        int offset = a(12);
        // The child reuses the object the caller passes in, and null is returned when the field is
        // absent.
        return offset != 0 ? a(obj, offset) : null;
    }
}
