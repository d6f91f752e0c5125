/*
 * Holds one genre's question lines and steps through them. A constructor fills questionText either
 * from a genre's text asset, optionally keeping only a window of lines, or from the data column of
 * every row of a Cursor; the Cursor constructor also sets the instruction statement for that
 * genre. setQuestion is then called repeatedly: each call splits the next line on tabs into the
 * question list and advances questionNum, and getQuestion, getQuestionLine and getJudge read what
 * it loaded. backQuestionNum and setQuestionNum move the position used by the next setQuestion.
 * The genre name constants are also the keys both constructors switch on.
 */
package jp.gr.java_conf.recorrect.kanken2_trial;

import android.content.res.AssetManager;
import android.database.Cursor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 各ジャンルの問題を保持するクラス
 */
public class QuestionData implements Serializable {
    public static final String YOMI = "読み";
    public static final String BUSYU = "部首";
    public static final String JYUKUGOKOUSEI = "熟語の構成";
    public static final String YOJIJYUKUGO = "四字熟語";
    public static final String YOJIJYUKUGO_KAKI = "四字熟語(書き)";
    public static final String YOJIJYUKUGO_IMI = "四字熟語(意味)";
    public static final String TAIGIGO = "対義語";
    public static final String RUIGIGO = "類義語";
    public static final String DOUONDOUKUNIJI = "同音・同訓異字";
    public static final String GOJITEISEI = "誤字訂正";
    public static final String OKURIGANA = "送り仮名";
    public static final String KAKITORI = "書き取り";

    private static final long serialVersionUID = 2679338024151945026L;

    // 入力データ
    private final ArrayList<String> questionText;
    /**
     * setQuestion reads an entry at the same index as the question only when this list is
     * non-empty.
     */
    private final ArrayList<String> judgeText;

    // その他もろもろ
    private String genre;
    private String questionLine;
    /**
     * Index of the next line setQuestion will load; right after a load it equals the 1-based
     * number of the question just loaded.
     */
    private int questionNum;

    private String statement;
    private String judge;
    /**
     * True for JYUKUGOKOUSEI, YOJIJYUKUGO_KAKI, YOJIJYUKUGO_IMI, TAIGIGO and RUIGIGO, set by
     * either constructor's switch.
     */
    private boolean wordgroup = false;

    /**
     * Fields of the current line; each setQuestion call replaces it with a new list, so a list
     * returned earlier is not changed afterwards.
     */
    private ArrayList<String> question = new ArrayList<>();


    /**
     * アセットから問題データを生成
     * lastNum が0なら全行、それ以外は firstNum 行目から lastNum 行分を読み込む
     */
    public QuestionData(AssetManager newAsset, String newGenre, int firstNum, int lastNum) throws IOException {
        InputStream inputs;
        BufferedReader buffer = null;
        String tmpLine;

        int rows = 0;

        questionText = new ArrayList<>();
        judgeText = new ArrayList<>();

        this.genre = newGenre;

        // A null AssetManager leaves both lists empty and wordgroup false, so getQuestionCount is
        // 0 and the first setQuestion returns true.
        if(newAsset == null) {
            // アセットがない場合は何も読み込まない
            return;
        }

        // 該当しないジャンルは読みの問題を使う
        String genreText = "yomi.txt";
        // inputリソースを開く
        // genreが一致すれば問題文を読み込む
        switch (newGenre) {
            case QuestionData.YOMI:
                genreText = "yomi.txt";
                break;
            case QuestionData.BUSYU:
                genreText = "busyu.txt";
                break;
            case QuestionData.JYUKUGOKOUSEI:
                genreText = "jyukugokousei.txt";
                this.wordgroup = true;
                break;
            case QuestionData.YOJIJYUKUGO_KAKI:
                genreText = "yojijyukugo_kaki.txt";
                this.wordgroup = true;
                break;
            case QuestionData.YOJIJYUKUGO_IMI:
                genreText = "yojijyukugo_imi.txt";
                this.wordgroup = true;
                break;
            case QuestionData.TAIGIGO:
                genreText = "taigigo.txt";
                this.wordgroup = true;
                break;
            case QuestionData.RUIGIGO:
                genreText = "ruigigo.txt";
                this.wordgroup = true;
                break;
            case QuestionData.DOUONDOUKUNIJI:
                genreText = "douondoukuniji.txt";
                break;
            case QuestionData.GOJITEISEI:
                genreText = "gojiteisei.txt";
                break;
            case QuestionData.OKURIGANA:
                genreText = "okurigana.txt";
                break;
            case QuestionData.KAKITORI:
                genreText = "kakitori.txt";
                break;
        }

        // YOJIJYUKUGO and any other unmatched genre keep the yomi.txt default; an IOException from
        // opening leaves the constructor before the try block.
        inputs = newAsset.open(genreText);

        try {
            buffer = new BufferedReader(new InputStreamReader(inputs, "UTF-8"));
            while ((tmpLine = buffer.readLine()) != null) {
                // rows is the 0-based line index, so firstNum counts from 1: firstNum 3 and
                // lastNum 2 keep rows 2 and 3, the third and fourth lines. lastNum 0 keeps every
                // line and ignores firstNum, and the whole file is read in either case.
                if(lastNum == 0){
                    // 全行を読み込む
                    this.questionText.add(tmpLine);
                }else {
                    // firstNum 行目から
                    // lastNum 行分だけ抽出する
                    if (firstNum - 1 <= rows && rows < (firstNum + lastNum - 1)) {
                        // questionTextに入れる
                        this.questionText.add(tmpLine);
                    }
                }
                rows++;
            }
        } finally {
            // Closing the reader also closes the asset stream beneath it, even when reading
            // throws.
            if(buffer != null)
                buffer.close();
        }

    }

