package com.jallera.engineering.imports.exports.api;

import com.jallera.engineering.imports.exports.api.beans.excel.Field;
import com.jallera.engineering.imports.exports.api.beans.excel.Header;

import java.util.Set;

/**
 * Define interface for export object to match with excel format export file.
 */
public interface ExcelWritable extends Writable {
    /**
     * Name of the excel sheet where to write the exportable
     *
     * @return name of the sheet
     */
    String getWritingSheetName();

    /**
     * List all configuration of the exportable to define column name and location
     *
     * @return list all exportable field
     */
    Set<Field> getFields();

    /**
     * Retrieve the value of the field and header instances for this exportable.
     *
     * @param field  to get value from
     * @param header to get the value
     * @return the value for the header in the field
     */
    Object getValue(Field field, Header header);
}
