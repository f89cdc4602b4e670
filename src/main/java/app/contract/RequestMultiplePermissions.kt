/*
 * Wraps a request for several permissions as an activity result contract. The requested names go
 * out in an intent extra, and the names and grant codes that come back are paired into a map from
 * permission name to whether it was granted.
 */
package app.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContract

class RequestMultiplePermissions : ActivityResultContract<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>() {

    override fun createIntent(context: Context, input: Array<String>): Intent =
        Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
            .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input)

    override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Boolean> {
        // A cancelled or failed result, or a result with no intent, yields an empty map rather
        // than an error.
        if (resultCode != Activity.RESULT_OK) return mapOf()
        if (intent == null) return mapOf()

        val permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS")
        val grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")

        return if (grantResults != null && permissions != null) {
            // Only PERMISSION_GRANTED maps to true. zip pairs entries by index and stops at the
            // shorter list, so names [CAMERA, MIC] with codes [GRANTED, DENIED] give {CAMERA=true,
            // MIC=false}.
            val grantState = grantResults.map { it == PackageManager.PERMISSION_GRANTED }
            permissions.filterNotNull().zip(grantState).toMap()
        } else {
            mapOf()
        }
    }

    companion object
}
