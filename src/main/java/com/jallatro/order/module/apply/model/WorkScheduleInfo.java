/*
 * Holds a single flag, isTwoCase, which is false unless set.
 */
package com.jallatro.order.module.apply.model;

public class WorkScheduleInfo {

    public boolean isTwoCase;
}
