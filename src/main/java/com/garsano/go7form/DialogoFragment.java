package com.garsano.go7form;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Alert dialog whose title and message are string resource ids from the arguments. Accept reports
 * opcionDialogo back to the host.
 */
public class DialogoFragment extends DialogFragment {
	
	I_DialogoFragment mListener;
	private int titulo,mensaje,opcionDialogo;
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the I_DialogoFragment so we can send events to the host
            mListener = (I_DialogoFragment) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement I_DialogoFragment");
        }
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    // getArguments() must not be null, so setArguments has to be called before the dialog is
	    // shown. A missing key reads as 0.
	    titulo = getArguments().getInt("titulo");
	    mensaje = getArguments().getInt("mensaje");
	    opcionDialogo = getArguments().getInt("opcionDialogo");
	    builder.setMessage(mensaje)
	           .setTitle(titulo)
	           .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                   // Send the positive button event back to the host activity
	                   mListener.onDialogPositiveClick(DialogoFragment.this,opcionDialogo);
	               }
	           })
	           .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
	               // Cancel only dismisses; the host gets no callback.
	               public void onClick(DialogInterface dialog, int id) {
	                   dismiss();
	               }
	           });
	    // Create the AlertDialog object and return it
	    return builder.create();
	}
}
