package ralretia.tech.pinit.models

/**
 * Gson model of the remote config value "list_ad": one entry per ad place, with its timeout in
 * seconds and whether it is on.
 */
data class ListAdModel(
    val list: List<Item>
) {
    data class Item(
        val name: String,
        val timeout: Double,
        val isOn: Boolean
    )
}
