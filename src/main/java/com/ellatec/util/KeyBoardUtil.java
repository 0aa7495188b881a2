/*
 * Sets both focusable flags before requestFocus, since a view not focusable in its current mode
 * cannot take focus, then asks the input method to show the keyboard.
 */
package com.ellatec.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyBoardUtil {

    /** Focuses the view and shows the soft keyboard for it. */
    public static void setKetBoard(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
