/*
 * Shows Bluetooth entries (BluetoothMsg) in a ListView with a chosen or unchosen icon beside each
 * name, and keeps the choice in each entry's own flag, so it survives rebinds and row recycling.
 * On each bind, the entry matching a fixed address is chosen by default if nothing is chosen yet.
 * Tapping an unchosen row clears every flag, sets that row's flag, redraws the list and passes the
 * row to the registered OnMyItemClickListener; tapping the chosen row only shows a toast. The list
 * belongs to the caller and is read and changed in place.
 */
package com.calritia.pudding.adapter;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.dataBean.BluetoothMsg;
import com.calritia.pudding.utils.ToasUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public class DeviceMatchAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<BluetoothMsg> deviceList;
    private OnMyItemClickListener listener;
    /**
     * Fixed address compared against each entry during binding; an entry with this address becomes
     * the default choice.
     */
    private static final String Innerprinter_Address = "00:11:22:33:44:55";

    public DeviceMatchAdapter(Context context, ArrayList<BluetoothMsg> deviceList) {
        this.deviceList = deviceList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return deviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_print_ticket_match, null);
            viewHolder.tv_itemMatchDevice_name = (TextView) convertView.findViewById(R.id.tv_itemMatchDevice_name);
            viewHolder.iv_itemMatchDevice_choose = (ImageView) convertView.findViewById(R.id.iv_itemMatchDevice_choose);
            viewHolder.ll_itemMatch_matchItem = (LinearLayout) convertView.findViewById(R.id.ll_itemMatch_matchItem);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Checked on every bind: the entry whose address equals Innerprinter_Address is made
        // chosen only while no entry is chosen yet.
        if (deviceList.get(position).getAddress().equals(Innerprinter_Address) && !hasChosen())
            deviceList.get(position).setChoose(true);
        // The icon follows the flag as it stands after the default-choice step above, so the
        // default entry shows as chosen on its first bind.
        if (deviceList.get(position).isChoose())
            viewHolder.iv_itemMatchDevice_choose.setImageDrawable(context.getResources().getDrawable(R.drawable.choose_contact));
        else
            viewHolder.iv_itemMatchDevice_choose.setImageDrawable(context.getResources().getDrawable(R.drawable.uchoose_contacts));
        viewHolder.tv_itemMatchDevice_name.setText(deviceList.get(position).getName());
        viewHolder.ll_itemMatch_matchItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the entry at click time by the position captured at bind time.
                BluetoothMsg bluetoothMsg = deviceList.get(position);
                if (bluetoothMsg.isChoose())//已经选中
                {
                    ToasUtils.toastShort(context, "设备已连接");
                } else//没有选中
                {
                    // Clears every flag before setting the tapped one, so only that entry is
                    // chosen.
                    for (int i = 0; i < deviceList.size(); i++)
                        deviceList.get(i).setChoose(false);
                    // Redrawing right after the change makes every row pick up the new flags on
                    // its next bind.
                    deviceList.get(position).setChoose(true);
                    DeviceMatchAdapter.this.notifyDataSetChanged();
                    // setOnMyItemClickListener must have been called before a tap reaches this
                    // line.
                    listener.onMyItemClick(position, deviceList.get(position));
                }
            }
        });
        return convertView;
    }

    /**
     * Linear scan that returns true at the first chosen entry; an empty list gives false.
     */
    private boolean hasChosen() {
        for (BluetoothMsg msg : deviceList)
            if (msg.isChoose())
                return true;
        return false;
    }

    private class ViewHolder {
        private TextView tv_itemMatchDevice_name;
        private ImageView iv_itemMatchDevice_choose;
        private LinearLayout ll_itemMatch_matchItem;
    }

    /**
     * Opens an RFCOMM socket to the device with a fixed service UUID and sets the entry's flag
     * from whether the socket reports connected.
     */
    private void connect(BluetoothDevice device, int position) {
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        // Get a BluetoothSocket to connect with the given BluetoothDevice
        BluetoothSocket socket = null;
        try {
            socket = device.createRfcommSocketToServiceRecord(uuid);
            // Blocks until the connection is made or an IOException is thrown.
            socket.connect();
            if (socket.isConnected())
                deviceList.get(position).setChoose(true);
            else
                deviceList.get(position).setChoose(false);
            // Reached whenever connect() returns without throwing, so the success toast follows
            // even when isConnected() is false.
            DeviceMatchAdapter.this.notifyDataSetChanged();
            ToasUtils.toastShort(context, "设备连接中成功！");
        } catch (IOException e) {
            ToasUtils.toastShort(context, "设备连接中连接失败!");
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Receives the position and entry of the row the user has just chosen.
     */
    public interface OnMyItemClickListener {
        void onMyItemClick(int position, BluetoothMsg msg);
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }
}
