/*
 * Orders contact entries by comparing their titles as strings, via String.compareTo on getTitle().
 */
package com.calritia.pudding.utils.ContactsUtils;

import com.calritia.pudding.dataBean.ContactsMsg;

import java.util.Comparator;

/**
 * 用来对联系人进行排序的比较器
 *
 */

public class CompareSort implements Comparator<ContactsMsg> {
    @Override
    public int compare(ContactsMsg user1, ContactsMsg user2)
    {
        return user1.getTitle().compareTo(user2.getTitle());
    }
}
