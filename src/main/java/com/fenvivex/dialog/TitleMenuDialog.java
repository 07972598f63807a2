/*
 * Shows a small menu anchored at the top right, just below the title bar, sized to its items. A
 * static CONFIG shared by every instance sets gravity, offsets, wrap width, no dim and full alpha.
 * initContentView inflates the root and gives it wrap_content params. init then calls layout to
 * compute an explicit width and height from the items and attaches the adapter. setData swaps the
 * list, resizes and refreshes. Tapping a row dismisses the dialog and then passes the item and its
 * position to the callback.
 */
package com.fenvivex.dialog;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.collection.CollectionUtil;
import com.fenvivex.datamodel.MenuItem;
import com.fenvivex.dialog.callback.TitleMenuCallback;
import com.fenvivex.util.DisplayUtil;
import com.fenvivex.view.adapter.AbstractAdapter;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;

import java.util.ArrayList;
import java.util.List;

/**
 * 此菜单组件按指定菜单item内容自适应宽高，作为titlebar上的menu用
 */
@SuppressLint("RtlHardcoded")
public class TitleMenuDialog<T extends MenuItem> extends BaseDialog {

    /**
     * Set once in the static block and shared by all instances, so the offsets are computed when
     * the class loads, not each time the menu is shown.
     */
    private static final Config CONFIG = new Config();

    private static final int TEXT_SIZE = 15;//sp

    /**
     * Row height in dp, used to decide whether the list must be capped at the available height.
     */
    private static final int ITEM_HEIGHT = 50;//dp

    private static final int ICON_WIDTH = 20;//dp

    private static final int MARGIN_CENTER = 10;//dp
    /**
     * The fixed horizontal part of the width is PADDING_LEFT + ICON_WIDTH + MARGIN_CENTER +
     * PADDING_RIGHT = 10 + 20 + 10 + 10 = 50dp.
     */
    private static final int PADDING_LEFT = MARGIN_CENTER;
    private static final int PADDING_RIGHT = MARGIN_CENTER;

    static {
        CONFIG.setGravity(Gravity.TOP | Gravity.RIGHT);
        CONFIG.setOffsetX(DisplayUtil.dpToPx(2));
        CONFIG.setOffsetY(DisplayUtil.getTitleBarHeight() - DisplayUtil.dpToPx(6));
        CONFIG.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        CONFIG.setDim(0f);
        CONFIG.setChangeStatuesBarIconColor(false);
        CONFIG.setAlpha(1f);
    }

    /**
     * Created in the constructor around the constructor's list; setData later hands it the
     * replacement list.
     */
    TitleMenuDialog<T>.Adapter adapter;
    TitleMenuCallback<T> callback;
    List<T> datas;
    View parent;

    private ListView listView;

    protected TitleMenuDialog(BaseActivity activity, TitleMenuCallback<T> callback, List<T> datas) {
        super(activity, CONFIG);
        this.callback = callback;
        this.datas = datas;
        this.adapter = new Adapter();
    }

    @Override
    @SuppressLint("InflateParams")
    protected View initContentView(BaseActivity activity) {
        // Inflating with a null root leaves the view without layout params, so explicit params are
        // set here; layout() then reads and changes them.
        parent = (LinearLayout) LayoutInflater.from(activity)
                .inflate(R.layout.title_menu_dialog, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        parent.setLayoutParams(lp);
        return parent;
    }

    @Override
    protected void init() {
        layout();
        listView.setAdapter(adapter);
    }

    private void layout() {
        //计算宽高
        int height = -2;
        // Height stays WRAP_CONTENT (-2) unless the rows would be too tall; for example, 3 items
        // give 3 × 50 = 150, and only if that exceeds the available height is the height capped to
        // it.
        if (datas.size() * ITEM_HEIGHT > DisplayUtil.getAvailableHeight()) {
            height = DisplayUtil.getAvailableHeight();
        }

        // Starts at 1, so an empty list still reserves one character of width. Every getDesc must
        // be non-null, because its length is read.
        int len = 1;

        for (T data : datas) {
            int l = data.getDesc().length();
            if (l > len) {
                len = l;
            }
        }

        // The width is estimated by counting characters, not by measuring text: the 50dp fixed
        // part plus the longest description length times one character's text size. For example, a
        // 4-character longest item gives dpToPx(50) + 4 × spToPx(dpToSp(15)).
        int width = (int) (
                DisplayUtil.dpToPx(PADDING_LEFT + ICON_WIDTH + MARGIN_CENTER + PADDING_RIGHT) +
                        len * DisplayUtil.spToPx(DisplayUtil.dpToSp(TEXT_SIZE))
        );

        //应用宽、高
        ViewGroup.LayoutParams lp = parent.getLayoutParams();
        lp.height = height;
        lp.width = width;
        parent.setLayoutParams(lp);
    }

    @SuppressWarnings("unchecked")
	public void setData(T ... datas) {
        // Turns the varargs into an ArrayList and delegates to the List overload.
        setData((ArrayList<T>)CollectionUtil.toCollection(ArrayList.class, datas));
    }

    /**
     * layout runs before the adapter refresh, so the dialog size follows the new list; datas and
     * the adapter's list stay the same object, which the last-row divider check relies on.
     */
    public void setData(List<T> datas) {
        this.datas = datas;
        layout();
        adapter.setDatas(datas);
        adapter.notifyDataSetChanged();
    }

    public void setCallback(TitleMenuCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    protected void onWidgetClick(View v) {
    }

    public static <T extends MenuItem> TitleMenuDialog<T> getInstance(BaseActivity activity,  TitleMenuCallback<T> callback, List<T> options) {
        TitleMenuDialog<T> ins = new TitleMenuDialog<T>(activity, callback, options);
        ins.startInit();
        return ins;
    }

    @SuppressWarnings("unchecked")
	public static <T extends MenuItem> TitleMenuDialog<T> getInstance(BaseActivity activity,  TitleMenuCallback<T> callback, T ... options) {
        return getInstance(activity,  callback, (ArrayList<T>)CollectionUtil.toCollection(ArrayList.class, options));
    }

    private class Adapter extends AbstractAdapter<T, ViewHolder> {
        public Adapter() {
            super(getBaseActivity(), R.layout.title_menu_dialog_list_item, TitleMenuDialog.this.datas, ViewHolder.class);
        }

        @Override
        protected void onItemWidgetClick(ViewHolder holder, View v, int index, T item) {
            dismiss();
            if (callback != null) {
                callback.onItemClick(item, index);
            }
        }

        @Override
        protected void setupConvertView(View view, ViewHolder holder, int index, T t) {
            holder.textView.setText(t.getDesc());
            int iconId = t.getIconId();
            // Only a positive resource id shows the icon; zero or a negative id sets it to GONE,
            // so the text moves left into that space.
            if (iconId > 0) {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageResource(iconId);
            } else {
                holder.imageView.setVisibility(View.GONE);
            }

            // The last row's divider is made INVISIBLE rather than GONE, so it keeps its space and
            // every row has the same height.
            if (index == datas.size() - 1) {
                holder.divider.setVisibility(View.INVISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }
    }

    static class ViewHolder {

        /**
         * Only this field carries ViewMapClickable.
         */
        @ViewMapClickable
        View itemWidget;

        ImageView imageView;

        TextView textView;

        View divider;
    }

}
