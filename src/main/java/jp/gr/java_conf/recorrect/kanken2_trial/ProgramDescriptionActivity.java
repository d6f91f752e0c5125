/*
 * Screen for the current program day, with an optional calendar overlay. onCreate reads the day
 * and order index from shared preferences and gets the day's genre count and next genre from the
 * "program" database. It shows that day's description string and the next genre, and saves the
 * count and genre back to preferences for later screens. When started with a true CALENDAR extra,
 * it adds a full-screen overlay window showing completed days checked and today blinking. Touching
 * the overlay, tapping a day button, leaving the screen or stopping removes the overlay.
 * disp_calendar ensures the view is removed at most once, and the static startTime gives a
 * one-second debounce shared by every path.
 */
package jp.gr.java_conf.recorrect.kanken2_trial;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * プログラムの初期表示画面
 *
 * 表示画面：　　　　activity_programdescription.xml
 *              calendar.xml
 * 遷移画面：　「戻る」ボタン　→　この画面を終了
 *           「次へ」ボタン　→　QuestionDisplayActivity
 *
 */
public class ProgramDescriptionActivity extends Activity{
    /**
     * Screen size in inches from DisplaySizeCheck, used to scale both text views.
     */
    private double inch;

    /*　カレンダー表示用　*/
    private WindowManager windowManager;
    /**
     * Non-null only when the CALENDAR extra was set; disp_calendar is true exactly while this view
     * is attached to windowManager.
     */
    private View calendar_view;
    private boolean disp_calendar = false;
    /**
     * Static, so it is shared by all instances; it is reset at the end of onCreate, so any tap
     * within one second of creation is ignored.
     */
    private static long startTime;
    /**
     * Debounce window in milliseconds.
     */
    private static final long CLICK_DELAY = 1000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programdescription);

        LayoutInflater inflater;
        WindowManager.LayoutParams param;

        this.inch = DisplaySizeCheck.getDisplayInch(this);

        SharedPreferences pref = getSharedPreferences(MainActivity.PREF_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // プログラムの経過日数と各ジャンルの順番を取得する
        // また、その次のジャンルもあらかじめ取得し保存しておく
        int day = pref.getInt(MainActivity.KEY_DAYS, 0);
        String dayString = Integer.toString(day);
        String orderString = Integer.toString(pref.getInt(MainActivity.KEY_ORDERNUM, 0));
        String nextGenre;

        // DBを操作するオブジェクトを宣言
        DBAdapter dba;

        // programDBを操作するオブジェクトを生成
        dba = new DBAdapter(this,"program");
        // The database must be opened before the two queries and closed after them; both queries
        // take the day and order as strings.
        dba.open();     // DBを開く

        // その日のジャンル数を求める
        int orderCount = dba.getOrderCount(dayString);

        // 次のジャンルをDBから取得する
        nextGenre = dba.getGenre(dayString, orderString);
        dba.close();


        // 今日の説明文をストリングリソースから取得
        String resourceName = "day_" + (day + 1);
        int id = getResources().getIdentifier(resourceName, "string", getPackageName());

        TextView description = findViewById(R.id.programDiscription_discription);
        description.setText(getResources().getString(id));
        // For example, 5.0 inches × 3.5 = 17.5, which is truncated to 17 dip.
        description.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(this.inch * 3.5));
        description.setTextColor(Color.BLACK);


        // 次のジャンル名を表示する
        TextView nextGenreText = findViewById(R.id.programDiscription_nextprogram);
        nextGenreText.setText(nextGenre);
        nextGenreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(this.inch * 6.0));
        nextGenreText.setTextColor(Color.BLACK);

        // 他の画面で利用できるようにSharedPreferenceに保存
        editor.putInt(MainActivity.KEY_ORDERCOUNT, orderCount);
        editor.putString(MainActivity.KEY_PROGRAM_GENRE, nextGenre);
        editor.apply();


        // カレンダーの表示
        if(getIntent().getBooleanExtra("CALENDAR", false)){
            this.disp_calendar = true;
            inflater = LayoutInflater.from(this);

            // Android8.0以上ではTYPE_APPLICATION_OVERLAY, それ未満ではTYPE_SYSTEM_ALERT
            int type;
            // addView with either type needs the overlay permission that MainActivity asks for.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }else{
                type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            param = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, // 幅
                    WindowManager.LayoutParams.MATCH_PARENT, // 高さ
                    type,           // Viewの種類指定
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN,		// 全画面表示
                    PixelFormat.TRANSLUCENT);   // 透過


            // 全画面レイアウトにする
            param.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
            calendar_view = inflater.inflate(R.layout.calendar, null);

            // カレンダーにタッチリスナを設定
            calendar_view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent e)
                {
                    // ACTION_MASK removes the pointer index bits. Returning true for every event
                    // consumes the gesture, so its ACTION_UP still reaches this listener.
                    switch(e.getAction() & MotionEvent.ACTION_MASK){
                        case MotionEvent.ACTION_UP:
                            // Acts only if more than 1000 ms have passed since startTime was last
                            // set; for example, an up 800 ms after creation is ignored, while one
                            // at 1200 ms removes the overlay.
                            if(System.currentTimeMillis()-startTime > CLICK_DELAY) {
                                startTime = System.currentTimeMillis();
                                if (disp_calendar) {
                                    windowManager.removeView(calendar_view);
                                    disp_calendar = false;
                                }
                            }
                            break;
                    }
                    return true;
                }
            });

            windowManager.addView(calendar_view, param);

            int _cal;
            // 達成した日までを青チェックにする
            for(_cal=0; _cal < day; _cal++){
                resourceName = "cal_" + (_cal + 1) + "_flag";
                id = getResources().getIdentifier(resourceName, "id", getPackageName());
                ImageView tmp_cal_image = calendar_view.findViewById(id);
                tmp_cal_image.setImageResource(R.mipmap.cal_check);
            }
            // カレンダーの下位ボタンにも消すためにリスナをセット
            for(_cal=0 ; _cal<30 ; _cal++){
                resourceName = "cal_" + (_cal+1);
                id = getResources().getIdentifier(resourceName,"id",getPackageName());

                ImageButton tmp_cal = calendar_view.findViewById(id);
                tmp_cal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(System.currentTimeMillis()-startTime > CLICK_DELAY) {
                            startTime = System.currentTimeMillis();
                            if (disp_calendar) {
                                windowManager.removeView(calendar_view);
                                disp_calendar = false;
                            }
                        }
                    };
                });
            }

            // 点滅させる
            resourceName = "cal_" + (day+1)+"_flag";
            int viewID = getResources().getIdentifier(resourceName, "id", getPackageName());
            ImageView flagView = calendar_view.findViewById(viewID);
            flagView.setImageResource(R.mipmap.cal_today);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.scalemotion);
            anim.setInterpolator(new CycleInterpolator(-1));
            flagView.startAnimation(anim);
        }
        // Runs whether or not the calendar was shown, so the debounce window starts from creation.
        startTime = System.currentTimeMillis();
    }

    /**
     * 「次へ」ボタンをクリックしたときの処理
     */
    public void onClickNextButton(View v) {
        Intent nextActivity = new Intent(this,QuestionDisplayActivity.class);

        nextActivity.putExtra("FROM", "program");

        startActivity(nextActivity);

        // Finishing here means onStop will also remove the overlay if it is still attached.
        finish();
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
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            switch(event.getKeyCode()){
                case KeyEvent.KEYCODE_BACK:
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }


    // この画面を終了する場合の処理（基本的にHOMEボタンを押したとき）
    @Override
    public void onUserLeaveHint(){
        // Resetting startTime here starts a fresh debounce window for the shared static.
        ProgramDescriptionActivity.startTime = System.currentTimeMillis();
        if(disp_calendar){
            windowManager.removeView(calendar_view);
            disp_calendar = false;
        }
    }

    // この画面を終了するとき(OnUserLeaveHintもかねる)の処理
    @Override
    public void onStop() {
        // The disp_calendar check prevents a second removeView after onUserLeaveHint or a tap has
        // already removed the view.
        if(disp_calendar){
            windowManager.removeView(calendar_view);
            disp_calendar = false;
        }
        super.onStop();
    }

}
