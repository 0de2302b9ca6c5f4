/*
 * Orders a note's items for display and reads them back from the adapter. sortListAndSubmit sorts
 * by priority, separates duplicate priorities and picks the text line to focus from the fragment's
 * isInsertingImage, currentDocument and currentCheckableLine state, writing currentPriority. It
 * then renumbers from zero and submits on the main thread, while maxPriority and
 * findComponentByPriority scan the adapter's currentList.
 */
package ralretia.tech.pinit.ui.note

import android.util.Log

import java.util.Collections

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import ralretia.tech.pinit.models.domain.BaseItem
import ralretia.tech.pinit.models.domain.CheckableLine
import ralretia.tech.pinit.models.domain.DocumentLine

suspend fun NoteFragment.sortListAndSubmit(list: ArrayList<BaseItem>) {

    Log.d(TAG, "sortListAndSubmit ${Thread.currentThread().name}")
    if (list.size > 0) {
        // Ascending priority; among equal priorities the newer item (larger itemCreatedAt) sorts
        // first, e.g. two priority-1 items created at 5 and 9 come out 9 then 5.
        Collections.sort(list) { first, second ->
            when {
                first!!.itemPriority == second!!.itemPriority && first.itemCreatedAt < second.itemCreatedAt -> 1
                first.itemPriority == second.itemPriority && first.itemCreatedAt == second.itemCreatedAt -> 0
                first.itemPriority > second.itemPriority -> 1
                else -> -1
            }
        }

        var topItem = list[0]
        var index = -1

        // Pushes a repeated priority one above its predecessor, cascading forward: priorities
        // 0,1,1,2 become 0,1,2,3, so the older of a tied pair moves down.
        for (item in list) {
            if (item.itemPriority == index) {
                item.itemPriority = ++index
            }
            index = item.itemPriority

            // Only text lines take part in focus handling
            if (item !is DocumentLine && item !is CheckableLine) continue
            when (item) {
                is DocumentLine -> {
                    if (isInsertingImage && item == currentDocument) {
                        item.shouldFocus = true
                        currentPriority = item.itemPriority
                    } else item.shouldFocus = false
                }
                is CheckableLine -> {
                    if (isInsertingImage && item == currentCheckableLine) {
                        currentPriority = item.itemPriority
                        item.shouldFocus = true
                    } else
                        item.shouldFocus = false
                }
            }
            when {
                // Without an image insertion, the most recently created text line becomes the
                // focus target.
                item.itemCreatedAt > topItem.itemCreatedAt -> {
                    if (!isInsertingImage) {
                        currentPriority = item.itemPriority
                        topItem = item
                    }
                }
            }
        }

        if (!isInsertingImage) {
            when (topItem) {
                is DocumentLine -> {
                    topItem.shouldFocus = true
                }
                is CheckableLine -> {
                    topItem.shouldFocus = true
                }
            }
        }

        // Renumbers in sorted order so priorities are contiguous from 0, e.g. 0,2,5 become 0,1,2.
        index = 0
        for (item in list) {
            item.itemPriority = index++
        }
    }

    withContext(Dispatchers.Main) {
        mAdapter.submitList(list)

        // After an Enter key press, waits 500 ms without blocking the main thread, then resets the
        // flag and restyles the text.
        if (pressedEnterKey) {
            withContext(Dispatchers.Main) {
                delay(500)
                pressedEnterKey = false
                toggleAllTextStyle()
            }
        }
    }
}

/**
 * Returns 0 when the adapter list is empty.
 */
fun NoteFragment.maxPriority(): Int {
    var maxP = 0
    for (note in mAdapter.currentList) {
        if (note.itemPriority > maxP)
            maxP = note.itemPriority
    }
    return maxP
}

/**
 * First item with that priority, or null if none has it.
 */
fun NoteFragment.findComponentByPriority(priority: Int): BaseItem? {
    for (note in mAdapter.currentList) {
        if (note.itemPriority == priority) return note
    }
    return null
}
