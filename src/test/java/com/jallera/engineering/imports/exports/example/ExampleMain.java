/*
 * Runs the library end to end from the command line, with main picking a mode from the arguments.
 * write sends three Product beans through an ExportWriter to one file in the chosen format. read
 * opens a file, walks its sheets and parses each with an anonymous RowListener that prints the
 * fields, then every row. Product supplies its columns through five shared static Field objects,
 * whose headers are added once when the class loads, and answers each cell through getValue.
 * Failures in either mode end the program with exit code 1, bad arguments with 2.
 */
package com.jallera.engineering.imports.exports.example;

import com.jallera.engineering.imports.exports.api.ExcelExportReader;
import com.jallera.engineering.imports.exports.api.ExcelWritable;
import com.jallera.engineering.imports.exports.api.ExportWriter;
import com.jallera.engineering.imports.exports.api.beans.excel.Field;
import com.jallera.engineering.imports.exports.api.beans.excel.Header;
import com.jallera.engineering.imports.exports.api.beans.excel.Sheet;
import com.jallera.engineering.imports.exports.api.factory.ExportReaderFactory;
import com.jallera.engineering.imports.exports.api.factory.ExportWriterFactory;
import com.jallera.engineering.imports.exports.api.impl.configuration.ExcelExportReaderConfiguration;
import com.jallera.engineering.imports.exports.api.impl.configuration.ExcelExportWriterConfiguration;
import com.jallera.engineering.imports.exports.api.impl.configuration.ExcelFormat;
import com.jallera.engineering.imports.exports.api.impl.reader.RowListener;
import com.jallera.engineering.imports.exports.api.impl.reader.RowListenerResult;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.log4j.varia.NullAppender;

/**
 * Example caller of the library: {@code write FILE [XLS|XLSX|STREAMING_XLSX]} exports a few
 * products, {@code read FILE} prints every sheet of an .xlsx file.
 */
public class ExampleMain {

    public static void main(String[] args) {
        // Gives the root log4j logger an appender that discards every event it receives.
        Logger.getRootLogger().addAppender(new NullAppender());
        try {
            // write takes the file and an optional format name; arguments after the third are
            // ignored, and an unknown name makes ExcelFormat.valueOf throw, which the catch below
            // turns into exit code 1.
            if (args.length >= 2 && "write".equals(args[0])) {
                write(new File(args[1]), args.length > 2 ? ExcelFormat.valueOf(args[2]) : ExcelFormat.XLSX);
            } else if (args.length == 2 && "read".equals(args[0])) {
                read(new File(args[1]));
            } else {
                System.err.println("usage: write FILE [XLS|XLSX|STREAMING_XLSX] | read FILE");
                System.exit(2);
            }
        } catch (Exception e) {
            // The exception's toString is printed, carrying its class and message.
            System.err.println("error: " + e);
            System.exit(1);
        }
    }

    private static void write(File file, ExcelFormat format) throws Exception {
        ExcelExportWriterConfiguration configuration = new ExcelExportWriterConfiguration();
        configuration.setFormat(format);
        try (ExportWriter<ExcelWritable> writer = ExportWriterFactory.createInstance(configuration)) {
            writer.append(new Product("pen", 3, "Lyon", "69001", "blue", "office"));
            writer.append(new Product("lamp", 1, "Nantes", "44000", "home"));
            // desk has no tags and a null zip, so its tags become an empty list and its zip value
            // is null.
            writer.append(new Product("desk", 2, "Paris", null));
            writer.write(file);
        }
        System.out.println("wrote " + file + " as " + format);
    }

    private static void read(File file) throws Exception {
        try (ExcelExportReader reader = ExportReaderFactory.createInstance(file, new ExcelExportReaderConfiguration())) {
            for (Sheet sheet : reader.getSheets()) {
                System.out.println("sheet " + sheet.getName());
                // Each sheet is parsed by the same name getSheets reported for it.
                reader.parseSheet(sheet.getName(), new RowListener() {
                    @Override
                    public RowListenerResult setFields(Set<Field> fields) {
                        for (Field field : fields) {
                            // One line per header, so address prints twice, as address.city and
                            // address.zip, each time with the field's single type.
                            for (Header header : field.getHeaders()) {
                                System.out.println("  field " + header.getColumnName() + " : " + field.getType());
                            }
                        }
                        // CONTINUE here and in parse means every row of every sheet is printed.
                        return RowListenerResult.CONTINUE;
                    }

                    @Override
                    public RowListenerResult parse(Map<Header, Object> row) {
                        StringBuilder line = new StringBuilder("  row");
                        for (Map.Entry<Header, Object> cell : row.entrySet()) {
                            line.append(' ').append(cell.getKey().getColumnName()).append(" = ").append(cell.getValue()).append(';');
                        }
                        System.out.println(line);
                        return RowListenerResult.CONTINUE;
                    }
                });
            }
        }
    }

    /**
     * A bean of the caller: a text, a number, a date, a collection and an address over two columns.
     */
    static class Product implements ExcelWritable {
        /**
         * Static and shared by every Product, so getFields hands out the same Field objects each
         * time and getValue tells them apart by name.
         */
        private static final Field NAME = new Field("name", "STRING");
        private static final Field QUANTITY = new Field("quantity", "INTEGER");
        private static final Field CREATED = new Field("created", "DATE");
        private static final Field TAGS = new Field("tags", "collection");
        private static final Field ADDRESS = new Field("address", "STRING");

        static {
            // Runs once at class load; an empty header name gives a column named after its field
            // alone, and address is the only field with two columns.
            NAME.addHeader(new Header(NAME, ""));
            QUANTITY.addHeader(new Header(QUANTITY, ""));
            CREATED.addHeader(new Header(CREATED, ""));
            TAGS.addHeader(new Header(TAGS, ""));
            ADDRESS.addHeader(new Header(ADDRESS, "city"));
            ADDRESS.addHeader(new Header(ADDRESS, "zip"));
        }

        private final String name;
        private final int quantity;
        /**
         * Set when the product is constructed, so each product carries the time it was built.
         */
        private final Date created = new Date();
        private final String city;
        private final String zip;
        private final String[] tags;

        Product(String name, int quantity, String city, String zip, String... tags) {
            this.name = name;
            this.quantity = quantity;
            this.city = city;
            this.zip = zip;
            this.tags = tags;
        }

        @Override
        public String getWritingSheetName() {
            return "products";
        }

        @Override
        public Set<Field> getFields() {
            // A new set on each call, over the same five Field objects.
            return new HashSet<>(Arrays.asList(NAME, QUANTITY, CREATED, TAGS, ADDRESS));
        }

        @Override
        public Object getValue(Field field, Header header) {
            // Cases match on field name; only address reaches the default, where a header named
            // city gets the city and any other header the zip.
            switch (field.getName()) {
                case "name":
                    return name;
                case "quantity":
                    return quantity;
                case "created":
                    return created;
                case "tags":
                    // With no tags given, the varargs array is empty and so is the list.
                    return Arrays.asList(tags);
                default:
                    return "city".equals(header.getName()) ? city : zip;
            }
        }
    }
}
