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

	private Activity context;
	private String title;
	private String msg;
	private String ok;
	private String cancel;

	private DialogInterface.OnClickListener onOkListener;

	public NortalioDialog(Activity context, android.content.DialogInterface.OnClickListener onOkListener, String title, String msg, String ok, String cancel){
		super(context, R.style.gb_custom_dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.onOkListener = onOkListener;
		this.title = title;
		this.msg = msg;
		this.ok = ok;
		this.cancel = cancel;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_boss_dialog);

		ImageView logo = (ImageView) findViewById(R.id.gb_dialog_image);
		logo.setImageResource(GBSdkAPI.getInstance().getPicName(4));

		final TextView tv_itemdialog_ok = (TextView) findViewById(R.id.gb_dialog_ok);
		final TextView tv_itemdialog_ok2 = (TextView) findViewById(R.id.gb_dialog_ok2);
		final TextView tv_itemdialog_close = (TextView) findViewById(R.id.gb_dialog_cancel);
		final TextView titleView = (TextView) findViewById(R.id.gb_dialog_title);
		final TextView msgView = (TextView) findViewById(R.id.gb_dialog_msg);
		titleView.setText(title);
		msgView.setText(msg);

		tv_itemdialog_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NortalioDialog.this.dismiss();
			}
		});

		tv_itemdialog_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NortalioDialog.this.dismiss();
				clickOk();
			}
		});

		tv_itemdialog_ok2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NortalioDialog.this.dismiss();
				clickOk();
			}
		});

		tv_itemdialog_ok.setText(ok);
		tv_itemdialog_ok2.setText(ok);
		tv_itemdialog_close.setText(cancel);

		if("".equals(cancel)){
			tv_itemdialog_close.setVisibility(View.GONE);
			tv_itemdialog_ok.setVisibility(View.GONE);
		}else{
			tv_itemdialog_ok2.setVisibility(View.GONE);
		}
	}

	private void clickOk() {
		this.dismiss();
		onOkListener.onClick(this, 1);
	}

	@Override
	public void show() {
		if (!isDead()) {
			super.show();
		}
	}

	private boolean isDead() {
		boolean isDead = false;
		if (context == null) {
			isDead = true;
			Log.d("CH_log", "NortalioDialog activity == null");
		} else if (context.isFinishing()) {
			isDead = true;
			Log.d("CH_log", "NortalioDialog activity is finishing");
		} else {
			Log.d("CH_log", "NortalioDialog activity is OK");
		}
		return isDead;
	}

}
