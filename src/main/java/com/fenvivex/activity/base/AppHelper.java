/*
 * Keeps a process-wide static list of live BaseActivity screens and provides static entry points
 * for moving between screens. Screens join and leave the list through recordActivity and
 * removeActivity. The clean and close methods walk that list and finish entries by their
 * AcitivityType, and terminateProcess finishes all of them and then kills the process. backToLogin
 * destroys the ImageLoader, clears the stored user and rebuilds the HTTP client, then closes the
 * other screens and shows a forced dialog; it shares the static errorDialog with its button
 * callback. The show methods each build an intent for one target screen, attach arguments under
 * string keys, and start it either plainly or with an ActivityResultCallback that receives the
 * result.
 */
package com.fenvivex.activity.base;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.fenvivex.activity.AboutUsActivity;
import com.fenvivex.activity.AccountAndSecurityActivity;
import com.fenvivex.activity.BaiduMapSelectLocationActivity;
import com.fenvivex.activity.BindMailActivity;
import com.fenvivex.activity.BindMailModifyByOldMailActivity;
import com.fenvivex.activity.BindMailModifyByOldMailCheckCodeActivity;
import com.fenvivex.activity.BindMailModifyByPhoneActivity;
import com.fenvivex.activity.BindMailModifyByPhoneCheckCodeActivity;
import com.fenvivex.activity.BindMailStatusActivity;
import com.fenvivex.activity.BindPhoneModifyByMailActivity;
import com.fenvivex.activity.BindPhoneModifyByMailCheckCodeActivity;
import com.fenvivex.activity.BindPhoneModifyByOldPhoneActivity;
import com.fenvivex.activity.BindPhoneModifyByOldPhoneCheckCodeActivity;
import com.fenvivex.activity.BindPhoneStatusActivity;
import com.fenvivex.activity.BrowsingRecordActivity;
import com.fenvivex.activity.BusinessCooperationActivity;
import com.fenvivex.activity.CaptureActivity;
import com.fenvivex.activity.ChatActivity;
import com.fenvivex.activity.CheckUpdateActivity;
import com.fenvivex.activity.ClipImageActivity;
import com.fenvivex.activity.ComplainActivity;
import com.fenvivex.activity.ConsummateUserDataActivity;
import com.fenvivex.activity.CreatePetFileActivity;
import com.fenvivex.activity.EditPetFileActivity;
import com.fenvivex.activity.FansListActivity;
import com.fenvivex.activity.FilterPetFilesListActivity;
import com.fenvivex.activity.FollowListActivity;
import com.fenvivex.activity.FullVideoActivity;
import com.fenvivex.activity.GalleryActivity;
import com.fenvivex.activity.GuidePageActivity;
import com.fenvivex.activity.HealthyPetsFilesList;
import com.fenvivex.activity.ImageActivity;
import com.fenvivex.activity.ImagesActivity;
import com.fenvivex.activity.LoginActivity;
import com.fenvivex.activity.MainActivity;
import com.fenvivex.activity.ModifyPassWordActivity;
import com.fenvivex.activity.MyCollectionActivity;
import com.fenvivex.activity.MyCommentsListActivity;
import com.fenvivex.activity.MyFileDetailActivity;
import com.fenvivex.activity.MyFileModifyAddressActivity;
import com.fenvivex.activity.MyFileModifyContactInfoActivity;
import com.fenvivex.activity.MyFileModifyDescriptionActivity;
import com.fenvivex.activity.MyFileModifyGenderActivity;
import com.fenvivex.activity.MyFileModifyHeaderActivity;
import com.fenvivex.activity.MyFileModifyNickNameActivity;
import com.fenvivex.activity.MyPetFileListActivity;
import com.fenvivex.activity.PetBlogCommentListActivity;
import com.fenvivex.activity.PetFileCommentListActivity;
import com.fenvivex.activity.PetFileDetailActivity;
import com.fenvivex.activity.PetFileDetailHealthPetboListActivity;
import com.fenvivex.activity.PetFileModifyHeaderActivity;
import com.fenvivex.activity.PetboCircleDetailActivity;
import com.fenvivex.activity.PublishPetBlogActivity;
import com.fenvivex.activity.PushMessagesCollectActivity;
import com.fenvivex.activity.PushMessagesCollectionSituactionActivity;
import com.fenvivex.activity.PushMessagesFollowActivity;
import com.fenvivex.activity.PushMessagesLikeActivity;
import com.fenvivex.activity.PushMessagesPetStatusActivity;
import com.fenvivex.activity.PushMessagesPlatformActivity;
import com.fenvivex.activity.PushMessagesUnlikeAcitivity;
import com.fenvivex.activity.QualityPetFileListActivity;
import com.fenvivex.activity.RegisterActivity;
import com.fenvivex.activity.ReportPetFileActivity;
import com.fenvivex.activity.ReportSuccessActivity;
import com.fenvivex.activity.ReportUserActivity;
import com.fenvivex.activity.ResetPasswordByMailActivity;
import com.fenvivex.activity.ResetPasswordByMailCheckMailCodeActivity;
import com.fenvivex.activity.ResetPasswordByPhoneActivity;
import com.fenvivex.activity.ResetPasswordByPhoneCheckSmsCodeActivity;
import com.fenvivex.activity.SearchActivity;
import com.fenvivex.activity.SearchPetFileResultListActivity;
import com.fenvivex.activity.SearchUserResultListActivity;
import com.fenvivex.activity.SelectAddress4FilterActivity;
import com.fenvivex.activity.SelectAddressActivity;
import com.fenvivex.activity.SelectBitmapsActivity;
import com.fenvivex.activity.SelectHealthCareTypeActivity;
import com.fenvivex.activity.SelectLabel4FilterActivity;
import com.fenvivex.activity.SelectLabelActivity;
import com.fenvivex.activity.SelectMyPetActivity;
import com.fenvivex.activity.SelectPetPurpose4FilterActivity;
import com.fenvivex.activity.SelectPetPurposeActivity;
import com.fenvivex.activity.SelectPetType4FilterActivity;
import com.fenvivex.activity.SelectPetTypeActivity;
import com.fenvivex.activity.SettingActivity;
import com.fenvivex.activity.SharePreviewActivity;
import com.fenvivex.activity.StationLettersListActivity;
import com.fenvivex.activity.UserFileDetailActivity;
import com.fenvivex.activity.UserPetFilesListActivity;
import com.fenvivex.activity.VideoShotActivity;
import com.fenvivex.activity.WapActivity;
import com.fenvivex.image.ImageLoader;
import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.Address;
import com.fenvivex.datamodel.ImageDownloadAttach;
import com.fenvivex.datamodel.ImageUploadAttach;
import com.fenvivex.datamodel.Labels;
import com.fenvivex.datamodel.PetBreed;
import com.fenvivex.datamodel.PetFile4Chat;
import com.fenvivex.datamodel.PetPurpose;
import com.fenvivex.datamodel.PetType;
import com.fenvivex.dialog.ForceSelectorDialog;
import com.fenvivex.dialog.callback.ForceSelectorCallback;
import com.fenvivex.json.JsonNode;
import com.fenvivex.network.request.NetworkRequest;
import com.fenvivex.network.enumtype.PetboMethod;
import com.fenvivex.network.enumtype.PetboType;
import com.fenvivex.network.HttpUtils;
import com.fenvivex.video.VideoBean2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Every member is static and there is no instance state, so all callers share the same activity
 * list and the same error dialog.
 */
