/*
 * Shows one pet blog post (petbo) in detail. The JSON node read under REQUEST_PETBO_JSON_KEY is
 * mapped onto the annotated fields, then init sets up the description, label, location, real-time
 * tag and either the video frame or the photo grid, while prepareConvertViewMethod sizes and hides
 * the nine photo views by photo count. After the view loads, onLoadViewFinish creates the comment
 * list segment for petboId, stretches it to fill the screen and may scroll to it. The scroll
 * listener asks that segment for more comments at the bottom, at most once per 500 ms. Clicks open
 * the user or pet profile, the full-screen video or the image browser, or send like and unlike
 * requests whose callbacks update the displayed counts.
 */
package com.fenvivex.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.datetime.DateFormatPattern;
import com.fenvivex.activity.base.ActivityResultCallback;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseSegmentActivity;
import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.Address;
import com.fenvivex.datamodel.ImageDownloadAttach;
import com.fenvivex.datamodel.Labels;
import com.fenvivex.datamodel.Petbo;
import com.fenvivex.datamodel.VideoDownloadAttach;
import com.fenvivex.json.JsonException;
import com.fenvivex.json.JsonMapper;
import com.fenvivex.json.JsonNode;
import com.fenvivex.json.annotation.ArrayOptions;
import com.fenvivex.json.annotation.FieldFlag;
import com.fenvivex.json.annotation.Formatted;
import com.fenvivex.json.annotation.ImageLayout;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.NullableString;
import com.fenvivex.json.annotation.InheritedTargetMarker;
import com.fenvivex.json.annotation.TextOptions;
import com.fenvivex.json.annotation.TypeMarker;
import com.fenvivex.json.annotation.Wrapper;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.network.enumtype.PetRecommendationRed;
import com.fenvivex.segment.PetboCircleDetailCommentListSegment;
import com.fenvivex.util.DisplayUtil;
import com.fenvivex.util.Logger;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.view.ObservableScrollView;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.view.videoplayer.MediaHelp;

import java.util.ArrayList;

/**
 * 宠博详情界面
 */
