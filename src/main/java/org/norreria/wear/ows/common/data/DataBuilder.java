package org.norreria.wear.ows.common.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Rows for a {@link DataHolder}: each row maps column names to values.
 */
public class DataBuilder {
    final String[] columnNames;
    final ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
    private final String uniqueColumn;

    DataBuilder(String[] columnNames, String uniqueColumn) {
        this.columnNames = columnNames;
        this.uniqueColumn = uniqueColumn;
    }

    /** Adds a row; with a unique column, a row with the same value there replaces the old one. */
    public DataBuilder withRow(Map<String, Object> values) {
        if (uniqueColumn != null) {
            Object key = values.get(uniqueColumn);
            for (int i = 0; i < rows.size(); i++) {
                if (key != null && key.equals(rows.get(i).get(uniqueColumn))) {
                    rows.set(i, new HashMap<String, Object>(values));
                    return this;
                }
            }
        }
        rows.add(new HashMap<String, Object>(values));
        return this;
    }

    public DataHolder build(int statusCode) {
        return new DataHolder(this, statusCode);
    }
}
