package com.lanvonix.generator.utils;

/**
 * String utilities
 */
public class StringUtil {

    /**
     * Joins the words of str split by "_", each with its first letter capitalised, so both
     * "yxApplyCheckServer" and "yx_apply_check_server" give "YxApplyCheckServer".
     */
    public static String str2Camel(String str){
        StringBuilder sb = new StringBuilder();
        for( String word : str.split("_") ){
            if( !word.isEmpty() ){
                sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return sb.toString();
    }

}
