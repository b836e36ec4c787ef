/*
 * Collects every sheet entry in a workbook's XML as a Sheet built from its sheetId, name and
 * relationship id; the LinkedHashSet keeps them in document order.
 */
package com.jallera.engineering.imports.exports.api.impl.reader.handler;

import com.jallera.engineering.imports.exports.api.beans.excel.Sheet;

import java.util.LinkedHashSet;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WorkbookDataHandler extends DefaultHandler {

    private final Set<Sheet> sheets = new LinkedHashSet<>();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Matches on localName, which SAX fills in only when the parser is namespace-aware; r:id
        // is looked up by its qualified name.
        if ("sheet".equals(localName)) {
            String id = attributes.getValue("sheetId");
            String name = attributes.getValue("name");
            String relationId = attributes.getValue("r:id");
            sheets.add(new Sheet(id, name, relationId));
        }
    }

    public Set<Sheet> getSheets() {
        return sheets;
    }

}
