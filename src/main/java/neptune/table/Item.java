package neptune.table;

import java.nio.ByteBuffer;

import com.a.a.b_2;

/**
 * Item of specific resources.
 */
public final class Item extends b_2 {

    public Item init(int position, ByteBuffer buffer) {
        this.a = position;
        this.b = buffer;
        return this;
    }

    public String getName() {
        int offset = a(4);
        return offset != 0 ? c(offset + this.a) : null;
    }

    public long getTimestamp() {
        int offset = a(6);
        // An absent timestamp reads as 0L.
        return offset != 0 ? b.getLong(offset + this.a) : 0L;
    }

    public int getSize() {
        int offset = a(8);
        return offset != 0 ? b.getInt(offset + this.a) : 0;
    }

    public StringTable getDetail(int j) {
        return readDetail(new StringTable(), j);
    }

    public StringTable readDetail(StringTable obj, int j) {
        int offset = a(10);
        // Detail entries are 4-byte references, so j must be less than getDetailCount().
        return offset != 0 ? obj.init(b(e(offset) + j * 4), b) : null;
    }

    public int getDetailCount() {
        int offset = a(10);
        return offset != 0 ? d(offset) : 0;
    }

}
