/*
 * Shows the sorted contact list from GetContactsInfo so that one entry can be picked and returned
 * to the calling screen with result code 1 and name and phone extras. Each edit of the search box
 * rebuilds the adapter from either the full list or the entries whose name contains the typed
 * text, and sets the shared item listener on every new adapter. positionMap maps an upper-case
 * title letter to the first row with that title in the list currently shown, and touching the
 * SideBar scrolls the ListView to that row. A scroll listener shows the SideBar once the user
 * drags the list towards later rows.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.adapter.ContactsSingleAdapter;
import com.calritia.pudding.dataBean.ContactsMsg;
import com.calritia.pudding.utils.ContactsUtils.ChineseToEnglish;
import com.calritia.pudding.utils.ContactsUtils.CompareSort;
import com.calritia.pudding.utils.ContactsUtils.SideBar;
import com.calritia.pudding.utils.ContactsUtils.SideBarView;
import com.calritia.pudding.utils.GetContactsInfo;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 单个导入
 */
public class ImportSingleActivity extends Activity implements View.OnClickListener {

    private RelativeLayout rl_importSingle_back;
    private EditText ed_importSingle_search;
    private ListView lv_importSingle;

    /**
     * 返回数据List
     */
    private ArrayList<ContactsMsg> contactsMsgList;
    /**
     * 适配器
     */
    private ContactsSingleAdapter contactsAdapter;

    /**
     * 列表项点击监听，重建适配器后也要设置
     */
    private ContactsSingleAdapter.OnMyItemClickListener onItemClickListener;

    private SideBar sb_importSingle;

    /**
     * Letter label that the SideBar listener fills and hands to the SideBar through setView.
     */
    private TextView dialogText;

    /**
     * AVLoadingIndicatorView
     */
    private AVLoadingIndicatorView av_importSingle;

    //仿联系人初始化字母数字新代码
    private HashMap<String, Integer> positionMap = new HashMap<>();
    private SideBarView sidebar_importSingle;

