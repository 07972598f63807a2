/*
 * Wraps each subclass's content layout in a shared frame that holds a horizontal progress bar, a
 * fore-plate button and a network failure banner with an expandable detail panel. onCreateView
 * inflates the frame and the content, passes the widget listeners to ViewMapper.map2View, then
 * runs initBaseView before the subclass's initView. Every sendNetworkRequestOnHorizontalProgress
 * overload funnels into one package-private method. That method hands NetworkExecutor a
 * Map2ViewNetworkCallback, which drives the bar and banner, saves a failed request in
 * requestContent and forwards each event to the caller's callback. When the banner's exit
 * animation ends, BannerHideAnimationListener sends the saved request again.
 */
package com.fenvivex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.WeakRegistry;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.json.annotation.TypeMarker;
import com.fenvivex.network.AbstractTaskCallback;
import com.fenvivex.network.FormNetworkTask;
import com.fenvivex.network.NetworkExecutor;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.request.NetworkRequest;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.view.HorizontalProgressBar;
import com.fenvivex.view.mapper.ViewMapper;

/** fragment基类 **/
public abstract class BaseFragment extends Fragment implements WeakRegistry.Owner {

	/**
	 * Fixed text written into the detail text view each time the failure banner is shown.
	 */
	private final static String DEFAULT_AYSNCHRONOUS_ERROE_TIPS = "出错了!";
	/**
	 * Set when a server result fails. When the banner finishes hiding, BannerHideAnimationListener
	 * sends this request again. Cleared at the start of every request.
	 */
	@TypeMarker
	RequestContent requestContent;
	/**
	 * Forwards every widget click to the subclass's onWidgetClick. The listener classes are static
	 * nested classes that hold the fragment in an explicit field.
	 */
	private View.OnClickListener onClickListener = new WidgetClickListener(this);
	/**
	 * Returns whatever onWidgetLongClick returns; with the default false the long press is not
	 * consumed.
	 */
	@TypeMarker
	private View.OnLongClickListener onLongClickListener = new WidgetLongClickListener(this);
	/**
	 * Made VISIBLE when a request asks for the fore plate and set GONE on a cache result or a
	 * successful server result. After a failed server result it stays visible.
	 */
	private Button fragmentForePlateButton;

	@TypeMarker
	private TextView fragmentNetworkFailureShowDetailTextView;

	@TypeMarker
	private TextView fragmentNetworkFailureDetailTextView;

	@TypeMarker
	private ImageView fragmentNetworkFailureShowDetailImageView;

	@TypeMarker
	private View fragmentNetworkFailureShowDetailWidget;

	@TypeMarker
	View fragmentNetworkFailureDetailContainerWidget;

	@TypeMarker
	View fragmentNetworkFailureContainerWidget;

	@TypeMarker
	private View fragmentNetworkFailureTipsWidget;

	/**
	 * Max is set to 100 in initBaseView, and progress values from the callback are scaled to that
	 * range.
	 */
	@TypeMarker
	protected HorizontalProgressBar fragmentProgressBar;

	@TypeMarker
	protected String tag = this.getClass().getSimpleName();

	/**
	 * One instance serves both the tips widget and the show-detail widget;
	 * NetworkFailureClickListener tells them apart by view id.
	 */
	@TypeMarker
	private View.OnClickListener networkFailureOnClickListener = new NetworkFailureClickListener(this);

	/**
	 * While true, taps on the failure banner are ignored (see NetworkFailureClickListener).
	 */
	@TypeMarker
	boolean fragmentNetworkFailureContainerWidgetHiding = false;

