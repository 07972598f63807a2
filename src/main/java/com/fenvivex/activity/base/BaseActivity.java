/*
 * Abstract base for the app's screens: onCreate inflates a shared frame with a title bar, binds
 * its widgets to fields, adds the subclass's content layout, then runs the subclass's init and
 * fills the title. Network requests go through NetworkExecutor wrapped in one of two inner
 * callbacks. One drives the title's horizontal progress bar and an optional loading plate, and
 * stores a failed request for retry. The other shows a processing dialog that Back cancels. The
 * requestContent field links a failed request to the retry taps and to the failure banner's hide
 * animation. The class also keys startActivityForResult callbacks by request code, creates each
 * dialog once and reuses it, and carries a full-screen choice across an orientation change through
 * a static field read on resume.
 */
package com.fenvivex.activity.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.WeakRegistry;
import com.fenvivex.datamodel.MenuItem;
import com.fenvivex.dialog.CheckUpdateDialog;
import com.fenvivex.dialog.ForceTipsDialog;
import com.fenvivex.dialog.ListViewDialog;
import com.fenvivex.dialog.ProcessingDialog;
import com.fenvivex.dialog.SelectorDialog;
import com.fenvivex.dialog.SelectorListViewDialog;
import com.fenvivex.dialog.TipsDialog;
import com.fenvivex.dialog.TitleMenuDialog;
import com.fenvivex.dialog.TitleSelectorDialog;
import com.fenvivex.dialog.TitleTipsDialog;
import com.fenvivex.dialog.callback.BackCallback;
import com.fenvivex.dialog.callback.ForceTipsCallback;
import com.fenvivex.dialog.callback.ListViewDialogCallBack;
import com.fenvivex.dialog.callback.SelectorCallback;
import com.fenvivex.dialog.callback.TipsCallback;
import com.fenvivex.dialog.callback.TitleMenuCallback;
import com.fenvivex.json.annotation.TypeMarker;
import com.fenvivex.network.FormNetworkTask;
import com.fenvivex.network.NetworkExecutor;
import com.fenvivex.network.NetworkTask;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.TaskCallback;
import com.fenvivex.network.request.NetworkRequest;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.statusbar.StatusBarLightMode;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.util.ToastUtils;
import com.fenvivex.view.HorizontalProgressBar;
import com.fenvivex.view.animation.AnimationImp;
import com.fenvivex.view.mapper.ViewMapper;
import com.fenvivex.view.mapper.annotation.ViewMapIgnore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Subclasses supply the content layout, init, title text and click handling through the four
 * abstract methods; every other hook has a default.
 */
public abstract class BaseActivity extends FragmentActivity implements WeakRegistry.Owner {

	/**
	 * Each dialog field starts null, is created on its first show and is reused afterwards, so
	 * later calls only change its text and, for some dialogs, its callback.
	 */
	@TypeMarker
	private ProcessingDialog processingDialog; // 处理中的提示对话框
	@TypeMarker
	private CheckUpdateDialog checkUpdateDialog; // 检测更新对话框
	@TypeMarker
	SelectorDialog selectorDialog; // 选择对话框
	@TypeMarker
	TitleSelectorDialog titleSelectorDialog; // Title选择对话框
	@TypeMarker
	SelectorListViewDialog selectorListViewDialog; // 选择列表对话框
	@TypeMarker
	ListViewDialog listViewDialog; // 列表对话框
	@TypeMarker
	private TipsDialog tipsDialog; // 带确定按钮的提示框
	@TypeMarker
	private TitleTipsDialog titleTipsDialog; // 带Title的提示对话框
	@TypeMarker
	private TitleMenuDialog<MenuItem> titleMenuDialog; // Title菜单对话框
	@TypeMarker
	private ForceTipsDialog forceTipsDialog; // 强制提示对话框
	@TypeMarker
	public String tag = getClass().getSimpleName(); // 获取当前类名作为Tag

	@TypeMarker
	private boolean loadViewFinish; // 界面是否加载完成
	/**
	 * Static, so it is shared by every instance of every subclass and auto-assigned request codes
	 * do not repeat across screens; getAndIncrement hands out 0, 1, 2 and so on.
	 */
	@TypeMarker
	public static AtomicInteger requestCodes = new AtomicInteger(0);

	/**
	 * Gets a top padding of the title height in initBaseView when belowTitleView returns true, so
	 * the content starts under the title bar.
	 */
	@TypeMarker
	private FrameLayout contentView; // 内容容器


