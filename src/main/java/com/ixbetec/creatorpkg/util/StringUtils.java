/*
 * Static string helpers. They cover blank and zero checks that also treat the literal text null as
 * empty, and money text in both directions: integer hundredths to display strings, and yuan text
 * to cents. They also cover URL encoding, an 11-digit phone pattern, URI rebuilding, random image
 * file names, and spans that color or resize the first match of a substring.
 */
package com.ixbetec.creatorpkg.util;

import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.regex.Pattern;

public class StringUtils {

    public static boolean isBlank(String string){
        // The literal text null counts as blank, as does any all-whitespace string; for example,
        // three spaces is blank but "0" is not.
        if(string==null||string.equals("null")||string.equals("")){
            return true;
        }
        if(string.length()==0){
            return true;
        }
        String strTrim=string.trim();
        if(strTrim.length()==0){
            return true;
        }
        return false;
    }

    /**
     * Reads the value's text as a count of hundredths. Leading zeros are dropped, the last two
     * characters become the fraction, short values are padded, and trailing zeros are then
     * trimmed. For example, 12345 gives 123.45, 50 gives 0.50 and then 0.5, 1200 gives 12.00 and
     * then 12, and -5 gives -0.05.
     */
    public  static String formatPrice(Object priceObj){
        if(priceObj==null){
            // A null value returns 0 directly. Empty, blank, null-text or all-zero values take the
            // 0.00 path and also end as 0.
            return "0";
        }
        String price = priceObj.toString();
        StringBuilder builder = new StringBuilder();
        if(price==null||price.trim().length()<=0||price.equalsIgnoreCase("null")){
            builder.append("0.00");
        }else{
            String result = removeLeadingZeros(price);
            if(result==null||result.trim().length()<=0||result.equalsIgnoreCase("null")){
                builder.append("0.00");
            }else{
                int length = result.length();
                // A minus sign adds one to the length, so the padding cases are 2 and 3 instead of
                // 1 and 2; for example, -123 gives -1.23.
                if(result.indexOf("-")>=0){
                    if(length==2){
                        builder.append("-0.0");
                        builder.append(result.substring(1));
                    }else if(length==3){
                        builder.append("-0.");
                        builder.append(result.substring(1));
                    }else{
                        builder.append(result.substring(0,length-2));
                        builder.append(".");
                        builder.append(result.substring(length-2));
                    }
                }else{
                    if(length==1){
                        builder.append("0.0");
                        builder.append(result);
                    }else if(length==2){
                        builder.append("0.");
                        builder.append(result);
                    }else{
                        builder.append(result.substring(0,length-2));
                        builder.append(".");
                        builder.append(result.substring(length-2));
                    }
                }
            }
        }
        String resultStr = builder.toString();
        // For whole-number input, each branch above writes two characters after the point. So .00
        // loses the point as well, and a single trailing zero, as in 0.50, is cut to 0.5.
        if(resultStr.endsWith(".00")){
            return resultStr.substring(0,resultStr.length()-3);
        }else if(resultStr.endsWith(".0")){
            return resultStr.substring(0,resultStr.length()-2);
        }else if(resultStr.endsWith("0")){
            return resultStr.substring(0,resultStr.length()-1);
        }
        return resultStr;
    }

    /**
     * Returns the text from the first character that is not 0, so 007 becomes 7 and -05 stays
     * unchanged. Null, blank, null-text and all-zero input give an empty string.
     */
    public static String removeLeadingZeros(String string){
        String result = "";
        if(string==null||string.trim().length()<=0||string.trim().equalsIgnoreCase("null")){
            return result;
        }
        try{
            for(int i=0;i<string.length();i++){
                if(string.charAt(i)!='0'){
                    return string.substring(i);
                }
            }
        }catch (Exception e){
        }
        return result;
    }

    /**
     * Unlike isBlank, the null and 0 checks compare the untrimmed text exactly, so " 0" and "0.00"
     * return false.
     */
    public static boolean isEmptyOrZero(String string){
        if(TextUtils.isEmpty(string)){
            return true;
        }
        if(string.trim().length()==0){
            return true;
        }
        if(string.equals("null")){
            return true;
        }
        if(string.equals("0")){
            return true;
        }
        return false;
    }

    public static String urlEncode(String urlParam){
        try {
            // URLEncoder uses form encoding, where a space becomes + rather than %20.
            return URLEncoder.encode(urlParam,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 快速判断字符串是否为手机格式
     * @param value
     * @return
     */
    public static boolean isPhoneNumber(String value){
        // True only for exactly 11 digits that start with 1; spaces, dashes and a country prefix
        // make it false.
        return Pattern.matches("^[1]\\d{10}$",value);
    }

    /**
     * 通过Uri重新构建URI字符串,解析失败返回空字符串
     * @param uri
     * @return
     */
    public static String normalizeUri(String uri){
        try{
            Uri uriData = Uri.parse(uri);
            Uri.Builder builder = uriData.buildUpon();
            return builder.toString();
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }


    public static String generateImageFileName(){
        // The 36-character UUID text keeps names unique in practice, giving 44 characters in all.
        return "ckb_"+UUID.randomUUID()+".jpg";
    }

    /**
     * 高亮文字,例如3个红
     * @param totalText
     * @param highText
     * @param colorHex
     * @return
     */
    public static SpannableStringBuilder highlightWithColor(String totalText,Object highText,String colorHex){
        // String.valueOf lets numbers be passed, so 3 matches the first "3" in totalText, and a
        // null highText searches for the text null.
        String highTextStr = String.valueOf(highText);
        // Only the first occurrence is styled, and highText is expected to occur in totalText,
        // because this index is used as the span start without a check.
        int start = totalText.indexOf(highTextStr);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(totalText);
        // colorHex must be a form that Color.parseColor accepts, such as #RRGGBB or #AARRGGBB, or
        // it throws IllegalArgumentException.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor(colorHex));
        spannableStringBuilder.setSpan(foregroundColorSpan, start, start + highTextStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * 高亮数字大小
     * @param totalText
     * @param highText
     * @param sp
     * @return
     */
    public static SpannableStringBuilder highlightWithSize(String totalText, Object highText, int sp) {
        String highTextStr = String.valueOf(highText);
        int start = totalText.indexOf(highTextStr);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(totalText);
        // AbsoluteSizeSpan with a single argument takes pixels, so the sp value is converted with
        // DensityUtil.spToPx.
        AbsoluteSizeSpan fontSpan = new AbsoluteSizeSpan(DensityUtil.spToPx(sp));
        spannableStringBuilder.setSpan(fontSpan,start,start + highTextStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * 金额以元为单位的字符串转为以分为单位的值
     * @param price
     * @return
     */
    public static long toCents(String price){
        // Throws NumberFormatException for text that is not a plain decimal number.
        BigDecimal b = new BigDecimal(price);
        // ROUND_DOWN cuts toward zero before scaling, so 12.349 becomes 12.34 and -1.999 becomes
        // -1.99.
        double priceD = b. setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
        // Math.round absorbs double error: 12.34 * 100 may not be exactly 1234.0, but it rounds to
        // 1234.
        return Math.round(priceD*100);
    }


}
