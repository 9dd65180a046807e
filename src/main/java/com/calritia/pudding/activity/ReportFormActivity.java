/*
 * Runs the report screen, with four analysis tabs (product, member, sale, clerk) and three period
 * tabs (this month, total to date, custom range). A click on an analysis tab sets each tab's
 * selected state and text color, makes one of four FrameLayout containers visible, and calls that
 * group's select method. Each select method opens one FragmentTransaction, hides the group's
 * existing fragments, and then either adds the requested fragment (on its first use) or shows the
 * cached one. The title field remembers the current group, so that period-tab clicks reach the
 * right select method.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.fargment.CommissionFragment;
import com.calritia.pudding.fargment.MemberCustomFragment;
import com.calritia.pudding.fargment.MemberMonthFragment;
import com.calritia.pudding.fargment.MemberTotalFragment;
import com.calritia.pudding.fargment.SaleCustomFragment;
import com.calritia.pudding.fargment.SaleMonthFragment;
import com.calritia.pudding.fargment.SaleTotalFragment;
import com.calritia.pudding.fargment.TheCustomFragment;
import com.calritia.pudding.fargment.TheTotalFragment;
import com.calritia.pudding.fargment.ThisMonthFragment;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 报表界面
 */
public class ReportFormActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Back area in the header; a click on it finishes the activity, just as the hardware back key
	 * does in onKeyDown.
	 */
	private RelativeLayout rl_addclerk_back;
	
	/**
	 * Period tabs; the chosen one gets blackText color and the other two light_gray.
	 */
	private TextView tv_reportForm_month, tv_reportForm_total, tv_reportForm_custom;
	/**
	 * One container per analysis group; an analysis-tab click leaves exactly one of these four
	 * visible.
	 */
	private FrameLayout fragment_product, fragment_member, fragment_sale, fragment_clerk;
	
	/**
	 * Current analysis group, where 0 is product, 1 is member and 2 is sale; the period-tab cases
	 * switch on it. The clerk case in onClick does not assign it, so it keeps the last of these
	 * values.
	 */
	private int title = 0;
	/**
	 * Analysis tabs; the chosen one gets white_background text and the others Orange.
	 */
	private TextView tv_reportForm_product, tv_reportForm_member, tv_reportForm_sale, tv_reportForm_clerk;
	
	// 产品分析
	private Fragment thisMonthFragment;	//当月
	/**
	 * Each fragment field stays null until its select method first adds it, and then keeps that
	 * instance so later selections only hide and show it.
	 */
	private Fragment theTotalFragment;		//历史至今
	private Fragment theCustomFragment;	//指定时间
	
	//会员分析
	private Fragment memberMonthFragment;			//当月
	private Fragment memberTotalFragment;			//历史至今
	private Fragment memberCustomFragment;		//指定时间
	//销售分析
	private Fragment saleMonthFragment;			//当月
	private Fragment saleTotalFragment;			//历史至今
	private Fragment saleCustomFragment;			//指定时间
	
	/**
	 * Holds the CommissionFragment created on the first clerk-tab click.
	 */
	private Fragment clerkFragment;
	
	/**
	 * Row that holds the period tabs; only the clerk case sets it to GONE, and the other three
	 * analysis cases make it visible again.
	 */
	private LinearLayout ll_reportForm_contain;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fragments are rebuilt on demand by the select methods, so the manager's saved copies are not restored.
		super.onCreate(null);
		// FLAG_TRANSLUCENT_STATUS exists from API 19. SystemBarTintManager then paints the
		// white_background color behind the now translucent status bar.
		if(Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.white_background);// 通知栏所需颜色
		}
		
		// The layout must be inflated before initView looks up views, and initEvent needs the
		// fields that initView fills.
		setContentView(R.layout.activity_report_form);
		initView();
		initEvent();
		
		//默认选中当月---初始化
		setProductSelect(0);

	}
	
	/**
	 * Reads the window's layout params, sets the flag bit with OR or clears it with AND-NOT, and
	 * writes the params back with setAttributes so the window applies the change.
	 */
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
	 * Looks up every view, then marks the month and product tabs as selected so the tab bar
	 * matches the setProductSelect(0) call that onCreate makes next.
	 */
	private void initView() {
		rl_addclerk_back = (RelativeLayout) findViewById(R.id.rl_addclerk_back);
		tv_reportForm_month = (TextView) findViewById(R.id.tv_reportForm_month);
		tv_reportForm_total = (TextView) findViewById(R.id.tv_reportForm_total);
		tv_reportForm_custom = (TextView) findViewById(R.id.tv_reportForm_custom);
		tv_reportForm_clerk = (TextView) findViewById(R.id.tv_reportForm_clerk);
		
		tv_reportForm_month.setSelected(true);
		tv_reportForm_month.setTextColor(getResources().getColor(R.color.blackText));
		
		fragment_product = (FrameLayout) findViewById(R.id.fragment_product);
		fragment_member = (FrameLayout) findViewById(R.id.fragment_member);
		fragment_sale = (FrameLayout) findViewById(R.id.fragment_sale);
		fragment_clerk = (FrameLayout) findViewById(R.id.fragment_clerk);
		
		tv_reportForm_product = (TextView) findViewById(R.id.tv_reportForm_product);
		tv_reportForm_member = (TextView) findViewById(R.id.tv_reportForm_member);
		tv_reportForm_sale = (TextView) findViewById(R.id.tv_reportForm_sale);
		
		ll_reportForm_contain = (LinearLayout) findViewById(R.id.ll_reportForm_contain);
		
		tv_reportForm_product.setSelected(true);
		tv_reportForm_product.setTextColor(getResources().getColor(R.color.white_background));
	}
	
	/**
	 * The back area and all seven tabs share this activity as their listener; onClick tells them
	 * apart by view id.
	 */
	private void initEvent() {
		rl_addclerk_back.setOnClickListener(this);
		tv_reportForm_month.setOnClickListener(this);
		tv_reportForm_total.setOnClickListener(this);
		tv_reportForm_custom.setOnClickListener(this);
		tv_reportForm_product.setOnClickListener(this);
		tv_reportForm_member.setOnClickListener(this);
		tv_reportForm_sale.setOnClickListener(this);
		tv_reportForm_clerk.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_addclerk_back:
			finish();
			break;
		// Product tab: the product container and its tab become active, the other three tabs and
		// containers are reset, and the period row reappears in case the clerk tab had hidden it.
		case R.id.tv_reportForm_product:
			ll_reportForm_contain.setVisibility(View.VISIBLE);
			tv_reportForm_product.setSelected(true);
			tv_reportForm_member.setSelected(false);
			tv_reportForm_sale.setSelected(false);
			fragment_product.setVisibility(View.VISIBLE);
			fragment_member.setVisibility(View.GONE);
			fragment_sale.setVisibility(View.GONE);
			tv_reportForm_product.setTextColor(getResources().getColor(R.color.white_background));
			tv_reportForm_member.setTextColor(getResources().getColor(R.color.Orange));
			tv_reportForm_sale.setTextColor(getResources().getColor(R.color.Orange));
			
			tv_reportForm_clerk.setSelected(false);
			fragment_clerk.setVisibility(View.GONE);
			tv_reportForm_clerk.setTextColor(getResources().getColor(R.color.Orange));
			
			// title must be set before any later period click so that those clicks reach
			// setProductSelect. changeTitle then resets the period tabs to month, which matches
			// the index 0 fragment just shown.
			title = 0;
			setProductSelect(0);
			changeTitle();
			break;
		case R.id.tv_reportForm_member:
			ll_reportForm_contain.setVisibility(View.VISIBLE);
			tv_reportForm_product.setSelected(false);
			tv_reportForm_member.setSelected(true);
			tv_reportForm_sale.setSelected(false);
			fragment_product.setVisibility(View.GONE);
			fragment_member.setVisibility(View.VISIBLE);
			fragment_sale.setVisibility(View.GONE);
			tv_reportForm_product.setTextColor(getResources().getColor(R.color.Orange));
			tv_reportForm_member.setTextColor(getResources().getColor(R.color.white_background));
			tv_reportForm_sale.setTextColor(getResources().getColor(R.color.Orange));
			
			tv_reportForm_clerk.setSelected(false);
			fragment_clerk.setVisibility(View.GONE);
			tv_reportForm_clerk.setTextColor(getResources().getColor(R.color.Orange));
			
			// Same pattern for members. For example, a later click on the total tab, with title at
			// 1, calls setMemberSelect(1).
			title = 1;
			setMemberSelect(0);
			changeTitle();
			break;
		case R.id.tv_reportForm_sale:
			ll_reportForm_contain.setVisibility(View.VISIBLE);
			tv_reportForm_product.setSelected(false);
			tv_reportForm_member.setSelected(false);
			tv_reportForm_sale.setSelected(true);
			fragment_product.setVisibility(View.GONE);
			fragment_member.setVisibility(View.GONE);
			fragment_sale.setVisibility(View.VISIBLE);
			tv_reportForm_product.setTextColor(getResources().getColor(R.color.Orange));
			tv_reportForm_member.setTextColor(getResources().getColor(R.color.Orange));
			tv_reportForm_sale.setTextColor(getResources().getColor(R.color.white_background));
			
			tv_reportForm_clerk.setSelected(false);
			fragment_clerk.setVisibility(View.GONE);
			tv_reportForm_clerk.setTextColor(getResources().getColor(R.color.Orange));
			
			// Here changeTitle runs before setSaleSelect. One touches only the period tab views
			// and the other only fragments, so their order makes no difference.
			title = 2;
			changeTitle();
			setSaleSelect(0);
			break;
		// Clerk tab: every other container is hidden and the period row is gone, since
		// setClerkSelect takes no period choice.
		case R.id.tv_reportForm_clerk:	//销售人员分析
			ll_reportForm_contain.setVisibility(View.GONE);
			tv_reportForm_product.setSelected(false);
			tv_reportForm_member.setSelected(false);
			tv_reportForm_sale.setSelected(false);
			tv_reportForm_clerk.setSelected(true);
			fragment_product.setVisibility(View.GONE);
			fragment_member.setVisibility(View.GONE);
			fragment_sale.setVisibility(View.GONE);
			fragment_clerk.setVisibility(View.VISIBLE);
			tv_reportForm_product.setTextColor(getResources().getColor(R.color.Orange));
			tv_reportForm_member.setTextColor(getResources().getColor(R.color.Orange));
			tv_reportForm_sale.setTextColor(getResources().getColor(R.color.Orange));
			tv_reportForm_clerk.setTextColor(getResources().getColor(R.color.white_background));
			setClerkSelect(0);
			break;
			
		// For each period tab, the inner switch sends the period index (0 month, 1 total, 2
		// custom) to the select method of the current group. A title value outside 0 to 2 would
		// change only the tab styling.
		case R.id.tv_reportForm_month:
			tv_reportForm_month.setSelected(true);
			tv_reportForm_total.setSelected(false);
			tv_reportForm_custom.setSelected(false);
			
			switch (title) {
			case 0:
				setProductSelect(0);
				break;
			case 1:
				setMemberSelect(0);
				break;
			case 2:
				setSaleSelect(0);
				break;
			}
			
			tv_reportForm_month.setTextColor(getResources().getColor(R.color.blackText));
			tv_reportForm_total.setTextColor(getResources().getColor(R.color.light_gray));
			tv_reportForm_custom.setTextColor(getResources().getColor(R.color.light_gray));
			break;
		case R.id.tv_reportForm_total:	//历史至今
			tv_reportForm_month.setSelected(false);
			tv_reportForm_total.setSelected(true);
			tv_reportForm_custom.setSelected(false);
			tv_reportForm_month.setTextColor(getResources().getColor(R.color.light_gray));
			tv_reportForm_total.setTextColor(getResources().getColor(R.color.blackText));
			tv_reportForm_custom.setTextColor(getResources().getColor(R.color.light_gray));
			
			// For example, with title at 2 after the sale tab was chosen, this calls
			// setSaleSelect(1) and shows the SaleTotalFragment.
			switch (title) {
			case 0:
				setProductSelect(1);
				break;
			case 1:
				setMemberSelect(1);
				break;
			case 2:
				setSaleSelect(1);
				break;
			}
			
			break;
		case R.id.tv_reportForm_custom:	//指定时间
			tv_reportForm_month.setSelected(false);
			tv_reportForm_total.setSelected(false);
			tv_reportForm_custom.setSelected(true);
			tv_reportForm_month.setTextColor(getResources().getColor(R.color.light_gray));
			tv_reportForm_total.setTextColor(getResources().getColor(R.color.light_gray));
			tv_reportForm_custom.setTextColor(getResources().getColor(R.color.blackText));
			switch (title) {
			case 0:
				setProductSelect(2);
				break;
			case 1:
				setMemberSelect(2);
				break;
			case 2:
				setSaleSelect(2);
				break;
			}
			break;
			
		}
	}
	//修改上方title
	private void changeTitle() {
		// Puts the period tabs back into the month state, because every analysis-tab click loads
		// the index 0 (this month) fragment of its group.
		tv_reportForm_month.setSelected(true);
		tv_reportForm_total.setSelected(false);
		tv_reportForm_custom.setSelected(false);
		
		tv_reportForm_month.setTextColor(getResources().getColor(R.color.blackText));
		tv_reportForm_total.setTextColor(getResources().getColor(R.color.light_gray));
		tv_reportForm_custom.setTextColor(getResources().getColor(R.color.light_gray));
	}
	/**
	 * 产品分析
	 * @param i	0：当月 1：历史至今 2：指定时间
	 */
	private void setProductSelect(int i) {
		// One transaction both hides the group's fragments and adds or shows the target, so the
		// swap is applied as a single change.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();	
		
		// Hiding every existing product fragment first leaves the requested one as the only
		// visible one in fragment_product.
		hideFragment(transaction);
		
		switch (i) {
		case 0:
			// First request: create the fragment and add it to the product container, without a
			// tag. Later requests just show the instance kept in the field.
			if (thisMonthFragment == null) {
				thisMonthFragment = new ThisMonthFragment();
				transaction.add(R.id.fragment_product, thisMonthFragment);
			} else {
				transaction.show(thisMonthFragment);
			}
			break;
		case 1:
			if (theTotalFragment == null) {
				theTotalFragment = new TheTotalFragment();
				transaction.add(R.id.fragment_product, theTotalFragment);
			} else {
				transaction.show(theTotalFragment);
			}
			break;
		case 2:
			if (theCustomFragment == null) {
				theCustomFragment = new TheCustomFragment();
				transaction.add(R.id.fragment_product, theCustomFragment);
			} else {
				transaction.show(theCustomFragment);
			}
			break;
		}
		// commit schedules the transaction on the main thread rather than running it at once.
		transaction.commit();
	}
	/**
	 * 会员分析
	 * @param i	0：当月 1：历史至今 2：指定时间
	 */
	private void setMemberSelect(int i) {
		// Same add-or-show scheme as setProductSelect, using the member fragments and the
		// fragment_member container.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		hideMemberFragment(transaction);
		
		switch (i) {
		case 0:
			if (memberMonthFragment == null) {
				memberMonthFragment = new MemberMonthFragment();
				transaction.add(R.id.fragment_member, memberMonthFragment);
			} else {
				transaction.show(memberMonthFragment);
			}
			break;
		case 1:
			if (memberTotalFragment == null) {
				memberTotalFragment = new MemberTotalFragment();
				transaction.add(R.id.fragment_member, memberTotalFragment);
			} else {
				transaction.show(memberTotalFragment);
			}
			break;
		case 2:
			if (memberCustomFragment == null) {
				memberCustomFragment = new MemberCustomFragment();
				transaction.add(R.id.fragment_member, memberCustomFragment);
			} else {
				transaction.show(memberCustomFragment);
			}
			break;
		}
		transaction.commit();
	}
	/**
	 * 销售分析
	 * @param i	0：当月 1：历史至今 2：指定时间
	 */
	private void setSaleSelect(int i) {
		// Same add-or-show scheme, using the sale fragments and the fragment_sale container.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		hideSaleFragment(transaction);
		
		switch (i) {
		case 0:
			if (saleMonthFragment == null) {
				saleMonthFragment = new SaleMonthFragment();
				transaction.add(R.id.fragment_sale, saleMonthFragment);
			} else {
				transaction.show(saleMonthFragment);
			}
			break;
		case 1:
			if (saleTotalFragment == null) {
				saleTotalFragment = new SaleTotalFragment();
				transaction.add(R.id.fragment_sale, saleTotalFragment);
			} else {
				transaction.show(saleTotalFragment);
			}
			break;
		case 2:
			if (saleCustomFragment == null) {
				saleCustomFragment = new SaleCustomFragment();
				transaction.add(R.id.fragment_sale, saleCustomFragment);
			} else {
				transaction.show(saleCustomFragment);
			}
			break;
		}
		transaction.commit();	
	}
	
	/**
	 * 销售人员
	 * @param i 目前未分类
	 */
	private void setClerkSelect(int i) {
		// Only i == 0 has a case, so any other value commits a transaction that only hides the
		// sale fragments. Whether the clerk fragment can be seen also depends on fragment_clerk's
		// visibility, which onClick sets.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		hideSaleFragment(transaction);
		
		switch (i) {
		case 0:
			if (clerkFragment == null) {
				clerkFragment = new CommissionFragment();
				transaction.add(R.id.fragment_clerk, clerkFragment);
			} else {
				transaction.show(clerkFragment);
			}
			break;
		}
		transaction.commit();	
	}
	
	/**
	 * 隐藏Fragment
	 * @param transaction
	 */
	private void hideFragment(FragmentTransaction transaction) {
		// Only fragments that have been created are hidden; a field that is still null means that
		// fragment was never added.
		if (thisMonthFragment != null) {
			transaction.hide(thisMonthFragment);
		}
		if (theTotalFragment != null) {
			transaction.hide(theTotalFragment);
		}
		if (theCustomFragment != null) {
			transaction.hide(theCustomFragment);
		}
	}
	/**
	 * Member version of hideFragment, with the same null checks.
	 */
	private void hideMemberFragment(FragmentTransaction transaction) {
		if (memberMonthFragment != null) {
			transaction.hide(memberMonthFragment);
		}
		if (memberTotalFragment != null) {
			transaction.hide(memberTotalFragment);
		}
		if (memberCustomFragment != null) {
			transaction.hide(memberCustomFragment);
		}
	}
	/**
	 * Sale version of hideFragment, also called by setClerkSelect.
	 */
	private void hideSaleFragment(FragmentTransaction transaction) {
		if (saleMonthFragment != null) {
			transaction.hide(saleMonthFragment);
		}
		if (saleTotalFragment != null) {
			transaction.hide(saleTotalFragment);
		}
		if (saleCustomFragment != null) {
			transaction.hide(saleCustomFragment);
		}
	}
	
	/**
	 * The back key finishes the activity and returns true, which consumes the event; every other
	 * key goes to the default handling.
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
