/*
 * Lets the user pick a bank, or a branch of a given bank in a given city, and returns the pick to
 * the calling screen as an activity result. Without both "bankname" and "cityname" extras it runs
 * as type 1, where each tap on the start button asks the server for banks matching the typed
 * keyword; with both it runs as type 2, loading the city's branches once on start and filtering
 * them on the device by Chinese text or pinyin. Both modes keep the loaded rows in beans and show
 * beansTemp through BankNameAdapter, so every load or search rewrites beansTemp and then notifies
 * the adapter. A row tap puts the chosen name, plus the branch number in type 2, into the result
 * and finishes.
 */
package com.minevo.arepay.ui.identify.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.BankNameRespose;
import com.minevo.arepay.response.BranchBankNameResponse;
import com.minevo.arepay.utils.ChineseSpelling;
import com.minevo.arepay.utils.Cn2Spell;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.utils.inject.InjectUtil;
import com.minevo.arepay.widget.GridItemDecoration;
import com.minevo.refreshloadmore.BaseRecyclerAdapter;
import com.minevo.refreshloadmore.SuperRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchBankActivity extends BaseActivity {

    @Inject(R.id.bankRecycle)
    SuperRefreshRecyclerView bankRecycle;
    @Inject(R.id.etBankName)
    EditText etBankName;
    @Inject(R.id.tvBankStartBtn)
    TextView tvBankStartBtn;

    /**
     * Every row from the last load; searches only read it, so clearing the search box can restore
     * the whole list from here.
     */
    private List<BankNameRespose.DataBean.BankinfoBean> beans = new ArrayList<>();
    /**
     * The rows on screen; BankNameAdapter is built on this list, so it is cleared and refilled in
     * place rather than replaced.
     */
    private List<BankNameRespose.DataBean.BankinfoBean> beansTemp = new ArrayList<>();
    private BankNameAdapter bankNameAdapter;
    private String bankname = "";
    private String cityname = "";  //市级行政单位名称
    /**
     * 1 for the bank search, 2 for the branch list; it is set in afterOnCreate and decides what
     * the start button does, which name a row shows and which extras a tap returns.
     */
    int type = 1;

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        // Either extra can be absent and come back null, which TextUtils.isEmpty in afterOnCreate
        // treats like empty text.
        bankname = intent.getStringExtra("bankname");
        cityname = intent.getStringExtra("cityname");
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_bank_name);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The adapter must exist before getBranchInfo, whose callbacks notify it and switch the
        // empty view.
        initAdapter();
        // Branch mode needs both names; a caller that sends a bank but an empty city, for example,
        // still gets the keyword bank search.
        if (!TextUtils.isEmpty(bankname) && !TextUtils.isEmpty(cityname)) {
            type = 2;
            getBranchInfo(bankname, cityname);
        }

    }

    @Override
    protected void onSetListener() {
        tvBankStartBtn.setOnClickListener(this);
        // Only afterTextChanged acts: emptying the box puts the full list back without a tap on
        // the start button, while typing alone filters nothing.
        etBankName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    beansTemp.clear();
                    beansTemp.addAll(beans);
                    if (beansTemp.size() == 0) {
                        showEmpty();
                    } else {
                        showHasData();
                    }
                    bankNameAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tvBankStartBtn) {
            // In type 1 each tap is a server round trip with the keyword; in type 2 the branches
            // are already loaded and are only filtered.
            if (type == 1) {
                getBankName(etBankName.getText().toString().trim());
            } else if (type == 2) {
                filterData(etBankName.getText().toString().trim());
            }
        }
    }

    /**
     * Rebuilds beansTemp from beans for the query. A query starting with a Latin letter is matched
     * as pinyin, its length picking the form: one letter against the start of each pinyin word,
     * two to five letters anywhere in Cn2Spell.getPinYinHeadChar of the branch name, six or more
     * anywhere in Cn2Spell.getSelling of it. So "ab" (2) uses the head-char form and "abcdef" (6)
     * the full spelling. Any other first character sends the query through contains() and then a
     * plain substring test on the branch name.
     */
    private void filterData(String query) {
        beansTemp.clear();
        if (TextUtils.isEmpty(query)) {
            beansTemp.addAll(beans);
        } else {
            //获取首字母  并验证首字母是否为字母
            Pattern pattern = Pattern.compile("[a-zA-Z]");
            // Only the first character decides the path, so "a1" goes the pinyin way and "1a" the
            // other way.
            boolean isFirstLetter = pattern.matcher(query.substring(0, 1)).matches();
            if (isFirstLetter) {
                for (BankNameRespose.DataBean.BankinfoBean bean : beans) {
                    // A single letter matches any word of the bean's pinyin that starts with it.
                    // The bean is added once, at its first matching word, and getPinyin must not
                    // be null.
                    if (query.length() == 1) {
                        String[] words = bean.getPinyin().split(" ");
                        for (String s : words) {
                            // startsWith is case-sensitive, unlike the CASE_INSENSITIVE patterns
                            // used for longer queries, so a query of "A" does not match a word
                            // "ab".
                            if (s.startsWith(query)) {
                                beansTemp.add(bean);
                                break;
                            }
                        }
                    } else if (query.length() < 6) {
                        String spell = Cn2Spell.getPinYinHeadChar(bean.getBranchbankname());
                        // The query is matched as plain text, so "(" or "*" is no regex syntax.
                        Pattern queryPattern = Pattern.compile(query, Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
                        Matcher matcher = queryPattern.matcher(spell);
                        if (matcher.find()) {
                            beansTemp.add(bean);
                        }
                    } else {
                        // Same plain-text, case-insensitive search as the branch above, but
                        // against the full spelling of the branch name.
                        Pattern queryPattern = Pattern.compile(query, Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
                        String pinFullName = Cn2Spell.getSelling(bean.getBranchbankname());
                        Matcher matcher = queryPattern.matcher(pinFullName);
                        if (matcher.find()) {
                            beansTemp.add(bean);
                        }
                    }
                }
            } else {
                // A query starting with a non-letter, such as Chinese text or a digit, is spelled
                // out and matched through contains(), with a raw substring test on the branch name
                // as a second chance.
                ChineseSpelling chineseSpelling = ChineseSpelling.getInstance();
                boolean isAdd = false;
                for (BankNameRespose.DataBean.BankinfoBean bean : beans) {
                    isAdd = false;

                    // The query is set again for every bean, right before getSpelling, because
                    // contains() can feed the ChineseSpelling from getInstance a branch name of
                    // its own.
                    chineseSpelling.setResource(query);
                    String pinyin = chineseSpelling.getSpelling();
                    isAdd = contains(bean, pinyin);
                    if (isAdd) {
                        beansTemp.add(bean);
                        // continue keeps a bean that already matched from being added a second
                        // time by the substring test below.
                        continue;
                    }

                    // isAdd is always false here, so this reduces to a plain contains on the
                    // branch name, catching queries whose spelling did not match.
                    isAdd = isAdd || bean.getBranchbankname().contains(query);
                    if (isAdd) {
                        beansTemp.add(bean);
                    }
                }
            }
            // Switches between the empty view and the list by the match count, then redraws the
            // rows from beansTemp.
            if (beansTemp.size() == 0) {
                showEmpty();
            } else {
                showHasData();
            }
            bankNameAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Tells whether a bean's branch name matches a spelled query. Spellings shorter than six
     * characters are first searched, as plain case-insensitive text, in the bean's first-letter
     * field; if that finds nothing or is skipped, the spelling is searched in the full spelling of
     * the branch name from ChineseSpelling. So a five-character spelling can match either field, a
     * six-character one only the full spelling.
     */
    public static boolean contains(BankNameRespose.DataBean.BankinfoBean bean, String pinyin) {
        // An empty or null branch name never matches, and returning here also keeps it from
        // reaching setResource below.
        if (TextUtils.isEmpty(bean.getBranchbankname())) return false;
        boolean result = false;
        if (pinyin.length() < 6) {
            // The query is plain text in both checks; a null error on the first-letter check is
            // swallowed and falls through to the full-spelling check.
            try {
                String firstLetter = bean.getFirstLetter();
                Pattern patternFirst = Pattern.compile(pinyin, Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
                Matcher firstLetterMatcher = patternFirst.matcher(firstLetter);
                result = firstLetterMatcher.find();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!result) {
            // setResource must come before getSpelling, or the spelling would be of whatever text
            // was set last.
            ChineseSpelling chineseSpelling = ChineseSpelling.getInstance();
            chineseSpelling.setResource(bean.getBranchbankname());
            Pattern queryPattern = Pattern.compile(pinyin, Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
            String pinFullName = chineseSpelling.getSpelling();
            Matcher matcher = queryPattern.matcher(pinFullName);
            result = matcher.find();
        }
        return result;
    }

    /**
     * An empty keyword stops here with a toast and no request, leaving the current list as it is.
     */
    private void getBankName(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            showToast("请输入银行关键字");
            return;
        }
        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        // The member id comes from the stored login data and goes with the keyword on every
        // request.
        requestParam.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        requestParam.add("keyword", keyword);
        showLoading("加载中", this);
        HttpUtils.getInstance().method("GetBankInfo")
                .params(requestParam)
                .executePost("https://api.merchant.example/Api/Merchant.ashx?action=", new HttpUtils.HttpListener() {

                    @Override
                    public void onHttpSuccess(String response) {
                        super.onHttpSuccess(response);
                        dismissLoading();
                        // The response replaces both lists, so any earlier filter is dropped and
                        // every returned bank shows.
                        BankNameRespose respose = GsonUtil.GsonToBean(response, BankNameRespose.class);
                        beans.clear();
                        beans.addAll(respose.getData().getBankinfo());
                        beansTemp.clear();
                        beansTemp.addAll(respose.getData().getBankinfo());
                        bankNameAdapter.notifyDataSetChanged();
                        if (beans.size() == 0) {
                            showEmpty();
                        } else {
                            showHasData();
                        }
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        super.onException(throwable);
                        dismissLoading();
                        // A failed request shows the empty view but keeps the lists; in type 1 the
                        // next tap tries again.
                        showEmpty();
                    }
                });
    }

    /**
     * Loads the branches of the bank in the city once and turns each into a BankinfoBean, so
     * filterData and the adapter handle branches and banks with one type.
     */
    private void getBranchInfo(String bankname, String cityname) {
        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        requestParam.add("bankname", bankname);
        requestParam.add("cityname", cityname);
        showLoading("加载中", this);
        HttpUtils.getInstance().method("GetBranchBankInfo")
                .params(requestParam)
                .executePost("https://api.merchant.example/Api/Merchant.ashx?action=", new HttpUtils.HttpListener() {

                    @Override
                    public void onException(Throwable throwable) {
                        super.onException(throwable);
                        dismissLoading();
                        showEmpty();
                    }

                    @Override
                    public void onHttpSuccess(String response) {
                        super.onHttpSuccess(response);
                        dismissLoading();
                        BranchBankNameResponse branchResponse = GsonUtil.GsonToBean(response, BranchBankNameResponse.class);
                        beans.clear();
                        for (BranchBankNameResponse.DataBean.MerchantbranchinfoBean bean : branchResponse.getData().getMerchantbranchinfo()) {
                            BankNameRespose.DataBean.BankinfoBean temp = new BankNameRespose.DataBean.BankinfoBean();
                            // The bank name is left empty because in type 2 only the branch name
                            // and number are shown and returned.
                            temp.setBankname("");
                            temp.setBranchbankname(bean.getBranchbankname());
                            temp.setBranchbanknumber(bean.getBranchbanknumber());
                            StringBuilder pinyin = new StringBuilder();
                            // Spells each character of the branch name on its own and joins the
                            // parts with spaces, so a three-character name gives three
                            // space-separated words after trim, which the one-letter filter tests
                            // one by one.
                            for (char c : bean.getBranchbankname().toCharArray()) pinyin.append(Cn2Spell.getSelling(String.valueOf(c))).append(' ');
                            temp.setPinyin(pinyin.toString().trim());
                            beans.add(temp);
                        }
                        beansTemp.addAll(beans);
                        bankNameAdapter.notifyDataSetChanged();
                        if (beans.size() == 0) {
                            showEmpty();
                        } else {
                            showHasData();
                        }
                    }
                });
    }

    /**
     * Sets the list up before any data: no pull-to-refresh, no load-more, a divider decoration,
     * and the empty view until a load or search shows rows.
     */
    private void initAdapter() {
        // The adapter gets beansTemp itself, which every load and search later changes in place.
        bankNameAdapter = new BankNameAdapter(beansTemp);
        bankRecycle.init(new LinearLayoutManager(this), null, null);
        bankRecycle.setRefreshEnabled(false);
        bankRecycle.setLoadingMoreEnable(false);
        GridItemDecoration itemDecoration = new GridItemDecoration.Builder(this)
                .setHorizontalSpan(R.dimen.common_vew_column_padding)
                .setColorResource(R.color.cDEDEDE)
                .setShowLastLine(false)
                .build();
        bankRecycle.addItemDecoration(itemDecoration);
        bankRecycle.setAdapter(bankNameAdapter);
        showEmpty();

        bankNameAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes beansTemp, the filtered rows on screen, not beans.
                if (type == 1) {
                    intent.putExtra("bankName", beansTemp.get(position).getBankname());
                } else if (type == 2) {
                    // In branch mode the branch name is returned under "bankName" with its number
                    // as "bankCode"; SettleCardActivity reads both.
                    intent.putExtra("bankName", beansTemp.get(position).getBranchbankname());
                    intent.putExtra("bankCode", beansTemp.get(position).getBranchbanknumber());
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void showHasData() {
        bankRecycle.showData();
    }

    private void showEmpty() {
        // A new empty view is inflated on each call and handed to the list before it is shown.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_intellect_pay_empty, null);
        bankRecycle.setEmptyView(emptyView);
        bankRecycle.showEmpty(null);
    }


    class BankNameAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, BankNameRespose.DataBean.BankinfoBean> {

        public BankNameAdapter(List<BankNameRespose.DataBean.BankinfoBean> list) {
            super(list);
        }

        @Override
        public BaseRecyclerViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup, int viewType) {
            return new BankNameViewHolder(layoutInflater.inflate(R.layout.item_bank_name, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(BaseRecyclerViewHolder abstractHolder, int position, BankNameRespose.DataBean.BankinfoBean itemData) {
            BankNameViewHolder holder = (BankNameViewHolder) abstractHolder;
            // Type 1 rows show the bank name, type 2 rows the branch name, matching what a tap
            // returns.
            holder.tvBankName.setText(type == 1 ? itemData.getBankname() : itemData.getBranchbankname());
        }

        class BankNameViewHolder extends BaseRecyclerViewHolder {
            @Inject(R.id.tvBankName)
            TextView tvBankName;

            public BankNameViewHolder(View itemView) {
                super(itemView);
                // Fills tvBankName from the row view through its @Inject id.
                InjectUtil.injectObjectFields(this, itemView);
            }
        }
    }

    public void back(View v) {
        onBackPressed();
    }
}
