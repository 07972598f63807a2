/*
 * Builds client requests to the server as NetworkRequest objects, with one static factory per
 * endpoint, and composes two page addresses from the configured host. Each factory creates a POST
 * request for a fixed path and copies its arguments into named parameters with addParams. Uploads
 * are attached with addfile or addMultiFile. Lookup and list queries call setCache, and the paged
 * lists do so only when start is 0. Nothing here sends a request or keeps state between calls, and
 * the numbered step flows for reset, rebind, bind and register rely on callers to issue the steps
 * in order. The nested enum names server environments and resolves each base address, which a
 * system property can override.
 */
package com.fenvivex.network;

import android.graphics.Bitmap;

import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.Address;
import com.fenvivex.datamodel.AddressCode;
import com.fenvivex.datamodel.AddressDesc;
import com.fenvivex.datamodel.AddressInfo;
import com.fenvivex.datamodel.ImageUploadAttach;
import com.fenvivex.datamodel.Location;
import com.fenvivex.datamodel.LocationInfo;
import com.fenvivex.datamodel.VideoUploadAttach;
import com.fenvivex.network.enumtype.UserGender;
import com.fenvivex.network.request.NetworkRequest;
import com.fenvivex.network.request.NetworkRequest.RequestMethod;
import com.fenvivex.util.Logger;
import com.fenvivex.util.TextUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields, so each factory returns a new, independent request that depends only on its
 * arguments; the two URL builders also read Properties.getHost on every call.
 */
public class RequestFactory {
    /**
     * Concatenates the host, "/buypage", "/" and the id, so a host of H and a petId of 42 give
     * H/buypage/42. String.valueOf turns a null host into the text "null" rather than throwing.
     * Nothing is escaped, and a host ending in a slash produces a doubled slash.
     */
    public static final String buyPageUrl(long petId) {
	return new StringBuilder(String.valueOf(Properties.getHost())).append("/buypage").append("/").append(petId).toString();
    }

    /**
     * Uses the same host-prefix pattern as buyPageUrl, but with a fixed page path and no id. The
     * host is read again on each call, so a change to it shows up on the next call.
     */
    public static final String myOrderUrl() {
	return new StringBuilder(String.valueOf(Properties.getHost())).append("/share/myorder.html").toString();
    }

    /**
     * Paged list where start is the offset and max is the page size; both are sent unchanged and
     * neither is range-checked.
     */
    public static final NetworkRequest recommendUsersRequest(int start, int max) {
	NetworkRequest request = new NetworkRequest("/User/Recommend", RequestMethod.POST);
	request.addParams("start", start);
	request.addParams("max", max);
	// Only the first page is flagged with setCache. With max 20, the call for start 0 is flagged
	// and the call for start 20 is not. Every other paged factory in this class with this same
	// check follows the same first-page rule.
	if (start == 0) {
	    request.setCache();
	}
	return request;
    }

    /**
     * Has the same offset and page-size shape and the same first-page rule as
     * recommendUsersRequest, but uses a different path.
     */
    public static final NetworkRequest petboCircleRequest(int start, int max) {
	NetworkRequest request = new NetworkRequest("/Platform/PetboCircle", RequestMethod.POST);
	request.addParams("start", start);
	request.addParams("max", max);
	if (start == 0) {
	    request.setCache();
	}
	return request;
    }

    /**
     * The id is sent unchanged, with no check for zero or negative values; unlikePetRequest
     * differs from this only by its path.
     */
    public static final NetworkRequest likePetRequest(long petId) {
	NetworkRequest request = new NetworkRequest("/Pet/Like", RequestMethod.POST);
	request.addParams("petId", petId);
	return request;
    }

    /**
     * Counterpart of likePetRequest; callers pick between the two, because neither reads the
     * current like state.
     */
    public static final NetworkRequest unlikePetRequest(long petId) {
	NetworkRequest request = new NetworkRequest("/Pet/Unlike", RequestMethod.POST);
	request.addParams("petId", petId);
	return request;
    }

    /**
     * Content is free text and is passed on without a null or blank check, so any validation must
     * happen before this call.
     */
    public static final NetworkRequest reportPetRequest(long petId, String content) {
	NetworkRequest request = new NetworkRequest("/Pet/Report", RequestMethod.POST);
	request.addParams("petId", petId);
	request.addParams("content", content);
	return request;
    }

    /**
     * Takes only the id; deleteCollectionRequest undoes this call through a separate path with the
     * same single parameter.
     */
    public static final NetworkRequest collectPetRequest(long petId) {
	NetworkRequest request = new NetworkRequest("/Pet/Collect", RequestMethod.POST);
	request.addParams("petId", petId);
	return request;
    }

    /**
     * Sends the account password in clear form alongside the id, under the key "userPassword". The
     * server can therefore confirm the owner before deleting.
     */
    public static final NetworkRequest deletePetRequest(long petId, String userPassword) {
	NetworkRequest request = new NetworkRequest("/Pet/Delete", RequestMethod.POST);
	request.addParams("petId", petId);
	request.addParams("userPassword", userPassword);
	return request;
    }

    /**
     * Takes the same single parameter as collectPetRequest but targets the delete path.
     */
    public static final NetworkRequest deleteCollectionRequest(long petId) {
	NetworkRequest request = new NetworkRequest("/Pet/DeleteCollection", RequestMethod.POST);
	request.addParams("petId", petId);
	return request;
    }

    /**
     * Always sends a constant "type" of 2 ahead of the paging values, and callers cannot change
     * it. Paging follows the first-page rule.
     */
    public static final NetworkRequest queryPetsRequest(int start, int max) {
	NetworkRequest request = new NetworkRequest("/Pet/Query", RequestMethod.POST);
	request.addParams("type", 2);
	request.addParams("start", start);
	request.addParams("max", max);
	if (start == 0) {
	    request.setCache();
	}
	return request;
    }

    /**
     * Takes no parameters and is always flagged with setCache, so every call gets the flag, not
     * just the first one.
     */
    public static final NetworkRequest homePlatformRequest() {
	NetworkRequest request = new NetworkRequest("/Platform/Home", RequestMethod.POST);
	request.setCache();
	return request;
    }

    /**
     * Comment ids travel as strings, while pet ids are longs; a reply needs only the parent
     * comment id and the text.
     */
    public static final NetworkRequest replyCommentRequest(String commentId, String content) {
	NetworkRequest request = new NetworkRequest("/Pet/ReplyComment", RequestMethod.POST);
	request.addParams("commentId", commentId);
	request.addParams("content", content);
	return request;
    }

    /**
     * Identifies the comment by its string id only; the pet is not sent.
     */
    public static final NetworkRequest deleteCommentRequest(String commentId) {
	NetworkRequest request = new NetworkRequest("/Pet/DeleteComment", RequestMethod.POST);
	request.addParams("commentId", commentId);
	return request;
    }

    /**
     * Adds a top-level comment to a pet. Replies to an existing comment go through
     * replyCommentRequest instead.
     */
    public static final NetworkRequest commentPetRequest(long petId, String content) {
	NetworkRequest request = new NetworkRequest("/Pet/Comment", RequestMethod.POST);
	request.addParams("petId", petId);
	request.addParams("content", content);
	return request;
    }

