/*
 * Shows the shop's products as swipeable rows in a list, each with a name, price, stock or service
 * count, a quantity counter with add and reduce buttons, and edit and delete actions in the swipe
 * menu. getView binds each row from a ProductsMsg and wires the buttons to the shared list. Edit,
 * delete and low-stock clicks first save the chosen row in choosePro or choosePos and then open a
 * dialog. The adapter itself is that dialog's callback, so the confirm handlers read the saved
 * row, send the change through GoodsHttp or OrderHttp, and on status 0 update the row, redraw and
 * notify OnMyItemClickListener.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.customview.CustomDialog;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.dataBean.ProductsMsg;
import com.calritia.pudding.http.GoodsHttp;
import com.calritia.pudding.http.OrderHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.utils.ShowImage;
import com.calritia.pudding.utils.StringUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;

/**
 * Implements both dialog callback interfaces, so the confirm and cancel calls from every dialog
 * opened here come back to this one adapter and are told apart only by the tag string each dialog
 * was built with.
 */
public class CashRegisterAdapter extends BaseAdapter implements CustomDialog.CustomDialogCallBack, RemindDialog.RemindDialogCallBack {
    /**
     * The list is kept by reference, not copied: add, reduce and delete change the caller's list
     * in place, and the caller sees those changes.
     */
    private ArrayList<ProductsMsg> productsMsgList;
    private Context context;
    /**
     * Row index saved when edit, delete or add opens a dialog; upDataProductStock later reads the
     * product at this index.
     */
    private int choosePos;
    /**
     * Called from the add, reduce, price-update and delete paths without a null check, so
     * setOnMyItemClickListener must be called before the user can tap a row.
     */
    private OnMyItemClickListener listener;

    /**
     * Product saved when edit or delete opens a dialog; updatePrice and deleteProduct act on it
     * once the dialog is confirmed. The add-button stock dialog does not set it.
     */
    private ProductsMsg choosePro;

    public CashRegisterAdapter(Context context, ArrayList<ProductsMsg> productsMsgList) {
        this.context = context;
        this.productsMsgList = productsMsgList;
    }



    @Override
    public int getCount() {
        return productsMsgList.size();
    }

