/*
 * Holds the parsed fields of one report server reply, filled in by ErrormsgTask.
 */
package com.lexun.sqlt.lexunframemessageback.bean;

/** The report server's answer: result 1 when it took the report, msg telling why not otherwise. */
public class BaseJsonBean {
    public int result;
    public String msg;
}
