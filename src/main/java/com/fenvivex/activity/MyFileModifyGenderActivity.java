/*
 * Edits the user's gender with two radio buttons: the first maps to MALE and the second to FEMALE.
 * init checks the button that matches the stored gender, or neither button when the gender is null
 * or another value. Tapping a button records the choice in the gender field, and the commit click
 * sends that choice in an edit-gender request behind a progress dialog. On success the reply's
 * gender is saved into the stored User, and the chosen gender is returned under the "gender" extra
 * with result code SEX_RESULT.
 */
package com.fenvivex.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.User;
import com.fenvivex.network.AbstractTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.network.enumtype.UserGender;

public class MyFileModifyGenderActivity extends BaseActivity { 
	private RadioButton radioButton1;
	private RadioButton radioButton2;
	private Button commitButton;
	
	/**
	 * Only radio clicks set this field, and it stays null until one happens. The pre-checking in
	 * init does not fill it, so committing without a tap shows the prompt.
	 */
	UserGender gender;
	static final int SEX_RESULT=2001;
	@Override
	protected void init() {
		User user=Properties.getUser();
		if(user==null){
			return;
		}
		UserGender sex=user.getGender();
		if(sex!=null){
			switch(sex){
			case MALE:
				radioButton1.setChecked(true);
				radioButton2.setChecked(false);
				break;
			case FEMALE:
				radioButton1.setChecked(false);
				radioButton2.setChecked(true);
				break;
			// Any other UserGender constant leaves both buttons unchecked.
			default:
				radioButton1.setChecked(false);
				radioButton2.setChecked(false);
			}
		}else{
			radioButton1.setChecked(false);
			radioButton2.setChecked(false);
		}
	}

	@Override
	protected String getTitleText() {
		return "修改性别";
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.my_file_modify_gender_activity;
	}

	@Override
	protected void onWidgetClick(View view) {
		switch(view.getId()){
		case R.id.radioButton1:
			gender=UserGender.MALE;
			break;
		case R.id.radioButton2:
			gender=UserGender.FEMALE;
			break;
		case R.id.commitButton:
			if(gender==null){
				showToast("请选择性别");
				return;
			}
			sendNetworkRequestOnDialogProgress(RequestFactory.editGenderRequest(gender),
					User.class,new AbstractTaskCallback<User>() {

						@Override
						public void onProgressUpdate(ProgressStep progress) {}

						@Override
						public void onPreExecute() {}

						@Override
						public void onPostResultFromCache(NetworkResult result,User responseObject) {}

						@Override
						public void onPostResultFormServer(NetworkResult result,final User responseObject) {
							if(result.isSuccess()){//修改资料成功
								//更新本地数据
								UserGender sex=responseObject.getGender();
								// The stored user takes its gender from the reply, while the
								// intent below carries the field chosen on this screen.
								User user=Properties.getUser();
								user.setGender(sex);
								Properties.saveUser(user);
								//返回所选性别
								Intent data=new Intent();
								// UserGender is an enum, so it travels in the intent as a
								// Serializable extra.
								data.putExtra("gender", gender);
								setResult(SEX_RESULT, data);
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
