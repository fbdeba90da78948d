/*
 * Form for adding a shipping address: contact name, phone, a region picked through
 * DialogChooseArea, a street address and a default flag from a checkbox. Confirming validates the
 * fields in order and posts an AddAddress request to an explicit base URL passed to executePost.
 * The server's message is shown in a CommonConfirmDialog, and only status "00" closes the screen
 * with RESULT_OK when that dialog is confirmed.
 */
package com.minevo.arepay.ui.mall;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.dialog.CommonConfirmDialog;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.ResponseResult;
import com.minevo.arepay.ui.identify.merchant.DialogChooseArea;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;

public class AddAddressActivity extends BaseActivity {

    @Inject(R.id.etName)
    EditText etName;
    @Inject(R.id.etContactPhone)
    EditText etContactPhone;
    @Inject(R.id.llContactArea)
    LinearLayout llContactArea;
    @Inject(R.id.tvContactArea)
    TextView tvContactArea;
    @Inject(R.id.etDetailAddress)
    EditText etDetailAddress;
    @Inject(R.id.checkBox)
    CheckBox checkBox;
    @Inject(R.id.tvConfirm)
    TextView tvConfirm;
    private DialogChooseArea dialogChooseArea;
    /**
     * The three region ids stay empty until the area dialog confirms a choice. Only countyNameId
     * is checked before submitting.
     */
    private String proviceNameId = "";
    private String cityNameId = "";
    private String countyNameId = "";
    private CommonConfirmDialog commonConfirmDialog;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_add_address);
    }

    @Override
    protected void onSetListener() {
        llContactArea.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Dispatches the two clicks registered in onSetListener: opening the area picker and
        // submitting.
        switch (v.getId()) {
            case R.id.llContactArea:
                showAreaChooseDialog();
                break;
            case R.id.tvConfirm:
                addAddress();
                break;
        }
    }

    private void addAddress() {

        String name = etName.getText().toString();
        String phone = etContactPhone.getText().toString();
        String detailAddress = etDetailAddress.getText().toString();
        // Sent as the string "1" when the checkbox is ticked and "0" otherwise.
        String isdefault = "0";
        if (checkBox.isChecked()) {
            isdefault = "1";
        }
        // Checks stop at the first failing field and show a toast. Inputs are not trimmed, so text
        // made only of spaces passes. The region check looks only at the county id.
        if (TextUtils.isEmpty(name)) {
            showToast("请输入姓名");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return;
        }

        if (TextUtils.isEmpty(countyNameId)) {
            showToast("请选择地区");
            return;
        }

        if (TextUtils.isEmpty(detailAddress)) {
            showToast("请输入详细地址");
            return;
        }

        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        params.add("mobilenumber", phone);
        params.add("name", name);
        params.add("address", detailAddress);
        params.add("isdefault", isdefault);
        params.add("provinceid", proviceNameId);
        params.add("cityid", cityNameId);
        params.add("countyid", countyNameId);

        // The loading indicator is dismissed in both the exception and the success callback.
        showLoading("添加中", this);

        HttpUtils.getInstance().method("AddAddress").params(params).executePost("https://api.mall.example/Api/Mall.ashx?action=", new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable ex) {
                super.onException(ex);
                dismissLoading();
            }

            @Override
            public void onHttpSuccess(String result) {
                super.onHttpSuccess(result);
                dismissLoading();
                // The server's msg and status go straight to the dialog. The outcome is decided
                // only when the user confirms it.
                ResponseResult response = GsonUtil.GsonToBean(result, ResponseResult.class);
                showCommonDialog(response.getMsg(), response.getStatus());
            }
        });

    }

    public void showCommonDialog(String content, String status) {
        // The dialog is created once and reused, with its text and listener replaced each time. On
        // any status other than "00" it just closes, and the user stays on the form to edit and
        // resubmit.
        if (commonConfirmDialog == null) {
            commonConfirmDialog = new CommonConfirmDialog(this);
        }
        commonConfirmDialog.setContent(content);
        commonConfirmDialog.setListener(new CommonConfirmDialog.Listener() {
            @Override
            public void onConfirm() {
                super.onConfirm();
                commonConfirmDialog.dismiss();
                if ("00".equals(status)) {
                    setResult(RESULT_OK);
                    finish();
                }

            }
        });
        commonConfirmDialog.show();
    }


    private void showAreaChooseDialog() {
        // The picker is created once and reused. Each confirmed choice overwrites all three ids
        // and the displayed area text.
        if (dialogChooseArea == null) {
            dialogChooseArea = new DialogChooseArea(this);
        }

        dialogChooseArea.setListener(new DialogChooseArea.Listener() {
            @Override
            public void onConfirm(String provinceName, String cityName, String countyName, String provinceId, String cityId, String countyId) {
                super.onConfirm(provinceName, cityName, countyName, provinceId, cityId, countyId);

                proviceNameId = provinceId;
                cityNameId = cityId;
                countyNameId = countyId;
                // Names are separated by two tab characters, e.g. province A, city B, county C
                // display as "A\t\tB\t\tC".
                tvContactArea.setText(String.format("%s\t\t%s\t\t%s", provinceName, cityName, countyName));

            }
        });
        dialogChooseArea.show();

    }

    /**
     * Takes a View so it matches the click-handler signature. The view itself is unused.
     */
    public void back(View view) {
        onBackPressed();
    }
}