    /**
     * Pages through one pet's comments; only the request with start 0 is flagged with setCache.
     */
    public static final NetworkRequest petCommentsRequest(long petId, int start, int max) {
	NetworkRequest request = new NetworkRequest("/Pet/Comments", RequestMethod.POST);
	request.addParams("petId", petId);
	request.addParams("start", start);
	request.addParams("max", max);
	if (start == 0) {
	    request.setCache();
	}
	return request;
    }

    /**
     * Takes the password first and the id second, the reverse of deletePetRequest. Both values are
     * sent unchanged.
     */
    public static final NetworkRequest deletePetboRequest(String userPassword, long petboId) {
	NetworkRequest request = new NetworkRequest("/Petbo/Delete", RequestMethod.POST);
	request.addParams("userPassword", userPassword);
	request.addParams("petboId", petboId);
	return request;
    }

    /**
     * Sends one id to the unlike path; likePetboRequest is the matching counterpart.
     */
    public static final NetworkRequest unlikePetboRequest(long petboId) {
	NetworkRequest request = new NetworkRequest("/Petbo/Unlike", RequestMethod.POST);
	request.addParams("petboId", petboId);
	return request;
    }

    /**
     * Differs from unlikePetboRequest only by its path.
     */
    public static final NetworkRequest likePetboRequest(long petboId) {
	NetworkRequest request = new NetworkRequest("/Petbo/Like", RequestMethod.POST);
	request.addParams("petboId", petboId);
	return request;
    }

    /**
     * Uses the same string comment id as deleteCommentRequest, but on the petbo path.
     */
    public static final NetworkRequest deletePetboCommentRequest(String commentId) {
	NetworkRequest request = new NetworkRequest("/Petbo/DeleteComment", RequestMethod.POST);
	request.addParams("commentId", commentId);
	return request;
    }

    /**
     * Takes the same argument shape as replyCommentRequest, but on the petbo path.
     */
    public static final NetworkRequest replyPetboCommentRequest(String commentId, String content) {
	NetworkRequest request = new NetworkRequest("/Petbo/ReplyComment", RequestMethod.POST);
	request.addParams("commentId", commentId);
	request.addParams("content", content);
	return request;
    }

    /**
     * Pages through one petbo's comments under the first-page rule.
     */
    public static final NetworkRequest petboCommentsRequest(long petboId, int start, int max) {
	NetworkRequest request = new NetworkRequest("/Petbo/Comments", RequestMethod.POST);
	request.addParams("petboId", petboId);
	request.addParams("start", start);
	request.addParams("max", max);
	if (start == 0) {
	    request.setCache();
	}
	return request;
    }

    /**
     * Adds a top-level comment on a petbo; replies go through replyPetboCommentRequest.
     */
    public static final NetworkRequest commentPetboRequest(long petboId, String content) {
	NetworkRequest request = new NetworkRequest("/Petbo/Comment", RequestMethod.POST);
	request.addParams("petboId", petboId);
	request.addParams("content", content);
	return request;
    }

    /**
     * Takes no parameters and is flagged with setCache on every call.
     */
    public static final NetworkRequest advertisementsRequest() {
	NetworkRequest request = new NetworkRequest("/Platform/Advertisements", RequestMethod.POST);
	request.setCache();
	return request;
    }

    /**
     * Shares its path with petboLabelRequest and adds a keyword. The keyword is sent even when
     * null or empty, because there is no blank check here.
     */
    public static final NetworkRequest petboLabelSearchRequest(String keyword, int start, int max) {
	NetworkRequest request = new NetworkRequest("/Petbo/Label", RequestMethod.POST);
	request.addParams("keyword", keyword);
	request.addParams("start", start);
	request.addParams("max", max);
	if (start == 0) {
	    request.setCache();
	}
	return request;
    }

    /**
     * Uses the same path as petboLabelSearchRequest but sends no keyword, only paging under the
     * first-page rule.
     */
    public static final NetworkRequest petboLabelRequest(int start, int max) {
	NetworkRequest request = new NetworkRequest("/Petbo/Label", RequestMethod.POST);
	request.addParams("start", start);
	request.addParams("max", max);
	if (start == 0) {
	    request.setCache();
	}
	return request;
    }

    /**
     * Filters by pet and type, then pages. The type, start and max values are logged at info level
     * under one fixed tag before the cache flag is decided, and petId is not logged.
     */
    public static final NetworkRequest petbosRequest(long petId, int petboType, int start, int max) {
	NetworkRequest request = new NetworkRequest("/Petbo/Petbos", RequestMethod.POST);
	request.addParams("petId", petId);
	request.addParams("petboType", petboType);
	request.addParams("start", start);
	request.addParams("max", max);
	Logger.i("查询宠博", "查询宠博");
	Logger.i("查询宠博", "查询宠博petboType" + petboType);
	Logger.i("查询宠博", "查询宠博start" + start);
	Logger.i("查询宠博", "查询宠博max" + max);
	if (start == 0) {
	    request.setCache();
	}
	return request;
    }

    /**
     * Sends only the pet id and is flagged with setCache every time, not just for a first page.
     */
    public static final NetworkRequest petboHealthLabelRequest(long petId) {
	NetworkRequest request = new NetworkRequest("/Petbo/HealthLabel", RequestMethod.POST);
	request.addParams("petId", petId);
	request.setCache();
	return request;
    }

    /**
     * Attaches one video and one screenshot but no photo list, then sends coordinates as doubles,
     * the address parts and the health label as both text and code. Null attachments and strings
     * are handed to addfile and addParams without checks.
     */
    public static final NetworkRequest createHealthPetboRequest(int petboRealTime, String petboDesc, VideoUploadAttach videoAttatch,
	    ImageUploadAttach snapshotAttatch, long petId, double longitude, double latitude, String province, String city, String district,
	    String detail, String healthLabel, int healthLabelCode) {
	NetworkRequest request = new NetworkRequest("/Petbo/CreateHealthPetbo", RequestMethod.POST);
	request.addParams("petboRealTime", petboRealTime);
	request.addParams("petboDesc", petboDesc);
	request.addfile("petboVideo", videoAttatch);
	request.addfile("petboVideoScreenshot", snapshotAttatch);
	request.addParams("petId", petId);
	request.addParams("petboLocationLongitude", longitude);
	request.addParams("petboLocationLatitude", latitude);
	request.addParams("petboAddressProvinceDesc", province);
	request.addParams("petboAddressCityDesc", city);
	request.addParams("petboAddressDistrictDesc", district);
	request.addParams("petboAddressDetail", detail);
	request.addParams("healthLabelDesc", healthLabel);
	request.addParams("healthLabelCode", healthLabelCode);
	return request;
    }

