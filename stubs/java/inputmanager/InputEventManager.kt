/*
 * Stand-in for the device's input-mapping service and its client (the vendor's, not to be had off
 * the device): it holds the listeners per event id and delivers each event to them.
 */
package inputmanager

import com.ro.mapping.base.protocol.InputEvent
import inputlistener.OnInputEventListener

class InputEventManager private constructor() {

    private val listeners = LinkedHashMap<String, MutableList<OnInputEventListener>>()

    @Synchronized
    fun registerListener(listener: OnInputEventListener, eventIds: Array<String>) {
        eventIds.forEach { listeners.getOrPut(it) { mutableListOf() }.add(listener) }
    }

    @Synchronized
    fun unregisterListener(listener: OnInputEventListener) {
        listeners.values.forEach { it.remove(listener) }
    }

    /**
     * Hands the event to the listeners of its id in the order they registered, until one consumes
     * it; true when one did.
     */
    fun dispatch(event: InputEvent): Boolean =
        synchronized(this) { listeners[event.id]?.toList().orEmpty() }.any { it.onInputEvent(event) }

    companion object {
        private val instance = InputEventManager()

        @JvmStatic
        fun getInstance(): InputEventManager = instance
    }
}
