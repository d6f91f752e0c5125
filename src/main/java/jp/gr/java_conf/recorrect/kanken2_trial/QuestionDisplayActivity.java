/*
 * Shows the questions of the user's current step one at a time, read from the table named by the
 * "FROM" extra. The user can reveal the answer, mark it right or wrong, step back and write on a
 * handwriting pad, and ResultActivity opens after the last question. onCreate takes day, order and
 * genre from preferences, deletes earlier provisional marks and builds a QuestionData.
 * nextQuestion advances that QuestionData and refreshes the views, while judge stores each mark
 * before advancing. The drawing bitmap is created on the first touch and is shared by the touch
 * listener and the clear button. The back key is swallowed, so the screen closes only through the
 * interrupt dialog or the results.
 */
package jp.gr.java_conf.recorrect.kanken2_trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 問題を一問ずつ出す画面
 *
 * 表示画面：　　　　activity_questiondisplay.xml
 * 遷移画面：　最後の問題の後　→　ResultActivity
 *           「中断」ボタン　→　この画面を終了
 */
public class QuestionDisplayActivity extends Activity {
    /**
     * The shown code treats getQuestionNum as the 1-based current position: it is displayed as is
     * and stored minus one.
     */
    private QuestionData questionData;
    /**
     * from is the table name given to every DBAdapter here, and it is passed on to ResultActivity.
     */
    private String from, genre, day, order;

    private TextView questionText, progressText, wordgroupText, answerText, commentaryText;

