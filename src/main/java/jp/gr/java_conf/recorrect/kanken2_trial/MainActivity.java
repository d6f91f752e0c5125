/*
 * Launch screen that sets up saved state and offers navigation to other screens. onCreate disables
 * both start buttons, sizes the description text from the screen size in inches, and asks for
 * overlay permission. It then runs CreateDB on a first launch, or once more with CreateDB.UPDATE
 * for installs that lack the KEY_UPDATE1_0_2 flag, recording flags in the PREF_KEY preferences. If
 * permission is still missing after the settings screen returns, startOverrayCheck and
 * onActivityResult reopen it. The Back key is swallowed, so this screen cannot be left with it.
 */
package jp.gr.java_conf.recorrect.kanken2_trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {
    /**
     * Key names inside the PREF_KEY preferences file, shared with other screens;
     * ProgramDescriptionActivity reads KEY_DAYS and KEY_ORDERNUM and writes KEY_ORDERCOUNT and
     * KEY_PROGRAM_GENRE, so changing a string loses data saved under the old name.
     */
    public static final String KEY_CREATEDB = "CreateDB";
    public static final String KEY_PROGRAM_GENRE = "ProgramGenre";
    public static final String KEY_GENRE_GENRE = "GenreGenre";
    public static final String KEY_DAYS = "Days";
    public static final String KEY_FIRSTDESCRIPTION = "FirstDescription";
    public static final String KEY_ORDERNUM = "ProgramOrderNum";
    public static final String KEY_ORDERCOUNT = "ProgramOrderCount";
    public static final String KEY_DAYCOUNT = "DayCount";
    public static final String KEY_TEST_ORDERNUM = "TestOrderNum";
    public static final String KEY_TEST_GENRE = "TestGenre";
    public static final String KEY_20160926UPDATEDB = "20160926UPDATEDB";

    public static final String KEY_UPDATE1_0_2 = "KEY_UPDATE1_0_2";

    public static final String PREF_KEY = "SaveKanken2nd";

    /**
     * Eleven genre constants from QuestionData in a fixed order; any code that indexes into this
     * array relies on that order.
     */
    public static final String[] allGenre = {
            QuestionData.YOMI,
            QuestionData.BUSYU,
            QuestionData.JYUKUGOKOUSEI,
            QuestionData.YOJIJYUKUGO_KAKI,
            QuestionData.YOJIJYUKUGO_IMI,
            QuestionData.TAIGIGO,
            QuestionData.RUIGIGO,
            QuestionData.DOUONDOUKUNIJI,
            QuestionData.GOJITEISEI,
            QuestionData.OKURIGANA,
            QuestionData.KAKITORI,
    };

    /**
     * Created in onCreate and used only there; both write blocks share this one editor.
     */
    private SharedPreferences.Editor editor;

    /**
     * Lets onActivityResult tell the overlay settings screen's return apart from other results.
     */
    private static final int REQUEST_CODE=1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final double inch = DisplaySizeCheck.getDisplayInch(this);

        SharedPreferences pref = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
        editor = pref.edit();


        // スタートボタンは使えないようにする
        findViewById(R.id.top_startGenre).setEnabled(false);
        findViewById(R.id.top_startTest).setEnabled(false);

        TextView discription = findViewById(R.id.top_discriptionText);
        // Size in dip is the display inch count times 3.0, truncated to an int; for example, 5.2
        // inches gives 15.6, which becomes 15 dip.
        discription.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(inch * 3.0));
        discription.setTextColor(Color.BLACK);


        // オーバレイ許可確認
        startOverrayDialog();

        // DB設定
        if (!pref.getBoolean(KEY_CREATEDB,false)) {
            new CreateDB(this, 0,true).execute();

            // 最初のときだけのフラグを立てる
            editor.putBoolean(KEY_FIRSTDESCRIPTION,true);
            editor.putBoolean(KEY_UPDATE1_0_2,true);

            editor.apply();
        }

        // A fresh install skips this block, because the branch above already set KEY_UPDATE1_0_2.
        // Only installs that have the database but lack that flag run CreateDB with UPDATE. apply()
        // updates the in-memory preferences at once, so this read sees the value written above.
        if (!pref.getBoolean(KEY_UPDATE1_0_2,false)) {
            new CreateDB(this, CreateDB.UPDATE,true).execute();

            editor.putBoolean(KEY_UPDATE1_0_2,true);
            editor.apply();
        }


    }

    /**
     * Shows the dialog only when permission is missing; its single button leads into the settings
     * loop in startOverrayCheck.
     */
    private void startOverrayDialog(){
        if(!canDrawOverlays()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.alert_overray_title)
                    .setMessage(R.string.alert_overray_message)
                    .setPositiveButton(R.string.alert_overray_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startOverrayCheck();
                        }
                    })
                    .show();
        }
    }

    /**
     * i stays null once permission is granted, so nothing is launched; this is what ends the loop
     * with onActivityResult.
     */
    private void startOverrayCheck(){
        Intent i = null;

        if(!canDrawOverlays()){
            Uri uri = Uri.parse("package:" + getPackageName());
            i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
        }

        if(i!= null){
            // The toast appears each time the settings screen is opened, including every repeat
            // from onActivityResult.
            startActivityForResult(i,REQUEST_CODE);
            Toast.makeText(getApplicationContext(), "Please turn ON", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);

        if(requestCode == REQUEST_CODE){
            // Rechecks after the user comes back from settings; if permission is still off,
            // settings and the toast open again, repeating until it is granted.
            startOverrayCheck();
        }
    }

    private boolean canDrawOverlays(){
        // Settings.canDrawOverlays exists only from API level 23.
        return Settings.canDrawOverlays(MainActivity.this);
    }

    /**
     * マーケットの製品版ページを開く
     */
    public void onClickProductButton(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=jp.gr.java_conf.recorrect.kanken2"));
        startActivity(intent);
    }

    /**
     * 成功の道ボタンが押されたときの処理
     */
    public void onClickSuccessRoadButton(View v) {
        Intent i = new Intent(this,SuccessMenuActivity.class);
        startActivity(i);
    }

    /**
     * プログラム開始ボタンが押されたときの処理
     */
    public void onClickStartProgramButton(View v) {
        Intent i = new Intent(this,ProgramDescriptionActivity.class);
        // A true CALENDAR extra makes ProgramDescriptionActivity add its calendar overlay window.
        i.putExtra("CALENDAR", true);
        startActivity(i);
    }

    /*
 * 戻るキーが押されたときの処理
 */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only a Back key press (ACTION_DOWN) is consumed; the matching ACTION_UP and every other
        // key go to the default handling.
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            switch(event.getKeyCode()){
                case KeyEvent.KEYCODE_BACK:
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

}