    /**
     * Builds the same content as createNormalPetboRequest plus one label string. It sends the
     * photo list through addMultiFile and the single video and screenshot through addfile.
     */
    public static final NetworkRequest createLabelPetboRequest(int petboRealTime, String petboDesc, double longitude, double latitude,
	    String province, String city, String district, String detailAddress, String petboLabel, List<ImageUploadAttach> photoAttatches,
	    VideoUploadAttach videoAttatch, ImageUploadAttach snapshotAttatch, long petId, int petboPattern) {
	NetworkRequest request = new NetworkRequest("/Petbo/CreateLabelPetbo", RequestMethod.POST);
	request.addParams("petboRealTime", petboRealTime);
	request.addParams("petboDesc", petboDesc);
	request.addParams("petboLocationLongitude", longitude);
	request.addParams("petboLocationLatitude", latitude);
	request.addParams("petboAddressProvinceDesc", province);
	request.addParams("petboAddressCityDesc", city);
	request.addParams("petboAddressDistrictDesc", district);
	request.addParams("petboAddressDetail", detailAddress);
	request.addParams("petboLabel", petboLabel);
	request.addMultiFile("petboPhotos", photoAttatches);
	request.addfile("petboVideo", videoAttatch);
	request.addfile("petboVideoScreenshot", snapshotAttatch);
	request.addParams("petId", petId);
	request.addParams("petboPattern", petboPattern);
	return request;
    }

    /**
     * Uses the same fields as createLabelPetboRequest minus petboLabel, added in a different
     * order. Neither of these two nor createHealthPetboRequest calls setMultiPartForm, unlike
     * uploadUserHeaderRequest.
     */
    public static final NetworkRequest createNormalPetboRequest(int petboRealTime, String petboDesc, List<ImageUploadAttach> photoAttatches,
	    VideoUploadAttach videoAttatch, ImageUploadAttach snapshotAttatch, long petId, double longitude, double latitude, String province,
	    String city, String district, String detailAddress, int petboPattern) {
	NetworkRequest request = new NetworkRequest("/Petbo/CreateNormalPetbo", RequestMethod.POST);
	request.addParams("petboRealTime", petboRealTime);
	request.addParams("petboDesc", petboDesc);
	request.addMultiFile("petboPhotos", photoAttatches);
	request.addfile("petboVideo", videoAttatch);
	request.addfile("petboVideoScreenshot", snapshotAttatch);
	request.addParams("petId", petId);
	request.addParams("petboLocationLongitude", longitude);
	request.addParams("petboLocationLatitude", latitude);
	request.addParams("petboAddressProvinceDesc", province);
	request.addParams("petboAddressCityDesc", city);
	request.addParams("petboAddressDistrictDesc", district);
	request.addParams("petboAddressDetail", detailAddress);
	request.addParams("petboPattern", petboPattern);
	return request;
    }

    /**
     * Takes a boxed Long, so a null user id reaches addParams as null under the key
     * "targetUserId". Paging follows the first-page rule.
     */
    public static final NetworkRequest petBelongToRequest(int start, int max, Long userId) {
	NetworkRequest request = new NetworkRequest("/Pet/BelongTo", RequestMethod.POST);
	request.addParams("start", start);
	request.addParams("max", max);
	request.addParams("targetUserId", userId);
	if (start == 0) {
	    request.setCache();
	}
	return request;
    }

    /**
     * Builds the same path and key as cancelUserFollowRequest but takes a boxed Long, so null can
     * be passed through.
     */
    public static final NetworkRequest cancelFollowRequest(Long followUserId) {
	NetworkRequest request = new NetworkRequest("/User/CancelFollow", RequestMethod.POST);
	request.addParams("followUserId", followUserId);
	return request;
    }

    /**
     * Lists the accounts the target user follows; the target id is a boxed Long, and paging
     * follows the first-page rule.
     */
    public static final NetworkRequest followsRequest(Long userId, int start, int max) {
	NetworkRequest request = new NetworkRequest("/User/Follows", RequestMethod.POST);
	request.addParams("targetUserId", userId);
	request.addParams("start", start);
	request.addParams("max", max);
	if (start == 0) {
	    request.setCache();
	}
	return request;
    }

    /**
     * Has the same shape as followsRequest but uses the fans path.
     */
    public static final NetworkRequest fansRequest(Long userId, int start, int max) {
	NetworkRequest request = new NetworkRequest("/User/Fans", RequestMethod.POST);
	request.addParams("targetUserId", userId);
	request.addParams("start", start);
	request.addParams("max", max);
	if (start == 0) {
	    request.setCache();
	}
	return request;
    }

    /**
     * Lists the collected pets with no target id. The server decides whose collection is returned.
     */
    public static final NetworkRequest petCollectionsRequest(int start, int max) {
	NetworkRequest request = new NetworkRequest("/Pet/Collections", RequestMethod.POST);
	request.addParams("start", start);
	request.addParams("max", max);
	if (start == 0) {
	    request.setCache();
	}
	return request;
    }

    /**
     * This and the next two report lists share an identical shape and differ only by their path.
     */
    public static final NetworkRequest monthReportsRequest(int start, int max) {
	NetworkRequest request = new NetworkRequest("/Platform/MonthReports", RequestMethod.POST);
	request.addParams("start", start);
	request.addParams("max", max);
	if (start == 0) {
	    request.setCache();
	}
	return request;
    }

    /**
     * Has the same paging and first-page rule as monthReportsRequest.
     */
    public static final NetworkRequest hotReportsRequest(int start, int max) {
	NetworkRequest request = new NetworkRequest("/Platform/HotReports", RequestMethod.POST);
	request.addParams("start", start);
	request.addParams("max", max);
	if (start == 0) {
	    request.setCache();
	}
	return request;
    }

    /**
     * Has the same paging and first-page rule as monthReportsRequest.
     */
    public static final NetworkRequest newReportsRequest(int start, int max) {
	NetworkRequest request = new NetworkRequest("/Platform/NewReports", RequestMethod.POST);
	request.addParams("start", start);
	request.addParams("max", max);
	if (start == 0) {
	    request.setCache();
	}
	return request;
    }

    /**
     * Sends the report id unchanged; likeReportRequest is the counterpart.
     */
    public static final NetworkRequest unlikeReportRequest(long reportId) {
	NetworkRequest request = new NetworkRequest("/Platform/UnlikeReport", RequestMethod.POST);
	request.addParams("reportId", reportId);
	return request;
    }

    /**
     * Differs from unlikeReportRequest only by its path.
     */
    public static final NetworkRequest likeReportRequest(long reportId) {
	NetworkRequest request = new NetworkRequest("/Platform/LikeReport", RequestMethod.POST);
	request.addParams("reportId", reportId);
	return request;
    }

    /**
     * Sends only free-text content, with no id of any kind.
     */
    public static final NetworkRequest platformReportRequest(String content) {
	NetworkRequest request = new NetworkRequest("/Platform/Report", RequestMethod.POST);
	request.addParams("content", content);
	return request;
    }

    /**
     * Adds the content before the reported user's id; both are sent unchanged.
     */
    public static final NetworkRequest reportUserRequest(long reportUserId, String content) {
	NetworkRequest request = new NetworkRequest("/User/Report", RequestMethod.POST);
	request.addParams("content", content);
	request.addParams("reportUserId", reportUserId);
	return request;
    }

    /**
     * Takes a primitive long, so it cannot carry null, unlike cancelFollowRequest, which builds
     * the same request.
     */
    public static final NetworkRequest cancelUserFollowRequest(long followUserId) {
	NetworkRequest request = new NetworkRequest("/User/CancelFollow", RequestMethod.POST);
	request.addParams("followUserId", followUserId);
	return request;
    }


