package ralretia.tech.pinit.util

/**
 * Used as a wrapper for data that represents an event.
 */
class Event<T>(private val content: T) {

    /**
     * Whether the content has already been handled.
     */
    var hasBeenHandled = false
        private set // Allow external read but not write

    /**
     * Returns the content, even if it's already been handled.
     */
    fun peekContent(): T = content

    /**
     * Returns the content and prevents its use again.
     * */
    fun getContentIfNotHandled(): T? {
        // Only the first call returns the content, and every later call returns null.
        // peekContent() ignores the flag.
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
    }

    override fun toString(): String {
        return "Event(content=$content, hasBeenHandled=$hasBeenHandled)"
    }

    companion object {
        /**
         * Always wraps true.
         */
        fun createRandomEvent(): Event<Boolean> {
            return Event(true)
        }

        fun createErrorEvent(message: String) = Event(message)
    }
}
