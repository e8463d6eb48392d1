package neptune.table;

import com.a.a.b_2;

/**
 * Index of specific resources.
 */
public final class Catalog extends b_2 {

    public String getTitle() {
        int offset = a(4);
        return offset != 0 ? c(offset + this.a) : null;
    }

    public int getVersion() {
        int offset = a(6);
        return offset != 0 ? b.getInt(offset + this.a) : 0;
    }

    /**
     * A new Item is allocated on every call, and readItem can reuse one instead.
     */
    public Item getItem(int j) {
        return readItem(new Item(), j);
    }

    public Item readItem(Item obj, int j) {
        int offset = a(8);
        // Entries are 4-byte references, so j is expected to be less than getItemCount().
        return offset != 0 ? obj.init(b(e(offset) + j * 4), b) : null;
    }

    public int getItemCount() {
        int offset = a(8);
        // An absent vector reports zero items.
        return offset != 0 ? d(offset) : 0;
    }

}