    /**
     * Follows the given user; cancelUserFollowRequest reverses it.
     */
    public static final NetworkRequest followUserRequest(long followUserId) {
	NetworkRequest request = new NetworkRequest("/User/Follow", RequestMethod.POST);
	request.addParams("followUserId", followUserId);
	return request;
    }

    /**
     * Lists the signed-in account's own pets with no target id, under the first-page rule.
     */
    public static NetworkRequest petMineRequest(int start, int max) {
	NetworkRequest request = new NetworkRequest("/Pet/Mine", RequestMethod.POST);
	request.addParams("start", start);
	request.addParams("max", max);
	if (start == 0) {// 第一次请求，保存cache
	    request.setCache();
	}
	return request;
    }


    /**
     * 重置密码步骤1，通过手机号码。
     * 
     * @param userPhone
     *            手机号码
     * @return resetPasswordByPhoneStep1Request
     */
    public static NetworkRequest resetPasswordByPhoneStep1Request(String userPhone) {
	NetworkRequest request = new NetworkRequest("/User/ResetPasswordByPhone1", RequestMethod.POST);
	// Only the phone is sent here; resetPasswordByPhoneStep2Request must later repeat the same
	// phone together with the code.
	request.addParams("userPhone", userPhone);
	return request;
    }


    /**
     * 重置密码步骤2，使用手机短信验证码修改密码
     * 
     * @param userPhone
     *            手机号码
     * @param smsCode
     *            手机短信验证码
     * @param newPassword
     *            新的密码
     * @return resetPasswordByPhoneStep2Request
     */
    public static NetworkRequest resetPasswordByPhoneStep2Request(String userPhone, String smsCode, String newPassword) {
	NetworkRequest request = new NetworkRequest("/User/ResetPasswordByPhone2", RequestMethod.POST);
	request.addParams("userPhone", userPhone);
	request.addParams("smsCode", smsCode);
	// The new password is sent under the key "userPassword", the same key the login and register
	// calls use.
	request.addParams("userPassword", newPassword);
	return request;
    }


    /**
     * 重置密码步骤1，发送邮件验证码给目标邮箱
     * 
     * @param userPhone
     *            手机号码
     * @param userMail
     *            邮箱
     * @return resetPasswordByMailStep1Request
     */
    public static NetworkRequest resetPasswordByMailStep1Request(String userPhone, String userMail) {
	NetworkRequest request = new NetworkRequest("/User/ResetPasswordByMail1", RequestMethod.POST);
	// Sends both the phone and the mail address, so the server can match the two before the mail
	// code is used.
	request.addParams("userPhone", userPhone);
	request.addParams("userMail", userMail);
	return request;
    }


    /**
     * 重置密码步骤2，使用邮箱验证码修改密码
     * 
     * @param userPhone
     *            手机号码
     * @param mailCode
     *            邮箱验证码
     * @param userPassword
     *            新密码
     * @return resetPasswordByMailStep2Request
     */
    public static NetworkRequest resetPasswordByMailStep2Request(String userPhone, String mailCode, String userPassword) {
	NetworkRequest request = new NetworkRequest("/User/ResetPasswordByMail2", RequestMethod.POST);
	request.addParams("userPhone", userPhone);
	request.addParams("mailCode", mailCode);
	// Repeats the phone from step 1 and sends the new password under "userPassword".
	request.addParams("userPassword", userPassword);
	return request;
    }


    /**
     * 用户使用协议。
     * 
     * @return userServiceAgreementRequest
     */
    public static NetworkRequest userServiceAgreementRequest() {
	NetworkRequest request = new NetworkRequest("/User/UserServiceAgreement", RequestMethod.POST);
	// Has no parameters and no setCache call, so no call is flagged.
	return request;
    }


    /**
     * 登录用户使用邮箱更换绑定手机步骤3
     * 
     * @param smsCode
     *            新手机收到的验证码
     * @return rebindPhoneByMailStep3Request
     */
    public static NetworkRequest rebindPhoneByMailStep3Request(String smsCode) {
	NetworkRequest request = new NetworkRequest("/User/RebindPhoneByMail3", RequestMethod.POST);
	// Final step; it sends only the code, and the number itself went in step 2.
	request.addParams("smsCode", smsCode);
	return request;
    }


    /**
     * 登录用户使用邮箱更换绑定手机步骤2
     * 
     * @param mailCode
     *            绑定邮箱收到邮箱验证码
     * @param newPhone
     *            新手机号码
     * @return rebindPhoneByMailStep2Request
     */
    public static NetworkRequest rebindPhoneByMailStep2Request(String mailCode, String newPhone) {
	NetworkRequest request = new NetworkRequest("/User/RebindPhoneByMail2", RequestMethod.POST);
	request.addParams("mailCode", mailCode);
	// The new number is sent under the key "userPhone", not "newPhone".
	request.addParams("userPhone", newPhone);
	return request;
    }


    /**
     * 登录用户使用邮箱更换绑定手机步骤1
     * 
     * @param userPassword
     *            帐号密码
     * @return rebindPhoneByMailStep1Request
     */
    public static NetworkRequest rebindPhoneByMailStep1Request(String userPassword) {
	NetworkRequest request = new NetworkRequest("/User/RebindPhoneByMail1", RequestMethod.POST);
	// The flow starts by sending the current password alone.
	request.addParams("userPassword", userPassword);
	return request;
    }


    /**
     * 登录用户使用旧手机更换绑定手机步骤3
     * 
     * @param smsCode
     *            新手机收到的验证码
     * @return rebindPhoneByOldPhoneStep3Request
     */
    public static NetworkRequest rebindPhoneByOldPhoneStep3Request(String smsCode) {
	NetworkRequest request = new NetworkRequest("/User/RebindPhoneByOldPhone3", RequestMethod.POST);
	// Sends only the code; the number was sent in step 2.
	request.addParams("smsCode", smsCode);
	return request;
    }


    /**
     * 登录用户使用旧手机更换绑定手机步骤2
     * 
     * @param smsCode
     *            绑定手机收到验证码
     * @param newPhone
     *            新手机号码
     * @return rebindPhoneByOldPhoneStep2Request
     */
    public static NetworkRequest rebindPhoneByOldPhoneStep2Request(String smsCode, String newPhone) {
	NetworkRequest request = new NetworkRequest("/User/RebindPhoneByOldPhone2", RequestMethod.POST);
	request.addParams("smsCode", smsCode);
	// The new number goes under "userPhone", matching rebindPhoneByMailStep2Request.
	request.addParams("userPhone", newPhone);
	return request;
    }


    /**
     * 登录用户使用旧手机更换绑定手机步骤1
     * 
     * @param userPassword
     *            帐号密码
     * @return rebindPhoneByOldPhoneStep1Request
     */
    public static NetworkRequest rebindPhoneByOldPhoneStep1Request(String userPassword) {
	NetworkRequest request = new NetworkRequest("/User/RebindPhoneByOldPhone1", RequestMethod.POST);
	// Takes the same single password argument as the mail-based rebind step 1, but uses a
	// different path.
	request.addParams("userPassword", userPassword);
	return request;
    }


    /**
     * 登录用户使用手机号码更换绑定邮箱步骤3
     * 
     * @param mailCode
     *            新邮箱收到的验证码
     * @return rebindMailByPhoneStep3Request
     */
    public static NetworkRequest rebindMailByPhoneStep3Request(String mailCode) {
	NetworkRequest request = new NetworkRequest("/User/RebindMailByPhone3", RequestMethod.POST);
	// Sends only the code received at the new address.
	request.addParams("mailCode", mailCode);
	return request;
    }


