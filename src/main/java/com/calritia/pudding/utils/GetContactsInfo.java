/*
 * Reads phone contacts and, separately, SIM card contacts through content providers, turning each
 * row into a ContactsMsg.
 */
package com.calritia.pudding.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.calritia.pudding.dataBean.ContactsMsg;
import com.calritia.pudding.utils.ContactsUtils.ChineseToEnglish;

import java.util.ArrayList;
import java.util.List;

public class GetContactsInfo {
	Context context;
	/**
	 * Results accumulate in these lists across calls and are never cleared, so a second call on
	 * the same instance returns every row twice.
	 */
	ArrayList<ContactsMsg> localList = new ArrayList<ContactsMsg>();
	ArrayList<ContactsMsg> SIMList = new ArrayList<ContactsMsg>();
	ContactsMsg contactsInfo;
	ContactsMsg SIMContactsInfo;

	public GetContactsInfo(Context context){
		this.context = context;
	}

	public List<ContactsMsg> getLocalContactsInfos(){ // 获取本地联系人
		ContentResolver cr =context.getContentResolver();

		String[] projection = new String[]{
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Photo.PHOTO_ID
		};
		 // The phone-number table has one row per number, so a contact with two numbers yields two
		 // entries sharing a name.
		 Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				 projection, null, null, null);
		 if (null == cur) {
			 return localList;
		 }
		 while (cur.moveToNext()) {
			 contactsInfo = new ContactsMsg();
			 String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			 // Nameless rows are skipped and the ContactsMsg created above is dropped.
			 if (null == name||name.equals("")){
				 continue;
			 }
			 contactsInfo.setPhone(cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
			 contactsInfo.setName(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
			 if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				 System.out.println("---------联系人电话--"+contactsInfo.getPhone()+"---------联系人姓名--"+ contactsInfo.getName());
			 }
			 // The title is the uppercased first character of getFirstSpell's result when that is
			 // A to Z, otherwise "#"; a result starting "w" gives "W", one starting with a digit
			 // gives "#".
			 String pinYin = ChineseToEnglish.getFirstSpell(contactsInfo.getName());
			 String fistLetter = pinYin.substring(0, 1).toUpperCase();
			 if (fistLetter.matches("[A-Z]")) {
				 contactsInfo.setTitle(fistLetter);
			 } else {
				 contactsInfo.setTitle("#");
			 }
			 localList.add(contactsInfo);
		 }
		 cur.close();
		return localList;
	}

	public ArrayList<ContactsMsg> getSIMContactsInfos(){ // 获取SIM联系人
		TelephonyManager teleClient = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		System.out.println("---------SIM--------");
		ContentResolver cr = context.getContentResolver();
		// SIM rows are read by the columns name and number, get no title and are not filtered for
		// empty names.
		Uri uri = Uri.parse("content://icc/adn"); //SIM卡
		Cursor cursor = cr.query(uri, null, null, null, null);
		if (null == cursor) {
			return SIMList;
		}
			while (cursor.moveToNext()) {
				SIMContactsInfo = new ContactsMsg();
				SIMContactsInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
				SIMContactsInfo.setPhone(cursor.getString(cursor.getColumnIndex("number")));
				SIMList.add(SIMContactsInfo);
			}
		cursor.close();

		return SIMList;
	}
}
