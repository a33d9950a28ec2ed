/*
 * Finds the grouping letter for a contact from the first character of its name: an uppercase A to
 * Z initial taken from the HanziToPinyin token, or "#" for empty names, leading digits and
 * anything else. It sets that letter on the contact and returns the same object. It also has a
 * check for whether external storage is mounted.
 */
package com.zenronix.easeim.util;

import android.os.Environment;
import android.text.TextUtils;

import com.zenronix.easeim.model.ImContact;

import java.util.ArrayList;

public class ImCommenUtil {
    /**
     * 得到用户首字母, 并设置为联系人的首字母
     *
     * @param userEntity
     * @return
     */
    public static ImContact setUserInitialLetter(ImContact userEntity) {
        // Default group for contacts whose name is null or empty.
        String letter = "#";
        if (!TextUtils.isEmpty(userEntity.getContactName())) {
            final class GetInitialLetter {
                String getLetter(String inputString) {
                    if (TextUtils.isEmpty(inputString)) {
                        return "#";
                    }

                    // get leading char
                    char leadingChar = inputString.toLowerCase().charAt(0);

                    // digits are grouped under "#"
                    if (Character.isDigit(leadingChar)) {
                        return "#";
                    }

                    // Only the first character is converted; if its first token's target starts
                    // with "z", the result is "Z".
                    ArrayList<HanziToPinyin.Token> pinyinTokens = HanziToPinyin.getInstance()
                            .get(inputString.substring(0, 1));
                    if (pinyinTokens != null && pinyinTokens.size() > 0
                            && pinyinTokens.get(0).target.length() > 0) {
                        HanziToPinyin.Token token = pinyinTokens.get(0);
                        String initial = token.target.substring(0, 1).toUpperCase();
                        char c = initial.charAt(0);
                        // only A-Z count as an initial letter
                        if (c < 'A' || c > 'Z') {
                            return "#";
                        }
                        return initial;
                    }

                    return "#";
                }

            }
            letter = new GetInitialLetter().getLetter(userEntity.getContactName());
            // The contact passed in is changed in place and returned, not copied.
            userEntity.setInitialLetter(letter);
        }else{
            userEntity.setInitialLetter(letter);
        }
        return userEntity;
    }

    /**
     * 检查是否存在SDCard
     *
     * @return
     */
    public static boolean isSdcardExist() {
        // Only the MEDIA_MOUNTED state counts, so storage mounted read-only returns false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
            return true;
        else
            return false;
    }
}
