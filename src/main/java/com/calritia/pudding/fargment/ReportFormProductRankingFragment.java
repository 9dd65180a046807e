/*
 * Shows product rankings in three tabs: this month, total and custom. All three children are the
 * same ProductRankingDetailFragment class, told apart only by a "type" argument and a matching tag
 * suffix. onCreateView reads the category id, wires the tab clicks and opens the month tab. Each
 * click marks one tab selected and calls setProductSelect. In one transaction, that method hides
 * every child created so far, then adds the chosen one on first use or shows it again. Because the
 * class is shared, the tags must carry the type suffix, or a lookup after recreation could not
 * tell the children apart.
 */
package com.calritia.pudding.fargment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calritia.pudding.R;

public class ReportFormProductRankingFragment extends Fragment implements View.OnClickListener {
    private TextView tv_reportFormProduct_month;
    private TextView tv_reportFormProduct_total;
    private TextView tv_reportFormProduct_custom;
    private Fragment productMonthFragment;
    private Fragment productTotalFragment;
    private Fragment productCustomFragment;
    /**
     * The root view is kept in a field so that initView can look up the tabs in it.
     */
    View view;
    private String categoryId;
    private String categoryName;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.report_form_product_ranking_fragment, container, false);
        // The id arrives under the "member_id" key but is passed to each ranking child as
        // "categoryId".
        categoryId = getArguments().getString("member_id");
        categoryName = getArguments().getString("categoryName");
        Log.i("TAG", "categoryName===" + categoryName);
        Log.i("TAG", "categoryId===" + categoryId);
        initView();
        initEvent();
        // Only the month tab is marked here, matching setProductSelect(0) below. The other tabs
        // keep their layout state.
        tv_reportFormProduct_month.setSelected(true);
        // After recreation the children are restored by the fragment manager. Looking them up by
        // class name plus the same suffix used in add stops a duplicate child from being added to
        // the container.
        if (savedInstanceState != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            // These suffixes must stay equal to both the "type" values and the tag suffixes in
            // setProductSelect, or a restored child is not found and a second copy is added.
            productMonthFragment = fm.findFragmentByTag(ProductRankingDetailFragment.class.getName() + "ThisMonth");
            productTotalFragment = fm.findFragmentByTag(ProductRankingDetailFragment.class.getName() + "Total");
            productCustomFragment = fm.findFragmentByTag(ProductRankingDetailFragment.class.getName() + "Custom");
        }
        // On a restore, index 0 hides all restored children and shows the month one. The month tab
        // is therefore visible, whichever tab was open before.
        setProductSelect(0);
        return view;
    }

    /**
     * 查找view
     */
    private void initView() {
        tv_reportFormProduct_month = (TextView) view.findViewById(R.id.tv_reportFormProduct_month);
        tv_reportFormProduct_total = (TextView) view.findViewById(R.id.tv_reportFormProduct_total);
        tv_reportFormProduct_custom = (TextView) view.findViewById(R.id.tv_reportFormProduct_custom);
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        tv_reportFormProduct_month.setOnClickListener(this);
        tv_reportFormProduct_total.setOnClickListener(this);
        tv_reportFormProduct_custom.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
            default:
                break;
        }
    }

    /**
     * 显示所选项对应的排行Fragment
     *
     * @param i 所选项的位置
     */
    private void setProductSelect(int i) {
        // 1.得到FragmentManager
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // 2.开启事务
        FragmentTransaction transaction = fm.beginTransaction();
        // 3.处理Fragment
        hideFragment(transaction);
        // A fresh bundle is built on every call but only used when a child is first created. An
        // existing child keeps its original category id and type.
        Bundle bundle = new Bundle();
        bundle.putString("categoryId", categoryId);
        // The type string is written both into the child's arguments and onto its tag. Example:
        // index 1 yields type "Total" and a tag of the class name followed by "Total".
        switch (i) {
            case 0: // 本月排行
                if (productMonthFragment == null) {
                    productMonthFragment = new ProductRankingDetailFragment();
                    // "type" is put after categoryId, so each new child's bundle carries both
                    // keys.
                    bundle.putString("type", "ThisMonth");
                    productMonthFragment.setArguments(bundle);
                    // The container id here is fl_reportFormProduct. Children are added through
                    // the activity's fragment manager.
                    transaction.add(R.id.fl_reportFormProduct, productMonthFragment, ProductRankingDetailFragment.class.getName() + "ThisMonth");
                } else {
                    // An existing child is only made visible, so it is not recreated and its data
                    // is not reloaded here.
                    transaction.show(productMonthFragment);
                }
                break;
            case 1: // 全部排行
                if (productTotalFragment == null) {
                    productTotalFragment = new ProductRankingDetailFragment();
                    bundle.putString("type", "Total");
                    productTotalFragment.setArguments(bundle);
                    transaction.add(R.id.fl_reportFormProduct, productTotalFragment, ProductRankingDetailFragment.class.getName() + "Total");
                } else {
                    transaction.show(productTotalFragment);
                }
                break;
            case 2: // 自定义
                if (productCustomFragment == null) {
                    productCustomFragment = new ProductRankingDetailFragment();
                    bundle.putString("type", "Custom");
                    productCustomFragment.setArguments(bundle);
                    transaction.add(R.id.fl_reportFormProduct, productCustomFragment, ProductRankingDetailFragment.class.getName() + "Custom");
                } else {
                    transaction.show(productCustomFragment);
                }
                break;
        }
        // commit schedules the hides and the add or show to be applied together, not at once.
        transaction.commit();
    }

    /**
     * 隐藏所有的Fragment 方便对应fragment处理
     *
     * @param transaction
     */
    private void hideFragment(FragmentTransaction transaction) {
        // Every child created so far is hidden, including the one being chosen. The show later in
        // the same transaction makes it visible again.
        if (productMonthFragment != null) {// 判断是否存在实例
            transaction.hide(productMonthFragment);
        }
        if (productTotalFragment != null) {// 判断是否存在实例
            transaction.hide(productTotalFragment);
        }
        if (productCustomFragment != null) {// 判断是否存在实例
            transaction.hide(productCustomFragment);
        }
    }

}
