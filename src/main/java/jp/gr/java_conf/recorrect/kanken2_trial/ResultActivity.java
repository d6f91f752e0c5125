/*
 * Shows the outcome of a finished question round and moves the user's study program forward.
 * onCreate reads the current genre, day and order from SharedPreferences, counts total and
 * provisionally correct rows through DBAdapter, and turns them into a whole-number percentage.
 * That percentage is compared with the pass threshold (the wall) from the database to update judge
 * and round records, store the next day and order, and pick a message and which buttons show. A
 * progress bar animates to the score with a marker at the threshold. Every button handler ignores
 * clicks until two seconds after onCreate has finished.
 */
package jp.gr.java_conf.recorrect.kanken2_trial;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ResultActivity extends Activity {
    /***********************************************************************
	// オブジェクト宣言
	***********************************************************************/
    private SharedPreferences saveProgram;
    /**
     * Edits are only staged here; they are written by the single apply() near the end of onCreate.
     */
    private SharedPreferences.Editor editor;

    // データベース用オブジェクト
    private DBAdapter dbAdapter;

    /**
     * Day and order are stored in preferences as ints but kept here as strings, because every
     * DBAdapter query takes them in that form. All three are assigned only when the source is
     * "program".
     */
    private String genre, day, order;

    // 移行元
    private String from;

    // クリック防止用
    private static final long CLICK_DELAY = 2000L;
    // 時刻格納用
    private static long startTime;

    /***********************************************************************
	// onCreate
	***********************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        LinearLayout resultLayout = findViewById(R.id.result_view);

        // SharedPreferencesの作成
        saveProgram = getSharedPreferences (MainActivity.PREF_KEY, MODE_PRIVATE) ;
        editor = saveProgram.edit();

        // ディスプレイの値を取得
        double displayInch;
        displayInch = DisplaySizeCheck.getDisplayInch(this);

        // intentから移行元を取得
        Intent intent = getIntent();
        // The source tag must be non-null, since equals() is called on it below. It also selects
        // which database DBAdapter opens.
        from = intent.getStringExtra("FROM");

        // データベース用クラスのオブジェクト生成
        dbAdapter = new DBAdapter(this, from);
        // データベース開く
        dbAdapter.open();

        // メッセージ
        String message = "";

        // 読み込み
        if(from.equals("program")){
            genre = saveProgram.getString(MainActivity.KEY_PROGRAM_GENRE, "");
            day = Integer.toString(saveProgram.getInt(MainActivity.KEY_DAYS, 0));
            order = Integer.toString(saveProgram.getInt(MainActivity.KEY_ORDERNUM, 0));

            // 背景画像
            resultLayout.setBackgroundResource(R.mipmap.program_background);
        }


        Cursor cursor = dbAdapter.getData(day, order, genre);

        Cursor correct_cursor = dbAdapter.getProvisionalCorrect(day, order, genre);

        // Integer arithmetic truncates: 7 correct out of 9 gives 700 / 9 = 77. The total must be
        // at least one, or the division throws ArithmeticException.
        int score = correct_cursor.getCount()*100/cursor.getCount();


        // 成績
        TextView resultscore_label = findViewById(R.id.result_resultscore_label);
        resultscore_label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (5 * displayInch));
        resultscore_label.setTextColor(Color.BLACK);
        TextView result_score = findViewById(R.id.result_score);
        result_score.setText(correct_cursor.getCount()
                + " / "
                + cursor.getCount()
                + " 問");
        result_score.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (5 * displayInch));
        result_score.setTextColor(Color.BLACK);
        // Both cursors are closed only after their counts have been read for the score text.
        cursor.close();
        correct_cursor.close();

        // 正解率
        TextView resultPercentage_label = findViewById(R.id.result_resultpercentage_label);
        resultPercentage_label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (5 * displayInch));
        resultPercentage_label.setTextColor(Color.BLACK);
        TextView result_percentage = findViewById(R.id.result_percentage);
        result_percentage.setText(score + "%");
        result_percentage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (5 * displayInch));
        result_percentage.setTextColor(Color.BLACK);


        // ボタン
        ImageButton result_next = findViewById(R.id.result_next);
        ImageButton result_retry = findViewById(R.id.result_retry);
        ImageButton result_returnTop = findViewById(R.id.result_returntop);
        ImageButton result_return = findViewById(R.id.result_return);


        // 誤答を取得
        dbAdapter.getIncorrect(day, order, genre).close();
        // 壁の取得
        String wall_string = dbAdapter.getWall(day, order, genre);
        // The wall comes back as text and is parsed as a whole percentage; a non-numeric value
        // throws NumberFormatException.
        int wall = Integer.parseInt(wall_string);

        // Only the program path grades the round; for any other source the message stays empty and
        // no preferences change. In this path the plain return button is always hidden.
        if(from.equals("program")){
            // 戻るボタンは非表示
            result_return.setVisibility(View.GONE);

            // スコアが合格基準より上か下か
            if(score >= wall){
                // 合格基準を上回った場合
                // ジャッジを更新する
                dbAdapter.replaceJudge(day, order, genre);
                // ラウンドを解除する
                dbAdapter.unsetRound(day, order, genre);
                // 次のプログラムへ進む

                // ユーザの設定値
                int ProgramOrderCount = saveProgram.getInt(MainActivity.KEY_ORDERCOUNT, 0);
                int DayCount = saveProgram.getInt(MainActivity.KEY_DAYCOUNT, 0);

                int dayNumber = Integer.parseInt(day);
                int orderNumber = Integer.parseInt(order);

                // Orders are zero-based. With an order count of 3, passing order 1 moves to order
                // 2, but passing order 2 fails the test (3 < 3) and falls through to the day
                // check.
                if((orderNumber+1)<ProgramOrderCount){
                    // 本日のプログラムが残っている
                    // 再チャレンジを非表示に
                    result_retry.setVisibility(View.GONE);
                    result_returnTop.setVisibility(View.GONE);

                    // メッセージ
                    message="正解割合が" + wall + "%に達しました。\n"
                            + "次のプログラムに進みます。";

                    // Only the Next button stays visible, so the user goes on to the description
                    // of the following program.
                    orderNumber++;
                    // orderカウントアップ
                    editor.putInt(MainActivity.KEY_ORDERNUM, orderNumber);
                    order = Integer.toString(orderNumber);
                }else if((dayNumber+1)<DayCount){
                    // 本日のプログラムが終了し、設定日数に達していない

                    // 次へを非表示に
                    result_next.setVisibility(View.GONE);
                    // 再チャレンジを非表示に
                    result_retry.setVisibility(View.GONE);

                    // メッセージ
                    message="正解割合が" + wall + "%に達しました。\n"
                            + "本日のプログラムが終了しましたので、トップ画面に戻ります";

                    // Starting a new day resets the order to 0, and only Return to Top is left
                    // visible.
                    dayNumber++;
                    // dayカウントアップ
                    editor.putInt(MainActivity.KEY_DAYS, dayNumber);
                    // orderは0
                    editor.putInt(MainActivity.KEY_ORDERNUM, 0);

                    day = Integer.toString(dayNumber);
                    order = Integer.toString(0);

                }else{

                    // 次へを非表示に
                    result_next.setVisibility(View.GONE);
                    // 再チャレンジを非表示に
                    result_retry.setVisibility(View.GONE);

                    // メッセージ
                    message="正解割合が" + wall + "%に達しました。\n"
                            + "すべての体験版プログラムが終了しました。続きは製品版で学習いただけます。\n"
                            + "製品版の購入をご検討いただけますと幸いです。";

                    // Passing the last program of the last day wraps everything back to day 0,
                    // order 0 and clears all judge records, so the trial can be repeated.
                    editor.putInt(MainActivity.KEY_DAYS, 0);
                    editor.putInt(MainActivity.KEY_ORDERNUM, 0);

                    day = "0";
                    order = "0";

                    // ジャッジを全てリセットする
                    dbAdapter.deleteAllJudge();
                }
                // ジャンルを取得
                genre = dbAdapter.getGenre(day, order);
                // setRoundをする
                dbAdapter.setRound(day, order, genre);

            }else{
                // 合格基準を下回った場合
                // 再チャレンジはあり
                // 次へを非表示に
                result_next.setVisibility(View.GONE);
                // トップに戻るを非表示に
                result_returnTop.setVisibility(View.GONE);
                // ジャッジを更新する
                dbAdapter.replaceJudge(day, order, genre);


                message="ここでは正解割合が" + wall + "%になるまで復習を行ってください。" ;
            }

        }

        // 書き出し
        editor.apply();

        // The adapter is closed before the display work because no further queries follow.
        dbAdapter.close();

        TextView result_comment = findViewById(R.id.result_comment);
        result_comment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (3.3 * displayInch));
        result_comment.setTextColor(Color.BLACK);

        result_comment.setText(message);


        // スコアバー
        ProgressBar scoreBar = findViewById(R.id.result_scoreBar);
        // Progress runs from 0 to the score over 800 ms after a one-second delay. This assumes the
        // bar's maximum matches the 0–100 percentage scale.
        ObjectAnimator animation = ObjectAnimator.ofInt(scoreBar, "progress", 0, score);
        animation.setDuration(800); // アニメーションが終了するまでの時間
        animation.setStartDelay(1000); // アニメーションをスタートするまでの遅れ
        animation.start();

        // 合格基準の位置に線を表示
        double displayXPixel = DisplaySizeCheck.getDisplayPixel(this).x;
        ImageView scoreBarLine = findViewById(R.id.result_scoreBarLine);
        scoreBarLine.setImageResource(R.mipmap.result_scorebar_line);
        // The bar is taken to span 78% of the screen width, so the marker sits at that width times
        // wall/100. For example, a 1080 px screen with wall 80 gives 1080 × 0.78 × 0.8 ≈ 674 px.
        scoreBarLine.setX((float) ((displayXPixel*0.78)*wall/100));
        // At a 100% threshold the marker would sit at the bar's far end, so it is hidden.
        if(wall == 100) scoreBarLine.setVisibility(View.INVISIBLE);

        // The timestamp is recorded last, so the two-second click guard counts from the moment the
        // screen has finished building. It is static, so every instance of this activity shares
        // it.
        startTime = System.currentTimeMillis();
    }

    /***********************************************************************
     // もう一回ボタン　クリック
     ***********************************************************************/
    public void onClickRetryButton(View view){
        // The source tag is passed on so the next question screen opens the same database and
        // settings path.
        if((System.currentTimeMillis() - startTime) > CLICK_DELAY){
            Intent intent = new Intent(this, QuestionDisplayActivity.class);
            intent.putExtra("FROM", from);
            startActivity(intent);
            finish();
        }
    }

    /***********************************************************************
     // 次へボタン　クリック
     ***********************************************************************/
    public void onClickNextButton(View view){
        // The next program has already been written to preferences in onCreate, so no extras are
        // needed.
        if((System.currentTimeMillis() - startTime) > CLICK_DELAY){
            // ProgramDescriptionActivityへ戻る
            Intent intent = new Intent(this, ProgramDescriptionActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /***********************************************************************
     // トップに戻るボタン　クリック
     ***********************************************************************/
    public void onClickReturnTopButton(View view){
        if((System.currentTimeMillis() - startTime) > CLICK_DELAY){
            // MainActivityへ戻る
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /***********************************************************************
     // 戻るボタンを無効化
     ***********************************************************************/
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of Back is consumed, so Back cannot leave this screen before the day
        // and order changes are shown. All other keys and actions go through normally.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
