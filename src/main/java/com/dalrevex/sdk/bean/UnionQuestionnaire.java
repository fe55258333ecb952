/*
 * Plain public fields; unset, status reads 0 and url null.
 */
package com.dalrevex.sdk.bean;

/** A questionnaire's state for the user: status 1 already answered, 0 open. */
public class UnionQuestionnaire {
    public String url;
    public int status;
}
