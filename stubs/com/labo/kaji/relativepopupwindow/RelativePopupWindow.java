// Stand-in for the relativepopupwindow library (not served by any registry): a PopupWindow that
// shows its content next to an anchor view. Only the members the project calls.
package com.labo.kaji.relativepopupwindow;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

public class RelativePopupWindow extends PopupWindow {

    public RelativePopupWindow(Context context) {
        super(context);
    }

    /**
     * Shows the content below the anchor when vertPos is 2, else over its middle; centred on the
     * anchor horizontally when horizPos is 0, else aligned with its left edge.
     */
    public void showOnAnchor(View anchor, int vertPos, int horizPos) {
        View content = getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int x = horizPos == 0 ? (anchor.getWidth() - content.getMeasuredWidth()) / 2 : 0;
        int y = vertPos == 2 ? 0 : -(anchor.getHeight() + content.getMeasuredHeight()) / 2;
        showAsDropDown(anchor, x, y);
    }
}
