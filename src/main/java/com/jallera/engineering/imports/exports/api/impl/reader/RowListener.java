/*
 * Receives a sheet's fields once, after the name and type rows, then each data row as a
 * header-to-value map; returning TERMINATE from either call stops the parse.
 */
package com.jallera.engineering.imports.exports.api.impl.reader;

import com.jallera.engineering.imports.exports.api.beans.excel.Field;
import com.jallera.engineering.imports.exports.api.beans.excel.Header;

import java.util.Map;
import java.util.Set;

public interface RowListener {
    RowListenerResult setFields(Set<Field> fields);
    RowListenerResult parse(Map<Header, Object> row);
}
