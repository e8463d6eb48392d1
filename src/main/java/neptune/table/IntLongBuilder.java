package neptune.table;

import com.a.a.a_2;
import com.a.a.b_2;

/**
 * Builder of int with long table.
 */
public final class IntLongBuilder extends b_2 {

    public static int create(a_2 builder, int value1, long value2) {
        // The slot count must cover the highest slot index used, so two slots hold slots 0 and 1.
        builder.f(2);
        // The long is added first, before the int.
        addLong(builder, value2);
        addInt(builder, value1);
        return end(builder);
    }

    public static void addInt(a_2 builder, int value) {
        builder.c(0, value, 0);
    }

    public static void addLong(a_2 builder, long value) {
        builder.a(1, value, 0L);
    }

    public static int end(a_2 builder) {
        return builder.e();
    }
}
