/*
 * Callbacks for text and progress changes and for start, stop and reset.
 */
package app.control

interface ControlListener {
    fun onTextChanged(text: String)
    fun onProgressChanged(progress: Int)
    fun onStart()
    fun onStop()
    fun onReset()
}
