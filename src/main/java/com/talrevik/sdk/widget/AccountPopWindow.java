/*
 * A focusable popup that lists accounts and reports which one was chosen. A click on a row stores
 * its position, asks the adapter to refresh with it, then dismisses the popup. The overridden
 * dismiss passes the stored position to the select listener. The adapter and the listener are both
 * set after construction and may be null, so each is checked before use.
 */
package com.talrevik.sdk.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talrevik.R;
import com.talrevik.sdk.adapter.AccountListAdapter;

/**
 * Widget组件 - 提供账号选择列表的弹出窗口。
 */
public class AccountPopWindow extends PopupWindow implements
		AdapterView.OnItemClickListener {

	/** 包含该组件的上下文对象。 */
	private final Context context;

	/** 内部组件 - 账号项列表视图。 */
	private ListView listView;

	/** 内部组件 - 列表适配器。 */
	private AccountListAdapter accountListAdapter;

	/** 对外部事件的监听器。 */
	private AccountListAdapter.IOnItemSelectListener itemSelectListener;

	/** 记录当前选中的下拉列表项位置值，在窗口关闭时回调给监听器。 */
	private int position;

	private static final String TAG = "AccountPopWindow";

	/**
	 * 构造函数，创建一个包含下拉列表结构的Widget组件。
	 * 
	 * @param context
	 *            包含该组件的上下文对象
	 */
	public AccountPopWindow(Context context) {
		super(context);
		// The context is stored before init runs, because init inflates the layout from it.
		this.context = context;
		init();
	}

	/**
	 * 设置账号项被点击时的事件监听器。
	 * 
	 * @param itemSelectListener
	 *            外部使用的事件监听器
	 */
	public void setItemSelectListener(
			AccountListAdapter.IOnItemSelectListener itemSelectListener) {
		this.itemSelectListener = itemSelectListener;
	}

	/**
	 * 为当前列表设置外部已经构造好的适配器。
	 * 
	 * @param accountListAdapter
	 *            已经构造好的适配器
	 */
	public void setAccountListAdapter(AccountListAdapter accountListAdapter) {
		this.accountListAdapter = accountListAdapter;
		// Relies on listView, which init creates inside the constructor, so this can be called any
		// time after construction.
		listView.setAdapter(this.accountListAdapter);
	}

	/** 执行基础组件的初始化操作。 */
	private void init() {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.talrevik_account_list, null);
		setContentView(contentView);
		// Makes the popup focusable so its list can receive touch and key input.
		setFocusable(true);
		listView = (ListView) contentView.findViewById(R.id.account_list_view);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i(TAG, "被点击：" + position + "-" + id);
		// The position is recorded before dismiss because the listener callback inside dismiss
		// reads it.
		refreshData(position);
		dismiss();
	}

	/**
	 * 记录点击位置，并刷新适配器中的列表项。
	 * 
	 * @param position
	 *            点击索引位置
	 */
	private void refreshData(int position) {
		this.position = position;
		if (accountListAdapter != null) {
			accountListAdapter.refreshData(position);
		}
	}

	@Override
	public void dismiss() {
		// Every dismissal reports position, not only one caused by a click; if no row was ever
		// clicked, the listener receives 0, the int default.
		super.dismiss();
		if (itemSelectListener != null) {
			itemSelectListener.onItemClick(position);
		}
	}

}
