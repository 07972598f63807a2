/*
 * Lets the user pick one pet purpose as a filter and returns it under "purposeResult". A
 * preselected purpose may arrive in the bundle, and the list of purposes is requested once the
 * views are ready. Each row shows a checked or unchecked box by comparing its purpose code with
 * currentPurpose, and a tap replaces currentPurpose and redraws the list. The commit button
 * returns the selection, or shows a warning when nothing is chosen.
 */
package com.fenvivex.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.activity.base.CommonIntent;
import com.fenvivex.datamodel.PetPurpose;
import com.fenvivex.dialog.DoubleInputDialog;
import com.fenvivex.json.JsonBaseAdapter;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.ViewBinding;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;

public class SelectPetPurpose4FilterActivity extends BaseActivity {
    public static final String REQUEST_PURPOSE_KEY = "purpose";
    public static final String RESULT_PRICE_KEY = "priceResult";
    public static final String RESULT_PURPOSE_KEY = "purposeResult";
    @ViewMapClickable
    private Button commitButton;
    /**
     * The single selected purpose, shared by row drawing, row taps and commit. It stays null until
     * a bundle value or a tap sets it.
     */
    private PetPurpose currentPurpose;
    DoubleInputDialog priceDialog;
    private ImageView priceRightImageView;
    private TextView priceTextView;
    @ViewMapClickable
    private View priceWidget;
    @Named(name = "purposes")
    @ViewBinding(optional = false, target = ViewHolder.class, id = R.layout.select_pet_purpose_listview_item, prefix = "setupConvertView", suffix = "onItemClick")
    private ListView purposeListView;

    class ViewHolder {
        @ViewMapClickable
        LinearLayout itemLayout;
        ImageView purposeImageView;
        @Named(name = "purposeDesc")
        TextView purposeTextView;
    }

    /**
     * Matches the selection by purpose code rather than by object identity. While nothing is
     * selected, neither branch runs and the row's text color and box image are not set.
     */
    public void setupConvertView(JsonBaseAdapter jsonBaseAdapter, ViewHolder viewHolder, String parentPropertyName, int position, @Named(name = "") PetPurpose object) {
        PetPurpose petPurpose = this.currentPurpose;
        if (petPurpose != null) {
            if (petPurpose.getPurposeCode() == object.getPurposeCode()) {
                viewHolder.purposeTextView.setTextColor(getResources().getColor(R.color.text));
                viewHolder.purposeImageView.setImageResource(R.drawable.icon_check_box_selected);
                return;
            }
            viewHolder.purposeTextView.setTextColor(getResources().getColor(R.color.hint));
            viewHolder.purposeImageView.setImageResource(R.drawable.icon_check_box_normal);
        }
    }

    /**
     * notifyDataSetChanged makes the rows bind again against the new selection, so the old check
     * clears and the new one shows.
     */
    public void onItemClick(JsonBaseAdapter jsonBaseAdapter, ViewHolder viewHolder, View view, int position, @Named(name = "") PetPurpose object) {
        setCurrentPurpose(object);
        jsonBaseAdapter.notifyDataSetChanged();
    }

    /**
     * The purpose must be non-null, since its code is read at once. For purpose code 1 the price
     * arrow is hidden and the price text is set to the hint color and the not-for-sale text. Any
     * other code only shows the arrow again and leaves the text as it was.
     */
    private void setCurrentPurpose(PetPurpose currentPurpose2) {
        this.currentPurpose = currentPurpose2;
        if (this.currentPurpose.getPurposeCode() == 1) {
            this.priceRightImageView.setVisibility(View.GONE);
            this.priceTextView.setTextColor(getResources().getColor(R.color.hint));
            this.priceTextView.setText("非卖品");
            return;
        }
        this.priceRightImageView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void init() {
        CommonIntent.Bindle bindle = getBindle();
        if (bindle != null) {
            PetPurpose petPurpose = (PetPurpose) bindle.get(REQUEST_PURPOSE_KEY);
            if (petPurpose != null) {
                setCurrentPurpose(petPurpose);
            }
        }
        // The price row is hidden here whatever purpose arrived, although setCurrentPurpose still
        // updates its views.
        this.priceWidget.setVisibility(View.GONE);
    }

    @Override
    protected void onLoadViewFinish() {
        super.onLoadViewFinish();
        sendNetworkRequestOnHorizontalProgress(RequestFactory.petPurposeRequest());
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.select_pet_purpose_activity;
    }

    @Override
    protected void onWidgetClick(View view) {
        // Only the commit button is handled. Without a selection a toast is shown and the screen
        // stays open.
        if (view.getId() != R.id.commitButton) {
            return;
        }
        if (this.currentPurpose == null) {
            showToast("尚未选择用途");
            return;
        }
        Intent data = new Intent();
        data.putExtra("purposeResult", this.currentPurpose);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected String getTitleText() {
        return "选择用途";
    }
}
