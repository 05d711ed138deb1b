/*
 * Adjusts an AlertDialog.Builder before it is shown so that certain buttons trigger
 * LocalAds.cancel for the dialog's activity. Buttons whose text equals one of three save strings
 * get their listener wrapped in Save. When the message, or the title and message, match a leave
 * prompt, the second button is wrapped in Negative. Both wrappers first run the original listener;
 * Negative also dismisses. Each then posts AfterCancel to the main looper, so the cancel runs
 * after the click handling has returned.
 */
package com.lanvaria.magicads;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import w.dialogs.AlertDialog;

/**
Wraps save and leave dialog buttons so that LocalAds.cancel runs after they are clicked. */
public final class DialogAds{
	
	/**
	 * Compares the text's content against the resource string; TextUtils.equals treats two nulls
	 * as equal.
	 */
	static boolean eq(Activity host, CharSequence text, int id){
		return TextUtils.equals(text, host.getText(id));
	}

	public static void prepare(AlertDialog.Builder builder){
		Activity host = builder.activity;
		if (host == null) return;
		AlertDialog.ButtonParams[] buttons = builder.buttons;
		for (AlertDialog.ButtonParams button : buttons){
			// The instanceof checks stop a second prepare call on the same builder from wrapping a
			// button twice.
			if (button != null && button.listener != null
				&& !(button.listener instanceof Save)
				&& (eq(host, button.text, R.string.common_Save)
					|| eq(host, button.text, R.string.action_SAVE)
					|| eq(host, button.text, R.string.setting_profile_dialog_save)))
				button.listener = new Save(host, button.listener);
		}
		// The && binds tighter than ||, so the title is checked only together with the multi-layer
		// message; either of the first two messages is enough on its own.
		boolean leave = eq(host, builder.textParams.text, R.string.editor_leave_message_modern)
			|| eq(host, builder.textParams.text, R.string.confirm_leave_page_description)
			|| eq(host, builder.titleParams.text, R.string.multilayer_leave_dialog_title)
				&& eq(host, builder.textParams.text, R.string.multilayer_leave_dialog_desc);
		if (leave && builder.buttons.length > 1){
			AlertDialog.ButtonParams button = builder.buttons[1];
			if (button != null && !TextUtils.isEmpty(button.text)
				&& !(button.listener instanceof Negative))
				button.listener = new Negative(host, button.listener);
		}
	}

	static final class AfterCancel implements Runnable{
		final Activity activity;
		AfterCancel(Activity activity){ this.activity = activity; }
		@Override
		public void run(){ LocalAds.cancel(activity); }
	}

	static final class Negative implements DialogInterface.OnClickListener{
		final Activity activity;
		final DialogInterface.OnClickListener original;
		Negative(Activity activity, DialogInterface.OnClickListener original){
			this.activity = activity;
			this.original = original;
		}
		@Override
		public void onClick(DialogInterface dialog, int which){
			// Negative may wrap a null listener, so it checks for one; Save is only created around
			// a non-null listener.
			if (original != null) original.onClick(dialog, which);
			dialog.dismiss();
			new Handler(Looper.getMainLooper()).post(
				new AfterCancel(activity));
		}
	}

	static final class Save implements DialogInterface.OnClickListener{

		final Activity activity;

		final DialogInterface.OnClickListener original;
		
		Save(Activity activity, DialogInterface.OnClickListener original){
			this.activity = activity;
			this.original = original;
		}

		@Override
		public void onClick(DialogInterface dialog, int which){
			original.onClick(dialog, which);
			new Handler(Looper.getMainLooper()).post(
				new AfterCancel(activity));
		}
		
	}

}
