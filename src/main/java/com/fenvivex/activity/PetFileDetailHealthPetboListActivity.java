/*
 * Shows a list of petbo posts that the launching screen passes in as a JsonNode. Each row shows a
 * photo grid or a video thumbnail, like and unlike counts, a label, a location and comment links.
 * init reads the extras, then JsonMapper.fillFields maps the JSON onto the annotated fields,
 * including onJsonMap and the list adapter hooks named in the listView annotation. Row clicks
 * arrive in onItemClick, which opens the comment screen, plays the video full screen, or sends a
 * like or unlike request. When a like or unlike succeeds, the post id is stored in likedList or
 * unlikedList and the adapter is refreshed, so setupConvertViewMethod redraws that row with the
 * new icon and a count raised by one.
 */
package com.fenvivex.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.ActivityResultCallback;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseSegmentActivity;
import com.fenvivex.datamodel.Address;
import com.fenvivex.datamodel.ImageDownloadAttach;
import com.fenvivex.datamodel.Labels;
import com.fenvivex.datamodel.Petbo;
import com.fenvivex.datamodel.VideoDownloadAttach;
import com.fenvivex.datetime.DateFormatPattern;
import com.fenvivex.json.JsonBaseAdapter;
import com.fenvivex.json.JsonException;
import com.fenvivex.json.JsonMapper;
import com.fenvivex.json.JsonNode;
import com.fenvivex.json.annotation.FieldFlag;
import com.fenvivex.json.annotation.ImageLayout;
import com.fenvivex.json.annotation.Ignored;
import com.fenvivex.json.annotation.InheritedActionMarker;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.NullableString;
import com.fenvivex.json.annotation.TypeMarker;
import com.fenvivex.json.annotation.ViewBinding;
import com.fenvivex.json.annotation.Wrapper;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.util.DisplayUtil;
import com.fenvivex.util.Logger;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.view.videoplayer.MediaHelp;
import com.fenvivex.view.videoplayer.VideoSuperPlayer;

import java.util.ArrayList;

public class PetFileDetailHealthPetboListActivity extends BaseSegmentActivity{
	/**
	 * Keys for the launch extras read by getIntentExtras: a Boolean under isMine and a JsonNode
	 * under healthPetboList; a value of any other type fails the cast there.
	 */
	public final static String REQUEST_IS_MINE_KEY = "isMine";
	public final static String REQUEST_HEALTH_PETBO_LIST_KEY = "healthPetboList";
	/**
	 * Passed unchanged to AppHelper.showPetBlogCommentListActivity for both the row tap and the
	 * add-comment tap.
	 */
	private Boolean isMine;
	/**
	 * The JSON that init maps onto this activity's annotated fields; it must be set by
	 * getIntentExtras before fillFields runs.
	 */
	private JsonNode healthPetboListJson;
	/**
	 * The format, prefix and suffix strings match the names of prepareConvertViewMethod,
	 * setupConvertViewMethod and onItemClick. Keep these strings in step with the method names if
	 * any of them is renamed.
	 */
	@ViewBinding(target=ViewHolder.class,id=R.layout.pet_file_detail_petbo_list_item,format="prepareConvertViewMethod",prefix="setupConvertViewMethod",suffix="onItemClick")
	@Named(name="petbos")
	private ListView listView;
	/**
	 * Made visible by onJsonMap when the reported total is 0, and hidden for any other total.
	 */
	private View emptyContainerView;
	
	/**
	 * Ids of posts liked successfully while this screen is open. Only contains() is checked, so a
	 * repeated success adds a duplicate entry without changing what is shown.
	 */
	private ArrayList<Long> likedList = new ArrayList<Long>();
	/**
	 * Mirror of likedList for unlike requests; filled by UnLikeCommonNetworkCallback and read by
	 * setupConvertViewMethod.
	 */
	private ArrayList<Long> unlikedList = new ArrayList<Long>();
	/**
	 * Static, so one list is shared by every instance of this activity and outlives each one.
	 */
	@Named(name = "petbos")
	@FieldFlag
	private static ArrayList<Petbo>petboList;
	
