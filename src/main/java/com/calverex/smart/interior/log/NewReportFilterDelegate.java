package com.calverex.smart.interior.log;

/**
 * A filter that the app may hand the log layer for its reports.
 */
public interface NewReportFilterDelegate {
}
