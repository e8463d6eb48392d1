package neptune.table;

import com.a.a.a_2;
import com.a.a.b_2;

/**
 * Builder of four ints with long table.
 */
public final class IntLongQuadBuilder extends b_2 {

    public static int create(a_2 builder,
                             int first,
                             int second,
                             int third,
                             int fourth,
                             long longNumber) {
        // Five slots hold indices 0 to 4, and the adds below must all fall within that range.
        builder.f(5);
        // The fields are added widest first, the long before the four ints.
        addLong(builder, longNumber);
        addFourth(builder, fourth);
        addThird(builder, third);
        addSecond(builder, second);
        addFirst(builder, first);
        return end(builder);
    }

    public static void addFirst(a_2 builder, int value) {
        // Each field is written with a default of zero.
        builder.c(0, value, 0);
    }

    public static void addSecond(a_2 builder, int value) {
        builder.c(1, value, 0);
    }

    public static void addThird(a_2 builder, int value) {
        builder.c(2, value, 0);
    }

    public static void addFourth(a_2 builder, int value) {
        builder.c(3, value, 0);
    }

    public static void addLong(a_2 builder, long value) {
        builder.a(4, value, 0L);
    }

    public static int end(a_2 builder) {
        return builder.e();
    }

}
