/*
 * Declares three private string fields but no accessors or constructor that read them.
 */
package com.lorsanex.xana.model;

public class ProblemBean {
    private String problemId;
    private String orderNum;
    private String problem;
}
