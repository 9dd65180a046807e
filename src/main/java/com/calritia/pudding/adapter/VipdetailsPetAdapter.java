/*
 * Fills the pet rows on the member details screen from PetsMsg entries, recycling rows through a
 * ViewHolder. The avatar is one of four drawables chosen from the pet's sex and its species type.
 * The three text fields pass through text, so null or the word "null" shows as empty.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.dataBean.PetsMsg;

import java.util.ArrayList;

/**
 * Pets on the member details screen. Each row shows an avatar from sex and species type, the
 * name, the species name and the age text (birthday, "" when unknown).
 */
public class VipdetailsPetAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PetsMsg> petsMsgList;

    public VipdetailsPetAdapter(Context context, ArrayList<PetsMsg> petsMsgList) {
        this.context = context;
        this.petsMsgList = petsMsgList;
    }

    @Override
    public int getCount() {
        return petsMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        return petsMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // The row is inflated against the parent without being attached, as an adapter row
            // must be; recycled rows get their holder back from the tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_vipdetails_pet, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.iv_vipdetailsPet_header = (ImageView) convertView.findViewById(R.id.iv_vipdetailsPet_header);
            viewHolder.tv_vipdetailsPet_name = (TextView) convertView.findViewById(R.id.tv_vipdetailsPet_name);
            viewHolder.tv_vipdetailsPet_species = (TextView) convertView.findViewById(R.id.tv_vipdetailsPet_species);
            viewHolder.tv_vipdetailsPet_age = (TextView) convertView.findViewById(R.id.tv_vipdetailsPet_age);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PetsMsg petsMsg = petsMsgList.get(position);
        // Species info may be absent; type then stays null and the pet is drawn as a dog.
        String type = petsMsg.getSpecies_info() == null ? null : petsMsg.getSpecies_info().getType();
        // Same picture rule as MemberPetAdapter: sex "2" is female; the type names the animal.
        boolean female = "2".equals(petsMsg.getSex());
        // The match ignores case and finds cat anywhere in the type, so "Cat" counts; anything
        // else, null included, is a dog, and any sex other than "2" is male. Example: sex "1" with
        // type "CAT" gives male_cat, sex "2" with a null type gives female_dog.
        boolean cat = type != null && type.toLowerCase().contains("cat");
        int header;
        if (female) {
            header = cat ? R.drawable.female_cat : R.drawable.female_dog;
        } else {
            header = cat ? R.drawable.male_cat : R.drawable.male_dog;
        }
        viewHolder.iv_vipdetailsPet_header.setImageResource(header);
        viewHolder.tv_vipdetailsPet_name.setText(text(petsMsg.getName()));
        viewHolder.tv_vipdetailsPet_species.setText(text(petsMsg.getSpecies_name()));
        viewHolder.tv_vipdetailsPet_age.setText(text(petsMsg.getBirthday()));
        return convertView;
    }

    /**
     * Turns null and the literal text "null" into an empty string; any other value passes through
     * unchanged.
     */
    private String text(String value) {
        return value == null || value.equals("null") ? "" : value;
    }

    private class ViewHolder {
        private ImageView iv_vipdetailsPet_header;
        private TextView tv_vipdetailsPet_name;
        private TextView tv_vipdetailsPet_species;
        private TextView tv_vipdetailsPet_age;
    }
}