    /**
     * 登录用户使用手机号码更换绑定邮箱步骤2
     * 
     * @param smsCode
     *            绑定手机收到验证码
     * @param newMail
     *            新邮箱号码
     * @return rebindMailByPhoneStep2Request
     */
    public static NetworkRequest rebindMailByPhoneStep2Request(String smsCode, String newMail) {
	NetworkRequest request = new NetworkRequest("/User/RebindMailByPhone2", RequestMethod.POST);
	request.addParams("smsCode", smsCode);
	// The new address is sent under the key "userMail".
	request.addParams("userMail", newMail);
	return request;
    }


    /**
     * 登录用户使用手机号码更换绑定邮箱步骤1
     * 
     * @param userPassword
     *            帐号密码
     * @return rebindMailByPhoneStep1Request
     */
    public static NetworkRequest rebindMailByPhoneStep1Request(String userPassword) {
	NetworkRequest request = new NetworkRequest("/User/RebindMailByPhone1", RequestMethod.POST);
	// The flow starts by sending the current password alone.
	request.addParams("userPassword", userPassword);
	return request;
    }


    /**
     * 登录用户使用旧邮箱更换绑定邮箱步骤3
     * 
     * @param mailCode
     *            新邮箱收到的验证码
     * @return rebindMailByOldMailStep3Request
     */
    public static NetworkRequest rebindMailByOldMailStep3Request(String mailCode) {
	NetworkRequest request = new NetworkRequest("/User/RebindMailByOldMail3", RequestMethod.POST);
	// Sends only the code from the new address.
	request.addParams("mailCode", mailCode);
	return request;
    }


    /**
     * 登录用户使用旧邮箱更换绑定邮箱步骤2
     * 
     * @param mailCode
     *            绑定邮箱收到验证码
     * @param newMail
     *            新邮箱号码
     * @return rebindMailByOldMailStep2Request
     */
    public static NetworkRequest rebindMailByOldMailStep2Request(String mailCode, String newMail) {
	NetworkRequest request = new NetworkRequest("/User/RebindMailByOldMail2", RequestMethod.POST);
	request.addParams("mailCode", mailCode);
	// The old-mail code and the new address are sent together, with the address under "userMail".
	request.addParams("userMail", newMail);
	return request;
    }


    /**
     * 登录用户使用旧邮箱更换绑定邮箱步骤1
     * 
     * @param userPassword
     *            帐号密码
     * @return rebindMailByOldMailStep1Request
     */
    public static NetworkRequest rebindMailByOldMailStep1Request(String userPassword) {
	NetworkRequest request = new NetworkRequest("/User/RebindMailByOldMail1", RequestMethod.POST);
	// The flow starts by sending the current password alone.
	request.addParams("userPassword", userPassword);
	return request;
    }


    /**
     * 登录用户绑定邮箱步骤1
     * 
     * @param userPassword
     *            帐号密码
     * @param userMail
     *            邮箱
     * @return bindMailStep1Request
     */
    public static NetworkRequest bindMailStep1Request(String userPassword, String userMail) {
	NetworkRequest request = new NetworkRequest("/User/BindMail1", RequestMethod.POST);
	// Sends the password and the address in one call; step 2 then sends only the mail code.
	request.addParams("userPassword", userPassword);
	request.addParams("userMail", userMail);
	return request;
    }


    /**
     * 登录用户绑定邮箱步骤2
     * 
     * @param mailCode
     *            邮箱验证码
     * @return bindMailStep2Request
     */
    public static NetworkRequest bindMailStep2Request(String mailCode) {
	NetworkRequest request = new NetworkRequest("/User/BindMail2", RequestMethod.POST);
	// Sends only the code, so the address from step 1 is not repeated.
	request.addParams("mailCode", mailCode);
	return request;
    }


    /**
     * 查询所有省级地址
     * 
     * @return provinceRequest
     */
    public static NetworkRequest provinceRequest() {
	NetworkRequest request = new NetworkRequest("/Address/Province", RequestMethod.POST);
	// Always flagged with setCache; the codes it returns are the inputs for cityRequest.
	request.setCache();
	return request;
    }


    /**
     * 查询所有市级地址
     * 
     * @param parentCode
     *            省级地址的编号。
     * @return cityRequest
     */
    public static NetworkRequest cityRequest(int parentCode) {
	NetworkRequest request = new NetworkRequest("/Address/City", RequestMethod.POST);
	// The parent province code is sent under the plain key "code". Each distinct code builds its
	// own request, and every one of them is flagged.
	request.addParams("code", parentCode);
	request.setCache();
	return request;
    }


    /**
     * 查询所有区县级地址
     * 
     * @param parentCode
     *            市级地址的编号
     * @return districtRequest
     */
    public static NetworkRequest districtRequest(int parentCode) {
	NetworkRequest request = new NetworkRequest("/Address/District", RequestMethod.POST);
	// Uses the same "code" key as cityRequest but expects a city code, so a province's code goes
	// into cityRequest and a city's code into districtRequest.
	request.addParams("code", parentCode);
	request.setCache();
	return request;
    }


    /**
     * 注册步骤1，请求手机短信验证码。
     * 
     * @param userPhone
     *            注册用户手机
     * @return registerSmsCodeRequest
     */
    public static NetworkRequest registerSmsCodeRequest(String userPhone) {
	NetworkRequest request = new NetworkRequest("/User/RegisterSmsCode", RequestMethod.POST);
	// Sends only the phone; registerRequest must repeat it together with the received code.
	request.addParams("userPhone", userPhone);
	return request;
    }


    /**
     * 注册步骤2，使用手机短信验证码注册帐号
     * 
     * @param userPhone
     *            注册用户手机
     * @param userPassword
     *            帐号密码
     * @param smsCode
     *            手机短信验证码
     * @return registerRequest
     */
    public static NetworkRequest registerRequest(String userPhone, String userPassword, String smsCode) {
	NetworkRequest request = new NetworkRequest("/User/Register", RequestMethod.POST);
	// Repeats the step-1 phone and adds the password and the code, with no local checks.
	request.addParams("userPhone", userPhone);
	request.addParams("userPassword", userPassword);
	request.addParams("smsCode", smsCode);
	return request;
    }


    /**
     * 帐号登录
     * 
     * @param loginPhone
     *            注册时授权的手机号
     * @param userPassword
     *            注册时填写的帐号密码
     * @return loginRequest
     */
    public static NetworkRequest loginRequest(String loginPhone, String userPassword) {
	NetworkRequest request = new NetworkRequest("/User/Login", RequestMethod.POST);
	// The loginPhone argument is sent under the key "userPhone".
	request.addParams("userPhone", loginPhone);
	request.addParams("userPassword", userPassword);
	return request;
    }


    /**
     * 修改登录用户的密码。
     * 
     * @param userOldPassword
     *            旧的帐号密码
     * @param userNewPassword
     *            新的帐号密码
     * @return modifyPasswordRequest
     */
    public static NetworkRequest modifyPasswordRequest(String userOldPassword, String userNewPassword) {
	NetworkRequest request = new NetworkRequest("/User/ModifyPassword", RequestMethod.POST);
	// Sends both the old and the new passwords unchanged, under separate keys.
	request.addParams("userOldPassword", userOldPassword);
	request.addParams("userNewPassword", userNewPassword);
	return request;
    }


