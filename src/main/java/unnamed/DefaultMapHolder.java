/*
 * Shared singleton built over MapTable.INSTANCE with size 0. getMap and getTable both return the
 * inherited entries field, so they expose the same object.
 */
package unnamed;

import java.util.Map;

public final class DefaultMapHolder extends AbstractMapHolder {
    public static final DefaultMapHolder instance = new DefaultMapHolder(MapTable.INSTANCE, 0);

    @Override
    public final Map getMap() {
        return this.entries;
    }

    @Override
    public final MapTableView getTable() {
        return this.entries;
    }

    public DefaultMapHolder(MapTable mapTable, int size) {
        super(mapTable, size);
    }
}
