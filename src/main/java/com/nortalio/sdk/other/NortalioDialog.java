/*
 * Confirmation dialog with a logo, title, message and either one or two buttons. The texts and the
 * OK listener are fixed in the constructor, and onCreate binds them to the views. show refuses to
 * display the dialog once the owning Activity is missing or finishing.
 */
package com.nortalio.sdk.other;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortalio.sdk.R;
import com.nortalio.sdk.core.GBSdkAPI;

public class NortalioDialog extends Dialog {

	private Activity activity;
	private String title;
	private String msg;
	private String ok;
	private String cancel;

	private DialogInterface.OnClickListener onOkListener;

	public NortalioDialog(Activity context, DialogInterface.OnClickListener onOkListener, String title, String msg, String ok, String cancel){
		super(context, R.style.gb_custom_dialog);
		// Must run before the content view is set in onCreate, because requesting a window feature
		// after content is added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.onOkListener = onOkListener;
		this.title = title;
		this.msg = msg;
		this.ok = ok;
		this.cancel = cancel;
		this.activity = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_boss_dialog);

		ImageView logo = (ImageView) findViewById(R.id.gb_dialog_image);
		logo.setImageResource(GBSdkAPI.getInstance().getPicResId(4));

		final TextView okView = (TextView) findViewById(R.id.gb_dialog_ok);
		final TextView singleOkView = (TextView) findViewById(R.id.gb_dialog_ok2);
		final TextView cancelView = (TextView) findViewById(R.id.gb_dialog_cancel);
		final TextView titleView = (TextView) findViewById(R.id.gb_dialog_title);
		final TextView msgView = (TextView) findViewById(R.id.gb_dialog_msg);
		titleView.setText(title);
		msgView.setText(msg);

		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NortalioDialog.this.dismiss();
			}
		});

		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NortalioDialog.this.dismiss();
				clickOk();
			}
		});

		singleOkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NortalioDialog.this.dismiss();
				clickOk();
			}
		});

		okView.setText(ok);
		singleOkView.setText(ok);
		cancelView.setText(cancel);

		// An empty cancel text switches to the single OK button. A null cancel text counts as
		// non-empty and keeps the OK-plus-cancel row.
		if("".equals(cancel)){
			cancelView.setVisibility(View.GONE);
			okView.setVisibility(View.GONE);
		}else{
			singleOkView.setVisibility(View.GONE);
		}
	}

	/**
	 * Reports the OK press to onOkListener with which = 1, so the listener must be non-null
	 * whenever an OK button can be tapped.
	 */
	private void clickOk() {
		this.dismiss();
		onOkListener.onClick(this, 1);
	}

	@Override
	public void show() {
		// Showing a dialog over a finishing Activity can fail with a bad window token, so the call
		// is skipped in that case.
		if (!isDead()) {
			super.show();
		}
	}

	private boolean isDead() {
		boolean isDead = false;
		if (activity == null) {
			isDead = true;
			Log.d("CH_log", "NortalioDialog activity == null");
		} else if (activity.isFinishing()) {
			isDead = true;
			Log.d("CH_log", "NortalioDialog activity is finishing");
		} else {
			Log.d("CH_log", "NortalioDialog activity is OK");
		}
		return isDead;
	}

}
