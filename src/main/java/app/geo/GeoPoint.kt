/*
 * Holds a coordinate pair that prints longitude first, for example 13.4,52.5.
 */
package app.geo

class GeoPoint(longitude: Double, latitude: Double) {
    private var longitude: Double = longitude
    private var latitude: Double = latitude

    override fun toString(): String {
        return "$longitude,$latitude"
    }
}
