package com.talrevik.common.utils;

import java.util.List;

public class StringUtil {
    /** The same email pattern the account screens check. */
    private static final String EMAIL_PATTERN = "^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmail(String s) {
        return s != null && s.matches(EMAIL_PATTERN);
    }

    /** Joins the elements with the separator; a null element becomes "". */
    public static String join(List list, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            Object item = list.get(i);
            if (item != null) {
                sb.append(item);
            }
        }
        return sb.toString();
    }
}
