/*
 * A RelativeLayout that has only the code constructor, so it cannot be inflated from XML.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.widget.RelativeLayout;

/** A page's title bar. */
public class NavBarLayout extends RelativeLayout {
    public NavBarLayout(Context context) {
        super(context);
    }
}
