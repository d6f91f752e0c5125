/*
 * Shows the splash layout without a title bar, then after SPLASH_DISPLAYING_TIME (1000 ms) a
 * posted Runnable opens MainActivity and finishes this screen.
 */
package jp.gr.java_conf.recorrect.kanken2_trial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

public class SplashActivity extends Activity {

	// スプラッシュ画面を表示する秒数(msec.)
	public static final int SPLASH_DISPLAYING_TIME = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// タイトル無しのウィンドウに設定
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// ウィンドウレイアウトの指定
		setContentView(R.layout.splash);

		// The Handler is created on the UI thread, so run() executes there once the delay has
		// passed.
		new Handler().postDelayed(new splashHandler(), SPLASH_DISPLAYING_TIME);
	}

	class splashHandler implements Runnable {
		public void run() {
			// スプラッシュ完了後に実行するActivityを指定します。
			Intent intent = new Intent(SplashActivity.this, MainActivity.class);
			startActivity(intent);

			// スプラッシュ画面を終了します。
			finish();
		}
	}

	/***********************************************************************
	 // 戻るボタンを無効化
	 ***********************************************************************/
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// For Back this returns false without calling super, so the Activity's default key-down
		// handling is skipped; other keys go through unchanged.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}

		// それ以外はそのまま
		return super.onKeyDown(keyCode, event);
	}
}
