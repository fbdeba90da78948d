/*
 * Second step of the flow, editing the legal representative's name, id number and id validity
 * dates. The form is prefilled from merchantDataResponse when it is present. Confirm requires all
 * four values, writes them into the data and starts SettleCardActivity. Each way back (the back
 * key, the back-step button and back(View)) first copies the current text into the data without
 * checking it, so the entries survive a return to the previous step.
 */
package com.minevo.arepay.ui.identify.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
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

public class LegalnameActivity extends BaseActivity {

    @Inject(R.id.tvLegalname)
    EditText tvLegalname;
    @Inject(R.id.tvLegalcertificatenumber)
    EditText tvLegalcertificatenumber;
    @Inject(R.id.tvLegalcertificatebegindate)
    TextView tvLegalcertificatebegindate;
    @Inject(R.id.llLegalcertificatebegindate)
    LinearLayout llLegalcertificatebegindate;
    @Inject(R.id.tvLegalcertificateenddate)
    TextView tvLegalcertificateenddate;
    @Inject(R.id.llLegalcertificateenddate)
    LinearLayout llLegalcertificateenddate;
    @Inject(R.id.tvConfirm)
    TextView tvConfirm;
    @Inject(R.id.tvBackStep)
    TextView tvBackStep;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_legalname);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // setLegalData has no try/catch, unlike the first step, so it relies on getData() being
        // non-null.
        if (merchantDataResponse != null)
            setLegalData();
    }

    @Override
    protected void onSetListener() {
        tvConfirm.setOnClickListener(this);
        llLegalcertificatebegindate.setOnClickListener(this);
        llLegalcertificateenddate.setOnClickListener(this);
        tvBackStep.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setUpData();
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Copies the text as typed, empty strings included, with no checks, and needs
     * merchantDataResponse and its data to be non-null.
     */
    private void setUpData() {
        merchantDataResponse.getData().setLegalname(tvLegalname.getText().toString());
        merchantDataResponse.getData().setLegalcertificatenumber(tvLegalcertificatenumber.getText().toString());
        merchantDataResponse.getData().setLegalcertificatebegindate(tvLegalcertificatebegindate.getText().toString());
        merchantDataResponse.getData().setLegalcertificateenddate(tvLegalcertificateenddate.getText().toString());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tvConfirm) {
            upMerChantData();
        } else if (v.getId() == R.id.llLegalcertificatebegindate) {
            showDateDialog(TimeUtil.getDateForString(TimeUtil.getStringDateShort()), tvLegalcertificatebegindate);
        } else if (v.getId() == R.id.llLegalcertificateenddate) {
            showDateDialog(TimeUtil.getDateForString(TimeUtil.getStringDateShort()), tvLegalcertificateenddate);
        } else if (v.getId() == R.id.tvBackStep) {
            setUpData();
            onBackPressed();
        }
    }

    /**
     * All four values are checked before any is written, so a failed check leaves the data
     * unchanged.
     */
    private void upMerChantData() {
        String name = tvLegalname.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showToast("请输入法人姓名");
            return;
        }
        String certificateNumber = tvLegalcertificatenumber.getText().toString();
        if (TextUtils.isEmpty(certificateNumber)) {
            showToast("请输入法人身份证号码");
            return;
        }
        String beginDate = tvLegalcertificatebegindate.getText().toString();
        if (TextUtils.isEmpty(beginDate)) {
            showToast("请输入身份证起始日");
            return;
        }
        String endDate = tvLegalcertificateenddate.getText().toString();
        if (TextUtils.isEmpty(endDate)) {
            showToast("请输入身份证结束日");
            return;
        }

        merchantDataResponse.getData().setLegalname(name);
        merchantDataResponse.getData().setLegalcertificatenumber(certificateNumber);
        merchantDataResponse.getData().setLegalcertificatebegindate(beginDate);
        merchantDataResponse.getData().setLegalcertificateenddate(endDate);

        // The next step is started on top of this one, so going back from it returns here.
        startActivity(new Intent(this, SettleCardActivity.class));
    }

    private void setLegalData() {
        tvLegalname.setText(merchantDataResponse.getData().getLegalname());
        tvLegalcertificatenumber.setText(merchantDataResponse.getData().getLegalcertificatenumber());
        tvLegalcertificatebegindate.setText(merchantDataResponse.getData().getLegalcertificatebegindate());
        tvLegalcertificateenddate.setText(merchantDataResponse.getData().getLegalcertificateenddate());
    }

    /**
     * Works like the first step's picker: it opens at today's date, each part reduced by one, and
     * writes the pick with zero-padded month and day, so {Y, 4, 9} becomes "Y-04-09".
     */
    private void showDateDialog(final List<Integer> date, final TextView tvDate) {
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(this);
        builder.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {

            @Override
            public void onDateSelected(int[] dates) {
                String sltDate = dates[0] + "-" + (dates[1] > 9 ? dates[1] : "0" + dates[1]) + "-" + (dates[2] > 9 ? dates[2] : ("0" + dates[2]));
                tvDate.setText(sltDate);
            }
        }).setSelectYear(date.get(0) - 1).setSelectMonth(date.get(1) - 1).setSelectDay(date.get(2) - 1);
        builder.create().show();
    }

    public void back(View view) {
        setUpData();
        onBackPressed();
    }
}
