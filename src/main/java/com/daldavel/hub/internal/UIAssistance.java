package com.daldavel.hub.internal;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.daldavel.hub.api.resource.Resource;

/**
 * Holds one shared toast, progress dialog and loading dialog in static fields, so these helpers
 * are meant to be called from the UI thread.
 */
public class UIAssistance {
	private static Toast mToast = null;
	private static ProgressDialog mProgressDialog = null;
	private static Dialog mDialog = null;

	public static void showToast(Context context, String msg) {
		// The first Context passed here is kept for the life of the toast. Later calls reuse it
		// and only change the text.
		if (mToast == null) {
			mToast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		}
		// Cancelling before show makes a new message replace the current one at once instead of
		// queuing behind it.
		mToast.cancel();
		mToast.setText(msg);
		mToast.show();
	}

	public static void dismissToast() {
		if (mToast != null)
			mToast.cancel();
	}

	/**
	 * Only one progress dialog is tracked at a time: the previous one is dismissed first. The
	 * caller must show the returned dialog itself.
	 */
	public static ProgressDialog showProgressDialog(
			ProgressDialog progressDialog) {

		if (mProgressDialog != null)
			mProgressDialog.dismiss();

		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			// Swallow the search key so it cannot dismiss the progress dialog
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_SEARCH
						&& event.getRepeatCount() == 0;
			}
		});

		mProgressDialog = progressDialog;

		return mProgressDialog;
	}

	public static void dismissProgressDialog() {

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	public static void openDialog(Context context) {
		// The dialog is built with the Context of the first call after closeDialog, and later calls
		// until then only show it again.
		if (mDialog == null) {
			mDialog = new Dialog(context, Resource.R("R.style.HubLoading"));
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});

			mDialog.setCancelable(true);
			mDialog.setContentView(Resource.R("R.layout.hub_native_loader"));

			ProgressBar progress = (ProgressBar) mDialog.findViewById(Resource
					.R("R.id.hub_progress"));
			progress.setIndeterminate(true);
			progress.setIndeterminateDrawable(context.getResources()
					.getDrawable(
							Resource.R("R.drawable.hub_native_loader_progress")));
		}

		mDialog.show();
	}

	public static void closeDialog() {
		// Dismisses and clears mDialog, so the next openDialog builds it on its own Context.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
