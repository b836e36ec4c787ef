/*
 * Lets each test declare a bean's fields fluently. with splits the column name at dots, creates or
 * reuses the Field for the first part and adds a Header for the second. getValue then looks the
 * value up by that header's column name.
 */
package com.jallera.engineering.imports.exports.api;

import com.jallera.engineering.imports.exports.api.beans.excel.Field;
import com.jallera.engineering.imports.exports.api.beans.excel.Header;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A caller's bean for the tests: each value is kept under its column name, "field" or "field.header".
 */
public class TestBean implements ExcelWritable {
    private final String sheetName;
    private final Map<String, Field> fields = new HashMap<>();
    private final Map<String, Object> values = new HashMap<>();

    public TestBean(String sheetName) {
        this.sheetName = sheetName;
    }

    public TestBean with(String type, String columnName, Object value) {
        // For "address.city" the Field is address and the header is city; for "text" the header
        // name is empty, so the column is named just text. The type counts only on a field's first
        // call, because later calls reuse that Field.
        String[] parts = columnName.split("\\.");
        Field field = fields.get(parts[0]);
        if (field == null) {
            field = new Field(parts[0], type);
            fields.put(parts[0], field);
        }
        field.addHeader(new Header(field, parts.length > 1 ? parts[1] : ""));
        values.put(columnName, value);
        return this;
    }

    @Override
    public String getWritingSheetName() {
        return sheetName;
    }

    @Override
    public Set<Field> getFields() {
        // A new set on each call, so a caller changing it does not change this bean's fields.
        return new HashSet<>(fields.values());
    }

    @Override
    public Object getValue(Field field, Header header) {
        // A column never given to with yields null.
        return values.get(header.getColumnName());
    }
}
