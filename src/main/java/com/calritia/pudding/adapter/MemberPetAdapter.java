/*
 * Lists a member's pets, one row each, with an avatar chosen from sex and species type, the pet's
 * name and its species name. getView reuses recycled rows by keeping a ViewHolder in the row's
 * tag, so the three views are looked up only when a row is first inflated.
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

public class MemberPetAdapter extends BaseAdapter{

    private Context context;
    private ArrayList<PetsMsg> petsMsgList;

    public MemberPetAdapter(Context context, ArrayList<PetsMsg> petsMsgList) {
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
        // A null convertView means there is no row to recycle, so one is inflated and given a new
        // holder. A non-null one must carry a holder set here.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_member_pet, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_itemMemberPet_header = (ImageView) convertView.findViewById(R.id.iv_itemMemberPet_header);
            viewHolder.tv_itemMemberPet_name = (TextView) convertView.findViewById(R.id.tv_itemMemberPet_name);
            viewHolder.tv_itemMemberPet_type = (TextView) convertView.findViewById(R.id.tv_itemMemberPet_type);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PetsMsg petsMsg = petsMsgList.get(position);
        // Sex "2": a type containing "Dog" gives a female dog, any other type a female cat, and a
        // null type a female dog. Any other sex: a type containing "cat" gives a male cat,
        // otherwise a male dog. A null sex gives a male dog. Both checks ignore case.
        String petSex = petsMsg.getSex();
        // getSpecies_info must return non-null, because it is read here and again for the species
        // name below.
        String petType = petsMsg.getSpecies_info().getType();
        // Every branch sets an image, so a recycled row never keeps the previous pet's avatar.
        if (petSex != null) {
            // Example: sex "2" with type "Cat" lowercases to "cat", which lacks "dog", so the
            // female cat image is used. Sex "1" with type "Big Dog" gives "big dog", which lacks
            // "cat", so the male dog image is used.
            if (petSex.equals("2")) {
                if (petType!=null) {
                    if (petType.toLowerCase().contains("dog")) {
                        viewHolder.iv_itemMemberPet_header.setImageDrawable(context.getResources().getDrawable(R.drawable.female_dog));
                    } else {
                        viewHolder.iv_itemMemberPet_header.setImageDrawable(context.getResources().getDrawable(R.drawable.female_cat));
                    }
                }
                else {
                    viewHolder.iv_itemMemberPet_header.setImageDrawable(context.getResources().getDrawable(R.drawable.female_dog));
                }

            } else {
                if (petType!=null){
                    if (petType.toLowerCase().contains("cat")) {
                        viewHolder.iv_itemMemberPet_header.setImageDrawable(context.getResources().getDrawable(R.drawable.male_cat));
                    } else {
                        viewHolder.iv_itemMemberPet_header.setImageDrawable(context.getResources().getDrawable(R.drawable.male_dog));
                    }
                }
                else {
                    viewHolder.iv_itemMemberPet_header.setImageDrawable(context.getResources().getDrawable(R.drawable.male_dog));
                }
            }
        } else {
            viewHolder.iv_itemMemberPet_header.setImageDrawable(context.getResources().getDrawable(R.drawable.male_dog));
        }

        viewHolder.tv_itemMemberPet_name.setText(petsMsg.getName());
        viewHolder.tv_itemMemberPet_type.setText(petsMsg.getSpecies_info().getName());
        return convertView;
    }

    /**
     * Holds a row's three views so recycled rows skip the lookups.
     */
    private class ViewHolder {
        private ImageView iv_itemMemberPet_header;
        private TextView tv_itemMemberPet_name;
        private TextView tv_itemMemberPet_type;
    }
}
