/*
 * Shows a member filter screen of five three-column grids: card levels fetched from the server for
 * the current shop, plus fixed option lists for birthday, stored balance, last spending and
 * occupation. The chosen position in each grid lives in a public static string that this class
 * reads and blanks, with null or empty meaning nothing is chosen. Confirming turns every chosen
 * option into a one-entry map, collects them in a FilterEvent, posts it on the default EventBus
 * and closes the screen. Clearing deselects each chosen cell through its adapter and blanks its
 * position.
 */
package com.calritia.pudding.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.Event.FilterEvent;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.FilterBirthdayActivityAdapter;
import com.calritia.pudding.adapter.FilterCardVipActivityAdapter;
import com.calritia.pudding.adapter.FilterExpenseRecordActivityAdapter;
import com.calritia.pudding.adapter.FilterOccupationActivityAdapter;
import com.calritia.pudding.adapter.FilterStoredValueActivityAdapter;
import com.calritia.pudding.base.BaseActivity;
import com.calritia.pudding.dataBean.VipCardMsg;
import com.calritia.pudding.http.MemberHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.calritia.pudding.utils.decoration.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class VipFilterActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.rv_vipCard)
    RecyclerView rvVipCard;
    @BindView(R.id.rv_birthday)
    RecyclerView rvBirthday;
    @BindView(R.id.rv_storedValue)
    RecyclerView rvStoredValue;
    @BindView(R.id.rv_expenseRecord)
    RecyclerView rvExpenseRecord;
    @BindView(R.id.rv_occupation)
    RecyclerView rvOccupation;
    @BindView(R.id.activity_vip_filter)
    RelativeLayout activityVipFilter;
    @BindView(R.id.tv_clear)
    TextView tvClear;
    @BindView(R.id.tv_sure)
    TextView tvSure;

    /**
     * Filled only when the level request succeeds, one entry per array element in response order,
     * so a grid position is also an index into this list.
     */
    private List<VipCardMsg> mStrVipCardLists;
    private List<String> mStrBirthdayLists, mStrStoredValueLists, mStrExpenseRecordLists, mStrOccupationLists;

    /**
     * Positions are decimal strings read with Integer.parseInt. Being static, they outlive this
     * activity: any value left unblanked is still there the next time the screen opens.
     */
    public static String mVipCardSelectPosition,mBirthdaySelectPosition,mStoredValueSelectPosition,mExpenseRecordSelectPosition,mOccupationSelectPosition;

    private FilterCardVipActivityAdapter mVipCardFilterAdapter;
    private FilterBirthdayActivityAdapter mBirthdayFilterAdapter;
    private FilterStoredValueActivityAdapter mStoredValueFilterAdapter;
    private FilterExpenseRecordActivityAdapter mExpenseRecordFilterAdapter;
    private FilterOccupationActivityAdapter mOccupationFilterAdapter;
    /**
     * Replaced with a new map for every chosen group, so each map in the event carries exactly one
     * key.
     */
    private HashMap<String, String> mHashTxt;

    @Override
    protected int getContentId() {
        return R.layout.activity_vip_filter;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Each grid gets its own manager because a layout manager serves only one RecyclerView;
        // all use three columns.
        GridLayoutManager vipCardManager = new GridLayoutManager(this, 3);
        GridLayoutManager BirthdayManager = new GridLayoutManager(this, 3);
        GridLayoutManager StoredValueManager = new GridLayoutManager(this, 3);
        GridLayoutManager ExpenseRecordManager = new GridLayoutManager(this, 3);
        GridLayoutManager OccupationManager = new GridLayoutManager(this, 3);

        mStrVipCardLists = new ArrayList<>();
        mStrBirthdayLists = new ArrayList<>();
        mStrStoredValueLists = new ArrayList<>();
        mStrExpenseRecordLists = new ArrayList<>();
        mStrOccupationLists = new ArrayList<>();

        mVipCardFilterAdapter = new FilterCardVipActivityAdapter(mStrVipCardLists);
        mBirthdayFilterAdapter = new FilterBirthdayActivityAdapter(mStrBirthdayLists);
        mStoredValueFilterAdapter = new FilterStoredValueActivityAdapter(mStrStoredValueLists);
        mExpenseRecordFilterAdapter = new FilterExpenseRecordActivityAdapter(mStrExpenseRecordLists);
        mOccupationFilterAdapter = new FilterOccupationActivityAdapter(mStrOccupationLists);

        getVipCardList();
        getBirthdayList();
        getStoredValueList();
        getExpenseRecordList();
        getOccupationList();


        rvVipCard.setAdapter(mVipCardFilterAdapter);
        rvBirthday.setAdapter(mBirthdayFilterAdapter);
        rvStoredValue.setAdapter(mStoredValueFilterAdapter);
        rvExpenseRecord.setAdapter(mExpenseRecordFilterAdapter);
        rvOccupation.setAdapter(mOccupationFilterAdapter);

        rvVipCard.setLayoutManager(vipCardManager);
        rvBirthday.setLayoutManager(BirthdayManager);
        rvStoredValue.setLayoutManager(StoredValueManager);
        rvExpenseRecord.setLayoutManager(ExpenseRecordManager);
        rvOccupation.setLayoutManager(OccupationManager);

        // The same spacing and light grey colour are applied to all five grids.
        rvVipCard.addItemDecoration(new SpacesItemDecoration(2, 2, getResources().getColor(R.color.light_grey)));
        rvBirthday.addItemDecoration(new SpacesItemDecoration(2, 2, getResources().getColor(R.color.light_grey)));
        rvStoredValue.addItemDecoration(new SpacesItemDecoration(2, 2, getResources().getColor(R.color.light_grey)));
        rvExpenseRecord.addItemDecoration(new SpacesItemDecoration(2, 2, getResources().getColor(R.color.light_grey)));
        rvOccupation.addItemDecoration(new SpacesItemDecoration(2, 2, getResources().getColor(R.color.light_grey)));
    }

    /**
     * These labels must match the cases in convertStr exactly, or the value sent becomes "". For
     * example, "200-1000" is sent as "200,1000".
     */
    private void getStoredValueList() {
        mStrStoredValueLists.add("小于200");
        mStrStoredValueLists.add("200-1000");
        mStrStoredValueLists.add("1000-5000");
        mStrStoredValueLists.add("大于5000");
        mStoredValueFilterAdapter.notifyDataSetChanged();
    }

    /**
     * Labels map to month counts "1" to "3" in convertStr.
     */
    private void getExpenseRecordList() {
        mStrExpenseRecordLists.add("近一个月");
        mStrExpenseRecordLists.add("近两个月");
        mStrExpenseRecordLists.add("近三个月");
        mExpenseRecordFilterAdapter.notifyDataSetChanged();
    }

    /**
     * Occupations are sent as the label text itself, not through convertStr.
     */
    private void getOccupationList() {
        mStrOccupationLists.add("教师");
        mStrOccupationLists.add("设计师");
        mOccupationFilterAdapter.notifyDataSetChanged();
    }

    /**
     * Labels map to "day", "week" and "month" in convertStr.
     */
    private void getBirthdayList() {
        mStrBirthdayLists.add("今日");
        mStrBirthdayLists.add("七日内");
        mStrBirthdayLists.add("本月");

        mBirthdayFilterAdapter.notifyDataSetChanged();

    }

    /**
     * The request is asynchronous, so the card grid stays empty until the callback runs. A user
     * can press confirm before then, which is why the confirm branch checks the position against
     * the list size.
     */
    private void getVipCardList() {
        MemberHttp.getMemberLevelList(CustomApp.shopId, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                // Code 0 is the only case in which the result is cast to a JSONArray and read; for
                // any other code the list is left as it was.
                if (code == 0) {
                    JSONArray levelArray = (JSONArray) result;
                    for (int i=0;i<levelArray.length();i++) {
                        // The element index is handed to the constructor, so each entry keeps the
                        // position it was read from.
                        VipCardMsg vipCardMsg = new VipCardMsg(i);
                        JSONObject level = JsUtils.getJsobjectByPosition(levelArray, i);
                        String level_id = JsUtils.getValueByName("level_id", level);
                        String name = JsUtils.getValueByName("name", level);
                        String price = JsUtils.getValueByName("price", level);
                        String discount = JsUtils.getValueByName("discount", level);
                        String give_price = JsUtils.getValueByName("give_price", level);
                        vipCardMsg.setName(name);
                        vipCardMsg.setLevel_id(level_id);
                        vipCardMsg.setPrice(price);
                        vipCardMsg.setDiscount(discount);
                        vipCardMsg.setGive_price(give_price);

                        mStrVipCardLists.add(vipCardMsg);
                    }
                    // A single notify after the loop redraws the whole grid once, not once per
                    // level.
                    mVipCardFilterAdapter.notifyDataSetChanged();
                }
                // The parent handler runs for every code, after the list has been filled on
                // success.
                super.result(code, result);
            }
        });

    }

    @OnClick({R.id.tv_clear, R.id.tv_sure})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_clear:
                // Each group is reset on its own. A group with no choice is skipped, so pressing
                // clear with nothing chosen does nothing.
                if (mVipCardSelectPosition != null && !mVipCardSelectPosition.equals("")) {
                    mVipCardFilterAdapter.setUnSelect(Integer.parseInt(mVipCardSelectPosition));
                    mVipCardSelectPosition = "";
                }

                if (mBirthdaySelectPosition != null && !mBirthdaySelectPosition.equals("")) {
                    mBirthdayFilterAdapter.setUnSelect(Integer.parseInt(mBirthdaySelectPosition));
                    mBirthdaySelectPosition = "";
                }

                if (mStoredValueSelectPosition != null && !mStoredValueSelectPosition.equals("")) {
                    mStoredValueFilterAdapter.setUnSelect(Integer.parseInt(mStoredValueSelectPosition));
                    mStoredValueSelectPosition = "";
                }

                if (mExpenseRecordSelectPosition != null && !mExpenseRecordSelectPosition.equals("")) {
                    mExpenseRecordFilterAdapter.setUnSelect(Integer.parseInt(mExpenseRecordSelectPosition));
                    mExpenseRecordSelectPosition = "";
                }

                if (mOccupationSelectPosition != null && !mOccupationSelectPosition.equals("")) {
                    mOccupationFilterAdapter.setUnSelect(Integer.parseInt(mOccupationSelectPosition));
                    mOccupationSelectPosition = "";
                }
                break;
            case R.id.tv_sure:
                FilterEvent filterEvent = new FilterEvent();
                // Only the card group is checked against its list size, because that list may
                // still be empty while the request is pending. If the check fails, the position is
                // not blanked and no level filter is added. For example, position "2" with two
                // levels loaded leaves "2" stored.
                if (mVipCardSelectPosition != null && !mVipCardSelectPosition.equals("")
                        && Integer.parseInt(mVipCardSelectPosition) < mStrVipCardLists.size()) {
                    mHashTxt = new HashMap<>();
                    // The server level_id is sent, not the displayed name, looked up by position
                    // in the list.
                    mHashTxt.put("levelId", mStrVipCardLists.get(Integer.parseInt(mVipCardSelectPosition)).getLevel_id());
                    filterEvent.filterList.add(mHashTxt);
                    mVipCardSelectPosition = "";
                }

                if (mBirthdaySelectPosition != null && !mBirthdaySelectPosition.equals("")) {
                    mHashTxt = new HashMap<>();
                    // The label is translated before sending. For example, position "1" is "七日内",
                    // which is sent as memberBirthday "week".
                    mHashTxt.put("memberBirthday", convertStr(mStrBirthdayLists.get(Integer.parseInt(mBirthdaySelectPosition))));
                    filterEvent.filterList.add(mHashTxt);
                    mBirthdaySelectPosition = "";
                }

                if (mStoredValueSelectPosition != null && !mStoredValueSelectPosition.equals("")) {
                    mHashTxt = new HashMap<>();
                    // The range becomes "low,high", with 0 standing for an open end. For example,
                    // "小于200" becomes "0,200" and "大于5000" becomes "5000,0".
                    mHashTxt.put("balance", convertStr(mStrStoredValueLists.get(Integer.parseInt(mStoredValueSelectPosition))));
                    filterEvent.filterList.add(mHashTxt);
                    mStoredValueSelectPosition = "";
                }

                if (mExpenseRecordSelectPosition != null && !mExpenseRecordSelectPosition.equals("")) {
                    mHashTxt = new HashMap<>();
                    // For example, position "2" is "近三个月", which is sent as lastConsumption "3".
                    mHashTxt.put("lastConsumption", convertStr(mStrExpenseRecordLists.get(Integer.parseInt(mExpenseRecordSelectPosition))));
                    filterEvent.filterList.add(mHashTxt);
                    mExpenseRecordSelectPosition = "";
                }

                if (mOccupationSelectPosition != null && !mOccupationSelectPosition.equals("")) {
                    mHashTxt = new HashMap<>();
                    // The occupation goes as its label: convertStr knows no occupation and gives "".
                    mHashTxt.put("career", mStrOccupationLists.get(Integer.parseInt(mOccupationSelectPosition)));
                    filterEvent.filterList.add(mHashTxt);
                    mOccupationSelectPosition = "";
                }

                // With nothing chosen, no event is posted and the screen stays open with a toast.
                if (filterEvent.filterList.size() == 0) {
                    ToasUtils.toastShort(this,"请选择筛选条件！！");
                } else {
                    // Posting happens before finish, so subscribers get the filters while this
                    // screen is still closing. The positions used have already been blanked above.
                    EventBus.getDefault().post(filterEvent);
                    finish();
                }
                break;
        }
    }

    @OnClick(R.id.rl_back)
    public void onClick() {
        finish();
    }

    /**
     * Maps the fixed birthday, balance and spending labels to the values placed in the filter
     * maps; any other text gives "". The three groups share one switch because none of their
     * labels repeat. A null argument throws, since a string switch calls hashCode on its value.
     */
    public String convertStr(String oldStr) {
        String newStr = "";
        switch (oldStr) {
            case "今日":
                newStr = "day";
                break;
            case "七日内":
                newStr = "week";
                break;
            case "本月":
                newStr = "month";
                break;
            case "小于200":
                newStr = "0,200";
                break;
            case "200-1000":
                newStr = "200,1000";
                break;
            case "1000-5000":
                newStr = "1000,5000";
                break;
            case "大于5000":
                newStr = "5000,0";
                break;
            case "近一个月":
                newStr = "1";
                break;
            case "近两个月":
                newStr = "2";
                break;
            case "近三个月":
                newStr = "3";
                break;
            default:
                break;
        }
        return newStr;
    }
}
