package com.jallera.engineering.imports.exports.api;

/**
 * Marker for export reader interface.
 * Close method is required to close the stream if needed.
 */
public interface ExportReader extends AutoCloseable {

}
