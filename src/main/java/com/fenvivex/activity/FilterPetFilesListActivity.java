/*
 * Filter screen for a pet file list: it reads the current sort order, pet type, breed, address,
 * purpose and label list from the starting Intent, shows each as red summary text, and lets the
 * user change them. Type, address, purpose and labels are picked in separate screens opened
 * through AppHelper, and each answer comes back through its own ActivityResultCallback, which
 * replaces the matching field and refreshes its TextView. The hasChangeData flag records whether
 * any filter was set and drives the clear button's enabled state in onResume. Tapping the title's
 * confirm action sends all six values back under the same keys they were read with, with
 * RESULT_OK.
 */
package com.fenvivex.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.ActivityResultCallback;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.datamodel.Address;
import com.fenvivex.datamodel.PetBreed;
import com.fenvivex.datamodel.PetPurpose;
import com.fenvivex.datamodel.PetType;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;

import java.util.ArrayList;

public class FilterPetFilesListActivity extends BaseActivity {
    /**
     * 排序方式
     */
    public static final String ORDER = "order";
    /**
     * 宠物类型
     */
    public static final String PET_TYPE = "petType";
    /**
     * 宠物地址
     */
    public static final String PET_ADDRESS = "petAddress";
    /**
     * 宠物目的
     */
    public static final String PET_PURPOSE = "petPurpose";
    /**
     * 宠物标签
     */
    public static final String PET_LABEL = "petLabel";
    /**
     * 宠物品种
     */
    public static final String PET_BREED = "petBreed";

    /**
     * 清空按钮
     */
    @ViewMapClickable private TextView clearItemTextView;
    /**
     * 按时间排序
     */
    @ViewMapClickable private TextView orderByTimeTextView;
    /**
     * 按价格排序
     */
    @ViewMapClickable private TextView orderByPriceTextView;
    /**
     * 按推荐排序
     */
    @ViewMapClickable private TextView orderByRecommendationView;
    /**
     * 类型
     */
    @ViewMapClickable private View petTypeWidget;
    /**
     * 地址
     */
    @ViewMapClickable private View addressWidget;
    /**
     * 目的
     */
    @ViewMapClickable private View petPurposeWidget;
    /**
     * 标签
     */
    @ViewMapClickable private View petLabelWidget;
    /**
     * 排序显示指示图标
     */
    private ImageView orderByTimeImageView,orderByPriceImageView,orderByRecommendationImageView;
    /**
     * 类型、目的、标签、地址的内容
     */
    TextView petTypeTextView,addressTextView,petPurposeTextView,petLabelTextView;
    /**
     * Replaced in init by the label extra, which is null when the caller sent none, and set to
     * null by the clear button, so every reader checks it for null.
     */
    ArrayList<String> petLabel = new ArrayList<String>();
    /**
     * 排序方式
     */
    private int order = -1;
    /**
     * Order codes: -1 means none chosen, 0 is recommendation (written as a literal), 1 is time, 2
     * is price; these are the values returned under ORDER.
     */
    private static final int ORDER_BY_TIME = 1;
    private static final int ORDER_BY_PRICE = 2;
    /**
     * 类型、地址、目的、标签、品种
     */
    PetType petType;
    /**
     * A null value in any of these filters means no restriction; all are sent back as they are,
     * nulls included.
     */
    Address address = null;
    PetPurpose petPurpose;
    PetBreed petBreed;
    /**
     * 是否更改了数据，有更改就显示“清空”按钮，否则清空按钮不可用
     */
    boolean hasChangeData = false;

