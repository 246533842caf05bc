/*
 * Shows the order amount and product name from its arguments, lets the user toggle Google Pay as
 * the payment method, and starts the purchase through the GooglePay singleton. When the view is
 * created and Play services are available, it initialises GooglePay with the arguments and, after
 * a two-second delay on a background thread, starts the purchase; the pay button repeats the same
 * path once Google Pay is selected. The close button reports a cancel PayResult through GBSdkAPI
 * and finishes the host activity. checkPlayServices shows an error dialog or a toast and closes
 * the activity when services are missing; the dialog uses the request code that
 * NortalioPayActivity checks in onActivityResult.
 */
package com.nortalio.sdk.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortalio.sdk.callback.GBConstants;
import com.nortalio.sdk.callback.PayResult;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.usersystem.BaseFragment;
import com.nortalio.sdk.util.CustomerToast;
import com.nortalio.sdk.util.ResourceUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class NortalioPayFragment extends BaseFragment {
	/**
	 * Holds only the most recent instance, because each getInstance call replaces it.
	 */
	public static NortalioPayFragment mFragment;
	/**
	 * Request code given to the Play services error dialog; NortalioPayActivity.onActivityResult
	 * compares against this same field.
	 */
	public static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private Activity mActivity;
	private Bundle bundle;
	private TextView nortalio_amount;
	private TextView nortalio_payway;
	private TextView nortalio_money;
	private RelativeLayout nortalio_google_pay;
	/**
	 * False for each new fragment; the pay button only starts a purchase while this is true.
	 */
	private boolean is_google_payway = false;
	private ImageButton nortalio_close;
	private Button nortalio_pay;
	private ImageView nortalio_payway_select;
	private TextView nortalio_product_name;

	/**
	 * The arguments must contain amount, productName, orderNumber and payextinfo, because each is
	 * read with get(...).toString() and a missing key throws NullPointerException.
	 */
	public static NortalioPayFragment getInstance(Bundle args) {
		mFragment = new NortalioPayFragment();
		mFragment.setArguments(args);
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		// Inflated with a null parent, so the layout root's size parameters are not applied; the
		// size is set explicitly further down.
		View view = LayoutInflater.from(mActivity).inflate(
				ResourceUtil.getLayoutId(mActivity, "nortalio_fragment_pay"),
				null);
		bundle = getArguments();
		nortalio_amount = (TextView) view.findViewById(ResourceUtil.getId(
				mActivity, "nortalio_amount"));
		nortalio_product_name = (TextView) view.findViewById(ResourceUtil
				.getId(mActivity, "nortalio_product_name"));
		nortalio_payway = (TextView) view.findViewById(ResourceUtil.getId(
				mActivity, "nortalio_payway"));
		nortalio_google_pay = (RelativeLayout) view.findViewById(ResourceUtil
				.getId(mActivity, "nortalio_google_pay"));
		nortalio_payway_select = (ImageView) view.findViewById(ResourceUtil
				.getId(mActivity, "nortalio_payway_select"));

		nortalio_money = (TextView) view.findViewById(ResourceUtil.getId(
				mActivity, "nortalio_money"));
		nortalio_pay = (Button) view.findViewById(ResourceUtil.getId(mActivity,
				"nortalio_pay"));
		nortalio_close = (ImageButton) view.findViewById(ResourceUtil.getId(
				mActivity, "nortalio_close"));
		nortalio_google_pay.setOnClickListener(this);
		nortalio_pay.setOnClickListener(this);
		nortalio_close.setOnClickListener(this);
		// toString accepts any boxed value, and "TWD" is appended directly, so 150 is shown as
		// "150TWD" in both fields.
		String amount = bundle.get("amount").toString() ; 
		nortalio_amount.setText(amount + "TWD");
		nortalio_money.setText(amount + "TWD");
		nortalio_product_name.setText(bundle.get("productName").toString());
		// Width and height come from GBSdkAPI's getActX and getActY for the host activity.
		view.setLayoutParams(new ViewGroup.LayoutParams(GBSdkAPI.getInstance().getActX(
				getActivity()), GBSdkAPI.getInstance().getActY(getActivity())));
		// On creation the purchase starts automatically, without waiting for the user to pick a
		// payment method.
		if (checkPlayServices()) {
			Log.d("CH_log", "start googlePlayInit");
			GooglePay.getInStance().googlePlayInit(mActivity, bundle);
			// The UI-thread runnable only spawns a thread; the sleep and googlePay both run off
			// the UI thread.
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Give the billing setup time before starting the purchase
					new Thread() {
						@Override
						public void run() {
							try {
								// The delay is fixed at 2000 ms; it is not tied to when setup
								// actually completes.
								Thread.sleep(2000);
								Log.d("CH_log", "start googlePlay");
								GooglePay.getInStance().googlePay();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			});
		}
		return view;
	}

	@Override
	public void onClickRaw(View v) {
		super.onClickRaw(v);
		if (v == nortalio_close) {
			// PayResult is a shared instance; a cancel is reported as code 2 with status "cancel",
			// plus the order number and extra info from the arguments.
			PayResult result = PayResult.getInStance();
			result.setCode(2);
			result.setMessage("recharge cancel");
			result.setStatus("cancel");
			result.setType(GBConstants.GBCallbackType.PAY);
			result.setCpOrderId(bundle.get("orderNumber").toString());
			result.setExtInfo(bundle.get("payextinfo").toString());
			// Listeners are notified before the activity closes, so the caller gets the cancel
			// even though the screen disappears.
			GBSdkAPI.notifyChanged(result);
			mActivity.finish();
		} else if (v == nortalio_google_pay) {
			// Each tap flips the selection: when selected, the check image and the Google Pay
			// label are shown; when deselected, the image is hidden and the label is cleared.
			if (!is_google_payway) {
				nortalio_payway_select.setVisibility(View.VISIBLE);
				nortalio_payway.setText(mActivity
						.getString(ResourceUtil.getStringId(mActivity,
								"nortalio_google_pay")));
				is_google_payway = true;
			} else {
				nortalio_payway_select.setVisibility(View.GONE);
				nortalio_payway.setText("");
				is_google_payway = false;
			}
		} else if (v == nortalio_pay) {
			// start pay
			if (is_google_payway) {
				// A failed check has already shown a dialog or toast and may have closed the
				// activity, so only a log line is written.
				if (!checkPlayServices()) {
					Log.d("CH_log", "checkPlayServices false");
				} else {
					Log.d("CH_log", "start googlePlayInit2");
					// Each tap reinitialises GooglePay and schedules another delayed purchase,
					// using the same path as onCreateView.
					GooglePay.getInStance().googlePlayInit(mActivity, bundle);
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							new Thread() {
								@Override
								public void run() {
									try {
										Thread.sleep(2000);
										Log.d("CH_log", "start googlePlay2");
										GooglePay.getInStance().googlePay();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}.start();
						}
					});
				}
			} else {
				// With no payment method selected, only a prompt is shown and no purchase starts.
				CustomerToast.showToast(
						mActivity,
						ResourceUtil.getStringId(mActivity,
								"nortalio_select_payway"));
			}
		}
	}

	/**
	 * Returns true only for ConnectionResult.SUCCESS. Any other code returns false after the user
	 * is shown either a recoverable-error dialog or a toast, and the toast path finishes the
	 * activity at once.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(mActivity);
		Log.d("CH_log", "checkPlayServices resultCode:" + resultCode);
		if (resultCode != ConnectionResult.SUCCESS) {
			// For a recoverable error, the dialog lets the user resolve it; cancelling the dialog
			// closes the activity, and its result reaches the activity's onActivityResult under
			// PLAY_SERVICES_RESOLUTION_REQUEST.
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(
						resultCode, mActivity,
						PLAY_SERVICES_RESOLUTION_REQUEST);
				errorDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								mActivity.finish();
							}
						});
				errorDialog.show();
			} else {
				CustomerToast
						.showToast(
								mActivity,
								ResourceUtil.getStringId(mActivity,
										"not_support_google_service"));
				// An unrecoverable error cannot be fixed from here, so the payment screen is
				// closed right after the toast.
				mActivity.finish();
			}
			return false;
		} else {
			return true;
		}
	}
}