    /**
     * 修改登录用户的个人简介。
     * 
     * @param userIntroduction
     *            个人简介
     * @return editIntroductionRequest
     */
    public static NetworkRequest editIntroductionRequest(String userIntroduction) {
	NetworkRequest request = new NetworkRequest("/User/Edit", RequestMethod.POST);
	// Every edit method posts to the same path with only its own keys. Changing several groups
	// therefore takes several requests, unless the keys are added to one request.
	request.addParams("userIntroduction", userIntroduction);
	return request;
    }


    /**
     * 修改登录用户的用户性别。
     * 
     * @param userGender
     *            用户性别。
     * @return editGenderRequest
     */
    public static NetworkRequest editGenderRequest(UserGender userGender) {
	NetworkRequest request = new NetworkRequest("/User/Edit", RequestMethod.POST);
	// Passes the enum value itself to addParams, so how it is encoded is left to NetworkRequest.
	request.addParams("userGender", userGender);
	return request;
    }


    /**
     * 修改登录用户的用户姓名。
     * 
     * @param userNickName
     *            用户姓名。
     * @return editNickNameRequest
     */
    public static NetworkRequest editNickNameRequest(String userNickName) {
	NetworkRequest request = new NetworkRequest("/User/Edit", RequestMethod.POST);
	request.addParams("userNickName", userNickName);
	return request;
    }


    /**
     * 修改登录用户的用户位置。
     * 
     * @param locationInfo
     *            位置信息
     * @return editLocationRequest
     */
    public static NetworkRequest editLocationRequest(LocationInfo locationInfo) {
	NetworkRequest request = new NetworkRequest("/User/Edit", RequestMethod.POST);
	// Both values are read from the same argument, so a null locationInfo throws
	// NullPointerException here, before any request is returned.
	request.addParams("userLocation", locationInfo.getLocation());
	request.addParams("userAddressDesc", locationInfo.getAddressDesc());
	return request;
    }


    /**
     * 修改登录用户的用户地址。
     * 
     * @param userAddressInfo
     *            地址信息
     * @return editAddressRequest
     */
    public static NetworkRequest editAddressRequest(AddressInfo userAddressInfo) {
	NetworkRequest request = new NetworkRequest("/User/Edit", RequestMethod.POST);
	// The whole AddressInfo object goes under a single key.
	request.addParams("userAddressInfo", userAddressInfo);
	return request;
    }


    /**
     * 修改登录用户的联系方式。
     * 
     * @param userTelephone
     *            固定电话。
     * @param userWechat
     *            微信。
     * @param userWeibo
     *            微博。
     * @param userQQ
     *            QQ
     * @return editContactRequest
     */
    public static NetworkRequest editContactRequest(String userTelephone, String userWechat, String userWeibo, String userQQ) {
	NetworkRequest request = new NetworkRequest("/User/Edit", RequestMethod.POST);
	// All four contact fields are always added, even when null or empty, so a blank value is sent
	// rather than skipped.
	request.addParams("userTelephone", userTelephone);
	request.addParams("userWechat", userWechat);
	request.addParams("userWeibo", userWeibo);
	request.addParams("userQQ", userQQ);
	return request;
    }


    /**
     * 上传登录用户的头像。
     * 
     * @param locFile
     *            本地的图片
     * @param bitmap
     *            本地的图片的Bitmap
     * @return uploadUserHeaderRequest
     */
    public static NetworkRequest uploadUserHeaderRequest(File locFile, Bitmap bitmap) {
	NetworkRequest request = new NetworkRequest("/User/UploadUserHeader", RequestMethod.POST);
	// Wraps the File and Bitmap together into one ImageUploadAttach.
	request.addfile("userHeader", new ImageUploadAttach(locFile, bitmap));
	// This is the only factory in the class that calls setMultiPartForm; the petbo and pet-header
	// uploads add files without it.
	request.setMultiPartForm();
	return request;
    }


    /**
     * 查询用户的具体详情
     * 
     * @param targetUserId
     *            用户帐号 ID
     * @return userDetailRequest
     */
    public static NetworkRequest userDetailRequest(long targetUserId) {
	NetworkRequest request = new NetworkRequest("/User/Detail", RequestMethod.POST);
	// Flagged with setCache on every call, whatever the target id.
	request.addParams("targetUserId", targetUserId);
	request.setCache();
	return request;
    }


    /**
     * 查询宠物的具体详情
     * 
     * @param petId
     *            宠物 ID
     * @return petDetailRequest
     */
    public static NetworkRequest petDetailRequest(long petId) {
	NetworkRequest request = new NetworkRequest("/Pet/Detail", RequestMethod.POST);
	// Flagged with setCache on every call, like userDetailRequest.
	request.addParams("petId", petId);
	request.setCache();
	return request;
    }


    /**
     * 上传宠物头像
     * 
     * @param petHeader
     *            宠物头像
     * @return uploadPetHeaderRequest
     */
    public static NetworkRequest uploadPetHeaderRequest(ImageUploadAttach petHeader) {
	NetworkRequest request = new NetworkRequest("/Pet/UploadPetHeader", RequestMethod.POST);
	// Sends only the image, with no pet id, whereas modifyPetHeaderRequest sends both.
	request.addfile("petHeader", petHeader);
	return request;
    }


    /**
     * 修改宠物头像
     * 
     * @param petId
     *            宠物 id
     * @param petHeader
     *            宠物头像
     * @return modifyPetHeaderRequest
     */
    public static NetworkRequest modifyPetHeaderRequest(long petId, ImageUploadAttach petHeader) {
	NetworkRequest request = new NetworkRequest("/Pet/ModifyPetHeader", RequestMethod.POST);
	request.addParams("petId", petId);
	// The id is added before the file, and neither one is checked.
	request.addfile("petHeader", petHeader);
	return request;
    }


