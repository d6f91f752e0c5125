/*
 * Works out the real size of the default display, including any area taken by system bars, either
 * as a diagonal in inches or as a pixel size.
 */
package jp.gr.java_conf.recorrect.kanken2_trial;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 画面の大きさを求めるクラス
 */
public class DisplaySizeCheck {

    /**
     * 画面の対角線の長さ(インチ)を返す
     */
    public static double getDisplayInch(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        getDisplay(context).getRealMetrics(metrics);

        // Pixels divided by dots per inch give inches, for example 1080 / 400 = 2.7 and 1920 / 400
        // = 4.8, so the diagonal is √(2.7² + 4.8²) ≈ 5.5.
        double width = metrics.widthPixels / metrics.xdpi;
        double height = metrics.heightPixels / metrics.ydpi;
        return Math.sqrt(width * width + height * height);
    }

    /**
     * 画面の大きさ(ピクセル)を返す
     */
    public static Point getDisplayPixel(Context context) {
        Point size = new Point();
        getDisplay(context).getRealSize(size);
        return size;
    }

    private static Display getDisplay(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay();
    }
}
