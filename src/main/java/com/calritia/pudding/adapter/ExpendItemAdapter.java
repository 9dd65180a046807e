/*
 * Shows icon-and-title rows of expense types inside WriteNoteNewActivity and highlights the
 * selected one. The selection lives in the activity's mType as a 1-based row index, so the adapter
 * casts its context to WriteNoteNewActivity and works only when hosted there. Each bound row's
 * title and layout views are recorded at their position in txtList and llList, so setSelect can
 * recolour rows without a rebind. Selecting a row also writes its title into the caller's tvType
 * and turns on the caller's save layout.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.activity.WriteNoteNewActivity;
import com.calritia.pudding.dataBean.ExpendTxtIconBean;

import java.util.ArrayList;
import java.util.List;

public class ExpendItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEAD = 0;
    public static final int TYPE_BODY = 1;
    public static final int TYPE_FOOT = 2;
    private Context mContext;
    /**
     * Replaced by the caller's list in the constructor; the empty list only serves as an initial
     * value.
     */
    private List<ExpendTxtIconBean> mTypeList = new ArrayList<>();
    /**
     * Indexed by adapter position; an entry is null while no holder is bound there. llList is kept
     * the same length and order.
     */
    private List<TextView> txtList = new ArrayList<>();
    private List<LinearLayout> llList = new ArrayList<>();
    private TextView tvType;
    private RelativeLayout rlSave;

    public ExpendItemAdapter(List<ExpendTxtIconBean> mTypeList, TextView type, RelativeLayout rl_write_note_save) {
      this.mTypeList=mTypeList;
      this.tvType=type;
      this.rlSave=rl_write_note_save;
    }


    /**
     * Every row is TYPE_BODY, so the head and foot branches of onCreateViewHolder are never
     * reached.
     */
    @Override
    public int getItemViewType(int position) {
        return TYPE_BODY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_HEAD:
                break;
            case TYPE_BODY:
                // mContext is first set when a holder is created; binding and setSelect both cast
                // or use it, so neither can run before that.
                mContext = parent.getContext();
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_expend_activity, parent, false);
                 holder = new BodyHolder(view);
                break;
            case TYPE_FOOT:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BodyHolder) {
            //放到集合里
            int oldIndex = txtList.indexOf(((BodyHolder) holder).tvText);
            if (oldIndex >= 0) {
                txtList.set(oldIndex, null);
                llList.set(oldIndex, null);
            }
            // Pads both lists with nulls until the index position exists.
            while (txtList.size() <= position) {
                txtList.add(null);
                llList.add(null);
            }
            txtList.set(position, ((BodyHolder) holder).tvText);
            llList.set(position, ((BodyHolder) holder).llTxt);
            // The earlier choice is restored only when the last row binds. For example, mType 3
            // highlights index 2.
            if ((position == mTypeList.size() - 1)&& (((WriteNoteNewActivity) mContext).mType!=-1)) {
                setSelect(((WriteNoteNewActivity) mContext).mType-1);
            }
            ((BodyHolder)holder).tvText.setText(mTypeList.get(position).getTitle());
            ((BodyHolder)holder).ivIcon.setBackgroundResource(mTypeList.get(position).getIconId());
            ((BodyHolder) holder).tvText.setTextColor(position == ((WriteNoteNewActivity) mContext).mType - 1
                    ? Color.rgb(43, 204, 236) : Color.GRAY);


        }
    }

    @Override
    public int getItemCount() {
        return mTypeList.size();
    }

    class BodyHolder extends RecyclerView.ViewHolder {
        TextView tvText;
        ImageView ivIcon;
        LinearLayout llTxt;


        public BodyHolder(View itemView) {
            super(itemView);
            tvText = (TextView) itemView.findViewById(R.id.tv_txt);
            llTxt = (LinearLayout) itemView.findViewById(R.id.ll_txt);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition() is negative while the row has no layout position, and
                    // the tap is then ignored. Tapping the third row gives 2 and stores mType 3.
                    int postion = getLayoutPosition();
                    if (postion >= 0) {
                        ((WriteNoteNewActivity) mContext).mType=postion+1;
                        setSelect(postion);
                    }
                }
            });

        }
    }

    /**
     * Enables the save button with an orange background. Colours the chosen title rgb(43,204,236),
     * copies it into tvType and greys the others. Rows not bound yet are skipped.
     */
    public void setSelect(int position) {
        rlSave.setBackgroundColor(mContext.getResources().getColor(R.color.Orange));
        rlSave.setClickable(true);
        // Walks every type, not just the bound rows, so tvType is set even when the chosen row's
        // view is not bound.
        for (int i = 0; i < mTypeList.size(); i++) {
            TextView tv = i < txtList.size() ? txtList.get(i) : null;
            if (i == position) {
                if (tv != null) {
                    tv.setTextColor(Color.rgb(43, 204, 236));
                }
                tvType.setText(mTypeList.get(i).getTitle());
            } else if (tv != null) {
                tv.setTextColor(Color.GRAY);

            }
        }

    }

    /**
     * Greys the title and sets the grey card background only for the row at position, and only if
     * it is bound; mType, tvType and the save layout are left unchanged.
     */
    public void setUnSelect(int position) {
        for (int i = 0; i < mTypeList.size(); i++) {
            if (i == position && i < txtList.size() && txtList.get(i) != null) {
                txtList.get(i).setTextColor(Color.GRAY);
                llList.get(i).setBackgroundResource(R.drawable.item_vip_card_grey_shape);

            }
        }

    }

}
