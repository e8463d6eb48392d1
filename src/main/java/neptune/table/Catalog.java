/*
 * Reads a FlatBuffers table with a title, a version and a vector of Item tables; absent fields
 * read as null or 0.
 */
package neptune.table;

import com.google.flatbuffers.Table;

/**
 * Index of specific resources.
 */
public final class Catalog extends Table {

    public String getTitle() {
        int offset = __offset(4);
        return offset != 0 ? __string(offset + this.bb_pos) : null;
    }

    public int getVersion() {
        int offset = __offset(6);
        return offset != 0 ? bb.getInt(offset + this.bb_pos) : 0;
    }

    public Item getItem(int j) {
        return readItem(new Item(), j);
    }

    public Item readItem(Item obj, int j) {
        int offset = __offset(8);
        // Each vector slot is a 4-byte offset to an Item, followed by __indirect; j must stay
        // below getItemCount().
        return offset != 0 ? obj.init(__indirect(__vector(offset) + j * 4), bb) : null;
    }

    public int getItemCount() {
        int offset = __offset(8);
        return offset != 0 ? __vector_len(offset) : 0;
    }

}