	/**
	 * Static and shared: this same params object is passed to every addTitleContentView call that
	 * gives none, so a change to it reaches all screens.
	 */
	@TypeMarker
	private static final FrameLayout.LayoutParams TITLE_CONTENT_PARAMS = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	/**
	 * Wrap width and full title height, centred by the static block below, and reused for every
	 * widget placed in a title function slot.
	 */
	@TypeMarker
	private static final FrameLayout.LayoutParams TITLE_WIDGET_PARAMS = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);

	static {
		TITLE_WIDGET_PARAMS.gravity = Gravity.CENTER;
	}

	/**
	 * Shown and reset when a horizontal-progress request starts, driven on a 0 to 100 scale, and
	 * hidden by the onComplete listener set in initBaseView.
	 */
	@TypeMarker
	public HorizontalProgressBar titleProgressBar;


	/**
	 * Loading plate parts: the three plate helpers further down switch asynchronousLoadPlateView
	 * between showing the loading widget, showing the retry widget, and hidden.
	 */
	private View asynchronousLoadingWidget;

	private ImageView asynchronousLoadingImageView;

	// Not @ViewMapClickable: setContent's mapping would route its tap to onWidgetClick, and the
	// retry set in initAsynchronousLoadPlateView would be lost.
	private View asynchronousLoadRetryWidget;

	private TextView asynchronousRetryTextView;

	private View asynchronousLoadPlateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);

		// Paired with AppHelper.removeActivity in onDestroy.
		AppHelper.recordActivity(this);
		// Order matters: initBaseView binds the base layout's widgets, setContent then adds the
		// subclass layout into contentView, init runs with both in place, and onInitFinish sets
		// the title last.
		setContentView(getLayoutId());
		initBaseView();
		setContent();
		init();
		onInitFinish();
		// Reset here so that the first window focus change after creation runs onLoadViewFinish
		// exactly once.
		this.loadViewFinish = false;
	}

	/**
	 * 获取跳转包
	 */
	protected CommonIntent.Bindle getBindle() {
		// Returns null when the launching intent has no "bindle" extra; a value of another type
		// under that key makes the cast throw ClassCastException.
		return (CommonIntent.Bindle) getIntent().getSerializableExtra("bindle");
	}

	/**
	 * 界面初始化完成后回调，该方法回调后才是界面设置完成，可以操作当前界面
	 */
	protected void onInitFinish() {
		// getTitleText is called only after init, so a subclass can build its title from state
		// prepared there.
		titleTextView.setText(getTitleText());
		if (!needTitleBottomLine()) {
			titleBottomLine.setVisibility(View.GONE);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The flag makes onLoadViewFinish run once per creation, on the first focus change,
		// whether focus was gained or lost.
		if (!loadViewFinish) {
			loadViewFinish = true;
			onLoadViewFinish();
		}
	}

	/**
	 * False from the end of onCreate until the first window focus change, true from then on.
	 */
	public boolean isLoadViewFinish() {
		return loadViewFinish;
	}

	/**
	 * Hook run once after the first window focus change; the default does nothing.
	 */
	protected void onLoadViewFinish() {
	}

	/**
	 * Replaces the whole window content, so the title bar and every bound widget are no longer on
	 * screen after this call.
	 */
	protected void setErrorView(String error) {
		setContentView(R.layout.error_activity);
		TextView errorTextView = (TextView) findViewById(R.id.errorTextView);
		errorTextView.setText(error);
	}

	protected void setContent() {
		((ViewGroup) findViewById(R.id.contentView)).addView(getLayoutInflater().inflate(getContentLayoutId(), null));
		// The two listeners passed here forward taps to onWidgetClick and long presses to
		// onWidgetLongClick.
		ViewMapper.map2View(FragmentActivity.class, this, this, false, onClickListener, onLongClickListener);
	}

	/**
	 * The default reports the long press as not handled.
	 */
	protected boolean onWidgetLongClick(View v) {
		return false;
	}

	/**
	 * Consulted by onPause and setScreenPattern when they set the status bar mode through
	 * StatusBarLightMode.
	 */
	protected boolean setStatusBarIconBeDark() {
		return true;
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatusBarLightMode.setLightStatusBar(this, setStatusBarIconBeDark());
	}


	@Override
	protected void onRestart() {
		super.onRestart();
	}


	@Override
	protected void onResume() {
		// Applies any full-screen choice left pending by setOrientation before the framework's
		// resume work runs.
		setScreenPattern();
		super.onResume();

	}


	@Override
	protected void onStop() {
		super.onStop();
	}


	/**
	 * 保存Activity状态方法
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// WeakRegistry.release runs first, while the activity is still intact; AppHelper forgets
		// the activity only after super.onDestroy.
		WeakRegistry.release(this);
		super.onDestroy();
		AppHelper.removeActivity(this);
	}


	/**
	 * 获取当前界面类型
	 */
	public AppHelper.AcitivityType getType() {
		// Default type; a subclass returning MainActivity has its back button hidden in
		// initBaseView, and its title back click never calls onBack.
		return AppHelper.AcitivityType.SecondFloorActivity;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, so the keyboard is hidden at most once per gesture; the
		// event always continues to super, so the touched view still receives it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			final View view = getCurrentFocus();
			if (isShouldHideInput(view, ev)) {
				hideSoftInput(view.getWindowToken());
			}
			clossInputView(ev);
		}


		return super.dispatchTouchEvent(ev);
	}

	private void clossInputView(MotionEvent ev) {
	}

	/**
	 * Compares raw touch coordinates with the view's window position. For example, an EditText at
	 * (20, 100) sized 200 by 50 keeps the keyboard for a tap at (120, 130) and hides it for a tap
	 * at (120, 200). The bounds are strict, so a tap exactly on an edge counts as outside.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = {0, 0};
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			if (event.getRawX() > left && event.getRawX() < right && event.getRawY() > top && event.getRawY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}

		// 如果焦点不是EditText则忽略
		return false;
	}

	private void hideSoftInput(IBinder token) {
		// A view that is not attached has a null window token; nothing is hidden then.
		if (token != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * The title widgets from here on are filled from the base layout by the binding call in
	 * initBaseView; the two marked ViewMapIgnore are assigned in code instead.
	 */
	@TypeMarker
	private ImageView backImageView;

	@TypeMarker
	private View titleBottomLine;

	@TypeMarker
	View titleNetworkFailureDetailContainerWidget;

	@TypeMarker
	private View titleNetworkFailureTipsWidget;

	@TypeMarker
	private View titleNetworkFailureShowDetailWidget;

	@TypeMarker
	private ImageView titleNetworkFailureShowDetailImageView;

	@TypeMarker
	private TextView titleNetworkFailureShowDetailTextView;

	/**
	 * Holds only the latest view passed to addTitleContentView, and showTitleContent acts on that
	 * one alone.
	 */
	@TypeMarker
	@ViewMapIgnore
	private View titleContentView;

	/**
	 * Built in initBaseView from the three title containers and indexed 0 to 2 by the title
	 * function methods; any other index throws ArrayIndexOutOfBoundsException.
	 */
	@TypeMarker
	@ViewMapIgnore
	private FrameLayout[] functionContents;

	@TypeMarker
	private TextView titleTextView;

	@TypeMarker
	View titleNetworkFailureContainerWidget;

	@TypeMarker
	View titleView;

	@TypeMarker
	private FrameLayout titleContainer;

	@TypeMarker
	private TextView titleNetworkFailureDetailTextView;

	@TypeMarker
	private FrameLayout titleFunctionContainer1;

	@TypeMarker
	private FrameLayout titleFunctionContainer2;


	@TypeMarker
	private FrameLayout titleFunctionContainer3;


	@TypeMarker
	private TextView retryTextView;


	@TypeMarker
	private TextView complainTextView;

	/**
	 * Passed to the content binding in setContent; routes each tap to the subclass's
	 * onWidgetClick.
	 */
	@TypeMarker
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onWidgetClick(v);
		}
	};

	@TypeMarker
	private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			return onWidgetLongClick(v);
		}
	};

	/**
	 * Fills the banner's detail text and makes that text open the complaint screen, then animates
	 * the banner in. clearAnimation stops any running exit animation first, and the hiding flag is
	 * reset so the banner's own taps act again.
	 */
	private void showNetworkFaillureContainer(final String detail) {
		titleNetworkFailureDetailTextView.setText(detail);
		titleNetworkFailureDetailTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHelper.showComplainActivity(BaseActivity.this);
			}
		});
		titleNetworkFailureContainerWidget.clearAnimation();
		titleNetworkFailureContainerWidget.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_enter_from_top_by_scale);
		// isEnd keeps the AnimationImp end handling from running more than once for this
		// animation.
		animation.setAnimationListener(new AnimationImp(titleNetworkFailureContainerWidget) {

			private boolean isEnd = false;

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!isEnd) {
					isEnd = true;
					super.onAnimationEnd(animation);
				}
			}

		});
		titleNetworkFailureContainerWidget.startAnimation(animation);
		titleNetworkFailureContainerWidgetHiding = false;
	}

	/**
	 * While true, taps on the banner's tips and detail widgets are ignored; it is set false when
	 * the banner is shown and again when it finishes hiding.
	 */
	@TypeMarker
	boolean titleNetworkFailureContainerWidgetHiding = false;

	/**
	 * Shared by the banner widgets, the retry and complaint texts, and the loading plate's retry
	 * widget; the id of the tapped view picks the action.
	 */
	@TypeMarker
	private View.OnClickListener networkFailureOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.titleNetworkFailureTipsWidget:
					if (!titleNetworkFailureContainerWidgetHiding) {
						hideNetworkFaillureContainer();
					}
					return;
				case R.id.titleNetworkFailureShowDetailWidget:
					if (!titleNetworkFailureContainerWidgetHiding) {
						showOrHideNetworkFaillureDetail();
					}
					return;
				// Retry from the banner text or from the loading plate resends the last failed
				// request held in requestContent.
				case R.id.retryTextView:
					retryNetworkRequest();
					return;
				case R.id.complainTextView:
					AppHelper.showComplainActivity(BaseActivity.this);
					return;
				case R.id.asynchronousLoadRetryWidget:
					retryNetworkRequest();
					return;
				default:
					return;
			}
		}
	};

	/**
	 * Snapshot of a failed horizontal-progress request, holding exactly the arguments needed to
	 * send it again through sendNetworkRequestOnHorizontalProgress.
	 */
	private static class RequestContent {
		final NetworkRequest request;
		final Object viewConatiner;
		final Class entityResultClass;
		final Object entityResult;
		final TaskCallback callback;
		final boolean showLoadPlate;

		public RequestContent(NetworkRequest request, Class entityResultClass, Object entityResult, Object viewConatiner, TaskCallback callback, boolean showLoadPlate) {
			super();
			this.request = request;
			this.viewConatiner = viewConatiner;
			this.entityResultClass = entityResultClass;
			this.entityResult = entityResult;
			this.callback = callback;
			this.showLoadPlate = showLoadPlate;
		}
	}

	/**
	 * Set when a server result is not successful, and cleared when the next horizontal-progress
	 * request calls onPreExecute.
	 */
	@TypeMarker
	private RequestContent requestContent;

	/**
	 * Does nothing when no failure is stored. The resend builds a new Map2ViewNetworkCallback, so
	 * a second failure stores a fresh RequestContent.
	 */
	final void retryNetworkRequest() {
		if (requestContent != null) {
			sendNetworkRequestOnHorizontalProgress(requestContent.request, requestContent.entityResultClass, requestContent.entityResult, requestContent.viewConatiner,
					requestContent.callback, requestContent.showLoadPlate);
		}
	}

	/**
	 * Acts only while the banner is visible. When the exit animation ends, it hides the banner and
	 * its detail, then retries the stored request. When called from
	 * Map2ViewNetworkCallback.onPreExecute, requestContent has just been cleared, so that retry
	 * sends nothing unless a new failure was stored in the meantime.
	 */
	final void hideNetworkFaillureContainer() {
		if (titleNetworkFailureContainerWidget.getVisibility() == View.VISIBLE) {
			titleNetworkFailureContainerWidget.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_exit_from_top_by_scale);
			animation.setAnimationListener(new AnimationImp(titleNetworkFailureContainerWidget) {

				boolean isEnd = false;

				@Override
				public void onAnimationEnd(Animation animation) {
					if (!isEnd) {
						isEnd = true;
						super.onAnimationEnd(animation);
						titleNetworkFailureDetailContainerWidget.setVisibility(View.GONE);
						titleNetworkFailureContainerWidget.setVisibility(View.GONE);
						titleNetworkFailureContainerWidgetHiding = false;
						retryNetworkRequest();
					}
				}

			});
			titleNetworkFailureContainerWidget.startAnimation(animation);
		}
	}


	/**
	 * Toggles on the detail container's current visibility. If visible, it collapses: the label
	 * goes back to 详情 and the container is hidden after the exit animation. Otherwise it expands:
	 * the label becomes 收起 and the container is shown before the enter animation.
	 */
	final void showOrHideNetworkFaillureDetail() {
		if (titleNetworkFailureDetailContainerWidget.getVisibility() == View.VISIBLE) {
			titleNetworkFailureShowDetailTextView.setText("详情");
			titleNetworkFailureShowDetailImageView.setImageResource(R.drawable.title_network_failure_detail_normal_selector);
			titleNetworkFailureDetailContainerWidget.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_exit_from_top_by_scale);
			animation.setAnimationListener(new AnimationImp(titleNetworkFailureDetailContainerWidget) {

				private boolean isEnd = false;

				@Override
				public void onAnimationEnd(Animation animation) {
					if (!isEnd) {
						isEnd = true;
						super.onAnimationEnd(animation);
						titleNetworkFailureDetailContainerWidget.setVisibility(View.GONE);
					}
				}

			});
			titleNetworkFailureDetailContainerWidget.startAnimation(animation);
		} else {
			titleNetworkFailureShowDetailTextView.setText("收起");
			titleNetworkFailureShowDetailImageView.setImageResource(R.drawable.title_network_failure_detail_explanded_selector);
			// Made visible before the animation starts, so the entering container can be drawn
			// while it animates.
			titleNetworkFailureDetailContainerWidget.setVisibility(View.VISIBLE);
			titleNetworkFailureDetailContainerWidget.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_enter_from_top_by_scale);
			animation.setAnimationListener(new AnimationImp(titleNetworkFailureDetailContainerWidget) {

				private boolean isEnd = false;

				@Override
				public void onAnimationEnd(Animation animation) {
					if (!isEnd) {
						isEnd = true;
						super.onAnimationEnd(animation);
					}
				}

			});
			titleNetworkFailureDetailContainerWidget.startAnimation(animation);
		}
	}


	/**
	 * Public dialog overloads fill the missing arguments with null and delegate to the private
	 * overload, which opens the processing dialog before the request runs.
	 */
	public <T> FormNetworkTask<T> sendNetworkRequestOnDialogProgress(NetworkRequest request, Class<T> entityResultClass, TaskCallback<T> callback, String loadingMessage) {
		return sendNetworkRequestOnDialogProgress(request, entityResultClass, null, null, callback, loadingMessage);
	}


	public <T> FormNetworkTask<T> sendNetworkRequestOnDialogProgress(NetworkRequest request, T entityResult, TaskCallback<T> callback, String loadingMessage) {
		return sendNetworkRequestOnDialogProgress(request, null, entityResult, null, callback, loadingMessage);
	}


	public FormNetworkTask<Object> sendNetworkRequestOnDialogProgress(NetworkRequest request, TaskCallback<Object> callback, String loadingMessage) {
		return sendNetworkRequestOnDialogProgress(request, Object.class, null, null, callback, loadingMessage);
	}


	/**
	 * Constructing ProgressNetworkCallback opens the processing dialog at once, before executeForm
	 * starts the request; pressing Back in that dialog cancels just this task.
	 */
	private <T> FormNetworkTask<T> sendNetworkRequestOnDialogProgress(NetworkRequest request, Class<T> entityResultClass, T entityResult, Object viewConatiner, TaskCallback<T> callback,
																	 String loadingMessage) {
		ProgressNetworkCallback<T> progressNetworkCallback = new ProgressNetworkCallback<T>(callback, loadingMessage);
		FormNetworkTask<T> task = NetworkExecutor.executeForm(this, viewConatiner, request, entityResultClass, entityResult, progressNetworkCallback);
		// The task is assigned after executeForm returns, so the dialog's back handler can hand
		// this task to NetworkExecutor.cancel.
		progressNetworkCallback.task = task;
		return task;
	}


	public <T> FormNetworkTask<T> sendNetworkRequestOnDialogProgress(NetworkRequest request, Class<T> entityResultClass, Object viewConatiner, TaskCallback<T> callback, String loadingMessage) {
		return sendNetworkRequestOnDialogProgress(request, entityResultClass, null, viewConatiner, callback, loadingMessage);
	}


	public <T> FormNetworkTask<T> sendNetworkRequestOnDialogProgress(NetworkRequest request, T entityResult, Object viewConatiner, TaskCallback<T> callback, String loadingMessage) {
		return sendNetworkRequestOnDialogProgress(request, null, entityResult, viewConatiner, callback, loadingMessage);
	}

	/**
	 * Wraps the caller's callback for horizontal-progress requests: it drives titleProgressBar,
	 * shows or closes the loading plate, shows the failure banner or the retry widget, and records
	 * a failed request for retry. Each method forwards to entityCallback after any UI work, when
	 * entityCallback is non-null.
	 */
	private class Map2ViewNetworkCallback<T> implements TaskCallback<T> {

		TaskCallback<T> entityCallback;
		NetworkRequest request;
		Class<T> entityResultClass;
		T entityResult;
		Object viewConatiner;
		/**
		 * Cleared after a cached result closes the plate, so a later server failure shows the
		 * banner instead of the plate's retry widget.
		 */
		boolean showLoadPlate;

		public Map2ViewNetworkCallback(TaskCallback<T> entityCallback, NetworkRequest request, Class<T> entityResultClass, T entityResult, Object viewConatiner, boolean showLoadPlate) {
			this.entityCallback = entityCallback;
			this.request = request;
			this.entityResultClass = entityResultClass;
			this.entityResult = entityResult;
			this.viewConatiner = viewConatiner;
			this.showLoadPlate = showLoadPlate;
		}

		@Override
		public void onPreExecute() {
			if (showLoadPlate) {
				showAsynchronousLoadingWidget();
			}
			// Cleared before the banner is hidden, so the retry at the end of the hide animation
			// has nothing to resend for this request.
			requestContent = null;
			hideNetworkFaillureContainer();
			titleProgressBar.setVisibility(View.VISIBLE);
			titleProgressBar.reset();
			if (entityCallback != null) {
				entityCallback.onPreExecute();
			}
		}

		@Override
		public void onPostResultFromCache(NetworkResult result, T entityResult) {
			if (showLoadPlate) {
				closeAsynchronousLoadPlateView();
				showLoadPlate = false;
			}
			if (entityCallback != null) {
				entityCallback.onPostResultFromCache(result, entityResult);
			}
		}

		@Override
		public void onPostResultFormServer(NetworkResult result, T entityResult) {
			// Fills the bar to the max of 100 set in initBaseView, whatever the outcome.
			titleProgressBar.setProgress(100);
			// A null result is treated like success: only a non-null, unsuccessful result stores
			// the retry data and shows an error view.
			if (result != null && !result.isSuccess()) {
				// Stores this.entityResult, the object given when the request was sent, not the
				// parsed argument, so a retry fills the same target object.
				requestContent = new RequestContent(request, entityResultClass, this.entityResult, viewConatiner, entityCallback, showLoadPlate);
				if (showLoadPlate) {
					showAsynchronousLoadRetryWidget(result.getDetail());
				} else {
					showNetworkFaillureContainer(result.getDetail());
				}
			} else {
				if (showLoadPlate) {
					closeAsynchronousLoadPlateView();
				}
			}
			if (entityCallback != null) {
				entityCallback.onPostResultFormServer(result, entityResult);
			}
		}

		@Override
		public void onProgressUpdate(ProgressStep step) {
			titleProgressBar.setVisibility(View.VISIBLE);
			// step.percent is read as a 0 to 1 fraction: 0.42 becomes 42, and the int cast
			// truncates, so 0.999 becomes 99.
			titleProgressBar.setProgress((int) (step.percent * 100));
			if (entityCallback != null) {
				entityCallback.onProgressUpdate(step);
			}
		}

		@Override
		public void onCancelTask() {
			// A cancel also fills the bar, and leaves the loading plate as it is.
			titleProgressBar.setProgress(100);
			if (entityCallback != null) {
				entityCallback.onCancelTask();
			}
		}

		@Override
		public boolean onGetResultFromCacheOnAsynchronousThread(long id, long time, NetworkResult result, T entityResult) {
			// Returns true when there is no caller callback.
			return entityCallback != null ? entityCallback.onGetResultFromCacheOnAsynchronousThread(id, time, result, entityResult) : true;
		}

	}

	private static final String DEFAULT_AYSNCHRONOUS_ERROE_TIPS = "出错了!";


	/**
	 * Starts the loading frames once, during setup; the image's drawable must be an
	 * AnimationDrawable or the cast throws. The retry widget gets the shared failure listener
	 * here.
	 */
	private void initAsynchronousLoadPlateView() {
		AnimationDrawable asAnimationDrawable = (AnimationDrawable) asynchronousLoadingImageView.getDrawable();
		asAnimationDrawable.start();
		asynchronousLoadRetryWidget.setOnClickListener(networkFailureOnClickListener);
	}

	/**
	 * Each of the three plate helpers sets all three visibilities, so the plate is always in
	 * exactly one state: loading, retry, or closed.
	 */
	private void showAsynchronousLoadingWidget() {
		asynchronousLoadRetryWidget.setVisibility(View.GONE);
		asynchronousLoadingWidget.setVisibility(View.VISIBLE);
		asynchronousLoadPlateView.setVisibility(View.VISIBLE);
	}

	private void closeAsynchronousLoadPlateView() {
		asynchronousLoadPlateView.setVisibility(View.GONE);
		asynchronousLoadRetryWidget.setVisibility(View.GONE);
		asynchronousLoadingWidget.setVisibility(View.GONE);
	}

	private void showAsynchronousLoadRetryWidget(String retryText) {
		asynchronousLoadPlateView.setVisibility(View.VISIBLE);
		asynchronousLoadingWidget.setVisibility(View.GONE);
		asynchronousLoadRetryWidget.setVisibility(View.VISIBLE);
		if ((!TextUtils2.isBlank(retryText))) {
			asynchronousRetryTextView.setText(DEFAULT_AYSNCHRONOUS_ERROE_TIPS);
		} else {
			asynchronousRetryTextView.setText(DEFAULT_AYSNCHRONOUS_ERROE_TIPS);
		}
	}

	/**
	 * The short overloads use this activity as the view container and Object.class as the result
	 * type, with showLoadingImage false unless it is given.
	 */
	public FormNetworkTask<Object> sendNetworkRequestOnHorizontalProgress(NetworkRequest request) {
		return sendNetworkRequestOnHorizontalProgress(request, this, null, false);
	}

	public FormNetworkTask<Object> sendNetworkRequestOnHorizontalProgress(NetworkRequest request, boolean showLoadingImage) {
		return sendNetworkRequestOnHorizontalProgress(request, this, null, showLoadingImage);
	}

	public FormNetworkTask<Object> sendNetworkRequestOnHorizontalProgress(NetworkRequest request, TaskCallback<Object> callback) {
		return sendNetworkRequestOnHorizontalProgress(request, Object.class, null, this, callback, false);
	}

	public FormNetworkTask<Object> sendNetworkRequestOnHorizontalProgress(NetworkRequest request, TaskCallback<Object> callback, boolean showLoadingImage) {
		return sendNetworkRequestOnHorizontalProgress(request, Object.class, null, this, callback, showLoadingImage);
	}

	public FormNetworkTask<Object> sendNetworkRequestOnHorizontalProgress(NetworkRequest request, Object viewConatiner, TaskCallback<Object> callback) {
		return sendNetworkRequestOnHorizontalProgress(request, Object.class, null, viewConatiner, callback, false);
	}

	public FormNetworkTask<Object> sendNetworkRequestOnHorizontalProgress(NetworkRequest request, Object viewConatiner, TaskCallback<Object> callback, boolean showLoadingImage) {
		return sendNetworkRequestOnHorizontalProgress(request, Object.class, null, viewConatiner, callback, showLoadingImage);
	}

	/**
	 * Every horizontal-progress overload ends here; the same arguments go both to executeForm and
	 * to the callback, which keeps them for a retry.
	 */
	private <T> FormNetworkTask<T> sendNetworkRequestOnHorizontalProgress(NetworkRequest request, Class<T> entityResultClass, T entityResult, Object viewConatiner, TaskCallback<T> callback,
																		  boolean showLoadingImage) {
		return NetworkExecutor.executeForm(this, viewConatiner, request, entityResultClass, entityResult,
				new Map2ViewNetworkCallback<T>(callback, request, entityResultClass, entityResult, viewConatiner, showLoadingImage));
	}

	public <T> FormNetworkTask<T> sendNetworkRequestOnHorizontalProgress(NetworkRequest request, Class<T> entityResultClass, Object viewConatiner, TaskCallback<T> callback) {
		return sendNetworkRequestOnHorizontalProgress(request, entityResultClass, null, viewConatiner, callback, false);
	}

	public <T> FormNetworkTask<T> sendNetworkRequestOnHorizontalProgress(NetworkRequest request, Class<T> entityResultClass, Object viewConatiner, TaskCallback<T> callback,
			boolean showLoadingImage) {
		return sendNetworkRequestOnHorizontalProgress(request, entityResultClass, null, viewConatiner, callback, showLoadingImage);
	}


	public <T> FormNetworkTask<T> sendNetworkRequestOnHorizontalProgress(NetworkRequest request, T entityResult, Object viewConatiner, TaskCallback<T> callback) {
		return sendNetworkRequestOnHorizontalProgress(request, null, entityResult, viewConatiner, callback, false);
	}

	public <T> FormNetworkTask<T> sendNetworkRequestOnHorizontalProgress(NetworkRequest request, T entityResult, Object viewConatiner, TaskCallback<T> callback, boolean showLoadingImage) {
		return sendNetworkRequestOnHorizontalProgress(request, null, entityResult, viewConatiner, callback, showLoadingImage);
	}


	public <ObjectT> FormNetworkTask<Object> sendNetworkRequestOnDialogProgress(NetworkRequest request, TaskCallback<Object> callback, Object viewConatiner, String loadingMessage) {
		return sendNetworkRequestOnDialogProgress(request, (Class<Object>) null, null, viewConatiner, callback, loadingMessage);
	}

	/**
	 * Uses the cancel call keyed only by this activity, unlike the dialog's Back handler, which
	 * passes one task.
	 */
	public void cancelNetworkRequests() {
		NetworkExecutor.cancel(this);
	}

	/**
	 * A subclass may return another base layout, but initBaseView binds and dereferences the base
	 * widgets, so that layout must contain them.
	 */
	protected int getLayoutId() {
		return R.layout.base_activity;
	}

	protected abstract int getContentLayoutId();

	protected abstract void init();

	protected abstract String getTitleText();

	protected abstract void onWidgetClick(View v);


	/**
	 * Keyed by request code; registering again with the same code replaces the earlier callback.
	 */
	@TypeMarker
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, ActivityResultCallback> activityResultCallbacks = new HashMap<Integer, ActivityResultCallback>();

	@SuppressLint("InflateParams")
	protected void initBaseView() {
		// Binds only the fields declared in BaseActivity; the lines below dereference those
		// widgets, so the base layout must provide each of them.
		ViewMapper.map2View4SingleClass(BaseActivity.class, this, this, false);
		// Slot order is fixed: index 0, 1 and 2 map to title function containers 1, 2 and 3.
		functionContents = new FrameLayout[]{titleFunctionContainer1, titleFunctionContainer2, titleFunctionContainer3};

		if (getType() == AppHelper.AcitivityType.MainActivity) {
			backImageView.setVisibility(View.GONE);
		}

		initAsynchronousLoadPlateView();


		// The back button starts with titleOnClickListener; setTitleClickListener can swap it
		// later.
		backImageView.setOnClickListener(titleOnClickListener);

		titleNetworkFailureTipsWidget.setOnClickListener(networkFailureOnClickListener);
		titleNetworkFailureShowDetailWidget.setOnClickListener(networkFailureOnClickListener);


		retryTextView.setOnClickListener(networkFailureOnClickListener);
		complainTextView.setOnClickListener(networkFailureOnClickListener);
		// Max 100 matches the percent scale that Map2ViewNetworkCallback uses.
		titleProgressBar.setMax(100);
		titleProgressBar.setOnProgressListener(new HorizontalProgressBar.OnProgressListener() {

			@Override
			public void onProgress(int percent) {
			}

			@Override
			public void onComplete() {
				titleProgressBar.setVisibility(View.GONE);
			}
		});

		if (belowTitleView()) {
			contentView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.title_height), 0, 0);
		}
	}

	protected boolean belowTitleView() {
		return true;
	}

	public enum Orientation {
		LANDSCAPE, PORTRAIT,
	}

	/**
	 * Pending full-screen choice, carried across the orientation change requested by
	 * setOrientation.
	 */
	private enum ScreenPattern {
		FULL, NOT_FULL
	}


	/**
	 * Immediate counterpart of hideTitleViewSmooth, with no animation.
	 */
	protected void hideTitleView(boolean hide) {
		if (hide){
			titleView.setVisibility(View.GONE);
		}else{
			titleView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Acts only on a change. Hiding a visible title slides it out and sets GONE at the end;
	 * showing a hidden one makes it visible first, then slides it in. Any other call does nothing.
	 */
	protected void hideTitleViewSmooth(boolean hide) {
		if (hide && titleView.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_exit_from_top_by_translate);
			animation.setAnimationListener(new AnimationImp(titleView) {
				@Override
				public void onAnimationEnd(Animation animation) {
					super.onAnimationEnd(animation);
					titleView.setVisibility(View.GONE);
				}
			});
			titleView.startAnimation(animation);
		} else if (!hide && titleView.getVisibility() != View.VISIBLE) {
			titleView.setVisibility(View.VISIBLE);
			titleView.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_enter_from_top_by_translate);
			titleView.startAnimation(animation);
		}
	}

	/**
	 * INVISIBLE counts as hidden here, as well as GONE.
	 */
	protected boolean isTitleViewHide(){
		return titleView.getVisibility() != View.VISIBLE;
	}

	public void startActivityForResult(ActivityResultCallback callback, Intent intent) {
		// Takes the next shared request code, so the caller does not need to pick one.
		startActivityForResult(callback, requestCodes.getAndIncrement(), intent);
	}

	public void startActivityForResult(int requestCode, ActivityResultCallback callback, Intent intent) {
		startActivityForResult(callback, requestCode, intent);
	}

	public void startActivityForResult(ActivityResultCallback callback, int requestCode, Intent intent) {
		// The callback is stored before launching, so it is already in place when the result
		// arrives.
		insertActivityResultCallback(callback, requestCode);
		super.startActivityForResult(intent, requestCode);
	}


	public void insertActivityResultCallback(ActivityResultCallback callback, int requestCode) {
		// A null callback is ignored, and any callback already stored for that code stays in
		// place.
		if (callback != null) {
			activityResultCallbacks.put(requestCode, callback);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each callback is removed as it fires, so it runs at most once. Every result is also
		// passed to the framework, which delivers fragment results.
		super.onActivityResult(requestCode, resultCode, data);
		ActivityResultCallback callback = activityResultCallbacks.remove(requestCode);
		if (callback != null) {
			callback.onResultCallback(requestCode, resultCode, data);
		}
	}

	/**
	 * The two-argument addTitleTextFunction and addTitleImageFunction each take the next slot from
	 * here, 0 then 1 then 2; it is never reset.
	 */
	@TypeMarker
	private int titleUseIndex = 0;

	protected boolean needTitleBottomLine() {
		return true;
	}


	/**
	 * Runs the onTitleLeftButtonClick hook first, then onBack unless this screen reports the
	 * MainActivity type.
	 */
	@TypeMarker
	View.OnClickListener titleOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onTitleLeftButtonClick();
			if (!getType().equals(AppHelper.AcitivityType.MainActivity)) {
				onBack();
			}
		}
	};

	/**
	 * Passing null restores titleOnClickListener on the back button.
	 */
	public void setTitleClickListener(View.OnClickListener l) {
		if (titleTextView != null && l != null) {
			backImageView.setOnClickListener(l);
		} else {
			backImageView.setOnClickListener(titleOnClickListener);
		}
	}

	protected void onTitleLeftButtonClick() {
	}


	/**
	 * Default finishes the activity; both the back key and the default title back click come here.
	 */
	protected void onBack() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of Back goes to onBack; repeats while held are ignored. The back
		// key is reported as handled; other keys reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBack();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void changeTitle(String title) {
		titleTextView.setText(title);
	}

	/**
	 * Sets the listener on the title text, which is separate from the back button handled by
	 * setTitleClickListener.
	 */
	protected void setTitleOnClickListener(View.OnClickListener l) {
		titleTextView.setOnClickListener(l);
	}

	/**
	 * 展示标题中间的内容
	 */
	protected void showTitleContent(boolean show) {
		// Does nothing before the first addTitleContentView call.
		if (titleContentView != null) {
			if (show) {
				titleContentView.setVisibility(View.VISIBLE);
			} else {
				titleContentView.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * These overloads default to full-size params and visible; each added view joins
	 * titleContainer next to any earlier ones, which are not removed.
	 */
	protected void addTitleContentView(View titleContentView) {
		addTitleContentView(titleContentView, TITLE_CONTENT_PARAMS, true);
	}


	protected void addTitleContentView(View titleContentView, ViewGroup.LayoutParams params) {
		addTitleContentView(titleContentView, params, true);
	}

	protected void addTitleContentView(View titleContentView, boolean visible) {
		addTitleContentView(titleContentView, TITLE_CONTENT_PARAMS, visible);
	}

	protected View addTitleContentView(int titleContentLayout) {
		return addTitleContentView(titleContentLayout, TITLE_CONTENT_PARAMS, true);
	}

	protected View addTitleContentView(int titleContentLayout, boolean visible) {
		return addTitleContentView(titleContentLayout, TITLE_CONTENT_PARAMS, visible);
	}


	protected View addTitleContentView(int titleContentLayout, ViewGroup.LayoutParams params) {
		return addTitleContentView(titleContentLayout, params, true);
	}

	protected View addTitleContentView(int titleContentLayout, ViewGroup.LayoutParams params, boolean visible) {
		// Inflated without a parent, so the params passed in decide the size, not the root
		// element's XML attributes.
		View view = getLayoutInflater().inflate(titleContentLayout, null);
		addTitleContentView(view, params, visible);
		return view;
	}


	protected void addTitleContentView(View titleContentView, ViewGroup.LayoutParams params, boolean visible) {
		this.titleContentView = titleContentView;
		titleContainer.addView(titleContentView, params);
		if (!visible) {
			this.titleContentView.setVisibility(View.GONE);
		}
	}

	protected View addTitleFunction(int contentLayout, int funcitonIndex, OnTitleWidgetClickCallback callback) {
		return addTitleFunction(contentLayout, funcitonIndex, callback, true);
	}

	protected View addTitleFunction(int contentLayout, int funcitonIndex, OnTitleWidgetClickCallback callback, boolean visible) {
		View view = getLayoutInflater().inflate(contentLayout, null);
		addTitleFunction(view, funcitonIndex, callback, visible);
		return view;
	}

	protected void addTitleFunction(View view, int funcitonIndex, OnTitleWidgetClickCallback callback, boolean visible) {
		// Empties the slot first, so a repeat call for the same index swaps the widget. visible
		// false hides the slot container, not the view, so showTitleFunction can reveal it later;
		// visible true leaves the slot's current visibility unchanged.
		functionContents[funcitonIndex].removeAllViewsInLayout();
		functionContents[funcitonIndex].addView(view, TITLE_WIDGET_PARAMS);
		if (!visible) {
			functionContents[funcitonIndex].setVisibility(View.GONE);
		}
		// The listener reports the slot index, so one callback can serve several slots.
		view.setOnClickListener(new OnTitleWidgetClickListener(callback, funcitonIndex));
	}


	/**
	 * Same slot handling as addTitleFunction, but the click listener sits on the inflated wrapper,
	 * while the returned TextView is the inner view for later text changes.
	 */
	protected TextView addTitleTextFunction(String title, int funcitonIndex, OnTitleWidgetClickCallback callback, boolean visible) {
		View view = getLayoutInflater().inflate(R.layout.title_text_widget, null);
		TextView textView = (TextView) view.findViewById(R.id.textView);
		textView.setText(title);
		functionContents[funcitonIndex].removeAllViewsInLayout();
		functionContents[funcitonIndex].addView(view, TITLE_WIDGET_PARAMS);
		if (!visible) {
			functionContents[funcitonIndex].setVisibility(View.GONE);
		}
		view.setOnClickListener(new OnTitleWidgetClickListener(callback, funcitonIndex));
		return textView;
	}


	protected TextView addTitleTextFunction(String title, OnTitleWidgetClickCallback callback) {
		// Uses the current titleUseIndex and then increments it: the first such call fills slot 0,
		// the next slot 1.
		return addTitleTextFunction(title, titleUseIndex++, callback, true);
	}

	protected ImageView addTitleImageFunction(int res, int funcitonIndex, OnTitleWidgetClickCallback callback, boolean visible) {
		// The root of title_image_widget must be an ImageView, since it is cast directly.
		ImageView titleImage = (ImageView) getLayoutInflater().inflate(R.layout.title_image_widget, null);
		titleImage.setImageResource(res);
		functionContents[funcitonIndex].removeAllViewsInLayout();
		functionContents[funcitonIndex].addView(titleImage, TITLE_WIDGET_PARAMS);
		if (!visible) {
			functionContents[funcitonIndex].setVisibility(View.GONE);
		}
		titleImage.setOnClickListener(new OnTitleWidgetClickListener(callback, funcitonIndex));
		return titleImage;
	}

	public ImageView addTitleImageFunction(int res, OnTitleWidgetClickCallback callback) {
		return addTitleImageFunction(res, titleUseIndex++, callback, true);
	}


	protected void addTitleFunction(View view, int index, OnTitleWidgetClickCallback callback) {
		addTitleFunction(view, index, callback, true);
	}

	/**
	 * Keeps the slot index so the callback learns which slot was tapped; with a null callback,
	 * taps do nothing.
	 */
	class OnTitleWidgetClickListener implements View.OnClickListener {
		OnTitleWidgetClickCallback callback;
		int position;

		OnTitleWidgetClickListener(OnTitleWidgetClickCallback callback, int position) {
			this.callback = callback;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (this.callback != null) {
				callback.onClick(v, position);
			}
		}
	}

	public interface OnTitleWidgetClickCallback {
		void onClick(View v, int position);
	}

	/**
	 * index must be 0, 1 or 2.
	 */
	public void showTitleFunction(boolean show, int index) {
		if (show) {
			functionContents[index].setVisibility(View.VISIBLE);
		} else {
			functionContents[index].setVisibility(View.GONE);
		}
	}

	/**
	 * Applies to all three slots in order.
	 */
	public void showTitleFunctionAll(boolean show) {
		for (int i = 0; i < functionContents.length; i++) {
			showTitleFunction(show, i);
		}
	}

	/**
	 * Sets the back button's background, not its image.
	 */
	protected void setBackIconResource(int res) {
		backImageView.setBackgroundResource(res);
	}

	/**
	 * 吐司一个文本内容
	 */
	public void showToast(String msg) {
		ToastUtils.showToast(this, msg);
	}

	/**
	 * 显示强制提示框
	 */
	public void showForceTipsDialog(String text, ForceTipsCallback callback) {
		// The callback is bound only when the dialog is first created; later calls change the text
		// but keep the first callback.
		if (forceTipsDialog == null) {
			forceTipsDialog = ForceTipsDialog.getInstance(this, callback);
		}
		forceTipsDialog.setTips(text);
		forceTipsDialog.show();
	}

	/**
	 * 关闭强制提示框
	 */
	public void dismissForceTipsDialog() {
		// Each dismiss method does nothing if its dialog was never created.
		if (forceTipsDialog != null) {
			forceTipsDialog.dismiss();
		}
	}

	/**
	 * 展示一个带有确定按钮的提示框
	 */
	public void showTipsDialog(String text) {
		showTipsDialog(text, null);
	}

	/**
	 * 展示一个带有确定按钮的提示框
	 */
	public void showTipsDialog(String msg, TipsCallback callback) {
		if (tipsDialog == null) {
			tipsDialog = TipsDialog.getInstance(this);
		}
		// Set on every show, so the one-argument overload passes null and replaces any earlier
		// callback.
		tipsDialog.setCallback(callback);
		tipsDialog.setTips(msg);
		tipsDialog.show();
	}

	/**
	 * 关闭带确定的提示对话框
	 */
	public void dismissTipsDialog() {
		if (tipsDialog != null) {
			tipsDialog.dismiss();
		}
	}


	/**
	 * 展示一个带标题和提示的对话框
	 */
	public void showTitleTipsDialog(CharSequence title, CharSequence tips, TipsCallback callback) {
		if (titleTipsDialog == null) {
			titleTipsDialog = TitleTipsDialog.getInstance(this);
		}
		titleTipsDialog.setTitle(title);
		titleTipsDialog.setCallback(callback);
		titleTipsDialog.setTips(tips);
		titleTipsDialog.show();
	}

	/**
	 * 展示一个带标题和提示的对话框
	 */
	public void showTitleTipsDialog(CharSequence title, CharSequence tips) {
		showTitleTipsDialog(title, tips, null);
	}

	/**
	 * 关闭Title提示对话框
	 */
	public void dismissTitleTipsDialog() {
		if (titleTipsDialog != null) {
			titleTipsDialog.dismiss();
		}
	}

	/**
	 * 展示一个Title菜单对话框
	 */
	public void showTitleMenuDialog(TitleMenuCallback<MenuItem> callback, MenuItem... data) {
		// 自定义对话框 这里是现用现创建
		if (titleMenuDialog == null) {
			// The callback given at creation is replaced by setCallback on every call, so the
			// latest one is used.
			titleMenuDialog = TitleMenuDialog.getInstance(this, callback);
		}
		titleMenuDialog.setData(data); // 设置数据的列
		titleMenuDialog.setCallback(callback); // 设置点击回调
		titleMenuDialog.show();
	}

	/**
	 * 关闭Title菜单对话框
	 */
	public void dismissTitleMenuDialog() {
		if (titleMenuDialog != null) {
			titleMenuDialog.dismiss();
		}
	}


	/**
	 * 展示处理中的提示窗
	 */
	public void showProcessingDialog(String loadingMessage, BackCallback callback) {
		if (processingDialog == null) {
			processingDialog = ProcessingDialog.getInstance(this);
		}
		// Replaced on every show; the one-argument overload passes null here.
		processingDialog.setCallback(callback);
		processingDialog.setTips(loadingMessage);
		processingDialog.show();
	}

	/**
	 * 展示处理中的提示窗
	 */
	public void showProcessingDialog(String loadingMessage) {
		showProcessingDialog(loadingMessage, null);
	}

	/**
	 * 关闭处理中的提示窗
	 */
	public void dismissProcessingDialog() {
		if (processingDialog != null) {
			processingDialog.dismiss();
		}
	}

	/**
	 * 展示一个选择框
	 *
	 * @param title 选择框提示内容
	 * @param callback 选择回调
	 * @param left 左边按钮的文本
	 * @param right 右边按钮的文本
	 */
	public void showSelectorDialog(CharSequence title, SelectorCallback callback, CharSequence left, CharSequence right) {
		// The callback is bound at first creation only; later calls change the texts but keep that
		// first callback.
		if (selectorDialog == null) {
			selectorDialog = SelectorDialog.getInstance(this, callback);
		}
		selectorDialog.setLeftButtonText(left);
		selectorDialog.setRightButtonText(right);
		selectorDialog.setTips(title);
		selectorDialog.show();
	}

	/**
	 * 关闭选择框
	 */
	public void dismissSelectorDialog() {
		if (selectorDialog != null) {
			selectorDialog.dismiss();
		}
	}


	/**
	 * 展示一个Title选择框
	 *
	 * @param title 选择框标题
	 * @param content 选择框内容
	 * @param callback 选择回调
	 * @param left 左边按钮的文本
	 * @param right 右边按钮的文本
	 */
	public void showTitleSelectorDialog(CharSequence title, CharSequence content, SelectorCallback callback, CharSequence left, CharSequence right) {
		if (titleSelectorDialog == null) {
			// As with the selector dialog, only the first callback is bound.
			titleSelectorDialog = TitleSelectorDialog.getInstance(this, callback);
		}
		titleSelectorDialog.setTips(content);
		titleSelectorDialog.setTitle(title);
		titleSelectorDialog.setLeftButtonText(left);
		titleSelectorDialog.setRightButtonText(right);
		titleSelectorDialog.show();
	}


	/**
	 * 展示一个检测更新选择框
	 *
	 * @param title 选择框标题
	 * @param content 选择框内容
	 * @param callback 选择回调
	 * @param left 左边按钮的文本
	 * @param right 右边按钮的文本
	 */
	public void showCheckUpdateDialog(CharSequence title, CharSequence alert, CharSequence content, SelectorCallback callback, CharSequence left, CharSequence right) {
		if (checkUpdateDialog == null) {
			// Only the first callback is bound; the titles, texts and alert are set on every call.
			checkUpdateDialog = CheckUpdateDialog.getInstance(this, callback);
		}
		checkUpdateDialog.setTitle(title);
		checkUpdateDialog.setLeftButtonText(left);
		checkUpdateDialog.setRightButtonText(right);
		checkUpdateDialog.setTips(content);
		checkUpdateDialog.setAlertText(alert);
		checkUpdateDialog.show();
	}

	/**
	 * 关闭Title选择框
	 */
	public void dismissTitleSelectorDialog() {
		if (titleSelectorDialog != null) {
			titleSelectorDialog.dismiss();
		}
	}


	/**
	 * 显示选择列表对话框
	 *
	 * @param callBack
	 * @param data
	 */
	public void showSelectorListViewDialog(ListViewDialogCallBack callBack, ArrayList<String> data) {
		if (selectorListViewDialog == null) {
			// The callback and list are bound only at first creation; later calls show that same
			// list again and ignore their arguments.
			selectorListViewDialog = SelectorListViewDialog.getInstance(this, callBack, data);
		}
		selectorListViewDialog.show();
	}

	/**
	 * 关闭选择列表对话框
	 */
	public void dismissSelectorListViewDialog() {
		if (selectorListViewDialog != null) {
			selectorListViewDialog.dismiss();
		}
	}


	/**
	 * 显示列表对话框
	 *
	 * @param callBack
	 * @param data
	 */
	public void showListViewDialog(ListViewDialogCallBack callBack, ArrayList<String> data) {
		if (listViewDialog == null) {
			// As above, the first callback and list stay bound for the life of the activity.
			listViewDialog = ListViewDialog.getInstance(this, callBack, data);
		}
		listViewDialog.show();
	}


	/**
	 * 关闭列表对话框
	 */
	public void dismissListViewDialog() {
		if (listViewDialog != null) {
			listViewDialog.dismiss();
		}
	}


	protected void setOrientation(Orientation orientation) {
		// Requests a change only when the target differs from getOrientation's reading; asking for
		// PORTRAIT while the requested orientation is unspecified does nothing, since that reads
		// as PORTRAIT.
		if (orientation.equals(Orientation.LANDSCAPE) && getOrientation().equals(Orientation.PORTRAIT)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (orientation.equals(Orientation.PORTRAIT) && getOrientation().equals(Orientation.LANDSCAPE)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	public Orientation getOrientation() {
		// Any requested orientation other than SCREEN_ORIENTATION_LANDSCAPE, including unspecified
		// or sensor, reads as PORTRAIT.
		return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
	}

	public void setOrientation(Orientation orientation, boolean fullScreen) {
		// When the orientation changes, the full-screen choice is stored in screenPattern and
		// applied by setScreenPattern on the next resume; when it does not change, the choice is
		// applied at once.
		if (orientation.equals(Orientation.LANDSCAPE) && getOrientation().equals(Orientation.PORTRAIT)) {
			if (fullScreen) {
				screenPattern = ScreenPattern.FULL;
			} else {
				screenPattern = ScreenPattern.NOT_FULL;
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (orientation.equals(Orientation.PORTRAIT) && getOrientation().equals(Orientation.LANDSCAPE)) {
			if (fullScreen) {
				screenPattern = ScreenPattern.FULL;
			} else {
				screenPattern = ScreenPattern.NOT_FULL;
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			if (fullScreen) {
				setFullScreen();
			} else {
				cancelFullScreen();
			}
		}
	}

	/**
	 * Static, so it is shared by all screens and taken by whichever BaseActivity resumes next;
	 * setScreenPattern clears it after one use.
	 */
	@TypeMarker
	private static ScreenPattern screenPattern;

	/**
	 * FULL returns early and skips the status bar call. NOT_FULL, or nothing pending, falls
	 * through to that call.
	 */
	private void setScreenPattern() {
		if (screenPattern != null) {
			if (screenPattern.equals(ScreenPattern.FULL)) {
				screenPattern = null;
				setFullScreen();
				return;
			} else {
				cancelFullScreen();
				screenPattern = null;
			}
		}
		StatusBarLightMode.setLightStatusBar(this, !setStatusBarIconBeDark());
	}

	protected void setFullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	protected void cancelFullScreen() {
		final WindowManager.LayoutParams attrs = this.getWindow().getAttributes();
		// Clears only the full-screen bit and keeps the other flags: if FLAG_FULLSCREEN and
		// FLAG_KEEP_SCREEN_ON are both set, only the latter remains.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setAttributes(attrs);
		// Also drops FLAG_LAYOUT_NO_LIMITS, so the window is laid out within the screen again.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	/**
	 * Pairs a request with the processing dialog. The dialog opens in the constructor and closes
	 * on a server result or a cancel, while a cached result leaves it open. Each event is
	 * forwarded to the caller's callback when there is one.
	 */
	private class ProgressNetworkCallback<T> implements TaskCallback<T> {

		ProgressNetworkCallback(TaskCallback<T> callback, String loadingMessage) {
			this.callback = callback;
			showProcessingDialog(loadingMessage, new BackCallback() {

				@Override
				public void onBack() {
					// task is read when Back is pressed, not when the dialog opens, so it sees the
					// value assigned after executeForm returns.
					NetworkExecutor.cancel(BaseActivity.this, task);
				}
			});
		}

		private TaskCallback<T> callback;
		NetworkTask<T> task;

		@Override
		public void onPostResultFromCache(NetworkResult result, T entityResult) {
			if (callback != null) {
				callback.onPostResultFromCache(result, entityResult);
			}
		}

		@Override
		public void onPostResultFormServer(NetworkResult result, T entityResult) {
			dismissProcessingDialog();
			if (callback != null) {
				callback.onPostResultFormServer(result, entityResult);
			}
		}

		@Override
		public void onProgressUpdate(ProgressStep currStep) {
			if (callback != null) {
				callback.onProgressUpdate(currStep);
			}
		}

		@Override
		public void onPreExecute() {
			if (callback != null) {
				callback.onPreExecute();
			}
		}

		@Override
		public void onCancelTask() {
			dismissProcessingDialog();
			if (callback != null) {
				callback.onCancelTask();
			}
		}

		@Override
		public boolean onGetResultFromCacheOnAsynchronousThread(long id, long entityId, NetworkResult result, T entityResult) {
			if (callback != null) {
				callback.onGetResultFromCacheOnAsynchronousThread(id, entityId, result, entityResult);
			}
			return true;
		}

	}
}
