/*
 * Result of a channel call: a code given at construction, plus a label and a record that stay null
 * until their setters run.
 */
package com.telmelio.crypto.model;

public class Response {

    private String label;
    private Record record;
    private int code;

    public Response(int code) {
        this.code=code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRecord(Record record) {
        this.record = record;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public Record getRecord() {
        return record;
    }
}
