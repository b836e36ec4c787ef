/*
 * Holds the reader's chosen spreadsheet format, which starts as STREAMING_XLSX until a caller sets
 * another.
 */
package com.jallera.engineering.imports.exports.api.impl.configuration;

public class ExcelExportReaderConfiguration {

    private ExcelFormat format = ExcelFormat.STREAMING_XLSX;

    public ExcelFormat getFormat() {
        return format;
    }

    public void setFormat(ExcelFormat format) {
        this.format = format;
    }
}
