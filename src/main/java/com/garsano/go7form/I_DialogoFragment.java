package com.garsano.go7form;

/* The activity that hosts a DialogoFragment must
 * implement this interface in order to receive event callbacks.
 * The method passes the DialogFragment in case the host needs to query it. */
public interface I_DialogoFragment {
    /**
     * path receives the dialog's opcionDialogo argument, so one host can tell several dialogs
     * apart.
     */
    public void onDialogPositiveClick(DialogoFragment dialog,int path);
}
