/*
 * The screen lists three membership tiers fetched from the server and highlights the user's
 * current tier using the cached member status. It lets the user buy a tier with the default credit
 * card after typing the pay password. Tier data is loaded into upgradeResponseList and card data
 * into creditData. A tier click stores the chosen entry in dataBean and then either asks the user
 * to bind a card through CardListActivity or opens the password dialog. A matching password sends
 * MemberLevelRecharge, and confirming the success dialog reloads both the member status and the
 * tier list.
 */
package com.minevo.arepay.ui.vip;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.config.Constant;
import com.minevo.arepay.dialog.CommonConfirmDialog;
import com.minevo.arepay.dialog.PayPassWordDailog;
import com.minevo.arepay.dialog.TipDialog;
import com.minevo.arepay.glide.GlideUtils;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.CardDataResponse;
import com.minevo.arepay.response.MerStatusResponse;
import com.minevo.arepay.response.ResponseResult;
import com.minevo.arepay.response.VipUpgradeResponse;
import com.minevo.arepay.ui.bindcard.CardListActivity;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;

import java.util.ArrayList;
import java.util.List;

public class VipUpgradeActivity extends BaseActivity {
    @Inject(R.id.tvCurrentName)
    TextView tvCurrentName;
    @Inject(R.id.ivCurrentVip)
    ImageView ivCurrentVip;
    @Inject(R.id.tvCurrentNote)
    TextView tvCurrentNote;
    @Inject(R.id.tvOneName)
    TextView tvOneName;
    @Inject(R.id.tvTwoName)
    TextView tvTwoName;
    @Inject(R.id.tvThreeName)
    TextView tvThreeName;
    @Inject(R.id.tv_vip_one)
    TextView tv_vip_one;
    @Inject(R.id.tv_vip_two)
    TextView tv_vip_two;
    @Inject(R.id.tv_vip_three)
    TextView tv_vip_three;
    @Inject(R.id.tvOneAmount)
    TextView tvOneAmount;
    @Inject(R.id.tvTwoAmount)
    TextView tvTwoAmount;
    @Inject(R.id.tvThreeAmount)
    TextView tvThreeAmount;
    @Inject(R.id.tvOneStar)
    TextView tvOneStar;
    @Inject(R.id.tvTwoStar)
    TextView tvTwoStar;
    @Inject(R.id.tvThreeStar)
    TextView tvThreeStar;
    @Inject(R.id.ivOneImg)
    ImageView ivOneImg;
    @Inject(R.id.ivTwoImg)
    ImageView ivTwoImg;
    @Inject(R.id.ivThreeImg)
    ImageView ivThreeImg;
    /**
     * Entries 0, 1 and 2 back the first, second and third tier cards and their buy buttons. The
     * list is cleared at the start of every getMemberLevel call, so it is empty while a fetch is
     * pending or after one fails.
     */
    List<VipUpgradeResponse.DataBean> upgradeResponseList=new ArrayList<>();
    private PayPassWordDailog passWordDailog;
    private CommonConfirmDialog commonConfirmDialog;
    /**
     * Holds the card used for payment: either the default credit card found by getCardList or the
     * card returned from CardListActivity. While it is null, a buy click shows the bind-card
     * prompt instead of the password dialog.
     */
    CardDataResponse.DataBean creditData;
    private TipDialog creditDialog;
    /**
     * Holds the tier from the last buy click and keeps it between clicks; the password dialog's
     * confirm handler reads it when building the recharge request.
     */
    private VipUpgradeResponse.DataBean dataBean=null;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_up_grade);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Both requests run asynchronously, so setCurrentNote first uses the cached status and
        // whatever text the tier views already hold. getMemberLevel calls it again once the tier
        // explanations have arrived.
        getMemberLevel();
        getCardList();
        setCurrentNote(SPHelper.getMerstatusData().getData().getMemberlevelcode());
    }

    /**
     * Copies the explanation of the matching tier card into the current-tier note and tints the
     * name and note. Codes 03 to 06 all share the third card, so for example "05" shows the third
     * tier's text. Any other code leaves the note and its colour unchanged, but the name and icon
     * are still refreshed.
     */
    private void setCurrentNote(String levelCode){
        tvCurrentName.setText(SPHelper.getMerstatusData().getData().getMemberlevelname());
        switch (levelCode){
            case"01":
                tvCurrentNote.setText(tv_vip_one.getText().toString());
                tvCurrentName.setTextColor(Color.parseColor("#7B553E"));
                tvCurrentNote.setTextColor(Color.parseColor("#7B553E"));
                break;
            case"02":
                tvCurrentNote.setText(tv_vip_two.getText().toString());
                tvCurrentName.setTextColor(Color.parseColor("#727481"));
                tvCurrentNote.setTextColor(Color.parseColor("#727481"));
                break;
            case"03":
            case"04":
            case"05":
            case"06":
                tvCurrentNote.setText(tv_vip_three.getText().toString());
                tvCurrentName.setTextColor(Color.parseColor("#795F44"));
                tvCurrentNote.setTextColor(Color.parseColor("#795F44"));
                break;
        }

        setMemberLever();
    }
    private void setMemberLever(){
        // The icon comes from the cached status, so it changes only after getMemberStatus has
        // stored a newer status.
        GlideUtils.showImgNoGlideCache(this, SPHelper.getMerstatusData().getData().getLevelicon(), ivCurrentVip);;
    }

    @Override
    protected void onSetListener() {
        tvOneStar.setOnClickListener(this);
        tvTwoStar.setOnClickListener(this);
        tvThreeStar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // If the tiers are not loaded yet, a click only re-requests them and selects nothing, so
        // the user has to tap again after the data arrives.
        if (upgradeResponseList.size()==0){
            getMemberLevel();
            return;
        }
        switch (v.getId()){
           case R.id.tvOneStar:
               dataBean=upgradeResponseList.get(0);
               break;
            case R.id.tvTwoStar:
                dataBean=upgradeResponseList.get(1);
                break;
            case R.id.tvThreeStar:
                dataBean=upgradeResponseList.get(2);
           break;
        }

        // An isdisplay of "0" marks a tier whose button getMemberLevel relabelled, and for such a
        // tier no purchase dialog is opened.
        if (dataBean!=null&&!"0".equals(dataBean.getIsdisplay())){
            showBuyDialog(dataBean);
        }
    }
    private void showBuyDialog(VipUpgradeResponse.DataBean dataBean) {
        if (creditData==null){
            showBindCreditDialog();
            return;
        }

        // The tier's membercharge is passed only as the displayed amount; the recharge request
        // sends the tier id, not this amount.
        showPassWordDialog(dataBean.getMembercharge());
    }
    private void showBindCreditDialog(){
        // The dialog is created once and reused, but its text and listener are set again on every
        // call.
        if(creditDialog==null){
            creditDialog=new TipDialog(this);
        }
        creditDialog.setConfirm("去绑卡");
        creditDialog.setContent("请先绑定一张信用卡");
        creditDialog.setListener(new TipDialog.Listener(){
            @Override
            public void onConfirm() {
                super.onConfirm();
                creditDialog.dismiss();
                Intent intent=new Intent(VipUpgradeActivity.this, CardListActivity.class);
                intent.putExtra("key_quick","2");
                // Request code 100 is matched in onActivityResult, which reads the chosen card
                // back from the result's "key_quick" extra.
                startActivityForResult(intent,100);
            }

            @Override
            public void onDismiss() {
                super.onDismiss();
                creditDialog.dismiss();
            }
        });
        creditDialog.show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including after CardListActivity closes, so a newly
        // bound default credit card is picked up even when no result was delivered.
        getCardList();
    }
    //获取用户状态信息
    private void getMemberStatus(){

        // Fetches the latest member status, stores it in SPHelper and redraws the current-tier
        // header from it; a status other than "00" leaves the cache untouched.
        String memberid = SPHelper.getLoginData().getData().getMemberid();
        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.add("memberid",memberid);
        HttpUtils.getInstance().method("GetMemberStatus")
                .params(requestParam).executePost(new HttpUtils.HttpListener(){
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                try {
                    MerStatusResponse merStatusResponse = GsonUtil.GsonToBean(response,MerStatusResponse.class);
                    if ("00".equals(merStatusResponse.getStatus())){
                        SPHelper.setMerstatusData(merStatusResponse);
                        setCurrentNote(SPHelper.getMerstatusData().getData().getMemberlevelcode());
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored, and creditData keeps its
        // previous value.
        if(resultCode==RESULT_OK && data !=null){
            switch (requestCode){
                case 100:
                    // The returned card replaces creditData. If the password dialog still exists,
                    // its card label is updated so the payment goes to the card shown.
                    creditData= (CardDataResponse.DataBean) data.getSerializableExtra("key_quick");
                    if(passWordDailog!=null && creditData!=null){
                        passWordDailog.setCreditCard(Constant.getShowName(creditData.getBankname(),creditData.getBankcardnumber()));
                    }
                    break;
            }
        }
    }
    /**
     * Creates the dialog on first use and sets the amount and a new listener each time. It shows
     * the dialog and then either fills in the card label or requests the card list when no card is
     * known yet.
     */
    private void showPassWordDialog(String money) {
        if (passWordDailog == null) {
            passWordDailog = new PayPassWordDailog(this,true);
        }
        // The amount is formatted by CommonUtil.getDoubleDigit before display.
        passWordDailog.setMoney(CommonUtil.getDoubleDigit(money));
        passWordDailog.setListener(new PayPassWordDailog.Listener() {
            @Override
            public void onConfirm(String psw) {
                super.onConfirm(psw);

                // The entered password is compared with the locally stored pay password; only a
                // match goes on to the server request.
                if (psw.equals(SPHelper.getPayPsw())) {
                    passWordDailog.dismiss();
                    // Dropping the reference makes the next purchase build a fresh dialog, and it
                    // stops later card callbacks from updating this dismissed one.
                    passWordDailog=null;
                    try {

                        // Uses the dataBean field and creditData. Any exception thrown while
                        // building the request, such as a missing card, is printed and no request
                        // is sent.
                        onMemberLevelRecharge(dataBean.getMemberlevelid(),creditData.getBankcardnumber());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // On a wrong password the dialog stays open with its input cleared so the user
                    // can retry.
                    Toast.makeText(VipUpgradeActivity.this, "密码输入错误，请重新输入", Toast.LENGTH_SHORT).show();
                    passWordDailog.clearPsw();
                }
            }
        });
        passWordDailog.show();
        if (creditData!=null){
            if (passWordDailog!=null){
                passWordDailog.setCreditCard(Constant.getShowName(creditData.getBankname(),creditData.getBankcardnumber()));
            }
        }else {
            // With no card known, getCardList fills in the dialog's card label when its response
            // arrives, because that callback checks passWordDailog.
            getCardList();
        }

    }
    private void onMemberLevelRecharge(String memberLevelId,String bankCardNumber){

        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.add("memberid",SPHelper.getLoginData().getData().getMemberid());
        requestParam.add("memberlevelid",memberLevelId);
        requestParam.add("bankcardnumber",bankCardNumber);
        // The loading indicator is closed in onHttpSuccess.
        showLoading("正在支付中",this);
        HttpUtils.getInstance().method("MemberLevelRecharge").params(requestParam).executePost(new HttpUtils.HttpListener(){
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                dismissLoading();
                try {
                    ResponseResult responseResult = GsonUtil.GsonToBean(response,ResponseResult.class);
                    // Only status "00" opens the result dialog; any other status leaves the screen
                    // as it is once the loading indicator closes.
                    if("00".equals(responseResult.getStatus())){
                        showCommonDialog(responseResult.getMsg(),responseResult.getStatus());

                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reuses one confirm dialog. The status is captured by the listener, and only "00" triggers a
     * reload of the member status and the tier list after confirmation.
     */
    public  void showCommonDialog(String tip,final String status){
        if(commonConfirmDialog==null){
            commonConfirmDialog=new CommonConfirmDialog(this);
        }
        commonConfirmDialog.setContent(tip);
        commonConfirmDialog.setListener(new CommonConfirmDialog.Listener(){
            @Override
            public void onConfirm() {
                super.onConfirm();
                commonConfirmDialog.dismiss();
                if ("00".equals(status)){
                    getMemberStatus();
                    getMemberLevel();
                }

            }
        });
        commonConfirmDialog.show();

    }

    /**
     * Requests the member's cards and keeps one marked as default ("1") with card type "2" as
     * creditData, updating an open password dialog's card label.
     */
    public void getCardList(){

        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        showLoading("加载中",this);
        HttpUtils.getInstance().method("GetCardInfo").params(requestParam).executePost(new HttpUtils.HttpListener(){
            @Override
            public void onException(Throwable ex) {
                super.onException(ex);
                dismissLoading();
            }

            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                dismissLoading();
                try{
                    CardDataResponse cardDataResponse = GsonUtil.GsonToBean(response,CardDataResponse.class);
                    List<CardDataResponse.DataBean> cardList = cardDataResponse.getData();
                    // Every card is checked, so if several match, the last one wins. When none
                    // matches, creditData keeps its earlier value rather than being cleared.
                    for (CardDataResponse.DataBean cardBean:cardList){
                        String cardType = cardBean.getCardtype();
                        if ("1".equals(cardBean.getIsdefaultcard())&&"2".equals(cardType)){
                            creditData=cardBean;
                            if (passWordDailog!=null){
                                passWordDailog.setCreditCard(Constant.getShowName(creditData.getBankname(),creditData.getBankcardnumber()));
                            }
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Reloads the tier list and fills the three cards with icon, name, explanation and price. It
     * then reapplies the current-tier header, whose note text is copied from these explanation
     * views.
     */
    private void getMemberLevel(){
        // Cleared before the request is sent, so onClick treats the tiers as not loaded until this
        // response is parsed.
        upgradeResponseList.clear();
        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        showLoading("加载中",this);
        HttpUtils.getInstance().method("GetMemberLevel").params(requestParam).executePost(new HttpUtils.HttpListener(){
            @Override
            public void onException(Throwable ex) {
                super.onException(ex);
                dismissLoading();
            }
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                dismissLoading();
                try{
                    VipUpgradeResponse vipUpgradeResponse = GsonUtil.GsonToBean(response,VipUpgradeResponse.class);
                    if ("00".equals(vipUpgradeResponse.getStatus())){
                     // The first three entries fill the cards in order. A list with fewer than
                     // three entries throws inside this try block, which leaves the later views
                     // unchanged.
                     upgradeResponseList.addAll(vipUpgradeResponse.getData());
                     GlideUtils.showImgNoGlideCache(VipUpgradeActivity.this,upgradeResponseList.get(0).getLevelicon(),ivOneImg);
                     GlideUtils.showImgNoGlideCache(VipUpgradeActivity.this,upgradeResponseList.get(1).getLevelicon(),ivTwoImg);
                     GlideUtils.showImgNoGlideCache(VipUpgradeActivity.this,upgradeResponseList.get(2).getLevelicon(),ivThreeImg);
                     tvOneName.setText(upgradeResponseList.get(0).getMemberlevelname());
                     tv_vip_one.setText(upgradeResponseList.get(0).getMemberlevelexplain());
                     // The charge is formatted by getDoubleDigit and placed between the currency
                     // sign and the unit by "￥%s元", so the same value that the buy dialog shows
                     // appears on the card.
                     tvOneAmount.setText(String.format("￥%s元",CommonUtil.getDoubleDigit(upgradeResponseList.get(0).getMembercharge())));
                     // A tier with isdisplay "0" has its buy button relabelled, and onClick then
                     // skips it; this label is not reset by later reloads.
                     if (upgradeResponseList.get(0).getIsdisplay().equals("0")){
                         tvOneStar.setText("已享优惠");
                     }
                     tvTwoName.setText(upgradeResponseList.get(1).getMemberlevelname());
                     tv_vip_two.setText(upgradeResponseList.get(1).getMemberlevelexplain());
                     tvTwoAmount.setText(String.format("￥%s元",CommonUtil.getDoubleDigit(upgradeResponseList.get(1).getMembercharge())));
                     if (upgradeResponseList.get(1).getIsdisplay().equals("0")){
                         tvTwoStar.setText("已享优惠");
                     }
                     tvThreeName.setText(upgradeResponseList.get(2).getMemberlevelname());
                     tv_vip_three.setText(upgradeResponseList.get(2).getMemberlevelexplain());
                     tvThreeAmount.setText(String.format("￥%s元",CommonUtil.getDoubleDigit(upgradeResponseList.get(2).getMembercharge())));
                     if (upgradeResponseList.get(2).getIsdisplay().equals("0")){
                         tvThreeStar.setText("已享优惠");
                     }
                     // Runs after the explanation views are filled, so the current-tier note
                     // copies the loaded text and not the layout's initial text.
                     setCurrentNote(SPHelper.getMerstatusData().getData().getMemberlevelcode());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Public and taking a View, so it can serve as a click handler; it goes through the normal
     * back navigation.
     */
    public void back(View view){
        onBackPressed();
    }
}