	/**
	 * Receives the total field of the mapped JSON, with the annotation supplying the text 0 for
	 * it. For example, total 0 shows emptyContainerView and total 5 hides it. The method always
	 * returns true.
	 */
	@InheritedActionMarker
	private boolean onJsonMap(@NullableString(text= "0") @Named(name = "total")int total) {
		Logger.info(tag, "宠博列表返回total:" + total);
		if (total == 0) {
			emptyContainerView.setVisibility(View.VISIBLE);
		}else{
			emptyContainerView.setVisibility(View.GONE);
		}
		return true;
	}
	
	@Override
	protected void init() {
		// The extras must be read first, because the next lines dereference healthPetboListJson.
		getIntentExtras();
		try {
			Logger.info(tag, healthPetboListJson.toString());
			JsonMapper.fillFields(healthPetboListJson, this);
		} catch (JsonException e) {
			// A mapping failure is only logged, and the screen stays open with whatever fields
			// were filled before the exception.
			Logger.printStackTrace(e);
		}
	}

	private void getIntentExtras() {
		// Both reads go through getBindle() and are cast directly, so the caller must supply
		// exactly these types under the two keys.
		isMine = (Boolean) getBindle().get(REQUEST_IS_MINE_KEY);
		healthPetboListJson = (JsonNode) getBindle().get(REQUEST_HEALTH_PETBO_LIST_KEY);
	}
	
	@Override
	protected int getContentLayoutId() {
		return R.layout.pet_file_detail_health_petbo_list_activity;
	}
	@Override
	protected void onWidgetClick(View view) {
		
	}
	@Override
	protected String getTitleText() {
		return "健康宠博";
	}
	
	/**
	 * Dispatches on the id of the clicked view. Those ids match the ViewMapClickable fields of
	 * ViewHolder. petboId is taken from the row's JSON by name and is captured by the like and
	 * unlike callbacks so they know which post to record.
	 */
	public void onItemClick(final JsonBaseAdapter adapter,ViewHolder holder,View v,int position,@Named(name="petboId") final long petboId) {
		switch (v.getId()) {
		case R.id.itemWidget:
			// A tap on the row opens the comment list with false, while the add-comment tap below
			// passes true. Both hand over the row's petboJson.
			AppHelper.showPetBlogCommentListActivity(this,isMine,false, holder.petboJson);
			break;
		case R.id.likedCountLinearLayout:
				// The request runs behind a progress dialog. The row only changes when
				// LikeCommonNetworkCallback receives a successful server result.
				sendNetworkRequestOnDialogProgress(RequestFactory.likePetboRequest(petboId), new LikeCommonNetworkCallback(petboId, adapter), "点赞中");		
			break;
		case R.id.unlikedCountLinearLayout:
				// Same flow as the like branch, but uses the unlike request and
				// UnLikeCommonNetworkCallback.
				sendNetworkRequestOnDialogProgress(RequestFactory.unlikePetboRequest(petboId), new UnLikeCommonNetworkCallback(petboId, adapter), "点踩中");
			break;
		case R.id.playVideoImageView:
			Logger.info(tag, "视频地址：" + (holder.petboVideo != null ? holder.petboVideo.getUrl() : null));
			// A fresh callback is created on every play tap, replacing any earlier one on this
			// holder. That callback releases MediaHelp when the full-screen activity returns.
			holder.myActivityResultCallback = holder.new MyActivityResultCallback();
			if (holder.myActivityResultCallback != null && holder.petboVideo != null) {
				// Starts full-screen playback with the video URL and duration and a final 0. This
				// is skipped when the row has no petboVideo.
				AppHelper.showFullVideoActivity(this,holder.myActivityResultCallback, holder.petboVideo.getUrl(), holder.petboVideo.getDuration(),0);
			}
			break;
		case R.id.addCommentLayout:
			AppHelper.showPetBlogCommentListActivity(this,isMine,true, holder.petboJson);
			break;
		}
	}
	
