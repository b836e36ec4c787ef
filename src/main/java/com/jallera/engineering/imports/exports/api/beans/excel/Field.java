/*
 * Describes one exported field: a non-empty name and type plus the headers that give it one or
 * more columns. The writer copies each field with the copy constructor and adds the copy to a
 * per-sheet set, so two fields with the same name and type count as one column group. getHeader
 * and compareTo assume at least one header has been added.
 */
package com.jallera.engineering.imports.exports.api.beans.excel;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Export field definition representation. Field have a type define the data type stored on the excel file. This type is
 * saved on the second row of the export file. Data type are saved as string.
 */
public class Field implements Comparable<Field> {
    private final String name;
    private final String type;
    private final Set<Header> headers = new HashSet<>(); //available headers

    /**
     * Validate.notEmpty rejects null or empty strings with an IllegalArgumentException, so name
     * and type are never blank here.
     */
    public Field(String name, String type) {
        Validate.notEmpty(name);
        Validate.notEmpty(type);
        this.name = name;
        this.type = type;
    }

    /**
     * Each copied header is rebuilt from the source header's name only and bound to this new
     * field, so the copy's headers start out separate from the source's.
     */
    public Field(Field exportField) {
        this(exportField.getName(), exportField.getType());
        for (Header header : exportField.headers) {
            this.addHeader(new Header(this, header.getName()));
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live set, so callers that add to it change this field.
     */
    public Set<Header> getHeaders() {
        return headers;
    }

    /**
     * Also throws IllegalStateException when there are no headers, because isMultipleHeader checks
     * that first.
     */
    public Header getHeader() {
        if (isMultipleHeader()) {
            throw new IllegalStateException("Multiple header found for this field!");
        }

        return headers.iterator().next();
    }

    public boolean isMultipleHeader() {
        if (headers.isEmpty()) {
            throw new IllegalStateException("No header found for this field!");
        }

        return (headers.size() != 1);
    }

    public String getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Headers are left out of both hashCode and equals, so a field with different headers
        // still matches one that has the same name and type.
        return new HashCodeBuilder(17, 37).append(name).append(type).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Field)) {
            return false;
        }
        Field other = (Field) obj;
        return new EqualsBuilder().append(this.name, other.name).append(this.type, other.type).isEquals();
    }

    public boolean addHeader(Header header) {
        return headers.add(header);
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SIMPLE_STYLE)
                .append("name", name)
                .toString();
    }

    @Override
    public int compareTo(Field o) {
        // Compares the first header each set's iterator returns; with several headers in a
        // HashSet, which one comes first is not fixed, and a field with no headers makes next()
        // throw NoSuchElementException.
        return this.headers.iterator().next().compareTo(o.headers.iterator().next());
    }
}
