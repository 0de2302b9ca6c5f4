/*
 * Gathers app-wide values in one singleton: string keys and labels, hex color strings, integer
 * sort rule codes, and mutable settings and ad counters kept in process memory. The const values
 * are inlined at each use. The var fields are shared by every caller and hold their defaults until
 * some code assigns them. Nothing here saves them or guards them against concurrent writes.
 * isAdShowEnoughInSession is the only logic; it compares the two ad counters.
 */
package ralretia.tech.pinit.util

import android.util.Log

object Constants {
    const val NETWORK_TIMEOUT = 15000L
    const val IS_FIRST_START_APP = "IS_FIRST_START_APP"
    const val IS_MAX_PRIORITY = "IS_MAX_PRIORITY"
    const val CURRENT_PRIORITY = "CURRENT_PRIORITY"
    const val SORT_NOTE = "Sort note"
    const val CHECK_LIST = "Check list"
    const val TEXT_NOTE = "Text note"
    const val VOICE_NOTE = "Voice note"
    const val IMAGE_NOTE = "Image note"


    const val ADD_PREVIOUS = "ADD_PREVIOUS"
    const val ADD_NEXT = "ADD_NEXT"

    const val CREATING_NEW_NOTE = "CREATING_NEW_NOTE"

    const val SELECTED_IMAGE = "SELECTED_IMAGE"

    const val SELECTED_LABEL = "SELECTED_LABEL"

    const val TITLE = "TITLE"
    const val CREATED_AT = "CREATED_AT"
    const val IMAGE_CONTAINER = "IMAGE_CONTAINER"

    const val MESSAGE = "MESSAGE"
    const val IS_ENTERING_OLD_PASSCODE = "IS_ENTERING_OLD_PASSCODE"

    /**
     * Ends with a slash, so relative paths joined to it fall under the note/ segment.
     */
    const val BASE_URL = "https://notes.example/note/"
    const val ERROR_UNKNOWN = "Unknown error"
    const val ERROR_NO_INTERNET = "Check your internet connection and try again"
    const val UNABLE_TO_RESOLVE_HOST = "The server is busy. Try again later"
    /**
     * Each color is #RRGGBB text, the form that android.graphics.Color.parseColor accepts.
     */
    const val COLOR_GREEN = "#8FDE40"
    const val COLOR_YELLOW = "#FFF112"
    const val COLOR_BLUE = "#63C6EF"
    const val COLOR_VIOLET = "#A7528A"
    const val COLOR_BROWN = "#90421B"
    const val COLOR_CYAN = "#59FFC3"
    const val COLOR_RED = "#EC333B"
    const val COLOR_GRAY = "#B5B5B5"
    const val COLOR_ORANGE = "#F68635"
    const val COLOR_PINK = "#F7ABB0"
    const val COLOR_DARK_BLUE = "#3E3E95"
        const val COLOR_WHITE = "#FFFFFF"

    const val FOLDER_NAME = "PinIt"
    
    // SortRule
    const val SORT_TIME = 0
    /**
     * Sort rules are plain Int codes counting up from SORT_TIME = 0, so any stored or compared
     * rule depends on these exact numbers.
     */
    const val SORT_AZ = 1
    const val SORT_COLOR = 2
    const val SORT_LABEL = 3
    const val SORT_STYLE_NOTE = 4


    /**
     * The OWL colors repeat the base colors with a leading 1A alpha byte in #AARRGGBB form. 0x1A
     * is 26 of 255, about 10% opacity, so #1A8FDE40 is a faint COLOR_GREEN.
     */
    const val COLOR_GREEN_OWL = "#1A8FDE40"
    const val COLOR_BLUE_OWL = "#1A63C6EF"
    const val COLOR_YELLOW_OWL = "#1AFFF112"
    const val COLOR_ORANGE_OWL = "#1AF68635"
    const val COLOR_PINK_OWL = "#1AF7ABB0"
    const val COLOR_RED_OWL = "#1AEC333B"
    const val COLOR_GRAY_OWL = "#1AB5B5B5"
    const val COLOR_VIOLET_OWL = "#1AA7528A"
    const val COLOR_BROWN_OWL = "#1A90421B"
    const val COLOR_CYAN_OWL = "#1A59FFC3"
    const val COLOR_DARK_BLUE_OWL = "#1A3E3E95"
    const val COLOR_WHITE_OWL = "#1AFFFFFF"

    const val OWL_ICON = "OWL_ICON"

    const val TUTORIAL_DOUBLE_TAP = "tutorial_double_tap"
    const val TUTORIAL_DRAG_RIGHT = "tutorial_drag_right"
    const val TUTORIAL_DRAG_LEFT = "tutorial_drag_left"

    /**
     * Every var below restarts at its default whenever the process starts again, since nothing
     * here stores it.
     */
    var countNewNote = 0

    //For pin app setting
    var usingQuickGesture = true

    var showInterNote = true
    var showInterNoteRemote = true
    var timeInterNote = 4
    var itemNoteExpand: Any? = null


    // For App Setting config
    var removeAds: Boolean = false
    var showRate: Boolean = false
    var showRateToday: Boolean = false
    var showNoteType: Boolean = false
    var showSmallTitle: Boolean = false
    var showPicture: Boolean = false
    var showLabel: Boolean = false

    const val REMOVE_ADS = "REMOVE_ADS"
    const val SHOW_NOTE_TYPE = "SHOW_NOTE_TYPE"
    const val SHOW_SMALL_TITLE = "SHOW_SMALL_TITLE"
    const val SHOW_PICTURE = "SHOW_PICTURE"
    const val SHOW_LABEL = "SHOW_LABEL"
    const val IS_RATED_APP = "IS_RATED_APP"
    const val USING_QUICK_GESTURE = "USING_QUICK_GESTURE"

    const val VIEW_AS = "View as"
    const val ALIGN_LEFT = "ALIGN_LEFT"
    const val ALIGN_RIGHT = "ALIGN_RIGHT"
    const val ALIGN_CENTER = "ALIGN_CENTER"

    // INAPP BILLING
    const val IAP_IAPNativeCustom = "IAP_IAPNativeCustom"
    const val IAP_Exitapp = "IAP_Exitapp"
    const val IAP_Setting = "IAP_Setting"
    const val IAP_WhatNews = "IAP_WhatNews"
    const val IAP_Whyseeads = "IAP_Whyseeads"
    const val IAP_X_Native = "IAP_X_Native"
        /**
         * Prices are kept as free text with a currency suffix, not as numbers, so they cannot be
         * used in arithmetic as they stand.
         */
        var priceIAP= "5 USD"
        var priceIAPup= "2 USD"
    var checkTrackingIAP = ""


    // Ads
    var maxAdShowInSession = 1
    /**
     * Compared against maxAdShowInSession, but never changed here, so callers must increment it
     * when an ad is shown.
     */
    var isAdShowInSession = 0

    var isAdBackLoaded = false
    var countAdBackShowFail = 0

    fun isAdShowEnoughInSession(): Boolean {
        Log.d(
            "AppDebug",
            "isAdShowEnoughInSession: $isAdShowInSession - $maxAdShowInSession"
        )

        // With the defaults (0 shown, limit 1) this returns false. Once the counter reaches 1 it
        // returns true, and a limit of 0 makes it true from the start.
        return isAdShowInSession >= maxAdShowInSession
    }
}
