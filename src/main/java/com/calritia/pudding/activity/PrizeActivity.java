/*
 * Collects the settings for a scratch-card prize campaign (prize entries, card count, campaign and
 * redemption time windows, shop contacts and a remark) into a PublishMsg, validates them and
 * passes the result on for preview. The card being configured arrives through the static
 * CustomApp.object. The filled PublishMsg leaves through that same field before PublishActivity is
 * started, and backing out clears the field. Prize entries live in prizeMsgList, and
 * PrizeAdapter's click callbacks edit their counts and recompute the displayed win rate. One time
 * picker serves four time fields, routed by timePosition, and choosePosition records which prize a
 * category pick or count dialog applies to.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.PrizeAdapter;
import com.calritia.pudding.customview.CustomDialog;
import com.calritia.pudding.dataBean.PrizeMsg;
import com.calritia.pudding.dataBean.PublishMsg;
import com.calritia.pudding.dataBean.ScratchCardMsg;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.NumberUtils;
import com.calritia.pudding.utils.StringUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Also serves as the click listener for the back, preview and time views and as the callback for
 * the count dialog, so onClick and entryCallBack below receive those events.
 */
public class PrizeActivity extends Activity implements View.OnClickListener, CustomDialog.CustomDialogCallBack {

    private ImageView iv_prize_back;
    private TextView tv_prize_preview;
    private TextView tv_prize_title;
    private ImageView iv_prize_header;
    private RecyclerView recyclerView_prize;
    /**
     * The list given to PrizeAdapter; the adapter callbacks edit it by the positions they receive
     * and then call notifyDataSetChanged to redraw.
     */
    private ArrayList<PrizeMsg> prizeMsgList;
    private PrizeAdapter prizeAdapter;
    private EditText ed_prize_number;
    private TextView tv_prize_probability;
    private TextView tv_prize_startTime;
    private TextView tv_prize_endTime;
    private EditText ed_prize_address;
    private EditText ed_prize_phone;
    private EditText ed_prize_weiXin;
    private EditText ed_prize_other;
    private TextView tv_prize_exchangeStart;
    private TextView tv_prize_exchangeEnd;

    /**
     * One picker shared by the four time fields; onClick sets timePosition before showing it, and
     * the select listener uses that value to choose which label and which PublishMsg setter
     * receive the picked time.
     */
    private TimePickerView pvTime;
    //在RecyclerView中点击，选择奖品
    private int choosePosition;
    /**
     * Filled piecemeal by the prefill, the text watchers and the picker; publish treats its null
     * fields as unfinished input.
     */
    private PublishMsg publishMsg;
    private ScratchCardMsg scratchCardMsg;

