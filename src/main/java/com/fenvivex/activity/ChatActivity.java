/*
 * Shows a one-to-one letter conversation with another user and lets the current user send text,
 * face-mood items or a pet file card into it. init reads the partner from the launching intent, or
 * from a PetFile4Chat extra when no user id is given, and wires the input view, the list and a
 * push receiver. onLoadViewFinish then loads the own header and the partner's header in turn, and
 * only after both does the first page get requested. Pages arrive through refreshCallback (replace
 * from offset 0) or loadMoreCallback (append at offset start); both share messagesList, start and
 * total, and both clear the time of close-together entries. Adapter draws messagesList in reverse
 * and picks, per row, an emoji image, a pet card or plain text.
 */
package com.fenvivex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.FaceMoods;
import com.fenvivex.datamodel.PetFile4Chat;
import com.fenvivex.datamodel.PushMessage;
import com.fenvivex.datetime.DateFormatPattern;
import com.fenvivex.image.ImageLoader;
import com.fenvivex.image.ImageLoader.ImageLoadListener;
import com.fenvivex.image.ImageLoader.ImageSource;
import com.fenvivex.json.JsonException;
import com.fenvivex.json.JsonFormatException;
import com.fenvivex.json.JsonMapper;
import com.fenvivex.json.JsonNode;
import com.fenvivex.json.JsonType;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.EmptyCacheTaskCallback;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.network.enumtype.PetGender;
import com.fenvivex.network.enumtype.PetRecommendationRed;
import com.fenvivex.network.enumtype.PushMessageType;
import com.fenvivex.util.Logger;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.view.EmojiTextView;
import com.fenvivex.view.InputView;
import com.fenvivex.view.InputView.InputListener;
import com.fenvivex.view.adapter.AbstractAdapter;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The sendNetworkRequest helpers and showToast called here are inherited from BaseActivity, whose
 * hooks init, onLoadViewFinish, onWidgetClick, getContentLayoutId and getTitleText are overridden
 * below.
 */
public class ChatActivity extends BaseActivity {

	ListView listView;
	View emptyTipsView;
	/**
	 * 消息列表view是否需要替换
	 */
	boolean isReplaceData = false;

	/**
	 * Holds two parallel sets of row views: the target-prefixed set for messages whose userId
	 * equals targetUserId, the user-prefixed set for all others; setupConvertView makes exactly
	 * one set visible per row.
	 */
	class ViewHolder {
		ImageView targetHeaderImageView;

		View targetView;
		TextView targetTimeTextView;
		EmojiTextView targetContentTextView;
		@ViewMapClickable
		View targetContentTextWidget;
		ImageView targetContentImageView;
		ImageView targetItemPetHeaderImageView;
		TextView targetItemPetNameTextView;
		ImageView targetItemPetGenderImageView;
		TextView targetItemPetBreedTextView;
		ImageView targetItemPetRecommendationImag;
		@ViewMapClickable
		TextView targetItemToPetFileTextView;
		View targetItemPetFileView;

		ImageView userHeaderImageView;
		View userView;
		TextView userTimeTextView;
		EmojiTextView userContentTextView;
		View userContentTextWidget;
		@ViewMapClickable
		ImageView userContentImageView;
		ImageView userItemPetHeaderImageView;
		TextView userItemPetNameTextView;
		ImageView userItemPetGenderImageView;
		TextView userItemPetBreedTextView;
		ImageView userItemPetRecommendationImag;
		@ViewMapClickable
		TextView userItemToPetFileTextView;
		View userItemPetFileView;

	}

	/**
	 * Returned as the title by getTitleText; overwritten in init by the intent's name extra or, on
	 * the pet path, by the pet owner's nickname.
	 */
	private String friendName = "";

	/**
	 * Intent key for a Serializable PetFile4Chat; init reads it only when no target user id extra
	 * was supplied.
	 */
	public static final String PET_JSON = "pet_json";