	/**
	 * Sizes the photo grid from the photo count N: the first N of the nine image views are shown
	 * and the rest are hidden. Only picImageView1 is resized. With one photo it wraps its content
	 * and is capped at 60% of the screen width; with 2 to 9 photos it is a 95dp square. A null
	 * post, a null photo list, a count of 0 or a count above 9 matches no branch and leaves the
	 * views as they were.
	 */
	public void prepareConvertViewMethod(JsonBaseAdapter adapter,ViewHolder holder,int position,@Named(name="")Petbo petbo) {
		if (petbo != null && petbo.getPetboPhotos() != null) {
			if (petbo.getPetboPhotos().size() == 1) {
				// The cast requires picImageView1's parent in the item layout to be a
				// LinearLayout; otherwise a ClassCastException is thrown.
				LinearLayout.LayoutParams petboPictureImageViewLayoutParams = (LinearLayout.LayoutParams) holder.picImageView1.getLayoutParams();
				petboPictureImageViewLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				petboPictureImageViewLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				holder.picImageView1.setLayoutParams(petboPictureImageViewLayoutParams);
				// Integer arithmetic: on a 1080 px wide screen the cap is 6*1080/10 = 648 px.
				holder.picImageView1.setMaxWidth(6*DisplayUtil.getScreenWidthPx()/10);
				
				holder.picImageView1.setVisibility(View.VISIBLE);
				holder.picImageView2.setVisibility(View.GONE);
				holder.picImageView3.setVisibility(View.GONE);
				holder.picImageView4.setVisibility(View.GONE);
				holder.picImageView5.setVisibility(View.GONE);
				holder.picImageView6.setVisibility(View.GONE);
				holder.picImageView7.setVisibility(View.GONE);
				holder.picImageView8.setVisibility(View.GONE);
				holder.picImageView9.setVisibility(View.GONE);
			}
			if (petbo.getPetboPhotos().size() == 2) {
				LinearLayout.LayoutParams petboPictureImageViewLayoutParams = (LinearLayout.LayoutParams) holder.picImageView1.getLayoutParams();
				// The 95dp size is set again in every multi-photo branch because rows are reused.
				// A view last sized WRAP_CONTENT for a single photo would otherwise keep that
				// size. At density 3.0, 95dp becomes 285 px.
				petboPictureImageViewLayoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95f, this.getResources().getDisplayMetrics());
				petboPictureImageViewLayoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95f, this.getResources().getDisplayMetrics());
				holder.picImageView1.setLayoutParams(petboPictureImageViewLayoutParams);
				
				holder.picImageView1.setVisibility(View.VISIBLE);
				holder.picImageView2.setVisibility(View.VISIBLE);
				holder.picImageView3.setVisibility(View.GONE);
				holder.picImageView4.setVisibility(View.GONE);
				holder.picImageView5.setVisibility(View.GONE);
				holder.picImageView6.setVisibility(View.GONE);
				holder.picImageView7.setVisibility(View.GONE);
				holder.picImageView8.setVisibility(View.GONE);
				holder.picImageView9.setVisibility(View.GONE);
			}
			if (petbo.getPetboPhotos().size() == 3) {
				LinearLayout.LayoutParams petboPictureImageViewLayoutParams = (LinearLayout.LayoutParams) holder.picImageView1.getLayoutParams();
				petboPictureImageViewLayoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95f, this.getResources().getDisplayMetrics());
				petboPictureImageViewLayoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95f, this.getResources().getDisplayMetrics());
				holder.picImageView1.setLayoutParams(petboPictureImageViewLayoutParams);
				
				holder.picImageView1.setVisibility(View.VISIBLE);
				holder.picImageView2.setVisibility(View.VISIBLE);
				holder.picImageView3.setVisibility(View.VISIBLE);
				holder.picImageView4.setVisibility(View.GONE);
				holder.picImageView5.setVisibility(View.GONE);
				holder.picImageView6.setVisibility(View.GONE);
				holder.picImageView7.setVisibility(View.GONE);
				holder.picImageView8.setVisibility(View.GONE);
				holder.picImageView9.setVisibility(View.GONE);
			}
			if (petbo.getPetboPhotos().size() == 4) {
				LinearLayout.LayoutParams petboPictureImageViewLayoutParams = (LinearLayout.LayoutParams) holder.picImageView1.getLayoutParams();
				petboPictureImageViewLayoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95f, this.getResources().getDisplayMetrics());
				petboPictureImageViewLayoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95f, this.getResources().getDisplayMetrics());
				holder.picImageView1.setLayoutParams(petboPictureImageViewLayoutParams);
				holder.picImageView1.setVisibility(View.VISIBLE);
				holder.picImageView2.setVisibility(View.VISIBLE);
				holder.picImageView3.setVisibility(View.VISIBLE);
				holder.picImageView4.setVisibility(View.VISIBLE);
				holder.picImageView5.setVisibility(View.GONE);
				holder.picImageView6.setVisibility(View.GONE);
				holder.picImageView7.setVisibility(View.GONE);
				holder.picImageView8.setVisibility(View.GONE);
				holder.picImageView9.setVisibility(View.GONE);
			}
			if (petbo.getPetboPhotos().size() == 5) {
				LinearLayout.LayoutParams petboPictureImageViewLayoutParams = (LinearLayout.LayoutParams) holder.picImageView1.getLayoutParams();
				petboPictureImageViewLayoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95f, this.getResources().getDisplayMetrics());
				petboPictureImageViewLayoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95f, this.getResources().getDisplayMetrics());
				holder.picImageView1.setLayoutParams(petboPictureImageViewLayoutParams);
				
				holder.picImageView1.setVisibility(View.VISIBLE);
				holder.picImageView2.setVisibility(View.VISIBLE);
				holder.picImageView3.setVisibility(View.VISIBLE);
				holder.picImageView4.setVisibility(View.VISIBLE);
				holder.picImageView5.setVisibility(View.VISIBLE);
				holder.picImageView6.setVisibility(View.GONE);
				holder.picImageView7.setVisibility(View.GONE);
				holder.picImageView8.setVisibility(View.GONE);
				holder.picImageView9.setVisibility(View.GONE);
			}
			if (petbo.getPetboPhotos().size() == 6) {
				LinearLayout.LayoutParams petboPictureImageViewLayoutParams = (LinearLayout.LayoutParams) holder.picImageView1.getLayoutParams();
				petboPictureImageViewLayoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95f, this.getResources().getDisplayMetrics());
				petboPictureImageViewLayoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95f, this.getResources().getDisplayMetrics());
				holder.picImageView1.setLayoutParams(petboPictureImageViewLayoutParams);
				
				holder.picImageView1.setVisibility(View.VISIBLE);
				holder.picImageView2.setVisibility(View.VISIBLE);
				holder.picImageView3.setVisibility(View.VISIBLE);
				holder.picImageView4.setVisibility(View.VISIBLE);
				holder.picImageView5.setVisibility(View.VISIBLE);
				holder.picImageView6.setVisibility(View.VISIBLE);
				holder.picImageView7.setVisibility(View.GONE);
				holder.picImageView8.setVisibility(View.GONE);
				holder.picImageView9.setVisibility(View.GONE);
			}
			if (petbo.getPetboPhotos().size() == 7) {
				LinearLayout.LayoutParams petboPictureImageViewLayoutParams = (LinearLayout.LayoutParams) holder.picImageView1.getLayoutParams();
				petboPictureImageViewLayoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95f, this.getResources().getDisplayMetrics());
				petboPictureImageViewLayoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95f, this.getResources().getDisplayMetrics());
				holder.picImageView1.setLayoutParams(petboPictureImageViewLayoutParams);
				
				holder.picImageView1.setVisibility(View.VISIBLE);
				holder.picImageView2.setVisibility(View.VISIBLE);
				holder.picImageView3.setVisibility(View.VISIBLE);
				holder.picImageView4.setVisibility(View.VISIBLE);
				holder.picImageView5.setVisibility(View.VISIBLE);
				holder.picImageView6.setVisibility(View.VISIBLE);
				holder.picImageView7.setVisibility(View.VISIBLE);
				holder.picImageView8.setVisibility(View.GONE);
				holder.picImageView9.setVisibility(View.GONE);
			}
			if (petbo.getPetboPhotos().size() == 8) {
				LinearLayout.LayoutParams petboPictureImageViewLayoutParams = (LinearLayout.LayoutParams) holder.picImageView1.getLayoutParams();
				petboPictureImageViewLayoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95f, this.getResources().getDisplayMetrics());
				petboPictureImageViewLayoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95f, this.getResources().getDisplayMetrics());
				holder.picImageView1.setLayoutParams(petboPictureImageViewLayoutParams);
				
				holder.picImageView1.setVisibility(View.VISIBLE);
				holder.picImageView2.setVisibility(View.VISIBLE);
				holder.picImageView3.setVisibility(View.VISIBLE);
				holder.picImageView4.setVisibility(View.VISIBLE);
				holder.picImageView5.setVisibility(View.VISIBLE);
				holder.picImageView6.setVisibility(View.VISIBLE);
				holder.picImageView7.setVisibility(View.VISIBLE);
				holder.picImageView8.setVisibility(View.VISIBLE);
				holder.picImageView9.setVisibility(View.GONE);
			}
			if (petbo.getPetboPhotos().size() == 9) {
				LinearLayout.LayoutParams petboPictureImageViewLayoutParams = (LinearLayout.LayoutParams) holder.picImageView1.getLayoutParams();
				petboPictureImageViewLayoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95f, this.getResources().getDisplayMetrics());
				petboPictureImageViewLayoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95f, this.getResources().getDisplayMetrics());
				holder.picImageView1.setLayoutParams(petboPictureImageViewLayoutParams);
				
				holder.picImageView1.setVisibility(View.VISIBLE);
				holder.picImageView2.setVisibility(View.VISIBLE);
				holder.picImageView3.setVisibility(View.VISIBLE);
				holder.picImageView4.setVisibility(View.VISIBLE);
				holder.picImageView5.setVisibility(View.VISIBLE);
				holder.picImageView6.setVisibility(View.VISIBLE);
				holder.picImageView7.setVisibility(View.VISIBLE);
				holder.picImageView8.setVisibility(View.VISIBLE);
				holder.picImageView9.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Chooses video or photo display and applies the local like and unlike state. Video takes
	 * priority, so when both are present the photo grid is hidden. The like and unlike icons are
	 * reset to normal before the lists are checked, because reused rows may still show the state
	 * of another post.
	 */
	public void setupConvertViewMethod(JsonBaseAdapter adapter,ViewHolder holder,String myBroadcast,int position,@Named(name = "")Petbo petbo){
		// Updates the real-time badge only when the post's real-time flag is non-null; a null flag
		// leaves the badge as the reused row had it.
		setRealTimeTag(petbo, holder);
		if (petbo !=null && petbo.getPetboVideo() != null) {
			// The video container is 60% of the screen width at a 4:3 ratio. For a 1080 px screen
			// that is 648 px wide and 648*3/4 = 486 px tall.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(6*DisplayUtil.getScreenWidthPx()/10,6*DisplayUtil.getScreenWidthPx()/10*3/4);
			holder.fatherLayout.setLayoutParams(layoutParams);
		
			
			holder.fatherLayout.setVisibility(View.VISIBLE);
			holder.pictureLinearLayout.setVisibility(View.GONE);
		}else if (petbo !=null && petbo.getPetboPhotos() != null) {
			holder.pictureLinearLayout.setVisibility(View.VISIBLE);
			holder.fatherLayout.setVisibility(View.GONE);
			
		}
		holder.loveImageView.setImageResource(R.drawable.icon_complaint_like_normal);
		// The text mapped from petboLikedCount is the server value from before this screen's like,
		// so one is added for display. For example, 12 becomes 13. Rows not in the list keep the
		// mapped text.
		if (likedList.contains(petbo.getPetboId())) {
			holder.loveImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_complaint_like_already));
			holder.likedCountTextView.setText(new StringBuilder().append(petbo.getPetboLikedCount()+1L).toString());
		}
		holder.hateImageView.setImageResource(R.drawable.icon_complaint_unlike_normal);
		// Same adjustment for unlikes, shown on the unlike icon and count.
		if (unlikedList.contains(petbo.getPetboId())) {
			holder.hateImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_complaint_unlike_already));
			holder.unlikedCountTextView.setText(new StringBuilder().append(petbo.getPetboUnlikedCount()+1L).toString());
		}
		
	}
	
	/**
	 * Per-row view holder filled by the view binding. Named paths tie each field to a key in the
	 * row's JSON; for example picImageView3 is bound to petboPhotos[2]. Fields carrying
	 * ViewMapClickable are the click sources whose ids onItemClick switches on.
	 */
	private class ViewHolder {
		@FieldFlag
		private VideoDownloadAttach petboVideo;
		@Named(name = "")
		private JsonNode petboJson;
		@Named(name = "petboPhotos[0]")
		@Ignored
		@ImageLayout(rows = R.drawable.icon_default_pet_header)
		private ImageView picImageView1;
		@Named(name = "petboPhotos[1]")
		@Ignored
		@ImageLayout(rows = R.drawable.icon_default_pet_header)
		private ImageView picImageView2;
		@Named(name = "petboPhotos[2]")
		@Ignored
		@ImageLayout(rows = R.drawable.icon_default_pet_header)
		private ImageView picImageView3;
		@Named(name = "petboPhotos[3]")
		@Ignored
		@ImageLayout(rows = R.drawable.icon_default_pet_header)
		private ImageView picImageView4;
		@Named(name = "petboPhotos[4]")
		@Ignored
		@ImageLayout(rows = R.drawable.icon_default_pet_header)
		private ImageView picImageView5;
		@Named(name = "petboPhotos[5]")
		@Ignored
		@ImageLayout(rows = R.drawable.icon_default_pet_header)
		private ImageView picImageView6;
		@Named(name = "petboPhotos[6]")
		@Ignored
		@ImageLayout(rows = R.drawable.icon_default_pet_header)
		private ImageView picImageView7;
		@Named(name = "petboPhotos[7]")
		@Ignored
		@ImageLayout(rows = R.drawable.icon_default_pet_header)
		private ImageView picImageView8;
		@Named(name = "petboPhotos[8]")
		@Ignored
		@ImageLayout(rows = R.drawable.icon_default_pet_header)
		private ImageView picImageView9;
		@Named(name = "petboVideoScreenshot")
		@Ignored
		@ImageLayout(rows = R.drawable.icon_default_null_pattern, columns = R.drawable.icon_default_null_pattern)
		private ImageView picImageView;
		@ViewMapClickable
		private LinearLayout addCommentLayout;
		private LinearLayout moreCommentLayout;
		private ImageView loveImageView;
		/**
		 * Bound to the server like count. setupConvertViewMethod overwrites it with count plus one
		 * after a local like.
		 */
		@Named(name = "petboLikedCount")
		private TextView likedCountTextView;
		private ImageView hateImageView;
		@Named(name = "petboUnlikedCount")
		private TextView unlikedCountTextView;
		@Named(name = "petboCommentCount")
		private TextView commentCountTextView;
		@Named(name = "petboDesc")
		private String desc;
		@Named(name = "petboDesc")
		private TextView descTextView;
		private TextView labelTextView;
		private TextView locationTextView;
		@Named(name = "petboCreateTime")
		@Wrapper(target = DateFormatPattern.YEAR4_CN_MONTH2_CN_DAY2_CN_HOUR2_CN_MINUTE2_CN)
		@NullableString(text = "宠博创建时间异常")
		private TextView petboCreateTimeTextView;
		/**
		 * Video container. setupConvertViewMethod sizes it and shows it in place of
		 * pictureLinearLayout.
		 */
		private FrameLayout fatherLayout;
		private VideoSuperPlayer videoPlayer;
		@ViewMapClickable
		private ImageView playVideoImageView;
		private ImageView petboTagImageView;
		@ViewMapClickable
		private LinearLayout unlikedCountLinearLayout;
		@ViewMapClickable
		private LinearLayout likedCountLinearLayout;
		@ViewMapClickable
		private LinearLayout itemWidget;
		private LinearLayout pictureLinearLayout;
		private ImageView realTimeTag;//实时宠博标签
		
		@TypeMarker
		private MyActivityResultCallback myActivityResultCallback;

		/**
		 * Sets the description visibility, the label and the location for a row. petboLabel wins
		 * over healthLabel, and each shows its own tag icon. If healthLabel or its description is
		 * null, both label views are hidden. For example, a null petboLabel with a health
		 * description shows the health icon and that text.
		 */
		@InheritedActionMarker
		private boolean speciallyDeal(@Named(name = "petboLabel")String petboLabel,@Named(name = "healthLabel")Labels healthLabel,@Named(name = "petboAddress")Address address,@Named(name = "petboPhotos")ArrayList<ImageDownloadAttach>petboPhotos) {
			if (TextUtils.isEmpty(desc)) {
				descTextView.setVisibility(View.GONE);
			}else {
				descTextView.setVisibility(View.VISIBLE);
			}
			if (petboLabel != null) {
				// Visibility is only changed when it differs, so views already shown are left
				// alone.
				if (petboTagImageView.getVisibility() != View.VISIBLE) {
					petboTagImageView.setVisibility(View.VISIBLE);
				}
				if (labelTextView.getVisibility() != View.VISIBLE) {
					labelTextView.setVisibility(View.VISIBLE);
				}
				petboTagImageView.setImageResource(R.drawable.icon_pet_blog_tag);
				labelTextView.setText(petboLabel);
			}else if (healthLabel != null && healthLabel.getLabelDesc() != null) {
				if (petboTagImageView.getVisibility() != View.VISIBLE) {
					petboTagImageView.setVisibility(View.VISIBLE);
				}
				if (labelTextView.getVisibility() != View.VISIBLE) {
					labelTextView.setVisibility(View.VISIBLE);
				}
				petboTagImageView.setImageResource(R.drawable.icon_pet_blog_healthy);
				labelTextView.setText(healthLabel.getLabelDesc().toString());
			}else {
				petboTagImageView.setVisibility(View.GONE);
				labelTextView.setVisibility(View.GONE);
			}
			// Requires address and its province, city and district to be non-null. A null at any
			// step throws a NullPointerException. The label text is followed directly by the parts
			// with no separators.
			locationTextView.setText("拍摄地点：" + address.getProvince().getDesc() + address.getCity().getDesc() + address.getDistrict().getDesc() + address.getDetail());
			return true;
		}
		
		@TypeMarker
		public class MyActivityResultCallback implements ActivityResultCallback {
			@Override
			public void onResultCallback(int requestCode, int resultCode,Intent data) {
				MediaHelp.release();
			}
		}
	}
		
	/**
	 * Carries the post id and the list adapter from onItemClick to the server result. Cache
	 * results, progress updates and cancellation do nothing. A successful server result records
	 * the like and refreshes the list; a failure shows the server's detail message in a dialog.
	 */
	private class LikeCommonNetworkCallback extends DefaultObjectTaskCallback {
		long petboId;
		JsonBaseAdapter jsonListAdapter;
		public LikeCommonNetworkCallback(long petboId, JsonBaseAdapter jsonListAdapter) {
			this.petboId = petboId;
			this.jsonListAdapter = jsonListAdapter;
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onProgressUpdate(ProgressStep packet) {
		}

		@Override
		public void onCancelTask() {
		}

		@Override
		public void onPostResultFromCache(NetworkResult result) {
		}

		@Override
		public void onPostResultFormServer(NetworkResult result) {
			if (result.isSuccess()) {
				showToast("点赞成功");
				// Must happen before notifyDataSetChanged, because the refresh re-runs
				// setupConvertViewMethod, which reads likedList to draw the liked state.
				likedList.add(petboId);
				jsonListAdapter.notifyDataSetChanged();
			} else {
				showTitleTipsDialog("出错了", result.getDetail());
			}
		}
	}
	
	/**
	 * Mirror of LikeCommonNetworkCallback for unlikes; it records into unlikedList instead of
	 * likedList.
	 */
	private class UnLikeCommonNetworkCallback extends DefaultObjectTaskCallback {
		long petboId;
		JsonBaseAdapter jsonListAdapter;
		public UnLikeCommonNetworkCallback(long petboId, JsonBaseAdapter jsonListAdapter) {
			this.petboId = petboId;
			this.jsonListAdapter = jsonListAdapter;
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onProgressUpdate(ProgressStep packet) {
		}

		@Override
		public void onCancelTask() {
		}

		@Override
		public void onPostResultFromCache(NetworkResult result) {
		}

		@Override
		public void onPostResultFormServer(NetworkResult result) {
			if (result.isSuccess()) {
				showToast("点踩成功");
				// Adding before the refresh lets setupConvertViewMethod see the new id when it
				// redraws the rows.
				unlikedList.add(petboId);
				jsonListAdapter.notifyDataSetChanged();
			} else {
				showTitleTipsDialog("出错了", result.getDetail());
			}
		}
	}
	
	/**
	 * Shows the real-time badge when the flag is true and hides it when false. A null post or a
	 * null flag leaves the badge unchanged.
	 */
	private void setRealTimeTag(Petbo petbo,ViewHolder holder) {
		if (petbo != null && petbo.isPetboRealTime() != null) {
			if (petbo.isPetboRealTime()) {//是实时宠博
				holder.realTimeTag.setVisibility(View.VISIBLE);
			}else {
				holder.realTimeTag.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Hides the real-time badge only if it is currently visible.
	 */
	private void cancelRealTimeTag(ViewHolder holder) {
		if (holder.realTimeTag.getVisibility() == View.VISIBLE) {
			holder.realTimeTag.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The base handling runs first, then the shared media player is released after any returned
	 * result, whatever the request or result code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MediaHelp.release();
	}
}
