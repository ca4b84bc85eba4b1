/*
 * Click listener that ignores every click, used as the placeholder header action.
 */
package com.obrodex.fuhaozhuawawaji.me;

import android.view.View;

public final class DelivertAdressActivity$NoOpClickListener implements View.OnClickListener {
    DelivertAdressActivity$NoOpClickListener() {
    }

    @Override
    public void onClick(View view) {
    }
}
