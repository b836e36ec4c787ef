package com.jallera.engineering.imports.exports.api.beans.excel;

/**
 * A sheet entry of a workbook: its id, its name and the relation id of its part in the package.
 */
public class Sheet {
    private final String id;
    private final String name;
    private final String relationId;

    public Sheet(String id, String name, String relationId) {
        this.id = id;
        this.name = name;
        this.relationId = relationId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRelationId() {
        return relationId;
    }
}
