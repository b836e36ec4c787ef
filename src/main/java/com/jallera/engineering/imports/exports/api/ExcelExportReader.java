package com.jallera.engineering.imports.exports.api;

import com.jallera.engineering.imports.exports.api.beans.excel.Sheet;
import com.jallera.engineering.imports.exports.api.exception.ExportReaderException;
import com.jallera.engineering.imports.exports.api.impl.reader.RowListener;

import java.util.Set;

/**
 * The Export reader reads the sheets of an excel file. Each sheet is parsed by calling
 * {@link #parseSheet(String sheetName, RowListener listener)}, the listener being called for each parsed row.
 */
public interface ExcelExportReader extends ExportReader {
    /**
     * Parses the sheet with the given name and calls the listener for each row.
     *
     * @param sheetName name of the sheet to be read. Must not be {@code null}
     * @param listener  listener call for each row parse. Must not be {@code null}
     * @throws SheetNotFoundException in case of the sheet name is not found
     * @throws ExportReaderException  if read error occurs
     */
    void parseSheet(String sheetName, RowListener listener) throws ExportReaderException;

    /**
     * @return returns a collection of all the sheet names from the file
     * @deprecated use instead getSheets()
     */
    @Deprecated
    Set<String> getSheetsName();

    /**
     * @return returns a collection of all the sheets from the file
     */
    Set<Sheet> getSheets();

    /**
     * Closes the underlying reader.
     *
     * @throws ExportReaderException if the close fails
     */
    @Override
    void close() throws ExportReaderException;
}
