/*
 * Passes each setting to an AlertDialog.Builder as it is set, and keeps title and message values
 * so that their getters return them. build creates the dialog and attaches the onShow callback;
 * show builds and shows in one call.
 */
package me.ralronex.common.gui.util.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The builder behind alert {}: title, message, a custom view and up to three buttons, each button
 * dismissing the dialog after its action. Written in Java so that callers may set a value both as
 * titleResource = ... and as setTitleResource(...).
 */
public class AlertBuilder {
    private final AlertDialog.Builder builder;
    private final Context context;
    private CharSequence title;
    private int titleResource;
    private CharSequence message;
    private int messageResource;
    private Function1<? super Dialog, Unit> onShow;

    public AlertBuilder(Context context, int theme) {
        this.context = context;
        // A theme of 0 uses the builder's default theme.
        this.builder = theme == 0 ? new AlertDialog.Builder(context) : new AlertDialog.Builder(context, theme);
    }

    /**
     * Each getter returns the last value given to its own setter. After setTitleResource, getTitle
     * still returns whatever setTitle last stored, or null if setTitle was never called.
     */
    public CharSequence getTitle() { return title; }

    public void setTitle(CharSequence title) { this.title = title; builder.setTitle(title); }

    public int getTitleResource() { return titleResource; }

    public void setTitleResource(int titleResource) { this.titleResource = titleResource; builder.setTitle(titleResource); }

    public CharSequence getMessage() { return message; }

    public void setMessage(CharSequence message) { this.message = message; builder.setMessage(message); }

    public int getMessageResource() { return messageResource; }

    public void setMessageResource(int messageResource) { this.messageResource = messageResource; builder.setMessage(messageResource); }

    public void setCustomView(View view) { builder.setView(view); }

    public void onShowDialog(Function1<? super Dialog, Unit> onShow) { this.onShow = onShow; }

    /**
     * The lambda receives only the DialogInterface; the index of the clicked button is dropped.
     */
    public void positiveButton(CharSequence text, Function1<? super DialogInterface, Unit> action) {
        builder.setPositiveButton(text, (dialog, which) -> action.invoke(dialog));
    }

    /**
     * The resource is resolved to text at once, through the context given to the constructor.
     */
    public void positiveButton(int textRes, Function1<? super DialogInterface, Unit> action) {
        positiveButton(context.getString(textRes), action);
    }

    public void negativeButton(CharSequence text, Function1<? super DialogInterface, Unit> action) {
        builder.setNegativeButton(text, (dialog, which) -> action.invoke(dialog));
    }

    public void negativeButton(int textRes, Function1<? super DialogInterface, Unit> action) {
        negativeButton(context.getString(textRes), action);
    }

    /**
     * Uses the platform's ok label.
     */
    public void okButton(Function1<? super DialogInterface, Unit> action) {
        positiveButton(android.R.string.ok, action);
    }

    public void cancelButton(Function1<? super DialogInterface, Unit> action) {
        negativeButton(android.R.string.cancel, action);
    }

    public AlertDialog build() {
        AlertDialog dialog = builder.create();
        // Only an onShow set before build is attached. It receives the AlertDialog itself rather
        // than the DialogInterface the listener gets.
        if (onShow != null) dialog.setOnShowListener(d -> onShow.invoke(dialog));
        return dialog;
    }

    /**
     * Each call builds a new dialog, so calling show twice shows two dialogs.
     */
    public AlertDialog show() {
        AlertDialog dialog = build();
        dialog.show();
        return dialog;
    }
}
