/*
 * Loads the member's cards from GetCardInfo into a list shown by CardAdapter, and reloads it on
 * every onResume so changes made on other screens appear on return. In pick mode only cards whose
 * cardtype equals the key are kept, and a tap returns the card. In manage mode a tap does nothing,
 * and the adapter's unbind, default-card and bill-day callbacks each post one request through
 * postCardAction, which reloads the list on "00". Both add buttons first need a card number and a
 * bank name typed on this screen.
 */
package com.minevo.arepay.ui.bindcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.dialog.RepayAndBillDialog;
import com.minevo.arepay.dialog.TipDialog;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.CardDataResponse;
import com.minevo.arepay.response.ResponseResult;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;

import java.util.ArrayList;
import java.util.List;

/**
 * The member's bank cards. Without the "key_quick" extra it manages them (unbind, default card,
 * bill/repay days); with "1" (debit) or "2" (credit) it lists that kind and returns the tapped
 * card as RESULT_OK with extra "key_quick". Binding a card starts from the number and bank typed
 * here.
 */
public class CardListActivity extends BaseActivity {
    @Inject(R.id.cardRecycle)
    RecyclerView cardRecycle;
    @Inject(R.id.etCardNum)
    EditText etCardNum;
    @Inject(R.id.etBankName)
    EditText etBankName;
    @Inject(R.id.tvAddCredit)
    TextView tvAddCredit;
    @Inject(R.id.tvAddDebit)
    TextView tvAddDebit;

    /**
     * null means manage mode; otherwise it holds the cardtype value that the list keeps, and it
     * names the result extra.
     */
    private String keyQuick;
    /**
     * The same list instance is handed to CardAdapter, so it is filled in place and the adapter is
     * then notified. Assigning a new list here would leave the adapter showing the old one.
     */
    private List<CardDataResponse.DataBean> cardList = new ArrayList<>();
    private CardAdapter cardAdapter;
    /**
     * Built on the first unbind and then reused. Its listener is replaced on each use, so confirm
     * acts on the card tapped last.
     */
    private TipDialog tipDialog;
    /**
     * A new dialog is made on each use, so it opens with the tapped card's current bill and repay
     * days.
     */
    private RepayAndBillDialog repayAndBillDialog;

