/*
 * Streams one worksheet's XML through SAX events and hands its rows to a RowListener. Row 1 holds
 * field names and row 2 their types. When row 2 ends, finalizeHeader builds a Field and a Header
 * for every named column and passes the fields to the listener. From row 3 on, each cell's text is
 * resolved, either through a shared-string index or as inline text, converted to its field's type
 * and stored under its Header. Each finished row map then goes to the listener. A TERMINATE answer
 * at either point throws StopParseException, which stops the parser.
 */
package com.jallera.engineering.imports.exports.api.impl.reader.handler;

import com.jallera.engineering.imports.exports.api.beans.excel.Field;
import com.jallera.engineering.imports.exports.api.beans.excel.Header;
import com.jallera.engineering.imports.exports.api.exception.StopParseException;
import com.jallera.engineering.imports.exports.api.impl.reader.ColumnTypes;
import com.jallera.engineering.imports.exports.api.impl.reader.RowListener;
import com.jallera.engineering.imports.exports.api.impl.reader.RowListenerResult;
import com.jallera.engineering.imports.exports.api.impl.reader.converter.ExcelColumnIndexConverter;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.xssf.model.SharedStringsTable;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SheetHandler extends DefaultHandler {

    public static final String COLLECTION_SEPARATOR = "|";
    /**
     * Row counts are 1-based: row 1 names the fields, row 2 types them, and every later row is
     * data.
     */
    public static final int FIELD_TYPE_ROW_INDEX = 2;
    public static final int FIELD_NAME_ROW_INDEX = 1;
    public static final String ROW_ELEMENT_NAME = "row";
    public static final String CELL_ELEMENT_NAME = "c";
    public static final String V_ELEMENT_NAME = "v";
    public static final String T_ELEMENT_NAME = "t";
    public static final String CELL_TYPE_ATTRIBUTE_NAME = "t";
    public static final String CELL_SHARED_TYPE_VALUE = "s";
    /**
     * Limits on the parts of a dotted header name: a name splits into at most two parts, and the
     * second names a sub-column.
     */
    public static final int SPLIT_HEADER_NAME_OVERFLOW = 3;
    public static final int SPLIT_HEADER_NAME_MULTIPARTS = 2;
    public static final int SPLIT_HEADER_NAME_SUBPART = 1;

    private final SharedStringsTable sharedStringsTable;
    private final RowListener rowListener;
    private long rowCount;
    /**
     * The current data row's values keyed by Header; stays null until the first data row starts.
     */
    private Map<Header, Object> row;
    private String currentCellColumn;

    /**
     * Keyed by column letters and by field name respectively; both are filled only by
     * finalizeHeader.
     */
    private final Map<String, Header> headers;
    private final Map<String, Field> fields;

    /**
     * Raw text of rows 1 and 2 keyed by column letters; as TreeMaps of strings they sort
     * lexicographically, so "AA" comes before "B".
     */
    private final Map<String, String> headersNames;
    private final Map<String, String> headersTypes;
    /**
     * Collects the character data of the current v or t element and is replaced at each of their
     * start tags.
     */
    private StringBuilder contentsBuffer;
    private boolean isSharedString;
    private String currentCellContent;

    public SheetHandler(SharedStringsTable sharedStringsTable, RowListener rowListener) {
        this.sharedStringsTable = sharedStringsTable;
        this.rowListener = rowListener;
        this.contentsBuffer = new StringBuilder();
        this.isSharedString = false;
        this.rowCount = 0;
        this.headers = new TreeMap<>();
        this.headersNames = new TreeMap<>();
        this.headersTypes = new TreeMap<>();
        this.fields = new TreeMap<>();
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        if (name.equals(ROW_ELEMENT_NAME)) {
            // Counts row elements as they arrive, not the row number in the sheet's r attribute.
            rowCount++;
            if (rowCount > FIELD_TYPE_ROW_INDEX) {
                // A fresh map for each data row, so the map handed to the listener is not reused
                // for the next row.
                row = new TreeMap<>();
            }
        } else if (name.equals(CELL_ELEMENT_NAME)) {
            // The r attribute holds a reference such as "C7"; only the column letters are kept.
            currentCellColumn = clearColumnIndex(attributes.getValue("r"));
            // A cell with no value element keeps this null and is left out of the row.
            currentCellContent = null;
            String cellType = attributes.getValue(CELL_TYPE_ATTRIBUTE_NAME);
            // t="s" means the value element holds an index into the shared strings table rather
            // than the text itself.
            if (cellType != null && cellType.equals(CELL_SHARED_TYPE_VALUE)) {
                isSharedString = true;
            } else {
                isSharedString = false;
            }
        } else if (name.equals(V_ELEMENT_NAME) || name.equals(T_ELEMENT_NAME)) {
            contentsBuffer = new StringBuilder();
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        if (name.equals(ROW_ELEMENT_NAME)) {
            endRow();
        } else if (name.equals(CELL_ELEMENT_NAME) && currentCellContent != null) {
            endCell();
        } else if (name.equals(V_ELEMENT_NAME) || name.equals(T_ELEMENT_NAME)) {
            endCellContent();
        }
    }



    private void endCellContent() {
        if (isSharedString) {
            // For example, content "3" reads the fourth shared string; non-numeric content makes
            // parseInt throw NumberFormatException.
            int idx = Integer.parseInt(contentsBuffer.toString());
            currentCellContent = new XSSFRichTextString(sharedStringsTable.getEntryAt(idx)).toString();
            isSharedString = false;
        } else {
            currentCellContent = contentsBuffer.toString();
        }
    }

    private void endCell() {
        // Rows 1 and 2 only record text, because Field and Header objects exist only after row 2
        // ends.
        if (rowCount == FIELD_NAME_ROW_INDEX) {
            headersNames.put(currentCellColumn, currentCellContent);
        } else if (rowCount == FIELD_TYPE_ROW_INDEX) {
            headersTypes.put(currentCellColumn, currentCellContent);
        } else {
            // The header comes only from row 1, so a cell in a column with no name there is left
            // out.
            Header header = headers.get(currentCellColumn);
            // A null typed value, as from an empty numeric or date cell, leaves the column out of
            // the row map rather than storing null.
            Object value = header == null ? null : getTypedValue(header, currentCellContent);
            if (value != null) {
                row.put(header, value);
            }
        }
    }

    private void endRow() throws SAXException {
        // The end of row 1 needs no action; its names are used once the types from row 2 are
        // known.
        if (rowCount == FIELD_TYPE_ROW_INDEX) {
            finalizeHeader();
        } else if (rowCount > FIELD_TYPE_ROW_INDEX) {
            // Called for every data row, including one with no stored cells, which arrives as an
            // empty map.
            RowListenerResult result = rowListener.parse(row);
            if (RowListenerResult.TERMINATE == result) {
                throw new StopParseException();
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text for one element can arrive in several chunks, so it is appended rather than
        // assigned.
        contentsBuffer.append(ch, start, length);
    }


    private void finalizeHeader() throws SAXException {
        for (Map.Entry<String, String> entry : headersNames.entrySet()) {
            // For example, "address.city" gives field "address" with sub-part "city", while "name"
            // gives field "name" with sub-part "".
            String[] splittedName = entry.getValue().split("\\.");
            // Names of three or more parts are refused. Only names made solely of dots split to
            // length 0.
            if (splittedName.length == 0 || splittedName.length >= SPLIT_HEADER_NAME_OVERFLOW) {
                throw new SAXException("Unportable header name '" + entry.getValue() + "' !");
            }
            // Columns sharing a first part join a single Field, and each column adds its own
            // Header to it.
            Field field = this.fields.get(splittedName[0]);
            if (field == null) {
                // The type comes from the first column of that field, and later columns keep it.
                field = new Field(splittedName[0], headersTypes.get(entry.getKey()));
            }
            Header header = new Header(field, splittedName.length == SPLIT_HEADER_NAME_MULTIPARTS ? splittedName[SPLIT_HEADER_NAME_SUBPART] : "");
            // The Header also records the zero-based column index, for example 2 for column "C".
            header.setColumn(ExcelColumnIndexConverter.getInstance().convertColumnIndex(entry.getKey()));
            field.addHeader(header);
            this.headers.put(entry.getKey(), header);
            this.fields.put(field.getName(), field);
        }
        // The TreeSet orders fields by Field's natural ordering and keeps one of any that compare
        // equal; the listener gets the set once, before any data row.
        Set<Field> fields = new TreeSet<>();
        for (Map.Entry<String, Field> stringFieldEntry : this.fields.entrySet()) {
            fields.add(stringFieldEntry.getValue());
        }
        if (RowListenerResult.TERMINATE == rowListener.setFields(fields)) {
            throw new StopParseException();
        }
    }

    // Strips the row number from a cell reference, e.g. "AB12" -> "AB"
    private String clearColumnIndex(String idx) {
        StringBuilder stringBuilder = new StringBuilder();
        for (char c : idx.toCharArray()) {
            if (Character.isDigit(c)) {
                break;
            }
            stringBuilder.append(c);
        }
        return stringBuilder.toString();
    }

    private Object getTypedValue(Header header, String currentCellContent) {
        Object value;
        // Any type starting with "collection", in any letter case, is split on the literal '|', so
        // "a|b|c" gives the list [a, b, c].
        if (header.getParent().getType().toLowerCase().startsWith("collection")) {
            value = Arrays.asList(currentCellContent.split(Pattern.quote(COLLECTION_SEPARATOR)));
        } else {
            value = getPrimitiveValue(header, currentCellContent);
        }
        return value;
    }

    private Object getPrimitiveValue(Header header, String currentCellContent) {
        Object value;
        // The switch matches types exactly and case-sensitively; a type with no case keeps the
        // cell text unchanged.
        switch (header.getParent().getType()) {
            case ColumnTypes.DATE:
            case ColumnTypes.PERIOD:
                value = getDateValue(currentCellContent);
                break;
            case ColumnTypes.BOOLEAN:
                // Text cells hold "true" or "false"; spreadsheet boolean cells hold 1 or 0.
                value = Boolean.valueOf(currentCellContent) || "1".equals(currentCellContent);
                break;
            case ColumnTypes.DOUBLE:
            case ColumnTypes.FLOAT:
            case ColumnTypes.BIG_DECIMAL:
            case ColumnTypes.LONG:
            case ColumnTypes.INTEGER:
                value = getNumberValue(header, currentCellContent);
                break;
            case ColumnTypes.STRING:
            default:
                value = currentCellContent;
                break;
        }
        return value;
    }

    private Date getDateValue(String currentCellContent) {
        // Spreadsheets store dates as serial day numbers whose fraction is the time of day; POI's
        // DateUtil turns that number into a Date.
        BigDecimal bigDecimal = getBigDecimalValue(currentCellContent);
        if (bigDecimal == null) return null;
        return DateUtil.getJavaDate(bigDecimal.doubleValue());
    }

    private Number getNumberValue(Header header, String currentCellContent) {
        Number value;
        BigDecimal bigDecimal = getBigDecimalValue(currentCellContent);
        // An empty cell yields null here, which leaves the column out of the row.
        if (bigDecimal == null) return null;
        switch (header.getParent().getType()) {
            case ColumnTypes.DOUBLE:
                value = bigDecimal.doubleValue();
                break;
            case ColumnTypes.FLOAT:
                value = bigDecimal.floatValue();
                break;
            case ColumnTypes.LONG:
                // longValue and intValue drop any fraction, so "3.7" becomes 3.
                value = bigDecimal.longValue();
                break;
            case ColumnTypes.INTEGER:
                value = bigDecimal.intValue();
                break;
            case ColumnTypes.BIG_DECIMAL:
            default:
                value = bigDecimal;
                break;
        }
        return value;
    }

    private BigDecimal getBigDecimalValue(String currentCellContent) {
        BigDecimal value = null;
        // Both null and "" give null; text that is not a decimal number makes the BigDecimal
        // constructor throw NumberFormatException.
        if (StringUtils.isNotEmpty(currentCellContent)) {
            value = new BigDecimal(currentCellContent);
        }
        return value;
    }

}