    //开始时间按键1 结束时间2 兑奖开始3 兑奖结束4
    private int timePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置沉浸式状态栏
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.backgurangde);
        }
        setContentView(R.layout.activity_prize);
        // Expects the caller to have stored a ScratchCardMsg in CustomApp.object before starting
        // this screen; the cast and the later getName and getBg_url calls depend on it.
        scratchCardMsg= (ScratchCardMsg) CustomApp.object;
        // Created before initView, because the shop prefill there writes into it.
        publishMsg=new PublishMsg();
        initView();//初始化控件
        initEvent();//初始化事件
    }

    private void initView() {
        iv_prize_back = (ImageView) findViewById(R.id.iv_prize_back);
        tv_prize_title = (TextView) findViewById(R.id.tv_prize_title);
        iv_prize_header = (ImageView) findViewById(R.id.iv_prize_header);
        recyclerView_prize = (RecyclerView) findViewById(R.id.recyclerView_prize);
        ed_prize_number = (EditText) findViewById(R.id.ed_prize_number);
        tv_prize_probability = (TextView) findViewById(R.id.tv_prize_probability);
        tv_prize_startTime = (TextView) findViewById(R.id.tv_prize_startTime);
        tv_prize_endTime = (TextView) findViewById(R.id.tv_prize_endTime);
        ed_prize_address = (EditText) findViewById(R.id.ed_prize_address);
        ed_prize_phone = (EditText) findViewById(R.id.ed_prize_phone);
        ed_prize_weiXin = (EditText) findViewById(R.id.ed_prize_weiXin);
        ed_prize_other = (EditText) findViewById(R.id.ed_prize_other);
        tv_prize_exchangeStart = (TextView) findViewById(R.id.tv_prize_exchangeStart);
        tv_prize_exchangeEnd = (TextView) findViewById(R.id.tv_prize_exchangeEnd);
        tv_prize_preview = (TextView) findViewById(R.id.tv_prize_preview);
        //自动填充店铺信息
        Log.i("TAG", "Custom.shopPhone==" + CustomApp.shopPhone);
        // Prefill writes both the field and publishMsg because the text watchers are attached only
        // later in initEvent, so these setText calls do not reach publishMsg through them.
        if(CustomApp.shopAddress!=null){
            ed_prize_address.setText(CustomApp.shopAddress);
            publishMsg.setShopAddress(CustomApp.shopAddress);
        }

        if(CustomApp.shopPhone!=null){
            ed_prize_phone.setText(CustomApp.shopPhone);
            publishMsg.setShopPhone(CustomApp.shopPhone);
        }

        if(CustomApp.weChat!=null){
            ed_prize_weiXin.setText(CustomApp.weChat);
            publishMsg.setWeixin(CustomApp.weChat);
        }

        tv_prize_title.setText(scratchCardMsg.getName());
        // These four labels show the current hour only as a hint; the matching PublishMsg times
        // stay null until a time is actually picked, so publish still asks for each one.
        tv_prize_startTime.setText(DataUtils.getTime("yyyy-MM-dd HH时"));
        tv_prize_endTime.setText(DataUtils.getTime("yyyy-MM-dd HH时"));
        tv_prize_exchangeStart.setText(DataUtils.getTime("yyyy-MM-dd HH时"));
        tv_prize_exchangeEnd.setText(DataUtils.getTime("yyyy-MM-dd HH时"));

        pvTime = new TimePickerView(this, TimePickerView.Type.ALL);
        Calendar calendar= Calendar.getInstance();

        // Selectable years run from five before to five after the current year.
        pvTime.setRange(calendar.get(Calendar.YEAR)-5,calendar.get(Calendar.YEAR)+5);
        pvTime.setTime(Calendar.getInstance().getTime());//设置选中时间

        pvTime.setCyclic(false);
        pvTime.setCancelable(true);

        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // timePosition was set by onClick just before the picker was shown; any value
                // other than 1 to 4 changes nothing.
                switch (timePosition){
                    case 1:
                        tv_prize_startTime.setText(getTime(date));
                        tv_prize_startTime.setTextColor(getResources().getColor(R.color.blackText));
                        try {
                            // The date is first formatted to hour precision and that text is
                            // turned into a stamp, so minutes are dropped: a pick of 14:37 becomes
                            // the 14 o'clock hour. On a ParseException the field keeps its
                            // previous value, null if never set.
                            publishMsg.setStartTime(DataUtils.dateToStamp("yyyy-MM-dd HH时",getTime(date)));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        tv_prize_endTime.setText(getTime(date));
                        tv_prize_endTime.setTextColor(getResources().getColor(R.color.blackText));
                        try {
                            publishMsg.setOverTime(DataUtils.dateToStamp("yyyy-MM-dd HH时",getTime(date)));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        tv_prize_exchangeStart.setText(getTime(date));
                        tv_prize_exchangeStart.setTextColor(getResources().getColor(R.color.blackText));
                        try {
                            publishMsg.setCashStartTime(DataUtils.dateToStamp("yyyy-MM-dd HH时",getTime(date)));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4:
                        tv_prize_exchangeEnd.setText(getTime(date));
                        tv_prize_exchangeEnd.setTextColor(getResources().getColor(R.color.blackText));
                        try {
                            publishMsg.setCashOverTime(DataUtils.dateToStamp("yyyy-MM-dd HH时",getTime(date)));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        break;
                }
            }
        });

        //初始化图片控件
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.scratch_default)//加载时的默认图片
                .showImageForEmptyUri(R.drawable.scratch_default)//空图片加载时默认的图片，也可以该uri为Null
                .showImageOnFail(R.drawable.scratch_default)//加载失败时的图片
                .cacheInMemory(true)//将图片缓存在内存中
                .cacheOnDisc(true)//将图片缓存到磁盘
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)//图片按照指定的大小的等比例缩小图片
                .build();

        // options is built just above and must exist before this call; animateFirstListener is a
        // field initializer, so it already exists when onCreate runs.
        imageLoader.displayImage(scratchCardMsg.getBg_url(), iv_prize_header, options, animateFirstListener);



        //奖品列表
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView_prize.setLayoutManager(linearLayoutManager);

        prizeMsgList = new ArrayList<>();

        // The list starts with two entries, one built from "1" and one from null; publish leaves
        // out any entry whose total number is null.
        PrizeMsg prizeMsg=new PrizeMsg("1");

        prizeMsgList.add(prizeMsg);
        prizeMsgList.add(new PrizeMsg(null));

        prizeAdapter = new PrizeAdapter(this, prizeMsgList);
        recyclerView_prize.setAdapter(prizeAdapter);
        prizeAdapter.setOnMyItemClickListener(new PrizeAdapter.OnMyItemClickListener() {
            //添加奖品
            @Override
            public void onAddClick(int position) {
                    // Gives the tapped entry a count of 1 and appends a fresh entry built from
                    // null, then redraws and recomputes the rate.
                    prizeMsgList.get(position).setTotalNumber("1");
                prizeMsgList.add(new PrizeMsg(null));

                prizeAdapter.notifyDataSetChanged();

                setProbability();
            }
            //删除奖品
            @Override
            public void onDelClick(int position) {
                prizeMsgList.remove(position);

                prizeAdapter.notifyDataSetChanged();
                setProbability();
            }
            //选择某一个奖品
            @Override
            public void onChooseClick(int position) {
                choosePosition = position;
                Intent intent = new Intent(PrizeActivity.this, PrizeCategoryActivity.class);
                // Request code 1 is the case onActivityResult handles; the position is saved first
                // because the result arrives later in a separate callback.
                startActivityForResult(intent, 1);
            }

            @Override
            public void onReduceClick(int position) {
                //减少奖品总数
                int number=Integer.parseInt(prizeMsgList.get(position).getTotalNumber());
                // Counts stop at zero: a tap on an entry at 0 changes nothing and skips the
                // redraw.
                if(number>0){
                    prizeMsgList.get(position).setTotalNumber(String.valueOf(number-1));
                    prizeAdapter.notifyDataSetChanged();
                    setProbability();
                }
            }

            @Override
            public void onAddNumberClick(int position) {
                //增加奖品总数
                int number=Integer.parseInt(prizeMsgList.get(position).getTotalNumber());
                    // There is no upper limit on the count here.
                    prizeMsgList.get(position).setTotalNumber(String.valueOf(number+1));

                prizeAdapter.notifyDataSetChanged();
                setProbability();
            }

            @Override
            public void onNumberChange(int position) {
                //输入框的形式改变奖品总数
                choosePosition=position;
                // The tag "奖品数" is what entryCallBack switches on, and choosePosition, saved just
                // above, tells it which entry to update.
                new CustomDialog(PrizeActivity.this, "奖品数")
                        .setTitle("设置奖品")
                        .setEd_input_dialog_show(true)
                        .setEd_input_text(prizeMsgList.get(position).getTotalNumber())
                        .setTv_cancel_dialog_text("取消")
                        .setCancelColor(R.color.dialog_light_green)
                        .setTv_entry_dialog_text("确定")
                        .setEntryColor(R.color.dialog_light_green)
                        .setCallBack(PrizeActivity.this)
                        .showDialog();
            }
        });
    }

    //设置中奖概率

    public void setProbability() {
        // Shows the share of cards that win: the adapter's prize total divided by the typed card
        // count. Example: total 3 and count 200 give 3/200*100 = 1.5, which NumberUtils.saveTwo
        // formats. Count text that is not a number shows 00.00%, and a total at or above the count
        // shows 100.00%, which includes a count of 0 with a non-negative total.
        double totalNumber= prizeAdapter.getTotalNumber();
        String n=ed_prize_number.getText().toString();
        if(!StringUtils.isStringIsDouble(n)){
            tv_prize_probability.setText("00.00%");
        }else{
            double number=Double.parseDouble(n);
            if(totalNumber>=number){
                tv_prize_probability.setText("100.00%");
            }else{
                String probability=NumberUtils.saveTwo(totalNumber/number*100);
                tv_prize_probability.setText(probability+"%");
            }
        }
    }

    /**
     * Field initializers run at construction, before onCreate, so initView can use these even
     * though they are declared further down.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private DisplayImageOptions options;//配置图片加载及显示选项

    //图片首次显示时淡入
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so it is shared by every instance for the life of the process;
         * each distinct URI is added once and never removed, so the fade runs only on the first
         * completed load of each image.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A load that delivers no bitmap gets no fade; otherwise the 500 ms fade-in runs and
            // the URI is recorded so later loads skip it.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Uses the same pattern that the stamps are parsed with, so the text it returns is what
     * DataUtils.dateToStamp receives in the picker listener.
     */
    public static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH时");
        return format.format(date);
    }

    /**
     * Must run after initView, since it attaches listeners to the views found there.
     */
    private void initEvent() {

        //返回
        iv_prize_back.setOnClickListener(this);
        //预览
        tv_prize_preview.setOnClickListener(this);

        //输入刮刮卡数量，计算中奖率
        ed_prize_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so the rate and the play number follow the text as it is
                // typed.
                String number=String.valueOf(s);

                // Text that is not a number resets the shown probability and clears the play
                // number.
                setProbability();
                publishMsg.setPlayNumber(StringUtils.isStringIsDouble(number) ? number : null);
            }
        });

        //设置开始时间
        tv_prize_startTime.setOnClickListener(this);
        //设置结束时间
        tv_prize_endTime.setOnClickListener(this);
        //设置兑奖开始时间
        tv_prize_exchangeStart.setOnClickListener(this);
        //设置兑奖结束时间
        tv_prize_exchangeEnd.setOnClickListener(this);
        //其他备注
        ed_prize_other.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String mark=String.valueOf(s);
                // Stored as typed, so an emptied field clears the remark, as the WeChat, phone and
                // address watchers below do.
                publishMsg.setMark(mark);
            }
        });
        //微信
        ed_prize_weiXin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String weiXin=String.valueOf(s);
                publishMsg.setWeixin(weiXin);
            }
        });
        //电话
        ed_prize_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone=String.valueOf(s);
                publishMsg.setShopPhone(phone);
            }
        });
        //地址
        ed_prize_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String address=String.valueOf(s);
                publishMsg.setShopAddress(address);
            }
        });

    }

    //选择刮刮卡里面的奖品返回1
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null Intent, as when PrizeCategoryActivity finishes without setting a result, leaves
        // the entry unchanged; resultCode is not checked, so any returned Intent is applied.
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null)
            return;

        switch (requestCode) {
            case 1:
                String name = data.getStringExtra("name");
                String image_url = data.getStringExtra("image_url");
                // choosePosition was saved by onChooseClick before the category screen was
                // started.
                prizeMsgList.get(choosePosition).setPrizeName(name);
                prizeMsgList.get(choosePosition).setImageUrl(image_url);
                prizeAdapter.notifyDataSetChanged();

                setProbability();

                break;
        }
    }

    //沉浸式状态栏
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        // Sets or clears only the translucent-status bit and keeps the other window flags; called
        // from onCreate behind the KitKat check that matches @TargetApi(19).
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
            case R.id.iv_prize_back:
                // Clears the hand-off field before finishing, as onKeyDown does for the Back key.
                if(CustomApp.object!=null){
                    CustomApp.object=null;
                }
               finish();
                break;
            case R.id.tv_prize_preview:
                    publish();
                break;
            case R.id.tv_prize_startTime:
                // timePosition must be set before show, since the select listener reads it; the
                // picker is reset to the current time on each opening.
                timePosition=1;
                pvTime.setTime(Calendar.getInstance().getTime());//设置选中的时间
                pvTime.show();
                break;
            case R.id.tv_prize_endTime:
    //设置结束时间
                timePosition=2;
                pvTime.setTime(Calendar.getInstance().getTime());//设置选中的时间
                pvTime.show();
                break;
            case R.id.tv_prize_exchangeStart:
    //设置兑奖开始时间
                timePosition=3;
                pvTime.setTime(Calendar.getInstance().getTime());//设置选中的时间
                pvTime.show();
                break;
            case R.id.tv_prize_exchangeEnd:
                //设置兑奖结束时间
                timePosition=4;
                pvTime.setTime(Calendar.getInstance().getTime());//设置选中的时间
                pvTime.show();
                break;
        }
    }

    //校验填写内容并进入预览
    private void publish() {
        // Prize entries are checked first, in list order: the first one with a count but no image
        // or no name stops publishing with a toast naming its 1-based position, so index 0 is
        // reported as entry 1.
        publishMsg.setShopName(CustomApp.shopName);
        ArrayList<PrizeMsg> prizeMsgs=prizeAdapter.getList();
        ArrayList<PrizeMsg> pList=new ArrayList<PrizeMsg>();
        for(int i=0;i<prizeMsgs.size();i++){
            PrizeMsg prizeMsg= prizeMsgs.get(i);
            if(prizeMsg.getTotalNumber()!=null){
                if(prizeMsg.getImageUrl()==null||prizeMsg.getPrizeName()==null){
                    ToasUtils.toastShort(this, "请完善第" + (i + 1) + "个奖品");
                    return;
                }else{
                    pList.add(prizeMsg);
                }
            }
        }
        publishMsg.setPrizeMsgList(pList);

        // The remaining checks run in a fixed order and only the first failure is toasted: card
        // count, campaign start and end, end after start, redemption start and end, redemption end
        // after start, then non-empty address, phone and WeChat.
        if(publishMsg.getPlayNumber()==null){
            ToasUtils.toastShort(this, "请填写刮刮卡数量！");
        }else if(publishMsg.getStartTime()==null){
            ToasUtils.toastShort(this, "请填写活动开始日期！");
        }else if(publishMsg.getOverTime()==null){
            ToasUtils.toastShort(this, "请填写活动结束日期！");
        }else{
            // Stamps are stored as strings and compared as ints; an end equal to its start counts
            // as too short.
            int startTime= Integer.parseInt(publishMsg.getStartTime());
            int overTime= Integer.parseInt(publishMsg.getOverTime());
            if(overTime<=startTime){
                ToasUtils.toastShort(this, "活动日期太短！");
            }else if(publishMsg.getCashStartTime()==null){
                ToasUtils.toastShort(this, "请填写兑奖开始日期！");
            }else if(publishMsg.getCashOverTime()==null){
                ToasUtils.toastShort(this, "请填写兑奖结束日期！");
            }else{
                int cashStart= Integer.parseInt(publishMsg.getCashStartTime());
                int cashOver= Integer.parseInt(publishMsg.getCashOverTime());
                if(cashOver<=cashStart){
                    ToasUtils.toastShort(this, "兑奖日期太短！");
                }else if(publishMsg.getShopAddress()==null||publishMsg.getShopAddress().equals("")){
                    ToasUtils.toastShort(this, "请填写店铺地址！");
                }else if(publishMsg.getShopPhone()==null||publishMsg.getShopPhone().equals("")){
                    ToasUtils.toastShort(this, "请填写店铺电话！");
                }else if(publishMsg.getWeixin()==null||publishMsg.getWeixin().equals("")){
                    ToasUtils.toastShort(this, "请填写店铺微信！");
                }else{
                    // The rate is read from the displayed text, so it is whatever setProbability
                    // last wrote, percent sign included.
                    publishMsg.setProbability(tv_prize_probability.getText().toString());
                    publishMsg.setScratchCardMsg(scratchCardMsg);
                    // The finished PublishMsg goes to PublishActivity through the same static
                    // field the card arrived in, replacing the card there; this activity is not
                    // finished.
                    CustomApp.object=publishMsg;
                    ActivityJump.toActivity(this, PublishActivity.class);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Clears the hand-off field and finishes, returning true so the default Back handling does
        // not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(CustomApp.object!=null){
                CustomApp.object=null;
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cancelling the count dialog leaves the count as it was.
     */
    @Override
    public void cancelCallBack(String tag, String input) {

    }

    @Override
    public void entryCallBack(String tag, String input) {

        switch (tag) {
            case "奖品数":
                // Only input that StringUtils.isNumeric accepts is stored, as the same string;
                // anything else leaves the count unchanged and shows a toast asking for an
                // integer.
                if (!StringUtils.isNumeric(input)) {
                    ToasUtils.toastShort(PrizeActivity.this, "请输入整数！");
                } else {
                    prizeMsgList.get(choosePosition).setTotalNumber(input);
                    prizeAdapter.notifyDataSetChanged();
                    setProbability();
                }
                break;
        }
    }
}