	/**
	 * The banner and progress fields read in initBaseView are not assigned anywhere in this class,
	 * so map2View has to run before initBaseView or those calls would dereference null fields.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.base_fragment, container, false);

		FrameLayout container1 = (FrameLayout) view.findViewById(R.id.fragmentContentView);

		// The container is passed only so the content view gets matching layout params;
		// attachToRoot is false because the view is added to fragmentContentView below instead.
		View contentView = inflater.inflate(getContentViewLayoutId(), container, false);

		container1.addView(contentView);

		ViewMapper.map2View(Fragment.class, this, view, false, onClickListener, onLongClickListener);

		initBaseView(contentView);

		initView(contentView);

		return view;
	}

	@Override
	public void onDestroyView() {
		// Releases this owner's entries in WeakRegistry while the view hierarchy is torn down,
		// before the superclass finishes.
		WeakRegistry.release(this);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/** 获取content view的layout id **/
	protected abstract int getContentViewLayoutId();

	/** 初始化view **/
	protected abstract void initView(View contentView);

	/** view点击事件 **/
	protected abstract void onWidgetClick(View v);

	/** view长按监听 **/
	protected boolean onWidgetLongClick(View v) {
		// Default for subclasses that do not override it: the long press is not consumed.
		return false;
	}

	/** 获取宿主activity **/
	public BaseActivity getBaseActivity() {
		// Throws ClassCastException if the host is not a BaseActivity, and returns null while the
		// fragment is not attached.
		return (BaseActivity) super.getActivity();
	}

	/** 页面view初始化完成回调接口 **/
	public void onLoadViewFinish() {
	}

	protected void initBaseView(View contentView) {

		// Both banner widgets share one listener, which switches on the clicked view's id.
		this.fragmentNetworkFailureTipsWidget.setOnClickListener(networkFailureOnClickListener);
		this.fragmentNetworkFailureShowDetailWidget.setOnClickListener(networkFailureOnClickListener);

		// A max of 100 matches the setProgress(100) calls that mark a request as finished and the
		// percent * 100 scaling in onProgressUpdate.
		fragmentProgressBar.setMax(100);
		fragmentProgressBar.setOnProgressListener(new ProgressBarListener(this));
	}

	/**
	 * The first six overloads use Object.class as the result class. Those without a view container
	 * pass this fragment in its place, and needForePlate defaults to false.
	 */
	public FormNetworkTask<Object> sendNetworkRequestOnHorizontalProgress(NetworkRequest request) {
		return sendNetworkRequestOnHorizontalProgress(request, this, null, false);
	}

	public FormNetworkTask<Object> sendNetworkRequestOnHorizontalProgress(NetworkRequest request, boolean needForePlate) {
		return sendNetworkRequestOnHorizontalProgress(request, this, null, needForePlate);
	}

	public FormNetworkTask<Object> sendNetworkRequestOnHorizontalProgress(NetworkRequest request, AbstractTaskCallback<Object> taskCallback) {
		return sendNetworkRequestOnHorizontalProgress(request, Object.class, null, this, taskCallback, false);
	}

	public FormNetworkTask<Object> sendNetworkRequestOnHorizontalProgress(NetworkRequest request, AbstractTaskCallback<Object> taskCallback, boolean needForePlate) {
		return sendNetworkRequestOnHorizontalProgress(request, Object.class, null, this, taskCallback, needForePlate);
	}

	public FormNetworkTask<Object> sendNetworkRequestOnHorizontalProgress(NetworkRequest request, Object viewConatiner,
			AbstractTaskCallback<Object> taskCallback) {
		return sendNetworkRequestOnHorizontalProgress(request, Object.class, null, viewConatiner, taskCallback, false);
	}

	public FormNetworkTask<Object> sendNetworkRequestOnHorizontalProgress(NetworkRequest request, Object viewConatiner,
			AbstractTaskCallback<Object> taskCallback, boolean needForePlate) {
		return sendNetworkRequestOnHorizontalProgress(request, Object.class, null, viewConatiner, taskCallback, needForePlate);
	}

