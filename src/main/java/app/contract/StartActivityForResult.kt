/*
 * Passes the caller's intent through unchanged, and wraps the result code and data that come back
 * in an ActivityResult, so callers receive both without parsing.
 */
package app.contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract

class StartActivityForResult : ActivityResultContract<Intent, ActivityResult>() {

    override fun createIntent(context: Context, input: Intent): Intent = input

    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
        return ActivityResult(resultCode, intent)
    }

    companion object
}
