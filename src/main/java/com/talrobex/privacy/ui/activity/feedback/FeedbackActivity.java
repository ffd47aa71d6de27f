/*
 * Collects a feedback message and an optional contact, then hands them to the presenter. onCreate
 * reads the "from" extra, which initView uses to switch to a feature-suggestion layout and to
 * prefill the stored contact email. The send button is enabled only while the message has
 * non-blank text. submitFeedback checks the write permission, the network and a 20 to 1000
 * character length. It keeps the message and contact, hides the keyboard, and calls sendFeedback
 * when no contact was entered or saveFeedback otherwise. The view callbacks show the mail-app
 * picker, forward a chosen app with the last message, and report success or failure.
 */
package com.talrobex.privacy.ui.activity.feedback;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IntDef;
import androidx.appcompat.widget.Toolbar;

import com.talrobex.framework.utils.NetworkUtils;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.R;
import com.talrobex.privacy.application.PrivacySpaceApplication;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.subscription.PayManager;
import com.talrobex.privacy.ui.dialog.CommonProgressDialog;
import com.talrobex.privacy.ui.dialog.CommonPromptDialog;
import com.talrobex.privacy.util.RequestPermissionsUtils;
import com.talrobex.privacy.util.inject.BindView;
import com.talrobex.privacy.util.inject.ViewInjector;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.contract.FeedbackContract;
import com.talrobex.privacy.work.presenter.FeedbackPresenter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FeedbackActivity extends BaseActivity<FeedbackPresenter> implements
		FeedbackContract.FeedbackView {

	private static final String TAG = "Feedback";
	@Retention(RetentionPolicy.SOURCE)
	@IntDef({FEEDBACK_TYPE_EMIAL, FEEDBACK_TYPE_HTTP})
	public @interface FeedbackSource {

	}

	/**
	 * Values accepted by the FeedbackSource annotation, which marks the local feedbackType in
	 * submitFeedback.
	 */
	private static final int FEEDBACK_TYPE_EMIAL = 1;//邮件方式反馈
	private static final int FEEDBACK_TYPE_HTTP = 2;//后台方式反馈

	//快捷进入入口
	public static final String FROM_SETTING = "from_setting";
	public static final String FROM_RATE_US = "from_rate_us";
	/**
	 * Together with FROM_CLOUD_ALBUM, this entry makes initView clear the title, use the
	 * suggestion hint and show the stay-tuned block.
	 */
	public static final String FROM_HIDE_NOTES = "from_hide_notes";
	public static final String FROM_CLOUD_ALBUM = "from_cloud_album";

	@BindView(R.id.editor)
	EditText mEtFeedback;

	@BindView(R.id.editor_contact)
	EditText mEtContact;

	@BindView(R.id.btn_send)
	Button mBtnSend;

	@BindView(R.id.stay_tuned_img)
	ImageView mIvStayTunedImg;

	@BindView(R.id.stay_tuned_explan)
	TextView mTvStayTunedExplan;

	@BindView(R.id.stay_tuned_layout)
	View mStayTunedLayout;

	/**
	 * Static, so the last submitted message and contact are shared by all instances and outlive
	 * the activity; onItemClick sends mLastMsg as set by the most recent submit.
	 */
	private static String mLastMsg;
	private static String mContact;//邮箱/手机号

	private CommonProgressDialog mProgressDialog;
	/**
	 * Set once a submit passes validation; it suppresses the exit prompt from then on, even if the
	 * send later fails.
	 */
	private boolean mSubmitted;
	private FeedbackDialog mFeedbackDialog;

	/**
	 * 来源
	 */
	private String mFrom;

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the intent is built from, and may be started with,
	 * the application context.
	 */
	public static Intent createIntent(String from) {
		Intent intent = new Intent(PrivacySpaceApplication.instance(), FeedbackActivity.class);
		intent.putExtra("from", from);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_feedback;
	}

	@Override
	protected FeedbackPresenter createPresenter() {
		return new FeedbackPresenter();
	}

	@Override
	protected void initView() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(view -> onBackPressed());

		// Must run before the @BindView fields below are touched; until then they are null.
		ViewInjector.inject(this);

		if (FROM_HIDE_NOTES.equals(mFrom)) {
			toolbar.setTitle("");
			mEtFeedback.setHint(R.string.feedback_func_suggest);
			mStayTunedLayout.setVisibility(View.VISIBLE);
			// Only the hide-notes entry sets a picture; the cloud-album entry keeps whatever the
			// layout provides.
			mIvStayTunedImg.setImageResource(R.drawable.ic_function_to_be_continue_note);
		} else if (FROM_CLOUD_ALBUM.equals(mFrom)) {
			toolbar.setTitle("");
			mEtFeedback.setHint(R.string.feedback_func_suggest);
			mStayTunedLayout.setVisibility(View.VISIBLE);
		}

		// The contact field is prefilled from the presenter; submitFeedback writes the entered
		// contact back through setFeedbackEmail.
		String userEmail = presenter.getFeedbackEmail();
		if (!TextUtils.isEmpty(userEmail)) {
			mEtContact.setText(userEmail);
		}


		mEtFeedback.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setFeedBackEtStatus();
			}
		});

		// The watcher fires only on edits, so this initial call sets the button state for the
		// starting text.
		setFeedBackEtStatus();
		mBtnSend.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mFrom has to be set before initView, which branches on it.
		if (getIntent().getExtras() != null) {
			mFrom = getIntent().getExtras().getString("from");
		}
		super.onCreate(savedInstanceState);
		Logger.log(TAG, "当前反馈用户是否是VIP：" + PayManager.getInstance().isVipPurchased());
	}

	private void setFeedBackEtStatus() {
		String content = mEtFeedback.getText().toString();
		// A whitespace-only message such as "   " counts as empty and keeps Send disabled.
		boolean hasContent = !TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.trim());
		mBtnSend.setEnabled(hasContent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the mail-app picker when the activity is no longer visible, so it is not left
		// open when the user returns.
		hiddenFeedbackDialog();

    }

	private void hiddenFeedbackDialog() {
		if (null == mFeedbackDialog) {
			return;
		}
		if (mFeedbackDialog.isShowing()) {
			mFeedbackDialog.dismiss();
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 提交feedback
	 */
	void submitFeedback() {
		// Stops when the write permission is not already granted; request code 10000 identifies
		// this request.
		if (!RequestPermissionsUtils.requestWritePermissions(FeedbackActivity.this, 10000, false)) {
			return;
		}
		if (!NetworkUtils.isNetworkAvailable()) {
			Toast.makeText(this, getString(R.string.network_send_error), Toast
					.LENGTH_SHORT).show();
			return;
		}

		String msg = mEtFeedback.getText().toString().trim();
		String contact = mEtContact.getText().toString().trim();

		if (TextUtils.isEmpty(msg)) {
			Toast.makeText(this, getString(R.string.empty_feedback), Toast.LENGTH_SHORT).show();
			return;
		}
		// Length checks use the trimmed message: 15 characters shows a toast asking for 5 more,
		// while 20 up to 1000 characters pass.
		int wordLimit = 20;
		if (msg.length() < wordLimit) {
			int lessWordNum = wordLimit - msg.length();
			Toast.makeText(this, String.format(getString(R.string.feedback_lack_words), lessWordNum), Toast.LENGTH_SHORT).show();
			return;
		}
		if (msg.length() > 1000) {
			Toast.makeText(this, getString(R.string.feedback_limit_words), Toast.LENGTH_SHORT).show();
			return;
		}

		// Saved before dispatch so that onItemClick can later resend mLastMsg through a chosen
		// mail app.
		mSubmitted = true;
		mLastMsg = msg;
		mContact = contact;

		presenter.setFeedbackEmail(contact);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (null != imm) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}

		// 未填写联系方式时走邮件反馈，否则走后台反馈
		@FeedbackSource int feedbackType;
		if (TextUtils.isEmpty(contact)) {
			feedbackType = FEEDBACK_TYPE_EMIAL;
		} else {
			feedbackType = FEEDBACK_TYPE_HTTP;
		}
		switch (feedbackType) {
			case FEEDBACK_TYPE_EMIAL:
				presenter.sendFeedback(mContact, mLastMsg);
				break;
			case FEEDBACK_TYPE_HTTP:
				presenter.saveFeedback(mContact, mLastMsg);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// The hardware Back key is routed through onBackPressed so the unsent-text prompt also
			// applies there; returning true consumes the key.
			case KeyEvent.KEYCODE_BACK:
				onBackPressed();
				return true;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onFeedbackSuccess() {
		Toast.makeText(this, getString(R.string.feedback_suc), Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onFeedbackFailure(String msg) {
		Toast.makeText(this, getString(R.string.feedback_fail), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showFeedbackDialog() {
		// The dialog is created once with this activity as its item listener; repeated calls
		// toggle it between shown and hidden.
		if (null == mFeedbackDialog) {
			mFeedbackDialog = new FeedbackDialog(this);
			mFeedbackDialog.setItemListener(this);
		}
		if (mFeedbackDialog.isShowing()) {
			mFeedbackDialog.dismiss();
		} else {
			mFeedbackDialog.show();
		}
	}

	@Override
	public void onItemClick(MailAppInfo appInfo) {
		// mLastMsg comes from the last successful validation in submitFeedback.
		presenter.submitFeedback(appInfo, mLastMsg);
	}

	@Override
	public void showProgressDialog() {
		// A single progress dialog is reused, and it is shown only when it is hidden, so repeated
		// calls never stack dialogs.
		if (null == mProgressDialog) {
			mProgressDialog = new CommonProgressDialog(this);
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}


	@Override
	public void dismissProgressDialog() {
		if (null != mProgressDialog) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * 返回时如果有输入，弹出提示框
	 */
	@Override
	public void onBackPressed() {
		String feedback = mEtFeedback.getText().toString().trim();
		// The prompt appears only for unsent, non-blank text; otherwise Back closes the screen at
		// once.
		if (!mSubmitted && !TextUtils.isEmpty(feedback)) {
			new CommonPromptDialog.Builder(this)
					.setTitleText(getString(R.string.tips))
					.setMessage(getString(R.string.feedback_exit_prompt_msg))
					.setConfirmButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							StatisticsReporter.getInstance().sendStatistic("dlg_action", "feedback_exit_ok", false);
							finish();
						}
					})
					.setCancelButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							StatisticsReporter.getInstance().sendStatistic("dlg_action", "feedback_exit_close", false);
						}
					})
					.create().show();
			StatisticsReporter.getInstance().sendStatistic("dlg_action", "feedback_exit_show", false);
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_send:
				// 点击发送
				submitFeedback();
				break;
		}
	}
}
