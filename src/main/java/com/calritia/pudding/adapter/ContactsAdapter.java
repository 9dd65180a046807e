/*
 * Lists contacts for import, each row showing name, phone, a tick image for its choose flag, and a
 * letter header above the first row of its title group. setData copies given contacts into the
 * adapter's own list, and getView reuses or inflates a row and lets a ViewHolder bind it. Tapping
 * a row flips that contact's flag, swaps the image in place and then reports position and contact
 * to the listener, so one must be registered before any tap. setAllChoose and setAllUnchoose set
 * every flag at once and redraw.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.dataBean.ContactsMsg;
import com.calritia.pudding.utils.ContactsUtils.ChineseToEnglish;

import java.util.ArrayList;

public class ContactsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Owned by the adapter and filled by copying in setData, but getList hands out this same
     * object, so changes made through it show on the next redraw.
     */
    private ArrayList<ContactsMsg> contactsMsgList;
    private OnMyItemClickListener listener;

    public ContactsAdapter(Context context) {
        this.context = context;
        contactsMsgList = new ArrayList<>();
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must redraw after it; a null argument
     * makes addAll throw NullPointerException.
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
        // The id is just the index, so it names a different contact after setData reorders the
        // list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries its holder in the tag, so findViewById runs only once per
        // inflated view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_import_contacts, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Rebinding on every call is needed because a recycled row may still show another
        // contact's text, image and click handler.
        viewHolder.setAll(contactsMsgList.get(position),position);

        return convertView;
    }

    /**
     * Linear scan comparing only the first char of letter with the first char of each title,
     * case-sensitively; e.g. letter "B" over titles "A","B","B" returns 1, and no match returns
     * -1. An empty letter or title throws StringIndexOutOfBoundsException.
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
    public void setAllChoose() {
        for (int i = 0; i < contactsMsgList.size(); i++) {
            contactsMsgList.get(i).setChoose(true);
        }
        // Redrawing makes every visible tick image match the new flags.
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
    public ArrayList<ContactsMsg> getList(){
        return contactsMsgList;
    }
    /**
     * Non-static, so it reads the adapter's context and contactsMsgList directly.
     */
    private class ViewHolder {
        public TextView tv_importContacts_title, tv_importContacts_name, tv_importContacts_phone;
        public ImageView iv_importContacts_choose;
        public RelativeLayout rl_importContacts_item;

        public ViewHolder(View convertView) {
            tv_importContacts_name = (TextView) convertView.findViewById(R.id.tv_importContacts_name);
            tv_importContacts_phone = (TextView) convertView.findViewById(R.id.tv_importContacts_phone);
            rl_importContacts_item = (RelativeLayout) convertView.findViewById(R.id.rl_importContacts_item);
            tv_importContacts_title = (TextView) convertView.findViewById(R.id.tv_importContacts_title);
            iv_importContacts_choose = (ImageView) convertView.findViewById(R.id.iv_importContacts_choose);
        }

        public void setAll(final ContactsMsg contactsMsg, final int position) {
            tv_importContacts_name.setText(contactsMsg.getName());
            tv_importContacts_phone.setText(contactsMsg.getPhone());

            // The image is set in both branches because a recycled row may still show the previous
            // contact's state.
            if (contactsMsg.isChoose()) {
                iv_importContacts_choose.setImageDrawable(context.getResources().getDrawable(R.drawable.choose_contact));
            } else {
                iv_importContacts_choose.setImageDrawable(context.getResources().getDrawable(R.drawable.uchoose_contacts));
            }

            // A new handler is set on each bind, replacing the one left by the row's earlier use,
            // and captures this row's contact and position.
            rl_importContacts_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contactsMsg.isChoose()) {
                        contactsMsg.setChoose(false);
                        // The image is changed directly, without notifyDataSetChanged, so only
                        // this row is touched.
                        iv_importContacts_choose.setImageDrawable(context.getResources().getDrawable(R.drawable.uchoose_contacts));
                    } else {
                        contactsMsg.setChoose(true);
                        iv_importContacts_choose.setImageDrawable(context.getResources().getDrawable(R.drawable.choose_contact));
                    }
                    // Called after the flip, so the listener sees the contact's new choose state.
                    listener.onMyItemClick(position, contactsMsg);
                }
            });
            // The header shows only on the row that the title scan returns as the first match, and
            // never for a title equal to "@"; e.g. if rows 3, 4 and 5 match, only row 3 shows it.
            if (position == this.getFirstLetterPosition(position) && !contactsMsgList.get(position).getTitle().equals("@")) {
                tv_importContacts_title.setVisibility(View.VISIBLE);
                tv_importContacts_title.setText(contactsMsgList.get(position).getTitle().toUpperCase());
            } else {
                tv_importContacts_title.setVisibility(View.GONE);
            }
        }

        /**
         * Turns the upper-cased first char of this row's title into an int with
         * ChineseToEnglish.getCnAscii, then returns the first index whose title starts with a char
         * equal to that int, or -1.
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
