/*
 * Click listener that ignores every click, used as the placeholder header action.
 */
package com.obrodex.fuhaozhuawawaji.me;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    NoOpClickListener() {
    }

    @Override
    public void onClick(View view) {
    }
}