    /**
     * DBに保存されていた問題データを生成
     */
    public QuestionData(Cursor cursor, String newGenre) {
        questionText = new ArrayList<>();
        judgeText = new ArrayList<>();

        this.genre = newGenre;

        // ジャンルによって問題の詳細な内容を設定する
        switch (newGenre) {
            case QuestionData.YOMI:
                this.statement = "以下の【】内の漢字の読みをひらがなで記せ。";
                break;
            case QuestionData.BUSYU:
                this.statement = "以下の漢字の部首を記せ。";
                break;
            case QuestionData.JYUKUGOKOUSEI:
                this.statement = "以下の熟語の構成のしかたを構成欄より選択し、ア～オで記せ。";
                this.wordgroup = true;
                break;
            case QuestionData.YOJIJYUKUGO_KAKI:
                this.statement = "以下の四字熟語の（）内に入る語を語群欄より選択し、漢字二字で記せ。";
                this.wordgroup = true;
                break;
            case QuestionData.YOJIJYUKUGO_IMI:
                this.statement = "以下の説明に当てはまる四字熟語を語群欄より選択し、記せ。";
                this.wordgroup = true;
                break;
            case QuestionData.TAIGIGO:
                this.statement = "以下の語の対義語を語群欄より選択し、漢字で記せ。";
                this.wordgroup = true;
                break;
            case QuestionData.RUIGIGO:
                this.statement = "以下の語の類義語を語群欄より選択し、漢字で記せ。";
                this.wordgroup = true;
                break;
            case QuestionData.DOUONDOUKUNIJI:
                this.statement = "以下の【】内のカタカナを漢字で記せ。";
                break;
            case QuestionData.GOJITEISEI:
                this.statement = "以下の文章で間違って使われている同じ読みの漢字が一字ある。誤字と正しい漢字を記せ。";
                break;
            case QuestionData.OKURIGANA:
                this.statement = "以下の【】内のカタカナを漢字一字と送り仮名（ひらがな）で記せ。";
                break;
            case QuestionData.KAKITORI:
                this.statement = "以下の【】内のカタカナを漢字で記せ。";
                break;
        }

        // Reading starts from the first question whatever the genre; a genre outside the switch
        // above, such as YOJIJYUKUGO, leaves statement null and wordgroup false.
        this.questionNum = 0;

        // DBからの読み込み
        int cursor_pos = cursor.getPosition();		// 現在のカーソル位置

        // The do-while reads the first row before any test, so the cursor must hold at least one
        // row; after that it takes the data column of each row in order.
        cursor.moveToFirst();	// 設定処理のためカーソルを最初に持ってこさせる

        do {
            this.questionText.add(cursor.getString(cursor.getColumnIndexOrThrow("data")));
        } while (cursor.moveToNext());

        // Restoring the position hands the cursor back where the caller left it.
        cursor.moveToPosition(cursor_pos);	// カーソルを戻す

    }


    /**
     * 問題を行ごとに抽出しリストに収める
     *
     * @return 全問題を読み終えていれば true
     */
    public boolean setQuestion() {
        // Cleared first, so that once all questions are used, getQuestionLine returns null and
        // getQuestion returns an empty list.
        this.questionLine = null;

        this.question = new ArrayList<>();

        // 問題文数に行数があった場合限定の処理
        if(this.questionNum < this.questionText.size()) {
            this.questionLine = questionText.get(this.questionNum);
            // When judgeText is empty, judge keeps its previous value.
            if (this.judgeText.size() != 0) {
                this.judge = judgeText.get(this.questionNum);
            }

            // 問題文をリストに収める
            for (int i = 0; i < this.questionLine.split("\t").length; i++) {
                // A line "a", tab, "b", tab, "c" becomes the three entries a, b and c.
                this.question.add(this.questionLine.split("\t")[i]);
            }

            // After this step questionNum points at the next line: with 10 lines, the eleventh
            // call finds questionNum 10 and returns true. Note that false means a question was
            // loaded.
            this.questionNum++;

            // 問題を設定できた
            return false;
        }else{
            // 全問題を読み終えた
            return true;
        }
    }

    /**
     * クイズ数を返す
     */
    public int getQuestionCount(){
        // Counts all loaded lines, not the questions still left to show.
        return questionText.size();
    }

    /**
     *　前の問題に返す
     */
    public void backQuestionNum(){
        // Steps back two because setQuestion has already moved past the current question: from 5
        // (index 4 shown) it becomes 3, and the next setQuestion reloads index 3. The result is a
        // valid index only when questionNum was at least 2.
        this.questionNum -= 2;
    }

    /**
     * ジャンルを返す
     */
    public String getGenre() {
        return genre;
    }

    /**
     * 判定文を返す
     */
    public String getJudge() {
        return judge;
    }

    /**
     * 問題を返す
     */
    public ArrayList<String> getQuestion() {
        return question;
    }

    /**
     * 問題文一行を返す
     */
    public String getQuestionLine() {
        return this.questionLine;
    }

    /**
     * 問題番号を返す
     */
    public int getQuestionNum() {
        // Equals the number of questions loaded so far, which is the 1-based number of the current
        // one.
        return questionNum;
    }

    /**
     * 問題文を返す
     */
    public String getStatement() {
        return statement;
    }

    /**
     * 語群設定の有無を返す
     */
    public boolean getWordgroupFlag() {

        return wordgroup;
    }

    /**
     * 問題番号設定
     */
    public void setQuestionNum(int newQuestionNum) {
        // No range check is made; setQuestion returns true for any value at or beyond
        // getQuestionCount.
        this.questionNum = newQuestionNum;
    }

}
