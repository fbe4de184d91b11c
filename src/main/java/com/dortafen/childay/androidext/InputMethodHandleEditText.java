/*
 * Turns the soft keyboard's connection to this EditText into two abstract events for subclasses.
 * When the system asks for an input connection, the flag is cleared and onInputMethodStart fires.
 * The returned connection is wrapped in an inner proxy that forwards every call, but the first
 * finishComposingText it receives also fires onInputMethodEnd. The proxy reads and sets the outer
 * hasSendFinish field, so the end event fires at most once per created connection.
 */
package com.dortafen.childay.androidext;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 *
 * 有时候我们需要知道输入法状态来做一些事情比如隐藏一些view。
 *
 * 这里就简单判断软键盘按下和弹起作为输入法状态变化。
 */
public abstract class InputMethodHandleEditText extends EditText{

    /**
     * Set by the proxy on the first finishComposingText and cleared on each new connection. It
     * stops onInputMethodEnd from firing again when the keyboard sends finishComposingText several
     * times.
     */
    private boolean hasSendFinish = false;

    public InputMethodHandleEditText(Context context) {
        super(context);
    }

    public InputMethodHandleEditText(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public InputMethodHandleEditText(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    /**
     * Called from onCreateInputConnection on each connection request, before the superclass builds
     * the connection, so it fires even when no connection is returned.
     */
    protected abstract void onInputMethodStart();
    /**
     * Called at most once per connection, from the proxy, before the composing text is finished.
     */
    protected abstract void onInputMethodEnd();

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        hasSendFinish = false;
        onInputMethodStart();
        // Every call goes through the proxy so finishComposingText can be intercepted; the other
        // methods pass straight to the wrapped connection. A field that takes no input gets none.
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        return inputConnection == null ? null : new InputConnectionProxy(inputConnection);
    }

    /**
     * Inner (non-static) class, so it can reach hasSendFinish and onInputMethodEnd of the
     * enclosing view.
     */
    class InputConnectionProxy extends InputConnectionWrapper{

        /**
         * Kept apart from the wrapper's own target. The overridden methods call this field, so a
         * later setTarget on the wrapper would change only the methods not overridden here.
         */
        private InputConnection inputConnection;

        public InputConnectionProxy(InputConnection inputConnection){
            // The true argument makes the wrapper mutable, which allows setTarget to swap the
            // target afterwards.
            super(inputConnection, true);
            this.inputConnection = inputConnection;
        }

        @Override
        public boolean beginBatchEdit() {
            return inputConnection.beginBatchEdit();
        }

        @Override
        public boolean clearMetaKeyStates(int states) {
            return inputConnection.clearMetaKeyStates(states);
        }

        @Override
        public boolean commitCompletion(CompletionInfo text) {
            return inputConnection.commitCompletion(text);
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            return inputConnection.commitText(text, newCursorPosition);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            return inputConnection.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean endBatchEdit() {
            return inputConnection.endBatchEdit();
        }

        @Override
        public boolean finishComposingText() {
            // Example: the keyboard sends finishComposingText twice on one connection. The first
            // call sets the flag and fires the end event, and the second only forwards.
            if (!hasSendFinish) {
                hasSendFinish = true;
                onInputMethodEnd();
            }
            // Forwarded even when the end event was already sent, so the editor still finishes
            // composing.
            return inputConnection.finishComposingText();
        }

        @Override
        public int getCursorCapsMode(int reqModes) {
            return inputConnection.getCursorCapsMode(reqModes);
        }

        @Override
        public ExtractedText getExtractedText(ExtractedTextRequest request,
                int flags) {
            return inputConnection.getExtractedText(request, flags);
        }

        @Override
        public CharSequence getTextAfterCursor(int length, int flags) {
            return inputConnection.getTextAfterCursor(length, flags);
        }

        @Override
        public CharSequence getTextBeforeCursor(int length, int flags) {
            return inputConnection.getTextBeforeCursor(length, flags);
        }

        @Override
        public boolean performContextMenuAction(int id) {
            return inputConnection.performContextMenuAction(id);
        }

        @Override
        public boolean performEditorAction(int editorAction) {
            return inputConnection.performEditorAction(editorAction);
        }

        @Override
        public boolean performPrivateCommand(String action, Bundle data) {
            return inputConnection.performPrivateCommand(action, data);
        }

        @Override
        public boolean reportFullscreenMode(boolean enabled) {
            return inputConnection.reportFullscreenMode(enabled);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            return inputConnection.sendKeyEvent(event);
        }

        @Override
        public boolean setComposingText(CharSequence text, int newCursorPosition) {
            return inputConnection.setComposingText(text, newCursorPosition);
        }

        @Override
        public boolean setSelection(int start, int end) {
            return inputConnection.setSelection(start, end);
        }
    }

}