    @Override
    public Object getItem(int i) {
        return productsMsgList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id, so ids are not stable when a delete shifts later rows down.
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Inflates the row and looks up its views only for a new row; a recycled row reuses the
        // ViewHolder stored as its tag, so every field set below must be set on each call or an
        // old row's value will show.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cash_register, null);
            viewHolder.iv_itemfragmentproduct_defualt = (ImageView) convertView.findViewById(R.id.iv_itemfragmentproduct_defualt);
            viewHolder.tv_itemfragmentproduct_type = (TextView) convertView.findViewById(R.id.tv_itemfragmentproduct_type);
            viewHolder.tv_itemfragmentproduct_price = (TextView) convertView.findViewById(R.id.tv_itemfragmentproduct_price);
            viewHolder.tv_itemfragmentproduct_stock = (TextView) convertView.findViewById(R.id.tv_itemfragmentproduct_stock);
            viewHolder.tv_itemfragmentproduct_number = (TextView) convertView.findViewById(R.id.tv_itemfragmentproduct_number);
            viewHolder.iv_itemfragmentproduct_reduce = (ImageButton) convertView.findViewById(R.id.iv_itemfragmentproduct_reduce);
            viewHolder.iv_itemfragmentproduct_add = (ImageButton) convertView.findViewById(R.id.iv_itemfragmentproduct_add);
            viewHolder.tv_edit_product = (TextView) convertView.findViewById(R.id.tv_edit_product);
            viewHolder.tv_delete_product = (TextView) convertView.findViewById(R.id.tv_delete_product);
            viewHolder.swipe_cash_register = (SwipeMenuLayout) convertView.findViewById(R.id.swipe_cash_register);
            viewHolder.tv_itemfragmentproduct_specifications = (TextView) convertView.findViewById(R.id.tv_itemfragmentproduct_specifications);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ProductsMsg productsMsg = productsMsgList.get(i);
        viewHolder.tv_itemfragmentproduct_type.setText(productsMsg.getName());
        // Parsing and printing again normalises the price text, for example "12" shows as "12.0".
        double price = Double.parseDouble(productsMsg.getOut_price());
        viewHolder.tv_itemfragmentproduct_price.setText(String.valueOf(price));
        String is_server = productsMsg.getIs_server();
        // "0" marks a stocked good, whose stock is shown as is; "1" marks a service, whose count
        // is shown as an absolute value, so a stock of "-5" shows as 5.
        switch (is_server) {
            case "0":
                viewHolder.tv_itemfragmentproduct_stock.setText("库存: " + productsMsg.getStocks());
                break;

            case "1":
                int stock = Integer.parseInt(productsMsg.getStocks());
                stock = Math.abs(stock);
                viewHolder.tv_itemfragmentproduct_stock.setText("服务次数: " + stock);
                break;
        }
        //判断是否点击
        String num = productsMsg.getNumber();
        // A row counts as chosen when its number is non-null and not "0": the counter and reduce
        // button then replace the stock line. Otherwise the counter is reset to "0" so that a
        // recycled row does not keep the old row's count.
        if (num != null && !num.equals("0")) {
            viewHolder.tv_itemfragmentproduct_number.setText(num);
            viewHolder.iv_itemfragmentproduct_reduce.setVisibility(View.VISIBLE);
            viewHolder.tv_itemfragmentproduct_number.setVisibility(View.VISIBLE);
            viewHolder.tv_itemfragmentproduct_stock.setVisibility(View.GONE);

        } else {
            viewHolder.tv_itemfragmentproduct_number.setText("0");
            viewHolder.iv_itemfragmentproduct_reduce.setVisibility(View.INVISIBLE);
            viewHolder.tv_itemfragmentproduct_number.setVisibility(View.INVISIBLE);
            viewHolder.tv_itemfragmentproduct_stock.setVisibility(View.VISIBLE);
        }

        viewHolder.tv_itemfragmentproduct_specifications.setText(productsMsg.getSpecifications());

        String url = productsMsg.getImage_url();
        // Loads the image from the product's URL and uses the default goods picture when no image
        // loads.
        ShowImage.showImage(viewHolder.iv_itemfragmentproduct_defualt, url, R.drawable.goods_default_pic);
        // A final copy of the holder, so the click listeners below can change this row's views.
        final ViewHolder holder = viewHolder;

        viewHolder.tv_edit_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In demo mode, for these two shop ids, edit and delete only show a view-only
                // toast and change nothing.
                if (CustomApp.isDemo&&(CustomApp.shopId.equals("64")||CustomApp.shopId.equals("53"))) {
                    ToasUtils.toastShort(CustomApp.getInstance(), "该店铺仅供查看数据！！");
                } else {
                    choosePro = productsMsg;
                    choosePos = i;
                    // The tag "价格" routes the confirm to the price branch of entryCallBack; the
                    // input starts with the current price.
                    new CustomDialog(context, "价格")
                            .setTitle(productsMsg.getName())
                            .setEd_input_dialog_show(true)
                            .setEd_input_text(productsMsg.getOut_price())
                            .setTv_cancel_dialog_text("取消")
                            .setCancelColor(R.color.dialog_light_green)
                            .setTv_entry_dialog_text("确定修改")
                            .setEntryColor(R.color.dialog_light_green)
                            .setCallBack(CashRegisterAdapter.this)
                            .showDialog();
                    // Closes the swipe menu at once so the row is back in its normal state while
                    // the dialog is open.
                    holder.swipe_cash_register.quickClose();
                }
            }
        });

        viewHolder.tv_delete_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CustomApp.isDemo&&(CustomApp.shopId.equals("64")||CustomApp.shopId.equals("53"))) {
                    ToasUtils.toastShort(CustomApp.getInstance(), "该店铺仅供查看数据！！");
                } else {
                    choosePro = productsMsg;
                    choosePos = i;
                    Log.i("TAG", "position=" + choosePos);
                    // The tag "删除商品" routes the confirm to entryCallBack(String), which calls
                    // deleteProduct.
                    new RemindDialog(context, "删除商品")
                            .setTitle("温馨提示")
                            .setMid("是否删除商品： " + productsMsg.getName())
                            .setEntryColor(R.color.white_background)
                            .setCancelColor(R.color.white_background)
                            .setTv_cancel_dialog_text("取消")
                            .setTv_entry_dialog_text("确定删除")
                            .setCallBack(CashRegisterAdapter.this)
                            .showDialog();

                    holder.swipe_cash_register.quickClose();
                }


            }
        });

        viewHolder.iv_itemfragmentproduct_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current count is read back from the row's counter text, not from the
                // product, so the counter must always hold a whole number.
                int number = Integer.parseInt(holder.tv_itemfragmentproduct_number.getText().toString());
                if (productsMsg.getIs_server().equals("0")) {
                    int stock = Integer.parseInt(productsMsg.getStocks());
                    // For goods only, a tap that would go beyond the stock opens a dialog to add
                    // stock. For example, with stock 3 and count 3, 3 - 3 = 0 opens the dialog;
                    // with count 2 the count goes up to 3. Services are never checked.
                    if (stock - number <= 0) {
                        choosePos = i;
                        new CustomDialog(context, "修改库存")
                                .setTitle("“" + productsMsg.getName() + "” 库存不足，请输入增加的库存")
                                .setEd_input_dialog_show(true)
                                .setTv_cancel_dialog_text("取消")
                                .setCancelColor(R.color.dialog_light_green)
                                .setTv_entry_dialog_text("确定")
                                .setEntryColor(R.color.dialog_light_green)
                                .setCallBack(CashRegisterAdapter.this)
                                .showDialog();
                        // Returns without changing the count; the count rises only on a later tap,
                        // after the stock has been raised.
                        return;
                    }

                }
                holder.tv_itemfragmentproduct_stock.setVisibility(View.GONE);
                holder.tv_itemfragmentproduct_number.setVisibility(View.VISIBLE);
                holder.iv_itemfragmentproduct_reduce.setVisibility(View.VISIBLE);

                String afterAddNumber = String.valueOf(number + 1);
                holder.tv_itemfragmentproduct_number.setText(afterAddNumber);
                // Writes the new count into the product as well, so getView draws it again after
                // scrolling or a notifyDataSetChanged.
                productsMsgList.get(i).setNumber(afterAddNumber);

                // Passes the tapped view as well as the new count, for example "3" after a count
                // of 2.
                listener.onAddClick(i, afterAddNumber, productsMsgList.get(i), v);
            }
        });
        viewHolder.iv_itemfragmentproduct_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int number = Integer.parseInt(holder.tv_itemfragmentproduct_number.getText().toString());
                String afterReduceNum = String.valueOf(number - 1);
                String num;
                // A count of 1 or less drops to "0" and brings back the stock line, because the
                // reduce button is hidden at zero; a count of 3 becomes "2".
                if (Integer.parseInt(afterReduceNum) <= 0) {
                    holder.tv_itemfragmentproduct_stock.setVisibility(View.VISIBLE);
                    holder.tv_itemfragmentproduct_number.setVisibility(View.INVISIBLE);
                    holder.iv_itemfragmentproduct_reduce.setVisibility(View.INVISIBLE);
                    holder.tv_itemfragmentproduct_number.setText("0");
                    productsMsgList.get(i).setNumber("0");
                    num = "0";


                } else {
                    holder.tv_itemfragmentproduct_number.setText(afterReduceNum);
                    productsMsgList.get(i).setNumber(afterReduceNum);
                    num = afterReduceNum;
                }


                // The listener also gets "0" when the row is emptied, so the caller can drop the
                // product from its selection.
                listener.onReduceClick(i, num, productsMsgList.get(i));
            }
        });

        return convertView;
    }


    /**
     * 修改弹出框回调
     *
     * @param tag
     * @param input
     */
    @Override
    public void cancelCallBack(String tag, String input) {
        // No action is taken when the price or stock dialog is cancelled.
        switch (tag) {
            case "修改库存":

                break;
        }
    }

    /**
     * 删除提示框取消回调
     *
     * @param tag
     */
    @Override
    public void cancelCallBack(String tag) {
    }

    /**
     * 修改弹出框回调
     *
     * @param tag
     */
    @Override
    public void entryCallBack(String tag) {
        // Only the delete dialog confirms with no input; any other tag is ignored.
        switch (tag) {
            case "删除商品":
                deleteProduct();
                break;
        }
    }

    /**
     * 修改弹出框回调
     *
     * @param tag
     */

    @Override
    public void entryCallBack(String tag, final String input) {
        switch (tag) {
            case "价格":
                // A price must pass the numeric check and be non-negative; on failure a toast is
                // shown and nothing is sent.
                if(!StringUtils.isStringIsDouble(input)) {
                    ToasUtils.toastShort(context, "请输入正确的数字！");
                    break;
                }
                if (Double.parseDouble(input) < 0) {
                    ToasUtils.toastShort(context, "商品价格不能为负！");
                    break;
                }
                updatePrice(input);
                break;
            case "修改库存":
                // Extra stock must pass both numeric checks and be at most 100000. Each failure
                // redraws the list so the rows show their saved counts again.
                if (!StringUtils.isNumeric(input)) {
                    ToasUtils.toastShort(context, "请输入整数！");
                    notifyDataSetChanged();
                    break;
                }
                if (!StringUtils.isStringIsDouble(input)) {
                    ToasUtils.toastShort(context, "请输入整数！");
                    notifyDataSetChanged();
                    break;
                }
                if (Double.parseDouble(input) > 100000) {
                    ToasUtils.toastShort(context, "您输入的库存过大的！");
                    notifyDataSetChanged();
                    break;
                }
                upDataProductStock(input);
                break;
        }
    }

    /**
     * 更新商品库存
     *
     * @param input
     */
    private void upDataProductStock(final String input) {
        // The product is captured before the request, so the reply updates this object even if
        // choosePos changes in the meantime.
        final ProductsMsg product = productsMsgList.get(choosePos);
        String productId = productsMsgList.get(choosePos).getProduct_id();
        int stock = Integer.parseInt(productsMsgList.get(choosePos).getStocks());

        // A negative stock is raised to 0 before the added amount is summed, so stock "-3" with
        // input "5" sends "5", while stock "2" with "10" sends "12".
        if (stock < 0) {
            stock = 0;
        }
        final int addStock = Integer.parseInt(input);
        final int finalStock = stock;
        GoodsHttp.upDataProductStock(productId, String.valueOf(stock + addStock), new ReListener(context) {
            @Override
            public void result(int status, Object obj) {
                super.result(status, obj);
                if (status == 0) {

                    // Only on status 0 is the local stock set to the same sum that was sent, and
                    // the rows redrawn.
                    product.setStocks(String.valueOf(finalStock + addStock));
                    notifyDataSetChanged();

                }
            }
        });
    }

    /**
     * 更新商品价格
     */
    private void updatePrice(final String p) {
        // Works on choosePro, the product saved when the edit dialog opened.
        final ProductsMsg product = choosePro;
        String productId = product.getProduct_id();//商品id
        GoodsHttp.upDataPrice(productId, p, new ReListener(context) {
            @Override
            public void result(int status, Object obj) {
                if (status == 0) {
                    //没修改之前的价格
                    String outPrice = product.getOut_price();

                    // The new price is stored only on success; the old value was kept just before
                    // so it can be passed on.
                    product.setOut_price(p);
                    notifyDataSetChanged();
                    String number = product.getNumber();
                    if (number != null) {
                        int num = Integer.parseInt(number);
                        //若点中该商品执行更新商品价格操作
                        if (num > 0) {
                            // Only a product with a count above zero is reported, with its old
                            // price and the now-updated product.
                            listener.onEditClick(outPrice, product);
                        }
                    }

                }
                super.result(status, obj);
            }
        });
    }

    /**
     * 删除商品
     */
    private void deleteProduct() {
        final ProductsMsg product = choosePro;
        // Sends the shop id and product id; the list is left unchanged until the reply reports
        // status 0.
        OrderHttp.deleteProduct(CustomApp.shopId, product.getProduct_id(), new ReListener(context) {
            @Override
            public void result(int status, Object obj) {
                if (status == 0) {
                    //保存删除的商品数量
                    String number = product.getNumber();
                    // The item is the one chosen when the delete was requested, so later taps
                    // cannot change which row is removed.
                    productsMsgList.remove(product);
                    notifyDataSetChanged();
                    ToasUtils.toastShort(context, "商品删除成功！");
                    // Only a product with a count above zero is reported to onDelClick after it
                    // has been removed.
                    if (number != null) {
                        int num = Integer.parseInt(number);
                        if (num > 0) {
                            listener.onDelClick(product);
                        }
                    }
                }
                super.result(status, obj);
            }
        });
    }

    /**
     * Caches a row's child views as the row's tag, so findViewById runs only when the row is first
     * inflated.
     */
    public class ViewHolder {

        private ImageView iv_itemfragmentproduct_defualt;
        private TextView tv_itemfragmentproduct_type;
        private TextView tv_itemfragmentproduct_price;
        private TextView tv_itemfragmentproduct_stock;
        private TextView tv_itemfragmentproduct_number;
        private ImageButton iv_itemfragmentproduct_reduce;
        private ImageButton iv_itemfragmentproduct_add;
        private TextView tv_edit_product;
        private TextView tv_delete_product;
        private SwipeMenuLayout swipe_cash_register;
        private TextView tv_itemfragmentproduct_specifications;


    }

    /**
     * Must be called before any row is used, since the click and reply handlers call the listener
     * directly.
     */
    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for count changes, a price change on a chosen product, and deletion of a chosen
     * product. Each count is passed as a string.
     */
    public interface OnMyItemClickListener {
        //商品数量加
        void onAddClick(int position, String addNum, ProductsMsg productMsg, View view);

        //商品数量减
        void onReduceClick(int position, String leftNum, ProductsMsg productMsg);

        //修改商品
        void onEditClick(String p, ProductsMsg productMsg);

        //删除商品
        void onDelClick(ProductsMsg productsMsg);
    }
}
