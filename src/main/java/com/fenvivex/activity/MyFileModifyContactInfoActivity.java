/*
 * Lets the signed-in user edit a phone number and WeChat, Weibo and QQ handles. init fills the
 * fields from the stored User and splits the phone at its first dash into area code and number.
 * The commit click checks that the area code and number come together, joins them again, and sends
 * an edit-contact request behind a progress dialog. A successful server reply is copied into the
 * stored User and saved, and the screen finishes with RESULT_OK. On failure a dialog shows the
 * server's detail.
 */
package com.fenvivex.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.User;
import com.fenvivex.network.AbstractTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.util.TextUtils2;

public class MyFileModifyContactInfoActivity extends BaseActivity {
	private EditText districtCodeEditText;
	private EditText telephoneEditText;
	private EditText wechatEditText;
	private EditText weiboEditText;
	private EditText qqEditText;
	private Button commitButton;
	static final int CONTACT_RESULT = 2003;
	@Override
	protected void init() {
		// With no stored user, every field stays empty.
		User user=Properties.getUser();
		if(user==null){
			return;
		}
		String telephone=user.getTelephone();
		String wechat=user.getWechat();
		String weibo=user.getWeibo();
		String qq=user.getQq();
		
		if(!TextUtils2.isBlank(telephone)){
			//分隔号码
			int separator=telephone.indexOf("-");
			// indexOf gives -1 when there is no dash, so no area code is shown, and the test below
			// sends the whole string to the number field. Example: "010-12345678" gives separator
			// 3, area code "010" and number "12345678".
			if(separator>0){
				districtCodeEditText.setText(telephone.substring(0, separator));
			}
			// Skips the number field when the dash is the last character: for "010-" the separator
			// is 3, and 4 > 3.
			if(separator+1<=telephone.length()-1){
				telephoneEditText.setText(telephone.substring(separator+1));
			}
		}
		if(!TextUtils2.isBlank(wechat)){
			wechatEditText.setText(wechat);
		}
		if(!TextUtils2.isBlank(weibo)){
			weiboEditText.setText(weibo);
		}
		if(!TextUtils2.isBlank(qq)){
			qqEditText.setText(qq);
		}

	}

	@Override
	protected String getTitleText() {
		return "修改联系方式";
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.my_file_modify_contact_info_activity;
	}

	@Override
	protected void onWidgetClick(View view) {
		switch(view.getId()){
		case R.id.commitButton:
			String districtCode=districtCodeEditText.getText().toString();
			String telephone=telephoneEditText.getText().toString();
			// The area code and number must both be filled or both be blank. Either one alone
			// stops here with a toast.
			if(TextUtils2.isBlank(districtCode)&&!TextUtils2.isBlank(telephone)){
				showToast("请填写区号");
				return;
			}
			if(!TextUtils2.isBlank(districtCode)&&TextUtils2.isBlank(telephone)){
				showToast("电话号码");
				return;
			}
			// When both are filled they are joined as "area-number", the same form init splits.
			// When both are blank, null is sent as the telephone.
			telephone=(!TextUtils2.isBlank(districtCode)&&!TextUtils2.isBlank(telephone))?
					districtCode+"-"+telephone:null;
			sendNetworkRequestOnDialogProgress(RequestFactory.editContactRequest(telephone, 
					wechatEditText.getText().toString(), 
					weiboEditText.getText().toString(), 
					qqEditText.getText().toString()),
					User.class,new AbstractTaskCallback<User>() {

						@Override
						public void onProgressUpdate(ProgressStep progress) {}

						@Override
						public void onPreExecute() {}

						@Override
						public void onPostResultFromCache(NetworkResult result,User responseObject) {}

						@Override
						public void onPostResultFormServer(NetworkResult result,final User responseObject) {
							// The stored user takes all four values from the reply object, not
							// from the edit fields, before the caller gets RESULT_OK.
							if(result.isSuccess()){//修改资料成功
								String telephone=responseObject.getTelephone();
								String wechat=responseObject.getWechat();
								String weibo=responseObject.getWeibo();
								String qq=responseObject.getQq();

								User user=Properties.getUser();
								user.setTelephone(telephone);
								user.setWechat(wechat);
								user.setWeibo(weibo);
								user.setQq(qq);
								Properties.saveUser(user);
								setResult(RESULT_OK);
								finish();
							}else{//修改失败
								showTitleTipsDialog("出错了！", result.getDetail());
							}
						}
						@Override
						public void onCancelTask() {}
					}, getTitleText());
			
			break;
		}
	}

}
