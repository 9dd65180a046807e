/*
 * Shows the product report for one category, with three period tabs. onCreate reads the category
 * id and name from the intent extras and puts the name in the header. Each period fragment is
 * created with an arguments Bundle that carries the id under "categoryId", and is added with its
 * class name as its tag. After the activity is recreated, those tags let onCreate reattach the
 * fields to the fragments the manager restored.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.fargment.ProductCustomFragment;
import com.calritia.pudding.fargment.ProductMonthFragment;
import com.calritia.pudding.fargment.ProductTotalFragment;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 报表---产品分析---产品
 */

public class ReportFromProductActivity extends FragmentActivity implements View.OnClickListener {
	
	/**
	 * Back area in the header; a click on it finishes the activity.
	 */
	private RelativeLayout rl_reportFormProduct_back;
	
	private TextView tv_reportFormProduct_title;
	/**
	 * Period tabs (month, total, custom); only their selected state changes, not their text color.
	 */
	private TextView tv_reportFormProduct_month, tv_reportFormProduct_total, tv_reportFormProduct_custom;
	
	/**
	 * These stay null until first selected, unless onCreate restores them by tag.
	 */
	private Fragment productMonthFragment;
	private Fragment productTotalFragment;
	private Fragment productCustomFragment;
	
	private String categoryName;
	/**
	 * Read from the extra keyed "member_id" and passed to each fragment under the key
	 * "categoryId".
	 */
	private String categoryId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.white_background);// 通知栏所需颜色
		}
		setContentView(R.layout.activity_report_form_product);
		
		// The starting intent must carry extras; if getExtras returns null, the next line throws a
		// NullPointerException.
		Bundle bundle = getIntent().getExtras();
		categoryId = bundle.getString("member_id");
		categoryName = bundle.getString("categoryName");
		Log.i("TAG", "categoryName===" + categoryName);
		Log.i("TAG", "categoryId===" + categoryId);
		// initView runs after the extras are read, because it puts categoryName into the title.
		initView();
		initEvent();
		
		tv_reportFormProduct_month.setSelected(true);
		// On recreation the fragment manager has already put the fragments back. Finding them by
		// tag refills the fields, so setProductSelect hides and shows them instead of adding
		// duplicates over them.
		if (savedInstanceState != null) {
			FragmentManager fm = getSupportFragmentManager();
			productMonthFragment = fm.findFragmentByTag(ProductMonthFragment.class.getName());
			productTotalFragment = fm.findFragmentByTag(ProductTotalFragment.class.getName());
			productCustomFragment = fm.findFragmentByTag(ProductCustomFragment.class.getName());
		}
		setProductSelect(0);
	}
	
	private void initView() {
		rl_reportFormProduct_back = (RelativeLayout) findViewById(R.id.rl_reportFormProduct_back);
		tv_reportFormProduct_title = (TextView) findViewById(R.id.tv_reportFormProduct_title);
		tv_reportFormProduct_month = (TextView) findViewById(R.id.tv_reportFormProduct_month);
		tv_reportFormProduct_total = (TextView) findViewById(R.id.tv_reportFormProduct_total);
		tv_reportFormProduct_custom = (TextView) findViewById(R.id.tv_reportFormProduct_custom);
	
		tv_reportFormProduct_title.setText(categoryName);
	}
	
	private void initEvent() {
		rl_reportFormProduct_back.setOnClickListener(this);
		tv_reportFormProduct_month.setOnClickListener(this);
		tv_reportFormProduct_total.setOnClickListener(this);
		tv_reportFormProduct_custom.setOnClickListener(this);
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

	/**
	 * Each period tab marks itself selected, clears the other two, and passes its index (0, 1 or
	 * 2) to setProductSelect.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_reportFormProduct_back:
			finish();
			break;
		case R.id.tv_reportFormProduct_month:
			tv_reportFormProduct_month.setSelected(true);
			tv_reportFormProduct_total.setSelected(false);
			tv_reportFormProduct_custom.setSelected(false);
			setProductSelect(0);
			break;
		case R.id.tv_reportFormProduct_total:
			tv_reportFormProduct_month.setSelected(false);
			tv_reportFormProduct_total.setSelected(true);
			tv_reportFormProduct_custom.setSelected(false);
			setProductSelect(1);
			break;
		case R.id.tv_reportFormProduct_custom:
			tv_reportFormProduct_month.setSelected(false);
			tv_reportFormProduct_total.setSelected(false);
			tv_reportFormProduct_custom.setSelected(true);
			setProductSelect(2);
			break;
		}
	}
	/**
	 * Hides all product fragments, then adds the requested one on first use or shows the cached
	 * one, all in one transaction.
	 */
	private void setProductSelect(int i) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		hideFragment(transaction);
		// The Bundle is built on every call but only attached when a fragment is newly created,
		// because arguments are set once, before the fragment is added.
		Bundle bundle = new Bundle();
		bundle.putString("categoryId", categoryId);
		switch (i) {
		case 0:	//当月
			if (productMonthFragment == null) {
				productMonthFragment = new ProductMonthFragment();
				productMonthFragment.setArguments(bundle);
				// The tag is the class name, which is the key that onCreate uses with
				// findFragmentByTag after recreation.
				transaction.add(R.id.fragment_reportFormProduct, productMonthFragment, ProductMonthFragment.class.getName());
			} else {
				transaction.show(productMonthFragment);
			}
			break;
		case 1:	//历史至今
			if (productTotalFragment == null) {
				productTotalFragment = new ProductTotalFragment();
				productTotalFragment.setArguments(bundle);
				transaction.add(R.id.fragment_reportFormProduct, productTotalFragment, ProductTotalFragment.class.getName());
			} else {
				transaction.show(productTotalFragment);
			}
			break;
		case 2:	//指定时间
			if (productCustomFragment == null) {
				productCustomFragment = new ProductCustomFragment();
				productCustomFragment.setArguments(bundle);
				transaction.add(R.id.fragment_reportFormProduct, productCustomFragment, ProductCustomFragment.class.getName());
			} else {
				transaction.show(productCustomFragment);
			}
			break;
		}
		// commit schedules the transaction rather than running it at once.
		transaction.commit();
	}
	/**
	 * Skips fields that are null, meaning fragments that were never added or restored.
	 */
	private void hideFragment(FragmentTransaction transaction) {
		if (productMonthFragment != null) {
			transaction.hide(productMonthFragment);
		}
		if (productTotalFragment != null) {
			transaction.hide(productTotalFragment);
		}
		if (productCustomFragment != null) {
			transaction.hide(productCustomFragment);
		}
	}
	
	/**
	 * The back key finishes the activity and consumes the event; other keys fall through to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
	}

}
