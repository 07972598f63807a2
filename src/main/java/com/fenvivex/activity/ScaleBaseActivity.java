/*
 * Base for screens whose content is a layout rather than a fragment. setContent inflates the
 * subclass's layout into the contentView container. It then hands this activity and one shared
 * click listener to ViewMapper.map2View, and that listener forwards clicks to onWidgetClick.
 */
package com.fenvivex.activity;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.view.mapper.ViewMapper;

/**
 * 以布局而非fragment作为内容的界面基类
 * 
 */
public abstract class ScaleBaseActivity extends ScaleBaseFragmentActivity {

	/** 控件点击监听，转交给onWidgetClick */
	private View.OnClickListener onClickListener = new WidgetClickListener(
			this);

	/**
	 * 将视图依附到父布局
	 */
	@Override
	protected final void setContent() {
		ViewGroup parentViewGroup = (ViewGroup) findViewById(R.id.contentView);
		// With a null root, the inflated root's layout_* attributes are not resolved against the
		// container before it is added.
		parentViewGroup.addView(getLayoutInflater().inflate(
				getContentLayoutId(), null));
		ViewMapper.map2View(BaseActivity.class, this, this, false,
				onClickListener);
	}

	/** 不使用内容fragment */
	@Override
	protected final Fragment getContentFragment() {
		// Always null, because content comes from getContentLayoutId() instead.
		return null;
	}

	/**
	 * 获取视图ID
	 */
	protected abstract int getContentLayoutId();

	/**
	 * 界面控件点击
	 */
	protected abstract void onWidgetClick(View view);

	/**
	 * 界面初始化
	 */
	@Override
	protected abstract void init();

}
