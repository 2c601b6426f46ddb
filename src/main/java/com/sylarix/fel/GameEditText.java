package com.sylarix.fel;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Hidden text field behind the GL view that takes the soft keyboard's input for the game: while
 * its listener is on, typed text goes to the engine, and so do delete and enter as key codes.
 */
public class GameEditText extends EditText {

    private boolean listenerEnabled;

    public GameEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listenerEnabled) {
                    for (int i = 0; i < before; i++) {
                        sendKey(KeyEvent.KEYCODE_DEL);
                    }
                    if (count > 0) {
                        final String text = s.subSequence(start, start + count).toString();
                        queueEvent(new Runnable() {
                            public void run() {
                                NativeProxy.getInstance().onInsertText(text);
                            }
                        });
                    }
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });

        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's action comes without an event, the enter key on down and up.
                if (listenerEnabled && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                    sendKey(KeyEvent.KEYCODE_ENTER);
                }
                return listenerEnabled;
            }
        });

        setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Delete on an empty field changes no text, so the watcher above never sees it.
                if (listenerEnabled && keyCode == KeyEvent.KEYCODE_DEL && length() == 0) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        sendKey(keyCode);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void sendKey(final int keyCode) {
        queueEvent(new Runnable() {
            public void run() {
                NativeProxy.getInstance().onKeyDown(keyCode);
            }
        });
    }

    private void queueEvent(Runnable event) {
        ((GameActivity) getContext()).getGLView().queueEvent(event);
    }

    public void enableListener() {
        listenerEnabled = true;
    }

    public void disableListener() {
        listenerEnabled = false;
    }

    /**
     * Gives the focus back to the game.
     */
    public void resetMyFocus() {
        ((GameActivity) getContext()).getGLView().requestFocus();
    }
}
