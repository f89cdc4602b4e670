package app.geo

class GeoPoint(mLongitude: Double, mLatitude: Double) {
    private var longitude: Double = mLongitude
    private var latitude: Double = mLatitude

    /**
     * Longitude comes first: GeoPoint(13.4, 52.5) prints "13.4,52.5".
     */
    override fun toString(): String {
        return "$longitude,$latitude"
    }
}
