/*
 * Shows the logged-in member's profile. Name, phone and certificate number come from the stored
 * login data, each passed through a Constant formatter. getCardList then posts GetCardInfo and
 * fills the card number and bank name from the reply. Only a card whose cardtype is "1" and
 * isdefaultcard is "1" is shown; if none matches, or the reply cannot be read, those two fields
 * keep their layout text.
 */
package com.minevo.arepay.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.config.Constant;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.CardDataResponse;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;

import java.util.List;

/**
 * 个人信息
 */
public class PersonalActivity extends BaseActivity {
    @Inject(R.id.etName)
    TextView etName;
    @Inject(R.id.etPhone)
    TextView etPhone;
    @Inject(R.id.etCardNum)
    TextView etCardNum;
    @Inject(R.id.etBankName)
    TextView etBankName;
    @Inject(R.id.etID)
    TextView etID;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_personal);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The stored login data is read without null checks, so this screen needs a stored login
        // to open.
        etName.setText(Constant.getMerName(SPHelper.getLoginData().getData().getName()));
        etPhone.setText(Constant.getMerPhone(SPHelper.getLoginData().getData().getMobilenumber()));
        etID.setText(Constant.getCertNum(SPHelper.getLoginData().getData().getCertificatenumber()));
        getCardList();
    }

    @Override
    protected void onSetListener() {

    }

    /**
     * 查询所有卡信息，显示 cardtype 为 1 的默认卡
     */
    public void getCardList() {
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        // Only the success callback is overridden, so a network failure changes none of the card
        // fields.
        HttpUtils.getInstance().method("GetCardInfo").params(param).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String res) {
                super.onHttpSuccess(res);
                try {
                    CardDataResponse cardDataResponse = GsonUtil.GsonToBean(res, CardDataResponse.class);
                    List<CardDataResponse.DataBean> data = cardDataResponse.getData();
                    // Cards are scanned in reply order, and the break stops at the first default
                    // card of type "1", so later matches are ignored.
                    for (CardDataResponse.DataBean dataBean : data) {
                        if ("1".equals(dataBean.getCardtype())) {
                            //默认卡
                            if ("1".equals(dataBean.getIsdefaultcard())) {
                                etCardNum.setText(Constant.getCardString(dataBean.getBankcardnumber()));
                                etBankName.setText(dataBean.getBankname());
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void back(View view) {
        onBackPressed();
    }

}