    //列表滚动状态记录
    private boolean scrollFlag = false;
    /**
     * First visible row recorded at the last move of a touch scroll; onScroll compares against it
     * to tell the direction.
     */
    private int lastVisibleItemPosition = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.backgurangde);//通知栏所需颜色
        }
        setContentView(R.layout.activity_import_single);

        // initView must run before initEvent, because initEvent sets the item listener on the
        // adapter that initView creates.
        initView();
        initEvent();

        //仿联系人初始化字母数字新代码
        sb_importSingle.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Every touched letter is shown in the label, but the list scrolls only when
                // positionMap holds that letter. Letters with no contacts, or letters removed by
                // the current search, leave the position unchanged.
                dialogText.setText(s);
                sb_importSingle.setView(dialogText);
                if (positionMap.get(s) != null) {
                    int i = positionMap.get(s);
                    lv_importSingle.setSelection(i);
                }
            }
        });

        //滚动监听
        lv_importSingle.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // scrollFlag is true only during a finger-driven scroll; idle and fling both clear
                // it, so onScroll ignores rows passed during a fling.
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        scrollFlag = false;

                        //是否滑动到底部
                        if (lv_importSingle.getLastVisiblePosition() == lv_importSingle.getCount() - 1) {
                        }

                        //是否滑动到顶部
                        if (lv_importSingle.getFirstVisiblePosition() == 0) {
                        }
                        break;
                    //触摸滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        scrollFlag = true;
                        break;
                    //惯性滑动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        scrollFlag = false;
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While dragging, a larger first visible row than last time shows the SideBar, a
                // smaller one only stores the new row, and an equal one returns early. Example:
                // stored 3, now 5, so the SideBar is shown and 5 is stored.
                if (scrollFlag) {
                    if (firstVisibleItem > lastVisibleItemPosition) {
                        sb_importSingle.setVisibility(View.VISIBLE);
                    } else if (firstVisibleItem < lastVisibleItemPosition) {
                        //向下
                    } else {
                        return;
                    }
                    lastVisibleItemPosition = firstVisibleItem;
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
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
     * 各个控件的点击事件
     */
    private void initEvent() {
        rl_importSingle_back.setOnClickListener(this);
        //设置EditText输入监听器
        ed_importSingle_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including clearing the box, rebuilds the shown list through
                // searchContacts.
                String keywords = s.toString();
                searchContacts(keywords);
            }
        });

        //设置Adapter点击事件
        onItemClickListener = new ContactsSingleAdapter.OnMyItemClickListener() {
            @Override
            public void onMyItemClick(int position, Object object) {
                //把数据传回导入界面
                Intent intent = new Intent();
                ContactsMsg contactsMsg = (ContactsMsg) object;
                intent.putExtra("name", contactsMsg.getName());
                intent.putExtra("phone", contactsMsg.getPhone());
                // Tapping an entry returns its name and phone with result code 1 and closes the
                // screen.
                setResult(1, intent);
                finish();
            }
        };
        contactsAdapter.setOnMyItemClickListener(onItemClickListener);
    }


    /**
     * 查找联系人
     *
     * @param keywords
     */
    private void searchContacts(String keywords) {
        // Empty text restores the full list. It is sorted again and bound to a new adapter with
        // the shared listener, and positionMap is rebuilt with the same rule as in initView.
        if (keywords.equals("")) {
            Collections.sort(contactsMsgList, new CompareSort());
            contactsAdapter = new ContactsSingleAdapter(this);
            contactsAdapter.setData(contactsMsgList);
            contactsAdapter.setOnMyItemClickListener(onItemClickListener);
            lv_importSingle.setAdapter(contactsAdapter);
            positionMap.clear();
            for (int i = 0; i < contactsMsgList.size(); i++) {
                if (i == getFirstLetterPosition(i) && !contactsMsgList.get(i).getTitle().equals("@")) {
                    positionMap.put(contactsMsgList.get(i).getTitle().toUpperCase(), i);
                }
            }
        } else {
            ArrayList<ContactsMsg> contactsMsgs = new ArrayList<>();
            // Otherwise the entries whose name contains the text are copied into a new list, then
            // sorted and bound the same way. The match is a case-sensitive substring test.
            for (int i = 0; i < contactsMsgList.size(); i++) {
                ContactsMsg contactsMsg = contactsMsgList.get(i);
                if (contactsMsg.getName().contains(keywords)) {
                    contactsMsgs.add(contactsMsg);
                }
            }
            Collections.sort(contactsMsgs, new CompareSort());
            contactsAdapter = new ContactsSingleAdapter(this);
            contactsAdapter.setData(contactsMsgs);
            contactsAdapter.setOnMyItemClickListener(onItemClickListener);
            lv_importSingle.setAdapter(contactsAdapter);
            positionMap.clear();
            // positionMap stores the first index of each upper-case title within the filtered
            // list. getFirstLetterPosition is not used here because it scans the full
            // contactsMsgList, whose indices differ. Titles equal to @ get no entry. Example:
            // titles A, A, B give A→0 and B→2.
            for (int i = 0; i < contactsMsgs.size(); i++) {
                String title = contactsMsgs.get(i).getTitle();
                if (!title.equals("@") && !positionMap.containsKey(title.toUpperCase())) {
                    positionMap.put(title.toUpperCase(), i);
                }
            }
        }

    }


    /**
     * 获取控件
     */
    private void initView() {
        //仿联系人初始化字母数字新代码
        dialogText = (TextView) findViewById(R.id.dialog_text);
        sb_importSingle = (SideBar) findViewById(R.id.sb_importSingle);

        rl_importSingle_back = (RelativeLayout) findViewById(R.id.rl_importSingle_back);
        lv_importSingle = (ListView) findViewById(R.id.lv_importSingle);
        ed_importSingle_search = (EditText) findViewById(R.id.ed_importSingle_search);
        GetContactsInfo contactsInfo = new GetContactsInfo(this);
        contactsMsgList = new ArrayList<>();
        // The loaded list replaces the empty one created just above and is sorted before binding,
        // so positionMap is built on the same order that was passed to setData.
        contactsMsgList = (ArrayList<ContactsMsg>) contactsInfo.getLocalContactsInfos();
        //排序
        Collections.sort(contactsMsgList, new CompareSort());
        contactsAdapter = new ContactsSingleAdapter(this);
        contactsAdapter.setData(contactsMsgList);
        lv_importSingle.setAdapter(contactsAdapter);


        //仿联系人初始化字母数字新代码
        for (int i = 0; i < contactsMsgList.size(); i++) {
            // An entry is recorded only when it is the first row for its title letter, as found by
            // getFirstLetterPosition. Titles equal to @ are left out of the map.
            if (i == getFirstLetterPosition(i) && !contactsMsgList.get(i).getTitle().equals("@")) {
                positionMap.put(contactsMsgList.get(i).getTitle().toUpperCase(), i);
            }
        }
    }

    /**
     * 获取首字母的位置
     *
     * @param position
     * @return 首个同首字母项的位置，没有时为-1
     */
    private int getFirstLetterPosition(int position) {
        char c1;
        // The upper-cased first character of the title is converted with
        // ChineseToEnglish.getCnAscii. The result is compared as an int with the first character
        // of each title in the full list, and the index of the first match is returned, or -1 when
        // none matches. charAt(0) requires every title to be non-empty.
        String letter = contactsMsgList.get(position).getTitle();
        c1 = letter.toUpperCase().charAt(0);

        int i = ChineseToEnglish.getCnAscii(c1);

        for (int j = 0, size = contactsMsgList.size(); j < size; j++) {
            if (i == contactsMsgList.get(j).getTitle().charAt(0)) {
                return j;
            }
        }
        return -1;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_importSingle_back://返回键
                // Leaving through the back control sets no result, unlike tapping an entry.
                finish();
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each page start here pairs with the page end in onPause under the same page name.
        MobclickAgent.onPageStart("导入通讯录");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("导入通讯录");
        MobclickAgent.onPause(this);
    }
}
