/*
 * Represents one audio clip entry as a BaseItem whose priority, editable flag and creation time
 * read and write the constructor fields directly.
 */
package ralretia.tech.pinit.models.domain

data class AudioLine(
    var path: String,
    var length: String,
    var priority: Int,
    var editable: Boolean,
    var createdAt: Long?
) :
    BaseItem {
    /**
     * Declared in the body, so these flags are left out of equals, hashCode, toString and copy.
     */
    var isPlaying = false
    var shouldReset = false
    constructor(
        path: String,
        length: String,
        priority: Int,
        editable: Boolean
    ) : this(path, length, priority, editable, System.currentTimeMillis())

    override var itemPriority: Int
        get() = priority
        set(value) {
            priority = value
        }

    override var isItemEditable: Boolean
        get() = editable
        set(value) {
            editable = value
        }

    /**
     * Fails at runtime when createdAt is null.
     */
    override val itemCreatedAt: Long
        get() = createdAt as Long
}
