package com.jallera.engineering.imports.exports.api.impl;

import com.jallera.engineering.imports.exports.api.ExcelExportReader;
import com.jallera.engineering.imports.exports.api.beans.excel.Sheet;
import com.jallera.engineering.imports.exports.api.exception.ExportReaderException;
import com.jallera.engineering.imports.exports.api.exception.SheetNotFoundException;
import com.jallera.engineering.imports.exports.api.exception.StopParseException;
import com.jallera.engineering.imports.exports.api.impl.configuration.ExcelExportReaderConfiguration;
import com.jallera.engineering.imports.exports.api.impl.reader.RowListener;
import com.jallera.engineering.imports.exports.api.impl.reader.handler.SheetHandler;
import com.jallera.engineering.imports.exports.api.impl.reader.handler.WorkbookDataHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.exceptions.OpenXML4JException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.apache.poi.xssf.model.SharedStringsTable;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Export Excel reader (reads .xlsx)
 * It use apache POI to parse incoming file : the SAX event API is used instead of the full XSSF user model. This allows
 * users to access data from very large input files. However, this flexibility adds several layers of complexity to
 * parsing the file.
 */
public class ExcelExportReaderImpl implements ExcelExportReader {
    private static final Logger LOG = Logger.getLogger(ExcelExportReaderImpl.class);

    private final ExcelExportReaderConfiguration configuration; //The user configuration

    //Open OPC container
    private final OPCPackage opcPackage;
    //Used to read within the OPC package := "Open Packaging Conventions" is the common parts of file formats like MS Office.
    private final XSSFReader reader;

    private final SharedStringsTable sharedStringsTable; //workbook/sheet model

    private final XMLReader parser;

    private Map<String, Sheet> sheetByName;
    private Set<Sheet> sheets;

    /**
     * Opens the package, loads the shared strings and reads the workbook part to learn each
     * sheet's name and relation id. Any failure is rethrown as ExportReaderException, after the
     * package is released.
     */
    public ExcelExportReaderImpl(File file, ExcelExportReaderConfiguration configuration) throws ExportReaderException {
        this.configuration = configuration;

        OPCPackage openedPackage = null;
        try {
            // Read-only, so that closing the reader never writes the package back to the file.
            this.opcPackage = openedPackage = OPCPackage.open(file.getPath(), PackageAccess.READ);
            this.reader = new XSSFReader(opcPackage);
            this.sharedStringsTable = reader.getSharedStringsTable();
            // This Xerces class name must be on the classpath; otherwise a SAXException ends
            // construction.
            this.parser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
            //document type declarations are refused to avoid external entity resolution
            parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            LOG.debug("Parse WorkbookData : ");
            final WorkbookDataHandler workbookDataHandler = new WorkbookDataHandler();
            // The one parser is reused for every part; its handler has to match the part about to
            // be parsed.
            parser.setContentHandler(workbookDataHandler);
            parseWorkbook(workbookDataHandler);
        } catch (OpenXML4JException | SAXException | IOException | ExportReaderException e) {
            if (openedPackage != null) {
                openedPackage.revert();
            }
            throw e instanceof ExportReaderException ? (ExportReaderException) e : new ExportReaderException(e);
        }
        LOG.debug("Reader setup completed");
    }

    private void parseWorkbook(WorkbookDataHandler workbookDataHandler) throws ExportReaderException {
        try (final InputStream workbookData = reader.getWorkbookData()) {
            final InputSource sheetSource = new InputSource(workbookData);
            parser.parse(sheetSource);
            sheets = workbookDataHandler.getSheets();
            // Two sheets with the same name would leave only the later one reachable by name.
            sheetByName = buildSheetByName(sheets);
            LOG.debug("Sheet found in workbook : " + sheets);
        } catch (IOException | SAXException | InvalidFormatException e) {
            throw new ExportReaderException(e);
        }
    }

    private Map<String, Sheet> buildSheetByName(Set<Sheet> sheets) {
        final Map<String, Sheet> sheetMap = new HashMap<>();
        for (Sheet sheet : sheets) {
            sheetMap.put(sheet.getName(), sheet);
        }
        return sheetMap;
    }

    @Override
    public void parseSheet(String sheetName, RowListener listener) throws SheetNotFoundException, ExportReaderException {
        // The parser is shared and its content handler is swapped for each call; the lock stops
        // two calls from replacing the handler during a parse.
        synchronized (this) {  //we need to redefined the parser to be able to parse another stream
            final Sheet sheet = sheetByName.get(sheetName);

            if (sheet == null) {
                throw new SheetNotFoundException("No sheet found with this name " + sheetName);
            }
            // Sheet cells hold string indexes into the shared strings table, so the handler needs
            // it to resolve text.
            final SheetHandler sheetHandler = new SheetHandler(sharedStringsTable, listener);
            parser.setContentHandler(sheetHandler);
            try (final InputStream is = reader.getSheet(sheet.getRelationId())) {
                final InputSource sheetSource = new InputSource(is);
                parser.parse(sheetSource);
            } catch (StopParseException e) {
                LOG.debug("parsing stop by code.", e);
            } catch (IOException | SAXException | InvalidFormatException e) {
                throw new ExportReaderException(e);
            }//end try
        }
    }

    /**
     * @deprecated use instead getSheets()
     */
    @Override
    public Set<String> getSheetsName() {
        // Insertion order keeps names in the same order getSheets iterates.
        Set<String> sheetsName = new LinkedHashSet<>();
        for (Sheet sheet : sheets) {
            sheetsName.add(sheet.getName());
        }
        return sheetsName;
    }

    @Override
    public Set<Sheet> getSheets() {
        // Returned as held, not copied here; changes by callers affect this reader.
        return sheets;
    }

    @Override
    public void close() throws ExportReaderException {
        try {
            // On an I/O failure the package is reverted instead, so close does not throw for that
            // case.
            opcPackage.close();
        } catch (IOException e) {
            LOG.debug(e);
            opcPackage.revert();
        }
    }
}
