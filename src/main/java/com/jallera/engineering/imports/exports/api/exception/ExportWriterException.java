/*
 * Checked exception that writer code throws, usually wrapping an IOException raised while saving
 * the workbook.
 */
package com.jallera.engineering.imports.exports.api.exception;

public class ExportWriterException extends Exception {
    public ExportWriterException() {
    }

    public ExportWriterException(String message) {
        super(message);
    }

    public ExportWriterException(String message, Throwable cause) {
        super(message, cause);
    }

    public ExportWriterException(Throwable cause) {
        super(cause);
    }
}
