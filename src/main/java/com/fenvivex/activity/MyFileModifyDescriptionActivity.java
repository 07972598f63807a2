/*
 * Edits the user's self-introduction. init shows the stored introduction. The commit click trims
 * the text, rejects it if it is blank, and sends an edit-introduction request behind a progress
 * dialog. On success the reply's introduction is saved into the stored User and returned to the
 * caller under the "description" extra with result code DESCRIP_RESULT, and then the screen
 * closes. On failure a dialog shows the server's detail.
 */
package com.fenvivex.activity;

import android.content.Intent;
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

public class MyFileModifyDescriptionActivity extends BaseActivity {
	private EditText desEditText;
	private Button commitButton;
	static final int DESCRIP_RESULT=2000;
	@Override
	protected void init() {
		User user=Properties.getUser();
		if(user==null){
			return;
		}
		//初始化我的简介
		String myDescription=user.getIntroduction();
		if(!TextUtils2.isBlank(myDescription)){
			desEditText.setText(myDescription);
		}
	}

	@Override
	protected String getTitleText() {
		return "修改简介";
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.my_file_modify_description_activity;
	}

	@Override
	protected void onWidgetClick(View view) {
		switch(view.getId()){
		case R.id.commitButton:
			// Because the text is trimmed first, input made only of spaces counts as blank and is
			// never sent.
			String des=desEditText.getText().toString().trim();
			if(TextUtils2.isBlank(des)){
				showToast("描述为空哦");
				return;
			}
			sendNetworkRequestOnDialogProgress(RequestFactory.editIntroductionRequest(des),
					User.class,new AbstractTaskCallback<User>() {

						@Override
						public void onProgressUpdate(ProgressStep progress) {}

						@Override
						public void onPreExecute() {}

						@Override
						public void onPostResultFromCache(NetworkResult result,final User responseObject) {	}

						@Override
						public void onPostResultFormServer(NetworkResult result,User responseObject) {
							if(result.isSuccess()){//修改成功
								// The value that is saved and returned comes from the reply object
								// rather than from the edit field.
								String newIntroduction=responseObject.getIntroduction();
								//首先保存起来数据
								User me=Properties.getUser();
								me.setIntroduction(newIntroduction);
								Properties.saveUser(me);
								
								Intent data=new Intent();
								data.putExtra("description", newIntroduction);
								// Result code 2000, not RESULT_OK, goes back together with the new
								// text.
								setResult(DESCRIP_RESULT, data);
								showToast("修改成功");
								finish();
							}else{//修改失败
								showTitleTipsDialog("出错了！", result.getDetail());
							}
						}

						@Override
						public void onCancelTask() {}
					}, "修改简介");
			break;
		}
	}

}
