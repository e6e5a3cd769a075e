package com.almevia.voicemessaging.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * An EditText that hands the delete key to a listener, for one-digit fields that clear themselves
 * or step back to the previous field. The key comes as KEYCODE_DEL (hardware keys and most soft
 * keyboards) or as a one-character deleteSurroundingText from the keyboard; either way the
 * listener replaces the default deletion while one is set.
 */
public class ZanyEditText extends EditText {

    public interface EditTextImeBackListener {
        void onImeBack();
    }

    private EditTextImeBackListener onImeBackListener;

    public ZanyEditText(Context context) {
        super(context);
    }

    public ZanyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZanyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        onImeBackListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && onDeleteKey()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        if (inputConnection == null) {
            return null;
        }
        return new InputConnectionWrapper(inputConnection, true) {
            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                if (beforeLength == 1 && afterLength == 0 && onDeleteKey()) {
                    return true;
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }

    private boolean onDeleteKey() {
        if (onImeBackListener == null) {
            return false;
        }
        onImeBackListener.onImeBack();
        return true;
    }
}
