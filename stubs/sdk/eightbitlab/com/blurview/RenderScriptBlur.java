// Stand-in for BlurView's RenderScript algorithm (not served): holds nothing, blurs nothing.
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur {
    public RenderScriptBlur(Context context) {
    }
}