    /**
     * Registers the confirm action and loads the incoming filters; initOldStatus must come after
     * the fields are read, because it builds the summaries from them.
     */
    @Override
    protected void init() {
        addTitleTextFunction("确定", new OnTitleWidgetClickCallback() {

            @Override
            public void onClick(View widget, int index) {
               callback();
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            // -1 is the default when the caller sent no order, which displays as recommendation
            // but does not count as a change.
            order = intent.getIntExtra(ORDER, -1);
            petType = (PetType)intent.getSerializableExtra(PET_TYPE);
            address = (Address)intent.getSerializableExtra(PET_ADDRESS);
            petPurpose = (PetPurpose)intent.getSerializableExtra(PET_PURPOSE);
            petLabel = intent.getStringArrayListExtra(PET_LABEL);
            petBreed = (PetBreed)intent.getSerializableExtra(PET_BREED);
            initOldStatus();
        } else {
            // Without an Intent the fields keep their defaults and the summary views are left as
            // laid out.
            showToast("intent==null");
        }
        
    }

    /**
     * Runs on every resume, so a change flagged earlier enables the clear button with the red
     * background; the disabled branch keeps whatever background the button already has.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (hasChangeData) {
            clearItemTextView.setBackground(getResources().getDrawable(R.drawable.pet_red_selector));
            clearItemTextView.setEnabled(true);
        } else {
            clearItemTextView.setEnabled(false);
        }
    }

    /**
     * Each summary turns red and marks hasChangeData only when its text is not blank, so an
     * Address whose province, city and district are all null leaves the view untouched.
     */
    private void initOldStatus() {
        // 初始化原有状态
        changeOrderTextColor(order);
        String str = "";
        // Type and breed share one view: type "Dog" plus breed "Husky" gives "Dog Husky"; type
        // alone gives "Dog " with a trailing space, still not blank.
        if (petType!=null) {
            str+=petType.getDesc()+" ";
        }
        if (petBreed!=null) {
            str+=petBreed.getDesc();
        }
        if (!TextUtils2.isBlank(str)) {
            petTypeTextView.setTextColor(getResources().getColor(R.color.pet_red));
            petTypeTextView.setText(str);
            hasChangeData = true;
        }
        str = "";
        if (address!=null) {
            // Parts are joined with spaces: province P, city C, district D gives "P C D"; with no
            // province it gives " C D".
            if (address.getProvince()!=null) {
                str+=address.getProvince().getDesc();
            }
            if (address.getCity()!=null) {
                str+=" "+address.getCity().getDesc();
            }
            if (address.getDistrict()!=null) {
                str+=" "+address.getDistrict().getDesc();
            }
            if (!TextUtils2.isBlank(str)) {
                addressTextView.setTextColor(getResources().getColor(R.color.pet_red));
                addressTextView.setText(str);
                hasChangeData = true;
            }
        }
        // Any non-null purpose counts as a change; the empty-string concatenation makes the
        // description a String for setText.
        if (petPurpose!=null) {
            petPurposeTextView.setTextColor(getResources().getColor(R.color.pet_red));
            petPurposeTextView.setText(petPurpose.getPurposeDesc()+"");
            hasChangeData = true;
        }
        // Labels are joined with trailing spaces, ["a","b"] giving "a b "; the text turns red even
        // for an empty list, but only non-blank text sets hasChangeData.
        if (petLabel!=null) {
            String label = "";
            if (petLabel.size()>0) {
                for (int i = 0; i < petLabel.size(); i++) {
                    label+=petLabel.get(i)+" ";
                }
            }
            petLabelTextView.setText(label);
            petLabelTextView.setTextColor(getResources().getColor(R.color.pet_red));
            if (!TextUtils2.isBlank(label)) {
                hasChangeData = true;
            }
        }
    }
    /**
     * Puts every filter back under the same keys init read, so the caller can read them the same
     * way, then closes this screen.
     */
    final void callback() {
        Intent intent = new Intent();
        intent.putExtra(ORDER, order);
        intent.putExtra(PET_TYPE, petType);
        intent.putExtra(PET_ADDRESS, address);
        intent.putExtra(PET_PURPOSE, petPurpose);
        intent.putExtra(PET_LABEL, petLabel);
        intent.putExtra(PET_BREED, petBreed);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Handles the address picker's answer under the "result" extra; any result code other than
     * RESULT_OK leaves the current address in place.
     */
    private ActivityResultCallback selectAddressCallBack=new ActivityResultCallback() {
        
        @Override
        public void onResultCallback(int requestCode, int resultCode, Intent data) {
            if(resultCode == RESULT_OK){
                address = (Address)data.getSerializableExtra("result");
                if (address!=null) {
                    String str = "";
                    if (address.getProvince()!=null) {
                        str+=address.getProvince().getDesc();
                    }
                    if (address.getCity()!=null) {
                        str+=" "+address.getCity().getDesc();
                    }
                    if (address.getDistrict()!=null) {
                        str+=" "+address.getDistrict().getDesc();
                    }
                    // A returned Address with no named parts stays stored but is shown as "不限"
                    // (unrestricted) in gray; a null Address leaves the old text showing.
                    if (!TextUtils2.isBlank(str)) {
                        addressTextView.setTextColor(getResources().getColor(R.color.pet_red));
                        addressTextView.setText(str);
                        hasChangeData = true;
                    } else {
                        addressTextView.setTextColor(getResources().getColor(R.color.gray_dark));
                        addressTextView.setText("不限");
                    }
                    
                }
            }
        }
    };
    /**
     * Type and breed are both replaced from "resultType" and "resultBreed", even with null; when
     * both are null the previous text stays on screen.
     */
    private ActivityResultCallback selectPetTypeCallback = new ActivityResultCallback() {
        
        @Override
        public void onResultCallback(int requestCode, int resultCode, Intent data) {
            if(resultCode == RESULT_OK){
                petType = (PetType)data.getSerializableExtra("resultType");
                petBreed = (PetBreed) data.getSerializableExtra("resultBreed");
                String str = "";
                if (petType!=null) {
                    str+=petType.getDesc()+" ";
                }
                if (petBreed!=null) {
                    str += petBreed.getDesc();
                }
                if (!TextUtils2.isBlank(str)) {
                    petTypeTextView.setTextColor(getResources().getColor(R.color.pet_red));
                    petTypeTextView.setText(str);
                    hasChangeData = true;
                }
                
            }
            
        }
    };
    /**
     * Handles the purpose picker's answer under the "purposeResult" extra and always marks the
     * data as changed when RESULT_OK arrives.
     */
    private ActivityResultCallback selectPurposeCallback = new ActivityResultCallback() {
        
        @Override
        public void onResultCallback(int requestCode, int resultCode, Intent data) {
            if(resultCode == RESULT_OK){
                petPurpose = (PetPurpose)data.getSerializableExtra("purposeResult");
                petPurposeTextView.setTextColor(getResources().getColor(R.color.pet_red));
                hasChangeData = true;
                petPurposeTextView.setText(petPurpose.getPurposeDesc());
            }
        }
    };
    /**
     * The list is replaced by the one returned under "label"; the text is rewritten only when that
     * list has items, while any non-null list sets hasChangeData.
     */
    private ActivityResultCallback selectLabelCallback = new ActivityResultCallback() {
        
        @Override
        public void onResultCallback(int requestCode, int resultCode, Intent data) {
            if(resultCode == RESULT_OK){
                if (petLabel==null) {
                    petLabel = new ArrayList<String>();
                }
                petLabel.clear();
                petLabel = data.getStringArrayListExtra("label");
                if (petLabel!=null) {
                    if (petLabel.size()>0) {
                        petLabelTextView.setTextColor(getResources().getColor(R.color.pet_red));
                        String str = "";
                        for (int i = 0; i < petLabel.size(); i++) {
                            str+=petLabel.get(i)+" ";
                        }
                        petLabelTextView.setText(str);
                    }
                    hasChangeData = true;
                }
            }
        }
    };
    
    @Override
    protected int getContentLayoutId() {
        return R.layout.filter_pet_file_list_activity;
    }

    /**
     * Order buttons store their code and enable the clear button at once; picker buttons pass the
     * current values and the callback that will receive the picker's answer.
     */
    @Override
    protected void onWidgetClick(View v) {
        switch (v.getId()) {
        case R.id.orderByTimeTextView:
            order = ORDER_BY_TIME;
            clearItemTextView.setBackground(getResources().getDrawable(R.drawable.pet_red_selector));
            clearItemTextView.setEnabled(true);
            changeOrderTextColor(order);
            break;
        case R.id.orderByPriceTextView:
            order = ORDER_BY_PRICE;
            clearItemTextView.setBackground(getResources().getDrawable(R.drawable.pet_red_selector));
            clearItemTextView.setEnabled(true);
            changeOrderTextColor(order);
            break;
        case R.id.orderByRecommendationView:
            // Recommendation is stored as 0 rather than -1, so choosing it explicitly counts as a
            // change in changeOrderTextColor.
            order = 0;
            changeOrderTextColor(order);
            clearItemTextView.setBackground(getResources().getDrawable(R.drawable.pet_red_selector));
            clearItemTextView.setEnabled(true);
            break;
        case R.id.petTypeWidget://类型
            AppHelper.showSelectPetType4FilterActivity(this, selectPetTypeCallback, petType, petBreed);
            break;
        case R.id.addressWidget://地址
            AppHelper.showSelectAddress4FilterActivity(this, selectAddressCallBack, address);
            break;
        case R.id.petPurposeWidget://目的
            AppHelper.showSelectPetPurpose4FilterActivity(this, selectPurposeCallback, petPurpose);
            break;
        case R.id.petLabelWidget://标签
            AppHelper.showSelectLabel4FilterActivity(this, petLabel, selectLabelCallback);
            break;
        // Resets every filter to its default: order -1, all objects null and each summary back to
        // gray "不限"; breed is cleared with type because they share petTypeTextView.
        case R.id.clearItemTextView://清空
            order = -1;
            changeOrderTextColor(order);
            
            petType = null;
            petTypeTextView.setText("不限");
            petTypeTextView.setTextColor(getResources().getColor(R.color.gray_dark));
            
            addressTextView.setText("不限");
            addressTextView.setTextColor(getResources().getColor(R.color.gray_dark));
            
            petPurposeTextView.setText("不限");
            petPurposeTextView.setTextColor(getResources().getColor(R.color.gray_dark));
            
            petLabelTextView.setText("不限");
            petLabelTextView.setTextColor(getResources().getColor(R.color.gray_dark));
            
            address = null;
            petPurpose = null;
            petLabel = null;
            petBreed = null;
            
            // The button is disabled here directly with its gray selector.
            clearItemTextView.setBackground(getResources().getDrawable(R.drawable.clear_item_selector));
            clearItemTextView.setEnabled(false);
        default:
            break;
        }
        
    }

    /**
     * 改变排序字体的颜色<br>
     * <p>
     * -1<=>按推荐排序<br>
     * 0 <=>按推荐排序<br>
     * 1 <=>按时间排序<br>
     * 2 <=>按价格排序<br>
     * 
     * @param order -1 [0,1,2]
     */
    private void changeOrderTextColor(int order) {
        switch (order) {
        case -1:
            orderByPriceTextView.setTextColor(getResources().getColor(R.color.gray_dark));
            orderByRecommendationView.setTextColor(getResources().getColor(R.color.pet_red));
            orderByTimeTextView.setTextColor(getResources().getColor(R.color.gray_dark));

            orderByTimeImageView.setVisibility(View.GONE);
            orderByPriceImageView.setVisibility(View.GONE);
            orderByRecommendationImageView.setVisibility(View.VISIBLE);
            break;
        case 0:
            orderByRecommendationView.setTextColor(getResources().getColor(R.color.pet_red));
            orderByPriceTextView.setTextColor(getResources().getColor(R.color.gray_dark));
            orderByTimeTextView.setTextColor(getResources().getColor(R.color.gray_dark));

            orderByTimeImageView.setVisibility(View.GONE);
            orderByPriceImageView.setVisibility(View.GONE);
            orderByRecommendationImageView.setVisibility(View.VISIBLE);

            hasChangeData = true;
            break;
        case ORDER_BY_TIME:
            orderByPriceTextView.setTextColor(getResources().getColor(R.color.gray_dark));
            orderByRecommendationView.setTextColor(getResources().getColor(R.color.gray_dark));
            orderByTimeTextView.setTextColor(getResources().getColor(R.color.pet_red));

            orderByTimeImageView.setVisibility(View.VISIBLE);
            orderByPriceImageView.setVisibility(View.GONE);
            orderByRecommendationImageView.setVisibility(View.GONE);

            hasChangeData = true;
            break;
        case ORDER_BY_PRICE:
            orderByPriceTextView.setTextColor(getResources().getColor(R.color.pet_red));
            orderByRecommendationView.setTextColor(getResources().getColor(R.color.gray_dark));
            orderByTimeTextView.setTextColor(getResources().getColor(R.color.gray_dark));

            orderByTimeImageView.setVisibility(View.GONE);
            orderByPriceImageView.setVisibility(View.VISIBLE);
            orderByRecommendationImageView.setVisibility(View.GONE);

            hasChangeData = true;
            break;

        default:
            break;
        }
    }

    /**
     * Title shown in the bar: "筛选" (filter).
     */
    @Override
    protected String getTitleText() {
        return "筛选";
    }
}
