package version

/**
 * A representation of a version
 *
 * @param major the major component
 * @param minor the minor component
 * @param patch the patch component
 */
class Version(
        private val major: Int,
        private val minor: Int,
        private val patch: Int
) : Comparable<Version> {
    constructor(major: Int, minor: Int) : this(major, minor, 0)

    private val code = encode(major, minor, patch)

    private fun encode(major: Int, minor: Int, patch: Int): Int {
        // Each component must fit in 8 bits, or codes would overlap.
        require(major in 0..255 && minor in 0..255 && patch in 0..255) {
            "Version components are out of range: $major.$minor.$patch"
        }
        // Example: 1.2.3 gives 65536 + 512 + 3 = 66051, so codes order like versions.
        return (major shl 16) + (minor shl 8) + patch
    }

    /**
     * Codes lie in 0..16777215, so the subtraction cannot overflow.
     */
    override fun compareTo(other: Version) = code - other.code

    override fun equals(other: Any?): Boolean {
        val that = other as? Version ?: return false
        return this.code == that.code
    }

    override fun hashCode() = code

    override fun toString() = "$major.$minor.$patch"

    companion object {
        @JvmField
        val INITIAL: Version = VersionSource.get()
    }
}
