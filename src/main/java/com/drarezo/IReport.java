package com.drarezo;

/** Implemented by an application that reports caught exceptions (crash reporting). */
public interface IReport extends com.branoro.common.sdk.IReport {
}
