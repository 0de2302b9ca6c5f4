// Stand-in for the RTEditor library (com.onegravity.rteditor), which is not served: connects an
// editor to its listener.
package com.onegravity.rteditor;

import android.os.Bundle;

import com.onegravity.rteditor.api.RTApi;

public class RTManager {
    public RTManager(RTApi rtApi, Bundle savedInstanceState) {
    }

    public void registerEditor(RTEditText editor, boolean useRichTextEditing, RTEditTextListener listener) {
        editor.setListener(listener);
    }
}
