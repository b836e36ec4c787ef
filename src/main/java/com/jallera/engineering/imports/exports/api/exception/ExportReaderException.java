/*
 * Checked exception that reader code throws, usually wrapping the parser, package or I/O error as
 * its cause.
 */
package com.jallera.engineering.imports.exports.api.exception;

public class ExportReaderException extends Exception {
    public ExportReaderException() {
    }

    public ExportReaderException(String message) {
        super(message);
    }

    public ExportReaderException(String message, Throwable cause) {
        super(message, cause);
    }

    public ExportReaderException(Throwable cause) {
        super(cause);
    }
}
