/*
 * Writes a FlatBuffers table of one int in slot 0 and one long in slot 1, and returns its offset
 * in the builder.
 */
package neptune.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * Builder of int with long table.
 */
public final class IntLongBuilder extends Table {

    public static int create(FlatBufferBuilder builder, int value1, long value2) {
        builder.startObject(2);
        // The long is added before the int, the larger field first; a value of 0 is left out and
        // reads back as 0.
        addLong(builder, value2);
        addInt(builder, value1);
        return end(builder);
    }

    public static void addInt(FlatBufferBuilder builder, int value) {
        builder.addInt(0, value, 0);
    }

    public static void addLong(FlatBufferBuilder builder, long value) {
        builder.addLong(1, value, 0L);
    }

    public static int end(FlatBufferBuilder builder) {
        return builder.endObject();
    }
}
