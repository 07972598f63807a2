/*
 * Lists received comments through an adapter that always reports ten rows, each inflated from the
 * item layout with no data bound to it. Row taps do nothing.
 */
package com.fenvivex.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;

public class ReceivedCommentsActivity extends BaseActivity {
    private ListView listView;

    @Override
    protected void init() {
        listView.setAdapter(new Adapter(10));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.received_comments_activity;
    }

    @Override
    protected void onWidgetClick(View widget) {
    }

    @Override
    protected String getTitleText() {
        return "收到的评论";
    }

    class Adapter extends BaseAdapter {
        private int size;

        public Adapter(int size) {
            super();
            this.size = size;
        }

        @Override
        public int getCount() {
            return size;
        }

        @Override
        public Object getItem(int position) {
            return size;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row only when no recycled view is offered and otherwise returns the
            // recycled one unchanged, so every position shows the bare layout.
            if (convertView == null) {
                convertView = LayoutInflater.from(ReceivedCommentsActivity.this)
                                            .inflate(R.layout.received_comments_item, null);
            }
            return convertView;
        }
    }
}
