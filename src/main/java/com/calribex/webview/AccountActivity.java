/*
 * Passes the intent's "title" extra to the inherited initWebPage and loads the "titleurl" extra
 * into what that call returns.
 */
package com.calribex.webview;

import android.os.Bundle;

/**
 * The agreement page: the title and the page (titleurl) the login screen hands over.
 */
public class AccountActivity extends XMWBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWebPage(getIntent().getStringExtra("title")).loadUrl(getIntent().getStringExtra("titleurl"));
	}
}
