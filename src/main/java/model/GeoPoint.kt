package model

/**
 * A location attribute value.
 */
data class GeoPoint(val latitude: Double, val longitude: Double)
