/*
 * Lets the user write a report about another user and send it with the user id read from the
 * launch bundle. A text watcher updates a length counter and switches the confirm button between
 * clickable and dimmed as the text becomes empty or filled. A confirm click rejects blank text and
 * otherwise calls report, which sends the request behind a progress dialog. A server success opens
 * the report-success screen and closes this one; a failure shows the server's detail.
 */
package com.fenvivex.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;

public class ReportUserActivity extends BaseActivity {

	@ViewMapClickable
	private Button confirmButton;

	private long userId;
	EditText reportEditText;
	TextView textCount;

	@Override
	protected void init() {
		// The second argument is the fallback, so a launch without a userId extra leaves the id at
		// 0.
		userId = getBindle().get("userId", 0L);
		// Sets the starting button state before the watcher exists, so an empty box begins
		// unclickable.
		setConfirmable();
		reportEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				textCount.setText(reportEditText.getText().length()+"/256");
				setConfirmable();
				
			}
		});
	}

	final void setConfirmable() {
		// Only emptiness is tested here; text of any length enables the button, and the click
		// handler decides whether the text is usable.
		if( reportEditText.getText().length() > 0 ){
			confirmButton.setClickable(true);
			confirmButton.setBackgroundResource(R.drawable.pet_red_selector);
		}else {
			confirmButton.setClickable(false);
			confirmButton.setBackgroundResource(R.color.pet_red_light);
		}
		
	}
	

	@Override
	protected int getContentLayoutId() {
		return R.layout.report_user_activity;
	}

	@Override
	protected void onWidgetClick(View v) {
		switch (v.getId()) {
		case R.id.confirmButton:
			// Clickability alone does not send anything: text that TextUtils2.isBlank rejects
			// stops here with a toast.
			if( TextUtils2.isBlank(reportEditText.getText().toString()) ){
				showToast("举报描述为空哦");
				return ;
			}
			report();
			break;
		}
	}

	private void report() {
		sendNetworkRequestOnDialogProgress(
			RequestFactory.reportUserRequest(userId , reportEditText.getText().toString())
			, new DefaultObjectTaskCallback() {
				
				@Override
				public void onProgressUpdate(ProgressStep step) {
					
					
				}
				
				@Override
				public void onPreExecute() {
					
					
				}
				
				@Override
				public void onCancelTask() {
					
					
				}
				
				@Override
				public void onPostResultFromCache(NetworkResult result) {
					
					
				}
				
				@Override
				public void onPostResultFormServer(NetworkResult result) {
					// On success the thanks screen opens and this form finishes; on failure the
					// form stays filled so the user can retry.
					if( result.isSuccess() ){
						AppHelper.showReportSuccessActivity(ReportUserActivity.this);
						finish();
					}else{
						showTitleTipsDialog("出错了", result.getDetail() );
					}
					
				}
		}, "举报中") ;
		
	}

	@Override
	protected String getTitleText() {
		return "举报";
	}

}
