/*
 * Reads and writes the per-question rows behind the program screens, in the SQLite file
 * kanken2nd.db. Callers must call open before any other method and close afterwards. Most queries
 * select one step with STEP, binding day, order and genre as strings. SQLite's column affinity
 * lets those strings match the INTEGER columns. A question's mark moves from provisional (null =
 * unmarked, CORRECT, INCORRECT) into judge with replaceJudge. The round flag marks the step in
 * progress.
 */
package jp.gr.java_conf.recorrect.kanken2_trial;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 問題データベースを操作するクラス
 *
 * 1行が1問で、日・順番・ジャンル・問題文一行(data)・合格基準(wall)・判定(judge)・
 * 今回の採点(provisional)・実施中フラグ(round)を持つ。
 * 日と順番は呼び出し元が保持している文字列のまま受け取る。
 */
public class DBAdapter {
    public static final String DB_NAME = "kanken2nd.db";
    public static final int DB_VERSION = 1;

    // 判定の値
    public static final int CORRECT = 1;
    public static final int INCORRECT = 0;

    /**
     * Holds three placeholders that must be bound in the order day, order, genre.
     */
    private static final String STEP = "day = ? AND ordernum = ? AND genre = ?";

    private final String table;
    private final DBHelper dbHelper;
    private SQLiteDatabase db;

    public DBAdapter(Context context, String table) {
        this.table = table;
        this.dbHelper = new DBHelper(context);
    }

    /**
     * The table is created on the first getWritableDatabase call; with DB_VERSION at 1 the upgrade
     * hook has no case to handle.
     */
    private static class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE program (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " day INTEGER, ordernum INTEGER, genre TEXT, num INTEGER, data TEXT,"
                    + " wall INTEGER, judge INTEGER, provisional INTEGER, round INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Returns this so creation and opening can be chained, as in new DBAdapter(...).open().
     */
    public DBAdapter open() {
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * 全問題を削除する(作り直し用)
     */
    public void deleteAllData() {
        db.delete(table, null, null);
    }

    /**
     * 問題を一問追加する
     */
    public void insertData(int day, int order, String genre, int num, String data, int wall) {
        ContentValues values = new ContentValues();
        values.put("day", day);
        values.put("ordernum", order);
        values.put("genre", genre);
        values.put("num", num);
        values.put("data", data);
        values.put("wall", wall);
        db.insert(table, null, values);
    }

    /**
     * その日のプログラム数を返す
     */
    public int getOrderCount(String day) {
        // Counts distinct orders, not questions: a day holding programs 0 and 1 gives 2 whatever
        // their sizes, and a day with no rows gives 0, because COUNT still returns one row.
        Cursor cursor = db.rawQuery("SELECT COUNT(DISTINCT ordernum) FROM " + table + " WHERE day = ?",
                new String[]{day});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * プログラムのジャンルを返す
     */
    public String getGenre(String day, String order) {
        // Every row of a program carries the same genre, so the first one is enough; null when the
        // day and order have no rows.
        Cursor cursor = db.query(table, new String[]{"genre"}, "day = ? AND ordernum = ?",
                new String[]{day, order}, null, null, null, "1");
        String genre = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return genre;
    }

    /**
     * プログラムの問題をファイルの順に返す
     */
    public Cursor getData(String day, String order, String genre) {
        // Ordering by num gives the questions back in the order CreateDB read them from the file.
        return db.query(table, null, STEP, new String[]{day, order, genre}, null, null, "num");
    }

    /**
     * 今回正解にした問題を返す
     */
    public Cursor getProvisionalCorrect(String day, String order, String genre) {
        return getProvisional(day, order, genre, CORRECT);
    }

    /**
     * 今回不正解にした問題を返す
     */
    public Cursor getIncorrect(String day, String order, String genre) {
        return getProvisional(day, order, genre, INCORRECT);
    }

    /**
     * Rows whose provisional is null compare as neither 1 nor 0, so unmarked questions appear in
     * neither cursor.
     */
    private Cursor getProvisional(String day, String order, String genre, int judge) {
        return db.query(table, null, STEP + " AND provisional = ?",
                new String[]{day, order, genre, Integer.toString(judge)}, null, null, "num");
    }

    /**
     * 合格基準(%)を返す
     */
    public String getWall(String day, String order, String genre) {
        // Every row of a step was inserted with the same wall. The step is expected to have at
        // least one row, since the result of moveToFirst is not checked.
        Cursor cursor = db.query(table, new String[]{"wall"}, STEP,
                new String[]{day, order, genre}, null, null, null, "1");
        cursor.moveToFirst();
        String wall = cursor.getString(0);
        cursor.close();
        return wall;
    }

    /**
     * 一問の今回の採点を記録する(num は0から)
     */
    public void setProvisional(String day, String order, String genre, int num, boolean correct) {
        ContentValues values = new ContentValues();
        values.put("provisional", correct ? CORRECT : INCORRECT);
        // num is the 0-based position CreateDB stored, and a second mark on the same question
        // overwrites the first.
        db.update(table, values, STEP + " AND num = ?",
                new String[]{day, order, genre, Integer.toString(num)});
    }

    /**
     * 前回までの採点を消す
     */
    public void deleteProvisional(String day, String order, String genre) {
        ContentValues values = new ContentValues();
        // Resets only the marks of this step; judge values are kept.
        values.putNull("provisional");
        db.update(table, values, STEP, new String[]{day, order, genre});
    }

    /**
     * 今回の採点を判定にする
     */
    public void replaceJudge(String day, String order, String genre) {
        // The copy runs per row inside SQLite, so a question left unmarked gets a null judge.
        db.execSQL("UPDATE " + table + " SET judge = provisional WHERE " + STEP,
                new String[]{day, order, genre});
    }

    /**
     * 全ての判定を消す
     */
    public void deleteAllJudge() {
        // No selection, so every step's judge is cleared.
        ContentValues values = new ContentValues();
        values.putNull("judge");
        db.update(table, values, null, null);
    }

    /**
     * 実施中のプログラムにする
     */
    public void setRound(String day, String order, String genre) {
        updateRound(day, order, genre, 1);
    }

    /**
     * 実施中を解除する
     */
    public void unsetRound(String day, String order, String genre) {
        updateRound(day, order, genre, 0);
    }

    /**
     * Only rows of the given step change; setting one step in progress does not clear the flag of
     * another.
     */
    private void updateRound(String day, String order, String genre, int round) {
        ContentValues values = new ContentValues();
        values.put("round", round);
        db.update(table, values, STEP, new String[]{day, order, genre});
    }
}
