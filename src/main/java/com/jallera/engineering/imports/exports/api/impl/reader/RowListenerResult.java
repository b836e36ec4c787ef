/*
 * Tells the sheet handler whether to keep reading rows or to stop parsing.
 */
package com.jallera.engineering.imports.exports.api.impl.reader;

public enum RowListenerResult {
    CONTINUE, TERMINATE
}
