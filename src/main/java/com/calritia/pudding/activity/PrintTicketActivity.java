/*
 * Prints the pending receipt held in CustomApp.printMsg to a paired Bluetooth printer. onCreate
 * gets the default adapter and then either reports no Bluetooth, asks for it to be turned on, or
 * lists the paired devices. The results of the enable request and the permission request both lead
 * back to getBondedDevices. print() takes the chosen device from deviceList, builds the text with
 * buildTicket and sends it over an RFCOMM socket on a worker thread, then reports back on the UI
 * thread. After a successful print and on back, back() picks where to go from the ActivityName
 * extra.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.DeviceMatchAdapter;
import com.calritia.pudding.dataBean.BluetoothMsg;
import com.calritia.pudding.dataBean.OnceCardMsg;
import com.calritia.pudding.dataBean.PrintMsg;
import com.calritia.pudding.dataBean.ProductsMsg;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.ToasUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

/**
 * 打印小票
 * Prints CustomApp.printMsg as plain text lines to a paired Bluetooth printer (SPP). The printer
 * is chosen in DeviceMatchAdapter, which pre-selects the built-in printer. Opened from
 * CheckoutSuccessActivity (which finishes; back then goes to the cashier) and from
 * MemberOrderActivity (ActivityName "MemberOrderActivity"; back only closes).
 */
public class PrintTicketActivity extends Activity implements View.OnClickListener {

