/*
 * Dropdown that lists the user's other shops, leaving out the current one, and reports a tap on a
 * shop or on the add-shop row to a caller-supplied listener. The constructor looks up its views,
 * then fetches the user's info through ShopHttp and builds the adapter only when the reply
 * arrives, so the list is empty until then. Unlike the other popups, showing it does not dim the
 * activity, though dismissing still resets the alpha to 1.
 */
package com.calritia.pudding.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.PopupAdapter;
import com.calritia.pudding.dataBean.ShopsMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ShopHttp;
import com.calritia.pudding.utils.JsUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddStorePopupWindow extends PopupWindow {

	private View conentView;
	private ArrayList<ShopsMsg> shopsMsgList;
	private OnMyItemClickListener listener;
	private PopupAdapter popupAdapter;
	private ListView mListview;
	private TextView tv_addstore_popup;

	@SuppressWarnings("deprecation")
	public AddStorePopupWindow(final Activity context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.add_store_popup, null);

		// Runs before getShopName, since the reply handler sets the adapter on mListview.
		initView();
		shopsMsgList = new ArrayList<>();
		getShopName(context);
		// The add-shop row gets a click handler only when CustomApp.type is "1"; for any other
		// type tapping it does nothing.
		if (CustomApp.type.equals("1")) {
			tv_addstore_popup.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onAddShopClick();
				}
			});

		}
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的View
		this.setContentView(conentView);
		// 设置弹出窗体的宽
		this.setWidth(w);
		// 设置弹出窗体的高
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 背景设为全透明
		this.setBackgroundDrawable(dw);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimationPreview);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes shopsMsgList directly, which lines up because the adapter
				// is built from that same list after filtering.
				listener.onMyItemClick(position, shopsMsgList.get(position));
			}
		});
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Resets any dimming the host applied; showPopupWindow here never lowers the alpha
				// itself.
				WindowManager.LayoutParams lp = context.getWindow()
						.getAttributes();
				lp.alpha = 1f;
				context.getWindow().setAttributes(lp);
			}
		});

	}

	private void getShopName(Context context) {
		ShopHttp.getUserInfo(new ReListener(context) {
			@Override
			public void result(int code, Object result) {
				// Only a code 0 reply is parsed; each shop's fields are read by name from the
				// shops array.
				if (code == 0) {
					JSONObject shopbody = (JSONObject) result;
					JSONArray shops = JsUtils.getjsonArrayByName("shops", shopbody);
					for (int i = 0; i < shops.length(); i++) {
						JSONObject shop = JsUtils.getJsobjectByPosition(shops, i);
						String shopname = JsUtils.getValueByName("name", shop);
						String shopid = JsUtils.getValueByName("shop_id", shop);
						String user_id = JsUtils.getValueByName("user_id", shop);
						String type = JsUtils.getValueByName("type", shop);
						String created = JsUtils.getValueByName("created", shop);
						String powers = JsUtils.getValueByName("powers", shop);
						String address = JsUtils.getValueByName("address", shop);
						String weixin = JsUtils.getValueByName("weixin", shop);
						String shop_phone = JsUtils.getValueByName("shop_phone", shop);
						String id = CustomApp.shopId;
						ShopsMsg shopsMsg = new ShopsMsg();
						// Shops whose id matches CustomApp.shopId are skipped, e.g. with shops 5
						// and 7 and current shop 5, only shop 7 is listed, at position 0.
						if (!shopid.equals(id)) {
							shopsMsg.setShopId(shopid);
							shopsMsg.setShopName(shopname);
							shopsMsg.setType(type);
							shopsMsg.setUser_id(user_id);
							shopsMsg.setCreated(created);
							shopsMsg.setPowers(powers);
							shopsMsg.setAddress(address);
							shopsMsg.setShop_phone(shop_phone);
							shopsMsg.setWeiXin(weixin);
							shopsMsgList.add(shopsMsg);
						}
					}
					// A new adapter is attached on each successful reply rather than notifying an
					// existing one.
					popupAdapter = new PopupAdapter(context, shopsMsgList);
					mListview.setAdapter(popupAdapter);
				}
				// Called for every code, after the list is built on success.
				super.result(code, result);
			}
		});
	}

	private void initView() {
		mListview = (ListView) conentView.findViewById(R.id.lv_addstorepopup);
		tv_addstore_popup = (TextView) conentView.findViewById(R.id.tv_addstore_popup);
	}

	// 显示窗口
	@SuppressWarnings("deprecation")
	public void showPopupWindow(View parent, Activity activity) {
		// 切换弹窗显示状态
		if (!this.isShowing()) {

			// Drops down directly below parent, aligned to its left edge.
			this.showAsDropDown(parent, 0, 0);
		} else {
			this.dismiss();
		}

	}

	public interface OnMyItemClickListener {
		void onMyItemClick(int position, Object object);
		void onAddShopClick();
	}

	public void setOnMyItemClickListener(OnMyItemClickListener listener) {
		this.listener = listener;
	}
}
