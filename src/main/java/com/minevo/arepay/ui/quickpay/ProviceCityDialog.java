/*
 * Lets the user pick a province and then a city from two non-looping wheels and passes both names
 * and codes to a ProviceCityListener. The province list is given at construction; afterOnCreate
 * fills the province wheel and shows the cities of the third province. Each province change
 * rebuilds the city wheel from that province's cities and resets the city to its first entry, so
 * the four selection fields follow the wheels' current positions. Touching outside and back are
 * disabled; within the dialog only the cancel button calls dismiss, and confirm leaves closing to
 * the listener.
 */
package com.minevo.arepay.ui.quickpay;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseDialog;
import com.minevo.arepay.response.ProviceCityReponse;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class ProviceCityDialog extends BaseDialog {

    private List<ProviceCityReponse.DataBean> proviceCityNames;
    private LoopView mLoopViewProvice;
    private LoopView mLoopViewCity;
    private TextView mTextViewConfirm;
    private TextView mTextViewCancle;
    private ProviceCityListener proviceCityListener;
    /**
     * The four selection strings start empty and are overwritten whenever a wheel is filled or
     * moved; confirm sends their current values.
     */
    private String proviceName="";
    private String proviceId="";
    private String cityName = "";
    private String cityId="";
    public void setProviceCityListener(ProviceCityListener proviceCityListener) {
        this.proviceCityListener = proviceCityListener;
    }
    private Context mContext;

    public ProviceCityDialog(Context context, List<ProviceCityReponse.DataBean> proviceCityName) {
        super(context);
        mContext=context;
        proviceCityNames=proviceCityName;
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_provice_city);
    }

    @Override
    protected void initViews() {
        initWindow(1, 0.4f, Gravity.BOTTOM);
        setAnimate(R.style.animatedialog);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        mLoopViewProvice =  findViewById(R.id.provice_choose_loopview);
        mLoopViewCity =  findViewById(R.id.city_choose_loopview);

        mTextViewCancle =  findViewById(R.id.choose_cancle);
        mTextViewConfirm =  findViewById(R.id.choose_confirm);
    }

    @Override
    protected void onSetListener() {
        mTextViewCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                proviceCityListener.onCancled();
            }
        });

        mTextViewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proviceCityListener.onItemSelected(proviceName, proviceId,cityName, cityId);
            }
        });

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // With an empty list no wheel is filled and the selection stays empty. A non-empty list
        // must hold at least three entries, because the third province's cities are shown first.
        if (proviceCityNames.size()!=0){
            setLoopViewProvice(proviceCityNames);
            setLoopViewCity(proviceCityNames.get(2).getCityinfo());
        }
    }

    private void setLoopViewProvice(final List<ProviceCityReponse.DataBean> proviceNames) {
        final List<String> provice = new ArrayList<>();

        for (ProviceCityReponse.DataBean s : proviceNames)
            provice.add(s.getProvincename());

        mLoopViewProvice.setItems(provice);
        mLoopViewProvice.setNotLoop();
        // Position 2 has to match the index used for proviceName and proviceId below and for the
        // initial city list in afterOnCreate, or the wheel and the stored selection would
        // disagree.
        mLoopViewProvice.setInitPosition(2);
        mLoopViewProvice.setCurrentPosition(2);
        proviceName=proviceNames.get(2).getProvincename();
        proviceId=proviceNames.get(2).getProvincecode();
        mLoopViewProvice.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // If a lookup throws, the exception is printed and the fields keep whatever was
                // assigned before the failure.
                try {
                    proviceName=proviceNames.get(index).getProvincename();
                    proviceId=proviceNames.get(index).getProvincecode();
                    setLoopViewCity( proviceNames.get(index).getCityinfo());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Every call replaces the wheel's items and listener and resets to index 0; for example,
     * moving from a province with five cities to one with two puts both the wheel and cityName on
     * the first of the two. The list must be non-empty, since citys.get(0) is read.
     */
    private void setLoopViewCity(final List<ProviceCityReponse.DataBean.CityinfoBean> citys) {

        final List<String> cityList = new ArrayList<>();
        for (ProviceCityReponse.DataBean.CityinfoBean s : citys)
            cityList.add(s.getCityname());

        mLoopViewCity.setItems(cityList);
        mLoopViewCity.setNotLoop();
        mLoopViewCity.setInitPosition(0);
        mLoopViewCity.setCurrentPosition(0);
        cityName=citys.get(0).getCityname();
        cityId=citys.get(0).getCitycode();

        mLoopViewCity.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                try {
                    cityName = citys.get(index).getCityname();
                    cityId = citys.get(index).getCitycode();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Empty default callbacks; the caller overrides only what it needs.
     */
    public static class ProviceCityListener {

        public ProviceCityListener() {
        }
        /**
         * dialog 关闭回调
         */
        public void onCancled() {

        }

        public void onItemSelected(String provinceName,  String provinceId,String cityName, String cityId) {
        }

    }
}
