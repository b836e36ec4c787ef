package com.jallera.engineering.imports.exports.api;

import com.jallera.engineering.imports.exports.api.beans.excel.Field;
import com.jallera.engineering.imports.exports.api.beans.excel.Header;
import com.jallera.engineering.imports.exports.api.impl.reader.RowListener;
import com.jallera.engineering.imports.exports.api.impl.reader.RowListenerResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A caller's listener for the tests: keeps the fields and each row keyed by column name, and
 * answers TERMINATE from setFields or after the given number of rows.
 */
public class RecordingListener implements RowListener {
    public Set<Field> fields;
    public final List<Map<String, Object>> rows = new ArrayList<>();
    public RowListenerResult onFields = RowListenerResult.CONTINUE;
    public int rowsBeforeTerminate = Integer.MAX_VALUE;

    @Override
    public RowListenerResult setFields(Set<Field> fields) {
        this.fields = fields;
        return onFields;
    }

    @Override
    public RowListenerResult parse(Map<Header, Object> row) {
        Map<String, Object> byName = new LinkedHashMap<>();
        for (Map.Entry<Header, Object> cell : row.entrySet()) {
            byName.put(cell.getKey().getColumnName(), cell.getValue());
        }
        rows.add(byName);
        return rows.size() >= rowsBeforeTerminate ? RowListenerResult.TERMINATE : RowListenerResult.CONTINUE;
    }
}