    /**
     * 创建宠物。
     * 
     * @param petNickName
     *            宠物昵称。
     * @param petGender
     *            宠物性别
     * @param petBirth
     *            宠物出生日期。
     * @param typeCode
     *            宠物品类。
     * @param breedCode
     *            宠物品种。
     * @param purposeCode
     *            宠物用途
     * @param petPrice
     *            宠物价格。
     * @param petLength
     *            宠物长度。
     * @param petHeight
     *            宠物高度。
     * @param petWeight
     *            宠物重量。
     * @param petDesc
     *            备注
     * @param petLocation
     *            地理位置
     * @param petFatherId
     *            父亲ID
     * @param petMotherId
     *            母亲Id
     * @param petAddressDesc
     *            地址描述
     * @return createPetRequest
     */
    public static NetworkRequest createPetRequest(String petNickName, int petGender, long petBirth, int typeCode, int breedCode,
	    int purposeCode, double petPrice, int petLength, int petHeight, int petWeight, String petDesc, Location petLocation,
	    long petFatherId, long petMotherId, AddressDesc petAddressDesc) {
	NetworkRequest request = new NetworkRequest("/Pet/Create", RequestMethod.POST);
	// Location, address description and nickname are always sent. Purpose code and price are added
	// further down without a guard, so a value of 0 is sent as-is.
	request.addParams("petLocation", petLocation);
	request.addParams("petAddressDesc", petAddressDesc);
	request.addParams("petNickName", petNickName);
	// A null or whitespace-only description is left out, so the key is absent rather than empty.
	if (!TextUtils2.isBlank(petDesc)) {// 备注可以为空
	    request.addParams("petDesc", petDesc);
	}
	// Length, height, weight, birth, gender and the parent ids are sent only when greater than 0,
	// so 0 acts as "not given".
	if (petLength > 0) {// 身体长度。
	    request.addParams("petLength", petLength);
	}
	if (petHeight > 0) {// 可以无身体高度。
	    request.addParams("petHeight", petHeight);
	}
	if (petWeight > 0) {
	    request.addParams("petWeight", petWeight);
	}
	request.addParams("purposeCode", purposeCode);
	request.addParams("petPrice", petPrice);
	// Both codes travel together or not at all. A typeCode of 3 with a breedCode of 0 sends
	// neither, and only 3 and 7 together send both.
	if (typeCode > 0 && breedCode > 0) {// 品类和品种都有效时才传
	    request.addParams("typeCode", typeCode);
	    request.addParams("breedCode", breedCode);
	}
	if (petBirth > 0) {
	    request.addParams("petBirth", petBirth);
	}
	if (petGender > 0) {// 宠物的性别，未知的性别可以不传。
	    request.addParams("petGender", petGender);
	}
	if (petFatherId > 0) {// 父亲的ID有效时才传。
	    request.addParams("petFatherId", petFatherId);
	}
	if (petMotherId > 0) {
	    request.addParams("petMotherId", petMotherId);
	}
	return request;
    }


    /**
     * 修改宠物。
     * 
     * @param petId
     *            宠物ID。
     * @param petNickName
     *            宠物昵称。
     * @param petGender
     *            宠物性别
     * @param petBirth
     *            宠物出生日期。
     * @param typeCode
     *            宠物品类。
     * @param breedCode
     *            宠物品种。
     * @param purposeCode
     *            宠物用途
     * @param petPrice
     *            宠物价格。
     * @param petLength
     *            宠物长度。
     * @param petHeight
     *            宠物高度。
     * @param petWeight
     *            宠物重量。
     * @param petDesc
     *            备注
     * @param petFatherId
     *            父亲ID
     * @param petMotherId
     *            母亲Id
     * @return editPetRequest
     */
    public static NetworkRequest editPetRequest(long petId, String petNickName, int petGender, long petBirth, int typeCode, int breedCode,
	    int purposeCode, double petPrice, int petLength, int petHeight, int petWeight, String petDesc, long petFatherId, long petMotherId) {
	NetworkRequest request = new NetworkRequest("/Pet/Edit", RequestMethod.POST);
	// Unlike createPetRequest, the description is always sent here, even when blank or null.
	request.addParams("petId", petId);
	request.addParams("petNickName", petNickName);
	request.addParams("petDesc", petDesc);
	if (petLength > 0) {
	    request.addParams("petLength", petLength);
	}
	if (petHeight > 0) {
	    request.addParams("petHeight", petHeight);
	}
	if (petWeight > 0) {
	    request.addParams("petWeight", petWeight);
	}
	// Purpose and price are guarded here but not in createPetRequest. An edit to a price of 0 or a
	// purpose of 0 therefore leaves the key out.
	if (purposeCode > 0) {
	    request.addParams("purposeCode", purposeCode);
	}
	if (petPrice > 0) {
	    request.addParams("petPrice", petPrice);
	}
	// Same pairing as in createPetRequest: a breed change without a valid type code is not sent.
	if (typeCode > 0 && breedCode > 0) {// 品类和品种都有效时才传
	    request.addParams("typeCode", typeCode);
	    request.addParams("breedCode", breedCode);
	}
	if (petBirth > 0) {
	    request.addParams("petBirth", petBirth);
	}
	if (petGender > 0) {
	    request.addParams("petGender", petGender);
	}
	if (petFatherId > 0) {
	    request.addParams("petFatherId", petFatherId);
	}
	if (petMotherId > 0) {
	    request.addParams("petMotherId", petMotherId);
	}
	return request;
    }


    /**
     * 查询宠物品种。
     * 
     * @param start
     *            开始位置
     * @param max
     *            最多返回数量
     * @param typeCode
     *            宠物品类
     * @return petBreedRequest
     */
    public static NetworkRequest petBreedRequest(int start, int max, int typeCode) {
	NetworkRequest request = new NetworkRequest("/Pet/Breed", RequestMethod.POST);
	request.addParams("start", start);
	request.addParams("max", max);
	// The typeCode argument is sent under the key "petType". Unlike the other paged lists, this
	// call never sets setCache.
	request.addParams("petType", typeCode);
	return request;
    }


    /**
     * 查询宠物分类。
     * 
     * @return petTypeRequest
     */
    public static NetworkRequest petTypeRequest() {
	NetworkRequest request = new NetworkRequest("/Pet/Type", RequestMethod.POST);
	// Takes no parameters and does not set setCache.
	return request;
    }


    /**
     * 查询宠物用途。
     * 
     * @return petPurposeRequest
     */
    public static NetworkRequest petPurposeRequest() {
	NetworkRequest request = new NetworkRequest("/Pet/Purpose", RequestMethod.POST);
	// Takes no parameters and does not set setCache.
	return request;
    }

    /**
     * 查询积分规则请求
     * 
     * @return creditRuleRequest
     */
    public static NetworkRequest creditRuleRequest() {
	NetworkRequest request = new NetworkRequest("/User/CreditRule", RequestMethod.POST);
	// Takes no parameters and does not set setCache.
	return request;
    }

    /**
     * 查询发现页面的数据
     * 
     * @return discoveryRequest
     */
    public static NetworkRequest discoveryRequest() {
	NetworkRequest request = new NetworkRequest("/Platform/Discovery", RequestMethod.POST);
	// Takes no parameters and is flagged with setCache on every call.
	request.setCache();
	return request;
    }

    /**
     * 查询当前的版本信息。
     * 
     * @param platform
     *            平台
     * @return versionRequest
     */
    public static NetworkRequest versionRequest(int platform) {
	NetworkRequest request = new NetworkRequest("/Platform/Version", RequestMethod.POST);
	// The platform number is sent unchanged; its meaning is set by the caller and the server.
	request.addParams("platform", platform);
	return request;
    }


    /**
     * 获取推送消息
     * 
     * @param topic
     *            主题
     * @param messageId
     *            消息ID
     * @param max
     *            数量
     * @return pushMessagesRequest
     */
    public static NetworkRequest pushMessagesRequest(int topic, String messageId, int max) {
	NetworkRequest request = new NetworkRequest("/User/PushMessages", RequestMethod.POST);
	// Pages by a message id cursor plus a count rather than by a start offset, and it is never
	// flagged.
	request.addParams("topic", topic);
	request.addParams("messageId", messageId);
	request.addParams("max", max);
	return request;
    }


