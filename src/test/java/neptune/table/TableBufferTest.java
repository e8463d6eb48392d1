/*
 * Builds FlatBuffers with FlatBufferBuilder and reads them back through the project's table
 * classes and builders. The nested test builds bottom-up, since each child offset must exist
 * before the parent table that points to it: strings and vectors first, then Item, Catalog and the
 * root Record. Slots reads raw slots by index to check where each builder put its values.
 */
package neptune.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

import org.junit.Test;

public class TableBufferTest {

    /** Reads scalar slots of a table that the project's builders wrote. */
    static final class Slots extends Table {
        /**
         * The first int of the buffer is the root table's offset from the buffer position, so
         * bb_pos is that offset plus the position.
         */
        Slots(ByteBuffer buffer) {
            bb = buffer;
            bb_pos = buffer.getInt(buffer.position()) + buffer.position();
        }

        int intAt(int slot) {
            // A field's vtable entry sits at 4 + 2 * slot, after the two shorts for vtable size
            // and object size; slot 3 reads entry 10.
            int offset = __offset(4 + 2 * slot);
            // __offset gives 0 when the slot is absent, which is reported as -1 so it differs from
            // every value written in these tests.
            return offset != 0 ? bb.getInt(bb_pos + offset) : -1;
        }

        long longAt(int slot) {
            int offset = __offset(4 + 2 * slot);
            return offset != 0 ? bb.getLong(bb_pos + offset) : -1L;
        }

        int vectorLength(int slot) {
            return __vector_len(__offset(4 + 2 * slot));
        }

        int vectorInt(int slot, int index) {
            // __vector returns where the elements start; ints are 4 bytes each, so index 2 lies 8
            // bytes in.
            return bb.getInt(__vector(__offset(4 + 2 * slot)) + 4 * index);
        }
    }

    /**
     * Strings are created before startObject because FlatBuffers does not allow building another
     * object while a table is open; slot 1 is left empty.
     */
    private static int stringTable(FlatBufferBuilder b, String first, String third) {
        int f = b.createString(first);
        int t = b.createString(third);
        b.startObject(3);
        b.addOffset(0, f, 0);
        b.addOffset(2, t, 0);
        return b.endObject();
    }

    @Test
    public void recordReadsItsCatalogItemsAndDetails() {
        FlatBufferBuilder b = new FlatBufferBuilder(64);
        // Two string tables become the Item's details; the second one holds d, nothing, f.
        int details = b.createVectorOfTables(new int[]{stringTable(b, "a", "c"), stringTable(b, "d", "f")});
        int itemName = b.createString("mask");
        b.startObject(4);
        b.addOffset(0, itemName, 0);
        b.addLong(1, 1234567890123L, 0L);
        b.addInt(2, 42, 0);
        b.addOffset(3, details, 0);
        int item = b.endObject();
        int items = b.createVectorOfTables(new int[]{item});
        int title = b.createString("filters");
        b.startObject(3);
        b.addOffset(0, title, 0);
        b.addInt(1, 3, 0);
        b.addOffset(2, items, 0);
        int catalog = b.endObject();
        int name = b.createString("root");
        b.startObject(5);
        b.addOffset(0, name, 0);
        b.addInt(1, 9, 0);
        // Slot 2 is skipped, so the record has no note.
        b.addByte(3, (byte) 1, 0);
        b.addOffset(4, catalog, 0);
        b.finish(b.endObject());

        Record record = Record.getRootAsRecord(b.dataBuffer());
        assertEquals("root", record.getName());
        assertEquals(9, record.getCount());
        assertNull(record.getNote());
        assertEquals(1, record.getFlag());
        // getChild fills the Catalog object passed in and returns it.
        Catalog cat = (Catalog) record.getChild(new Catalog());
        assertEquals("filters", cat.getTitle());
        assertEquals(3, cat.getVersion());
        assertEquals(1, cat.getItemCount());
        Item it = cat.getItem(0);
        assertEquals("mask", it.getName());
        assertEquals(1234567890123L, it.getTimestamp());
        assertEquals(42, it.getSize());
        assertEquals(2, it.getDetailCount());
        StringTable second = it.getDetail(1);
        assertEquals("d", second.getFirstString());
        // The middle slot was never written, so its string reads as null.
        assertNull(second.getSecondString());
        assertEquals("f", second.getThirdString());
    }

    @Test
    public void absentFieldsReadAsDefaults() {
        FlatBufferBuilder b = new FlatBufferBuilder(16);
        // A table with room for five slots but none written: the strings and the child read as
        // null and the count as 0.
        b.startObject(5);
        b.finish(b.endObject());
        Record record = Record.getRootAsRecord(b.dataBuffer());
        assertNull(record.getName());
        assertEquals(0, record.getCount());
        assertNull(record.getChild(new Catalog()));
    }

    @Test
    public void buildersWriteEachValueToItsSlot() {
        FlatBufferBuilder b = new FlatBufferBuilder(64);
        // Four ints go to slots 0 to 3 and the long to slot 4; 5L << 40 is beyond int range, so
        // only a real long slot can hold it.
        b.finish(IntLongQuadBuilder.create(b, 1, 2, 3, 4, 5L << 40));
        Slots quad = new Slots(b.dataBuffer());
        assertEquals(1, quad.intAt(0));
        assertEquals(4, quad.intAt(3));
        assertEquals(5L << 40, quad.longAt(4));

        b = new FlatBufferBuilder(64);
        b.finish(IntLongBuilder.create(b, 7, 8L));
        Slots pair = new Slots(b.dataBuffer());
        assertEquals(7, pair.intAt(0));
        assertEquals(8L, pair.longAt(1));

        b = new FlatBufferBuilder(64);
        // The int vector is built first and then stored in slot 0 of a one-slot holder table.
        int vector = IntPairBuilder.createIntVector(b, new int[]{10, 20, 30});
        b.startObject(1);
        b.addOffset(0, vector, 0);
        b.finish(b.endObject());
        Slots holder = new Slots(b.dataBuffer());
        assertEquals(3, holder.vectorLength(0));
        assertEquals(10, holder.vectorInt(0, 0));
        assertEquals(30, holder.vectorInt(0, 2));

        b = new FlatBufferBuilder(64);
        // Slot 1 gets 6, while slot 0 gets 0 and reads back as absent.
        b.finish(IntPairBuilder.create(b, 0, 6));
        Slots ints = new Slots(b.dataBuffer());
        // a value equal to the default is not stored
        assertEquals(-1, ints.intAt(0));
        assertEquals(6, ints.intAt(1));
    }
}
