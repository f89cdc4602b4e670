/*
 * Stands in for the kernel's meminfo read behind Debug.getMemInfo(long[]), which Robolectric leaves
 * empty: a shadow of Debug that fills the total, in kB, from this machine's /proc/meminfo as a
 * device's kernel does. Registered for the whole host in src/test/resources/robolectric.properties.
 */
package host

import android.os.Debug
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDebug
import java.io.File

@Implements(Debug::class)
class MeminfoDebug : ShadowDebug() {
    companion object {
        @JvmStatic
        @Implementation
        fun getMemInfo(outSizes: LongArray) {
            // Sets only the total; Android's own getMemInfo also fills free, cached and other
            // slots.
            outSizes[Debug.MEMINFO_TOTAL] = meminfo("MemTotal")
        }

        /** One /proc/meminfo value, in kB. */
        fun meminfo(key: String): Long =
            File("/proc/meminfo").readLines().first { it.startsWith("$key:") }.split(Regex("\\s+"))[1].toLong()
    }
}
