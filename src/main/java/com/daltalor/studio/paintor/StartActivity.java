package com.daltalor.studio.paintor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.daltalor.studio.paintorcore.paintor.PaintorActivity;

/**
 * The launcher entry: opens the painting screen on a blank canvas (ACTION_MAIN would leave it
 * unsized).
 */
public class StartActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(PaintorActivity.BLANK_ACTION).setClass(this, KaleidooPaintor.class));
		finish();
	}
}
