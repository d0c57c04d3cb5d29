/*
 * Shows a non-cancelable dialog holding the disclaimer, an HTML page from the app's assets picked
 * by language, in a WebView two thirds of the screen tall. The constructor builds the WebView and
 * the dialog once. showDisclaimerDialog loads the page and shows the dialog one second later. The
 * agree and disagree buttons report to the listener only if one has been set.
 */
package com.ixlerio.ihome.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.ixlerio.customview.ui.CustomDialog;
import com.ixlerio.customview.ui.ScreenSize;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.util.LanguageUtil;

public class Disclaimer {

	private static final String LOCAL_ZH_CN = "disclaimer_zh_cn.html";
	private static final String LOCAL_EN = "disclaimer_en_us.html";
	/**
	 * Chosen once when the class loads, so the page language stays fixed for as long as the class
	 * is loaded.
	 */
	private static final String LOAD_URL_LANG = LanguageUtil.isEnglish() ? LOCAL_EN : LOCAL_ZH_CN;
	private static final String LOAD_URL_LOCAL = "file:///android_asset/" + LOAD_URL_LANG;

	private Context mContext;
	private WebView mWebView;
	private LinearLayout mWebViewLayout;

	private CustomDialog mDialog;

	private OnDisclaimerChooseListener mListener;

	public Disclaimer(Context context) {
		this.mContext = context;
		initUi();
		createDialog();
	}

	private void initUi() {
		mWebView = new WebView(mContext);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.setWebViewClient(new WLWebClicent());
		// The height comes from ScreenSize.screenHeight, which must already be set when this runs;
		// for example, 1920 gives 1280.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				(ScreenSize.screenHeight * 2) / 3, 1);
		mWebViewLayout = new LinearLayout(mContext);
		mWebViewLayout.addView(mWebView, lp);
		mWebViewLayout.setPadding(5, 0, 5, 0);
	}

	private void createDialog() {
		BuildDialog buildDialog = BuildDialog.getInstance();
		// The positive and negative buttons carry the agree and disagree labels;
		// setCancelable(false) below stops the back key from closing the dialog without an answer.
		mDialog = buildDialog.makeBuilder(mContext, null, mContext
				.getString(R.string.login_title_disclaimer), null, mContext
				.getString(R.string.login_btn_agree), mContext
				.getString(R.string.login_btn_disagree), null, null,
				mWebViewLayout, null, new CustomDialog.MessageListener() {

					@Override
					public void onClickPositive(int resultCode,
							DialogInterface mDialog) {
						if (mListener != null) {
							mListener.onAgreeDisclaimer();
						}
					}

					@Override
					public void onClickNeutral(int resultCode,
							DialogInterface mDialog) {

					}

					@Override
					public void onClickNegative(int resultCode,
							DialogInterface mDialog) {
						if (mListener != null) {
							mListener.onDisagreeDisclaimer();
						}
					}

				}, false).create(false, false);
		mDialog.setCancelable(false);
	}

	public void setOnDisclaimerChooseListener(OnDisclaimerChooseListener l) {
		this.mListener = l;
	}

	public void showDisclaimerDialog() {
		loadUrl(mWebView, LOAD_URL_LOCAL);
		// The dialog appears one second after loading starts, whether or not the page has
		// finished; the Handler posts on the calling thread's Looper.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mDialog.show();
			}
		}, 1000);
	}

	private void loadUrl(WebView webView, String url) {
		webView.loadUrl(url);
	}

	private class WLWebClicent extends WebViewClient {

		/**
		 * Every link opens inside this same WebView; returning true tells the WebView that the URL
		 * has been handled here.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			loadUrl(view, url);
			return true;
		}
	}

	public interface OnDisclaimerChooseListener {
		void onAgreeDisclaimer();

		void onDisagreeDisclaimer();
	}
}
