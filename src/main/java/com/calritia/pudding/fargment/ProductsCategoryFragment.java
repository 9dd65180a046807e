/*
 * Inflates the small-category list layout, reads the category list from the arguments, and listens
 * for a local broadcast with the same action string. The receiver is registered in onResume at
 * most once per instance and unregistered in onDestroy. Each broadcast only asks the shared static
 * adapter to redraw from the data it already holds.
 */
package com.calritia.pudding.fargment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.adapter.SmallCategoryAdapter;

import java.util.ArrayList;

/**
 * 小类的fragment，小类添加成功后用广播刷新adapter
 */
public class ProductsCategoryFragment extends Fragment {
	private ListView lv_productcate_fragmet;
	private TextView tv_productcate_fragmet;
	/**
	 * One string serves as both the argument key for the category list and the broadcast action
	 * the receiver listens for.
	 */
	public static final java.lang.String TAG = "ADD_SMALL_CATEGORY";
	/**
	 * Static, so every instance shares one adapter. It must be assigned before a broadcast
	 * arrives, because onReceive calls it directly.
	 */
	public static SmallCategoryAdapter smallCategoryAdapter;
	private ArrayList<String> smallCategorys;
	protected AddSmallCategoryBroadcast receiver;
	public LocalBroadcastManager broadcastManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_small_category,
				container, false);
		lv_productcate_fragmet = (ListView) view
				.findViewById(R.id.lv_productcate_fragmet);
		tv_productcate_fragmet = (TextView) view
				.findViewById(R.id.tv_productcate_fragmet);
		// The caller must have set arguments holding a string list under TAG.
		smallCategorys = getArguments().getStringArrayList(TAG);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(TAG);
		// onResume runs on every return to the screen. The null check registers the receiver only
		// on the first resume, so it is not added twice.
		if (receiver == null) {
			receiver = new AddSmallCategoryBroadcast();
			broadcastManager.registerReceiver(receiver, intentFilter);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the one-time registration from onResume.
		broadcastManager.unregisterReceiver(receiver);
	}

	/**
	 * Holds no data of its own. The adapter's list must already contain the new item when the
	 * broadcast is sent, since notifyDataSetChanged only redraws the current data.
	 */
	public class AddSmallCategoryBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			smallCategoryAdapter.notifyDataSetChanged();
		}

	}

}
