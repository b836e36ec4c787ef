package com.jallera.engineering.imports.exports.api.beans.excel;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * One column of a field. A field with several headers spreads over several columns, each named
 * "field.header" on the first row; a header with an empty name is named after its field alone.
 */
public class Header implements Comparable<Header> {
    private final Field parent;
    private final String name;
    private int column; //zero-based column, set when the header is placed on a sheet

    public Header(Field parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    public Field getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    /**
     * @return the text of the first header row: "field" or "field.header"
     */
    public String getColumnName() {
        if (StringUtils.isEmpty(name)) {
            return parent.getName();
        }
        return parent.getName() + "." + name;
    }

    @Override
    public int hashCode() {
        // The column is left out: it is set on headers already held in hash sets.
        return new HashCodeBuilder(17, 37).append(parent).append(name).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Header)) {
            return false;
        }
        Header other = (Header) obj;
        return new EqualsBuilder().append(this.parent, other.parent).append(this.name, other.name).isEquals();
    }

    @Override
    public int compareTo(Header o) {
        return Integer.compare(this.column, o.column);
    }
}
