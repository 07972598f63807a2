/*
 * Shows the phone of the stored user. Tapping the commit button opens a bottom menu with two ways
 * to change it: through the safety mailbox or through the current phone number. Picking an item
 * opens the matching next screen.
 */
package com.fenvivex.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.cache.Describable;
import com.fenvivex.database.Properties;
import com.fenvivex.dialog.BottomMenuDialog;
import com.fenvivex.dialog.callback.BottomMenuCallback;

/**
 * 手机绑定信息
 */
public class BindPhoneStatusActivity extends BaseActivity {
	
	private Button commitButton;
	private TextView phoneTextView;
	
	@Override
	protected void init() {
		showPhone();
	}
	
	private void showPhone(){
		String phone = Properties.getUser().getPhone();
		phoneTextView.setText("绑定的手机号："+ phone);
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.bind_phone_status_activity;
	}

	@Override
	protected void onWidgetClick(View view) {
		switch (view.getId()) {
		case R.id.commitButton:
			showMenu();
			break;
		}
	}

	@Override
	protected String getTitleText() {
		return "我的手机号码";
	}
	
	BottomMenuDialog<Describable> menuDialog;
	
	private BottomMenuCallback<Describable> menuItemListener = new BottomMenuCallback<Describable>() {
		
		@Override
		public void onItemClick(Describable item, int position) {
			// Items are matched against the mail item; every other item, including
			// menuItem4ModifyByPhone, opens the old-phone flow.
			if(item.equals(menuItem4ModifyByMail)){
				//通过安全邮箱验证修改
				AppHelper.showBindPhoneModifyByMailActivity(BindPhoneStatusActivity.this);
			}else{
				AppHelper.showBindPhoneModifyByOldPhoneActivity(BindPhoneStatusActivity.this);
			}
		}
	};
	
	Describable menuItem4ModifyByMail = new Describable() {
		@Override
		public String getDesc() {
			return "通过安全邮箱验证修改";
		}
	};
	
	Describable menuItem4ModifyByPhone = new Describable() {
		@Override
		public String getDesc() {
			return "通过本手机号码验证修改";
		}
	};
	
	private void showMenu(){
		// The dialog and its two items are created once; later taps reuse the same dialog.
		if (menuDialog == null) {
			menuDialog = BottomMenuDialog.getInstance(this, menuItemListener);
			menuDialog.setData(menuItem4ModifyByMail, menuItem4ModifyByPhone);
		}
		menuDialog.show();
	}
}
