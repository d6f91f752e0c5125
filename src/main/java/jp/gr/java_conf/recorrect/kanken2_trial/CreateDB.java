/*
 * Rebuilds the "program" question table in the background from the R.array.programday resource,
 * then marks the user's current step as in progress and records in shared preferences that the
 * table exists. onPreExecute can show a non-cancelable progress dialog. doInBackground clears the
 * table and inserts every question of every entry, publishing "done / total" counts that
 * onProgressUpdate writes into the dialog. onPostExecute then stores the created flag and the day
 * count and dismisses the dialog. When showDialog is false, dialog and progressText stay null, and
 * both later callbacks check for that.
 */
package jp.gr.java_conf.recorrect.kanken2_trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

/**
 * プログラムの問題データベースを作成するクラス
 *
 * R.array.programday の1項目が1プログラム：
 * 日(0から),順番(0から),ジャンル,問題ファイルの開始行,行数,合格基準(%)
 * mode が UPDATE(100)のときは1.0.2の更新として問題を作り直し、ユーザの位置はそのまま。
 */
public class CreateDB extends AsyncTask<Void, Integer, Integer> {
    /**
     * In the shown code, mode only selects which message the progress dialog shows; UPDATE picks
     * the update text.
     */
    public static final int UPDATE = 100;

    private final Activity activity;
    private final int mode;
    private final boolean showDialog;

    private AlertDialog dialog;
    private TextView progressText;

    public CreateDB(Activity activity, int mode, boolean showDialog) {
        this.activity = activity;
        this.mode = mode;
        this.showDialog = showDialog;
    }

    @Override
    protected void onPreExecute() {
        if (showDialog) {
            View view = activity.getLayoutInflater().inflate(R.layout.progress_dialog, null);
            progressText = view.findViewById(R.id.progress_text);
            dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.progressdialog_title)
                    .setMessage(mode == UPDATE ? R.string.progressdialog_message_update : R.string.progressdialog_message)
                    .setView(view)
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * @return プログラムの日数
     */
    @Override
    protected Integer doInBackground(Void... params) {
        String[] programDay = activity.getResources().getStringArray(R.array.programday);
        SharedPreferences pref = activity.getSharedPreferences(MainActivity.PREF_KEY, Activity.MODE_PRIVATE);
        int dayCount = 0;

        DBAdapter dba = new DBAdapter(activity, "program");
        dba.open();
        // Every row is removed before rebuilding, so running the task again replaces the questions
        // instead of duplicating them.
        dba.deleteAllData();
        try {
            for (int i = 0; i < programDay.length; i++) {
                // Each entry has six comma fields, for example "0,2,G,30,10,80": day 0, order 2,
                // genre G, question lines starting at 30, 10 lines, and a pass mark of 80 stored
                // as wall.
                String[] step = programDay[i].split(",");
                int day = Integer.parseInt(step[0]);
                int order = Integer.parseInt(step[1]);
                int wall = Integer.parseInt(step[5]);
                QuestionData data = new QuestionData(activity.getAssets(), step[2],
                        Integer.parseInt(step[3]), Integer.parseInt(step[4]));
                // num numbers the questions inside one entry from 0; each setQuestion call that
                // returns false adds one row, and the first true ends the entry.
                for (int num = 0; !data.setQuestion(); num++) {
                    dba.insertData(day, order, step[2], num, data.getQuestionLine(), wall);
                }
                // dayCount ends as the largest day plus one whatever the entry order, so days 0 to
                // 29 give 30.
                dayCount = Math.max(dayCount, day + 1);
                // Reports entries finished against the total, for example 3 / 90 after the third
                // entry.
                publishProgress(i + 1, programDay.length);
            }
        } catch (IOException e) {
            // An asset read failure ends the task with an unchecked exception after the table has
            // already been cleared.
            throw new RuntimeException(e);
        }

        // ユーザの現在のプログラムを実施中にする
        String day = Integer.toString(pref.getInt(MainActivity.KEY_DAYS, 0));
        String order = Integer.toString(pref.getInt(MainActivity.KEY_ORDERNUM, 0));
        // The genre is read back from the freshly rebuilt table, so this lookup must come after
        // the loop; an unset day and order default to 0.
        dba.setRound(day, order, dba.getGenre(day, order));
        dba.close();
        return dayCount;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (progressText != null) {
            progressText.setText(values[0] + " / " + values[1]);
        }
    }

    @Override
    protected void onPostExecute(Integer dayCount) {
        // These preferences are written only when doInBackground returned normally, so
        // KEY_CREATEDB becomes true only after a complete rebuild.
        activity.getSharedPreferences(MainActivity.PREF_KEY, Activity.MODE_PRIVATE).edit()
                .putBoolean(MainActivity.KEY_CREATEDB, true)
                .putInt(MainActivity.KEY_DAYCOUNT, dayCount)
                .apply();
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
