/*
 * Wraps one private SharedPreferences file, reading and writing values whose type is picked by a
 * one-letter code: "s" String, "i" int, "b" boolean.
 */
package com.calritia.pudding.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存储数据到轻数据SharepRefrence封装
 *
 */

public class SpDataWR {
    private SharedPreferences sp;
    public SpDataWR(Context context, String autoLogin) {
        sp = context.getSharedPreferences(autoLogin,Context.MODE_PRIVATE);
    }

    public Object getObject(String keyname,Object defobject,String def){//获取存储数据，自定义存储数据name，存储数据类型（强制转换）确认default
        Object temp = null;
        // Any other code returns null. The default must match the code: "i" with a String default
        // throws ClassCastException, and a null default with "i" or "b" fails when unboxed.
        switch (def){
            case "s":{
                temp =  sp.getString(keyname,(String)defobject);
                break;
            }
            case "i":{
                temp =  sp.getInt(keyname,(int)defobject);
                break;
            }
            case "b":{
                temp =  sp.getBoolean(keyname,(boolean)defobject);
                break;
            }
        }
        return temp;
    }

    public void putObject(String keyname,Object defobject,String def){//存储数据，自定义存储数据name，存储数据类型（强制转换）确认default，传入数据
        // apply saves in the background after updating memory; an unknown code applies an empty
        // edit, storing nothing.
        SharedPreferences.Editor editor = sp.edit();
        switch (def){
            case "s":{
                editor.putString(keyname,(String)defobject);
                editor.apply();
                break;
            }
            case "i":{
                editor.putInt(keyname,(int)defobject);
                editor.apply();
                break;
            }
            case "b":{
                editor.putBoolean(keyname,(boolean)defobject);
                editor.apply();
                break;
            }
            default:{
                editor.apply();
            }
        }
    }


}
