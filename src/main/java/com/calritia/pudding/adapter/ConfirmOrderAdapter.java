/*
 * Binds a list of ProductsMsg rows to swipeable order-confirmation items, each showing quantity,
 * line price, discount, actual price, image and an optional once-card section. The caller owns the
 * list and the OnMyItemClickListener, and every button forwards its row position to that listener.
 * The adapter itself does not change quantities; it only writes defaults for discount and actual
 * price and updates stock. When an add would exceed stock, it records the row in choosePosition
 * and opens a CustomDialog; entryCallBack then validates the typed amount and sends a stock update
 * through GoodsHttp. getTotal and getTotalActual sum the rows for the caller.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.customview.CustomDialog;
import com.calritia.pudding.dataBean.ProductsMsg;
import com.calritia.pudding.http.GoodsHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.utils.NumberUtils;
import com.calritia.pudding.utils.StringUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ConfirmOrderAdapter extends BaseSwipeAdapter implements CustomDialog.CustomDialogCallBack {
    public int number = 0;
    /**
     * Backing list held by reference from the constructor; getList returns the same object, so
     * changes made through either side show on the next bind.
     */
    private ArrayList<ProductsMsg> productsMsgs;
    /**
     * Every click handler calls this without a null check, so setOnMyItemClickListener must run
     * before the user can tap a row.
     */
    private OnMyItemClickListener listener;

    /**
     * Rebuilt on each bind that has an image URL; only the last built options are kept here.
     */
    private DisplayImageOptions options;
    /**
     * One instance per adapter, but its record of shown URIs is static, so the fade-in happens
     * once per URI across all adapters.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Holds only the layout from the most recent generateView; fillValues looks up each row's own
     * SwipeLayout instead.
     */
    private SwipeLayout swipeLayout;
    private Context context;

    public ConfirmOrderAdapter(Context context, ArrayList<ProductsMsg> productsMsgs) {
        this.context = context;
        this.productsMsgs = productsMsgs;
    }

    @Override
    public int getCount() {
        return productsMsgs.size();
    }

    @Override
    public Object getItem(int position) {
        return productsMsgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids shift when a row is removed.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // The same id for every row; the swipe base adapter uses it to find the SwipeLayout inside
        // each inflated item.
        return R.id.swipLayout_confirmOrder;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_confirm_order, null);
        swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));

        swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) { }
        });
        return v;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        // A fresh holder is built on every bind rather than cached on the view, so all lookups and
        // listeners are redone each time, and each listener captures this bind's position.
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.iv_itemfconfirmorder_add = (ImageView) convertView.findViewById(R.id.iv_itemfconfirmorder_add);
        viewHolder.iv_itemfconfirmorder_reduce = (ImageView) convertView.findViewById(R.id.iv_itemfconfirmorder_reduce);
        viewHolder.tv_itemfconfirmorder_number = (TextView) convertView.findViewById(R.id.tv_itemfconfirmorder_number);
        viewHolder.tv_itemfconfirmorder_categoryName = (TextView) convertView.findViewById(R.id.tv_itemfconfirmorder_categoryName);
        viewHolder.tv_itemfconfirmorder_name = (TextView) convertView.findViewById(R.id.tv_itemfconfirmorder_name);
        viewHolder.iv_itemfconfirmorder_defualt = (ImageView) convertView.findViewById(R.id.iv_itemfconfirmorder_defualt);
        viewHolder.tv_itemfconfirmorder_outPrice = (TextView) convertView.findViewById(R.id.tv_itemfconfirmorder_outPrice);

        viewHolder.tv_itemfconfirmorder_onceCardName = (TextView) convertView.findViewById(R.id.tv_itemfconfirmorder_onceCardName);
        viewHolder.tv_itemfconfirmorder_onceCardNumber = (TextView) convertView.findViewById(R.id.tv_itemfconfirmorder_onceCardNumber);
        viewHolder.iv_itemfconfirmorder_reduceOnceCard = (ImageView) convertView.findViewById(R.id.iv_itemfconfirmorder_reduceOnceCard);
        viewHolder.iv_itemfconfirmorder_addOnceCard = (ImageView) convertView.findViewById(R.id.iv_itemfconfirmorder_addOnceCard);
        viewHolder.ll_itemfconfirmorder_OnceCard = (RelativeLayout) convertView.findViewById(R.id.ll_itemfconfirmorder_OnceCard);

        viewHolder.tv_delete_confirmOrder = (TextView) convertView.findViewById(R.id.tv_delete_confirmOrder);
        viewHolder.tv_confirmOrder_actualPrice = (TextView) convertView.findViewById(R.id.tv_confirmOrder_actualPrice);
        viewHolder.tv_confirmOrder_disCount = (TextView) convertView.findViewById(R.id.tv_confirmOrder_disCount);
        viewHolder.swipLayout_confirmOrder = (SwipeLayout) convertView.findViewById(R.id.swipLayout_confirmOrder);

        // Deletion is left to the listener; the row is closed afterwards so a reused view does not
        // come back already swiped open.
        viewHolder.tv_delete_confirmOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.delOrder(position);
                viewHolder.swipLayout_confirmOrder.close();
            }
        });

        viewHolder.iv_itemfconfirmorder_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add icon turns blue on any tap, even when the stock dialog opens instead of
                // an add.
                viewHolder.iv_itemfconfirmorder_add.setImageResource(R.drawable.add_cash_blue);
                int nowNmber = Integer.parseInt(productsMsgs.get(position).getNumber());
                // Stock is checked only when is_server is exactly "0"; any other value goes
                // straight to addOrder. Example: stocks 3 and number 3 gives 0, so the dialog
                // opens; stocks 4 and number 3 gives 1, so addOrder runs.
                if (productsMsgs.get(position).getIs_server().equals("0")) {
                    int stock = Integer.parseInt(productsMsgs.get(position).getStocks());
                    if (stock - nowNmber <= 0) {
                        // Tells entryCallBack and upDataProductStock which row the dialog is
                        // about; a later dialog opened before this one is confirmed overwrites it.
                        choosePosition = position;
                        new CustomDialog(context, "修改库存")
                                .setTitle("“" + productsMsgs.get(position).getName() + "” 库存不足，请输入增加的库存")
                                .setEd_input_dialog_show(true)
                                .setTv_cancel_dialog_text("取消")
                                .setCancelColor(R.color.dialog_light_green)
                                .setTv_entry_dialog_text("确定")
                                .setEntryColor(R.color.dialog_light_green)
                                .setCallBack(ConfirmOrderAdapter.this)
                                .showDialog();
                        // Returns before addOrder, so the quantity does not rise until stock is
                        // raised and the user taps add again.
                        return;
                    }
                }
                listener.addOrder(position);
            }
        });
        viewHolder.iv_itemfconfirmorder_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.reduceOrder(position);
                // This is read after reduceOrder, so it sees the count as the listener left it; at
                // 1 the add icon goes back to its plain image.
                if (productsMsgs.get(position).getNumber().equals("1")) {
                    viewHolder.iv_itemfconfirmorder_add.setImageResource(R.drawable.add_cash);
                }
            }
        });
        viewHolder.iv_itemfconfirmorder_addOnceCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.addOnceCard(position);
            }
        });
        viewHolder.iv_itemfconfirmorder_reduceOnceCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.reduceOnceCard(position);
            }
        });

        viewHolder.tv_confirmOrder_actualPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onActualClick(position);
            }
        });
        viewHolder.tv_confirmOrder_disCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDiscountClick(position);
            }
        });


        // This is a one-time flag. On the first bind the add once-card button is hidden and the
        // flag is cleared in the model, so later binds skip this step. The once-card block below
        // can still make the button visible again.
        if (productsMsgs.get(position).isFrist()) {
            viewHolder.iv_itemfconfirmorder_addOnceCard.setVisibility(View.INVISIBLE);
            productsMsgs.get(position).setFrist(false);
        }

        // Rows that use a once-card show its name and used count; other rows hide the section with
        // GONE so it takes no space.
        if (productsMsgs.get(position).isUsedOncrCard()) {
            viewHolder.ll_itemfconfirmorder_OnceCard.setVisibility(View.VISIBLE);
            viewHolder.tv_itemfconfirmorder_onceCardName.setText(productsMsgs.get(position).getOnceCard_name());
            viewHolder.tv_itemfconfirmorder_onceCardNumber.setText(productsMsgs.get(position).getUsed_balance());

            int balance = Integer.parseInt(productsMsgs.get(position).getOnceCardMsg_balance());//次卡剩余次数
            int b = Integer.parseInt(productsMsgs.get(position).getUsed_balance());//已使用次数
            int n = Integer.parseInt(productsMsgs.get(position).getNumber());

            // The limit for the used count b is the smaller of the card balance and the quantity
            // n. When b is 0, reduce is hidden; when b is at the limit, add is hidden; when b is
            // in between, both are shown. Any other b leaves both buttons as they were. Example:
            // balance 3, n 5 and b 3 take this branch and hide add; balance 5, n 2 and b 1 take
            // the else branch and show both.
            if (n > balance) {
                        if (b > 0 && b < balance) {
                            viewHolder.iv_itemfconfirmorder_reduceOnceCard.setVisibility(View.VISIBLE);
                            viewHolder.iv_itemfconfirmorder_addOnceCard.setVisibility(View.VISIBLE);
                        }
                        if (b == 0) {
                            viewHolder.iv_itemfconfirmorder_reduceOnceCard.setVisibility(View.INVISIBLE);
                            viewHolder.iv_itemfconfirmorder_addOnceCard.setVisibility(View.VISIBLE);
                        }
                        if (b == balance) {
                            viewHolder.iv_itemfconfirmorder_reduceOnceCard.setVisibility(View.VISIBLE);
                            viewHolder.iv_itemfconfirmorder_addOnceCard.setVisibility(View.INVISIBLE);
                        }
            } else {
                if (b > 0 && b < n) {
                    viewHolder.iv_itemfconfirmorder_reduceOnceCard.setVisibility(View.VISIBLE);
                    viewHolder.iv_itemfconfirmorder_addOnceCard.setVisibility(View.VISIBLE);
                }
                if (b == 0) {
                    viewHolder.iv_itemfconfirmorder_reduceOnceCard.setVisibility(View.INVISIBLE);
                    viewHolder.iv_itemfconfirmorder_addOnceCard.setVisibility(View.VISIBLE);
                }
                if (b == n) {//已用次数等于购买数量时不能再加
                    viewHolder.iv_itemfconfirmorder_reduceOnceCard.setVisibility(View.VISIBLE);
                    viewHolder.iv_itemfconfirmorder_addOnceCard.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            viewHolder.ll_itemfconfirmorder_OnceCard.setVisibility(View.GONE);
        }

        viewHolder.tv_itemfconfirmorder_categoryName.setText(productsMsgs.get(position).getCategory_name());
        viewHolder.tv_itemfconfirmorder_name.setText(productsMsgs.get(position).getName());

        // The line price is out_price times quantity. Both values are parsed from strings, so the
        // model must hold numeric text. Example: 12.5 and 2 show saveOne(25.0).
        double price = Double.parseDouble(productsMsgs.get(position).getOut_price());
        double number = Double.parseDouble(productsMsgs.get(position).getNumber());

        viewHolder.tv_itemfconfirmorder_outPrice.setText(NumberUtils.saveOne(price * number));

        // Reduce is hidden at quantity 1 or below, so the user cannot tap it there.
        if (number <= 1) {
            viewHolder.iv_itemfconfirmorder_reduce.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.iv_itemfconfirmorder_reduce.setVisibility(View.VISIBLE);
        }
        viewHolder.tv_itemfconfirmorder_number.setText(productsMsgs.get(position).getNumber());

        String dis_count = productsMsgs.get(position).getDis_count();
        // A missing discount defaults to 10 and is written back to the model, so later binds and
        // the caller see the same value; a discount of 10 leaves the price unchanged in the
        // formula below.
        if (dis_count == null) {
            dis_count = "10";
            productsMsgs.get(position).setDis_count("10");
        }
        viewHolder.tv_confirmOrder_disCount.setText(dis_count);
        double disCount = Double.parseDouble(dis_count);
        String actual_price = productsMsgs.get(position).getActul_price();
        // Computed only when none is stored, as price*number/100*disCount*10, which equals
        // price*number*disCount/10. Example: price 25, number 2 and discount 8 give 50/100*8*10 =
        // 40. Once stored, later binds reuse it, so a new quantity or discount changes it only if
        // other code resets actul_price.
        if (actual_price == null) {
            actual_price = NumberUtils.saveOne(price * number / 100 * disCount * 10);
            productsMsgs.get(position).setActul_price(actual_price);
        }
        viewHolder.tv_confirmOrder_actualPrice.setText(actual_price);

        String imageurl = productsMsgs.get(position).getImage_url();
        // The text "null" is treated like a missing URL, as are null and empty; those rows show
        // the default picture without calling the loader.
        if (imageurl != null && !imageurl.equals("") && !imageurl.equals("null")) {
            options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.goods_default_pic)
                    .showImageForEmptyUri(R.drawable.goods_default_pic)
                    .showImageOnFail(R.drawable.goods_default_pic)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .cacheInMemory(true).cacheOnDisc(true)  //设置下载的图片是否缓存在SD卡中
                    .displayer(new RoundedBitmapDisplayer(5)) // 设置成圆角图片
                    .build();
            // "-100" is appended to every URL before loading; the stub, empty-URI and failure
            // cases all show goods_default_pic.
            imageLoader.displayImage(imageurl + "-100", viewHolder.iv_itemfconfirmorder_defualt, options, animateFirstListener);
        } else {
            viewHolder.iv_itemfconfirmorder_defualt.setImageDrawable(context.getResources().getDrawable(R.drawable.goods_default_pic));
        }
    }

    /**
     * Cancel needs no action; the row keeps its current quantity.
     */
    @Override
    public void cancelCallBack(String tag, String input) {

    }

    @Override
    public void entryCallBack(String tag, String input) {
        // Only the stock-edit tag set in the add handler is handled; other tags are ignored.
        switch (tag) {
            case "修改库存":
                // Input must pass both StringUtils checks, and values above 100000 are refused
                // with a toast; only then is a stock request sent for choosePosition.
                if (!StringUtils.isNumeric(input)) {
                    ToasUtils.toastShort(context, "请输入整数！");
                } else {
                    if (StringUtils.isStringIsDouble(input)) {
                        if (Integer.parseInt(input) > 100000) {
                            ToasUtils.toastShort(context, "您输入的库存过大的！");
                            return;
                        }
                        upDataProductStock(input);
                    } else {
                        ToasUtils.toastShort(context, "请输入整数！");
                    }
                }
                break;
        }
    }

    /**
     * The row index set in the add handler when stock runs out, read when the dialog is confirmed.
     */
    private int choosePosition;

    private void upDataProductStock(String input) {
        final ProductsMsg product = productsMsgs.get(choosePosition);
        final String productId = productsMsgs.get(choosePosition).getProduct_id();
        // Negative stock counts as 0 before adding. Example: stocks -2 with input 10 sends 10;
        // stocks 3 with input 5 sends 8.
        int stock = Integer.parseInt(productsMsgs.get(choosePosition).getStocks());
        if (stock < 0) {
            stock = 0;
        }
        final int addStock = Integer.parseInt(input);
        final int finalStock = stock;
        // The base and added amounts are captured in finals so the callback writes exactly the
        // total that was sent.
        GoodsHttp.upDataProductStock(productId, String.valueOf(stock + addStock), new ReListener(context) {
            @Override
            public void result(int code, Object result) {
                // The base listener runs first for every code; the local stock and list refresh
                // happen only on code 0.
                super.result(code, result);
                if (code == 0) {
                    // The line chosen when the request was sent is updated, whatever row is
                    // chosen by the time the response arrives.
                    product.setStocks((String.valueOf(finalStock + addStock)));
                    notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Returns the live list that the adapter binds from.
     */
    public ArrayList<ProductsMsg> getList() {
        return productsMsgs;
    }

    /**
     * Holds the views of a single bind; it is never stored on the view.
     */
    public class ViewHolder {

        private ImageView iv_itemfconfirmorder_add;
        private ImageView iv_itemfconfirmorder_reduce;
        private TextView tv_itemfconfirmorder_number;
        private TextView tv_itemfconfirmorder_categoryName;
        private TextView tv_itemfconfirmorder_name;
        private ImageView iv_itemfconfirmorder_defualt;
        private TextView tv_itemfconfirmorder_outPrice;

        private TextView tv_itemfconfirmorder_onceCardName;
        private ImageView iv_itemfconfirmorder_reduceOnceCard;
        private TextView tv_itemfconfirmorder_onceCardNumber;
        private ImageView iv_itemfconfirmorder_addOnceCard;
        private RelativeLayout ll_itemfconfirmorder_OnceCard;

        private TextView tv_delete_confirmOrder;
        private TextView tv_confirmOrder_actualPrice;
        private TextView tv_confirmOrder_disCount;
        private SwipeLayout swipLayout_confirmOrder;
    }

    /**
     * Each method receives the position of the tapped row in the adapter's list.
     */
    public interface OnMyItemClickListener {

        void addOrder(int position);

        void reduceOrder(int position);

        void reduceOnceCard(int position);

        void addOnceCard(int position);

        void delOrder(int position);

        void onActualClick(int position);

        void onDiscountClick(int position);
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Sums the stored actual prices; a row that has no actual price set, such as one not yet
     * bound, adds nothing.
     */
    public double getTotalActual() {
        double total_actual = 0;
        for (int i = 0; i < productsMsgs.size(); i++) {
            if (productsMsgs.get(i).getActul_price() != null) {
                total_actual += Double.parseDouble(productsMsgs.get(i).getActul_price());
            }
        }
        return total_actual;
    }

    /**
     * Sums out_price times quantity over every row, bound or not, ignoring discounts; an empty
     * list gives 0.
     */
    public double getTotal() {
        double total = 0;
        for (int i = 0; i < productsMsgs.size(); i++) {
            double price = Double.parseDouble(productsMsgs.get(i).getOut_price());
            double number = Double.parseDouble(productsMsgs.get(i).getNumber());
            double t = price * number;
            total += t;
        }
        return total;
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * Shared by all instances and image-loading threads, hence the synchronized list; entries
         * are only ever added.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap gets no fade; a URI fades in only the first time it finishes loading.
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

}