	/**
	 * Every overload ends here. The wrapper callback captures all arguments so that a failed
	 * request can be stored as RequestContent and replayed. The method is package-private and
	 * final so BannerHideAnimationListener can call it with the raw types held in RequestContent.
	 */
	final <T> FormNetworkTask<T> sendNetworkRequestOnHorizontalProgress(NetworkRequest request, Class<T> entityResultClass, T entityResult,
			Object viewConatiner, AbstractTaskCallback<T> taskCallback, boolean needForePlate) {
		// The fore plate is shown before the task is handed to NetworkExecutor.
		if (needForePlate) {
			this.fragmentForePlateButton.setVisibility(View.VISIBLE);
		}
		return NetworkExecutor.executeForm(this, viewConatiner, request, entityResultClass, entityResult, new Map2ViewNetworkCallback<T>(taskCallback,
				request, entityResultClass, entityResult, viewConatiner, needForePlate));
	}

	/**
	 * Class-based overloads pass a null entity instance.
	 */
	public <T> FormNetworkTask<T> sendNetworkRequestOnHorizontalProgress(NetworkRequest request, Class<T> entityResultClass, Object viewConatiner,
			AbstractTaskCallback<T> taskCallback) {
		return sendNetworkRequestOnHorizontalProgress(request, entityResultClass, null, viewConatiner, taskCallback, false);
	}

	public <T> FormNetworkTask<T> sendNetworkRequestOnHorizontalProgress(NetworkRequest request, Class<T> entityResultClass, Object viewConatiner,
			AbstractTaskCallback<T> taskCallback, boolean needForePlate) {
		return sendNetworkRequestOnHorizontalProgress(request, entityResultClass, null, viewConatiner, taskCallback, needForePlate);
	}

	/**
	 * Instance-based overloads pass a null result class together with the given entity instance.
	 */
	public <T> FormNetworkTask<T> sendNetworkRequestOnHorizontalProgress(NetworkRequest request, T entityResult, Object viewConatiner,
			AbstractTaskCallback<T> taskCallback) {
		return sendNetworkRequestOnHorizontalProgress(request, null, entityResult, viewConatiner, taskCallback, false);
	}

	public <T> FormNetworkTask<T> sendNetworkRequestOnHorizontalProgress(NetworkRequest request, T entityResult, Object viewConatiner,
			AbstractTaskCallback<T> taskCallback, boolean needForePlate) {
		return sendNetworkRequestOnHorizontalProgress(request, null, entityResult, viewConatiner, taskCallback, needForePlate);
	}

	/** 取消绑定在宿主activity上的网络请求 **/
	public void cancelNetworkRequests() {
		// Passes the host activity, not this fragment, to NetworkExecutor.cancel.
		NetworkExecutor.cancel(getBaseActivity());
	}

