// Stand-in for the RTEditor library (com.onegravity.rteditor), which is not served: the effects
// the app uses; PIN_IT_EFFECTS are those whose state the note screen shows.
package com.onegravity.rteditor.effects;

import java.util.Arrays;
import java.util.List;

public class Effects {
    public static final BoldEffect BOLD = new BoldEffect();
    public static final ItalicEffect ITALIC = new ItalicEffect();
    public static final UnderlineEffect UNDERLINE = new UnderlineEffect();
    public static final AlignmentEffect ALIGNMENT = new AlignmentEffect();

    public static final List<Effect<?>> PIN_IT_EFFECTS = Arrays.asList(BOLD, ITALIC, UNDERLINE);
}
