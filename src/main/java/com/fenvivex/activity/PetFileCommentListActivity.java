/*
 * Lists comments on one pet file. init reads the pet id from the launch bundle, and once the views
 * exist onLoadViewFinish sends a single request. The response's "comments" array fills
 * commentListView, and each row is a ViewHolder whose fields are filled from their item by path.
 */
package com.fenvivex.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.datetime.DateFormatPattern;
import com.fenvivex.json.annotation.Ignored;
import com.fenvivex.json.annotation.ImageLayout;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.NullableString;
import com.fenvivex.json.annotation.ViewBinding;
import com.fenvivex.json.annotation.Wrapper;
import com.fenvivex.network.RequestFactory;

/**
 * 宠物档案评论列表: the newest comments of the pet file given under REQUEST_PET_ID_KEY.
 */
public class PetFileCommentListActivity extends BaseActivity {

	public static final String REQUEST_PET_ID_KEY = "petId";

	/**
	 * Passed as the last argument of the one request made. No further page is asked for.
	 */
	private static final int DATA_MAX = 30;

	class ViewHolder {
		/**
		 * Nested paths read the author from each comment's user object. The header is loaded
		 * asynchronously, with the default pet header as its placeholder.
		 */
		@Named(name = "user/userHeader")
		@ImageLayout(rows = R.drawable.icon_default_pet_header)
		@Ignored
		private ImageView userHeaderImageView;
		@Named(name = "user/userNickName")
		private TextView userNickNameTextView;
		@Named(name = "createTime")
		@Wrapper(target = DateFormatPattern.YEAR4_CN_MONTH2_CN_DAY2_CN_HOUR2_CN_MINUTE2_CN)
		@NullableString(text = "评论创建时间异常")
		private TextView createTimeTextView;
		@Named(name = "content")
		private TextView contentTextView;
	}

	@Named(name = "comments")
	@ViewBinding(target = ViewHolder.class, id = R.layout.pet_file_comment_item)
	ListView commentListView;

	private long petId;

	@Override
	protected void init() {
		// A missing id gives 0, which is sent unchanged.
		petId = getBindle().get(REQUEST_PET_ID_KEY, 0L);
	}

	@Override
	protected void onLoadViewFinish() {
		sendNetworkRequestOnHorizontalProgress(RequestFactory.petCommentsRequest(petId, 0, DATA_MAX));
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.pet_file_comment_list;
	}

	@Override
	protected void onWidgetClick(View v) {
	}

	@Override
	protected String getTitleText() {
		return "评论";
	}
}
