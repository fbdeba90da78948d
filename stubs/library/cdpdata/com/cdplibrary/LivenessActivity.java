// Stand-in for the CDP data SDK's face-liveness screen (not served by any registry). It takes no camera picture:
// "开始检测" makes a plain photo, keeps it for IntentUtils.getBimmapFromPath() and returns RESULT_OK;
// Back returns RESULT_CANCELED.
package library.cdpdata.com.cdplibrary;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

import library.cdpdata.com.cdplibrary.util.IntentUtils;

public class LivenessActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.WHITE);
        TextView tip = new TextView(this);
        tip.setText("请正对屏幕，保持光线充足");
        tip.setTextColor(Color.DKGRAY);
        tip.setGravity(Gravity.CENTER);
        root.addView(tip);
        Button start = new Button(this);
        start.setText("开始检测");
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each press saves the same fixed drawing, not a camera frame. If writing it
                    // fails, finish() still runs without RESULT_OK, so the caller gets
                    // RESULT_CANCELED as after Back.
                    IntentUtils.saveBitmap(LivenessActivity.this, makePhoto());
                    setResult(RESULT_OK);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
        root.addView(start);
        setContentView(root);
    }

    /** A plain drawn face. */
    private static Bitmap makePhoto() {
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.LTGRAY);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xfff1c27d);
        canvas.drawOval(120, 140, 360, 460, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(190, 270, 16, paint);
        canvas.drawCircle(290, 270, 16, paint);
        canvas.drawRect(200, 380, 280, 392, paint);
        return bitmap;
    }
}
