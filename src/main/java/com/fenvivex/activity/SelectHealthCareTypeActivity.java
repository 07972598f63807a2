/*
 * Lets the user pick one health-care label for a pet and sends it back to the calling screen. init
 * reads the pet id and any label chosen earlier from the bundle, and onLoadViewFinish requests the
 * pet's labels. onJsonMap splits labelsList into used and unused lists and marks the label chosen
 * earlier. SelectHealthCareRefreshCallback then attaches one adapter per list. Only unused labels
 * respond to taps, and they keep a single highlighted choice in pressedIndexArray and
 * selectedHealthLabel, which the commit button returns as the result.
 */
package com.fenvivex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.datamodel.Labels;
import com.fenvivex.json.annotation.FieldFlag;
import com.fenvivex.json.annotation.InheritedActionMarker;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.view.TagCloudLayout;
import com.fenvivex.view.adapter.AbstractAdapter;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;

import java.util.ArrayList;

/**
 * 选择标签页
 */
public class SelectHealthCareTypeActivity extends BaseActivity {

    public static final String REQUEST_PET_ID_KEY = "petId";
    /**
     * The request key and the result key hold the same string, so a label passed in and a label
     * returned are stored under the same name.
     */
    public static final String REQUEST_HEALTH_LABEL_KEY = "healthLabel";
    public static final String RESULT_HEALTH_LABEL_KEY = "healthLabel";

    TagCloudLayout usedLabelLayout;
    TagCloudLayout unUsedLabelLayout;
    Button commitButton;
    TextView unUsedLabelTextView;
    TextView usedLabelTextView;

    @Named(name = "labels")
    @FieldFlag
    private ArrayList<Labels> labelsList;
    /**
     * onJsonMap rebuilds both lists from labelsList on every call. The adapters and the refresh
     * callback read them directly.
     */
    ArrayList<Labels> usedlabelsList;
    ArrayList<Labels> unUsedlabelsList;
    /**
     * Holds one flag for each entry of unUsedlabelsList, at the same index. After a tap, at most
     * one flag is true.
     */
    private Boolean[] pressedIndexArray;
    /**
     * Starts as the label the caller passed in, then follows the user's last tap. It is returned
     * on commit and stays null if neither happened.
     */
    private Labels selectedHealthLabel = null;
    private long petId;

    private DefaultObjectTaskCallback refreshNetworkCallback = new SelectHealthCareRefreshCallback(this);

    @InheritedActionMarker
    private boolean onJsonMap() {
        usedlabelsList = new ArrayList<Labels>();
        unUsedlabelsList = new ArrayList<Labels>();
        for (Labels l : labelsList) {
            if (l.isLabelUsed()) {
                usedlabelsList.add(l);
            } else {
                unUsedlabelsList.add(l);
            }

        }

        // The flags are set to false explicitly because a new Boolean[] holds nulls, and
        // setupConvertView unboxes each flag, which would throw on null.
        pressedIndexArray = new Boolean[unUsedlabelsList.size()];
        for (int i = 0; i < pressedIndexArray.length; i++) {
            pressedIndexArray[i] = false;
        }
        // Highlights the label passed in by comparing labelCode values. Example: unused codes [4,
        // 7, 9] and a passed code of 7 give flags [false, true, false].
        if (selectedHealthLabel != null) {
            for (int i = 0; i < unUsedlabelsList.size(); i++) {
                if (unUsedlabelsList.get(i).getLabelCode() == selectedHealthLabel.getLabelCode()) {
                    pressedIndexArray[i] = true;
                }
            }
        }

        return true;
    }

    private static class usedLabelViewHolder {
        @Named(name = "labelDesc")
        @ViewMapClickable
        private TextView labelTextView;
    }

    class usedLabelLayoutAdapter extends AbstractAdapter<Labels, usedLabelViewHolder> {

        public usedLabelLayoutAdapter() {
            super(SelectHealthCareTypeActivity.this, R.layout.select_health_label_selected_item, usedlabelsList, usedLabelViewHolder.class);
        }

        @Override
        protected void setupConvertView(View convertView, usedLabelViewHolder holder, int position, Labels item) {
            holder.labelTextView.setText(item.getLabelDesc());
        }


        @Override
        protected void onItemWidgetClick(usedLabelViewHolder holder, View view, int position, Labels item) {
            switch (view.getId()) {

            }
        }


    }

    private static class unUsedLabelViewHolder {
        @Named(name = "labelDesc")
        @ViewMapClickable
        private TextView labelTextView;
    }

    class unUsedLabelLayoutAdapter extends AbstractAdapter<Labels, unUsedLabelViewHolder> {

        public unUsedLabelLayoutAdapter() {
            super(SelectHealthCareTypeActivity.this, R.layout.select_health_label_none_selected_item, unUsedlabelsList, unUsedLabelViewHolder.class);
        }

        @Override
        protected void setupConvertView(View convertView, unUsedLabelViewHolder holder, int position, Labels item) {
            holder.labelTextView.setText(item.getLabelDesc());
            // The highlighted entry gets label_border and every other entry gets the selector
            // background. position indexes pressedIndexArray, so the array must be as long as the
            // list this adapter was built with.
            if (pressedIndexArray[position]) {
                holder.labelTextView.setBackgroundResource(R.drawable.label_border);
            } else {
                holder.labelTextView.setBackgroundResource(R.drawable.pet_red_selector);
            }
        }


        @Override
        protected void onItemWidgetClick(unUsedLabelViewHolder holder, View view, int position, Labels item) {
            switch (view.getId()) {

                case R.id.labelTextView:

                    // Every flag is cleared before the tapped one is set, which keeps the choice
                    // single. Tapping position 2 of four gives [false, false, true, false], and
                    // notifyDataSetChanged then redraws every background.
                    for (int i = 0; i < pressedIndexArray.length; i++) {
                        pressedIndexArray[i] = false;
                    }
                    pressedIndexArray[position] = true;
                    selectedHealthLabel = item;
                    notifyDataSetChanged();
            }
        }
    }


    @Override
    protected void init() {
        Labels labels = (Labels) getBindle().get(REQUEST_HEALTH_LABEL_KEY);
        if (labels != null) {
            selectedHealthLabel = labels;
        }
        // The caller must pass petId as a Long. The cast value is unboxed into the primitive
        // field, so a missing value throws here.
        petId = (Long) getBindle().get(REQUEST_PET_ID_KEY);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.select_health_care_type_activity;
    }

    @Override
    protected void onLoadViewFinish() {
        // Requests this pet's labels, and the server result goes to
        // SelectHealthCareRefreshCallback.
        sendNetworkRequestOnHorizontalProgress(RequestFactory.petboHealthLabelRequest(petId), refreshNetworkCallback);

    }

    @Override
    protected void onWidgetClick(View view) {
        switch (view.getId()) {
            case R.id.commitButton:
                Intent i = new Intent();
                Bundle b = new Bundle();
                // Returns selectedHealthLabel as it is, which is null when no label was passed in
                // and none was tapped.
                b.putSerializable(RESULT_HEALTH_LABEL_KEY, selectedHealthLabel);
                i.putExtras(b);
                setResult(Activity.RESULT_OK, i);
                finish();
                break;


        }
    }

    @Override
    protected String getTitleText() {
        return "选择保健标签";
    }

}
