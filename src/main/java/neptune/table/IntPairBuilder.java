package neptune.table;

import com.a.a.a_2;
import com.a.a.b_2;

/**
 * Forward build class for pair of int.
 */
public final class IntPairBuilder extends b_2 {

    public static int create(a_2 builder, int value1, int value2) {
        // Two slots cover the first and second values, which are added in reverse order.
        builder.f(2);
        addSecond(builder, value2);
        addFirst(builder, value1);
        return end(builder);
    }

    public static void addFirst(a_2 builder, int value) {
        builder.c(0, value, 0);
    }

    public static void addSecond(a_2 builder, int value) {
        builder.c(1, value, 0);
    }

    public static int createIntVector(a_2 builder, int[] array) {
        // Each element is 4 bytes and the alignment is 4.
        builder.a(4, array.length, 4);
        // Elements are written from the last one to the first.
        for (int i = array.length - 1; i >= 0; i--) {
            builder.e(array[i]);
        }
        return builder.b();
    }

    public static int end(a_2 builder) {
        return builder.e();
    }

}
