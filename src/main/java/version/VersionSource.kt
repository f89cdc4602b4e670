/*
 * Copies the major, minor and patch numbers of KotlinVersion.CURRENT into the app's Version.
 */
package version

/**
 * The version of the Kotlin runtime the app runs with.
 */
object VersionSource {
    fun get(): Version = KotlinVersion.CURRENT.let { Version(it.major, it.minor, it.patch) }
}
