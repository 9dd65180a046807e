/*
 * Lists contacts for picking one at a time: each row shows name, phone, a letter header above the
 * first row of its title group, and a choose text. setData copies given contacts into the
 * adapter's own list, and getView reuses or inflates a row and lets a ViewHolder bind it. Tapping
 * the choose text shows the contact's name in a short toast and then passes position and contact
 * to the listener, which must be registered before any tap.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.dataBean.ContactsMsg;
import com.calritia.pudding.utils.ContactsUtils.ChineseToEnglish;
import com.calritia.pudding.utils.ToasUtils;

import java.util.ArrayList;

public class ContactsSingleAdapter extends BaseAdapter {
    private Context context;
    /**
     * Owned by the adapter and filled by copying, yet getList returns this same object rather than
     * a copy.
     */
    private ArrayList<ContactsMsg> contactsMsgList;
    private OnMyItemClickListener listener;

    public ContactsSingleAdapter(Context context) {
        this.context = context;
        contactsMsgList = new ArrayList<>();
    }

    /**
     * No redraw happens here; a null argument makes addAll throw NullPointerException.
     */
    public void setData(ArrayList<ContactsMsg> data) {
        contactsMsgList.clear();
        contactsMsgList.addAll(data);
    }

    @Override
    public int getCount() {
        return contactsMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        return contactsMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a fresh inflate looks up the child views; recycled rows reuse the holder stored in
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_single, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Rebinds every time, since a recycled row may hold another contact's text and handler.
        viewHolder.setAll(contactsMsgList.get(position),position);

        return convertView;
    }

    /**
     * Matches only the first char of letter against each title's first char, case-sensitively,
     * returning the first index or -1; an empty letter or title throws.
     */
    public int getFirstLetterPosition(String letter) {
        int fistLetter = -1;
        int size = contactsMsgList.size();
        for (int i = 0; i < size; i++) {
            if (letter.charAt(0) == (contactsMsgList.get(i)).getTitle().charAt(0)) {
                fistLetter = i;
                break;
            }
        }
        return fistLetter;
    }
    /**
     * Rows in this adapter do not draw the choose flag, so the redraw shows no change in them.
     */
    public void setAllChoose() {
        for (int i = 0; i < contactsMsgList.size(); i++) {
            contactsMsgList.get(i).setChoose(true);
        }
        notifyDataSetChanged();
    }

    public void setAllUnchoose() {
        for (int i = 0; i < contactsMsgList.size(); i++) {
            contactsMsgList.get(i).setChoose(false);
        }
        notifyDataSetChanged();
    }

    public interface OnMyItemClickListener {
        public void onMyItemClick(int position, Object object);
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }
    /**
     * Returns the live list.
     */
    public ArrayList<ContactsMsg> getList(){
        return contactsMsgList;
    }
    private class ViewHolder {
        public TextView tv_importSingle_title, tv_importSingle_name, tv_importSingle_phone;
        public TextView tv_importSingle_choose;
        public RelativeLayout rl_importSingle_item;

        public ViewHolder(View convertView) {
            tv_importSingle_name = (TextView) convertView.findViewById(R.id.tv_importSingle_name);
            tv_importSingle_phone = (TextView) convertView.findViewById(R.id.tv_importSingle_phone);
            tv_importSingle_title = (TextView) convertView.findViewById(R.id.tv_importSingle_title);
            tv_importSingle_choose = (TextView) convertView.findViewById(R.id.tv_importSingle_choose);
        }

        public void setAll(final ContactsMsg contactsMsg, final int position) {
            tv_importSingle_name.setText(contactsMsg.getName());
            tv_importSingle_phone.setText(contactsMsg.getPhone());

            // Replaced on each bind so the handler captures this row's contact and position, not
            // those of the row's earlier use.
            tv_importSingle_choose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToasUtils.toastShort(context,contactsMsg.getName());
                    listener.onMyItemClick(position, contactsMsg);
                }
            });
            // Shows the header only on the first row the scan matches and never for the title "@";
            // other rows hide it with GONE so it takes no space.
            if (position == this.getFirstLetterPosition(position) && !contactsMsgList.get(position).getTitle().equals("@")) {
                tv_importSingle_title.setVisibility(View.VISIBLE);
                tv_importSingle_title.setText(contactsMsgList.get(position).getTitle().toUpperCase());
            } else {
                tv_importSingle_title.setVisibility(View.GONE);
            }
        }

        /**
         * Upper-cases the first char of this row's title, turns it into an int with
         * ChineseToEnglish.getCnAscii, and returns the first index whose title starts with a char
         * equal to it, or -1.
         */
        private int getFirstLetterPosition(int position) {
            int fistLetter = -1;
            String letter = contactsMsgList.get(position).getTitle();
            int cnAscii = ChineseToEnglish.getCnAscii(letter.toUpperCase().charAt(0));
            int size = contactsMsgList.size();
            for (int i = 0; i < size; i++) {
                if (cnAscii == (contactsMsgList.get(i)).getTitle().charAt(0)) {
                    fistLetter = i;
                    break;
                }
            }
            return fistLetter;
        }
    }


}
