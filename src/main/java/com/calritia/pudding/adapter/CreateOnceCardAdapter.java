/*
 * Shows rows of once-cards that the user names, links to a product, saves and deletes. Each row is
 * drawn in one of three states: saved (it has a card_id), new but filled (isNew), or an empty
 * placeholder. Its save area acts as a Save button when the row is edited, and otherwise opens a
 * rename dialog. The dialog answers through entryCallBack, which uses pos to rename the row and
 * mark it edited; the next Save tap then sends updateCardName for a saved row or addOnceCards for
 * a new one. Each request keeps its row index until the server answers.
 */
package com.calritia.pudding.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.customview.CustomDialog;
import com.calritia.pudding.dataBean.OnceCardMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ShopHttp;
import com.calritia.pudding.utils.ToasUtils;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;

public class CreateOnceCardAdapter extends BaseAdapter implements CustomDialog.CustomDialogCallBack {
    /**
     * The caller's own list, kept by reference, so rows the caller adds or removes show after
     * notifyDataSetChanged.
     */
    private ArrayList<OnceCardMsg> onceCardMsgList;
    private LayoutInflater mInflater;
    private Context context;
    private OnMyItemClickListener listener;

    private SwipeLayout swipeLayout;
    /**
     * Index of the row whose rename dialog was last opened or whose rename was last sent; -1 at
     * start and after an empty entry.
     */
    private int pos = -1;
    /**
     * Index captured when a new card's save is sent, kept by that request for its answer.
     */
    private int savePos;
    private boolean addNew = false;

