/*
 * Names the column types a sheet's second row may hold; SheetHandler matches a field's type
 * against these by exact string.
 */
package com.jallera.engineering.imports.exports.api.impl.reader;

public class ColumnTypes {
    public static final String DATE = "DATE";
    public static final String PERIOD = "PERIOD";
    public static final String BOOLEAN = "BOOLEAN";
    public static final String FLOAT = "FLOAT";
    public static final String INTEGER = "INTEGER";
    public static final String DOUBLE = "DOUBLE";
    public static final String LONG = "LONG";
    public static final String BIG_DECIMAL = "BIG_DECIMAL";
    public static final String STRING = "STRING";
    /**
     * FILE, FOLDER, RESOURCE_DEFINITION and IOFILE have no case in SheetHandler, so their cells
     * come through as plain strings.
     */
    public static final String FILE = "FILE";
    public static final String FOLDER = "FOLDER";
    public static final String RESOURCE_DEFINITION = "RESOURCE_DEFINITION";
    public static final String IOFILE = "IOFILE";
}
