/*
 * Gives callers an Excel writer for ExcelWritable beans; the configuration alone selects the
 * workbook format, default fields and auto-column behaviour.
 */
package com.jallera.engineering.imports.exports.api.factory;

import com.jallera.engineering.imports.exports.api.ExcelWritable;
import com.jallera.engineering.imports.exports.api.ExportWriter;
import com.jallera.engineering.imports.exports.api.impl.ExcelExportWriterImpl;
import com.jallera.engineering.imports.exports.api.impl.configuration.ExcelExportWriterConfiguration;

public class ExportWriterFactory {
    /**
     * Private so the class is only used through its static method.
     */
    private ExportWriterFactory() {
    }

    public static ExportWriter<ExcelWritable> createInstance(ExcelExportWriterConfiguration configuration) {
        return new ExcelExportWriterImpl(configuration);
    }
}
