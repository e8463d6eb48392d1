/*
 * Writes a FlatBuffers table of two ints in slots 0 and 1, or a standalone int vector, and returns
 * the builder offset of either.
 */
package neptune.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * Forward build class for pair of int.
 */
public final class IntPairBuilder extends Table {

    public static int create(FlatBufferBuilder builder, int value1, int value2) {
        builder.startObject(2);
        addSecond(builder, value2);
        addFirst(builder, value1);
        return end(builder);
    }

    public static void addFirst(FlatBufferBuilder builder, int value) {
        builder.addInt(0, value, 0);
    }

    public static void addSecond(FlatBufferBuilder builder, int value) {
        builder.addInt(1, value, 0);
    }

    public static int createIntVector(FlatBufferBuilder builder, int[] array) {
        builder.startVector(4, array.length, 4);
        // The builder fills its buffer from the back, so elements are added last to first; [1, 2,
        // 3] goes in as 3, 2, 1 and reads back as 1, 2, 3.
        for (int i = array.length - 1; i >= 0; i--) {
            builder.addInt(array[i]);
        }
        return builder.endVector();
    }

    public static int end(FlatBufferBuilder builder) {
        return builder.endObject();
    }

}
