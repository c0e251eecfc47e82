/*
 * Shows one fixed products page in the layout's WebView. It keeps no state, and the back key
 * leaves it like any other activity.
 */
package com.sc.patienteducation;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.pg.dentaledtwo.R;

public class WebActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		((WebView)findViewById(R.id.webview)).loadUrl("http://media.example/patiented/products.html");
	}
}