	/**
	 * Pet card waiting in the preview panel; sent as JSON when sendPetFileTextView is clicked.
	 */
	private PetFile4Chat petFileJson;

	/**
	 * Although inflated from a footer layout, it is added as a list header, which sits at the top
	 * of the reversed list once every message has been loaded.
	 */
	View listViewHeadView;

	@Override
	protected void init() {

		Intent intent = getIntent();
		if (intent != null) {
			// The -1 default marks a launch without a user id, which switches to the pet file path
			// below.
			targetUserId = intent.getLongExtra(TARGET_USER_ID, -1);
			friendName = intent.getStringExtra(TARGET_NAME);
			targetHeaderUrl = intent.getStringExtra(TARGET_HEADER_URL);
			// 判断是否发送的是宠物
			if (targetUserId == -1) {
				Serializable petJsonObjct = intent.getSerializableExtra(PET_JSON);
				if (petJsonObjct != null) {
					petFileJson = (PetFile4Chat) petJsonObjct;
					// Fills the preview panel's pet image at 50 by 50; on error the image view is
					// left unchanged.
					ImageLoader.display(ChatActivity.this, petFileJson.getPetHeaderUrl(), new ImageLoadListener() {

						@Override
						public void onLoadFinish(String url, Bitmap bitmap, ImageSource source) {
							petHeaderImageView.setImageBitmap(bitmap);

						}

						@Override
						public void onError(String url) {

						}
					}, 50, 50);
					petNickNameTextView.setText(petFileJson.getPetNickName());
					petGenderImageView.setImageResource(PetGender.parse(petFileJson.getPetGender()).toImage());
					petBreedTextView.setText(petFileJson.getPetBreedDesc());
					petRecommendationImageView
							.setImageResource(PetRecommendationRed.parse(petFileJson.getPetRecommendation()).toImage());
					petFileView.setVisibility(View.VISIBLE);
					// The pet's owner becomes the conversation partner, so letters and pages go to
					// and come from that user.
					targetHeaderUrl = petFileJson.getTargetHeaderUrl();
					targetUserId = petFileJson.getTargetUserId();
					friendName = petFileJson.getTargetUserNickName();
				}

			}
		}

		listViewHeadView = LayoutInflater.from(getBaseContext()).inflate(R.layout.no_load_more_list_footer, null);
		// Older messages are fetched by the top pull-to-refresh gesture (see onRefreshListener),
		// so bottom load-more stays off.
		LoadMoreView.setRefreshEnable(true);
		LoadMoreView.setLoadMoreEnable(false);
		LoadMoreView.setOnRefreshListener(onRefreshListener);
		inputView.setInputListener(new InputListener() {

			@Override
			public void faceMoodOnClick(String text) {
				// Face-mood text is sent at once with type 1, with no blank check.
				sendNetworkRequestOnDialogProgress(
						RequestFactory.sendLetterRequest(targetUserId, text, 1),
						sendMessageCallback, "发送中");
			}

			@Override
			public void confirmOnClick(View v, String text) {
				// Blank input sends nothing.
				if (!TextUtils2.isBlank(text)) {
					sendNetworkRequestOnDialogProgress(
							RequestFactory.sendLetterRequest(targetUserId, text, 1),
							sendMessageCallback, "发送中");
				}
			}
		});
		// Must be assigned before new Adapter(), whose constructor hands messagesList to the base
		// adapter.
		messagesList = new ArrayList<Message>();
		adapter = new Adapter();
		listView.setAdapter(adapter);
		// Guards against registering a second receiver; onDestroy unregisters this one.
		if (receiveBroadCast == null) {
			receiveBroadCast = new ReceivePushBroadCast();
			IntentFilter filter = new IntentFilter();
			filter.addAction("click");
			filter.addAction("array");
			// The RECEIVER_NOT_EXPORTED flag exists from API 33 and keeps broadcasts from other
			// apps out; older versions use the two-argument overload.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(receiveBroadCast, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(receiveBroadCast, filter);
			}
		}
		// Tapping any row closes the input window.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
				inputView.closeWindow();
				showToast("inputView.closeWindow()");
			}
		});

	}

	@Override
	protected String getTitleText() {
		return friendName;
	};

	public static final String TARGET_USER_ID = "targetUserId";
	public static final String TARGET_NAME = "userName";
	public static final String TARGET_HEADER_URL = "targetHeaderUrl";
	/**
	 * Also compared with each Message's userId to decide which side a row is drawn on.
	 */
	long targetUserId;
	/**
	 * Message count reported by the server in the last page response.
	 */
	int total;
	/**
	 * Number of messages currently held; used as the offset for the next older page and recomputed
	 * after each successful response.
	 */
	int start = 0;
	/**
	 * Page size for the first request and for each older page.
	 */
	int max = 10;

	TopRefreshBottomLoadMoreView LoadMoreView;

	Adapter adapter;

	ArrayList<Message> messagesList;
	InputView inputView;

	/**
	 * Set once before the first page is requested and shared by every row.
	 */
	Drawable targetHeaderDrawable;
	Drawable userHeaderDrawable;

	String targetHeaderUrl;

	OnRefreshListener onRefreshListener = new OnRefreshListener() {
		// 下拉刷新 上拉加载更多处理
		@Override
		public boolean onLoad() {
			// Fetches the next older page starting at offset start; loadMoreCallback appends it.
			loadDate(start, max);
			isReplaceData = true;
			return false;
		}

		@Override
		public boolean onCancel() {
			return false;

		}

	};

	@ViewMapClickable
	private View petFileView;
	@ViewMapClickable
	private ImageView cancelImageView;
	@ViewMapClickable
	private TextView sendPetFileTextView;
	ImageView petHeaderImageView;
	private TextView petNickNameTextView;
	private ImageView petGenderImageView;
	private TextView petBreedTextView;
	private ImageView petRecommendationImageView;

	/**
	 * Appends an older page, recomputes time labels and paging state, and stops the refresh
	 * indicator.
	 */
	private EmptyCacheTaskCallback<MessageDateBean> loadMoreCallback = new EmptyCacheTaskCallback<ChatActivity.MessageDateBean>() {
		// 加载更多回调
		@Override
		public void onPostResultFormServer(NetworkResult result, MessageDateBean date) {
			// A null result returns without calling finishRefresh.
			if (result == null)
				return;

			if (result.isSuccess()) {
				if (date.getMessages() != null && date.getMessages().size() > 0) {

					total = date.getTotal();
					int length = date.getMessages().size();
					messagesList.addAll(date.getMessages());
					if (messagesList.size() > 0) {
						// Compares each entry with the next one; if the gap is under five minutes
						// (300,000 ms) the first entry's date becomes 0 and its row shows no time.
						// Example: 1,000,000 and 900,000 differ by 100,000, so the first is
						// zeroed. An entry zeroed earlier stays 0 because its difference is
						// negative.
						for (int i = 0; i < messagesList.size() - 1; i++) // 判断是否显示时间
						{
							long innerSpaceTime = 0;// 计算时间
							innerSpaceTime = messagesList.get(i).getDate() - (messagesList.size() >= i + 1
									? messagesList.get(i + 1).getDate() : 0);
							if (innerSpaceTime < (1000 * 60 * 5))// 划分界限
								messagesList.get(i).setDate(0);// 传0不 显示时间
						}
					}
					adapter.notifyDataSetChanged();
					if (length > 0) {
						// In the reversed display the appended entries occupy the top rows, so
						// this scrolls to the lowest of the newly added rows.
						listView.setSelection(length - 1);
					}
				}
				start = messagesList.size();
				// When everything is held, refreshing is disabled and the no-more header shown;
				// removing it first keeps it from being added twice on repeated responses.
				if (start >= total) {
					LoadMoreView.setRefreshEnable(false);
					listView.removeHeaderView(listViewHeadView);
					listView.addHeaderView(listViewHeadView);
				}
				LoadMoreView.finishRefresh(true);// 关掉刷新
			} else {
				// On failure only the empty tips view is shown; the refresh indicator is not
				// finished here.
				emptyTipsView.setVisibility(View.VISIBLE);
			}

		}
	};

	/**
	 * Replaces the whole list with a page fetched from offset 0; used for the first load, after
	 * sending, and on push.
	 */
	private EmptyCacheTaskCallback<MessageDateBean> refreshCallback = new EmptyCacheTaskCallback<MessageDateBean>() {
		// 刷新回调
		@Override
		public void onPostResultFormServer(NetworkResult result, MessageDateBean date) {
			if (result == null)
				return;

			if (result.isSuccess()) {
				if (date.getMessages() != null && date.getMessages().size() > 0) {
					total = date.getTotal();
					// Cleared only when the page is non-empty, so an empty response keeps the old
					// rows.
					messagesList.clear();
					messagesList.addAll(date.getMessages());
					if (messagesList.size() > 0) {
						// Same five-minute time-label pass as in loadMoreCallback.
						for (int i = 0; i < messagesList.size() - 1; i++) // 判断是否显示时间
						{
							long innerSpaceTime = 0;// 计算时间
							innerSpaceTime = messagesList.get(i).getDate() - (messagesList.size() >= i + 1
									? messagesList.get(i + 1).getDate() : 0);
							if (innerSpaceTime < (1000 * 60 * 5))// 划分界限
								messagesList.get(i).setDate(0);// 传0不 显示时间
						}
					}
					adapter.notifyDataSetChanged();
				}
				// Runs even for an empty page, so start then keeps the count of rows already held.
				start = messagesList.size();
				if (start >= total) {
					LoadMoreView.setRefreshEnable(false);
					listView.removeHeaderView(listViewHeadView);
					listView.addHeaderView(listViewHeadView);
				}
				LoadMoreView.finishRefresh(true);// 关掉刷新
			} else {
				emptyTipsView.setVisibility(View.VISIBLE);
			}

			// The last position is the bottom row in the reversed display, so the view ends on the
			// newest message.
			if (messagesList != null && messagesList.size() > 0) {
				listView.setSelection(messagesList.size() - 1);
			}

		}
	};

	@Override
	protected void onLoadViewFinish() {
		super.onLoadViewFinish();
		// Without a logged-in user neither header is loaded and no page is requested from here.
		if (Properties.getUser() != null) {
			ImageLoader.display(ChatActivity.this,
					Properties.getUser().getHeader() == null ? null : Properties.getUser().getHeader().getUrl(),
					new ImageLoadListener() {

						@Override
						public void onLoadFinish(String url, Bitmap bitmap, ImageSource source) {
							// The own header is set before the partner's is requested, so both
							// drawables exist when the first page binds rows.
							userHeaderDrawable = new BitmapDrawable(bitmap);
							displayTargetHeader();
						}

						@Override
						public void onError(String url) {
							userHeaderDrawable = getResources().getDrawable(R.drawable.icon_title_default_user_normal);
							displayTargetHeader();
						}
					}, 50, 50);
		}
	}

	// The other user's header loads after the own one; the first page is requested once both are
	// set, a header that fails to load showing the default icon.
	private void displayTargetHeader() {
		ImageLoader.display(ChatActivity.this, targetHeaderUrl, new ImageLoadListener() {

			@Override
			public void onLoadFinish(String url, Bitmap bitmap, ImageSource source) {
				targetHeaderDrawable = new BitmapDrawable(bitmap);
				// Requests the first page of max entries from offset 0.
				refreshDate(max);
			}

			@Override
			public void onError(String url) {
				targetHeaderDrawable = getResources()
						.getDrawable(R.drawable.icon_title_default_user_normal);
				refreshDate(max);
			}
		}, 50, 50);
	}

	/**
	 * After a successful send, re-fetches from offset 0 with one more entry than currently held.
	 */
	DefaultObjectTaskCallback sendMessageCallback = new DefaultObjectTaskCallback() {
		@Override
		public void onPostResultFormServer(NetworkResult result) {
			if (result.isSuccess()) {
				// Example: with start at 10, eleven entries are requested, so the new letter shows
				// alongside the ten already loaded.
				refreshDate(start + 1);
			} else {
				showToast("抱歉！消息发送失败");
			}
		}
	};

	@Override
	protected int getContentLayoutId() {
		return R.layout.chat_activity;
	}

	@Override
	protected void onWidgetClick(View v) {
		switch (v.getId()) {
		case R.id.cancelImageView:
			// 关闭
			petFileView.setVisibility(View.GONE);
			break;
		case R.id.sendPetFileTextView:
			// 发送宠物
			if (petFileJson != null) {
				// The pet card is sent as its JSON string with type 2; the adapter later
				// recognises such content by parsing it back into PetFile4Chat.
				String json = JsonMapper.toJsonString(petFileJson);
				sendNetworkRequestOnDialogProgress(
						RequestFactory.sendLetterRequest(targetUserId, json.toString(), 2),
						sendMessageCallback, "发送中");
				petFileView.setVisibility(View.GONE);
			} else {
				showToast("宠物档案数据错误。");
			}

			break;
		}
	}

	/**
	 * Fetches count entries starting at the given offset into loadMoreCallback; parameters shadow
	 * the fields of the same names.
	 */
	final void loadDate(int start, int max) {
		sendNetworkRequestOnHorizontalProgress(RequestFactory.letterDetailRequest(targetUserId, start, max),
				MessageDateBean.class, null, loadMoreCallback);
	}

	/**
	 * Always starts at offset 0; a larger count re-fetches what is held plus newer entries.
	 */
	final void refreshDate(int max) {
		sendNetworkRequestOnHorizontalProgress(RequestFactory.letterDetailRequest(targetUserId, 0, max),
				MessageDateBean.class, null, refreshCallback);
	}

	private boolean isReplaceData() {
		return isReplaceData;
	}

	/**
	 * Binds rows over the shared messagesList; setupConvertView reads messagesList directly by a
	 * reversed index.
	 */
	class Adapter extends AbstractAdapter<Message, ViewHolder> {

		public Adapter() {
			super(ChatActivity.this, R.layout.chat_activity_item, messagesList, ViewHolder.class);
		}

		@Override
		protected void setupConvertView(View view, final ViewHolder holder, int position, Message data) {
			// 列表倒序显示
			int index = messagesList.size() - 1 - position;
			final Message message = messagesList.get(index);
			String date = "";
			// A date of 0, set by the five-minute pass, leaves the time text empty, which hides
			// the time view below.
			if (message.getDate() != 0) {
				date = DateFormatPattern.getDesc(message.getDate(),
						DateFormatPattern.MONTH2_DASH_DAY2_BLANK_WEEK2_BLANK_HOUR2_COLON_MINUTE2_COLON_SECOND2);
			}

			holder.targetHeaderImageView.setImageDrawable(targetHeaderDrawable);
			holder.userHeaderImageView.setImageDrawable(userHeaderDrawable);
			String letterContent = message.getContent();

			PetFile4Chat petFile4Chat = null;
			// Messages from the partner use the target views; every other userId, including the
			// own one, uses the user views.
			if (message.getUserId() == targetUserId) {
				holder.userView.setVisibility(View.GONE);
				holder.targetView.setVisibility(View.VISIBLE);
				if (TextUtils2.isBlank(date)) {
					holder.targetTimeTextView.setVisibility(View.GONE);
				} else {
					holder.targetTimeTextView.setVisibility(View.VISIBLE);
					holder.targetTimeTextView.setText(date);
				}

				/*-------------对方发送信息UI代码-----------------*/
				// 对方发送信息表情
				if (FaceMoods.containsSmileySpans(letterContent, ChatActivity.this)) {
					holder.targetContentTextWidget.setVisibility(View.GONE);
					holder.targetItemPetFileView.setVisibility(View.GONE);
					holder.targetContentImageView.setImageResource(FaceMoods.getImageId(letterContent));
					holder.targetContentImageView.setVisibility(View.VISIBLE);
				} else {
					// 对方发送信息宠物档案
					try {
						// Content that is not valid JSON or not a JSON object only logs and leaves
						// petFile4Chat null, falling through to plain text.
						JsonNode node = JsonNode.build(letterContent.toString());
						if (node != null && node.type.equals(JsonType.OBJECT)) {
							try {
								petFile4Chat = JsonMapper.createFromJson(node, PetFile4Chat.class);
							} catch (JsonException e) {
								Logger.printStackTrace(e);
							}
						}
					} catch (JsonFormatException e) {
						Logger.printStackTrace(e);
					}

					if (petFile4Chat != null) {
						holder.targetItemPetFileView.setVisibility(View.VISIBLE);
						holder.targetContentTextWidget.setVisibility(View.GONE);
						holder.targetContentImageView.setVisibility(View.GONE);
						String petHeaderUrl = petFile4Chat.getPetHeaderUrl();
						final long petId = petFile4Chat.getPetId();
						ImageLoader.display(ChatActivity.this, petHeaderUrl, new ImageLoadListener() {

							@Override
							public void onLoadFinish(String url, Bitmap bitmap, ImageSource source) {
								holder.targetItemPetHeaderImageView.setImageBitmap(bitmap);
							}

							@Override
							public void onError(String url) {
							}
						}, 50, 50);
						holder.targetItemPetNameTextView.setText(petFile4Chat.getPetNickName() + "");
						holder.targetItemPetGenderImageView
								.setImageResource(PetGender.parse(petFile4Chat.getPetGender()).toImage());
						holder.targetItemPetBreedTextView.setText(petFile4Chat.getPetBreedDesc());
						holder.targetItemPetRecommendationImag.setImageResource(
								PetRecommendationRed.parse(petFile4Chat.getPetRecommendation()).toImage());

						// The listener is reset on each bind because holders are reused across
						// rows; true marks the partner's pet when opening its detail screen.
						holder.targetItemToPetFileTextView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// 查看宠物档案
								AppHelper.showPetFileDetailActivity(ChatActivity.this, petId, true);

							}
						});
					} else {
						holder.targetContentImageView.setVisibility(View.GONE);
						holder.targetContentTextWidget.setVisibility(View.VISIBLE);
						holder.targetItemPetFileView.setVisibility(View.GONE);
						holder.targetContentTextView.setText(letterContent);
					}
				}
			} else {
				holder.targetView.setVisibility(View.GONE);
				holder.userView.setVisibility(View.VISIBLE);
				if (TextUtils2.isBlank(date)) {
					holder.userTimeTextView.setVisibility(View.GONE);
				} else {
					holder.userTimeTextView.setVisibility(View.VISIBLE);
					holder.userTimeTextView.setText(date);
				}

				/*-------------自己所发送信息UI代码--------------*/
				// 自己信息表现形式是表情
				if (FaceMoods.containsSmileySpans(letterContent, ChatActivity.this)) {
					holder.userContentImageView.setVisibility(View.VISIBLE);
					holder.userContentTextWidget.setVisibility(View.GONE);
					holder.userContentImageView.setImageResource(FaceMoods.getImageId(letterContent));
					holder.userItemPetFileView.setVisibility(View.GONE);
				} else {
					// JSON形式为宠物档案
					PetFile4Chat userPetFile = null;
					try {
						JsonNode node = JsonNode.build(letterContent.toString());
						if (node != null && node.type.equals(JsonType.OBJECT)) {
							try {
								userPetFile = JsonMapper.createFromJson(node, PetFile4Chat.class);
							} catch (JsonException e) {
								Logger.printStackTrace(e);
							}
						}
					} catch (JsonFormatException e) {
						Logger.printStackTrace(e);
					}
					if (userPetFile != null) {
						holder.userItemPetFileView.setVisibility(View.VISIBLE);
						holder.userContentTextWidget.setVisibility(View.GONE);
						holder.userContentImageView.setVisibility(View.GONE);
						String petHeaderUrl = userPetFile.getPetHeaderUrl();
						final long petId = userPetFile.getPetId();
						ImageLoader.display(ChatActivity.this, petHeaderUrl, new ImageLoadListener() {

							@Override
							public void onLoadFinish(String url, Bitmap bitmap, ImageSource source) {
								holder.userItemPetHeaderImageView.setImageBitmap(bitmap);
							}

							@Override
							public void onError(String url) {
							}
						}, 50, 50);
						holder.userItemPetNameTextView.setText(userPetFile.getPetNickName() + "");
						holder.userItemPetGenderImageView
								.setImageResource(PetGender.parse(userPetFile.getPetGender()).toImage());
						holder.userItemPetBreedTextView.setText(userPetFile.getPetBreedDesc());
						holder.userItemPetRecommendationImag.setImageResource(
								PetRecommendationRed.parse(userPetFile.getPetRecommendation()).toImage());
						// Same as the partner branch, but false is passed when opening the detail
						// screen.
						holder.userItemToPetFileTextView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// 查看宠物档案
								AppHelper.showPetFileDetailActivity(ChatActivity.this, petId, false);

							}
						});
					} else {
						holder.userContentImageView.setVisibility(View.GONE);
						holder.userItemPetFileView.setVisibility(View.GONE);
						holder.userContentTextWidget.setVisibility(View.VISIBLE);
						holder.userContentTextView.setText(letterContent);
					}
				}

			}
		}

		@Override
		protected void onItemWidgetClick(ViewHolder holder, View view, int position, Message data) {
			switch (view.getId()) {
			}
		}

	}

	/**
	 * One letter as mapped from the server response; date is compared in milliseconds, and 0 means
	 * its time is hidden.
	 */
	public static class Message {
		private long date;
		private long userId;
		private String content;

		public long getDate() {
			return date;
		}

		public void setDate(long date) {
			this.date = date;
		}

		public long getUserId() {
			return userId;
		}

		public void setUserId(long userId) {
			this.userId = userId;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

	}

	/**
	 * Page response body: total is the full message count, messages the entries returned for the
	 * requested offset and count.
	 */
	static class MessageDateBean {
		private int total;
		ArrayList<Message> messages;

		public int getTotal() {
			return total;
		}

		public void setTotal(int total) {
			this.total = total;
		}

		public ArrayList<Message> getMessages() {
			return messages;
		}

		public void setMessages(ArrayList<Message> messages) {
			this.messages = messages;
		}

	}

	@Override
	protected void onDestroy() {
		// Matches the registration made in init.
		unregisterReceiver(receiveBroadCast);
		super.onDestroy();
	}

	private ReceivePushBroadCast receiveBroadCast;

	public class ReceivePushBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// PushMessage is read from the "mssageContent" extra under that exact key.
			PushMessage message = (PushMessage) intent.getSerializableExtra("mssageContent");
			if (intent.getAction().equals("array")) {
				if (message.getType() == PushMessageType.RECEIVE_LETTER) {
					if (message.getExtra() != null) {
						try {
							if (message.getExtra().get("triggerUserId") != null) {
								// The triggering user id is parsed as a long, defaulting to 0.
								long triggerUserId = message.getExtra().get("triggerUserId").parse(long.class, 0L);
								// 当用户id和好友id相同 则可以更新
								if (triggerUserId == targetUserId) {
									// Raising start by one before refreshing re-fetches everything
									// held plus the new letter, mirroring sendMessageCallback.
									start++;
									refreshDate(start);
								}

							}

						} catch (JsonFormatException e) {
							Logger.printStackTrace(e);
						}
					}

				}

			}
			if (intent.getAction().equals("click")) {

			}

		}

	}
}
