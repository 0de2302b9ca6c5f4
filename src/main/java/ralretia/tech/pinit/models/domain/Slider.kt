/*
 * Pairs an Int image value with a text string.
 */
package ralretia.tech.pinit.models.domain

data class Slider (
    var img: Int,
    var text: String
)
