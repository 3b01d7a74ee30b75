package com.quatevex.bussystem.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.quatevex.bussystem.R;
import com.quatevex.util.InputChecks;

/**
 * Strips whitespace from the login password field as the user types and writes the result straight
 * back into it.
 */
class SpaceStrippingWatcher implements TextWatcher {
    final LoginActivity activity;

    SpaceStrippingWatcher(LoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The index of the first space is taken before stripping, so it still points at where that
        // space was.
        int index = -1;
        if (!TextUtils.isEmpty(s))
            index = s.toString().indexOf(" ");
        String inputText = InputChecks.stripWhitespace(s.toString());
        if (!s.toString().equals(inputText)) {
            // This writes back to the password field, the one the watcher is attached to.
            EditText editText = (EditText) activity.findViewById(R.id.password);
            // setText fires onTextChanged again, but the second pass finds nothing to strip, so it
            // does not loop.
            editText.setText(inputText);
            // Keep the cursor where the first removed space was, otherwise move it to the end
            if (index != -1)
                editText.setSelection(index);
            else
                editText.setSelection(inputText.length());
        }
    }
}
