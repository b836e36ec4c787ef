/*
 * Writes beans through ExportWriterFactory in each Excel format. The result is checked either by
 * reading it back through the library's reader or by opening it with POI directly. TestBean
 * declares its fields and values call by call, so each test builds exactly the columns it needs,
 * and RecordingListener turns each read row into a map keyed by "field" or "field.header". The
 * static read helper is shared with ExportReaderTest. The tests cover typed values and two-header
 * fields, temporary-file cleanup, column placement, fixed columns and how a bean's sheet name is
 * chosen.
 */
package com.jallera.engineering.imports.exports.api;

import com.jallera.engineering.imports.exports.api.beans.excel.Field;
import com.jallera.engineering.imports.exports.api.beans.excel.Header;
import com.jallera.engineering.imports.exports.api.factory.ExportReaderFactory;
import com.jallera.engineering.imports.exports.api.factory.ExportWriterFactory;
import com.jallera.engineering.imports.exports.api.impl.configuration.ExcelExportReaderConfiguration;
import com.jallera.engineering.imports.exports.api.impl.configuration.ExcelExportWriterConfiguration;
import com.jallera.engineering.imports.exports.api.impl.configuration.ExcelFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ExportWriterTest {
    /**
     * A fixed instant, reused as a DATE value, a PERIOD value and a file timestamp, so every
     * comparison with it is exact.
     */
    private static final Date DATE = new Date(1700000000000L);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Opens the file with a default reader configuration, parses one sheet into a fresh listener
     * and closes the reader before the caller sees the results.
     */
    static RecordingListener read(File file, String sheetName) throws Exception {
        RecordingListener listener = new RecordingListener();
        try (ExcelExportReader reader = ExportReaderFactory.createInstance(file, new ExcelExportReaderConfiguration())) {
            reader.parseSheet(sheetName, listener);
        }
        return listener;
    }

    /**
     * All beans go in through one append call, and try-with-resources closes the writer right
     * after write, so the file is complete when it is returned.
     */
    private File write(ExcelExportWriterConfiguration configuration, ExcelWritable... beans) throws Exception {
        File file = folder.newFile();
        try (ExportWriter<ExcelWritable> writer = ExportWriterFactory.createInstance(configuration)) {
            writer.append(Arrays.asList(beans));
            writer.write(file);
        }
        return file;
    }

    /**
     * File.list returns null when the poifiles directory under java.io.tmpdir does not exist yet,
     * and that case counts as zero entries.
     */
    private static int poiTemporaryFiles() {
        String[] names = new File(System.getProperty("java.io.tmpdir"), "poifiles").list();
        return names == null ? 0 : names.length;
    }

    @Test
    public void xlsxAndStreamingXlsxReadBackWithTheirHeadersAndTypedValues() throws Exception {
        // Both formats run the same checks, and format.name() is the assertion message, so a
        // difference between the in-memory and streaming writers fails naming the format.
        for (ExcelFormat format : new ExcelFormat[]{ExcelFormat.XLSX, ExcelFormat.STREAMING_XLSX}) {
            ExcelExportWriterConfiguration configuration = new ExcelExportWriterConfiguration();
            configuration.setFormat(format);
            // Counted before writing, so the comparison after close catches any temporary file the
            // write leaves behind.
            int temporaryFiles = poiTemporaryFiles();
            File file = write(configuration, new TestBean("data")
                    .with("STRING", "text", "pen")
                    .with("FILE", "path", new StringBuilder("/tmp/a"))
                    .with("BOOLEAN", "flag", true)
                    .with("DOUBLE", "double", 1.5)
                    .with("FLOAT", "float", 2.5f)
                    .with("BIG_DECIMAL", "decimal", new BigDecimal("3.25"))
                    .with("LONG", "long", 4L)
                    .with("INTEGER", "integer", 5)
                    .with("DATE", "date", DATE)
                    .with("PERIOD", "period", DATE)
                    .with("collectionOfString", "tags", Arrays.asList("a", null, "b"))
                    .with("STRING", "address.city", "Lyon")
                    .with("STRING", "address.zip", null), new TestBean("data").with("INTEGER", "integer", 6));
            assertEquals("temporary files left after close", temporaryFiles, poiTemporaryFiles());

            // The file time is set to a known value first, so any write to the file during reading
            // would change it.
            assertTrue(file.setLastModified(DATE.getTime()));
            RecordingListener listener = read(file, "data");
            assertEquals("reading wrote the file", DATE.getTime(), file.lastModified());
            Map<String, Object> expected = new LinkedHashMap<>();
            expected.put("text", "pen");
            expected.put("path", "/tmp/a");
            expected.put("flag", true);
            expected.put("double", 1.5);
            expected.put("float", 2.5f);
            expected.put("decimal", new BigDecimal("3.25"));
            expected.put("long", 4L);
            expected.put("integer", 5);
            expected.put("date", DATE);
            expected.put("period", DATE);
            // A StringBuilder written under FILE comes back as the String "/tmp/a", the null
            // inside the tags list is not expected back, and address.zip, written as null, has no
            // entry at all.
            expected.put("tags", Arrays.asList("a", "b"));
            expected.put("address.city", "Lyon");
            // Map equality also compares boxed types, so each value must come back in the class
            // its row-1 type implies, such as Float for FLOAT, Long for LONG and a BigDecimal of
            // the same scale.
            assertEquals(format.name(), expected, listener.rows.get(0));
            // The second bean set only integer, so every other column is empty on its row and left
            // out of the map.
            assertEquals(Collections.<String, Object>singletonMap("integer", 6), listener.rows.get(1));

            // each header's column holds its name in row 0
            assertEquals(12, listener.fields.size());
            // Opens the written file with POI; address is the only field with two headers, city
            // and zip, and the other eleven have one each.
            try (XSSFWorkbook workbook = new XSSFWorkbook(file)) {
                XSSFSheet sheet = workbook.getSheet("data");
                for (Field field : listener.fields) {
                    assertEquals(field.getName().equals("address") ? 2 : 1, field.getHeaders().size());
                    for (Header header : field.getHeaders()) {
                        assertEquals(header.getColumnName(), sheet.getRow(0).getCell(header.getColumn()).getStringCellValue());
                    }
                }
            }
        }
    }

    /**
     * XLS is written to an OutputStream instead of a File, then read back with HSSF from the
     * collected bytes.
     */
    @Test
    public void xlsGoesToAStreamWithNumbersAndDates() throws Exception {
        ExcelExportWriterConfiguration configuration = new ExcelExportWriterConfiguration();
        configuration.setFormat(ExcelFormat.XLS);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ExportWriter<ExcelWritable> writer = ExportWriterFactory.createInstance(configuration)) {
            writer.append(new TestBean("data").with("INTEGER", "count", 7));
            writer.append(new TestBean("data").with("DATE", "day", DATE));
            writer.write(out);
        }

        try (HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray()))) {
            HSSFSheet sheet = workbook.getSheet("data");
            // Row 0 holds column names and row 1 type names, so "count" is at row 0, column 0 and
            // DATE at row 1, column 1. The beans land on rows 2 and 3, and the second bean's new
            // field, day, takes column 1.
            assertEquals("count", sheet.getRow(0).getCell(0).getStringCellValue());
            assertEquals("DATE", sheet.getRow(1).getCell(1).getStringCellValue());
            assertEquals(CellType.NUMERIC, sheet.getRow(2).getCell(0).getCellTypeEnum());
            assertEquals(7.0, sheet.getRow(2).getCell(0).getNumericCellValue(), 0);
            // A date must be stored as a date-formatted number so that POI recognises the cell as
            // a date and returns the same instant.
            assertTrue(DateUtil.isCellDateFormatted(sheet.getRow(3).getCell(1)));
            assertEquals(DATE, sheet.getRow(3).getCell(1).getDateCellValue());
        }
    }

    @Test
    public void autoColumnsAddTheNewFieldsOfABeanToTheRight() throws Exception {
        for (ExcelFormat format : new ExcelFormat[]{ExcelFormat.XLSX, ExcelFormat.STREAMING_XLSX}) {
            ExcelExportWriterConfiguration configuration = new ExcelExportWriterConfiguration();
            configuration.setFormat(format);
            // more rows than the streaming workbook keeps in memory come before the new field
            List<ExcelWritable> beans = new ArrayList<>();
            // The new field b first appears on the 102nd bean, yet its column must still be 1,
            // next to a.
            for (int i = 0; i < 101; i++) {
                beans.add(new TestBean("data").with("STRING", "a", "1"));
            }
            beans.add(new TestBean("data").with("STRING", "a", "2").with("STRING", "b", "x"));
            File file = write(configuration, beans.toArray(new ExcelWritable[0]));

            RecordingListener listener = read(file, "data");
            StringBuilder columns = new StringBuilder();
            for (Field field : listener.fields) {
                // Each field's column name is followed by its column index, so "a0b1" means a is
                // in column 0 and b in column 1; getHeader works here because each field has
                // exactly one header.
                columns.append(field.getHeader().getColumnName()).append(field.getHeader().getColumn());
            }
            assertEquals(format.name(), "a0b1", columns.toString());
            assertEquals(102, listener.rows.size());
            // All 102 rows come back, and only the last one holds both values.
            assertEquals("{a=2, b=x}", listener.rows.get(101).toString());
        }
    }

    @Test
    public void fixedColumnsSkipOtherFieldsAndNeedDefaultFields() throws Exception {
        Field a = new Field("a", "STRING");
        // A header with an empty name makes the column named just "a".
        a.addHeader(new Header(a, ""));
        ExcelExportWriterConfiguration configuration = new ExcelExportWriterConfiguration();
        // With auto columns off, a sheet's columns come only from the default fields given for its
        // name.
        configuration.setAutoColumns(false);
        configuration.setDefaultField("fixed", Collections.singleton(a));
        File file = write(configuration, new TestBean("fixed").with("STRING", "a", "1").with("STRING", "b", "x"));

        // The bean's b is not written to the sheet, so only a comes back.
        assertEquals("[{a=1}]", read(file, "fixed").rows.toString());

        try {
            // The same configuration is reused for sheet "other", which has no default fields, and
            // the writer must refuse it with IllegalArgumentException.
            write(configuration, new TestBean("other").with("STRING", "a", "1"));
            fail("a sheet with no default fields and auto columns off");
        } catch (IllegalArgumentException expected) {
            assertEquals("No default fields and auto column is off!", expected.getMessage());
        }
    }

    public static class Mapped extends TestBean {
        public Mapped() {
            // A sheet name of a single space; the test below expects it to count as no name, so
            // the class mapping decides the sheet.
            super(" ");
        }
    }

    @Test
    public void sheetIsTheBeansNameElseItsMappedTypeElseItsClassName() throws Exception {
        Field x = new Field("x", "STRING");
        x.addHeader(new Header(x, ""));
        ExcelExportWriterConfiguration configuration = new ExcelExportWriterConfiguration();
        // Mapped beans go to sheet "mapped", which also gets x as its default field.
        configuration.getSheetByType().put(Mapped.class, "mapped");
        configuration.setDefaultField("mapped", Collections.singleton(x));
        // Three beans: one with an explicit name, one with an empty name and no class mapping, and
        // one Mapped bean with a blank name.
        File file = write(configuration, new TestBean("named").with("STRING", "x", "1"),
                new TestBean("").with("STRING", "x", "2"), new Mapped().with("STRING", "x", "3"));

        try (ExcelExportReader reader = ExportReaderFactory.createInstance(file, new ExcelExportReaderConfiguration())) {
            // The empty-named TestBean falls back to its class's simple name; the expected order
            // is not the order the beans were appended.
            assertEquals("[mapped, named, TestBean]", reader.getSheetsName().toString());
        }
        assertEquals("[{x=3}]", read(file, "mapped").rows.toString());
        // Each fallback sheet holds only its own bean's row.
        assertEquals("[{x=2}]", read(file, "TestBean").rows.toString());
    }
}
