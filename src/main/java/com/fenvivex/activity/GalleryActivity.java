/*
 * Shows 100 placeholder labels in a three-column grid, with a title button that switches selection
 * mode on and off. seletedList holds one selection state per entry, in step by index with the
 * labels. The adapter sets each checkbox from that state, and each checkbox click writes back to
 * it. Turning the mode on shows the bottom bar, the blank view and the checkboxes of the grid
 * children that exist at that moment. Turning it off clears every state and hides them again.
 */
package com.fenvivex.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.util.DisplayUtil;
import com.fenvivex.view.NoScrollGridView;
import com.fenvivex.view.photoview.StateBean;

import java.util.ArrayList;

public class GalleryActivity extends BaseActivity {
    TextView titleRightFunctionTextView;
    NoScrollGridView gridView;
    GridViewAdapter adapter;
    private FrameLayout.LayoutParams params;
    ArrayList<StateBean.IsSelected> seletedList;
    LinearLayout bottomView;
    View blankView;
    boolean canSelect = false;

    @Override
    protected void init() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Screen width minus 2dp, split into three square cells; 1080px at 3x density gives (1080
        // - 6) / 3 = 358px per cell.
        int width = wm.getDefaultDisplay().getWidth() - DisplayUtil.dpToPx(2);
        int itemWidth = width / 3;

        // A single square LayoutParams object is shared by every cell's frame.
        params = new FrameLayout.LayoutParams(itemWidth, itemWidth);

        // 使用GridView，把图片加进去
        final ArrayList<String> photoList = new ArrayList<String>();
        seletedList = new ArrayList<StateBean.IsSelected>();

        // Both lists grow in the same loop, so index i in each refers to the same cell.
        for (int i = 0; i < 100; i++) {
            photoList.add("搜索人" + i);
            StateBean.IsSelected isSelected=new StateBean.IsSelected();
            isSelected.setSlected(false);
            seletedList.add(isSelected);
        }

        adapter = new GridViewAdapter(photoList);
        gridView.setAdapter(adapter);

        // 添加右侧的选择功能，点击后底部导航显示
        titleRightFunctionTextView = addTitleTextFunction("选择", new OnTitleWidgetClickCallback() {
            @Override
            public void onClick(View view, int menuConfigItemId) {
                // The button's own text holds the mode: "选择" means off, "取消" means on.
                if (titleRightFunctionTextView.getText().equals("选择")) {
                    titleRightFunctionTextView.setText("取消");
                    // 显示底部导航栏
                    bottomView.setVisibility(View.VISIBLE);
                    blankView.setVisibility(View.VISIBLE);
                    // Only the grid's current children get their checkbox shown.
                    for(int i=0;i<gridView.getChildCount();i++){
                        CheckBox checkBox= (CheckBox) gridView.getChildAt(i).findViewById(R.id.checkBox);
                        checkBox.setVisibility(View.VISIBLE);
                    }
                    canSelect=true;
                } else {
                    // Every state is cleared, then the adapter is told to rebind, so visible
                    // checkboxes lose their ticks.
                    for (int i=0;i<seletedList.size();i++){
                        seletedList.get(i).setSlected(false);
                    }
                    adapter.notifyDataSetChanged();
                    blankView.setVisibility(View.GONE);
                    bottomView.setVisibility(View.GONE);
                    titleRightFunctionTextView.setText("选择");
                    for(int i=0;i<gridView.getChildCount();i++){
                        CheckBox checkBox= (CheckBox) gridView.getChildAt(i).findViewById(R.id.checkBox);
                        checkBox.setVisibility(View.GONE);
                    }
                    canSelect=false;
                }
            }
        });

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.gallery_activity;
    }

    @Override
    protected void onWidgetClick(View v) {
    }

    @Override
    protected String getTitleText() {
        return "图片和视频";
    }

    class GridViewAdapter extends BaseAdapter {
        private ArrayList list;

        public GridViewAdapter(ArrayList<String> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled view is reused, but the layout params and listeners are set again on
            // every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(GalleryActivity.this).inflate(R.layout.gallery_gridview_item, null);
            }
            convertView.findViewById(R.id.frameView).setLayoutParams(params);
            convertView.findViewById(R.id.appImageView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle=new Bundle();
                }
            });
            final CheckBox checkBox=(CheckBox)convertView.findViewById(R.id.checkBox);
            // The checkbox is set from the state on each bind, because a recycled view still
            // carries the previous cell's tick.
            if (seletedList.get(position).isSlected()){
                checkBox.setChecked(true);
            }else{
                checkBox.setChecked(false);
            }

            // A new listener on each bind captures this position, so a recycled checkbox writes to
            // the cell it now shows.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(checkBox.isChecked()){
                        seletedList.get(position).setSlected(true);
                    }else{
                        seletedList.get(position).setSlected(false);
                    }
                }
            });
            return convertView;
        }
    }
}
