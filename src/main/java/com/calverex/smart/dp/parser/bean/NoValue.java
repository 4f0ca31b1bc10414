package com.calverex.smart.dp.parser.bean;

/**
 * The value of a data point that has reported none yet.
 */
public class NoValue {
}
