/*
 * Builds an Excel workbook in memory from ExcelWritable beans and saves it on demand. append
 * resolves the target sheet, creates it on first use with its two header rows, adds header columns
 * for new fields in auto-column mode, then writes one data row. Three maps keyed by sheet name
 * hold the fields with their assigned columns, the next free column and the next free row. Callers
 * append, then call write, then close.
 */
package com.jallera.engineering.imports.exports.api.impl;

import com.jallera.engineering.imports.exports.api.ExcelWritable;
import com.jallera.engineering.imports.exports.api.ExportWriter;
import com.jallera.engineering.imports.exports.api.beans.excel.Field;
import com.jallera.engineering.imports.exports.api.beans.excel.Header;
import com.jallera.engineering.imports.exports.api.exception.ExportWriterException;
import com.jallera.engineering.imports.exports.api.impl.configuration.ExcelExportWriterConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Excel based export writer. The configuration supports the automatic creation of new column on the fly. The header is
 * two row, the first store the name identifier, and the second one the type of the stored data.
 */
public class ExcelExportWriterImpl implements ExportWriter<ExcelWritable> {
    /**
     * Joins collection elements in one cell; for example a list of a, null and b is written as
     * "a|b".
     */
    private static final char COLLECTION_SEPARATOR = '|';
    /**
     * Rows 0 and 1 hold the header name and type, so data starts at row index 2.
     */
    public static final int FIRST_ROW_AFTER_HEADERS = 2;

    private final ExcelExportWriterConfiguration configuration;
    private final Workbook workbook;

    /**
     * Holds the sheet's own copies of the fields; only these copies have their header columns
     * assigned.
     */
    private final Map<String, Set<Field>> sheetFieldsMap = new HashMap<>();
    /**
     * Next free column index per sheet; each new header takes it and moves it on by one.
     */
    private final Map<String, Integer> sheetLastColumn = new HashMap<>();
    /**
     * Next free row index per sheet; it starts at FIRST_ROW_AFTER_HEADERS.
     */
    private final Map<String, Integer> sheetLastRow = new HashMap<>();

    //to store style
    private final CellStyle dateCellStyle;
    /**
     * Created once and reused for every header cell, on every sheet.
     */
    private final CellStyle headerCellStyle;

    /**
     * Sheets named in the configuration are created up front, so their header rows exist even when
     * no bean is appended to them. This may throw IllegalArgumentException when such a sheet has
     * no default fields and auto columns are off.
     */
    public ExcelExportWriterImpl(ExcelExportWriterConfiguration excelExportConfiguration) {
        this.configuration = excelExportConfiguration;
        // XLS builds an .xls workbook; XLSX keeps the whole workbook in memory; STREAMING_XLSX
        // flushes rows out as they are written, unless auto columns need the header rows kept.
        switch (configuration.getFormat()) {
            case XLS:
                workbook = new HSSFWorkbook();
                break;
            case XLSX:
                workbook = new XSSFWorkbook();
                break;
            case STREAMING_XLSX:
                // The -1 window keeps every row in memory, so appendHeader can still reach rows 0
                // and 1 with getRow after data rows are written.
                workbook = new SXSSFWorkbook(configuration.isAutoColumns() ? -1 : SXSSFWorkbook.DEFAULT_WINDOW_SIZE);
                break;
            default:
                throw new IllegalArgumentException("Unsupported output format");
        }

        //create few styles that can be re-used across sheets
        dateCellStyle = workbook.createCellStyle();
        headerCellStyle = workbook.createCellStyle();
        headerCellStyle.setBorderBottom(BorderStyle.THICK);
        headerCellStyle.setBorderLeft(BorderStyle.THICK);
        headerCellStyle.setBorderRight(BorderStyle.THICK);
        headerCellStyle.setBorderTop(BorderStyle.THICK);
        headerCellStyle.setAlignment(HorizontalAlignment.CENTER);

        final CreationHelper createHelper = workbook.getCreationHelper();
        // Every Date value is shown with this format.
        dateCellStyle.setDataFormat(createHelper.createDataFormat().getFormat("m/d/yy h:mm"));

        for (String sheetName : configuration.getSheetByType().values()) {
            initSheet(sheetName);
        }
    }


