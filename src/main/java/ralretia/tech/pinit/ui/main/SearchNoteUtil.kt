/*
 * Styles the fragment's SearchView text field and filters the view model's notes as the query
 * changes, passing the result to updateLastSort. Each query change cancels the fragment's shared
 * job and swaps in a new one, so only the latest query's coroutine can update the list. Matching
 * runs on Dispatchers.IO and the view updates switch to Main.
 */
package ralretia.tech.pinit.ui.main

import android.graphics.Color
import android.os.Handler
import android.util.Log
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.res.ResourcesCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ralretia.tech.pinit.R
import ralretia.tech.pinit.models.domain.Note
import ralretia.tech.pinit.util.show

fun MainFragment.initSearchView() {
    val searchEditText = requireView()
        .findViewById<SearchView>(R.id.searchView)
        .findViewById<EditText>(R.id.search_src_text)
    // The !! throws if the fragment is not attached to a context when this runs.
    val typeFace = ResourcesCompat.getFont(context!!, R.font.lato_italic)
    searchEditText.apply {
        this.typeface = typeFace
        setTextColor(Color.parseColor("#B0ACB2"))
        setHintTextColor(Color.parseColor("#B0ACB2"))
        textSize = 14.toFloat()
    }
    // Focus is cleared 100 ms later on the main looper, so the field does not stay focused once
    // setup is done.
    Handler().postDelayed({
        searchEditText?.clearFocus()
    }, 100)
    // The first query change callback is ignored
    var isFirstime = true
    requireView()
        .findViewById<SearchView>(R.id.searchView)
        .setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Returning false leaves submit handling to the SearchView's default behaviour.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // A cancelled Job cannot parent new coroutines, so it is replaced right after
                // cancelling. This runs even for the ignored first callback.
                if (job.isActive) {
                    job.cancel()
                    job = Job()
                }
                if (isFirstime) {
                    isFirstime = false
                    return false
                }
                // Because job is the parent, a later cancel makes withContext throw before a stale
                // result reaches the view.
                CoroutineScope(Dispatchers.IO + job).launch {
                    val notes = mainViewModel.getCurrentViewStateOrNew().notes
                    // If the view state has no notes, nothing is shown or hidden.
                    notes?.let { n ->
                        Log.d(TAG, "onQueryTextChange: ${n.size}")
                        // A blank query hides the no-result text and restores the full list.
                        if (newText.trim().isEmpty()) {
                            withContext(Dispatchers.Main) {
                                requireView().findViewById<TextView>(R.id.tvNoResult)
                                    ?.show(false)
                                updateLastSort(n)
                            }
                        } else {
                            val matchedNotes = ArrayList<Note>()
                            // Each note is added at most once, in its list order. The title is
                            // checked first, then document texts, then checklist items, all
                            // case-insensitive. For example, the query " pin " is trimmed to "pin"
                            // and matches the title "Pinned".
                            for (note in n) {
                                val isContainTitle = note.title?.contains(
                                    newText.trim(), true
                                ) == true
                                if (isContainTitle) {
                                    matchedNotes.add(note)
                                } else {
                                    val isContainDocument = note.documents.any {
                                        it.text.contains(
                                            newText.trim(), true
                                        )
                                    }
                                    if (isContainDocument) {
                                        matchedNotes.add(note)
                                    } else {
                                        val isContainCheckList = note.checkList.any {
                                            it.text.contains(
                                                newText.trim(), true
                                            )
                                        }
                                        if (isContainCheckList) {
                                            matchedNotes.add(note)
                                        }
                                    }
                                }
                            }
                            withContext(Dispatchers.Main) {
                                requireView().findViewById<TextView>(R.id.tvNoResult)
                                    ?.show(matchedNotes.isEmpty())
                                updateLastSort(matchedNotes)
                            }
                        }
                    }
                }
                // Returning false lets the SearchView also apply its default handling of the
                // change.
                return false
            }

        })
}
