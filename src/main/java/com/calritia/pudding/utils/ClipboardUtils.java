package com.calritia.pudding.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.calritia.pudding.CustomApp;

/**
 * System clipboard.
 */
public class ClipboardUtils {

    /**
     * Puts text on the clipboard as plain text.
     */
    public static void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager) CustomApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
