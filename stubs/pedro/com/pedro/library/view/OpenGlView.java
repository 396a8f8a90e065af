// Stand-in for the streaming library's preview view: a plain SurfaceView, so that layouts inflate.
package com.pedro.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class OpenGlView extends SurfaceView {
    public OpenGlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
