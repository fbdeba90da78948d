/*
 * Collects the settlement bank, branch, account number and account name for the merchant data in
 * merchantDataResponse, then moves on to UploadMerImageActivity. Bank and branch come from
 * SearchBankActivity through startActivityForResult: the bank picker opens it in bank mode, the
 * branch picker passes the chosen bank and the merchant's city to open branch mode, and
 * onActivityResult tells the two results apart by request code. Leaving by the back key, the back
 * step or back() saves the current entries unchecked, while confirm checks all four before writing
 * them.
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
import com.minevo.arepay.utils.inject.Inject;

public class SettleCardActivity extends BaseActivity {

    /**
     * The two request codes only need to differ; onActivityResult routes on them.
     */
    private static final int REQUEST_CODE_BANK_NAME = 100;
    private static final int REQUEST_CODE_BRANCH_NAME = 200;

    @Inject(R.id.ll_settle_bank)
    LinearLayout ll_settle_bank;
    @Inject(R.id.ll_settle_branch)
    LinearLayout ll_settle_branch;
    @Inject(R.id.tvSettleBank)
    TextView tvSettleBank;
    @Inject(R.id.tvSettleBranch)
    TextView tvSettleBranch;
    @Inject(R.id.rtSettleCardNum)
    EditText rtSettleCardNum;
    @Inject(R.id.rtSettleName)
    EditText rtSettleName;
    @Inject(R.id.tvConfirm)
    TextView tvConfirm;
    @Inject(R.id.tvBackStep)
    TextView tvBackStep;
    /**
     * Branch number from the last branch pick in this screen; it stays empty until then, since
     * setSettleData does not load it.
     */
    private String bankCode = "";

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_identify_settle);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Without merchant data the fields stay blank.
        if (merchantDataResponse != null)
            setSettleData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setUpData();
            onBackPressed();
            // Returning true consumes the back key after onBackPressed has run, so the default
            // handling does not act on it again.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setUpData() {
        merchantDataResponse.getData().setBankname(tvSettleBank.getText().toString().trim());
        merchantDataResponse.getData().setBranchbankname(tvSettleBranch.getText().toString().trim());
        // The number of a branch picked here goes with its name; without a pick the stored one stays.
        if (!TextUtils.isEmpty(bankCode))
            merchantDataResponse.getData().setBranchbanknumber(bankCode);
        merchantDataResponse.getData().setSettlementbankaccount(rtSettleCardNum.getText().toString().trim());
        merchantDataResponse.getData().setSettlementaccountname(rtSettleName.getText().toString().trim());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_settle_bank) {
            startActivityForResult(new Intent(SettleCardActivity.this, SearchBankActivity.class), REQUEST_CODE_BANK_NAME);
        } else if (v.getId() == R.id.ll_settle_branch) {
            Intent intent = new Intent(SettleCardActivity.this, SearchBankActivity.class);
            // An empty bank name here makes SearchBankActivity fall back to the bank search, since
            // it needs both extras for branch mode.
            intent.putExtra("bankname", tvSettleBank.getText().toString().trim());
            intent.putExtra("cityname", merchantDataResponse.getData().getCityname());
            startActivityForResult(intent, REQUEST_CODE_BRANCH_NAME);
        } else if (v.getId() == R.id.tvConfirm) {
            upMerChantData();
        } else if (v.getId() == R.id.tvBackStep) {
            setUpData();
            onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker gives no OK result, leaving the shown names and bankCode unchanged.
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_BANK_NAME) {
                tvSettleBank.setText(data.getStringExtra("bankName"));
            } else if (requestCode == REQUEST_CODE_BRANCH_NAME) {
                // Only the branch pick carries a number; the bank pick returns just a name.
                bankCode = data.getStringExtra("bankCode");
                tvSettleBranch.setText(data.getStringExtra("bankName"));
            }
        }
    }

    private void upMerChantData() {
        String settleBank = tvSettleBank.getText().toString().trim();
        if (TextUtils.isEmpty(settleBank)) {
            showToast("请选择结算银行");
            return;
        }
        // A local copy, so the fallback below to the stored number leaves bankCode itself empty.
        String branchCode = bankCode;
        String settleBranch = tvSettleBranch.getText().toString().trim();
        if (TextUtils.isEmpty(settleBranch)) {
            showToast("请选择结算支行");
            return;
        }
        if (TextUtils.isEmpty(branchCode)) {
            // With no pick in this screen, the branch number already in the merchant data goes on
            // with the branch name shown.
            branchCode = merchantDataResponse.getData().getBranchbanknumber();
        }
        String settleCardNum = rtSettleCardNum.getText().toString().trim();
        if (TextUtils.isEmpty(settleCardNum)) {
            showToast("请输入结算账号");
            return;
        }
        String settleName = rtSettleName.getText().toString().trim();
        if (TextUtils.isEmpty(settleName)) {
            showToast("请输入结算账户名");
            return;
        }
        // Fields are written only after every check passes; a failed check changes nothing.
        merchantDataResponse.getData().setBankname(settleBank);
        merchantDataResponse.getData().setBranchbankname(settleBranch);
        merchantDataResponse.getData().setBranchbanknumber(branchCode);
        merchantDataResponse.getData().setSettlementbankaccount(settleCardNum);
        merchantDataResponse.getData().setSettlementaccountname(settleName);

        // Moves on without finishing, so going back from the next screen returns here with the
        // entries kept.
        startActivity(new Intent(SettleCardActivity.this, UploadMerImageActivity.class));
    }

    private void setSettleData() {
        // bankCode is not set from the stored data; upMerChantData falls back to the stored number
        // instead.
        tvSettleBank.setText(merchantDataResponse.getData().getBankname());
        tvSettleBranch.setText(merchantDataResponse.getData().getBranchbankname());
        rtSettleCardNum.setText(merchantDataResponse.getData().getSettlementbankaccount());
        rtSettleName.setText(merchantDataResponse.getData().getSettlementaccountname());
    }

    @Override
    protected void onSetListener() {
        // All four views route to onClick above; the edit fields need no listener.
        ll_settle_bank.setOnClickListener(this);
        ll_settle_branch.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        tvBackStep.setOnClickListener(this);
    }

    public void back(View v) {
        setUpData();
        onBackPressed();
    }
}
