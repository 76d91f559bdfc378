/*
 * Adapts TextWatcher to a single callback object: onTextChanged and afterTextChanged are forwarded
 * to the registered OnTextChanged, and beforeTextChanged is ignored.
 */
package cn.midelor.enterprise.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 输入框文字变化监听，把变化转给 OnTextChanged
 */
public class EditTextWatcher implements TextWatcher {
    /**
     * This stays null until setOnTextChanaged is called, and events before that are dropped.
     */
    private OnTextChanged onTextChanged;

    /**
     * 输入变化回调
     */
    public interface OnTextChanged {
        /** 文字变化时（onTextChanged） **/
        void onExecute(CharSequence s, int start, int before, int count);

        /** 文字变化后（afterTextChanged） **/
        void onAfterTextChanged(Editable s);
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setOnTextChanaged(OnTextChanged onTextChanged) {
        this.onTextChanged = onTextChanged;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (onTextChanged != null) {
            onTextChanged.onExecute(s, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // s is the live Editable, so changes made to it here trigger the watcher again.
        if (onTextChanged != null) {
            onTextChanged.onAfterTextChanged(s);
        }
    }
}