    /*　手書き用　*/
    private ImageView drawField;
    private Bitmap drawBitmap;
    private Canvas drawCanvas;
    private final Paint paint = new Paint();
    /**
     * The last touch point, which becomes the start of the next line segment.
     */
    private float lastX, lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questiondisplay);

        // Text sizes scale with the screen diagonal; a 5-inch screen gives (int) 17.5 = 17 dip for
        // body text and 25 dip for the question.
        double inch = DisplaySizeCheck.getDisplayInch(this);

        SharedPreferences pref = getSharedPreferences(MainActivity.PREF_KEY, MODE_PRIVATE);
        genre = pref.getString(MainActivity.KEY_PROGRAM_GENRE, "");
        day = Integer.toString(pref.getInt(MainActivity.KEY_DAYS, 0));
        order = Integer.toString(pref.getInt(MainActivity.KEY_ORDERNUM, 0));
        from = getIntent().getStringExtra("FROM");

        // 前回の採点を消し、問題を読み込む
        DBAdapter dba = new DBAdapter(this, from);
        dba.open();
        // Deleting provisional marks first means that rerunning a step after an interruption
        // starts with no old marks.
        dba.deleteProvisional(day, order, genre);
        Cursor cursor = dba.getData(day, order, genre);
        questionData = new QuestionData(cursor, genre);
        // The cursor and the adapter are closed as soon as QuestionData is built; later reads go
        // through questionData.
        cursor.close();
        dba.close();

        TextView statement = findViewById(R.id.program_statement);
        statement.setText(questionData.getStatement());
        questionText = findViewById(R.id.program_questionText);
        progressText = findViewById(R.id.program_progress);
        wordgroupText = findViewById(R.id.program_wordgroup);
        answerText = findViewById(R.id.program_answerText);
        commentaryText = findViewById(R.id.program_commentaryText);
        drawField = findViewById(R.id.program_drawField);

        TextView[] texts = {statement, questionText, progressText, wordgroupText, answerText, commentaryText};
        for (TextView text : texts) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 3.5));
            text.setTextColor(Color.BLACK);
        }
        questionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 5.0));

        // 語群：熟語の構成は構成欄、その他は語群欄、語群のないジャンルは非表示
        boolean kousei = genre.equals(QuestionData.JYUKUGOKOUSEI);
        findViewById(R.id.question_kousei_title).setVisibility(
                questionData.getWordgroupFlag() && kousei ? View.VISIBLE : View.GONE);
        findViewById(R.id.question_gogun_title).setVisibility(
                questionData.getWordgroupFlag() && !kousei ? View.VISIBLE : View.GONE);
        findViewById(R.id.program_wordgroup_scroll).setVisibility(
                questionData.getWordgroupFlag() ? View.VISIBLE : View.GONE);
        if (kousei) {
            wordgroupText.setText(R.string.jyukugokousei_kousei);
        }

        // These paint settings are used for handwriting, and round caps make the short joined
        // segments look like one continuous stroke.
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(8);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // The first call shows question 1, or goes straight to the results if the step has no
        // questions.
        nextQuestion();
    }

    /**
     * 次の問題を表示する。全問題を終えたら結果画面へ
     */
    private void nextQuestion() {
        // A true result means no question remains; the results screen gets the same FROM, and
        // finish removes this screen from the stack.
        if (questionData.setQuestion()) {
            Intent intent = new Intent(this, ResultActivity.class);
            intent.putExtra("FROM", from);
            startActivity(intent);
            finish();
            return;
        }
        // Question fields: 0 is the text, 1 the answer, 2 the commentary and 3 the word group; the
        // size checks guard against shorter rows.
        ArrayList<String> question = questionData.getQuestion();
        questionText.setText(question.get(0));
        progressText.setText(questionData.getQuestionNum() + " / " + questionData.getQuestionCount());
        if (questionData.getWordgroupFlag() && !genre.equals(QuestionData.JYUKUGOKOUSEI) && question.size() > 3) {
            wordgroupText.setText(question.get(3));
        }
        answerText.setText("");
        commentaryText.setText("");
        // Clears the previous question's handwriting; passing null is fine because the method
        // ignores its argument.
        onClickClearDrawButton(null);
    }

    /**
     * 「解答」ボタン：答えと解説を表示する
     */
    public void onClickShowAnswerButton(View v) {
        ArrayList<String> question = questionData.getQuestion();
        answerText.setText(question.size() > 1 ? question.get(1) : "");
        commentaryText.setText(question.size() > 2 ? question.get(2) : "");
    }

    public void onClickCorrectButton(View v) {
        judge(true);
    }

    public void onClickIncorrectButton(View v) {
        judge(false);
    }

    /**
     * 表示中の問題の採点を記録して次の問題へ
     */
    private void judge(boolean correct) {
        DBAdapter dba = new DBAdapter(this, from);
        dba.open();
        // The stored index is 0-based, so while "3 / 10" is showing the mark is saved for index 2.
        dba.setProvisional(day, order, genre, questionData.getQuestionNum() - 1, correct);
        dba.close();
        nextQuestion();
    }

    /**
     * 「一問戻る」ボタン：最初の問題では何もしない
     */
    public void onClickBackOneButton(View v) {
        // The guard keeps the position from going below the first question; nextQuestion then
        // redraws and blanks the answer, commentary and handwriting.
        if (questionData.getQuestionNum() > 1) {
            questionData.backQuestionNum();
            nextQuestion();
        }
    }

    /**
     * 「書く」ボタン：手書き欄に指でなぞった線を描く
     */
    public void onClickStartDrawButton(View v) {
        // Drawing starts only after this button is pressed; pressing it again replaces the
        // listener with an equivalent one.
        drawField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                if (drawBitmap == null) {
                    // The bitmap takes the view's size at the first touch, with a minimum of 1×1
                    // because Bitmap.createBitmap rejects a zero width or height.
                    drawBitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1),
                            Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
                    drawCanvas = new Canvas(drawBitmap);
                    drawField.setImageBitmap(drawBitmap);
                }
                // Only move events draw; a down event just records the start point, so a new
                // stroke is not joined to the end of the last one.
                if (e.getAction() == MotionEvent.ACTION_MOVE) {
                    drawCanvas.drawLine(lastX, lastY, e.getX(), e.getY(), paint);
                    drawField.invalidate();
                }
                lastX = e.getX();
                lastY = e.getY();
                // Returning true consumes the down event, which is needed for the following move
                // events to reach this listener.
                return true;
            }
        });
    }

    /**
     * 「消す」ボタン：手書き欄を消す
     */
    public void onClickClearDrawButton(View v) {
        // Before the first touch there is no bitmap, so there is nothing to erase.
        if (drawBitmap != null) {
            drawBitmap.eraseColor(Color.TRANSPARENT);
            drawField.invalidate();
        }
    }

    /**
     * 「中断」ボタン：確認してトップ画面に戻る
     */
    public void onClickInterruptionButton(View v) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.alert_title)
                .setMessage(R.string.alert_program_message)
                .setPositiveButton(R.string.alert_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Marks already stored stay in the table until the next onCreate of this
                        // screen deletes them.
                        finish();
                    }
                })
                .setNegativeButton(R.string.alert_negative, null)
                .show();
    }

    /*
     * 戻るキーが押されたときの処理
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only back key-down events are consumed, so the hardware back key does nothing and every
        // other key is handled as usual.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
