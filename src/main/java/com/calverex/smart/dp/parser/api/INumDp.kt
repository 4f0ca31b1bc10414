package com.calverex.smart.dp.parser.api

interface INumDp : IDpParser<Int> {
    /**
     * Get the max of the value.
     *
     * @return Max
     */
    val max: Int

    /**
     * Get the min of the value.
     *
     * @return Min.
     */
    val min: Int

    /**
     * Get the step of the parameter data.
     * 
     * @return Step
     */
    val step: Int

    /**
     * Get the scale of the parameter data.
     *
     * @return Scale
     */
    val scale: Int

    /**
     * Get the unit of the parameter data.
     *
     * @return Unit
     */
    val unit: String
}