    @Override
    protected void onGetIntent(Intent intent) {
        keyQuick = intent.getStringExtra("key_quick");
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_card_list);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        cardAdapter = new CardAdapter(cardList, this);
        cardAdapter.setClickListener(new CardAdapter.ClickListener() {
            @Override
            public void onItemClick(CardDataResponse.DataBean data, int position) {
                // Without a key a row tap does nothing; the other callbacks work in either mode.
                if (keyQuick != null) {
                    setResult(RESULT_OK, new Intent().putExtra("key_quick", data));
                    finish();
                }
            }

            @Override
            public void onUnbind(CardDataResponse.DataBean data, int position) {
                showUnbindDialog(data);
            }

            @Override
            public void onSetDefaultAccount(CardDataResponse.DataBean data, int position) {
                postCardAction("SetDefaultCard", cardParam(data));
            }

            @Override
            public void onChangeBillRepday(CardDataResponse.DataBean data, int position) {
                showRepayAndBillDialog(data);
            }
        });
        cardRecycle.setLayoutManager(new LinearLayoutManager(this));
        cardRecycle.setAdapter(cardAdapter);
    }

    @Override
    protected void onSetListener() {
        tvAddCredit.setOnClickListener(this);
        tvAddDebit.setOnClickListener(this);
    }

    /**
     * Reloading on every resume, and not once in afterOnCreate, makes a card added on
     * AddCreditCardActivity or AddDebitCardActivity show up on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getCardList();
    }

    /**
     * Only the two add buttons are registered, so this handles both. It checks for an empty card
     * number, then an empty bank name, each with its own toast, before opening a screen.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        String cardNo = etCardNum.getText().toString().trim();
        String bankName = etBankName.getText().toString().trim();
        if (CommonUtil.isEmpty(cardNo)) {
            showToast("请输入银行卡号");
            return;
        }
        if (CommonUtil.isEmpty(bankName)) {
            showToast("请输入开户银行");
            return;
        }
        // The credit button opens AddCreditCardActivity; any other id, which here is the debit
        // button, opens AddDebitCardActivity.
        Intent intent = new Intent(this, v.getId() == R.id.tvAddCredit ? AddCreditCardActivity.class : AddDebitCardActivity.class);
        intent.putExtra("bank_card_no", cardNo);
        intent.putExtra("bank_card_name", bankName);
        startActivity(intent);
    }

    private void getCardList() {
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        showLoading("加载中", this);
        HttpUtils.getInstance().method("GetCardInfo").params(param).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
                dismissLoading();
            }

            @Override
            public void onHttpSuccess(String s) {
                super.onHttpSuccess(s);
                dismissLoading();
                try {
                    CardDataResponse response = GsonUtil.GsonToBean(s, CardDataResponse.class);
                    // The list is cleared before refilling, so repeated reloads from onResume and
                    // postCardAction do not add duplicates.
                    cardList.clear();
                    // Example in pick mode with key "2": cards typed "1", "2", "2" leave two rows;
                    // in manage mode all three stay.
                    for (CardDataResponse.DataBean bean : response.getData()) {
                        // In pick mode only cards of the asked kind are listed.
                        if (keyQuick == null || keyQuick.equals(bean.getCardtype())) {
                            cardList.add(bean);
                        }
                    }
                    cardAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // Parse errors are only printed; no toast is shown.
                    e.printStackTrace();
                }
            }
        });
    }

    private void showUnbindDialog(final CardDataResponse.DataBean data) {
        if (tipDialog == null) {
            tipDialog = new TipDialog(this);
        }
        tipDialog.setContent("确定要解绑此银行卡吗？");
        tipDialog.setListener(new TipDialog.Listener() {
            @Override
            public void onConfirm() {
                super.onConfirm();
                tipDialog.dismiss();
                postCardAction("DeleteCardInfo", cardParam(data));
            }
        });
        tipDialog.show();
    }

    private void showRepayAndBillDialog(final CardDataResponse.DataBean data) {
        repayAndBillDialog = new RepayAndBillDialog(this, data.getBillday(), data.getRepayday());
        repayAndBillDialog.setListener(new RepayAndBillDialog.Listener() {
            @Override
            public void setBillAndRepay(String billDay, String repayDay) {
                repayAndBillDialog.dismiss();
                // Starts from the same memberid and bankcardnumber as the other actions, then adds
                // the two chosen days.
                HttpUtils.RequestParam param = cardParam(data);
                param.add("billday", billDay);
                param.add("repayday", repayDay);
                postCardAction("UpdateCardBillRepayDay", param);
            }
        });
        repayAndBillDialog.show();
        // Both wheels; setType needs the views that show() creates.
        repayAndBillDialog.setType(null);
    }

    /**
     * Every card action posted from this screen identifies the card by this memberid and
     * bankcardnumber pair.
     */
    private HttpUtils.RequestParam cardParam(CardDataResponse.DataBean data) {
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        param.add("bankcardnumber", data.getBankcardnumber());
        return param;
    }

    /**
     * Posts a change to one card and reloads the list when it succeeds. A "01" reply to
     * DeleteCardInfo is shown by HttpUtils in a dialog on this screen.
     */
    private void postCardAction(String method, HttpUtils.RequestParam param) {
        showLoading("处理中", this);
        HttpUtils.getInstance().method(method).params(param).setActivity(this).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
                dismissLoading();
            }

            @Override
            public void onHttpSuccess(String s) {
                super.onHttpSuccess(s);
                dismissLoading();
                try {
                    ResponseResult result = GsonUtil.GsonToBean(s, ResponseResult.class);
                    // Only "00" shows a toast and reloads; any other status leaves the list
                    // unchanged and shows no toast from this code.
                    if ("00".equals(result.getStatus())) {
                        showToast(result.getMsg());
                        // The reload shows its own loading view after this one has closed.
                        getCardList();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void back(View v) {
        onBackPressed();
    }
}
