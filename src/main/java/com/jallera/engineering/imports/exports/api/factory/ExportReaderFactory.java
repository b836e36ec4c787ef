package com.jallera.engineering.imports.exports.api.factory;

import com.jallera.engineering.imports.exports.api.ExcelExportReader;
import com.jallera.engineering.imports.exports.api.exception.ExportReaderException;
import com.jallera.engineering.imports.exports.api.impl.ExcelExportReaderImpl;
import com.jallera.engineering.imports.exports.api.impl.configuration.ExcelExportReaderConfiguration;

import java.io.File;

/**
 * Export reader factory.
 */
public class ExportReaderFactory {

    /**
     * Create and initialize export import export reader
     *
     * @param exportFile    export file content
     * @param configuration configuration specification
     * @return a read for the export
     * @throws ExportReaderException on creation error.
     */
    public static ExcelExportReader createInstance(File exportFile, ExcelExportReaderConfiguration configuration) throws ExportReaderException {
        // The workbook index is parsed here, so an unreadable or non-xlsx file fails at creation
        // rather than at parseSheet. The caller must close the returned reader.
        return new ExcelExportReaderImpl(exportFile, configuration);
    }
}
