/*
 * Represents a text entry holding both a raw and a display text plus alignment, with priority,
 * editability and creation time exposed through BaseItem.
 */
package ralretia.tech.pinit.models.domain

data class DocumentLine(
    var textRaw: String,
    var text: String,
    var align: String? = "ALIGN_LEFT",
    var priority: Int,
    var editable: Boolean,
    var createdAt: Long?
) : BaseItem {
    /**
     * Kept out of the data-class identity, so equals and copy ignore it.
     */
    var shouldFocus = false
    /**
     * Sets textRaw to an empty string and stamps createdAt with the current time.
     */
    constructor(
        text: String, align: String?,
        priority: Int,
        editable: Boolean
    ) : this(
        "",
        text,
        align,
        priority,
        editable,
        System.currentTimeMillis()
    )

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
