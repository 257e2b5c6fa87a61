package com.lanrato.riversdk.core.monitor.model;

/**
 * One recorded web page operation, as stored in the WebOperations table: its type, the
 * operation, an extra parameter and the time it happened.
 */
public class WebOperationNode {

    /**
     * Every field is final, so a node read from the table is passed unchanged to the report and
     * then to delete.
     */
    private final String type;
    private final String operation;
    private final String extentParam;
    /**
     * The time is kept as the string it was stored as and is reported unchanged as createTime.
     */
    private final String oprationTime;

    public WebOperationNode(String type, String operation, String extentParam, String oprationTime) {
        this.type = type;
        this.operation = operation;
        this.extentParam = extentParam;
        this.oprationTime = oprationTime;
    }

    public String getType() {
        return type;
    }

    public String getOperation() {
        return operation;
    }

    public String getExtentParam() {
        return extentParam;
    }

    public String getOprationTime() {
        return oprationTime;
    }
}
