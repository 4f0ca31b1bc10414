package com.calverex.smart.scene.model.constant

/**
 * A weather condition's attribute (entitySubIds); temperature and wind speed compare a number,
 * the others match an enum value.
 */
enum class WeatherType(val type: String) {
    WEATHER_TYPE_TEMP("temp"),
    WEATHER_TYPE_HUMIDITY("humidity"),
    WEATHER_TYPE_CONDITION("condition"),
    WEATHER_TYPE_PM25("pm25"),
    WEATHER_TYPE_AQI("aqi"),
    WEATHER_TYPE_WIND("windSpeed"),
    WEATHER_TYPE_SUN("sunsetrise");

    companion object {
        @JvmStatic
        fun getByType(type: String?): WeatherType? = values().firstOrNull { it.type == type }

        @JvmStatic
        fun getValueTypeArray(): Array<WeatherType> = arrayOf(WEATHER_TYPE_TEMP, WEATHER_TYPE_WIND)
    }
}
