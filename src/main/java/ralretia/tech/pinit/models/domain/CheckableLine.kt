/*
 * Represents a text entry with alignment and a checked state, and maps its BaseItem members onto
 * the priority, editable and createdAt fields.
 */
package ralretia.tech.pinit.models.domain

data class CheckableLine(
    var text: String,
    var align: String? = "ALIGN_LEFT",
    var isChecked: Boolean = false,
    var priority: Int,
    var editable: Boolean,
    var createdAt: Long?
) : BaseItem {
    /**
     * A body property, so equals, hashCode and copy ignore it.
     */
    var shouldFocus = false
    /**
     * Stamps createdAt with System.currentTimeMillis(), so itemCreatedAt never fails for lines
     * built here; unlike the primary constructor, align has no default here.
     */
    constructor(
        text: String, align: String?,
        isChecked: Boolean = false,
        priority: Int,
        editable: Boolean
    ) : this(
        text,
        align,
        isChecked,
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
