// Stand-in for the whiteboard SDK (com.herewhite, a cloud whiteboard rendered in a WebView; not
// served by any registry): the board's view. A plain WebView that loads nothing; the room it shows
// is kept in memory by Room.
package com.herewhite.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WhiteboardView extends WebView {

    public WhiteboardView(Context context) {
        super(context);
    }

    public WhiteboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
