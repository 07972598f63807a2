/*
 * Drives the personal tab: it shows either the logged-in user's profile or a login prompt, and
 * routes each tapped widget to a screen through AppHelper. onWidgetClick reads
 * Properties.getUser() at tap time, so login state is never cached in the segment. Each lifecycle
 * hook (onWillShow and the resume/restart callbacks) runs refreshUserData and then sets the
 * new-version badge. refreshUserData also discards the cached QR-code and share dialogs, so
 * showRQCodeDialog and showShareDialog rebuild them for the current user on their next call. It
 * also installs a CaptureActivity decode listener that toasts scanned text.
 */
package com.fenvivex.segment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvivex.R;
import com.fenvivex.activity.CaptureActivity;
import com.fenvivex.activity.base.ActivityResultCallback;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.ImageDownloadAttach;
import com.fenvivex.datamodel.User;
import com.fenvivex.dialog.QRCodeDialog;
import com.fenvivex.dialog.ShareDialog;
import com.fenvivex.dialog.callback.SelectorCallback;
import com.fenvivex.dialog.callback.ShareDialogCallBack;
import com.fenvivex.image.ImageLoader2;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.util.DisplayUtil;
import com.fenvivex.util.Logger;
import com.fenvivex.util.QrUtils;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.view.AbRoundImageView;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.zxing.QRCodeEncoder;

public class MainPersonSegment extends BaseSegment {

    /**
     * Hands DisappearPattern.DESTROYABLE to BaseSegment, which decides what that pattern does.
     */
    public MainPersonSegment() {
        super(DisappearPattern.DESTROYABLE);
    }

    @ViewMapClickable
    private View headerWidget;

    @ViewMapClickable
    View followWidget;

    @ViewMapClickable
    View fansWidget;

    @ViewMapClickable
    private ImageView qrCodeImageView;

    @ViewMapClickable
    private ImageView shareImageView;

    @ViewMapClickable
    private ImageView scanImageView;

    @ViewMapClickable
    private TextView loginTextView;

    /**
     * Unannotated views are only written by refreshUserData and the hooks, never tapped.
     */
    private AbRoundImageView userHeaderImageView;
    private TextView userNickNameTextView;
    private TextView userPhoneTextView;

    private TextView fansCountTextView;
    private TextView followCountTextView;

    private TextView newMessageTextView;

    /**
     * Shown only when a user is logged in; loginTextView is always set to the opposite visibility.
     */
    private LinearLayout hasLoginLayout;

    @ViewMapClickable
    private LinearLayout my_person_detail;

    @ViewMapClickable
    private LinearLayout my_create_file;

    @ViewMapClickable
    private LinearLayout my_pet_files;

    @ViewMapClickable
    private LinearLayout my_order;

    @ViewMapClickable
    private LinearLayout my_collections;

    @ViewMapClickable
    private LinearLayout my_saw_record;

    @ViewMapClickable
    private LinearLayout complaintsLayout;

    @ViewMapClickable
    private LinearLayout my_setting;


    @Override
    protected int getContentViewLayoutId() {
        return R.layout.main_person_fragment;
    }

