/*
 * Lets different kinds of entry share a priority, an editable flag and a creation timestamp.
 */
package ralretia.tech.pinit.models.domain

interface BaseItem {
    var itemPriority: Int
    var isItemEditable: Boolean
    val itemCreatedAt: Long
}
