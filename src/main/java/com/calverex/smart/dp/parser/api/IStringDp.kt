package com.calverex.smart.dp.parser.api

/**
 * String data point parser.
 */
interface IStringDp : IDpParser<String>