public class AppHelper {

    /**
     * Each BaseActivity reports one of these values through getType(), and the clean and close
     * methods pick the screens to finish by comparing against them. No method here matches
     * DialogActivity, so such screens close only through cleanAllOtherActivities or
     * terminateProcess.
     */
    public enum AcitivityType {
        InitActivity, MainActivity, SecondFloorActivity, DialogActivity
    }

    /**
     * Holds live screens in the order they were recorded. Nothing stops the same instance from
     * being recorded twice, and ArrayList.remove drops only the first equal entry, so a duplicate
     * would stay listed after one removal. The loops below call finish() but never change the list
     * themselves; entries leave only through removeActivity.
     */
    private static ArrayList<BaseActivity> activities = new ArrayList<BaseActivity>();

    /**
     * Holds the dialog most recently built by backToLogin. It is static because
     * BackToLoginCallback keeps no reference to the dialog and dismisses it through this field.
     * Each backToLogin call replaces it, so the callback acts on the newest dialog.
     */
    static ForceSelectorDialog errorDialog = null;

    /**
     * Until a screen is added here, none of the clean, close or terminate methods can finish it.
     */
    public static void recordActivity(BaseActivity baseActivity) {
        activities.add(baseActivity);
    }

    /**
     * Removes the first entry equal to the argument; removing a screen that is not listed changes
     * nothing.
     */
    public static void removeActivity(BaseActivity baseActivity) {
        activities.remove(baseActivity);
    }

