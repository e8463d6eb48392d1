/*
 * Writes a FlatBuffers table of four ints in slots 0 to 3 and a long in slot 4, and returns the
 * table offset. startObject must come before the add methods and end after them, as create does.
 */
package neptune.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * Builder of four ints with long table.
 */
public final class IntLongQuadBuilder extends Table {

    public static int create(FlatBufferBuilder builder,
                             int first,
                             int second,
                             int third,
                             int fourth,
                             long longNumber) {
        builder.startObject(5);
        // Fields go in from the long down to the first int, and any argument equal to 0 is
        // omitted, so create(b, 0, 7, 0, 0, 0L) stores only the second int.
        addLong(builder, longNumber);
        addFourth(builder, fourth);
        addThird(builder, third);
        addSecond(builder, second);
        addFirst(builder, first);
        return end(builder);
    }

    public static void addFirst(FlatBufferBuilder builder, int value) {
        builder.addInt(0, value, 0);
    }

    public static void addSecond(FlatBufferBuilder builder, int value) {
        builder.addInt(1, value, 0);
    }

    public static void addThird(FlatBufferBuilder builder, int value) {
        builder.addInt(2, value, 0);
    }

    public static void addFourth(FlatBufferBuilder builder, int value) {
        builder.addInt(3, value, 0);
    }

    public static void addLong(FlatBufferBuilder builder, long value) {
        builder.addLong(4, value, 0L);
    }

    public static int end(FlatBufferBuilder builder) {
        return builder.endObject();
    }

}
