package com.jallera.engineering.imports.exports.api;

/**
 * Marker interface for write-able object.
 */
public interface Writable {
}
