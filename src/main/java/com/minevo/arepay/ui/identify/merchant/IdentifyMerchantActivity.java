/*
 * Collects and checks the merchant's business details as the first step of an editing flow. When
 * the merchantDataResponse inherited from BaseActivity is present, its data prefills the form.
 * Taps on the area and category rows open reusable chooser dialogs whose callbacks store the
 * picked ids in fields. The date rows open a date picker that writes a formatted date into the
 * row's text. Confirm checks the fields in form order, copies them into merchantDataResponse's
 * data and starts LegalnameActivity.
 */
package com.minevo.arepay.ui.identify.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.utils.TimeUtil;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.datepick.DatePickerDialog;

import java.util.List;

public class IdentifyMerchantActivity extends BaseActivity {

    @Inject(R.id.etMerchantname)
    EditText etMerchantname;
    @Inject(R.id.etMerchantSimpleName)
    EditText etMerchantSimpleName;
    @Inject(R.id.etContactTel)
    EditText etContactTel;
    @Inject(R.id.etContactPhone)
    EditText etContactPhone;
    @Inject(R.id.tvArea)
    TextView tvArea;
    @Inject(R.id.etContactAddress)
    EditText etContactAddress;
    @Inject(R.id.tvMcc)
    TextView tvMcc;
    @Inject(R.id.etCertNum)
    EditText etCertNum;
    @Inject(R.id.tvBusinesslicensbegindate)
    TextView tvBusinesslicensbegindate;
    @Inject(R.id.tvBusinesslicensenddate)
    TextView tvBusinesslicensenddate;
    @Inject(R.id.tvConfirm)
    TextView tvConfirm;
    @Inject(R.id.ll_choose_area)
    LinearLayout ll_choose_area;
    @Inject(R.id.llChooseMcc)
    LinearLayout llChooseMcc;
    @Inject(R.id.llBeginDate)
    LinearLayout llBeginDate;
    @Inject(R.id.llEndDate)
    LinearLayout llEndDate;
    /**
     * Created on first use and then reused; its listener is replaced every time it is shown.
     */
    private DialogChooseArea dialogChooseArea;
    private DialogChooseMcc dialogChooseMcc;
    /**
     * Chooser results stay empty until a pick is made on this visit, and upMerChantData reads
     * empty as "keep the saved value".
     */
    private String mcccode = "";
    private String proviceNameId = "";
    private String cityNameId = "";
    private String countyNameId = "";
    private String cityName = "";


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_identify_merchant);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Without loaded data the form starts empty, because prefill runs only when a response
        // exists.
        if (merchantDataResponse != null)
            setMerchangtData();
    }

    @Override
    protected void onSetListener() {
        ll_choose_area.setOnClickListener(this);
        llChooseMcc.setOnClickListener(this);
        llBeginDate.setOnClickListener(this);
        llEndDate.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the branches below cover only this screen's rows
        // and button.
        super.onClick(v);
        if (v.getId() == R.id.ll_choose_area) {
            showAreaChooseDialog();
        } else if (v.getId() == R.id.llChooseMcc) {
            showMccChooseDialog();
        } else if (v.getId() == R.id.llBeginDate) {
            // Both date rows open the picker at today's date, not at the date already shown in the
            // row.
            showDateDialog(TimeUtil.getDateForString(TimeUtil.getStringDateShort()), tvBusinesslicensbegindate);
        } else if (v.getId() == R.id.llEndDate) {
            showDateDialog(TimeUtil.getDateForString(TimeUtil.getStringDateShort()), tvBusinesslicensenddate);
        } else if (v.getId() == R.id.tvConfirm) {
            upMerChantData();
        }
    }

    /**
     * Fields are checked in screen order, and the first empty one stops with a toast. Values
     * already copied into the data stay there, so the five contact fields are saved even when the
     * MCC check then fails. No null check is made here, so merchantDataResponse and its data must
     * be non-null.
     */
    private void upMerChantData() {
        String merchantname = etMerchantname.getText().toString();
        if (TextUtils.isEmpty(merchantname)) {
            showToast("请输入商户名称");
            return;
        }

        String merchantshortname = etMerchantSimpleName.getText().toString();
        if (TextUtils.isEmpty(merchantshortname)) {
            showToast("请输入商户简称");
            return;
        }

        String contacttel = etContactTel.getText().toString();
        if (TextUtils.isEmpty(contacttel)) {
            showToast("请输入联系电话");
            return;
        }

        String contactphone = etContactPhone.getText().toString();
        if (TextUtils.isEmpty(contactphone)) {
            showToast("请输入联系手机");
            return;
        }

        String contactaddress = etContactAddress.getText().toString();
        if (TextUtils.isEmpty(contactaddress)) {
            showToast("请输入联系地址");
            return;
        }

        merchantDataResponse.getData().setMerchantname(merchantname);
        merchantDataResponse.getData().setMerchantshortname(merchantshortname);
        merchantDataResponse.getData().setContacttelephone(contacttel);
        merchantDataResponse.getData().setContactmobiletelphone(contactphone);
        merchantDataResponse.getData().setContactaddress(contactaddress);

        String mccCode = this.mcccode;
        String mccText = tvMcc.getText().toString();
        // The check is on the displayed text, not the code. A value shown from saved data passes
        // even when no dialog was used on this visit.
        if (TextUtils.isEmpty(mccText)) {
            showToast("请选择类别码");
            return;
        } else {
            // keep the previously saved code when nothing new was picked
            if (TextUtils.isEmpty(mccCode))
                mccCode = merchantDataResponse.getData().getMcccode();
        }

        // The fallback depends only on the county id. If it is empty, all three ids and the city
        // name are taken from the saved data together, so chosen and saved parts are never mixed.
        String countyid = this.countyNameId;
        String cityid = this.cityNameId;
        String provinceid = this.proviceNameId;
        String cityname = this.cityName;
        String areaText = tvArea.getText().toString();
        if (TextUtils.isEmpty(areaText)) {
            showToast("请选择省市区县");
            return;
        } else {
            // keep the previously saved area when nothing new was picked
            if (TextUtils.isEmpty(countyid)) {
                countyid = merchantDataResponse.getData().getCountyid();
                cityid = merchantDataResponse.getData().getCityid();
                provinceid = merchantDataResponse.getData().getProvinceid();
                cityname = merchantDataResponse.getData().getCityname();
            }
        }

        // These are written before the license checks, so a failure below still keeps the chosen
        // MCC and area ids.
        merchantDataResponse.getData().setMcccode(mccCode);
        merchantDataResponse.getData().setProvinceid(provinceid);
        merchantDataResponse.getData().setCityid(cityid);
        merchantDataResponse.getData().setCountyid(countyid);

        String businesslicensnumber = etCertNum.getText().toString();
        if (TextUtils.isEmpty(businesslicensnumber)) {
            showToast("请输入营业执照号");
            return;
        }

        String businesslicensbegindate = tvBusinesslicensbegindate.getText().toString();
        if (TextUtils.isEmpty(businesslicensbegindate)) {
            showToast("请选项营业执照开始日期");
            return;
        }

        String businesslicensenddate = tvBusinesslicensenddate.getText().toString();
        if (TextUtils.isEmpty(businesslicensenddate)) {
            showToast("请选项营业执照结束日期");
            return;
        }

        merchantDataResponse.getData().setBusinesslicensnumber(businesslicensnumber);
        merchantDataResponse.getData().setBusinesslicensbegindate(businesslicensbegindate);
        merchantDataResponse.getData().setBusinesslicensenddate(businesslicensenddate);
        // The city name is the only area value written after every check has passed.
        merchantDataResponse.getData().setCityname(cityname);
        // The next step reads merchantDataResponse again to prefill its own form.
        startActivity(new Intent(this, LegalnameActivity.class));
    }

    private void setMerchangtData() {
        // Any exception while filling, such as missing data, is caught and printed, and every
        // field after the failing one stays unfilled.
        try {
            etMerchantname.setText(merchantDataResponse.getData().getMerchantname());
            etMerchantSimpleName.setText(merchantDataResponse.getData().getMerchantshortname());
            etContactTel.setText(merchantDataResponse.getData().getContacttelephone());
            etContactPhone.setText(merchantDataResponse.getData().getContactmobiletelphone());

            // Area and MCC text are set only when a name is present; otherwise the row stays empty
            // and submission asks for a pick.
            if (!TextUtils.isEmpty(merchantDataResponse.getData().getProvincename())) {
                // The tab-separated text is for display only; submission uses the ids held
                // separately.
                tvArea.setText(String.format("%s\t\t%s\t\t%s", merchantDataResponse.getData().getProvincename(), merchantDataResponse.getData().getCityname(), merchantDataResponse.getData().getCountyname()));
            }

            etContactAddress.setText(merchantDataResponse.getData().getContactaddress());

            if (!TextUtils.isEmpty(merchantDataResponse.getData().getMcctypename())) {
                tvMcc.setText(String.format("%s\t\t%s", merchantDataResponse.getData().getMcctypename(), merchantDataResponse.getData().getMccname()));
            }

            etCertNum.setText(merchantDataResponse.getData().getBusinesslicensnumber());
            tvBusinesslicensbegindate.setText(merchantDataResponse.getData().getBusinesslicensbegindate());
            tvBusinesslicensenddate.setText(merchantDataResponse.getData().getBusinesslicensenddate());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * date is read as year, month and day at positions 0 to 2, and each part is reduced by one
     * before it is passed to the picker's select setters.
     */
    private void showDateDialog(final List<Integer> date, final TextView tvDate) {
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(this);
        builder.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {

            @Override
            public void onDateSelected(int[] dates) {
                // Month and day are zero-padded to two digits and the year is used as is: {Y, 3,
                // 7} gives "Y-03-07", while {Y, 11, 25} gives "Y-11-25".
                String sltDate = dates[0] + "-" + (dates[1] > 9 ? dates[1] : "0" + dates[1]) + "-" + (dates[2] > 9 ? dates[2] : ("0" + dates[2]));
                tvDate.setText(sltDate);
            }
        }).setSelectYear(date.get(0) - 1).setSelectMonth(date.get(1) - 1).setSelectDay(date.get(2) - 1);
        builder.create().show();
    }

    private void showMccChooseDialog() {
        if (dialogChooseMcc == null) {
            dialogChooseMcc = new DialogChooseMcc(this);
        }
        // A new listener is set on every show so the callback writes into this activity's fields.
        dialogChooseMcc.setListener(new DialogChooseMcc.Listener() {
            @Override
            public void onConfirm(String bigType, String subType, String contentCode) {
                super.onConfirm(bigType, subType, contentCode);
                // Only the code is kept in a field; the category names go straight into the text
                // and are not stored.
                mcccode = contentCode;
                tvMcc.setText(String.format("%s\t\t%s", bigType, subType));
            }
        });
        dialogChooseMcc.show();
    }

    private void showAreaChooseDialog() {
        if (dialogChooseArea == null) {
            dialogChooseArea = new DialogChooseArea(this);
        }
        dialogChooseArea.setListener(new DialogChooseArea.Listener() {
            @Override
            public void onConfirm(String provinceName, String cityName, String countyName, String provinceId,
                                  String cityId, String countyId) {
                super.onConfirm(provinceName, cityName, countyName, provinceId, cityId, countyId);
                // Once set, these ids replace the saved area on submit, because countyNameId is no
                // longer empty.
                proviceNameId = provinceId;
                cityNameId = cityId;
                countyNameId = countyId;
                // The field needs the qualified name because the parameter of the same name
                // shadows it.
                IdentifyMerchantActivity.this.cityName = cityName;
                tvArea.setText(String.format("%s\t\t%s\t\t%s", provinceName, cityName, countyName));
            }
        });
        dialogChooseArea.show();
    }

    /**
     * Leaves without copying the form into the data, unlike the back handling in
     * LegalnameActivity.
     */
    public void back(View view) {
        onBackPressed();
    }
}
