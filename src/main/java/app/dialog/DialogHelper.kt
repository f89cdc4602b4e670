/*
 * Builds and shows dialogs on a chosen display. Both entry points bind a context to the target
 * display, falling back to the given context when no display is passed. They then inflate
 * dialog_container, set its hint text, attach the content and title to a DialogContainer and hand
 * it to DialogInflater to show. showTimedDialog always hides the checkbox row and closes the
 * dialog on the main thread after a delay. createDialog optionally wires the checkbox row and
 * returns the shown container, or null if any step throws.
 */
package app.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.throwing.ThrowingConsumer
import com.elrotec.dualscreen.assistant.dialog.DialogContainer
import com.elrotec.dualscreen.assistant.dialog.DialogInflater
import com.elrotec.dualscreen.assistant.views.wiget.DialogCheckbox
import com.elrotec.dualscreen.assistant.views.wiget.TCCTextView
import com.ro.dualscreen.assistant.R
import com.ro.dualscreen.assistant.extension.dpToPx
import com.ro.dualscreen.assistant.utils.DrawableUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit

object DialogHelper {

    /**
     * Forwards a tap anywhere on the checkbox row to the checkbox itself, so the whole row toggles
     * it and the checkbox's own listener fires.
     */
    private fun performCheckboxClick(dialogCheckbox: DialogCheckbox, view: View) {
        dialogCheckbox.performClick()
    }

    /**
     * The Disposable returned by subscribe is not kept, so the caller has no handle to cancel the
     * timer once it starts.
     */
    @SuppressLint("CheckResult")
    fun showTimedDialog(
        contextOut: Context,
        targetDisplay: Display?,
        fromView: View?,
        icon: Drawable?,
        titleText: String,
        contentText: String,
        timeMillis: Long,
    ) {
        // With a null display the original context is used, so the dialog appears on whichever
        // display contextOut belongs to.
        val displayContext = targetDisplay?.let {
            contextOut.createDisplayContext(it)
        } ?: contextOut

        val dialogContainer = DialogContainer(displayContext)
        dialogContainer.fromView = fromView

        // Inflating with a null parent means the XML layout params of the root are ignored until
        // DialogContainer attaches the group.
        val contentGroup = LayoutInflater.from(displayContext)
            .inflate(R.layout.dialog_container, null) as ViewGroup

        val dialogContent = contentGroup.findViewById<TCCTextView>(R.id.hint)
        dialogContent.text = contentText

        val checkboxLayout = contentGroup.findViewById<LinearLayout>(R.id.checkbox_layout)
        // The timed dialog offers no option to the user, so the checkbox row is removed and takes
        // no space.
        checkboxLayout.visibility = View.GONE

        dialogContainer.containerView.setContentViewGroup(contentGroup)
        dialogContainer.containerView.setTitle(icon, titleText)

        // The timer is only started after the dialog is shown, so timeMillis is measured from that
        // point; with 0 the dismissal is posted almost at once.
        DialogInflater.showContainer(displayContext, dialogContainer)

        // 倒计时结束后在主线程上关闭对话框
        Observable.timer(timeMillis, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(TimedDismissObserver(dialogContainer))
    }

    /**
     * Observable.timer emits a single 0L, which is ignored; observeOn places this call on the main
     * thread, where view changes are allowed.
     */
    private class TimedDismissObserver(private val dialogContainer: DialogContainer) : ThrowingConsumer<Long> {
        @Throws(Exception::class)
        override fun accept(t: Long) {
            // 在主线程上执行消除对话框操作
            dialogContainer.dismiss()
        }
    }

    fun createDialog(
        contextOut: Context,
        targetDisplay: Display?,
        isOtherOp: Boolean,
        fromView: View?,
        icon: Drawable?,
        titleText: String,
        contentText: String,
        listener: DialogCheckbox.OnCheckedChangeListener?,
        dismissListener: DialogContainer.DismissListener?
    ): DialogContainer? {
        // Any exception from context creation, inflation, view lookup or showing is printed and
        // turned into a null return, so callers must handle null.
        try {
            val displayContext = targetDisplay?.let {
                contextOut.createDisplayContext(it)
            } ?: contextOut

            val dialogContainer = DialogContainer(displayContext)
            dialogContainer.fromView = fromView

            val contentGroup = LayoutInflater.from(displayContext)
                .inflate(R.layout.dialog_container, null) as ViewGroup

            val dialogContent = contentGroup.findViewById<TCCTextView>(R.id.hint)
            dialogContent.text = contentText
            if (isOtherOp) {
                val checkboxLayout = contentGroup.findViewById<LinearLayout>(R.id.checkbox_layout)
                val dialogCheckbox = contentGroup.findViewById<DialogCheckbox>(R.id.dialog_checkbox)
                // The caller's listener, which may be null, receives check changes, including
                // those triggered by tapping the row.
                dialogCheckbox.setOnCheckedChangeListener(listener)

                checkboxLayout.setOnClickListener { performCheckboxClick(dialogCheckbox, it) }

                val drawable = DrawableUtils.createDrawable(
                    Color.TRANSPARENT,
                    displayContext.getColor(R.color.dark_gray),
                    10.dpToPx()
                )

                checkboxLayout.background = drawable
            } else {
                val checkboxLayout = contentGroup.findViewById<LinearLayout>(R.id.checkbox_layout)
                checkboxLayout.visibility = View.GONE
            }

            dialogContainer.containerView.setContentViewGroup(contentGroup)
            dialogContainer.containerView.setTitle(icon, titleText)

            // Unlike the timed variant, this passes dismissListener so the caller learns when the
            // dialog closes, and the returned container lets the caller dismiss it.
            DialogInflater.showContainer(displayContext, dialogContainer, dismissListener)

            return dialogContainer
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
}
