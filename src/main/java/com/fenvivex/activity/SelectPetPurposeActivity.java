/*
 * A screen for choosing a pet's purpose from a list fetched once the views load, and for entering
 * a price unless the purpose has code 1 (非卖品, not for sale). The starting purpose and price come
 * from the launching bundle in init. setCurrentPurpose keeps the price row's text, colour, arrow
 * and clickability in step with the chosen purpose. The price dialog's callback writes
 * currentPrice, and the commit button checks the same rule before returning both values as the
 * activity result.
 */
package com.fenvivex.activity;

import android.app.Activity;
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
import com.fenvivex.dialog.callback.DoubleInputCallback;
import com.fenvivex.json.JsonBaseAdapter;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.ViewBinding;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;

/**
 * 选择宠物用途
 */
public class SelectPetPurposeActivity extends BaseActivity {
    /**
     * Keys for the incoming extras read in init; the two result keys below are the extras written
     * on commit.
     */
    public static final String REQUEST_PURPOSE_KEY = "purpose";
    public static final String REQUEST_PRICE_KEY = "price";
    public static final String RESULT_PURPOSE_KEY = "purposeResult";
    public static final String RESULT_PRICE_KEY = "priceResult";

    // 宠物用途列表
    @ViewBinding(target=ViewHolder.class, id=R.layout.select_pet_purpose_listview_item, prefix="setupConvertView", suffix="onItemClick", optional=false)
    @Named(name="purposes")
    private ListView purposeListView;
    // 点击确定
    @ViewMapClickable
    private Button commitButton;
    // 选择价格widget
    @ViewMapClickable
    private View priceWidget;

    /**
     * Arrow on the price row, hidden while the chosen purpose has code 1 so the row no longer
     * looks tappable.
     */
    private ImageView priceRightImageView;

    // 当前选择的用途
    private PetPurpose currentPurpose;
    // 当前的价格
    double currentPrice;
    // 价格显示
    TextView priceTextView;


    /**
     * 设置宠物用途列表的选中状态
     */
    @SuppressWarnings("unused")
    public void setupConvertView(JsonBaseAdapter adapter, ViewHolder item, String value, int position, @Named(name="")PetPurpose entity) {
        // Until a purpose is chosen, rows are left as the view already looks. Afterwards the row
        // whose code matches gets the text colour and a checked box, and every other row gets the
        // hint colour and an empty box.
        if (this.currentPurpose != null) {
            if (this.currentPurpose.getPurposeCode() == entity.getPurposeCode()) {
                item.purposeTextView.setTextColor(getResources().getColor(R.color.text));
                item.purposeImageView.setImageResource(R.drawable.icon_check_box_selected);
            } else {
                item.purposeTextView.setTextColor(getResources().getColor(R.color.hint));
                item.purposeImageView.setImageResource(R.drawable.icon_check_box_normal);
            }
        }
    }

    /**
     * 用户选择了一个宠物用途
     */
    @SuppressWarnings("unused")
    public void onItemClick(JsonBaseAdapter adapter, ViewHolder item, View view, int position, @Named(name="")PetPurpose entity) {
        // notifyDataSetChanged rebinds the visible rows, so setupConvertView repaints both the old
        // and the new selection.
        setCurrentPurpose(entity);
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置选择的宠物用途
     * @param purpose
     */
    private void setCurrentPurpose(PetPurpose purpose) {
        this.currentPurpose = purpose;
        // Code 1 only changes the display and blocks clicks; currentPrice is kept. Switching from
        // code 1 back to another purpose with a stored price of 50 shows that 50 again.
        if (purpose.getPurposeCode() == 1) {
            // 非卖品
            this.priceRightImageView.setVisibility(View.GONE);
            this.priceTextView.setTextColor(getResources().getColor(R.color.hint));
            this.priceTextView.setText("非卖品");
            this.priceWidget.setClickable(false);
        }else {
            this.priceRightImageView.setVisibility(View.VISIBLE);
            this.priceWidget.setClickable(true);
            // A price of 0 or below counts as not entered. For example 0 shows 未填写 in the hint
            // colour.
            if (this.currentPrice > 0) {
                this.priceTextView.setTextColor(getResources().getColor(R.color.text));
                this.priceTextView.setText(TextUtils2.formatMoney(this.currentPrice) + " 元");
            }else {
                this.priceTextView.setTextColor(getResources().getColor(R.color.hint));
                this.priceTextView.setText("未填写");
            }
        }
    }

    /*****************************************************************************************************
     * 继承的函数
     **************************************************************************************************/
    @Override
    protected void init() {
        CommonIntent.Bindle bindle = getBindle();
        if (bindle != null) {
            // A missing price reads as 0.
            this.currentPrice = bindle.get(REQUEST_PRICE_KEY, 0d);
            this.currentPurpose = (PetPurpose) bindle.get(REQUEST_PURPOSE_KEY);
            // Without a purpose in the bundle, any price that came with it is dropped to 0.
            if (this.currentPurpose != null) {
                setCurrentPurpose(this.currentPurpose);
            }else {
                this.currentPrice = 0;
            }
        }
    }

    @Override
    protected void onLoadViewFinish() {
        super.onLoadViewFinish();

        // Fetches the purpose list once the content views exist.
        sendNetworkRequestOnHorizontalProgress(RequestFactory.petPurposeRequest());
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.select_pet_purpose_activity;
    }

    @Override
    protected String getTitleText() {
        return "选择用途";
    }

    @Override
    protected void onWidgetClick(View widget) {
        switch (widget.getId()) {
            case R.id.commitButton: {
                if (this.currentPurpose == null) {
                    showToast("尚未选择用途");
                }else {
                    // Purpose code 2 with price 0 stops here with a toast. Code 1 with price 0
                    // passes and returns price 0.
                    if (this.currentPurpose.getPurposeCode() != 1 && this.currentPrice <= 0) {
                        showToast("尚未填写价格");
                    }else {
                        Intent intent = new Intent();
                        intent.putExtra(RESULT_PURPOSE_KEY, this.currentPurpose);
                        intent.putExtra(RESULT_PRICE_KEY, this.currentPrice);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
                break;
            }
            case R.id.priceWidget: {
                showPriceDialog();
                break;
            }
        }
    }

    /*****************************************************************************************************
     * 功能
     **************************************************************************************************/
    DoubleInputDialog priceDialog;
    private void showPriceDialog() {
        // The dialog is built once and reused. Each show first loads the current price into it, so
        // it opens with the last value.
        if (this.priceDialog == null) {
            this.priceDialog = DoubleInputDialog.getInstance(this, new DoubleInputCallback() {

                @Override
                public void onInputCancel(String program, double price) {
                }

                @Override
                public void onInputFinish(String program, double price) {
                    // A non-positive entry shows 未填写 but is still stored, so committing a purpose
                    // other than code 1 is then refused.
                    if (price > 0) {
                        priceTextView.setTextColor(getResources().getColor(R.color.text));
                        priceTextView.setText(TextUtils2.formatMoney(price) + " 元");
                    }else {
                        priceTextView.setTextColor(getResources().getColor(R.color.hint));
                        priceTextView.setText("未填写");
                    }
                    currentPrice = price;
                }
            }, "价格", "元", 2);
        }
        this.priceDialog.setCurrentValue(this.currentPrice);
        this.priceDialog.show();
    }

    /*****************************************************************************************************
     * 内部类
     **************************************************************************************************/
    class ViewHolder {
        @ViewMapClickable
        LinearLayout itemLayout;
        ImageView purposeImageView;
        @Named(name="purposeDesc")
        TextView purposeTextView;
    }

}
