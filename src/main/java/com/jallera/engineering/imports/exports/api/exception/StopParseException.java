package com.jallera.engineering.imports.exports.api.exception;

import org.xml.sax.SAXException;

/**
 * Flag exception to stop the parsing.
 */
public class StopParseException extends SAXException {
}
