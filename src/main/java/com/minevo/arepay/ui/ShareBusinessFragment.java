/*
 * Share tab whose three rows open the share-code dialog, face-to-face registration or
 * CentralActivity. Every click first checks the login: with no stored member id it opens
 * LoginActivity for result with request code 100, and with auth status "0" it asks HomeTabActivity
 * to show its identity-confirmation dialog. The click then proceeds only when
 * QuickClickUtil.isFastClick() returns true, and only then does onClick dispatch by view id. The
 * share-code dialog returns an image URL, and ShowShareImgActivity opens only if the matching
 * local file has a nonzero size.
 */
package com.minevo.arepay.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.minevo.arepay.HomeTabActivity;
import com.minevo.arepay.LoginActivity;
import com.minevo.arepay.R;
import com.minevo.arepay.base.App;
import com.minevo.arepay.base.BaseFragment;
import com.minevo.arepay.ui.share.CentralActivity;
import com.minevo.arepay.ui.share.FacetofResgistActivity;
import com.minevo.arepay.ui.share.ShareCodeDialog;
import com.minevo.arepay.ui.share.ShowShareImgActivity;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.QuickClickUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;

import java.util.Objects;

public class ShareBusinessFragment extends BaseFragment {
    @Inject(R.id.llAchieve)
    LinearLayout llAchieve;
    @Inject(R.id.llFacetoface)
    LinearLayout llFacetoface;
    @Inject(R.id.llCentral)
    LinearLayout llCentral;
    private ShareCodeDialog shareCodeDialog;
    String shareImgUrl = "";
    String memberid = "";
    public static Bitmap bitmap;

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_share_business);
    }

    @Override
    protected void onSetListener() {
        llAchieve.setOnClickListener(this);
        llFacetoface.setOnClickListener(this);
        llCentral.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // Any exception while reading the login data is treated as logged out.
        try {
            memberid = SPHelper.getLoginData().getData().getMemberid();
        } catch (Exception e) {
            memberid = "";
        }
        try {
            if (CommonUtil.isEmpty(memberid)) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, 100);
                return;
            }
            if ("0".equals(SPHelper.getLoginData().getData().getAuthstatus())) {
                ((HomeTabActivity) Objects.requireNonNull(getActivity())).showConfirmIdentifyDialog();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!QuickClickUtil.isFastClick()) return;
        switch (view.getId()) {
            case R.id.llAchieve: //分享码
                showShareCodeDialog();
                break;
            case R.id.llFacetoface: //当面注册
                startActivity(new Intent(getActivity(), FacetofResgistActivity.class));
                break;
            case R.id.llCentral:
                startActivity(new Intent(getActivity(), CentralActivity.class));
                break;
        }
    }


    private void showShareCodeDialog() {
        if (shareCodeDialog == null) {
            shareCodeDialog = new ShareCodeDialog(getActivity());
        }
        shareCodeDialog.setListener(new ShareCodeDialog.Listener() {
            @Override
            public void onConfirm(String shareImgUrl) {
                super.onConfirm(shareImgUrl);
                // The URL is also kept in the fragment's field.
                ShareBusinessFragment.this.shareImgUrl = shareImgUrl;
                // The local name is the URL's last path segment with its extension removed:
                // "a/b/code.png" becomes filesDir + "/code". If there is no "." after the last
                // "/", substring throws.
                String path = App.getApp().getFilesDir() + "/"
                        + shareImgUrl.substring(shareImgUrl.lastIndexOf("/") + 1, shareImgUrl.lastIndexOf("."));
                // A size of 0 opens nothing and shows no message.
                if (CommonUtil.getFileSize(path) != 0) {
                    Intent intent = new Intent(getActivity(), ShowShareImgActivity.class);
                    intent.putExtra("imgUrl", shareImgUrl);
                    startActivity(intent);
                }
            }
        });
        shareCodeDialog.show();
    }

}
