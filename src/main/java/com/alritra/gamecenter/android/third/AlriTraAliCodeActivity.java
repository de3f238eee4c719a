/*
 * Shows a payment QR code screen and watches the order while the screen is open. pay() packs the
 * code URL, price, name and order into Intent extras and starts this activity for a result with
 * REQUEST_CODE. onCreate hands a new QueryOrder to AliPayEasy.onStartQuery, and onDestroy passes
 * the same instance to onStopQuery before clearing it, so the polling lasts as long as the
 * activity. init reads the extras back, draws the QR bitmap from the URL and fills the price,
 * name, order and hint views. Back press and the return button both finish with RESULT_CANCELED.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritra.gamesdk.activity.AlriTraBaseActivity;
import com.alritra.gamesdk.util.QueryOrder;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKLog;

public class AlriTraAliCodeActivity extends AlriTraBaseActivity {

	private static final String KEY_URL = "url";
	private static final String KEY_PRICE = "price";
	private static final String KEY_NAME = "name";
    private static final String KEY_ORDER = "order";

	/**
	 * Request code passed to startActivityForResult in pay(); the calling activity matches it in
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE = 2024070801;
	private boolean initResume = true;
	private String url = null;
	private String price = null;
	private String name = null;
	private String order = null;
	private QueryOrder queryOrder;

	/**
	 * The extras written here are read back in init() under the same keys; a null price, name or
	 * order is stored as null and later shows as an empty or unchanged view.
	 */
	public static void pay(Activity aty, String codeUrl, String price, String name, String order) {
		Bundle bundle = new Bundle();
		bundle.putString(KEY_URL, codeUrl);
		bundle.putString(KEY_PRICE, price);
		bundle.putString(KEY_NAME, name);
        bundle.putString(KEY_ORDER, order);
		Intent intent = new Intent(aty, AlriTraAliCodeActivity.class);
		intent.putExtras(bundle);
		aty.startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKLog.d("AlriTraAliCodeActivity, onCreate, this:" + this);
		// Passing 0 for both animations turns off the window transition when this screen opens.
		overridePendingTransition(0, 0);
		// A fresh QueryOrder is made per activity instance, so onDestroy stops exactly the query
		// that this instance started.
		queryOrder = new QueryOrder();
		AliPayEasy.getIns().onStartQuery(this, queryOrder);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SDKLog.d("AlriTraAliCodeActivity, onDestroy, this:" + this);
		// The field is nulled after stopping so the finished query is no longer referenced by the
		// destroyed activity.
		AliPayEasy.getIns().onStopQuery(queryOrder);
		queryOrder = null;
	}

	@Override
	public void onBackPressed() {
	    setResult(Activity.RESULT_CANCELED);
	    super.onBackPressed();
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		SDKLog.i("init");
		initResume = true;

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				if (bundle.containsKey(KEY_URL)) {
					url = bundle.getString(KEY_URL);
				}
				if (bundle.containsKey(KEY_PRICE)) {
					price = bundle.getString(KEY_PRICE);
				}
				if (bundle.containsKey(KEY_NAME)) {
					name=bundle.getString(KEY_NAME);
				}
				if (bundle.containsKey(KEY_ORDER)) {
					order=bundle.getString(KEY_ORDER);
				}
			}
		}
		// With an empty or missing URL no view is filled and the return button gets no listener;
		// the screen shows only its layout defaults.
		if (!TextUtils.isEmpty(url)) {
			// Encodes the whole URL string into a 200 by 200 pixel QR bitmap, which is set on the
			// image view further down.
			Bitmap bitmap = QRCodeUtil.createQRCodeBitmap(url, 200, 200);

			ImageView iv_wxcode = (ImageView) findViewById("alritra_iv_wxcode");
			ImageView iv_return = (ImageView) findViewById("alritra_iv_return");
			TextView tv_price = (TextView) findViewById("alritra_tv_ali_scan_price");
			TextView tv_name = (TextView) findViewById("alritra_tv_ali_scan_name");
			TextView tv_order = (TextView) findViewById("alritra_tv_ali_scan_order");
			final TextView alritra_tv_ali_scan_hint = (TextView) findViewById("alritra_tv_ali_scan_hint");

			// 设置了动态价格。
			if(price != null){
				// For price "6" this builds "¥ 6"; the span over index 0 to 1 draws only the
				// currency sign at 77% of the text size.
				SpannableStringBuilder str = new SpannableStringBuilder("¥ " + price);
				str.setSpan(new RelativeSizeSpan(0.77f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_price.setText(str);
			}
			// Null name or order is shown as an empty string instead of leaving the layout text.
			tv_name.setText(name==null?"":name);
			tv_order.setText(order==null?"":order);

			// Indices 2, 3 and 4 are spaces; the image span set below covers index 3, so the icon
			// sits between single spaces.
			final SpannableStringBuilder scan_hint = new SpannableStringBuilder("请用   支付宝App扫码支付");
			try {
				// A lookup or load failure throws here and is caught below; the hint view then
				// keeps its layout text and no icon is inserted.
				final Drawable aliDrawable = getDrawable(ResourceUtil.getDrawableId(this, "sdk_ali_scan_icon"));
				// The span is set in a Runnable posted to the hint view 30 ms later, and the icon
				// is sized from that view's paint at that time.
				alritra_tv_ali_scan_hint.postDelayed(new Runnable() {
					public void run() {
						Paint.FontMetrics fm = alritra_tv_ali_scan_hint.getPaint().getFontMetrics();
						// Text height is descent minus ascent; the icon bounds become a square of
						// that size so it matches the line height.
						float fontHeight = fm.descent - fm.ascent;
						aliDrawable.setBounds(0, 0, (int)fontHeight, (int)fontHeight);
						// ImageSpan draws the drawable at its bounds, which is why the bounds are
						// set on the line before.
						scan_hint.setSpan(new ImageSpan(aliDrawable), 3, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						alritra_tv_ali_scan_hint.setText(scan_hint);
					}
				}, 30);
			} catch (Exception e) {
				e.printStackTrace();
			}

			iv_wxcode.setImageBitmap(bitmap);
			iv_return.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setResult(Activity.RESULT_CANCELED);
					AlriTraAliCodeActivity.this.finish();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDKLog.i("onResume");
	}

	@Override
	public int getContentLayoutId() {
		return getLayoutId("alritra_alicode_activity");
	}

	@Override
	protected void setupComponent() {

	}

	@Override
	protected void freeComponent() {

	}
}
