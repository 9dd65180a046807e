/*
 * Shows a scratch-card campaign read from CustomApp.object as a PublishMsg, either as a read-only
 * detail view (when the launching intent carries extras) or as a publish preview. initView fills a
 * ListView of prizes with a header for the card image and shop name and a footer for counts, dates
 * and shop details, and computes the win probability in detail mode. Clicks are routed through
 * onClick. Publishing serialises the same PublishMsg to JSON, sends it through ScratchCardHttp
 * and, on success, opens BannerActivity with the returned url and closes this screen.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.PublishPrizeAdapter;
import com.calritia.pudding.dataBean.PrizeMsg;
import com.calritia.pudding.dataBean.PublishMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ScratchCardHttp;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.NumberUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on its own views, so every registered button is dispatched by view id in
 * onClick.
 */
public class PublishActivity extends Activity implements View.OnClickListener {
	/**
	 * Shared loader singleton; the options built in initView and the fade-in listener are passed
	 * with each displayImage call.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private ImageView iv_publish_default;
	private TextView tv_publish_shopName;
	private TextView tv_publish_number;
	private TextView tv_publish_probability;
	private TextView tv_publish_startTime;
	private TextView tv_publish_endTime;
	private TextView tv_publish_startExchange;
	private TextView tv_publish_endExchange;
	private TextView tv_publish_shopAddress;
	private TextView tv_publish_ShopPhone;
	private TextView tv_publish_weiXin;
	private TextView tv_publish_mark;
	private TextView tv_publish_p;
	private TextView tv_publish_b;

	private PublishPrizeAdapter publishPrizeAdapter;
	private TextView tv_publish_title;
	private TextView tv_publish_check;
	private ImageView iv_publish_back;
	private ListView lv_publish;
	/**
	 * Set in onCreate before initView, which reads it without a null check.
	 */
	private PublishMsg publishMsg;
	private View header;
	private View footer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent flag and the tint manager are only applied on API 19 and above, where
		// FLAG_TRANSLUCENT_STATUS exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 透明状态栏
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// 激活状态栏
			tintManager.setStatusBarTintEnabled(true);
			// 设置状态栏颜色
			tintManager.setStatusBarTintResource(R.color.backgurangde);
		}
		setContentView(R.layout.activity_publish);
		// CustomApp.object must hold a PublishMsg before this activity starts, otherwise the cast
		// fails or initView dereferences null.
		publishMsg = (PublishMsg) CustomApp.object;
		initView();
		initEvent();
	}

	/**
	 * Binds views, picks detail or preview mode from the intent extras, then fills header, list
	 * and footer from publishMsg. Mode fields must be set before the footer text is written, since
	 * probability is computed here.
	 */
	@SuppressWarnings("deprecation")
	/**
	 * 初始化组件
	 */
	private void initView() {
		
		iv_publish_back = (ImageView) findViewById(R.id.iv_publish_back);
		tv_publish_check = (TextView) findViewById(R.id.tv_publish_check);
		tv_publish_title = (TextView) findViewById(R.id.tv_publish_title);
		lv_publish = (ListView) findViewById(R.id.lv_publish);
		
		//header
		header = LayoutInflater.from(this).inflate(R.layout.header_publish, null);
		footer = LayoutInflater.from(this).inflate(R.layout.footer_publish, null);
		
		iv_publish_default = (ImageView) header.findViewById(R.id.iv_publish_default);
		tv_publish_shopName = (TextView) header.findViewById(R.id.tv_publish_shopName);
		tv_publish_number = (TextView) footer.findViewById(R.id.tv_publish_number);
		tv_publish_probability = (TextView) footer.findViewById(R.id.tv_publish_probability);
		tv_publish_startTime = (TextView) footer.findViewById(R.id.tv_publish_startTime);
		tv_publish_endTime = (TextView) footer.findViewById(R.id.tv_publish_endTime);
		tv_publish_startExchange = (TextView) footer.findViewById(R.id.tv_publish_startExchange);
		tv_publish_endExchange = (TextView) footer.findViewById(R.id.tv_publish_endExchange);
		tv_publish_shopAddress = (TextView) footer.findViewById(R.id.tv_publish_shopAddress);
		tv_publish_ShopPhone = (TextView) footer.findViewById(R.id.tv_publish_ShopPhone);
		tv_publish_weiXin = (TextView) footer.findViewById(R.id.tv_publish_weiXin);
		tv_publish_ShopPhone = (TextView) footer.findViewById(R.id.tv_publish_ShopPhone);
		tv_publish_mark = (TextView) footer.findViewById(R.id.tv_publish_mark);
		tv_publish_b = (TextView) footer.findViewById(R.id.tv_publish_b);
		tv_publish_p = (TextView) footer.findViewById(R.id.tv_publish_p);
		// Header and footer are not selectable, and they are added before setAdapter, which older
		// ListView versions require.
		lv_publish.addFooterView(footer, null, false);
		lv_publish.addHeaderView(header, null, false);
		Bundle bundle = this.getIntent().getExtras();
		// Only the presence of extras matters here; their contents are not read.
		if (bundle != null) {// 查看
			tv_publish_check.setVisibility(View.VISIBLE);
			tv_publish_b.setVisibility(View.GONE);
			tv_publish_p.setVisibility(View.GONE);
			tv_publish_title.setText("活动详情");
			
			// Sums totalNumber over prizes with a non-null image URL, then divides by playNumber.
			// For example prizes of 5 and 15 with 400 plays give 20 / 400 * 100 = 5.0, which
			// NumberUtils.saveTwo formats.
			ArrayList<PrizeMsg> prizeMsgList = publishMsg.getPrizeMsgList();
			if (prizeMsgList != null) {
				double totalNumber = 0;
				for (int i = 0; i < prizeMsgList.size(); i++) {
					PrizeMsg prizeMsg = prizeMsgList.get(i);
					// 奖项不为空
					if (prizeMsg.getImageUrl() != null) {
						totalNumber += Double.parseDouble(prizeMsg
								.getTotalNumber());
					}
				}
				double playNumber = Double.parseDouble(publishMsg
						.getPlayNumber());
				// Either count being zero skips the division and shows a fixed zero text instead.
				if (totalNumber != 0 && playNumber != 0) {
					publishMsg.setProbability(NumberUtils
							.saveTwo(totalNumber / playNumber * 100));
				} else {
					publishMsg.setProbability("00.00%");
				}
			}
		} else {// 发布
			tv_publish_check.setVisibility(View.GONE);
			tv_publish_b.setVisibility(View.VISIBLE);
			tv_publish_p.setVisibility(View.VISIBLE);
			tv_publish_title.setText("发布预览");
		}
		publishPrizeAdapter = new PublishPrizeAdapter(
				publishMsg.getPrizeMsgList(), this);
		lv_publish.setAdapter(publishPrizeAdapter);
		// The same placeholder drawable is used while loading, for an empty URL and on failure;
		// RGB_565 halves the memory per pixel compared with ARGB_8888.
		String url = publishMsg.getScratchCardMsg().getBg_url();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.preparing)
				.showImageForEmptyUri(R.drawable.preparing)
				.showImageOnFail(R.drawable.preparing).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		imageLoader.displayImage(url, iv_publish_default, options,
				animateFirstListener);
		// The shop name comes from CustomApp, not from publishMsg.
		tv_publish_shopName.setText(CustomApp.shopName);
		tv_publish_number.setText(publishMsg.getPlayNumber() + "张");
		tv_publish_probability.setText(publishMsg.getProbability());
		// Each stored timestamp is rendered with the same date and hour pattern.
		tv_publish_startTime.setText(DataUtils.stampToDate("yyyy/MM/dd HH时",
				publishMsg.getStartTime()));
		tv_publish_endTime.setText(DataUtils.stampToDate("yyyy/MM/dd HH时",
				publishMsg.getOverTime()));
		tv_publish_startExchange.setText(DataUtils.stampToDate(
				"yyyy/MM/dd HH时", publishMsg.getCashStartTime()));
		tv_publish_endExchange.setText(DataUtils.stampToDate("yyyy/MM/dd HH时",
				publishMsg.getCashOverTime()));
		tv_publish_shopAddress.setText(publishMsg.getShopAddress());
		tv_publish_ShopPhone.setText(publishMsg.getShopPhone());
		tv_publish_weiXin.setText(publishMsg.getWeixin());
		tv_publish_mark.setText(publishMsg.getMark());
	}

	/**
	 * All four views share this activity as listener.
	 */
	private void initEvent() {
		iv_publish_back.setOnClickListener(this);
		tv_publish_b.setOnClickListener(this);
		tv_publish_p.setOnClickListener(this);
		tv_publish_check.setOnClickListener(this);
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_publish_back:
			this.finish();
			break;
		// Opens BannerActivity with the campaign url, the card image url and the card name as
		// title.
		case R.id.tv_publish_check:// 查看
			String url = publishMsg.getUrl();
			String image_url = publishMsg.getScratchCardMsg().getImage_url();
			Intent intent1 = new Intent(PublishActivity.this,
					BannerActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putString("url", url);
			bundle1.putString("image_url", image_url);
			bundle1.putString("title",
					publishMsg.getScratchCardMsg().getName());
			intent1.putExtras(bundle1);
			startActivity(intent1);
			break;
		// Same effect as the back icon: closes the preview without sending anything.
		case R.id.tv_publish_b:// 返回
			this.finish();
			break;
		case R.id.tv_publish_p:// 发布
			// A JSON error is only logged, so nothing is sent and the screen stays open.
			try {
				ScratchCardSave();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/***
	 * 
	 * 保存活动数据
	 * 
	 * @throws JSONException
	 */
	private void ScratchCardSave() throws JSONException {
		// Request body keys mirror PublishMsg fields; the shop id comes from CustomApp while the
		// other shop fields come from publishMsg.
		JSONObject publishObj = new JSONObject();
		publishObj.put("shopId", CustomApp.shopId);
		publishObj.put("scratchCardId", publishMsg.getScratchCardMsg()
				.getScratch_card_id());
		publishObj.put("playNumber", publishMsg.getPlayNumber());
		publishObj.put("startTime", publishMsg.getStartTime());
		publishObj.put("overTime", publishMsg.getOverTime());
		publishObj.put("shopName", publishMsg.getShopName());
		publishObj.put("shopAddress", publishMsg.getShopAddress());
		publishObj.put("shopPhone", publishMsg.getShopPhone());
		publishObj.put("weixin", publishMsg.getWeixin());
		publishObj.put("cashStartTime", publishMsg.getCashStartTime());
		publishObj.put("cashOverTime", publishMsg.getCashOverTime());
		publishObj.put("mark", publishMsg.getMark());

		// Unlike the probability sum, every prize is sent, including those with no image URL.
		JSONArray prizesArray = new JSONArray();
		for (int i = 0; i < publishMsg.getPrizeMsgList().size(); i++) {
			PrizeMsg prizeMsg = publishMsg.getPrizeMsgList().get(i);
			JSONObject prizeObj = new JSONObject();
			prizeObj.put("prizeName", prizeMsg.getPrizeName());
			prizeObj.put("imageUrl", prizeMsg.getImageUrl());
			prizeObj.put("totalNumber", prizeMsg.getTotalNumber());
			prizesArray.put(prizeObj);
		}
		publishObj.put("prizes", prizesArray);
		ScratchCardHttp.ScratchCardSave(PublishActivity.this, publishObj,
				new ReListener(PublishActivity.this) {
					@Override
					public void result(int code, Object object) {
						// The base ReListener handles the result first; only code 0 navigates.
						super.result(code, object);
						if (code == 0) {
							// On success the response object is expected to be the campaign url
							// string.
							String url = (String) object;
							Intent intent2 = new Intent(PublishActivity.this,
									BannerActivity.class);
							Bundle bundle2 = new Bundle();
							bundle2.putString("url", url);
							bundle2.putString("title", publishMsg
									.getScratchCardMsg().getName());
							intent2.putExtras(bundle2);
							PublishActivity.this.startActivity(intent2);
							// Finishing removes the preview so back from the banner does not
							// return to it.
							PublishActivity.this.finish();
						}
					}

				});
	}

	/**
	 * Fades an image in only the first time its URI finishes loading.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the record of shown URIs is shared by all instances and
		 * survives this activity.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A failed or empty load is not recorded, so a later successful load still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// 500 ms fade-in.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is the back key; it finishes the activity and consumes the event.
		if (keyCode == 4) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
