// Stand-in for eightbitlab's BlurView (no served version): the blur algorithm, which blurs nothing.
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur {
    public RenderScriptBlur(Context context) {
    }
}