    public CreateOnceCardAdapter(Context context, ArrayList<OnceCardMsg> onceCardMsgList) {
        this.onceCardMsgList = onceCardMsgList;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return onceCardMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        return onceCardMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @TargetApi(16)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Child views are looked up once per inflated row; recycled rows get their holder back
        // from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_create_once_card, null);
            viewHolder.tv_createOnceCard_name = (TextView) convertView.findViewById(R.id.tv_createOnceCard_name);
            viewHolder.rl_createOnceCard_productName = (RelativeLayout) convertView.findViewById(R.id.rl_createOnceCard_productName);
            viewHolder.tv_createOnceCard_del = (TextView) convertView.findViewById(R.id.tv_createOnceCard_del);
            viewHolder.tv_createOnceCard_save = (TextView) convertView.findViewById(R.id.tv_createOnceCard_save);
            viewHolder.tv_createOnceCard_productName = (TextView) convertView.findViewById(R.id.tv_createOnceCard_productName);
            viewHolder.rl_createOnceCard_name = (RelativeLayout) convertView.findViewById(R.id.rl_createOnceCard_name);
            viewHolder.ll_save = (LinearLayout) convertView.findViewById(R.id.ll_save);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // All handlers are set again on every bind so they capture this call's position rather
        // than the one from the row's earlier use.
        viewHolder.rl_createOnceCard_productName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter does not pick a product itself; it hands the row to the listener,
                // which must be set before any tap.
                listener.onMyItemClick(position, onceCardMsgList.get(position));
            }
        });
        viewHolder.tv_createOnceCard_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The row is not removed here; deleting is left to the listener.
                listener.onMyDeleteClick(position, onceCardMsgList.get(position));
            }
        });
        // A saved row shows its name in black and its product in dark gray; this branch reads
        // getProductsMsg().getName() without a null check.
        if (onceCardMsgList.get(position).getCard_id() != null) {
            viewHolder.tv_createOnceCard_name.setText(onceCardMsgList.get(position).getCard_name());
            viewHolder.tv_createOnceCard_productName.setText(onceCardMsgList.get(position).getProductsMsg().getName());
            viewHolder.tv_createOnceCard_name.setTextColor(context.getResources().getColor(R.color.blackText));
            viewHolder.tv_createOnceCard_productName.setTextColor(context.getResources().getColor(R.color.dark_gray));
        } else {
            // A new row without a card_id shows its chosen name and product, both in black.
            if (onceCardMsgList.get(position).isNew()) {
                viewHolder.tv_createOnceCard_name.setText(onceCardMsgList.get(position).getCard_name());
                viewHolder.tv_createOnceCard_productName.setText(onceCardMsgList.get(position).getProductsMsg().getName());
                viewHolder.tv_createOnceCard_name.setTextColor(context.getResources().getColor(R.color.blackText));
                viewHolder.tv_createOnceCard_productName.setTextColor(context.getResources().getColor(R.color.blackText));
            } else {
                viewHolder.tv_createOnceCard_name.setText("输入次卡名称");
                viewHolder.tv_createOnceCard_productName.setText("点击选择");
                viewHolder.tv_createOnceCard_name.setTextColor(context.getResources().getColor(R.color.dark_gray));
                viewHolder.tv_createOnceCard_productName.setTextColor(context.getResources().getColor(R.color.blackText));
            }
        }
        // Edited rows show the Save label and the edited background; the click handler below
        // decides which request to send.
        if (onceCardMsgList.get(position).isEdited()) {
            viewHolder.tv_createOnceCard_save.setText("保存");
            viewHolder.ll_save.setBackgroundResource(R.drawable.textboder_edit_oncecard_edited);
            // A final copy, so the click handler can reach the holder that was bound here.
            final ViewHolder holder = viewHolder;
            viewHolder.ll_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A rename of this saved row is sent first. The button
                    // reverts at once, before either request answers.
                    if (onceCardMsgList.get(position).getCard_id() != null) {
                        pos = position;
                        updateCardName();
                    }
                    // For a new row, savePos is set just before addOnceCards reads it.
                    if (onceCardMsgList.get(position).isNew()) {
                        savePos = position;
                        addOnceCards(onceCardMsgList.get(position).getProductsMsg().getProduct_id(), onceCardMsgList.get(position).getCard_name());
                    }

                    holder.tv_createOnceCard_save.setText("编辑");
                    holder.ll_save.setBackgroundResource(R.drawable.textboder_edit_oncecard);
                }
            });
        } else {
            // The plain background is set because a recycled row may still carry the edited one.
            viewHolder.ll_save.setBackgroundResource(R.drawable.textboder_edit_oncecard);
            // Keeps the text from taking taps, so they reach ll_save's handler.
            viewHolder.tv_createOnceCard_save.setClickable(false);
            viewHolder.ll_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row with no card name gets a toast instead of the dialog.
                    if (onceCardMsgList.get(position).getCard_name() == null) {
                        ToasUtils.toastShort(context, "请先选择关联商品！");
                    } else {
                        // pos must be set before the dialog opens, because entryCallBack reads it
                        // to find the row.
                        pos = position;
                        CustomDialog dialog = new CustomDialog(context, "修改分类名");
                        // The type string passed to the constructor is the key entryCallBack
                        // switches on, and the input starts with the current card name.
                        dialog.setTitle("修改分类名").setEd_input_dialog_show(true).setEd_input_text(onceCardMsgList.get(position).getCard_name()).setTv_cancel_dialog_text("取消").setCancelColor(R.color.dialog_light_green).setTv_entry_dialog_text("确定").setEntryColor(R.color.dialog_light_green).setCallBack(CreateOnceCardAdapter.this).showDialog();
                    }

                }
            });
        }
        return convertView;
    }

    /**
     * On code 0 the result is taken as the new card_id string, and the row that was at savePos
     * when the request was sent is marked saved and not new. super.result runs for every code,
     * after the local update.
     */
    private void addOnceCards(String product_id, String card_name) {
        final int index = savePos;
        ShopHttp.addOnceCards(CustomApp.shopId, card_name, product_id, new ReListener(context) {
            @Override
            public void result(int code, Object result) {
                if (0 == code) {
                    // On code 0 the result must be a String, or the cast throws
                    // ClassCastException.
                    String card_id = (String) result;
                    onceCardMsgList.get(index).setEdited(false);
                    onceCardMsgList.get(index).setNew(false);
                    onceCardMsgList.get(index).setCard_id(card_id);
                    // Redrawing turns this row into the saved state, with a dark gray product name
                    // and the plain save area.
                    notifyDataSetChanged();
                    ToasUtils.toastShort(context, "次卡创建并保存成功！");

                }
                super.result(code, result);
            }
        });

    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void cancelCallBack(String type, String name) {

    }

    @Override
    public void entryCallBack(String type, String name) {
        // Only the rename type is handled; any other type does nothing.
        switch (type) {
            case "修改分类名":
                // An empty entry leaves the row unchanged and resets pos.
                if (name.equals("")) {
                    pos = -1;
                } else {
                    // Example: tapping row 2 sets pos to 2; entering "X" names row 2 "X" and marks
                    // it edited, the redraw shows Save on it, and the Save tap then sends
                    // updateCardName for index 2.
                    onceCardMsgList.get(pos).setCard_name(name);
                    onceCardMsgList.get(pos).setEdited(true);
                    notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Sends the name of the row at pos. On success it clears that row's edited mark.
     */
    private void updateCardName() {
        // The index is copied now so the answer updates this row even if pos changes before it
        // arrives.
        final int index = pos;
        // Sends the card_id, so it only suits saved rows, which is why the Save handler calls it
        // only when getCard_id() is not null.
        ShopHttp.updateCardName(CustomApp.shopId, onceCardMsgList.get(index).getCard_id(), onceCardMsgList.get(index).getCard_name(), new ReListener(context) {
            @Override
            public void result(int code, Object result) {
                if (0 == code) {
                    onceCardMsgList.get(index).setEdited(false);
                    notifyDataSetChanged();
                    ToasUtils.toastShort(context, "次卡保存成功！");
                }
                super.result(code, result);
            }
        });
    }

    private class ViewHolder {
        private TextView tv_createOnceCard_name, tv_createOnceCard_productName, tv_createOnceCard_del, tv_createOnceCard_save;
        private RelativeLayout rl_createOnceCard_productName, rl_createOnceCard_name;
        private LinearLayout ll_save;
    }

    /**
     * Both callbacks are called without a null check, so a listener must be registered before any
     * product or delete tap.
     */
    public interface OnMyItemClickListener {
        public void onMyItemClick(int position, Object object);

        public void onMyDeleteClick(int position, Object object);
    }
}
