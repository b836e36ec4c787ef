/*
 * Exercises the reading side against real files in a JUnit temporary folder. Some workbooks are
 * built directly with POI so their layout is exact; others come from the library's own writer. The
 * layout the reader is expected to accept is column names on row 0, type names on row 1 and values
 * from row 2 on. The reader hands these out as one setFields call followed by one parse call per
 * row. The shared ExportWriterTest.read helper and RecordingListener collect what is handed out,
 * so assertions can compare it as strings.
 */
package com.jallera.engineering.imports.exports.api;

import com.jallera.engineering.imports.exports.api.beans.excel.Sheet;
import com.jallera.engineering.imports.exports.api.exception.ExportReaderException;
import com.jallera.engineering.imports.exports.api.exception.SheetNotFoundException;
import com.jallera.engineering.imports.exports.api.factory.ExportReaderFactory;
import com.jallera.engineering.imports.exports.api.factory.ExportWriterFactory;
import com.jallera.engineering.imports.exports.api.impl.configuration.ExcelExportReaderConfiguration;
import com.jallera.engineering.imports.exports.api.impl.configuration.ExcelExportWriterConfiguration;
import com.jallera.engineering.imports.exports.api.impl.configuration.ExcelFormat;
import com.jallera.engineering.imports.exports.api.impl.reader.RowListenerResult;
import com.jallera.engineering.imports.exports.api.impl.reader.converter.ExcelColumnIndexConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ExportReaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes three beans to sheet "data", each with one INTEGER field n holding 1, 2 and 3, so a
     * full parse yields three rows; used where a test must stop partway through a sheet.
     */
    private File threeRows() throws Exception {
        File file = folder.newFile();
        try (ExportWriter<ExcelWritable> writer = ExportWriterFactory.createInstance(new ExcelExportWriterConfiguration())) {
            for (int i = 1; i <= 3; i++) {
                writer.append(new TestBean("data").with("INTEGER", "n", i));
            }
            writer.write(file);
        }
        return file;
    }

    @Test
    public void sheetsAreListedInWorkbookOrder() throws Exception {
        File file = folder.newFile();
        try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            // The sheets are created "second" before "first" so that creation order and
            // alphabetical order differ; the expected ids 1 and 2 then show the reader keeps
            // workbook order.
            workbook.createSheet("second");
            workbook.createSheet("first");
            workbook.write(out);
        }

        try (ExcelExportReader reader = ExportReaderFactory.createInstance(file, new ExcelExportReaderConfiguration())) {
            List<String> sheets = new ArrayList<>();
            for (Sheet sheet : reader.getSheets()) {
                // Only whether a relation id exists is checked, not its value.
                sheets.add(sheet.getId() + ":" + sheet.getName() + ":" + (sheet.getRelationId() != null));
            }
            assertEquals("[1:second:true, 2:first:true]", sheets.toString());
            assertEquals("[second, first]", reader.getSheetsName().toString());
        }
    }

    @Test
    public void aFileThatIsNotXlsxFailsAtCreation() throws Exception {
        File xls = folder.newFile();
        ExcelExportWriterConfiguration configuration = new ExcelExportWriterConfiguration();
        configuration.setFormat(ExcelFormat.XLS);
        // An XLS writer with nothing appended still produces an .xls file, which the reader must
        // refuse as soon as it is created, before any sheet is asked for.
        try (ExportWriter<ExcelWritable> writer = ExportWriterFactory.createInstance(configuration)) {
            writer.write(xls);
        }
        try {
            ExportReaderFactory.createInstance(xls, new ExcelExportReaderConfiguration());
            fail("an .xls file was opened");
        } catch (RuntimeException | ExportReaderException expected) {
            // POI refuses an OLE2 file with its own unchecked exception
        }
    }

    @Test
    public void spreadsheetCellsReadByTheirHeaderAndEmptyOrUnnamedOnesAreLeftOut() throws Exception {
        File file = folder.newFile();
        try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            XSSFSheet sheet = workbook.createSheet("data");
            // Row 0 holds names and row 1 types; column 3 has neither, so the "no name" value on
            // row 2 must be dropped, and each null entry becomes a blank cell that must be missing
            // from its row's map rather than mapped to null.
            Object[][] cells = {{"a", "b", "flag", null}, {"STRING", "STRING", "BOOLEAN", null},
                    {"x", null, true, "no name"}, {null, "y", false, null}};
            for (int r = 0; r < cells.length; r++) {
                XSSFRow row = sheet.createRow(r);
                for (int c = 0; c < cells[r].length; c++) {
                    XSSFCell cell = row.createCell(c);
                    // Blank cells get a style too, so the file holds styled cells with no value,
                    // which the reader must still leave out.
                    cell.setCellStyle(workbook.createCellStyle());
                    if (cells[r][c] instanceof Boolean) {
                        cell.setCellValue((Boolean) cells[r][c]);
                    } else if (cells[r][c] != null) {
                        cell.setCellValue((String) cells[r][c]);
                    }
                }
            }
            workbook.write(out);
        }

        // Row 2 gives a and flag with b left out, and row 3 gives b and flag with a left out.
        assertEquals("[{a=x, flag=true}, {b=y, flag=false}]", ExportWriterTest.read(file, "data").rows.toString());
    }

    @Test
    public void listenerTerminatingFromSetFieldsOrParseEndsTheSheet() throws Exception {
        File file = threeRows();
        // The same reader parses sheet "data" twice, so a parse that ended early must leave the
        // reader usable for another one.
        try (ExcelExportReader reader = ExportReaderFactory.createInstance(file, new ExcelExportReaderConfiguration())) {
            RecordingListener atFields = new RecordingListener();
            // Terminating from setFields means the single field n is delivered but parse is never
            // called.
            atFields.onFields = RowListenerResult.TERMINATE;
            reader.parseSheet("data", atFields);
            assertEquals(1, atFields.fields.size());
            assertTrue(atFields.rows.isEmpty());

            RecordingListener atRow = new RecordingListener();
            // parse answers TERMINATE once two rows are recorded, so the row with n=3 is never
            // delivered.
            atRow.rowsBeforeTerminate = 2;
            reader.parseSheet("data", atRow);
            assertEquals("[{n=1}, {n=2}]", atRow.rows.toString());
        }
    }

    @Test
    public void anUnknownSheetIsNotFound() throws Exception {
        try (ExcelExportReader reader = ExportReaderFactory.createInstance(threeRows(), new ExcelExportReaderConfiguration())) {
            reader.parseSheet("missing", new RecordingListener());
            fail("an unknown sheet was parsed");
        } catch (SheetNotFoundException expected) {
            // The message ends with the name that was asked for.
            assertEquals("No sheet found with this name missing", expected.getMessage());
        }
    }

    @Test
    public void columnLettersGiveZeroBasedIndexesPastZ() {
        ExcelColumnIndexConverter converter = ExcelColumnIndexConverter.getInstance();
        // Letters count in base 26 with A as 1, then one is taken off: "bb" is 2*26+2 = 54, giving
        // 53, and lowercase letters count the same as capitals.
        assertEquals(0, converter.convertColumnIndex("A"));
        assertEquals(25, converter.convertColumnIndex("Z"));
        assertEquals(26, converter.convertColumnIndex("AA"));
        assertEquals(53, converter.convertColumnIndex("bb"));
    }
}
