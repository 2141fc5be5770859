package utils

import app.sdk.AttributeDataType
import model.GeoPoint
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

/**
 * The data type of an attribute value.
 */
fun getType(value: Any): AttributeDataType = when (value) {
    is Int, is Short, is Byte -> AttributeDataType.INTEGER
    is Long -> AttributeDataType.LONG
    is Double -> AttributeDataType.DOUBLE
    is Float -> AttributeDataType.FLOAT
    is Boolean -> AttributeDataType.BOOLEAN
    is Date -> AttributeDataType.TIMESTAMP
    is GeoPoint -> AttributeDataType.LOCATION
    is JSONArray, is Array<*>, is Collection<*> -> AttributeDataType.ARRAY
    is JSONObject -> AttributeDataType.OBJECT
    else -> AttributeDataType.STRING
}