    /**
     * 获取活动列表
     * 
     * @param start
     *            开始位置
     * @param max
     *            最多返回数量
     * @return activityListRequest
     */
    public static NetworkRequest activityListRequest(int start, int max) {
	NetworkRequest request = new NetworkRequest("/Platform/ActivityList", RequestMethod.POST);
	request.addParams("start", start);
	request.addParams("max", max);
	// Flagged for every offset, not just start 0, unlike the other paged lists.
	request.setCache();
	return request;
    }


    /**
     * 获取推送消息概况
     * 
     * @return pushMessageSituationsRequest
     */
    public static NetworkRequest pushMessageSituationsRequest() {
	NetworkRequest request = new NetworkRequest("/User/PushMessageSituations", RequestMethod.POST);
	// Takes no parameters and is always flagged with setCache.
	request.setCache();
	return request;
    }


    /**
     * 获取登录用户的信件概要
     * 
     * @param start
     *            开始位置。
     * @param max
     *            最多返回数量。
     * @return lettersRequest
     */
    public static NetworkRequest lettersRequest(int start, int max) {
	NetworkRequest request = new NetworkRequest("/User/Letters", RequestMethod.POST);
	// Paged but never flagged with setCache, whatever the start value.
	request.addParams("start", start);
	request.addParams("max", max);
	return request;
    }


    /**
     * 获取登录用户的某个信件的所有信息列表
     * 
     * @param targetUserId
     *            给对目标用户写的信。
     * @param start
     *            开始位置。
     * @param max
     *            最多返回数量。
     * @return letterDetailRequest
     */
    public static NetworkRequest letterDetailRequest(long targetUserId, int start, int max) {
	NetworkRequest request = new NetworkRequest("/User/LetterDetail", RequestMethod.POST);
	// Pages through one conversation's messages with the target user; it is not flagged.
	request.addParams("targetUserId", targetUserId);
	request.addParams("start", start);
	request.addParams("max", max);
	return request;
    }


    /**
     * 从登录用户给目标用户发信。
     * 
     * @param targetUserId
     *            目标用户帐号ID
     * @param letterContent
     *            信件内容
     * @param letterType
     *            信件的消息类型（文字、图片...）
     * @return sendLetterRequest
     */
    public static NetworkRequest sendLetterRequest(long targetUserId, String letterContent, int letterType) {
	NetworkRequest request = new NetworkRequest("/User/SendLetter", RequestMethod.POST);
	request.addParams("targetUserId", targetUserId);
	// The letterContent argument goes under "content" and letterType under "type".
	request.addParams("content", letterContent);
	request.addParams("type", letterType);
	return request;
    }


    /**
     * 按照条件搜索宠物
     * 
     * @param keyword
     *            关键词
     * @param type
     *            品类Code
     * @param breed
     *            品种Code
     * @param order
     *            排序
     * @param purpose
     *            查找宠物的用途
     * @param addressCode
     *            地址Code
     * @param labels
     *            标签
     * @param start
     *            开始位置
     * @param max
     *            最大数
     * @return searchPetsRequest
     */
    public static NetworkRequest searchPetsRequest(String keyword, String type, long breed, int order, int purpose, AddressCode addressCode,
	    ArrayList<String> labels, int start, int max) {
	NetworkRequest request = new NetworkRequest("/Pet/Search", RequestMethod.POST);
	// Each filter is optional and is added only when it carries a value. Blank strings, a null
	// address and a null or empty label list are left out.
	if (!TextUtils2.isBlank(keyword)) {
	    request.addParams("keyword", keyword);
	}
	if (!TextUtils2.isBlank(type)) {
	    // The type code is a String here, unlike the int codes in createPetRequest.
	    request.addParams("typeCode", type);
	}
	// Breed, order and purpose use -1 to mean "no filter". Only -1 is skipped, so a breed of 0 is
	// still sent as a filter.
	if (breed != -1) {
	    request.addParams("breedCode", breed);
	}
	if (order != -1) {
	    request.addParams("order", order);
	}
	if (purpose != -1) {
	    request.addParams("purpose", purpose);
	}
	if (addressCode != null) {
	    request.addParams("addressCode", addressCode);
	}
	if (labels != null && labels.size() > 0) {
	    // The whole list is passed as one value under the singular key "label".
	    request.addParams("label", labels);
	}
	// Paging is always sent, and this search never sets setCache.
	request.addParams("start", start);
	request.addParams("max", max);
	return request;
    }


    /**
     * 搜索宠物品种。
     * 
     * @param keyword
     *            宠物品种关键词
     * @return searchBreedRequest
     */
    public static NetworkRequest searchBreedRequest(String keyword) {
	NetworkRequest request = new NetworkRequest("/Pet/SearchBreed", RequestMethod.POST);
	request.addParams("keyword", keyword);
	return request;
    }


    /**
     * 搜索相关用户
     * 
     * @param keyword
     *            关键词
     * @param orderBy
     *            查询条件
     * @param address
     *            地址
     * @param start
     *            起始点
     * @param max
     *            多大的范围
     * 
     * @return searchUsersRequest
     */
    public static NetworkRequest searchUsersRequest(String keyword, int orderBy, Address address, int start, int max) {
	NetworkRequest request = new NetworkRequest("/User/Search", RequestMethod.POST);
	// Unlike searchPetsRequest, every argument is added unconditionally, including a null keyword
	// or address.
	request.addParams("keyword", keyword);
	request.addParams("orderBy", orderBy);
	request.addParams("address", address);
	request.addParams("start", start);
	request.addParams("max", max);
	return request;
    }


    /**
     * 按城市地址搜索宠物
     * 
     * @param addressDesc
     *            地址
     * @param start
     *            起始点
     * @param max
     *            多大的范围
     * 
     * @return searchPetsByCityRequest
     */
    public static NetworkRequest searchPetsByCityRequest(AddressDesc addressDesc, int start, int max) {
	NetworkRequest request = new NetworkRequest("/Pet/Search4City", RequestMethod.POST);
	// The AddressDesc object goes under one key, followed by paging; it is never flagged.
	request.addParams("addressDesc", addressDesc);
	request.addParams("start", start);
	request.addParams("max", max);
	return request;
    }

    /**
     * Each constant pairs a display description with a built-in base address, and the constant's
     * identifier forms the lookup key for overrides.
     */
    public static enum ServerEnvironment {
	Test("测试环境", "http://www.test-petshare.example"), Develpod("开发环境", "http://203.0.113.13:8080/PetShare"), Produce("生产环境", "https://www.petshare.example");

	/**
	 * Returned by toString for display.
	 */
	private String desc;
	/**
	 * Used as the fallback when no override property is set.
	 */
	private String value;

	/**
	 * Enum constructors run once per constant, and both fields stay fixed afterwards.
	 */
	private ServerEnvironment(String desc, String value) {
	    this.desc = desc;
	    this.value = value;
	}


	/**
	 * Returns the base address, not the description: the system property "fenvivex.host." + name()
	 * when set, else the built-in address.
	 */
	public String getValue() {
	    // The key uses name(), the constant's identifier. For Produce the property is
	    // "fenvivex.host.Produce", so renaming a constant changes which property is read.
	    return System.getProperty("fenvivex.host." + name(), value);
	}


	/**
	 * Returns the description instead of the identifier, so string concatenation shows the
	 * description; use name() to get the identifier.
	 */
	@Override
	public String toString() {
	    return desc;
	}
    }
}
