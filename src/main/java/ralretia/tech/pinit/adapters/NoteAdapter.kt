package ralretia.tech.pinit.adapters

/**
 * Layout mode ids for a list or a two- or three-column grid. The values must stay distinct.
 */
const val VIEW_LIST = 0
const val VIEW_2_GRID = 1
const val VIEW_3_GRID = 2
