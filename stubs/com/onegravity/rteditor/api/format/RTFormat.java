// Stand-in for the RTEditor library (com.onegravity.rteditor), which is not served: the text
// format RTEditText.getText returns.
package com.onegravity.rteditor.api.format;

public enum RTFormat {
    HTML
}
