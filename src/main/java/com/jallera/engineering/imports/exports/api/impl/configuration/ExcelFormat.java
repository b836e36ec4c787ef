/*
 * Lists the three spreadsheet formats that the reader and writer configurations choose between.
 */
package com.jallera.engineering.imports.exports.api.impl.configuration;

public enum ExcelFormat {
    XLS, XLSX, STREAMING_XLSX;


}