    /**
     * The standard Serial Port Profile service UUID used for the RFCOMM connection.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Request codes that tell the enable-Bluetooth result and the permission result apart.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_BT_PERMISSION = 2;
    /**
     * Separator line printed between the sections of the ticket.
     */
    private static final String LINE = "--------------------------------\n";
    private LinearLayout ll_printTicket_back;
    private ListView lv_printTicket_device;
    private TextView tv_printTicket_noDevice, tv_printTicket_print;
    private AVLoadingIndicatorView av_printTicket;
    /**
     * Shared with DeviceMatchAdapter; the chosen printer is the item whose choose flag is set.
     */
    private ArrayList<BluetoothMsg> deviceList = new ArrayList<>();
    private DeviceMatchAdapter deviceMatchAdapter;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * null when the extra is absent, and back() then treats the screen as opened from the
     * checkout.
     */
    private String activityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_ticket);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.title_bar);//通知栏所需颜色
        }
        activityName = getIntent().getStringExtra("ActivityName");
        initView();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth, so only the no-device text is
        // shown.
        if (bluetoothAdapter == null) {
            ToasUtils.toastShort(this, "该设备不支持蓝牙");
            tv_printTicket_noDevice.setVisibility(View.VISIBLE);
        } else if (!bluetoothAdapter.isEnabled()) {
            // The answer arrives in onActivityResult with REQUEST_ENABLE_BT.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        } else {
            getBondedDevices();
        }
    }

    private void initView() {
        ll_printTicket_back = (LinearLayout) findViewById(R.id.ll_printTicket_back);
        lv_printTicket_device = (ListView) findViewById(R.id.lv_printTicket_device);
        tv_printTicket_noDevice = (TextView) findViewById(R.id.tv_printTicket_noDevice);
        tv_printTicket_print = (TextView) findViewById(R.id.tv_printTicket_print);
        av_printTicket = (AVLoadingIndicatorView) findViewById(R.id.av_printTicket);
        ll_printTicket_back.setOnClickListener(this);
        tv_printTicket_print.setOnClickListener(this);
        deviceMatchAdapter = new DeviceMatchAdapter(this, deviceList);
        // The adapter keeps the choice in each BluetoothMsg; printing reads it from there.
        deviceMatchAdapter.setOnMyItemClickListener(new DeviceMatchAdapter.OnMyItemClickListener() {
            @Override
            public void onMyItemClick(int position, BluetoothMsg msg) {
                ToasUtils.toastShort(PrintTicketActivity.this, "已选择 " + msg.getName());
            }
        });
        lv_printTicket_device.setAdapter(deviceMatchAdapter);
    }

    // 已配对的蓝牙设备
    private void getBondedDevices() {
        // From S on, reading paired devices needs BLUETOOTH_CONNECT at runtime. This call returns
        // early, and onRequestPermissionsResult calls it again once the permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && checkSelfPermission(android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_BT_PERMISSION);
            return;
        }
        // Clearing first keeps repeated calls, such as after enabling or after the grant, from
        // listing devices twice.
        deviceList.clear();
        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
        if (devices != null) {
            for (BluetoothDevice device : devices) {
                BluetoothMsg bluetoothMsg = new BluetoothMsg();
                // A device without a name is listed by its address.
                bluetoothMsg.setName(device.getName() == null ? device.getAddress() : device.getName());
                bluetoothMsg.setAddress(device.getAddress());
                deviceList.add(bluetoothMsg);
            }
        }
        // A single paired device is taken as the printer.
        if (deviceList.size() == 1) {
            deviceList.get(0).setChoose(true);
        }
        // The no-device text shows only when nothing is paired.
        tv_printTicket_noDevice.setVisibility(deviceList.size() == 0 ? View.VISIBLE : View.GONE);
        deviceMatchAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                getBondedDevices();
            } else {
                ToasUtils.toastShort(this, "请先打开蓝牙");
                tv_printTicket_noDevice.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_BT_PERMISSION) {
            // An empty grantResults, as on a cancelled request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getBondedDevices();
            } else {
                ToasUtils.toastShort(this, "没有蓝牙权限，无法连接打印机");
            }
        }
    }

    private void print() {
        // Nothing to print unless a printMsg was stored before this screen opened.
        if (CustomApp.printMsg == null) {
            ToasUtils.toastShort(this, "没有可打印的小票");
            return;
        }
        String address = null;
        // The loop does not stop at the first match: if items 0 and 2 are both chosen, item 2's
        // address is used.
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).isChoose()) {
                address = deviceList.get(i).getAddress();
            }
        }
        if (address == null) {
            ToasUtils.toastShort(this, "请选择打印机");
            return;
        }
        final String printer = address;
        // The ticket text is built here on the UI thread, so the worker only sends a finished
        // String.
        final String ticket = buildTicket(CustomApp.printMsg);
        av_printTicket.smoothToShow();
        // Printing is disabled while a job runs so a second tap cannot start another connection;
        // it is enabled again on the UI thread.
        tv_printTicket_print.setClickable(false);
        // Connecting blocks, so it runs off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Set only after both write and flush succeed; any earlier IOException leaves it
                // false.
                boolean ok = false;
                BluetoothSocket socket = null;
                try {
                    BluetoothDevice device = bluetoothAdapter.getRemoteDevice(printer);
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    // Blocks until the printer accepts the connection or an IOException is thrown.
                    socket.connect();
                    OutputStream outputStream = socket.getOutputStream();
                    // 小票打印机使用 GBK 编码
                    outputStream.write(ticket.getBytes("GBK"));
                    outputStream.flush();
                    ok = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The socket is closed on success and on failure; an error while closing is
                    // only logged.
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // A final copy is needed to use the outcome inside the UI-thread Runnable.
                final boolean success = ok;
                // Views may only be touched on the UI thread, so the outcome is reported through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        av_printTicket.smoothToHide();
                        tv_printTicket_print.setClickable(true);
                        if (success) {
                            ToasUtils.toastShort(PrintTicketActivity.this, "打印成功");
                            // After a successful print the screen leaves through the same route as
                            // back.
                            back();
                        } else {
                            ToasUtils.toastShort(PrintTicketActivity.this, "打印失败，请检查打印机是否开启");
                        }
                    }
                });
            }
        }).start();
    }

    // 小票内容
    private String buildTicket(PrintMsg printMsg) {
        StringBuilder sb = new StringBuilder();
        // Each field goes through text(), so a missing value prints as an empty line, not "null".
        sb.append(text(printMsg.getShopName())).append("\n");
        sb.append(LINE);
        sb.append("时间：").append(text(printMsg.getOrderTime())).append("\n");
        sb.append("收银员：").append(text(printMsg.getTureName())).append("\n");
        sb.append(LINE);
        ArrayList<ProductsMsg> productsMsgs = printMsg.getProductsMsgs();
        if (productsMsgs != null) {
            for (int i = 0; i < productsMsgs.size(); i++) {
                ProductsMsg productsMsg = productsMsgs.get(i);
                sb.append(text(productsMsg.getName())).append("\n");
                // Each product takes two lines: its name, then a line such as "  x2    18.00元".
                sb.append("  x").append(text(productsMsg.getNumber()))
                        .append("    ").append(text(productsMsg.getActul_price())).append("元\n");
            }
        }
        ArrayList<OnceCardMsg> onceCardMsgs = printMsg.getOnceCardMsgs();
        // The once-card section appears only when there is at least one card entry.
        if (onceCardMsgs != null && onceCardMsgs.size() != 0) {
            sb.append(LINE);
            sb.append("次卡消费：\n");
            for (int i = 0; i < onceCardMsgs.size(); i++) {
                sb.append(text(onceCardMsgs.get(i).getCard_name())).append("  ")
                        .append(text(onceCardMsgs.get(i).getBalance())).append("次\n");
            }
        }
        sb.append(LINE);
        sb.append("应收：").append(text(printMsg.getTotalPrice())).append("\n");
        // The discount line is printed only when the discount is neither null nor "null"; after
        // that check the raw value is appended.
        if (!text(printMsg.getDiscuont()).equals("")) {
            sb.append("折扣：").append(printMsg.getDiscuont()).append("\n");
        }
        sb.append("实收：").append(text(printMsg.getActualPrice())).append("\n");
        sb.append("支付方式：").append(text(printMsg.getPayWay())).append("\n");
        // The note follows the same rule as the discount and is left out when it is empty.
        if (!text(printMsg.getMark()).equals("")) {
            sb.append("备注：").append(printMsg.getMark()).append("\n");
        }
        sb.append(LINE);
        // The trailing newlines leave blank lines after the closing message.
        sb.append("谢谢惠顾，欢迎再次光临！\n\n\n\n");
        return sb.toString();
    }

    private static String text(String s) {
        // Turns both null and the literal text "null", as read from a JSON null, into "":
        // text(null) and text("null") both return "".
        return s == null || s.equals("null") ? "" : s;
    }

    /**
     * From MemberOrderActivity the order page is still there; from the checkout the caller has
     * finished, so the cashier opens.
     */
    private void back() {
        // equals is called on the constant, so a null activityName goes to the else branch.
        if ("MemberOrderActivity".equals(activityName)) {
            finish();
        } else {
            // Opened from the checkout, whose screen has already finished, so the cashier page is
            // opened before this one closes.
            ActivityJump.toActivity(this, CashRegisterActivity.class);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_printTicket_back:
                back();
                break;
            case R.id.tv_printTicket_print:
                print();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same route as the back control and after a print.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets only the translucent-status bit and AND-NOT clears only that bit.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts here and is closed in onPause under the same page name.
        MobclickAgent.onPageStart("打印小票");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("打印小票");
        MobclickAgent.onPause(this);
    }
}
