/*
 * Gathers a weather condition's settings through the secondary constructor or chainable setters,
 * and build() turns them into a new ConditionBase. An explicitly set rule supplies the expression.
 * Without one, the resolved weather type decides: value-type weathers get a ValueRule made from
 * the operator and an Int value, and other types get an EnumRule made from a String value. Extra
 * info is the set extraInfo map when it is non-empty; otherwise build() creates a wind,
 * temperature or general extra from the city name and units. Setters may be called in any order
 * before build(), and build() does not change builder state, so it can be called again.
 */
package com.calverex.scene.core.protocol.b.usualimpl

import com.calverex.scene.core.bean.ConditionBase
import com.calverex.scene.core.enumerate.CondType
import com.calverex.scene.core.protocol.b.IConditionBuilder
import com.calverex.scene.core.protocol.expr.Rule
import com.calverex.scene.core.protocol.expr.usualimpl.EnumRule
import com.calverex.scene.core.protocol.expr.usualimpl.ValueRule
import com.calverex.scene.core.protocol.extra.usualimpl.weather.GeneralExtra
import com.calverex.scene.core.protocol.extra.usualimpl.weather.TempExtra
import com.calverex.scene.core.protocol.extra.usualimpl.weather.WindSpeedExtra
import com.calverex.smart.scene.model.constant.WeatherType

/**
 * @description 天气条件构造器
 */
class WeatherConditionBuilder : IConditionBuilder {

    companion object DEFAULT {
        const val entityId = "cityId"
        const val entityName = "cityName"
        const val entitySubIds = "weatherType"
        const val entityType = 3
    }


    /**
     * Copied into the model's entityId; empty unless set.
     */
    private var cityId = ""

    /**
     * Never put on the model directly; it is only passed into whichever extra build() creates.
     */
    private var cityName = ""

    /**
     * Copied to the model's entityType; defaults to 3, the same value as the companion constant.
     */
    private var entityType = 3

    private var condType = CondType.EXPR_MATCH

    /**
     * Used only for the temperature extra; null becomes an empty map.
     */
    private var convertTemp: Map<String, Int>? = null

    private var dpScale: Int? = null

    /**
     * A non-null, non-empty map replaces the generated extra entirely; an empty map is treated as
     * unset.
     */
    private var extraInfo: Map<String, Any>? = null

    private var originTempUnit: String? = null

    /**
     * When set, its expr is the only expression, and operator and chooseValue are ignored.
     */
    private var rule: Rule? = null

    private var tempUnit: String? = null

    /**
     * Type code resolved with WeatherType.getByType in build(); an unknown code leaves both the
     * expression and the generated extra null.
     */
    private var wType: String = ""

    private var windSpeedUnit: String? = null

    private var operator: String? = null

    /**
     * Read as Int for value-type weathers and as String otherwise; a value of the other type falls
     * back to 0 or an empty string.
     */
    private var chooseValue: Any? = null

    /**
     * @param cityId 城市id
     * @param cityName 城市名称
     * @param entityType 类型, 固定值 3
     * @param weatherType 天气属性类型
     * @param operator 操作符, 默认 ==
     * @param chooseValue 值
     */
    constructor(
        cityId: String,
        cityName: String,
        entityType: Int,
        weatherType: WeatherType,
        operator: String? = "==",
        chooseValue: Any
    ) : this() {
        this.cityId = cityId
        this.cityName = cityName
        this.entityType = entityType
        // Only the type string is kept, so build() has to resolve it again.
        this.wType = weatherType.type
        this.operator = operator
        this.chooseValue = chooseValue
    }


    /**
     * Keeps every default; fields are then filled through the setters.
     */
    constructor()

    override fun build(): Any {
        val model = ConditionBase()
        model.entityId = this.cityId
        model.entityType = this.entityType
        model.entitySubIds = this.wType
        val weatherType = WeatherType.getByType(this.wType)
        var exprs: MutableList<Any>? = null
        var rule = this.rule
        if (this.rule != null) {
            exprs = mutableListOf<Any>(rule!!.expr)
        } else {
            if (weatherType != null) {
                exprs = if (WeatherType.getValueTypeArray().contains(weatherType)) {
                    // For example, chooseValue "25" passed as a String fails the as? Int cast, so
                    // the rule compares against 0.
                    val rule = ValueRule.newInstance(
                        this.wType,
                        this.operator ?: "==",
                        this.chooseValue as? Int ?: 0
                    )
                    mutableListOf<Any>(rule.expr)
                } else {
                    mutableListOf<Any>(
                        EnumRule.newInstance(
                            this.wType,
                            this.chooseValue as? String ?: ""
                        ).expr
                    )
                }
            }
        }
        model.expr = exprs
        model.condType = this.condType.type
        var extra: Map<String, Any>? = null
        if (this.extraInfo != null && !this.extraInfo!!.isEmpty()) {
            extra = this.extraInfo
        } else {
            if (weatherType != null) {
                when (weatherType) {
                    WeatherType.WEATHER_TYPE_WIND -> {
                        val windUnit = this.windSpeedUnit ?: ""
                        extra = WindSpeedExtra(
                            this.cityName,
                            windUnit
                        ).extra
                    }
                    WeatherType.WEATHER_TYPE_TEMP -> {
                        val unit = this.tempUnit ?: ""
                        val convert = this.convertTemp ?: mutableMapOf()
                        extra = TempExtra(
                            unit,
                            convert,
                            this.originTempUnit,
                            this.dpScale,
                            this.cityName
                        ).extra
                    }
                    else -> {
                        // Any resolved type that is neither wind nor temperature gets an extra
                        // holding only the city name.
                        extra = GeneralExtra(this.cityName).extra
                    }
                }
            }
        }
        model.extraInfo = extra
        return model
    }

    fun originTempUnit(originTempUnit: String): WeatherConditionBuilder {
        this.originTempUnit = originTempUnit
        return this
    }

    fun setCityId(cityId: String): WeatherConditionBuilder {
        this.cityId = cityId
        return this
    }

    fun setCityName(cityName: String): WeatherConditionBuilder {
        this.cityName = cityName
        return this
    }

    /**
     * The cast to T is unchecked, so the caller must ask for a type this builder actually is.
     */
    override fun <T : IConditionBuilder> setCondType(condType: CondType): T {
        this.condType = condType
        return this as T
    }

    fun setConvertTemp(convertTemp: Map<String, Int>): WeatherConditionBuilder {
        this.convertTemp = convertTemp
        return this
    }

    fun setDpScale(dpScale: Int): WeatherConditionBuilder {
        this.dpScale = dpScale
        return this
    }

    override fun <T : IConditionBuilder> setExtraInfo(extraInfo: Map<String, Any>?): T {
        this.extraInfo = extraInfo
        return this as T
    }

    fun setRule(rule: Rule): WeatherConditionBuilder {
        this.rule = rule
        return this
    }

    fun setTempUnit(tempUnit: String): WeatherConditionBuilder {
        this.tempUnit = tempUnit
        return this
    }

    /**
     * Takes the raw type code, whereas the constructor takes a WeatherType and stores its type
     * string.
     */
    fun setWeatherType(weatherType: String): WeatherConditionBuilder {
        this.wType = weatherType
        return this
    }

    fun setWindSpeedUnit(windSpeedUnit: String): WeatherConditionBuilder {
        this.windSpeedUnit = windSpeedUnit
        return this
    }
}
