/*
 * Checks that Field.getHeader returns a field's single header and throws IllegalStateException,
 * with a different message, when the field has none or more than one.
 */
package com.jallera.engineering.imports.exports.api;

import com.jallera.engineering.imports.exports.api.beans.excel.Field;
import com.jallera.engineering.imports.exports.api.beans.excel.Header;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class FieldTest {
    @Test
    public void getHeaderNeedsExactlyOneHeader() {
        Field field = new Field("address", "STRING");
        try {
            field.getHeader();
            fail("a field with no header");
        } catch (IllegalStateException expected) {
            assertEquals("No header found for this field!", expected.getMessage());
        }
        // With exactly one named header getHeader succeeds, and its column name joins field and
        // header with a dot.
        field.addHeader(new Header(field, "city"));
        assertEquals("address.city", field.getHeader().getColumnName());
        field.addHeader(new Header(field, "zip"));
        try {
            field.getHeader();
            fail("a field with two headers");
        } catch (IllegalStateException expected) {
            assertEquals("Multiple header found for this field!", expected.getMessage());
        }
    }
}