    @Override
    public void append(ExcelWritable exportable) throws ExportWriterException {
        String sheetName = exportable.getWritingSheetName();
        if (StringUtils.isBlank(sheetName)) {   //get default name
            sheetName = configuration.getSheetByType(exportable);
        }

        // initSheet is idempotent: after the first call for a name it only looks the sheet up.
        final Sheet sheet = initSheet(sheetName);
        final Set<Field> sheetFields = getSheetFields(sheetName);

        // Without auto columns, fields missing from the sheet's defaults get no cell, because
        // writeRow cannot find them.
        if (configuration.isAutoColumns()) {
            checkHeaders(sheet, sheetFields, exportable);
        }

        writeRow(sheet, sheetFields, exportable);
    }

    @Override
    public void append(Collection<ExcelWritable> exportableCollection) throws ExportWriterException {
        // Stops at the first failing bean; beans appended before it stay in the workbook.
        for (ExcelWritable exportable : exportableCollection) {
            append(exportable);
        }
    }

    @Override
    public void write(File f) throws ExportWriterException {
        // Closes the file stream even when writing fails; an ExportWriterException from the stream
        // write passes through unwrapped.
        try (final FileOutputStream outputStream = new FileOutputStream(f)) {
            write(outputStream);
        } catch (IOException e) {
            throw new ExportWriterException(e);
        }
    }

    @Override
    public void write(OutputStream os) throws ExportWriterException {
        try {
            workbook.write(os);
        } catch (IOException e) {
            throw new ExportWriterException("Can't write file", e);
        }
    }

    @Override
    public void close() throws ExportWriterException {
        // The streaming workbook keeps its rows in temporary files until disposed.
        if (workbook instanceof SXSSFWorkbook) {
            ((SXSSFWorkbook) workbook).dispose();
        }
    }

    /**
     * Creates and stores an empty set on first use, so later additions reach the map through the
     * same reference.
     */
    private Set<Field> getSheetFields(String sheetName) {
        Set<Field> sheetFields = sheetFieldsMap.get(sheetName);
        if (sheetFields == null) {
            sheetFields = new HashSet<>();
            sheetFieldsMap.put(sheetName, sheetFields);
        }
        return sheetFields;
    }

    private Sheet initSheet(String sheetName) {
        Sheet sheet = workbook.getSheet(sheetName);
        if (sheet == null) {
            sheet = workbook.createSheet(sheetName);
            sheetLastColumn.put(sheetName, 0);  //last column is 0
            sheetLastRow.put(sheetName, FIRST_ROW_AFTER_HEADERS); // frist row is 2

            // With auto columns on and no defaults, the sheet stays empty until the first append
            // adds header columns.
            final Set<Field> defaultFields = configuration.getDefaultField(sheetName);
            if (defaultFields == null) {
                if (!configuration.isAutoColumns()) {
                    throw new IllegalArgumentException("No default fields and auto column is off!");
                }
            } else { //add field
                final Set<Field> sheetFields = getSheetFields(sheetName);
                for (Field field : defaultFields) {
                    appendHeader(sheet, sheetFields, field);
                }
            }
        }
        return sheet;
    }

    /**
     * The row index moves on by one even when no cell is written; for example, two appends to a
     * new sheet fill rows 2 and 3.
     */
    private void writeRow(Sheet sheet, Set<Field> sheetFields, ExcelWritable exportable) {
        Integer rowIndex = sheetLastRow.get(sheet.getSheetName());

        final Row row = sheet.createRow(rowIndex);

        for (Field exportableField : exportable.getFields()) {
            // Matches by name and type and returns the sheet's copy, whose headers carry the
            // assigned columns.
            final Field field = searchFieldInSheet(sheetFields, exportableField);

            if (field != null) {
                for (Header header : field.getHeaders()) {
                    // A field with several headers writes one cell per header.
                    writeTypedCell(exportable, row, field, header);
                }
            }
        }

        rowIndex++;
        sheetLastRow.put(sheet.getSheetName(), rowIndex);
    }

