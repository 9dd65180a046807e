package com.calritia.pudding.utils.ContactsUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.io.UnsupportedEncodingException;

/**
 * Pinyin for contact names (pinyin4j), used to file contacts under the letters A-Z.
 */
public class ChineseToEnglish {

    /**
     * @return the character's code: an ASCII character (letters, digits, "#") maps to itself; a
     * Chinese character gives its two-byte GB2312 code; anything else its char value
     */
    public static int getCnAscii(char cn) {
        if (cn < 128) {
            return cn;
        }
        try {
            byte[] bytes = String.valueOf(cn).getBytes("GB2312");
            if (bytes.length == 2) {
                return ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return cn;
    }

    /**
     * @return the first pinyin letter of every Chinese character of the name, lower case, with any
     * other character kept as it is, e.g. "张三" gives "zs" and "Tom李" gives "Toml". A non-empty
     * name gives a non-empty result.
     */
    public static String getFirstSpell(String chinese) {
        StringBuilder spell = new StringBuilder();
        if (chinese == null) {
            return spell.toString();
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (char c : chinese.toCharArray()) {
            String[] pinyin = null;
            if (c >= 128) {
                try {
                    pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            }
            if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0) {
                spell.append(pinyin[0].charAt(0));
            } else {
                spell.append(c);
            }
        }
        return spell.toString();
    }
}