	private void showNetworkFaillureContainer(String detail) {
		this.fragmentNetworkFailureDetailTextView.setText(DEFAULT_AYSNCHRONOUS_ERROE_TIPS);
		// Any running animation is cleared and the banner is made VISIBLE before the enter
		// animation starts. Resetting the hiding flag lets taps on the banner work again.
		this.fragmentNetworkFailureContainerWidget.clearAnimation();
		this.fragmentNetworkFailureContainerWidget.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.anim_enter_from_top_by_scale);
		animation.setAnimationListener(new BannerShowAnimationListener(this, this.fragmentNetworkFailureContainerWidget));
		this.fragmentNetworkFailureContainerWidget.startAnimation(animation);
		this.fragmentNetworkFailureContainerWidgetHiding = false;
	}

	/**
	 * Toggles the detail panel. The label becomes "收起" when opening and "详情" when closing. The
	 * panel turns GONE only when the exit animation ends (DetailHideAnimationListener).
	 */
	final void showOrHideNetworkFaillureDetail() {
		// The current visibility decides the branch. On closing, the panel keeps its VISIBLE state
		// until DetailHideAnimationListener sets GONE.
		if (this.fragmentNetworkFailureDetailContainerWidget.getVisibility() == View.VISIBLE) {
			this.fragmentNetworkFailureShowDetailTextView.setText("详情");
			this.fragmentNetworkFailureShowDetailImageView.setImageResource(R.drawable.title_network_failure_detail_normal_selector);
			this.fragmentNetworkFailureDetailContainerWidget.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.anim_exit_from_top_by_scale);
			animation.setAnimationListener(new DetailHideAnimationListener(this, this.fragmentNetworkFailureDetailContainerWidget));
			this.fragmentNetworkFailureDetailContainerWidget.startAnimation(animation);
		} else {
			this.fragmentNetworkFailureShowDetailTextView.setText("收起");
			this.fragmentNetworkFailureShowDetailImageView.setImageResource(R.drawable.title_network_failure_detail_explanded_selector);
			this.fragmentNetworkFailureDetailContainerWidget.setVisibility(View.VISIBLE);
			this.fragmentNetworkFailureDetailContainerWidget.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.anim_enter_from_top_by_scale);
			animation.setAnimationListener(new DetailShowAnimationListener(this, this.fragmentNetworkFailureDetailContainerWidget));
			this.fragmentNetworkFailureDetailContainerWidget.startAnimation(animation);
		}
	}

	/**
	 * Only a visible banner is hidden. Setting GONE and any resend happen in BannerHideAnimationListener once
	 * the exit animation ends.
	 */
	final void hideNetworkFaillureContainer() {
		// When the banner is not visible no animation runs, so BannerHideAnimationListener never
		// fires and no resend happens from this call.
		if (this.fragmentNetworkFailureContainerWidget.getVisibility() == View.VISIBLE) {
			this.fragmentNetworkFailureContainerWidget.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.anim_exit_from_top_by_scale);
			animation.setAnimationListener(new BannerHideAnimationListener(this, this.fragmentNetworkFailureContainerWidget));
			this.fragmentNetworkFailureContainerWidget.startAnimation(animation);
		}
	}

	/**
	 * Inner, not static, so it writes the fragment's fields directly. Each handler updates the
	 * shared widgets first and then forwards to entityCallback, which may be null.
	 */
	private class Map2ViewNetworkCallback<T> extends AbstractTaskCallback<T> {

		AbstractTaskCallback<T> entityCallback;
		NetworkRequest request;
		Class<T> entityResultClass;
		T entityResult;
		Object viewConatiner;
		boolean needForePlate;

		public Map2ViewNetworkCallback(AbstractTaskCallback<T> taskCallback, NetworkRequest request, Class<T> entityResultClass, T entityResult,
				Object viewConatiner, boolean needForePlate) {

			this.entityCallback = taskCallback;
			this.request = request;
			this.entityResultClass = entityResultClass;
			this.entityResult = entityResult;
			this.viewConatiner = viewConatiner;
			this.needForePlate = needForePlate;
		}

		public void onPreExecute() {
			// Cleared before the banner is hidden so that the end of that hide animation cannot
			// resend the previous failed request on top of this one.
			requestContent = null;
			hideNetworkFaillureContainer();
			fragmentProgressBar.setVisibility(View.VISIBLE);
			// Each request restarts the bar from a reset state.
			fragmentProgressBar.reset();
			if (entityCallback != null) {
				entityCallback.onPreExecute();
			}
		}

		public void onPostResultFromCache(NetworkResult result, T resultEntity) {
			// A cache result hides the fore plate but leaves the progress bar as it is.
			fragmentForePlateButton.setVisibility(View.GONE);
			if (this.entityCallback != null) {
				this.entityCallback.onPostResultFromCache(result, resultEntity);
			}
		}

		public void onPostResultFormServer(NetworkResult result, T resultEntity) {
			fragmentProgressBar.setProgress(100);
			// A null result takes the success branch. On failure the banner is shown and every
			// argument is saved for a resend, while the fore plate stays up.
			if (result != null && !result.isSuccess()) {
				showNetworkFaillureContainer(result.getDetail());
				requestContent = new RequestContent(request, entityResultClass, entityResult, viewConatiner, entityCallback, needForePlate);
			} else {
				fragmentForePlateButton.setVisibility(View.GONE);
			}
			if (this.entityCallback != null) {
				this.entityCallback.onPostResultFormServer(result, resultEntity);
			}
		}

		public void onProgressUpdate(ProgressStep progressStep) {
			BaseFragment.this.fragmentProgressBar.setVisibility(View.VISIBLE);
			// percent is a fraction of the whole. For example, 0.35 gives 35, and the int cast
			// truncates, so 0.999 gives 99.
			BaseFragment.this.fragmentProgressBar.setProgress((int) (progressStep.percent * 100.0));
			if (this.entityCallback != null) {
				this.entityCallback.onProgressUpdate(progressStep);
			}
		}

		public void onCancelTask() {
			// A cancelled task fills the bar to its max instead of hiding it directly.
			BaseFragment.this.fragmentProgressBar.setProgress(100);
			if (entityCallback != null) {
				entityCallback.onCancelTask();
			}
		}
	}

	/**
	 * Base listener that clears the animation from its view when the animation ends. Because it is
	 * an inner class, subclasses supply the enclosing fragment through fragment.super(view).
	 */
	public class AnimationImp implements Animation.AnimationListener {
		View view;

		public AnimationImp(View view) {
			this.view = view;
		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			view.clearAnimation();
		}
	}

	/**
	 * Snapshot of one failed call's arguments. The raw types let BannerHideAnimationListener pass
	 * them back into the generic send method unchecked.
	 */
	static class RequestContent {

		final NetworkRequest request;
		final Class entityResultClass;
		final Object entityResult;
		final Object viewConatiner;
		final AbstractTaskCallback callback;
		final boolean needForePlate;

		public RequestContent(NetworkRequest request, Class entityResultClass, Object entityResult, Object viewConatiner, AbstractTaskCallback callback,
				boolean needForePlate) {
			super();
			this.request = request;
			this.viewConatiner = viewConatiner;
			this.entityResultClass = entityResultClass;
			this.entityResult = entityResult;
			this.callback = callback;
			this.needForePlate = needForePlate;
		}
	}

	static class WidgetClickListener
	  implements View.OnClickListener
	{
	  final BaseFragment fragment;

	  WidgetClickListener(BaseFragment fragment)
	  {
	    this.fragment = fragment;
	  }

	  public void onClick(View view)
	  {
	    this.fragment.onWidgetClick(view);
	  }
	}

	static class WidgetLongClickListener
	  implements View.OnLongClickListener
	{
	  final BaseFragment fragment;

	  WidgetLongClickListener(BaseFragment fragment)
	  {
	    this.fragment = fragment;
	  }

	  public boolean onLongClick(View view)
	  {
	    return this.fragment.onWidgetLongClick(view);
	  }
	}

	static class NetworkFailureClickListener
	  implements View.OnClickListener
	{
	  final BaseFragment fragment;

	  NetworkFailureClickListener(BaseFragment fragment)
	  {
	    this.fragment = fragment;
	  }

	  public void onClick(View view)
	  {
	    // Taps on the tips widget hide the banner. The show-detail case falls out of the switch to
	    // the detail toggle below, and other ids return. Both actions are skipped while the hiding
	    // flag is true.
	    switch (view.getId())
	    {
	    default:
	      return;
	    case R.id.fragmentNetworkFailureTipsWidget:
	      if (!this.fragment.fragmentNetworkFailureContainerWidgetHiding)
	        this.fragment.hideNetworkFaillureContainer();
	      return;
	    case R.id.fragmentNetworkFailureShowDetailWidget:
	    }
	    if (!this.fragment.fragmentNetworkFailureContainerWidgetHiding)
	      this.fragment.showOrHideNetworkFaillureDetail();
	  }
	}

	static class ProgressBarListener
	  implements HorizontalProgressBar.OnProgressListener
	{
	  final BaseFragment fragment;

	  ProgressBarListener(BaseFragment fragment)
	  {
	    this.fragment = fragment;
	  }

	  public void onComplete()
	  {
	    // The bar hides itself once progress completes.
	    this.fragment.fragmentProgressBar.setVisibility(View.GONE);
	  }

	  /**
	   * No per-step work is needed; the callback sets the bar's value directly.
	   */
	  public void onProgress(int progress)
	  {
	  }
	}

	static class BannerShowAnimationListener extends BaseFragment.AnimationImp
	{
	  final BaseFragment fragment;
	  private boolean isEnd = false;

	  BannerShowAnimationListener(BaseFragment fragment, View view)
	  {
	    // Qualified superclass constructor call that supplies the enclosing BaseFragment instance
	    // needed by the inner AnimationImp.
	    fragment.super(view);
	    this.fragment = fragment;
	  }

	  public void onAnimationEnd(Animation animation)
	  {
	    // isEnd limits the end handling to one run per listener instance; the same guard appears
	    // in each listener below.
	    if (!this.isEnd)
	    {
	      this.isEnd = true;
	      super.onAnimationEnd(animation);
	    }
	  }
	}

	static class BannerHideAnimationListener extends BaseFragment.AnimationImp
	{
	  final BaseFragment fragment;
	  boolean isEnd = false;

	  BannerHideAnimationListener(BaseFragment fragment, View view)
	  {
	    fragment.super(view);
	    this.fragment = fragment;
	  }

	  public void onAnimationEnd(Animation animation)
	  {
	    if (!this.isEnd)
	    {
	      this.isEnd = true;
	      super.onAnimationEnd(animation);
	      // The detail panel closes together with the banner.
	      this.fragment.fragmentNetworkFailureDetailContainerWidget.setVisibility(View.GONE);
	      this.fragment.fragmentNetworkFailureContainerWidget.setVisibility(View.GONE);
	      this.fragment.fragmentNetworkFailureContainerWidgetHiding = false;
	      // Trace: a failed result shows the banner and saves requestContent. A tap on the tips
	      // widget hides the banner, and when the exit animation ends the banner turns GONE and
	      // the request is sent again. The new onPreExecute clears requestContent and calls
	      // hideNetworkFaillureContainer, which does nothing because the banner is already GONE,
	      // so the cycle ends there.
	      if (this.fragment.requestContent != null)
	        this.fragment.sendNetworkRequestOnHorizontalProgress(this.fragment.requestContent.request, this.fragment.requestContent.entityResultClass, this.fragment.requestContent.entityResult, this.fragment.requestContent.viewConatiner, this.fragment.requestContent.callback, this.fragment.requestContent.needForePlate);
	    }
	  }
	}

	static class DetailHideAnimationListener extends BaseFragment.AnimationImp
	{
	  final BaseFragment fragment;
	  private boolean isEnd = false;

	  DetailHideAnimationListener(BaseFragment fragment, View view)
	  {
	    fragment.super(view);
	    this.fragment = fragment;
	  }

	  /**
	   * The panel turns GONE only after the exit animation, so it stays visible while it slides
	   * out.
	   */
	  public void onAnimationEnd(Animation animation)
	  {
	    if (!this.isEnd)
	    {
	      this.isEnd = true;
	      super.onAnimationEnd(animation);
	      this.fragment.fragmentNetworkFailureDetailContainerWidget.setVisibility(View.GONE);
	    }
	  }
	}

	static class DetailShowAnimationListener extends BaseFragment.AnimationImp
	{
	  final BaseFragment fragment;
	  private boolean isEnd = false;

	  DetailShowAnimationListener(BaseFragment fragment, View view)
	  {
	    fragment.super(view);
	    this.fragment = fragment;
	  }

	  public void onAnimationEnd(Animation animation)
	  {
	    if (!this.isEnd)
	    {
	      this.isEnd = true;
	      // The panel was made VISIBLE by showOrHideNetworkFaillureDetail before this animation
	      // started, so only the animation is cleared here.
	      super.onAnimationEnd(animation);
	    }
	  }
	}
}
