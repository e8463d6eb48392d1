package neptune.table;

import java.nio.ByteBuffer;

import com.a.a.b_2;

/**
 * Common string table.
 */
public final class StringTable extends b_2 {

    /**
     * Position is an absolute index into the buffer, and every field offset read below is added to
     * it.
     */
    public StringTable init(int position, ByteBuffer buffer) {
        this.a = position;
        this.b = buffer;
        return this;
    }

    public String getFirstString() {
        // A zero offset means the field is absent, so each getter returns null instead of reading.
        int offset = a(4);
        return offset != 0 ? c(offset + this.a) : null;
    }

    public String getSecondString() {
        int offset = a(6);
        return offset != 0 ? c(offset + this.a) : null;
    }

    public String getThirdString() {
        int offset = a(8);
        return offset != 0 ? c(offset + this.a) : null;
    }

}