public class PetboCircleDetailActivity extends BaseSegmentActivity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * Tapping it opens petboVideo in the full-screen player, if the post has a video.
	 */
	@ViewMapClickable
	private ImageView playVideoImageView;
	@Named(name = "petboDesc")
	private TextView descTextView;

	@Formatted(precision = 2, mode = Formatted.Mode.PERCENTAGE)
	@TextOptions(label = "信誉度:")
	@Named(name = "pet/petOwner/userCredit")
	private TextView userCreditTextView;
	@Named(name = "pet/petNickName")
	private TextView petNickNameTextView;
	/**
	 * Owner id; it opens the owner's profile and is compared with the signed-in user's id to
	 * decide whether the pet file belongs to the viewer.
	 */
	@Named(name = "pet/petOwner/userId")
	private long userId;
	/**
	 * Passed to the pet file screen when the pet header is tapped.
	 */
	@Named(name = "pet/petId")
	private Long petId;
	/**
	 * Turned into an age string for petBirthTextView by TextUtils2.formatAge in init, only when
	 * both are non-null.
	 */
	@Named(name = "pet/petBirth")
	private Long petBirth;
	private TextView petBirthTextView;

	@ViewMapClickable
	@ImageLayout(rows = R.drawable.icon_default_pet_header)
	@Named(name = "pet/petHeader")
	private ImageView petHeaderImageView;

	@ViewMapClickable
	@ImageLayout(rows = R.drawable.icon_title_default_user_normal)
	@Named(name = "pet/petOwner/userHeader")
	private ImageView userHeaderImageView;
	@Named(name = "pet/petBreed/breedDesc")
	private TextView petbreedDescTextView;

	@ArrayOptions(names = { "1", "2" }, indices = { R.drawable.icon_male,
			R.drawable.icon_female, R.drawable.transparent_bg_shape })
	@Named(name = "pet/petOwner/userGender")
	private ImageView userGenderImageView;

	@ArrayOptions(names = { "1", "2" }, indices = { R.drawable.icon_male,
			R.drawable.icon_female, R.drawable.transparent_bg_shape })
	@Named(name = "pet/petGender")
	private ImageView petGenderImageView;

	@ViewMapClickable
	private TextView reportTextView;

	@Named(name = "pet/petOwner/userNickName")
	private TextView userNickNameTextView;

	/**
	 * Identifies the post for the like and unlike requests and for the comment list segment.
	 */
	@Named(name = "petboId")
	private long petboId;
	@Named(name = "pet/petRecommendation")
	@ArrayOptions(elementType = PetRecommendationRed.class)
	private ImageView petRecommendationImageView;

	/**
	 * Used for the tag text only when petboLabel is null and its description is non-null.
	 */
	@Named(name = "healthLabel")
	private Labels healthLabel;
	@Named(name = "petboLabel")
	private String petboLabel;
	/**
	 * Source of the location line, which is written only when province, city and district are all
	 * non-null.
	 */
	@Named(name = "petboAddress")
	private Address petboAddress;
	@Named(name = "petboVideoScreenshot")
	@ImageLayout(rows = R.drawable.icon_default_null_pattern, columns = R.drawable.icon_default_null_pattern)
	private ImageView picImageView;

	/**
	 * Its URL and duration are handed to the full-screen video screen; when it is null the play
	 * click does nothing.
	 */
	@FieldFlag
	private VideoDownloadAttach petboVideo;

	/**
	 * One of nine photo views bound to petboPhotos[0] through [8]; a click opens the image browser
	 * at that view's index, and prepareConvertViewMethod shows only as many views as there are
	 * photos.
	 */
	@Named(name = "petboPhotos[0]")
	@ImageLayout(rows = R.drawable.icon_default_pet_header)
	@ViewMapClickable
	private ImageView picImageView1;

	@Named(name = "petboPhotos[1]")
	@ImageLayout(rows = R.drawable.icon_default_pet_header)
	@ViewMapClickable
	private ImageView picImageView2;
	@Named(name = "petboPhotos[2]")
	@ImageLayout(rows = R.drawable.icon_default_pet_header)
	@ViewMapClickable
	private ImageView picImageView3;

	@Named(name = "petboPhotos[3]")
	@ImageLayout(rows = R.drawable.icon_default_pet_header)
	@ViewMapClickable
	private ImageView picImageView4;

	@Named(name = "petboPhotos[4]")
	@ImageLayout(rows = R.drawable.icon_default_pet_header)
	@ViewMapClickable
	private ImageView picImageView5;

	@Named(name = "petboPhotos[5]")
	@ImageLayout(rows = R.drawable.icon_default_pet_header)
	@ViewMapClickable
	private ImageView picImageView6;

	@Named(name = "petboPhotos[6]")
	@ImageLayout(rows = R.drawable.icon_default_pet_header)
	@ViewMapClickable
	private ImageView picImageView7;

	@Named(name = "petboPhotos[7]")
	@ImageLayout(rows = R.drawable.icon_default_pet_header)
	@ViewMapClickable
	private ImageView picImageView8;

	@Named(name = "petboPhotos[8]")
	@ImageLayout(rows = R.drawable.icon_default_pet_header)
	@ViewMapClickable
	private ImageView picImageView9;

	@Named(name = "petboCreateTime")
	@Wrapper(target = DateFormatPattern.YEAR4_CN_MONTH2_CN_DAY2_CN_HOUR2_CN_MINUTE2_CN)
	@NullableString(text = "宠博创建时间异常")
	private TextView petboCreateTimeTextView;
	/**
	 * Swapped to the already-unliked drawable after a successful unlike request.
	 */
	private ImageView unlikedImageView;
	@Named(name = "petboUnlikedCount")
	private TextView unlikedCountTextView;
	@ViewMapClickable
	private LinearLayout likedCountLinearLayout;
	@ViewMapClickable
	private LinearLayout unlikeddCountLinearLayout;
	@ViewMapClickable
	private View unlikedWidget;
	@ViewMapClickable
	private View likedWidget;
	/**
	 * Swapped to the already-liked drawable after a successful like request.
	 */
	private ImageView likedImageView;
	@Named(name = "petboLikedCount")
	private TextView likedCountTextView;
	/**
	 * Counts read from the same JSON keys as the count text views; after a successful request the
	 * callbacks display the count plus one, e.g. 12 becomes 13.
	 */
	@Named(name = "petboUnlikedCount")
	private int unlikedCount;
	@Named(name = "petboLikedCount")
	private int likedCount;

	/**
	 * 真相标签
	 */
	private ImageView realTimeTag;
	/**
	 * 文字标签背景
	 */
	private ImageView petboTagImageView;
	/**
	 * 文字标签文字
	 */
	private TextView labelTextView;
	/**
	 * 位置文字
	 */
	private TextView locationTextView;
	/**
	 * Photo grid container, shown when the post has photos but no video.
	 */
	private LinearLayout pictureLinearLayout;
	/**
	 * Frame for the video screenshot, sized to a 4:3 box in init and shown only when the post has
	 * a video.
	 */
	private FrameLayout fatherLayout;
	/**
	 * The heights of this section and the next are summed to find the scroll offset of the comment
	 * area.
	 */
	LinearLayout petboHeadLinearLayout;
	LinearLayout petFileLinearLayout;
	/**
	 * 宠博
	 */
	@Named(name = "")
	private Petbo petbo;

	/**
	 * Created again on every play click; it releases the media helper when the video screen
	 * returns a result.
	 */
	@TypeMarker
	private MyActivityResultCallback myActivityResultCallback;
	/**
	 * Receives the bottom-detecting listener in onLoadViewFinish.
	 */
	ObservableScrollView scrollView;
	private String petboDesc;
	/**
	 * Passed whole to the image browser, together with the index of the tapped view.
	 */
	@FieldFlag
	private ArrayList<ImageDownloadAttach> petboPhotos;

	// 宠博评论列表
	@TypeMarker
	PetboCircleDetailCommentListSegment petboCircleDetailCommentListSegment;
	/**
	 * Its height is subtracted from the screen height to set the minimum height of the comment
	 * list.
	 */
	private LinearLayout commentHeaderLinearLayout;
	/**
	 * Read from the intent with a default of false; when it is true, the screen scrolls down to
	 * the comments after loading.
	 */
	private Boolean isClickComment;

	public static final String REQUEST_IS_CLICK_COMMENT_KEY = "isClickCommet";
	public static final String REQUEST_PETBO_JSON_KEY = "petboJson";
	private Boolean isMine;

	/**
	 * Lays out the photo grid by photo count. One photo makes picImageView1 fill its parent; two
	 * to nine photos set it to a 95 dp square and show that many views in order, hiding the rest.
	 * For example, four photos leave views 1–4 visible and 5–9 gone. A null post, a null or empty
	 * list, or more than nine photos leave the views unchanged. Only picImageView1's size is
	 * changed, so the 95 dp branches undo the full-size layout set for a single photo.
	 */
	@InheritedTargetMarker
	public void prepareConvertViewMethod(@Named(name = "") Petbo petbo) {
		if (petbo != null && petbo.getPetboPhotos() != null) {
			if (petbo.getPetboPhotos().size() == 1) {
				LayoutParams lp = (LayoutParams) picImageView1.getLayoutParams();
				lp.height = LayoutParams.MATCH_PARENT;
				lp.width = LayoutParams.MATCH_PARENT;
				picImageView1.setLayoutParams(lp);

				picImageView1.setVisibility(View.VISIBLE);
				picImageView2.setVisibility(View.GONE);
				picImageView3.setVisibility(View.GONE);
				picImageView4.setVisibility(View.GONE);
				picImageView5.setVisibility(View.GONE);
				picImageView6.setVisibility(View.GONE);
				picImageView7.setVisibility(View.GONE);
				picImageView8.setVisibility(View.GONE);
				picImageView9.setVisibility(View.GONE);
			}
			if (petbo.getPetboPhotos().size() == 2) {
				LayoutParams lp = (LayoutParams) picImageView1.getLayoutParams();
				// applyDimension converts 95 dp to pixels using the display density, e.g. 95 × 3.0
				// = 285 px, and the int cast drops any fraction.
				lp.height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 95, getBaseContext()
								.getResources().getDisplayMetrics());
				lp.width = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 95, getBaseContext()
								.getResources().getDisplayMetrics());
				picImageView1.setLayoutParams(lp);

				picImageView1.setVisibility(View.VISIBLE);
				picImageView2.setVisibility(View.VISIBLE);
				picImageView3.setVisibility(View.GONE);
				picImageView4.setVisibility(View.GONE);
				picImageView5.setVisibility(View.GONE);
				picImageView6.setVisibility(View.GONE);
				picImageView7.setVisibility(View.GONE);
				picImageView8.setVisibility(View.GONE);
				picImageView9.setVisibility(View.GONE);

			}
			if (petbo.getPetboPhotos().size() == 3) {
				LayoutParams lp = (LayoutParams) picImageView1.getLayoutParams();
				lp.height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 95, getBaseContext()
								.getResources().getDisplayMetrics());
				lp.width = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 95, getBaseContext()
								.getResources().getDisplayMetrics());
				picImageView1.setLayoutParams(lp);

				picImageView1.setVisibility(View.VISIBLE);
				picImageView2.setVisibility(View.VISIBLE);
				picImageView3.setVisibility(View.VISIBLE);
				picImageView4.setVisibility(View.GONE);
				picImageView5.setVisibility(View.GONE);
				picImageView6.setVisibility(View.GONE);
				picImageView7.setVisibility(View.GONE);
				picImageView8.setVisibility(View.GONE);
				picImageView9.setVisibility(View.GONE);

			}
			if (petbo.getPetboPhotos().size() == 4) {
				LayoutParams lp = (LayoutParams) picImageView1.getLayoutParams();
				lp.height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 95, getBaseContext()
								.getResources().getDisplayMetrics());
				lp.width = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 95, getBaseContext()
								.getResources().getDisplayMetrics());
				picImageView1.setLayoutParams(lp);

				picImageView1.setVisibility(View.VISIBLE);
				picImageView2.setVisibility(View.VISIBLE);
				picImageView3.setVisibility(View.VISIBLE);
				picImageView4.setVisibility(View.VISIBLE);
				picImageView5.setVisibility(View.GONE);
				picImageView6.setVisibility(View.GONE);
				picImageView7.setVisibility(View.GONE);
				picImageView8.setVisibility(View.GONE);
				picImageView9.setVisibility(View.GONE);

			}
			if (petbo.getPetboPhotos().size() == 5) {
				LayoutParams lp = (LayoutParams) picImageView1.getLayoutParams();
				lp.height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 95, getBaseContext()
								.getResources().getDisplayMetrics());
				lp.width = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 95, getBaseContext()
								.getResources().getDisplayMetrics());
				picImageView1.setLayoutParams(lp);

				picImageView1.setVisibility(View.VISIBLE);
				picImageView2.setVisibility(View.VISIBLE);
				picImageView3.setVisibility(View.VISIBLE);
				picImageView4.setVisibility(View.VISIBLE);
				picImageView5.setVisibility(View.VISIBLE);
				picImageView6.setVisibility(View.GONE);
				picImageView7.setVisibility(View.GONE);
				picImageView8.setVisibility(View.GONE);
				picImageView9.setVisibility(View.GONE);

			}
			if (petbo.getPetboPhotos().size() == 6) {
				LayoutParams lp = (LayoutParams) picImageView1.getLayoutParams();
				lp.height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 95, getBaseContext()
								.getResources().getDisplayMetrics());
				lp.width = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 95, getBaseContext()
								.getResources().getDisplayMetrics());
				picImageView1.setLayoutParams(lp);

				picImageView1.setVisibility(View.VISIBLE);
				picImageView2.setVisibility(View.VISIBLE);
				picImageView3.setVisibility(View.VISIBLE);
				picImageView4.setVisibility(View.VISIBLE);
				picImageView5.setVisibility(View.VISIBLE);
				picImageView6.setVisibility(View.VISIBLE);
				picImageView7.setVisibility(View.GONE);
				picImageView8.setVisibility(View.GONE);
				picImageView9.setVisibility(View.GONE);

			}
			if (petbo.getPetboPhotos().size() == 7) {
				LayoutParams lp = (LayoutParams) picImageView1.getLayoutParams();
				lp.height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 95, getBaseContext()
								.getResources().getDisplayMetrics());
				lp.width = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 95, getBaseContext()
								.getResources().getDisplayMetrics());
				picImageView1.setLayoutParams(lp);

				picImageView1.setVisibility(View.VISIBLE);
				picImageView2.setVisibility(View.VISIBLE);
				picImageView3.setVisibility(View.VISIBLE);
				picImageView4.setVisibility(View.VISIBLE);
				picImageView5.setVisibility(View.VISIBLE);
				picImageView6.setVisibility(View.VISIBLE);
				picImageView7.setVisibility(View.VISIBLE);
				picImageView8.setVisibility(View.GONE);
				picImageView9.setVisibility(View.GONE);

			}
			if (petbo.getPetboPhotos().size() == 8) {
				LayoutParams lp = (LayoutParams) picImageView1.getLayoutParams();
				lp.height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 95, getBaseContext()
								.getResources().getDisplayMetrics());
				lp.width = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 95, getBaseContext()
								.getResources().getDisplayMetrics());
				picImageView1.setLayoutParams(lp);

				picImageView1.setVisibility(View.VISIBLE);
				picImageView2.setVisibility(View.VISIBLE);
				picImageView3.setVisibility(View.VISIBLE);
				picImageView4.setVisibility(View.VISIBLE);
				picImageView5.setVisibility(View.VISIBLE);
				picImageView6.setVisibility(View.VISIBLE);
				picImageView7.setVisibility(View.VISIBLE);
				picImageView8.setVisibility(View.VISIBLE);
				picImageView9.setVisibility(View.GONE);

			}
			if (petbo.getPetboPhotos().size() == 9) {
				LayoutParams lp = (LayoutParams) picImageView1.getLayoutParams();
				lp.height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 95, getBaseContext()
								.getResources().getDisplayMetrics());
				lp.width = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 95, getBaseContext()
								.getResources().getDisplayMetrics());
				picImageView1.setLayoutParams(lp);

				picImageView1.setVisibility(View.VISIBLE);
				picImageView2.setVisibility(View.VISIBLE);
				picImageView3.setVisibility(View.VISIBLE);
				picImageView4.setVisibility(View.VISIBLE);
				picImageView5.setVisibility(View.VISIBLE);
				picImageView6.setVisibility(View.VISIBLE);
				picImageView7.setVisibility(View.VISIBLE);
				picImageView8.setVisibility(View.VISIBLE);
				picImageView9.setVisibility(View.VISIBLE);

			}
		}
	}

	/**
	 * Result hook for the full-screen video activity; whatever requestCode, resultCode or data
	 * arrive, it only releases MediaHelp.
	 */
	@TypeMarker
	public class MyActivityResultCallback implements ActivityResultCallback {
		@Override
		public void onResultCallback(final int requestCode,
				final int resultCode, final Intent data) {
			MediaHelp.release();
		}
	}

	/**
	 * Fills the fields from the post JSON, then adjusts what the mapping does not decide:
	 * description visibility, age text, tag label, location line, real-time tag, and the choice
	 * between video frame and photo grid.
	 */
	@Override
	protected void init() {
		// Must run first, because petboJson and isClickComment are set only here.
		getIntentExtras();
		try {
			Logger.info(tag, petboJson.toString());
			// Copies values from the JSON into this activity's annotated fields; a JsonException
			// is only logged, and init goes on with the fields as they stand.
			com.fenvivex.json.JsonMapper.fillFields(petboJson, this);
		} catch (final JsonException e) {
			Logger.printStackTrace(e);
		}
		// TextUtils.isEmpty treats null and an empty string alike, so the description view is
		// hidden in both cases.
		if (TextUtils.isEmpty(petboDesc)) {
			descTextView.setVisibility(View.GONE);

		} else {
			descTextView.setVisibility(View.VISIBLE);
		}
		if (petBirthTextView != null && petBirth != null) {
			petBirthTextView.setText(TextUtils2.formatAge(petBirth.longValue()));
		}
		// The post label takes priority over the health label. The health tag appears only when
		// there is no post label and its description is non-null; with neither, both tag views are
		// hidden.
		if (petboLabel != null) {
			if (petboTagImageView.getVisibility() != View.VISIBLE) {
				petboTagImageView.setVisibility(View.VISIBLE);
			}
			if (labelTextView.getVisibility() != View.VISIBLE) {
				labelTextView.setVisibility(View.VISIBLE);
			}
			petboTagImageView.setImageResource(R.drawable.icon_pet_blog_tag);
			labelTextView.setText(petboLabel);
		} else if (healthLabel != null && healthLabel.getLabelDesc() != null) {
			if (petboTagImageView.getVisibility() != View.VISIBLE) {
				petboTagImageView.setVisibility(View.VISIBLE);
			}
			if (labelTextView.getVisibility() != View.VISIBLE) {
				labelTextView.setVisibility(View.VISIBLE);
			}
			petboTagImageView
					.setImageResource(R.drawable.icon_pet_blog_healthy);
			labelTextView.setText(healthLabel.getLabelDesc().toString());
		} else {
			petboTagImageView.setVisibility(View.GONE);
			labelTextView.setVisibility(View.GONE);
		}
		// The three description parts and the detail are joined after the fixed prefix with no
		// separator between them.
		if (locationTextView != null && petboAddress != null
				&& petboAddress.getProvince() != null
				&& petboAddress.getCity() != null
				&& petboAddress.getDistrict() != null) {
			locationTextView.setText("拍摄地点："
					+ petboAddress.getProvince().getDesc()
					+ petboAddress.getCity().getDesc()
					+ petboAddress.getDistrict().getDesc()
					+ petboAddress.getDetail());
		}

		// Leaves the tag as laid out when the post or its real-time flag is null.
		setRealTimeTag(petbo);
		// A video takes priority over photos; with neither, both containers keep the visibility
		// set in the layout.
		if (petbo != null && petbo.getPetboVideo() != null) {

			final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			// itemWidth is a third of the screen width minus 100 dp. The frame is three items wide
			// and three quarters of that high: on a 1080 px screen at density 3, (1080 − 300) / 3
			// = 260, giving a 780 × 585 px frame, and integer division drops any remainder.
			itemWidth = (wm.getDefaultDisplay().getWidth() - DisplayUtil
					.dpToPx(100.0F)) / 3;
			final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth * 3, itemWidth * 3 * 3 / 4);
			fatherLayout.setLayoutParams(params);
			fatherLayout.setVisibility(View.VISIBLE);

			pictureLinearLayout.setVisibility(View.GONE);
		} else if (petbo != null && petbo.getPetboPhotos() != null) {
			pictureLinearLayout.setVisibility(View.VISIBLE);
			fatherLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads more comments when the scroll view reaches its bottom, debounced by ANTI_SHAKE_MAX so
	 * that bottom events closer together than 500 ms do not each trigger a load.
	 */
	@TypeMarker
	private ObservableScrollView.OnScroolListener onScroolListener = new ObservableScrollView.OnScroolListener() {

		@Override
		public void onScrollChanged(final ObservableScrollView scrollView,
				final int x, final int y, final int oldx, final int oldy) {
			// 计算滚动到底部的偏移值
			final View contentView = scrollView.getChildAt(scrollView
					.getChildCount() - 1);
			// Zero means the last child's bottom edge meets the visible bottom, e.g. a 3000 px
			// child viewed 1800 px high at scrollY 1200 gives 3000 − (1800 + 1200) = 0.
			final int bottomOffset = contentView.getBottom()
					- (scrollView.getHeight() + scrollView.getScrollY());
			if (bottomOffset == 0) {
				Logger.info(tag, "滚动到底");
				// 滚动到底当前时间
				reachBottomTime = System.currentTimeMillis();
				// On the first bottom hit there is no earlier time, so it is seeded from this one,
				// and the equality test below lets that first load through.
				if (oldReachBottomTime == null) {
					oldReachBottomTime = reachBottomTime;
				}

				// With a 500 ms gap, hits at 1000, 1300 and 1600 ms load at 1000 and 1600 only,
				// because the stored time moves forward only when a load happens.
				if (reachBottomTime - oldReachBottomTime >= ANTI_SHAKE_MAX
						|| reachBottomTime == oldReachBottomTime) {
					Logger.info(tag, "滚动到底最终");
					oldReachBottomTime = reachBottomTime;
					// Uses the segment created in onLoadViewFinish.
					petboCircleDetailCommentListSegment.loadMoreData();
				}
			}
		}
	};

	/**
	 * 上次滚动到底时的时间值
	 */
	@TypeMarker
	Long oldReachBottomTime = null;

	/**
	 * 滚动到底时的时间值
	 */
	@TypeMarker
	Long reachBottomTime = null;

	/**
	 * 防抖动最大值的时间毫秒
	 */
	@TypeMarker
	Long ANTI_SHAKE_MAX = 500L;

	/**
	 * Runs after the content view is loaded: it attaches the scroll listener, scrolls either to
	 * the comments or to the top, then attaches the comment list segment and stretches it.
	 */
	@Override
	protected void onLoadViewFinish() {
		scrollView.setOnScroolListener(onScroolListener);
		if (isClickComment) {
			// The heights are read 350 ms later, inside the runnable, after the views have had
			// time to be laid out; their sum is the offset where the comment section starts.
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 展示点评列表输入框
					final int heightPx = petboHeadLinearLayout.getHeight()
							+ petFileLinearLayout.getHeight();
					scrollView.smoothScrollTo(0, heightPx);
				}
			}, 350);
		} else {
			scrollView.smoothScrollToYPosition(0, 0);
		}

		// 加载评论列表
		petboCircleDetailCommentListSegment = new PetboCircleDetailCommentListSegment(
				petboId);
		// The segment is bound to petboId and placed in petFileCommenListSegmentContainerView.
		petboCircleDetailCommentListSegment.appear(this,
				R.id.petFileCommenListSegmentContainerView);

		// 计算出评论列表的高度使得其填完整个屏幕
		final int logoHeightPx = DisplayUtil.getScreenHeightPx()
				- DisplayUtil.getTitleBarHeight()
				- commentHeaderLinearLayout.getHeight();
		petboCircleDetailCommentListSegment.getCommentListLinearLayout()
				.setMinimumHeight(
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_PX, logoHeightPx,
								getBaseContext().getResources()
										.getDisplayMetrics()));
	}

	/**
	 * Reads both extras through getBindle, with defaults of false and null.
	 */
	private void getIntentExtras() {
		isClickComment = getBindle().get(REQUEST_IS_CLICK_COMMENT_KEY, false);
		petboJson = getBindle().get(REQUEST_PETBO_JSON_KEY, null);
	}

	/**
	 * 设置是否显示实时拍摄
	 *
	 * @param petbo
	 */
	private void setRealTimeTag(final Petbo petbo) {
		// The null check on isPetboRealTime protects the unboxing on the next line.
		if (petbo != null && petbo.isPetboRealTime() != null) {

			if (petbo.isPetboRealTime()) {
				realTimeTag.setVisibility(View.VISIBLE);
			} else {
				realTimeTag.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * 设置实时拍摄不可见
	 */
	private void cancelRealTimeTag() {
		if (realTimeTag.getVisibility() == View.VISIBLE) {
			realTimeTag.setVisibility(View.GONE);
		}
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.petbo_circle_detail_activity;
	}

	/**
	 * JSON of the post, set in getIntentExtras and mapped onto the fields in init.
	 */
	private JsonNode petboJson;

	/**
	 * Handles the like request; only the server result is acted on, and the cache, progress,
	 * pre-execute and cancel hooks do nothing.
	 */
	@TypeMarker
	private class LikeCommonNetworkCallback extends DefaultObjectTaskCallback {

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onProgressUpdate(final ProgressStep progressStep) {
		}

		@Override
		public void onCancelTask() {
		}

		@Override
		public void onPostResultFromCache(final NetworkResult networkResult) {
		}

		@Override
		public void onPostResultFormServer(final NetworkResult networkResult) {
			// On success the displayed count is likedCount plus one, not a value from the
			// response; on failure the server's detail text is shown in a dialog.
			if (networkResult.isSuccess()) {
				showToast("点赞成功");
				likedImageView.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_complaint_like_already));
				likedCountTextView.setText((likedCount + 1) + "");
			} else {
				showTitleTipsDialog("出错了", networkResult.getDetail());
			}
		}
	}

	/**
	 * Counterpart of the like callback for the unlike request; it updates the unliked icon and
	 * count the same way.
	 */
	@TypeMarker
	private class UnlikeCommonNetworkCallback extends DefaultObjectTaskCallback {

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onProgressUpdate(final ProgressStep progressStep) {
		}

		@Override
		public void onCancelTask() {
		}

		@Override
		public void onPostResultFromCache(final NetworkResult networkResult) {
		}

		@Override
		public void onPostResultFormServer(final NetworkResult networkResult) {
			if (networkResult.isSuccess()) {
				showToast("点踩成功");
				unlikedImageView.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_complaint_unlike_already));
				unlikedCountTextView.setText((unlikedCount + 1) + "");
			} else {
				showTitleTipsDialog("出错了", networkResult.getDetail());
			}
		}
	}

	/**
	 * 视频布局宽度的三分之一
	 */
	@TypeMarker
	private int itemWidth;

	/**
	 * Dispatches clicks by view id; ids without a case are ignored.
	 */
	@Override
	protected void onWidgetClick(final View view) {
		switch (view.getId()) {
		case R.id.userHeaderImageView:
			AppHelper.showUserFileDetailActivity(this, userId);
			break;
		case R.id.petHeaderImageView:
			// The pet counts as the viewer's own only when a user is signed in and their id equals
			// the owner's userId; with no signed-in user, false is passed.
			if (Properties.getUser() != null) {
				AppHelper.showPetFileDetailActivity(this, petId, Properties
						.getUser().getId() == userId ? true : false);
			} else {
				AppHelper.showPetFileDetailActivity(this, petId, false);
			}
			break;
		case R.id.playVideoImageView:
			// The callback was just assigned and cannot be null, so only a missing video prevents
			// the launch.
			myActivityResultCallback = new MyActivityResultCallback();
			if (myActivityResultCallback != null && petboVideo != null) {
				AppHelper.showFullVideoActivity(this, myActivityResultCallback,petboVideo.getUrl(), petboVideo.getDuration(), 0);
			}
			break;
		// Like and unlike each send a request for petboId under a progress dialog; the matching
		// callback updates the icon and count.
		case R.id.likedWidget:
			sendNetworkRequestOnDialogProgress(
					RequestFactory.likePetboRequest(petboId),
					new LikeCommonNetworkCallback(), "点赞中");
			break;
		case R.id.unlikedWidget:
			sendNetworkRequestOnDialogProgress(
					RequestFactory.unlikePetboRequest(petboId),
					new UnlikeCommonNetworkCallback(), "点赞中");
			break;
		// Each photo view opens the same list at its own zero-based index, from picImageView1 at 0
		// to picImageView9 at 8.
		case R.id.picImageView1:
			// 调用图库浏览器
			AppHelper.showImagesActivitiy(this, petboPhotos, 0);
			break;
		case R.id.picImageView2:
			// 调用图库浏览器
			AppHelper.showImagesActivitiy(this, petboPhotos, 1);
			break;
		case R.id.picImageView3:
			// 调用图库浏览器
			AppHelper.showImagesActivitiy(this, petboPhotos, 2);
			break;
		case R.id.picImageView4:
			// 调用图库浏览器
			AppHelper.showImagesActivitiy(this, petboPhotos, 3);
			break;
		case R.id.picImageView5:
			// 调用图库浏览器
			AppHelper.showImagesActivitiy(this, petboPhotos, 4);
			break;
		case R.id.picImageView6:
			// 调用图库浏览器
			AppHelper.showImagesActivitiy(this, petboPhotos, 5);
			break;
		case R.id.picImageView7:
			// 调用图库浏览器
			AppHelper.showImagesActivitiy(this, petboPhotos, 6);
			break;
		case R.id.picImageView8:
			// 调用图库浏览器
			AppHelper.showImagesActivitiy(this, petboPhotos, 7);
			break;
		case R.id.picImageView9:
			// 调用图库浏览器
			AppHelper.showImagesActivitiy(this, petboPhotos, 8);
			break;
		}

	}

	@Override
	public void onCompletion(final MediaPlayer mp) {

	}

	/**
	 * Returning false tells MediaPlayer the error was not handled, so it goes on to call
	 * onCompletion, which is empty here.
	 */
	@Override
	public boolean onError(final MediaPlayer mp, final int what, final int extra) {
		return false;
	}

	@Override
	protected String getTitleText() {
		return "宠博详情";
	}

	/**
	 * Releases the media helper after any returning activity, in addition to the base class
	 * handling.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MediaHelp.release();
	}
}
