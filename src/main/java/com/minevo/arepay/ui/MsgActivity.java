/*
 * Message centre with two rows that both open NoteActivity: the system row passes msgType "1" and
 * the other row passes "2".
 */
package com.minevo.arepay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.utils.inject.Inject;

public class MsgActivity extends BaseActivity {


    @Inject(R.id.llSystem)
    LinearLayout llSystem;

    @Inject(R.id.llMormal)
    LinearLayout llMormal;

    @Override
    protected void onSetContentView() {

        setContentView(R.layout.activity_msg);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {




    }

    @Override
    protected void onSetListener() {
        llSystem.setOnClickListener(this);
        llMormal.setOnClickListener(this);




    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent = null;

        switch (v.getId()) {

            case R.id.llSystem:
                intent = new Intent(MsgActivity.this, NoteActivity.class);
                intent.putExtra("msgType","1");
                break;

            case R.id.llMormal:
                intent = new Intent(MsgActivity.this, NoteActivity.class);
                intent.putExtra("msgType","2");

                break;

            default:
                break;
        }
        // Only the two listed ids build an intent, so a click on any other view starts nothing.
        if (intent != null)
            startActivity(intent);

    }
    /**
     * The View argument is unused; this only delegates to onBackPressed.
     */
    public void back(View view) {
        onBackPressed();
    }

}
