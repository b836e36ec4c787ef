package com.jallera.engineering.imports.exports.api;

import com.jallera.engineering.imports.exports.api.exception.ExportWriterException;

import java.io.File;
import java.io.OutputStream;
import java.util.Collection;

/**
 * Represents an export writer that save on writable beans.
 * <p/>
 * The objects are only saved on {@link ExportWriter#write(java.io.OutputStream)} or with {@link
 * ExportWriter#write(java.io.File)} call.
 * <p/>
 * Checkout implementation for detail about export format specification.
 *
 */
public interface ExportWriter<T extends Writable> extends AutoCloseable {
    /**
     * Append an object to the writer.
     *
     * @param writable the wrapped object to append.
     * @throws ExportWriterException in case of error during writing
     */
    void append(T writable) throws ExportWriterException;

    /**
     * Append a collection of object to the writer.
     *
     * @param writableCollection a Collection of write-able object to output
     * @throws ExportWriterException in case of error during writing
     */
    void append(Collection<T> writableCollection) throws ExportWriterException;

    /**
     * Saved all object to a file.
     *
     * @param f the export f to save
     * @throws ExportWriterException in case of error during writing
     */
    void write(File f) throws ExportWriterException;

    /**
     * Saved all object to an output stream.
     *
     * @param os the output stream where to write.
     * @throws ExportWriterException in case of error during writing
     */
    void write(OutputStream os) throws ExportWriterException;

    /**
     * Used to free all opened stream and resources.
     *
     * @throws ExportWriterException on close error.
     */
    @Override
    void close() throws ExportWriterException;
}
