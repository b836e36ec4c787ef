/*
 * Holds the writer's settings: the output format (XLSX by default), a map from writable class to
 * sheet name, default field sets keyed by sheet name, and an auto-columns flag that starts true.
 * When a class has no mapping, its sheet name falls back to the class's simple name.
 */
package com.jallera.engineering.imports.exports.api.impl.configuration;

import com.jallera.engineering.imports.exports.api.ExcelWritable;
import com.jallera.engineering.imports.exports.api.Writable;
import com.jallera.engineering.imports.exports.api.beans.excel.Field;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ExcelExportWriterConfiguration {

    private ExcelFormat format = ExcelFormat.XLSX;
    private Map<Class<? extends Writable>, String> sheetByType = new HashMap<>();
    private final Map<String, Set<Field>> defaultFieldBySheet = new HashMap<>();
    private boolean autoColumns = true;

    public ExcelFormat getFormat() {
        return format;
    }

    public void setFormat(ExcelFormat format) {
        this.format = format;
    }

    /**
     * Returns the live map itself, so entries added through it change this configuration.
     */
    public Map<Class<? extends Writable>, String> getSheetByType() {
        return sheetByType;
    }

    /**
     * Looks up the writable's runtime class; for an unmapped class such as com.x.Order it returns
     * "Order".
     */
    public String getSheetByType(ExcelWritable writable) {
        if (getSheetByType().get(writable.getClass()) == null){
            return writable.getClass().getSimpleName();
        } else {
            return getSheetByType().get(writable.getClass());
        }
    }

    public void setSheetByType(Map<Class<? extends Writable>, String> sheetByType) {
        this.sheetByType = sheetByType;
    }

    public boolean isAutoColumns() {
        return autoColumns;
    }

    public void setAutoColumns(boolean autoColumns) {
        this.autoColumns = autoColumns;
    }

    public void setDefaultField(String sheet, Set<Field> fields) {
        defaultFieldBySheet.put(sheet, fields);
    }

    /**
     * Returns null for a sheet that was never given default fields.
     */
    public Set<Field> getDefaultField(String sheet) {
        return defaultFieldBySheet.get(sheet);
    }
}
