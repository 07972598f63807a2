/*
 * Edits the user's nickname. init prefills the field from the stored user, and the commit button
 * sends the edit request. A success saves the nickname the server returned into the stored user
 * and closes the screen.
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

public class MyFileModifyNickNameActivity extends BaseActivity {

    private EditText nickNameEditText;
    private Button commitButton;
    static final int NICKNAME_RESULT = 2002;

    @Override
    protected void init() {


        User user = Properties.getUser();
        // With no stored user, or a blank stored nickname, the field is left empty.
        if (user != null) {
            String nickname = user.getNickName();
            if (!TextUtils2.isBlank(nickname)) {
                nickNameEditText.setText(nickname);
            }
        }
    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.my_file_modify_nickname_activity;
    }

    @Override
    protected String getTitleText() {
        return "修改昵称";
    }

    @Override
    protected void onWidgetClick(View v) {

        switch (v.getId()) {
            case R.id.commitButton:
                // The text is read as typed, and only input that TextUtils2.isBlank rejects is
                // stopped before any request is sent.
                final String nickName = nickNameEditText.getText().toString();
                if (TextUtils2.isBlank(nickName)) {
                    showToast("尚未输入昵称哦");
                    return;
                }


                sendNetworkRequestOnDialogProgress(RequestFactory.editNickNameRequest(nickName), User.class, new AbstractTaskCallback<User>() {

                    @Override
                    public void onProgressUpdate(ProgressStep progress) {
                        // nothing to do.
                    }

                    @Override
                    public void onPreExecute() {
                        // nothing to do.
                    }

                    @Override
                    public void onPostResultFromCache(NetworkResult result, User data) {
                        // nothing to do.
                    }

                    @Override
                    public void onPostResultFormServer(NetworkResult result, User data) {
                        if (result.isSuccess()) {
                            // The nickname stored is the one the server returned, not the typed
                            // text, so the local copy matches the server.
                            String nickName = data.getNickName();
                            User user = Properties.getUser();
                            user.setNickName(nickName);
                            Properties.saveUser(user);

                            showToast("修改成功");
                            finish();
                        } else {
                            // On failure the server's detail is shown and the screen stays open,
                            // so the user can edit the text and try again.
                            showTipsDialog(result.getDetail());
                        }
                    }

                    @Override
                    public void onCancelTask() {
                        // nothing to do.
                    }
                }, "修改昵称");
                break;
        }
    }
}