    private void writeTypedCell(ExcelWritable exportable, Row row, Field field, Header header) {
        final Object value = exportable.getValue(field, header);

        // A null value leaves the cell absent rather than empty.
        if (value == null) {
            return; //skip
        }

        final Cell cell = row.createCell(header.getColumn());

        //handle type formating
        if (value instanceof Number) {
            // Every number is stored as a double, so a long value above 2^53 is rounded to the
            // nearest double.
            cell.setCellValue(((Number) value).doubleValue());
        } else if (value instanceof Date) {
            // Excel stores dates as numbers, so the date style is what makes the cell display as a
            // date.
            cell.setCellStyle(dateCellStyle);
            cell.setCellValue((Date) value);
        } else if (value instanceof Collection) {
            final StringBuilder sb = new StringBuilder();
            for (Object o : (Collection) value) {
                if (o != null) {
                    sb.append(o).append(COLLECTION_SEPARATOR);
                }
            }

            if (sb.length() > 0) {
                // For example "a|b|" becomes "a|b"; an all-null or empty collection gives an empty
                // string.
                sb.setLength(sb.length() - 1);  //remove last COLLECTION_SEPARATOR
            }
            cell.setCellValue(sb.toString());
        } else {
            cell.setCellValue(value.toString());
        }
    }

    private Field searchFieldInSheet(Set<Field> sheetFields, Field search) {
        for (Field sheetField : sheetFields) {
            // A linear scan is used because the stored instance, with its assigned columns, is
            // needed and not just a membership check.
            if (sheetField.equals(search)) {
                return sheetField;
            }
        }
        return null;
    }

    //adds the header columns missing for the fields of the exportable
    private void checkHeaders(Sheet sheet, Set<Field> sheetFields, ExcelWritable exportable) {
        // appendHeader has no such guard, so initSheet can call it in either mode.
        if (!configuration.isAutoColumns()) {
            throw new IllegalStateException("Check header should not be call un auto column mode!");
        }

        for (Field field : exportable.getFields()) {
            appendHeader(sheet, sheetFields, field);
        }
    }

    private void appendHeader(Sheet sheet, Set<Field> sheetFields, Field field) {
        // Matched by name and type, so a field that is already present never gets new columns,
        // even if its headers differ.
        if (!sheetFields.contains(field)) {
            // The copy takes the column numbers, which leaves the caller's field and its headers
            // unchanged.
            final Field realField = new Field(field);

            Row headerNameRow = sheet.getRow(0);
            if (headerNameRow == null) {
                headerNameRow = sheet.createRow(0);
            }

            Row headerTypeRow = sheet.getRow(1);
            if (headerTypeRow == null) {
                headerTypeRow = sheet.createRow(1);
            }

            for (Header header : realField.getHeaders()) {
                final Integer lastColumn = sheetLastColumn.get(sheet.getSheetName());
                // Columns follow the order the headers set iterates in; for example, with columns
                // 0 to 2 taken, a two-header field gets columns 3 and 4, and the next free column
                // becomes 5.
                header.setColumn(lastColumn);

                Cell nameCell = headerNameRow.createCell(lastColumn);
                nameCell.setCellValue(header.getColumnName());
                nameCell.setCellType(Cell.CELL_TYPE_STRING);
                nameCell.setCellStyle(headerCellStyle);

                Cell typeCell = headerTypeRow.createCell(lastColumn);
                // The copy constructor made realField the parent of these headers, so the type row
                // holds this field's type.
                typeCell.setCellValue(header.getParent().getType());
                typeCell.setCellType(Cell.CELL_TYPE_STRING);
                typeCell.setCellStyle(headerCellStyle);

                sheetLastColumn.put(sheet.getSheetName(), lastColumn + 1); //shift column
            }
            sheetFields.add(realField);
        }
    }
}
