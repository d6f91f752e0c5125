/*
 * Shows a static description screen whose text size follows the screen diagonal, and it closes
 * only through its Return button because the back key is swallowed.
 */
package jp.gr.java_conf.recorrect.kanken2_trial;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 成功の道メニュー画面
 *
 * 表示画面：　　　　activity_successmenu.xml
 * 遷移画面：　「戻る」ボタン　→　この画面を終了
 */
public class SuccessMenuActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_successmenu);

        TextView description = findViewById(R.id.successmenu_descriptionText);
        // The size is 3 dip per inch of diagonal, so a 5-inch screen gives 15 dip.
        description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (DisplaySizeCheck.getDisplayInch(this) * 3.0));
        description.setTextColor(Color.BLACK);
    }

    /**
     * 「戻る」ボタンをクリックしたときの処理
     */
    public void onClickReturnButton(View v) {
        finish();
    }

    /*
     * 戻るキーが押されたときの処理
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key-down events are consumed, so onClickReturnButton is the only way out of this
        // screen.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
