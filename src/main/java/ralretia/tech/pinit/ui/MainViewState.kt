/*
 * Holds the main screen's notes, labels, view-type flag and selected note as a Parcelable value;
 * both lists start empty rather than null.
 */
package ralretia.tech.pinit.ui

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

import ralretia.tech.pinit.models.domain.Label
import ralretia.tech.pinit.models.domain.Note

@Parcelize
data class MainViewState(
    var notes: List<Note>? = ArrayList(),
    var labels: List<Label>? = ArrayList(),
    var viewType: Boolean? = true,
    var selectedNote: Note? = null
) : Parcelable
