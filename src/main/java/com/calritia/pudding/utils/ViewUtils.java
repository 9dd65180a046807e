package com.calritia.pudding.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.http.HttpBitmap;

public class ViewUtils {

    /**
     * 改变视图是否可见
     *
     * @param view 控件
     * @param type 是否可见
     */
    public static void setViewVisable(View view, int type) {
        // A null view is ignored, and setVisibility runs only when the value actually changes.
        if (view != null)
            if (view.getVisibility() != type)
                view.setVisibility(type);
    }

    /**
     * 改变文本框的值
     *
     * @param view    控件
     * @param str     内容
     * @param deftext 内容为空时的默认值
     */
    public static void setTextViewText(TextView view, String str, String deftext) {
        // The view must not be null. When both str and deftext are empty, nothing is written, so
        // the view keeps its previous text.
        if (!StringUtils.strIsNull(str) || !StringUtils.strIsNull(deftext)) {
            if (StringUtils.strIsNull(str)) {
                view.setText(deftext);
            } else {
                view.setText(str);
            }
        }
    }

    /**
     * 改变文本框的值
     *
     * @param view 控件
     * @param str  内容
     */
    public static void setTextViewText(TextView view, String str) {
        // An empty str leaves the current text in place rather than clearing it.
        if (!StringUtils.strIsNull(str))
            view.setText(str);
    }

    /**
     * 改变文本框颜色
     *
     * @param view 控件
     * @param c    颜色
     */
    public static void setTextViewColor(TextView view, int c) {
        if (view != null) view.setTextColor(c);
    }

    /**
     * 改变文本框的值
     *
     * @param view    控件
     * @param str     内容
     * @param deftext 内容为空时的默认值
     * @param h       前
     * @param e       后
     */
    public static void setTextViewText(TextView view, String str, String deftext, String h, String e) {
        if (!StringUtils.strIsNull(str) || !StringUtils.strIsNull(deftext)) {
            // Empty affixes become "" so they add nothing to the result.
            if (StringUtils.strIsNull(h)) h = "";
            if (StringUtils.strIsNull(e)) e = "";
            String text = h + deftext + e;
            // The affixes wrap whichever value is used. For example, h "¥", an empty str, deftext
            // "0" and e "元" give "¥0元".
            if (!StringUtils.strIsNull(str)) {
                text = h + str + e;
            }
            view.setText(text);
        }
    }

    /**
     * 改变文本框的值
     *
     * @param view 控件
     * @param str  内容
     * @param h    前
     * @param e    后
     */
    public static void setTextViewText(TextView view, String str, String h, String e) {
        if (!StringUtils.strIsNull(str)) {
            if (StringUtils.strIsNull(h)) h = "";
            if (StringUtils.strIsNull(e)) e = "";
            String text = h + str + e;
            view.setText(text);
        }
    }

    /**
     * 设置图片
     *
     * @param imageView 图片控件
     * @param s         网络路径
     */
    public static void setImageView(final ImageView imageView, String s) {
        // The default background is set only for a null path, but the load below still runs for
        // every path.
        if (s == null) imageView.setBackgroundResource(R.drawable.goods_default_pic);
        HttpBitmap.LoadBitmapFromServer(s, new HttpBitmap.httpBitmapResult() {
            @Override
            public void bitmapResult(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        });
    }
}