    /**
     * Open to everyone: the header (login if logged out), login, scan, browsing record and
     * settings. The other cases need a user and otherwise show the showLoginTips confirm dialog
     * rather than opening login directly.
     */
    @Override
    protected void onWidgetClick(View view) {
        switch (view.getId()) {
            case R.id.headerWidget:
                if (Properties.getUser() != null) {
                    // The result is ignored; a changed header appears only after a lifecycle hook
                    // calls refreshUserData again.
                    AppHelper.showMyFileModifyHeaderActivity(getBaseSegmentActivity(), new ActivityResultCallback() {
                        @Override
                        public void onResultCallback(int requestCode,
                                                     int resultCode, Intent data) {
                        }
                    });
                } else {
                    AppHelper.showLogin(getBaseSegmentActivity(), false);
                }
                break;
            case R.id.loginTextView:
                AppHelper.showLogin(getBaseSegmentActivity(), false);
                break;
            case R.id.scanImageView:
                AppHelper.showCaptureActivity(getBaseSegmentActivity());
                break;
            case R.id.qrCodeImageView:
                if (Properties.getUser() != null) {
                    // The QR image is a square of screen width minus 50dp; if dpToPx(50F) gives
                    // 150 on a 1080px-wide screen, the code is 930×930 px.
                    WindowManager manager = (WindowManager) getBaseSegmentActivity().getSystemService(Context.WINDOW_SERVICE);
                    int width = manager.getDefaultDisplay().getWidth();
                    int QRCodeWidth = width - DisplayUtil.dpToPx(50F);
                    String shareUrl = "";
                    // Already inside the logged-in branch, so shareUrl is blank only if
                    // getUserQrUrl returns blank, and then the tap does nothing at all.
                    if (Properties.getUser() != null) {
                        shareUrl = QrUtils
                                .getUserQrUrl(Properties.getUser().getId());
                        Logger.info(tag, "shareUrl----->" + shareUrl);
                    }
                    if (!TextUtils2.isBlank(shareUrl)) {
                        // A null bitmap means encoding failed, which is reported with a toast
                        // instead of a dialog.
                        Bitmap qrBitmap = new QRCodeEncoder().encode(shareUrl, QRCodeWidth, QRCodeWidth);
                        if (qrBitmap != null) {
                            showRQCodeDialog(qrBitmap);
                        } else {
                            getBaseSegmentActivity().showToast("生成二维码失败");
                        }
                    }
                } else {
                    showLoginTips();
                }
                break;
            case R.id.shareImageView:
                if (Properties.getUser() != null) {
                    // Every share target does nothing, and this callback is only used if
                    // showShareDialog builds a new dialog on this call.
                    showShareDialog(new ShareDialogCallBack() {
                        @Override
                        public void sinaBlog() {

                        }

                        @Override
                        public void weChatFriends() {

                        }

                        @Override
                        public void circleOfFriends() {

                        }

                        @Override
                        public void QQZone() {

                        }

                        @Override
                        public void QQ() {

                        }

                        @Override
                        public void copy() {

                        }
                    });
                } else {
                    showLoginTips();
                }
                break;
            case R.id.followWidget:
                if (Properties.getUser() != null) {
                    AppHelper.showFollowListActivity(getBaseSegmentActivity(), Properties.getUser().getId(), "");
                } else {
                    showLoginTips();
                }
                break;
            case R.id.fansWidget:
                if (Properties.getUser() != null) {
                    AppHelper.showFansListActivity(getBaseSegmentActivity(), Properties.getUser().getId(), "");
                } else {
                    showLoginTips();
                }
                break;
            case R.id.my_person_detail:
                if (Properties.getUser() != null) {
                    AppHelper.showMyFileDetailActivity(getBaseSegmentActivity());
                } else {
                    showLoginTips();
                }
                break;
            case R.id.my_create_file:
                if (Properties.getUser() != null) {
                    AppHelper.showCreatePetFileActivity(getBaseSegmentActivity());
                } else {
                    showLoginTips();
                }
                break;
            case R.id.my_pet_files:
                if (Properties.getUser() != null) {
                    AppHelper.showMyPetFilesListActivity(getBaseSegmentActivity());
                } else {
                    showLoginTips();
                }
                break;
            case R.id.my_order:
                if (Properties.getUser() != null) {
                    // Orders open in a web page titled "我的订单" at the URL from
                    // RequestFactory.myOrderUrl().
                    AppHelper.showWapActivity(getBaseSegmentActivity(),"我的订单", RequestFactory.myOrderUrl());
                } else {
                    showLoginTips();
                }
                break;
            case R.id.my_collections:
                if (Properties.getUser() != null) {
                    AppHelper.showMyCollectionActivity(getBaseSegmentActivity());
                } else {
                    showLoginTips();
                }
                break;
            case R.id.my_saw_record:
                AppHelper.showBrowsingRecordActivity(getBaseSegmentActivity());
                break;
            case R.id.complaintsLayout:
                if (Properties.getUser() != null) {
                    AppHelper.showComplainActivity(getBaseSegmentActivity());
                } else {
                    showLoginTips();
                }
                break;
            case R.id.my_setting:
                AppHelper.showSettingActivity(getBaseSegmentActivity());
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView(View rootView) {

    }


    @Override
    public void onWillShow() {
        // The same refresh-plus-badge pair runs in all four hooks, so the profile and badge are
        // current however the tab reappears.
        refreshUserData();
        if (Properties.hasNewVersion()) {
            newMessageTextView.setVisibility(View.VISIBLE);
        } else {
            newMessageTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityWillResume() {
        super.onActivityWillResume();
        refreshUserData();
        if (Properties.hasNewVersion()) {
            newMessageTextView.setVisibility(View.VISIBLE);
        } else {
            newMessageTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityDidResume() {
        super.onActivityDidResume();
        refreshUserData();
        if (Properties.hasNewVersion()) {
            newMessageTextView.setVisibility(View.VISIBLE);
        } else {
            newMessageTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityDidRestart() {
        super.onActivityDidRestart();
        refreshUserData();
        if (Properties.hasNewVersion()) {
            newMessageTextView.setVisibility(View.VISIBLE);
        } else {
            newMessageTextView.setVisibility(View.GONE);
        }
    }


    /**
     * Called from every visibility and resume hook, and it is the only place that clears the two
     * dialog caches.
     */
    protected void refreshUserData() {
        User user = Properties.getUser();
        // The user may have changed since the dialogs were built, so the next tap builds them anew.
        rqCodeDialog = null;
        shareDialog = null;
        if (user != null) {
            // Logged in: hide the login prompt and fill name, phone, avatar and counts from the
            // User.
            loginTextView.setVisibility(View.GONE);
            hasLoginLayout.setVisibility(View.VISIBLE);
            userNickNameTextView.setText(user.getNickName());
            userPhoneTextView.setText(user.getPhone());
            ImageDownloadAttach image = user.getHeader();
            if (image != null) {
                // Without a header image the default avatar is set explicitly, so a previous
                // user's avatar cannot remain.
                ImageLoader2.display(this, userHeaderImageView, image);// 显示用户头像
            } else {
                userHeaderImageView
                        .setImageResource(R.drawable.icon_title_default_user_normal);// 显示留白头像
            }
            fansCountTextView.setText(String.valueOf(user.getFansCount()));
            followCountTextView.setText(String.valueOf(user.getFollowCount()));
        } else {
            // Logged out: counts are forced to "0" because the labels would otherwise keep the
            // last user's numbers.
            fansCountTextView.setText("0");
            followCountTextView.setText("0");

            loginTextView.setVisibility(View.VISIBLE);
            hasLoginLayout.setVisibility(View.GONE);
            userHeaderImageView
                    .setImageResource(R.drawable.icon_title_default_user_normal);// 显示留白头像
        }
        // The static listener is replaced on every refresh; only successful decodes show their
        // content as a toast, and failures are ignored.
        CaptureActivity.setHandelDecodeListener(new CaptureActivity.HandelDecodeListener() {
            @Override
            public void decodeFinish(boolean isSucess, String content) {
                if (isSucess) {
                    Toast.makeText(getBaseSegmentActivity(), content,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Cached QR dialog; null until first shown and again after each refreshUserData.
     */
    QRCodeDialog rqCodeDialog;

    protected void showRQCodeDialog(Bitmap rqbitmap) {
        // The user must be non-null, and so must its gender, because both are dereferenced
        // unchecked; only the logged-in branch of onWidgetClick calls this.
        User user = Properties.getUser();
        ImageDownloadAttach image = user.getHeader();
        String nickName = user.getNickName();
        // Built on the first call after refreshUserData dropped it, so the dialog, bitmap and user
        // details match the current user; later calls reuse it.
        if (rqCodeDialog == null) {
            // The location text is passed only when both the address and its
            // province/city/district object exist; otherwise the dialog gets null.
            if (Properties.getUser().getAddress() != null && Properties.getUser().getAddress().getProvinceCityDistrict() != null) {
                rqCodeDialog = QRCodeDialog.getInstance(getBaseSegmentActivity(), rqbitmap, image, nickName, Properties.getUser().getGender().toImage(), Properties.getUser().getAddress().getProvinceCityDistrict().toString());
            } else {
                rqCodeDialog = QRCodeDialog.getInstance(getBaseSegmentActivity(), rqbitmap, image, nickName, Properties.getUser().getGender().toImage(), null);
            }
        }
        rqCodeDialog.show();
    }

    ShareDialog shareDialog;

    /**
     * The dialog is built on the first complete call after refreshUserData dropped it, so it binds
     * the current user; later calls show it with the callBack it was built with.
     */
    protected void showShareDialog(ShareDialogCallBack callBack) {
        if (shareDialog == null) {
            String shareUrl = "";
            String headerUrl = "";
            String remark = "";
            String nickName = "";
            if (Properties.getUser() != null) {
                shareUrl = QrUtils
                        .getUserQrUrl(Properties.getUser().getId());
                nickName = Properties.getUser().getNickName();
                // A header URL gets "/200/200" appended, e.g. ".../a.jpg" becomes
                // ".../a.jpg/200/200"; with no header, a fixed share-icon URL is used, so
                // headerUrl is blank only when logged out.
                headerUrl = Properties.getUser().getHeader() != null ? Properties.getUser().getHeader().getUrl() + "/200/200" : "http://www.share.example/images/shareicon.png";
                remark = Properties.getUser().getIntroduction();
            }
            // The introduction may be blank; only the share URL, header URL and nickname are
            // required.
            if (TextUtils2.isBlank(shareUrl) || TextUtils2.isBlank(headerUrl) || TextUtils2.isBlank(nickName)) {
                // shareDialog stays null here, so the check below also runs its toast.
                getBaseSegmentActivity().showToast("您的信息不完整，请先完善信息...");
            } else {
                shareDialog = ShareDialog.getInstance(getBaseSegmentActivity(), callBack, nickName, shareUrl, remark, headerUrl);
            }
        }
        if (shareDialog != null) {
            shareDialog.show();
        } else {
            getBaseSegmentActivity().showToast("您的信息不完整，请先完善信息...");
        }
    }

    /**
     * Left button "不要" closes with no action; right button "好" opens the login screen.
     */
    private void showLoginTips() {
        getBaseSegmentActivity().showSelectorDialog("你还没登录，请先去登录好吗？", new SelectorCallback() {
            @Override
            public void onClickRightFunction() {
                AppHelper.showLogin(getBaseSegmentActivity(), false);
            }

            @Override
            public void onClickLeftFunction() {

            }
        }, "不要", "好");
    }
}