    /**
     * Starts the MAIN intent with the HOME category, which brings the launcher to the front.
     * Unlike terminateProcess, the app's own screens and process are left as they are.
     */
    public static void backToDesktop(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);
    }

    /**
     * Asks every recorded screen to finish and then kills this process by its own pid. finish()
     * only schedules each close and the method does not wait, so the kill follows right after the
     * requests are made.
     */
    public static void terminateProcess() {
        for (BaseActivity activity : activities) {
            activity.finish();
        }
        Process.killProcess(Process.myPid());
    }

    /**
     * Finishes only screens whose getType() is InitActivity and leaves all other types open.
     */
    public static void cleanPreLoginActivities() {
        for (BaseActivity activity : activities) {
            if (activity.getType() == AcitivityType.InitActivity) {
                activity.finish();
            }
        }
    }

    /**
     * 清理所有第二层级的页面
     */
    public static void cleanSecondLevelActivities() {
        // Uses the same walk as cleanPreLoginActivities but matches SecondFloorActivity, so
        // main-level and init screens stay open.
        for (BaseActivity activity : activities) {
            if (activity.getType() == AcitivityType.SecondFloorActivity) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭首页
     */
    public static void closeIndexActivity() {
        // Finishes every recorded screen whose type is MainActivity; if several are recorded, all
        // of them close.
        for (BaseActivity activity : activities) {
            if (activity.getType() == AcitivityType.MainActivity) {
                activity.finish();
            }
        }
    }

    /**
     * 清除除传入的activity以外的其他activity
     * 
     * @param baseActivity
     */
    public static void cleanAllOtherActivities(BaseActivity baseActivity) {
        // The comparison is by reference, so only the exact instance passed in stays open; with a
        // null argument every recorded screen is finished. A screen that was never recorded is not
        // touched.
        for (BaseActivity activity : activities) {
            if (activity != baseActivity) {
                activity.finish();
            }
        }
    }

    /**
     * A null context returns before anything is cleared. Otherwise the three cleanup calls always
     * run, whatever the context type. Only when the context is a BaseActivity are the other
     * screens closed and the dialog shown, so a plain Context gets the cleanup with no prompt and
     * no navigation.
     */
    public static void backToLogin(Context context, String tips) {
        if (context == null) {
            return;
        }
        ImageLoader.destroy();
        Properties.cleanUser();
        HttpUtils.initClient();
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            // The calling screen stays open because it hosts the dialog; every other recorded
            // screen is asked to finish.
            cleanAllOtherActivities(activity);
            // The activity reaches the callback through setContext, not a constructor; the
            // callback needs it to open the login screen when the right button is pressed.
            BackToLoginCallback back = new BackToLoginCallback();
            back.setContext(activity);
            // This replaces any earlier errorDialog, so if a second call comes before the first
            // dialog is dismissed, the left button of either dialog dismisses the newer one.
            errorDialog = ForceSelectorDialog.getForceInstance(activity, back, "取消",
                    "确定");
            // The activity's processing, tips and list dialogs are dismissed before the forced
            // dialog is shown, leaving it as the only one of these over the screen.
            activity.dismissProcessingDialog();
            activity.dismissTipsDialog();
            activity.dismissListViewDialog();
            // The tips text is passed through as given; no null or empty check happens here.
            errorDialog.setTips(tips);
            errorDialog.show();
        }
    }

    /**
     * Button handler for the dialog built in backToLogin. The activity it holds is cleared after
     * the right button runs, so one instance serves one redirect to login.
     */
    private static class BackToLoginCallback implements ForceSelectorCallback {

        /**
         * Set by backToLogin before the dialog is shown, and null again once onClickRightFunction
         * has run.
         */
        private BaseActivity context;

        public void setContext(BaseActivity context) {
            this.context = context;
        }

        @Override
        public void onClickLeftFunction() {
            // Only closes the shared dialog. The session cleanup already done in backToLogin is
            // not undone, so the user stays logged out on the current screen.
            errorDialog.dismiss();
        }

        @Override
        public void onClickRightFunction() {
            // Opens the login screen with forceBackLogin set to true and then drops the activity
            // reference. A second right click on the same instance would therefore pass null to
            // showLogin.
            AppHelper.showLogin(context, true);
            context = null;
        }
    }

    /**
     * The blog is passed as a whole JsonNode instead of an id. The flag goes under the key
     * "isClickCommet", which must stay spelled exactly as the target reads it.
     */
    public static void showPetboCircleDetailActivity(BaseActivity activity,
            Boolean isClickComment, JsonNode petboJson) {
        CommonIntent intent = new CommonIntent(activity, PetboCircleDetailActivity.class);
        intent.addParam("isClickCommet", isClickComment);
        intent.addParam("petboJson", petboJson);
        activity.startActivity(intent);
    }

    public static void showRegisterActivity(BaseActivity activity) {
        activity.startActivity(new Intent(activity, RegisterActivity.class));
    }

    /**
     * Starts MainActivity without finishing the caller or clearing other screens; callers that
     * need that use the clean methods above.
     */
    public static void showMainActivity(BaseActivity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    /**
     * This callback form sets isCallback to true and starts through startActivity4Result, so the
     * result reaches back. The overload below sets isCallback to false and starts without a
     * result.
     */
    public static void showCreatePetFileActivity(BaseActivity activity,
            ActivityResultCallback back) {
        CommonIntent intent = new CommonIntent(activity, CreatePetFileActivity.class);
        intent.addParam("isCallback", true);
        intent.startActivity4Result(back);
    }

    public static void showCreatePetFileActivity(BaseActivity activity) {
        CommonIntent intent = new CommonIntent(activity, CreatePetFileActivity.class);
        intent.addParam("isCallback", false);
        activity.startActivity(intent);
    }

    /**
     * The user id goes in as a long under "userId", the key the report, pet-list, fans and follow
     * screens in this class also use.
     */
    public static void showUserFileDetailActivity(BaseActivity activity, long userId) {
        CommonIntent intent = new CommonIntent(activity, UserFileDetailActivity.class);
        intent.addParam("userId", userId);
        activity.startActivity(intent);
    }

    public static void showConsummateUserDataActivity(BaseActivity activity) {
        activity.startActivity(new Intent(activity, ConsummateUserDataActivity.class));
    }

    /**
     * Four overloads open PetFileDetailActivity. This one and the two short wrappers further down
     * always add an isMine entry, which may be null. The (activity, petId, back) overload adds no
     * isMine key at all, so the target sees either a missing key or a null value depending on the
     * entry used.
     */
    public static void showPetFileDetailActivity(BaseActivity activity, long petId,
            Boolean isMine, ActivityResultCallback back) {
        CommonIntent intent = new CommonIntent(activity, PetFileDetailActivity.class);
        intent.addParam("petId", petId);
        intent.addParam("isMine", isMine);
        intent.startActivity4Result(back);
    }

    public static void showPetFileDetailActivity(BaseActivity activity, long petId,
            ActivityResultCallback back) {
        CommonIntent intent = new CommonIntent(activity, PetFileDetailActivity.class);
        intent.addParam("petId", petId);
        intent.startActivity4Result(back);
    }

    /**
     * Sends the health list as a JsonNode together with isMine; the screen's result comes back
     * through back.
     */
    public static void showPetFileDetailHealthPetboListActivity(BaseActivity activity,
            Boolean isMine, JsonNode healthPetboList, ActivityResultCallback back) {
        CommonIntent intent = new CommonIntent(activity, PetFileDetailHealthPetboListActivity.class);
        intent.addParam("isMine", isMine);
        intent.addParam("healthPetboList", healthPetboList);
        intent.startActivity4Result(back);
    }

    public static void showPetFileDetailActivity(BaseActivity activity, long petId,
            Boolean isMine) {
        showPetFileDetailActivity(activity, petId, isMine, null);
    }

    /**
     * Passes null for both isMine and the callback, so isMine is added with a null value rather
     * than left out.
     */
    public static void showPetFileDetailActivity(BaseActivity activity, long petId) {
        showPetFileDetailActivity(activity, petId, null, null);
    }

    public static void showMyCollectionActivity(BaseActivity activity) {
        activity.startActivity(new Intent(activity, MyCollectionActivity.class));
    }

    /**
     * unreadCount goes in with putExtra, not addParam, under "unreadCount". The push-message
     * screens further down use the same key and the same call, so all of these screens receive the
     * count the same way.
     */
    public static void showStationLettersListActivity(BaseActivity activity, int unreadCount,
            ActivityResultCallback callback) {
        CommonIntent intent = new CommonIntent(activity, StationLettersListActivity.class);
        intent.putExtra("unreadCount", unreadCount);
        intent.startActivity4Result(callback);
    }

    public static void showSettingActivity(BaseActivity activity) {
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }

    /**
     * The flag is stored under "forceBackLogin"; BackToLoginCallback passes true, and other
     * callers choose the value.
     */
    public static void showLogin(BaseActivity activity, boolean isBackLogin) {
        CommonIntent intent = new CommonIntent(activity, LoginActivity.class);
        intent.addParam("forceBackLogin", isBackLogin);
        activity.startActivity(intent);
    }

    /**
     * Video variant: sends the shot paths and their VideoBean2 list along with the blog type,
     * method and pet id, and starts without waiting for a result. It sets none of the photo keys
     * used by the overload below.
     */
    public static void showPublishPetBlogActivity(BaseActivity activity, String[] videoPaths,
            ArrayList<VideoBean2> videoBeanList, PetboType petboType, PetboMethod petboMethod,
            long petId) {
        CommonIntent intent = new CommonIntent(activity, PublishPetBlogActivity.class);
        intent.addParam("videoPaths", videoPaths);
        intent.addParam("videoBeanList", videoBeanList);
        intent.addParam("petboType", petboType);
        intent.addParam("petboMethod", petboMethod);
        intent.addParam("petId", petId);
        intent.startActivity();
    }

    /**
     * Photo variant: sends a captured file, selected image bytes and photoMethod along with the
     * type, method and pet id, and, unlike the video variant, delivers the result to callback.
     */
    public static void showPublishPetBlogActivity(BaseActivity activity, File takePhotoFile,
            byte[] selectBitmap, PetboType petboType, PetboMethod petboMethod, int photoMethod,
            long petId, ActivityResultCallback callback) {
        CommonIntent intent = new CommonIntent(activity, PublishPetBlogActivity.class);
        intent.addParam("takePhotoFile", takePhotoFile);
        intent.addParam("selectBitmap", selectBitmap);
        intent.addParam("petboType", petboType);
        intent.addParam("petboMethod", petboMethod);
        intent.addParam("photoMethod", photoMethod);
        intent.addParam("petId", petId);
        intent.startActivity4Result(callback);
    }
    /**
     * 选择护理宠物类型
     */
    public static void showSelectHealthCareTypeActivity(BaseActivity activity, Labels healthLabel,
            long petId, ActivityResultCallback callback) {
        // Starts with BaseActivity.startActivityForResult(callback, intent) rather than
        // CommonIntent.startActivity4Result; both forms appear in this class for screens that
        // return a result.
        CommonIntent intent = new CommonIntent(activity, SelectHealthCareTypeActivity.class);
        intent.addParam("healthLabel", healthLabel);
        intent.addParam("petId", petId);
        activity.startActivityForResult(callback, intent);
    }

    /**
     * Here label is a single string, while the filter variant below sends a list of labels under
     * the same key.
     */
    public static void showSelectLabelActivity(BaseActivity activity, String label, long petId,
            ActivityResultCallback callback) {
        CommonIntent intent = new CommonIntent(activity, SelectLabelActivity.class);
        intent.addParam("label", label);
        intent.addParam("petId", petId);
        activity.startActivityForResult(callback, intent);
    }

    /**
     * The ArrayList of labels goes in with putExtra under "label", the key the single-label screen
     * also uses, but to a different target.
     */
    public static void showSelectLabel4FilterActivity(BaseActivity activity,
            ArrayList<String> label, ActivityResultCallback callback) {
        CommonIntent intent = new CommonIntent(activity, SelectLabel4FilterActivity.class);
        intent.putExtra("label", label);
        activity.startActivityForResult(callback, intent);
    }

    public static void showResetPasswordByPhoneActivity(BaseActivity activity) {
        activity.startActivity(new Intent(activity, ResetPasswordByPhoneActivity.class));
    }

    public static void showResetPasswordByEmailActivity(BaseActivity activity) {
        activity.startActivity(new Intent(activity, ResetPasswordByMailActivity.class));
    }

    /**
     * Forwards the phone number from the previous step under "phone"; the result of the code
     * screen comes back through callback.
     */
    public static void showResetPasswordByPhoneCheckSmsCodeActivity(BaseActivity activity,
            ActivityResultCallback callback, String phone) {
        CommonIntent intent = new CommonIntent(activity, ResetPasswordByPhoneCheckSmsCodeActivity.class);
        intent.addParam("phone", phone);
        activity.startActivityForResult(callback, intent);
    }

    /**
     * Forwards both account and mail; this method does not check that they belong together.
     */
    public static void showResetPasswordByMailCheckMailCodeActivity(BaseActivity activity,
            ActivityResultCallback callback, String account, String mail) {
        CommonIntent intent = new CommonIntent(activity, ResetPasswordByMailCheckMailCodeActivity.class);
        intent.addParam("account", account);
        intent.addParam("mail", mail);
        activity.startActivityForResult(callback, intent);
    }

    public static void showAccountAndSecurityActivity(BaseActivity activity) {
        activity.startActivity(new Intent(activity, AccountAndSecurityActivity.class));
    }

    public static void showModifyPasswordActivity(BaseActivity activity) {
        activity.startActivity(new Intent(activity, ModifyPassWordActivity.class));
    }

    /**
     * No extras are sent; the chosen location can reach the caller only through callback.
     */
    public static void showBaiduMapSelectLocationActivity(BaseActivity activity,
            ActivityResultCallback callback) {
        activity.startActivityForResult(callback, new Intent(activity,
                BaiduMapSelectLocationActivity.class));
    }

    public static void showRealTimeShootingActivity(BaseActivity activity) {
    }

    public static void showMyFileDetailActivity(BaseActivity activity) {
        activity.startActivity(new Intent(activity, MyFileDetailActivity.class));
    }

    public static void showMyPetFilesListActivity(BaseActivity activity) {
        activity.startActivity(new Intent(activity, MyPetFileListActivity.class));
    }

    public static void showGuidePageActivity(BaseActivity activity) {
        activity.startActivity(new Intent(activity, GuidePageActivity.class));
    }

    /**
     * Uses a plain Intent, so these are ordinary extras: the id as a long, and the nickname under
     * the key "userName".
     */
    public static void showChatActivity(BaseActivity activity, long targetUserId,
            String targetNickName, String targetHeaderUrl) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("targetUserId", targetUserId);
        intent.putExtra("userName", targetNickName);
        intent.putExtra("targetHeaderUrl", targetHeaderUrl);
        activity.startActivity(intent);
    }
    /**
     * Sends a pet summary under "pet_json". With a plain Intent this call compiles only because
     * PetFile4Chat matches one of Intent's putExtra types, such as Serializable or Parcelable.
     * None of the user extras from the other overload are set.
     */
    public static void showChatActivity(BaseActivity activity,
    		PetFile4Chat pet){
    	Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("pet_json",pet);
        activity.startActivity(intent);    	
    }

    /**
     * The key is the constant published by the target class, so both sides read and write the same
     * string.
     */
    public static void showPetFileCommentListActivity(BaseActivity activity, long petId) {
        CommonIntent intent = new CommonIntent(activity, PetFileCommentListActivity.class);
        intent.addParam(PetFileCommentListActivity.REQUEST_PET_ID_KEY, petId);
        activity.startActivity(intent);
    }

    /**
     * Sends the same three values as the blog detail screen, including the "isClickCommet" key.
     * This overload starts without a result, while the next one returns the result through back.
     */
    public static void showPetBlogCommentListActivity(BaseActivity activity, Boolean isMine,
            Boolean isClickComment, JsonNode petboJson) {
        CommonIntent intent = new CommonIntent(activity, PetBlogCommentListActivity.class);
        intent.addParam("isMine", isMine);
        intent.addParam("isClickCommet", isClickComment);
        intent.addParam("petboJson", petboJson);
        activity.startActivity(intent);
    }

    public static void showPetBlogCommentListActivity(BaseActivity activity, Boolean isMine,
            Boolean isClickComment, JsonNode petboJson, ActivityResultCallback back) {
        CommonIntent intent = new CommonIntent(activity, PetBlogCommentListActivity.class);
        intent.addParam("isMine", isMine);
        intent.addParam("isClickCommet", isClickComment);
        intent.addParam("petboJson", petboJson);
        intent.startActivity4Result(back);
    }

    /**
     * Passes only the pet id; the edit screen's result comes back through back.
     */
    public static void showEditPetFileActivity(BaseActivity activity, long petId,
            ActivityResultCallback back) {
        CommonIntent intent = new CommonIntent(activity, EditPetFileActivity.class);
        intent.addParam("petId", petId);
        intent.startActivity4Result(back);
    }

    /**
     * Sends the user id and the nickname. The nickname key is "userNickName", the same key the
     * fans and follow lists use.
     */
    public static void showUserPetFilesListActivity(BaseActivity activity, long userId,
            String userNickname) {
        CommonIntent intent = new CommonIntent(activity, UserPetFilesListActivity.class);
        intent.addParam("userId", userId);
        intent.addParam("userNickName", userNickname);
        activity.startActivity(intent);
    }

    public static void showHealthyPetsFilesList(BaseActivity activity) {
        activity.startActivity(new Intent(activity, HealthyPetsFilesList.class));
    }

    public static void showComplainActivity(BaseActivity activity) {
        activity.startActivity(new Intent(activity, ComplainActivity.class));
    }

    public static void showSearchActivity(BaseActivity activity) {
        activity.startActivity(new Intent(activity, SearchActivity.class));
    }

    /**
     * The long type goes under "breedCode" and text under "breedName". Two other overloads open
     * the same result screen with address, petType or purpose keys, so each entry fills a
     * different set of keys.
     */
    public static void showSearchPetFileResultList(BaseActivity activity, String keyword,
            long type, String text) {
        Intent intent = new Intent(activity, SearchPetFileResultListActivity.class);
        intent.putExtra("keyword", keyword);
        intent.putExtra("breedCode", type);
        intent.putExtra("breedName", text);
        activity.startActivity(intent);
    }

    /**
     * The search text goes under the singular key "keyWord".
     */
    public static void showSerchUserResultListActivity(BaseActivity activity, String keyWords) {
        Intent intent = new Intent(activity, SearchUserResultListActivity.class);
        intent.putExtra("keyWord", keyWords);
        activity.startActivity(intent);
    }

    public static void showReportUserActivity(BaseActivity activity, long userId) {
        CommonIntent intent = new CommonIntent(activity, ReportUserActivity.class);
        intent.addParam("userId", userId);
        activity.startActivity(intent);
    }

    public static void showReportPetFileActivity(BaseActivity activity, long petId) {
        CommonIntent intent = new CommonIntent(activity, ReportPetFileActivity.class);
        intent.addParam("petId", petId);
        activity.startActivity(intent);
    }

    /**
     * userId is a boxed Long here, so a null value can be handed to addParam, unlike the screens
     * that take a primitive long.
     */
    public static void showFansListActivity(BaseActivity activity, Long userId, String userNickname) {
        CommonIntent intent = new CommonIntent(activity, FansListActivity.class);
        intent.addParam("userId", userId);
        intent.addParam("userNickName", userNickname);
        activity.startActivity(intent);
    }

    /**
     * Uses the same keys and parameter types as the fans list.
     */
    public static void showFollowListActivity(BaseActivity activity, Long userId, String userNickname) {
        CommonIntent intent = new CommonIntent(activity, FollowListActivity.class);
        intent.addParam("userId", userId);
        intent.addParam("userNickName", userNickname);
        activity.startActivity(intent);
    }

    public static void showBrowsingRecordActivity(BaseActivity activity) {
        activity.startActivity((new Intent(activity, BrowsingRecordActivity.class)));
    }

    public static void showAboutUsActivity(BaseActivity activity) {
        activity.startActivity((new Intent(activity, AboutUsActivity.class)));
    }

    public static void showBusinessCooperationActivity(BaseActivity activity) {
        activity.startActivity(new Intent(activity, BusinessCooperationActivity.class));
    }

    /**
     * Starts the comments list for a result through callback and adds no extras to the intent.
     */
    public static void showMyCommentsListActivity(BaseActivity activity, int unreadCount,
            ActivityResultCallback callback) {
        CommonIntent intent = new CommonIntent(activity, MyCommentsListActivity.class);
        intent.startActivity4Result(callback);
    }

    public static void showGalleryActivity(BaseActivity activity) {
        activity.startActivity(new Intent(activity, GalleryActivity.class));
    }

    /**
     * Sends the same type, method and pet id that the publish screen receives, and starts without
     * a result callback.
     */
    public static void showVideoShotActivity(BaseActivity activity, PetboType petboType,
            PetboMethod petboMethod, long petId) {
        CommonIntent intent = new CommonIntent(activity, VideoShotActivity.class);
        intent.addParam("petboType", petboType);
        intent.addParam("petboMethod", petboMethod);
        intent.addParam("petId", petId);
        intent.startActivity();
    }

    /**
     * Opens the type picker bare, with no current type or breed and no callback.
     * showSelectPetTypeActivity opens the same screen for a result with both values.
     */
    public static void showPetClassificationActivity(BaseActivity activity) {
        activity.startActivity(new Intent(activity, SelectPetTypeActivity.class));
    }

    /**
     * Opens the purpose picker with no preselected purpose or price; showSelectPetPurposeActivity
     * opens the same screen with both.
     */
    public static void showPetPurposeActivity(BaseActivity activity, ActivityResultCallback callback) {
        activity.startActivityForResult(callback, new CommonIntent(activity,
                SelectPetPurposeActivity.class));
    }

    /**
     * duration goes in as a long and breakPosition as an int under "position". The screen's result
     * returns through callback.
     */
    public static void showFullVideoActivity(BaseActivity activity, ActivityResultCallback callback,
            String url, long duration, int breakPosition) {
        CommonIntent intent = new CommonIntent(activity, FullVideoActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("duration", duration);
        intent.putExtra("position", breakPosition);
        activity.startActivityForResult(callback, intent);
    }

    /**
     * 我宠档案 编辑描述
     */
    public static void showMyFileEditDescriptionActivity(BaseActivity activity,
            ActivityResultCallback callback) {
        // Each my-file edit screen in this group is started with no extras, so any edited value
        // can reach the caller only through callback.
        activity.startActivityForResult(callback,
                new CommonIntent(activity, MyFileModifyDescriptionActivity.class));
    }

    public static void showMyFileEditGenderActivity(BaseActivity activity,
            ActivityResultCallback callback) {
        activity.startActivityForResult(callback, new CommonIntent(activity,
                MyFileModifyGenderActivity.class));
    }

    public static void showMyFileModifyNickNameActivity(BaseActivity activity,
            ActivityResultCallback callback) {
        activity.startActivityForResult(callback, new CommonIntent(activity,
                MyFileModifyNickNameActivity.class));
    }

    /**
     * Single-image viewer with a title; the multi-image viewer is opened by showImagesActivitiy.
     */
    public static void showImageActivity(BaseActivity activity, String title, ImageDownloadAttach image) {
        CommonIntent intent = new CommonIntent(activity, ImageActivity.class);
        intent.addParam("title", title);
        intent.addParam("image", image);
        activity.startActivity(intent);
    }

    public static void showMyFileModifyHeaderActivity(BaseActivity activity,
            ActivityResultCallback callback) {
        activity.startActivityForResult(callback, new CommonIntent(activity,
                MyFileModifyHeaderActivity.class));
    }

    public static void showMyFileModifyAddressActivity(BaseActivity activity,
            ActivityResultCallback callback) {
        activity.startActivityForResult(callback, new CommonIntent(activity,
                MyFileModifyAddressActivity.class));
    }

    public static void showMyFileModifyContactActivity(BaseActivity activity,
            ActivityResultCallback callback) {
        activity.startActivityForResult(callback, new CommonIntent(activity,
                MyFileModifyContactInfoActivity.class));
    }

    /**
     * path names the image to crop; the outcome returns through callback.
     */
    public static void showClipImageActivity(BaseActivity activity,
            ActivityResultCallback callback, String path) {
        CommonIntent intent = new CommonIntent(activity, ClipImageActivity.class);
        intent.addParam("path", path);
        activity.startActivityForResult(callback, intent);

    }

    /**
     * Two entries open WapActivity, both with a title: this one sends a ready url under "url", the
     * next sends a NetworkRequest under "request".
     */
    public static void showWapActivity(BaseActivity activity, String title, String url) {
        CommonIntent intent = new CommonIntent(activity, WapActivity.class);
        intent.addParam("title", title);
        intent.addParam("url", url);
        activity.startActivity(intent);

    }

    public static void showWapActivity(BaseActivity activity, String title, NetworkRequest request) {
        CommonIntent intent = new CommonIntent(activity, WapActivity.class);
        intent.addParam("title", title);
        intent.addParam("request", request);
        activity.startActivity(intent);
    }

    /**
     * The current address goes under the key "request", the same string WapActivity receives for a
     * NetworkRequest; the keys belong to different target screens.
     */
    public static void showSelectAddressActivity(BaseActivity activity,
            ActivityResultCallback callback, Address addressInfo) {
        CommonIntent intent = new CommonIntent(activity, SelectAddressActivity.class);
        intent.addParam("request", addressInfo);
        activity.startActivityForResult(callback, intent);
    }

    /**
     * All share data goes in as plain extras. shareType is an int whose values this class does not
     * define.
     */
    public static void showSharePreviewActivity(BaseActivity activity, int shareType,
            String text, String imageUrl, String webUrl, String title) {
        CommonIntent intent = new CommonIntent(activity, SharePreviewActivity.class);
        intent.putExtra("shareType", shareType);
        intent.putExtra("shareContent", text);
        intent.putExtra("imageUrl", imageUrl);
        intent.putExtra("webUrl", webUrl);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    /**
     * Uses the same key and address as showSelectAddressActivity but opens the filter picker.
     */
    public static void showSelectAddress4FilterActivity(BaseActivity activity,
            ActivityResultCallback callback, Address addressInfo) {
        CommonIntent intent = new CommonIntent(activity, SelectAddress4FilterActivity.class);
        intent.addParam("request", addressInfo);
        activity.startActivityForResult(callback, intent);
    }

    /**
     * 显示绑定邮箱首页
     * 
     * @param activity
     * @param callback
     */
    public static void showBindMailStatusActivity(BaseActivity activity,
            ActivityResultCallback callback) {
        // Every mail-binding step in this group is started for a result through callback, unlike
        // the phone-binding steps further down.
        activity.startActivityForResult(callback,
                new CommonIntent(activity, BindMailStatusActivity.class));
    }

    /**
     * 显示绑定邮箱页面
     * 
     * @param activity
     * @param callback
     */
    public static void showBindMailActivity(BaseActivity activity, ActivityResultCallback callback) {
        activity.startActivityForResult(callback, new CommonIntent(activity, BindMailActivity.class));
    }

    /**
     * 根据原邮箱修改邮箱页面 显示输入原邮箱的验证码
     * 
     * @param activity
     * @param callback
     */
    public static void showBindMailModifyByOldMailActivity(BaseActivity activity,
            ActivityResultCallback callback) {
        activity.startActivityForResult(callback, new CommonIntent(activity,
                BindMailModifyByOldMailActivity.class));
    }

    /**
     * 根据原邮箱修改邮箱页面 输入验证码
     * 
     * @param activity
     * @param callback
     */
    public static void showBindMailModifyByOldMailCheckCodeActivity(BaseActivity activity,
            String mail, String oldMailCode, ActivityResultCallback callback) {
        // Carries the mail and the code from the old-mail step forward to the next screen.
        CommonIntent intent = new CommonIntent(activity,
                BindMailModifyByOldMailCheckCodeActivity.class);
        intent.addParam("mail", mail); // 邮箱
        intent.addParam("oldMailCode", oldMailCode); // 原邮箱的验证码
        activity.startActivityForResult(callback, intent);
    }

    /**
     * 验证手机 页面
     * 
     * @param activity
     * @param callback
     */
    public static void showBindMailModifyByPhoneActivity(BaseActivity activity,
            ActivityResultCallback callback) {
        activity.startActivityForResult(callback, new CommonIntent(activity,
                BindMailModifyByPhoneActivity.class));
    }

    public static void showBindMailModifyByPhoneCheckCodeActivity(BaseActivity activity,
            String mail, String smsCode, ActivityResultCallback callback) {
        // Carries the mail and the SMS code from the phone step forward under "mail" and
        // "smsCode".
        CommonIntent intent = new CommonIntent(activity, BindMailModifyByPhoneCheckCodeActivity.class);
        intent.addParam("mail", mail);
        intent.addParam("smsCode", smsCode);
        activity.startActivityForResult(callback, intent);
    }

    /**
     * 显示 绑定手机页面
     * 
     * @param activity
     */
    public static void showBindPhoneStatusActivity(BaseActivity activity) {
        // The phone-binding steps below start with no callback, so nothing is returned to the
        // caller.
        activity.startActivity(new CommonIntent(activity, BindPhoneStatusActivity.class));
    }

    /**
     * 根据老手机修改手机号
     * 
     * @param activity
     */
    public static void showBindPhoneModifyByOldPhoneActivity(BaseActivity activity) {
        activity.startActivity(new CommonIntent(activity, BindPhoneModifyByOldPhoneActivity.class));
    }

    /**
     * 验证老手机的验证码的页面
     * 
     * @param activity
     */
    public static void showBindPhoneModifyByOldPhoneCheckCodeActivity(BaseActivity activity,
            String phone, String smsCode) {
        // Sends the phone under "phone" and the code under "smsCode"; the mail-based variant uses
        // the key "mailCode" instead.
        CommonIntent intent = new CommonIntent(activity, BindPhoneModifyByOldPhoneCheckCodeActivity.class);
        intent.addParam("phone", phone);
        intent.addParam("smsCode", smsCode);
        activity.startActivity(intent);
    }

    /**
     * 根据邮箱认证修改手机号
     * 
     * @param activity
     */
    public static void showBindPhoneModifyByMailActivity(BaseActivity activity) {
        activity.startActivity(new CommonIntent(activity, BindPhoneModifyByMailActivity.class));
    }

    /**
     * 验证邮箱的验证码的页面
     * 
     * @param activity
     */
    public static void showBindPhoneModifyByMailCheckCodeActivity(BaseActivity activity,
            String phone, String mailCode) {
        CommonIntent intent = new CommonIntent(activity, BindPhoneModifyByMailCheckCodeActivity.class);
        intent.addParam("phone", phone);
        intent.addParam("mailCode", mailCode);
        activity.startActivity(intent);
    }

    /**
     * 更换宠物头像
     * 
     * @param activity
     * @param callback
     * @param uploadImage
     */
    public static void showPetFileModifyHeaderActivity(BaseActivity activity,
            ActivityResultCallback callback, ImageUploadAttach uploadImage) {
        // Three overloads open the header screen: with an upload attachment under "uploadImage",
        // with a download attachment under "downloadImage", or with neither. At most one of these
        // keys is set per launch.
        CommonIntent intent = new CommonIntent(activity, PetFileModifyHeaderActivity.class);
        intent.addParam("uploadImage", uploadImage);
        activity.startActivityForResult(callback, intent);
    }

    public static void showPetFileModifyHeaderActivity(BaseActivity activity,
            ActivityResultCallback callback) {
        activity.startActivityForResult(callback, new CommonIntent(activity,
                PetFileModifyHeaderActivity.class));
    }

    /**
     * 设置宠物头像
     * 
     * @param activity
     * @param callback
     * @param downloadImage
     */
    public static void showPetFileModifyHeaderActivity(BaseActivity activity,
            ActivityResultCallback callback, ImageDownloadAttach downloadImage) {
        CommonIntent intent = new CommonIntent(activity, PetFileModifyHeaderActivity.class);
        intent.addParam("downloadImage", downloadImage);
        activity.startActivityForResult(callback, intent);
    }

    /**
     * @param activity
     * @param callback
     * @param purpose
     * @param currentPeriodPrice
     */
    public static void showSelectPetPurposeActivity(BaseActivity activity,
            ActivityResultCallback callback, PetPurpose purpose, double currentPeriodPrice) {
        // Sends the current purpose and the double currentPeriodPrice under "price".
        CommonIntent intent = new CommonIntent(activity, SelectPetPurposeActivity.class);
        intent.addParam("purpose", purpose);
        intent.addParam("price", currentPeriodPrice);
        activity.startActivityForResult(callback, intent);

    }

    /**
     * @param activity
     * @param callback
     * @param purpose
     */
    public static void showSelectPetPurpose4FilterActivity(BaseActivity activity,
            ActivityResultCallback callback, PetPurpose purpose) {
        // The filter variant carries only the purpose, no price.
        CommonIntent intent = new CommonIntent(activity, SelectPetPurpose4FilterActivity.class);
        intent.addParam("purpose", purpose);
        activity.startActivityForResult(callback, intent);
    }

    // 选择宠物类型，种类
    public static void showSelectPetTypeActivity(BaseActivity activity,
            ActivityResultCallback callback, PetType type, PetBreed breed) {
        // Sends the current type and breed under "type" and "breed" to the picker started for a
        // result.
        CommonIntent intent = new CommonIntent(activity, SelectPetTypeActivity.class);
        intent.addParam("type", type);
        intent.addParam("breed", breed);
        activity.startActivityForResult(callback, intent);
    }

    /**
     * @param activity
     * @param callback
     * @param type
     * @param breed
     */
    public static void showSelectPetType4FilterActivity(BaseActivity activity,
            ActivityResultCallback callback, PetType type, PetBreed breed) {
        // Uses the same keys as showSelectPetTypeActivity but for the filter picker.
        CommonIntent intent = new CommonIntent(activity, SelectPetType4FilterActivity.class);
        intent.addParam("type", type);
        intent.addParam("breed", breed);
        activity.startActivityForResult(callback, intent);
    }

    /**
     * 收集情况
     * 
     * @param activity
     */
    public static void showPushMessagesCollectionSituactionActivity(BaseActivity activity,
            int unreadCount, ActivityResultCallback callback) {
        // Each push-message screen in this group gets its count under "unreadCount" and returns
        // its result through callback, matching the station-letters entry.
        CommonIntent intent = new CommonIntent(activity, PushMessagesCollectionSituactionActivity.class);
        intent.putExtra("unreadCount", unreadCount);
        intent.startActivity4Result(callback);
    }

    /**
     * 关注
     * 
     * @param activity
     */
    public static void showPushMessagesFollowActivity(BaseActivity activity, int unreadCount,
            ActivityResultCallback callback) {
        CommonIntent intent = new CommonIntent(activity, PushMessagesFollowActivity.class);
        intent.putExtra("unreadCount", unreadCount);
        intent.startActivity4Result(callback);
    }

    /**
     * 宠物动态
     * 
     * @param activity
     */
    public static void showPushMessagesPetStatusActivity(BaseActivity activity, int unreadCount,
            ActivityResultCallback callback) {
        CommonIntent intent = new CommonIntent(activity, PushMessagesPetStatusActivity.class);
        intent.putExtra("unreadCount", unreadCount);
        intent.startActivity4Result(callback);
    }

    /**
     * 有人赞
     * 
     * @param activity
     */
    public static void showPushMessagesLikeActivity(BaseActivity activity, int unreadCount,
            ActivityResultCallback callback) {
        CommonIntent intent = new CommonIntent(activity, PushMessagesLikeActivity.class);
        intent.putExtra("unreadCount", unreadCount);
        intent.startActivity4Result(callback);
    }

    /**
     * 有人踩
     * 
     * @param activity
     */
    public static void showPushMessagesUnlikeAcitivity(BaseActivity activity, int unreadCount,
            ActivityResultCallback callback) {
        CommonIntent intent = new CommonIntent(activity, PushMessagesUnlikeAcitivity.class);
        intent.putExtra("unreadCount", unreadCount);
        intent.startActivity4Result(callback);
    }

    /**
     * 有人收藏
     * 
     * @param activity
     */
    public static void showPushMessagesCollectActivity(BaseActivity activity, int unreadCount,
            ActivityResultCallback callback) {
        CommonIntent intent = new CommonIntent(activity, PushMessagesCollectActivity.class);
        intent.putExtra("unreadCount", unreadCount);
        intent.startActivity4Result(callback);
    }

    /**
     * 平台活动
     * 
     * @param activity
     */
    public static void showPushMessagesActivityActivity(BaseActivity activity) {
    }

    /**
     * 检查更新
     * 
     * @param activity
     */
    public static void showCheckUpdateActivity(BaseActivity activity) {
        activity.startActivity(new CommonIntent(activity, CheckUpdateActivity.class));
    }

    /**
     * 平台消息
     * 
     * @param activity
     */
    public static void showPushMessagesPlatformActivity(BaseActivity activity, int unreadCount,
            ActivityResultCallback callback) {
        CommonIntent intent = new CommonIntent(activity, PushMessagesPlatformActivity.class);
        intent.putExtra("unreadCount", unreadCount);
        intent.startActivity4Result(callback);
    }

    /**
     * The title goes under "title"; the picker's result returns through callback.
     */
    public static void showSelectMyPetActivity(BaseActivity activity, String title,
            ActivityResultCallback callback) {
        CommonIntent intent = new CommonIntent(activity, SelectMyPetActivity.class);
        intent.addParam("title", title);
        intent.startActivity4Result(callback);
    }

    /**
     * 举报成功
     * 
     * @param activity
     */
    public static void showReportSuccessActivity(BaseActivity activity) {
        // Built and started straight from the intent, with no extras and no callback.
        new CommonIntent(activity, ReportSuccessActivity.class).startActivity();
    }

    /**
     * 扫描界面
     * 
     * @param activity
     */
    public static void showCaptureActivity(BaseActivity activity) {
        new CommonIntent(activity, CaptureActivity.class).startActivity();
    }

    public static void showImagesActivitiy(BaseActivity context,
            List<ImageDownloadAttach> images, int showingIndex) {
        // showingIndex picks the image to show first; no bounds check against images happens here.
        CommonIntent intent = new CommonIntent(context, ImagesActivity.class);
        intent.addParam("images", images);
        intent.addParam("showingIndex", showingIndex);
        intent.startActivity();

    }

    /**
     * 选择位图界面
     * 
     * @param context
     * @param images
     * @param showingIndex
     * @param selectedIndexs
     * @param callback
     */
    public static void showSelectBitmapsActivity(BaseActivity context, String title,
            List<File> images, int showingIndex, HashSet<Integer> selectedIndexs,
            ActivityResultCallback callback) {
        // Sends the file list, the starting index, the set of indices already selected and a
        // title; the result comes back through callback.
        CommonIntent intent = new CommonIntent(context, SelectBitmapsActivity.class);
        intent.addParam("images", images);
        intent.addParam("showingIndex", showingIndex);
        intent.addParam("selectedIndexs", selectedIndexs);
        intent.addParam("title", title);
        intent.startActivity4Result(callback);
    }

    /**
     * 宠物档案筛选界面
     * 
     * @param context
     * @param callback
     * @param selectedSortId
     * @param filterPetType
     * @param filterPetBreed
     * @param filterAddress
     * @param filterPetPurpose
     * @param filterPetLabels
     */
    public static void showFilterPetFilesListActivity(BaseActivity context,
            ActivityResultCallback callback, int selectedSortId, PetType filterPetType,
            PetBreed filterPetBreed, Address filterAddress, PetPurpose filterPetPurpose,
            ArrayList<String> filterPetLabels) {
        // Sends the current sort id under "order" and each filter value under its own key. No
        // value is checked here, so whatever the caller holds, null included, is passed on.
        CommonIntent intent = new CommonIntent(context, FilterPetFilesListActivity.class);
        intent.putExtra("order", selectedSortId);
        intent.putExtra("petType", filterPetType);
        intent.putExtra("petBreed", filterPetBreed);
        intent.putExtra("petAddress", filterAddress);
        intent.putExtra("petPurpose", filterPetPurpose);
        intent.putExtra("petLabel", filterPetLabels);
        intent.startActivity4Result(callback);
    }

    /**
     * 按地址和宠物类型筛选的结果页
     * 
     * @param activity
     * @param filterAddress
     * @param filterPetType
     */
    public static void showSearchPetFileResultList(BaseActivity activity, Address filterAddress,
            PetType filterPetType) {
        // Address-and-type entry; it sets neither the keyword nor the breed keys.
        CommonIntent intent = new CommonIntent(activity,
                SearchPetFileResultListActivity.class);
        intent.putExtra("address", filterAddress);
        intent.putExtra("petType", filterPetType);
        activity.startActivity(intent);
    }
    
    /**按宠物用途筛选的结果页
     * @param activity
     * @param filterPetPurpose
     */
    public static void showSearchPetFileResultList(BaseSegmentActivity activity,
            PetPurpose filterPetPurpose) {
        // Purpose-only entry, taking a BaseSegmentActivity rather than a BaseActivity.
        CommonIntent intent = new CommonIntent(activity,
                SearchPetFileResultListActivity.class);
        intent.putExtra("purpose", filterPetPurpose);
        activity.startActivity(intent);
    }
    
    /**
     * 优质宠物档案界面
     * @param context
     */
    public static void showQualityPetFileListActivity(BaseSegmentActivity context){
    	
    	// Starts the quality list with no extras and no callback.
    	context.startActivity(new CommonIntent(context, QualityPetFileListActivity.class));
    }

}
