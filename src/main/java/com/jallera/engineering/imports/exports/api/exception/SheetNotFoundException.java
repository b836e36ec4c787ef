package com.jallera.engineering.imports.exports.api.exception;

/**
 * Thrown when a workbook holds no sheet with the asked name.
 */
public class SheetNotFoundException extends ExportReaderException {
    public SheetNotFoundException(String message) {
        super(message);
    }
}
