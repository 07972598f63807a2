/*
 * Hosts a segmented complaints list with a bottom input bar for posting a new complaint. The list
 * segment hides or shows that bar through the IShowOrHideBottomPart callback, and each text edit
 * updates the character counter and whether the report button is enabled. A tap on the report
 * button sends the text with a progress dialog. On success the text is cleared and only the
 * currently selected segment is refreshed.
 */
package com.fenvivex.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseSegmentActivity;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.segment.ComplaintsMainSegment;
import com.fenvivex.view.animation.AnimationImp;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;

public class ComplainActivity extends BaseSegmentActivity{
	@ViewMapClickable
	private TextView reportTextView;
	EditText contentEditText;
	TextView textCount;
	LinearLayout reportLinearLayout;
	/**
	 * Set while the exit animation runs, so repeated hide calls do not restart it; cleared in
	 * onAnimationEnd.
	 */
	boolean bottomPartHiding = false;
	private View mainSegmentsContentView;

	private IShowOrHideBottomPart iShowOrHideBottomPart = new IShowOrHideBottomPart() {
		
		@Override
		public void showOrHideBottomPart(boolean isShow) {
			if(isShow){
				// Only animates when the bar is not already visible, so repeated show calls do not
				// replay the enter animation.
				if(reportLinearLayout.getVisibility() != View.VISIBLE){
					reportLinearLayout.setVisibility(View.VISIBLE);
					reportLinearLayout.clearAnimation();
					Animation anim= AnimationUtils.loadAnimation(ComplainActivity.this, R.anim.anim_enter_from_bottom);
					reportLinearLayout.startAnimation(anim);
				}
			}else{
				if(reportLinearLayout.getVisibility() == View.VISIBLE && !bottomPartHiding){
					Animation anim= AnimationUtils.loadAnimation(ComplainActivity.this, R.anim.anim_exit_from_bottom);
					reportLinearLayout.clearAnimation();
					anim.setAnimationListener(new AnimationImp(reportLinearLayout){
						@Override
						public void onAnimationEnd(Animation animation) {
							super.onAnimationEnd(animation);
							reportLinearLayout.setVisibility(View.GONE);
							bottomPartHiding=false;
						}
					});
					// Set before the animation starts, so a hide call arriving mid-animation is
					// ignored until onAnimationEnd resets it.
					bottomPartHiding =true;
					reportLinearLayout.startAnimation(anim);
				}
			}
		}
	};
	/**
	 * Field initializers run in declaration order, so this must stay below iShowOrHideBottomPart
	 * or the segment would receive null.
	 */
	private ComplaintsMainSegment segment = new ComplaintsMainSegment(iShowOrHideBottomPart);
	
	
	@Override
	protected String getTitleText() {
		return "吐槽";
	}
	
	@Override
	protected void init() {
		// setConfirmable runs once here, so the report button starts disabled while the text is
		// empty.
		segment.appear(this, mainSegmentsContentView.getId());
		setConfirmable();
		contentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable editable) {
				int size = contentEditText.getText().length();
				// For example, 12 characters produce "12/256"; this only displays the count and
				// does not limit input.
				textCount.setText(new StringBuilder().append(size).append("/256").toString());
				setConfirmable();
			}
		});
	}
	
	@Override
	protected int getContentLayoutId() {
		return R.layout.complaints_activity;
	}
	
	@Override
	protected void onWidgetClick(View v) {
		switch (v.getId()) {
			case R.id.reportTextView:
				sendNetworkRequestOnDialogProgress(RequestFactory
						.platformReportRequest(contentEditText.getText()
								.toString()),
						new ReportCommonNetworkCallback(),"发表中");
				break;
	
			default:
				break;
		}
	}
	
    @Override
	protected void onLoadViewFinish() {
		super.onLoadViewFinish();
	}
	
	/**
	 * Called at init and after every edit, so button state always follows whether the text is
	 * empty.
	 */
	final void setConfirmable() {
		if (contentEditText.getText().length() > 0) {
			reportTextView.setClickable(true);
			reportTextView.setBackgroundResource(R.drawable.pet_red_selector);
		} else {
			reportTextView.setClickable(false);
			reportTextView.setBackgroundResource(R.color.pet_red_light);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	private class ReportCommonNetworkCallback extends DefaultObjectTaskCallback {
		@Override
		public void onPreExecute() {}
		@Override
		public void onProgressUpdate(ProgressStep progressStep) {}
		@Override
		public void onCancelTask() {}
		@Override
		public void onPostResultFromCache(NetworkResult result) {}
		@Override
		public void onPostResultFormServer(NetworkResult result) {
			if (result.isSuccess()) {
				// Clearing the text fires afterTextChanged, which resets the counter to "0/256"
				// and disables the button again.
				contentEditText.setText("");
				//发表成功更新数据
				switch (segment.getcurrentItemSegmentIndex()) {
				// Indices 0 to 2 map to segment1 to segment3; any other index refreshes nothing,
				// though the toast still shows.
				case 0:
					segment.segment1.refreshData();
					break;
				case 1:
					segment.segment2.refreshData();
					break;
				case 2:
					segment.segment3.refreshData();
					break;

				default:
					break;
				}
				showToast("发表成功");
			}else{
				// A failure leaves the typed text in place so it can be resent.
				showTitleTipsDialog("出错了", result.getDetail());
			}
		}
	}

	public interface IShowOrHideBottomPart{
		void showOrHideBottomPart(boolean isShow);
	}
}
