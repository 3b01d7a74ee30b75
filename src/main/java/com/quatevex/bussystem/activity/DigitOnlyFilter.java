/*
 * Input filter that replaces each inserted span of text with only its decimal digits, so typed or
 * pasted letters and symbols never reach the field.
 */
package com.quatevex.bussystem.activity;

import android.text.InputFilter;
import android.text.Spanned;

class DigitOnlyFilter implements InputFilter {
    final LoginActivity activity;

    DigitOnlyFilter(LoginActivity act) {
        activity = act;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {
        String str = source.toString();
        // The returned string replaces the whole inserted range, so input with no digits, such as
        // "ab-", becomes an empty insertion.
        str = str.replaceAll("[^\\d]", "");
        return str;
    }
}
