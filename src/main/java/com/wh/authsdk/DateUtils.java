/*
 * Formats the current clock time and date as strings, takes the yyyyMMdd birth date out of an
 * ID-card number, and turns such a date into an age in completed years. The methods are static and
 * share no state. getBirthDayFromIdCard returns the same yyyyMMdd shape that getAgeFromBirthday
 * parses and that getCurrentDate produces.
 */
package com.wh.authsdk;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * Expects the first 8 characters as yyyyMMdd and counts completed years. Born month 6 day 15,
     * today month 6 day 14, gives yearNow - yearBirth - 1. A short or non-numeric input returns 0.
     */
    public static int getAgeFromBirthday(String birthDay) {
        int age;
        try {
            Calendar cal = Calendar.getInstance();
            //获取正确的年月日
            int yearBirth = Integer.parseInt(birthDay.substring(0, 4));
            int monthBirth = Integer.parseInt(birthDay.substring(4, 6));
            int dayBirth = Integer.parseInt(birthDay.substring(6, 8));
            int yearNow = cal.get(Calendar.YEAR);
            int monthNow = cal.get(Calendar.MONTH) + 1;
            //注意,月份这里应该+1
            int dayNow = cal.get(Calendar.DATE);
            // A birth month later than now, or the same month with a later day, means this year's
            // birthday has not come yet. For example, 19900815 checked in July 2024 gives 2024 -
            // 1990 - 1 = 33.
            if (monthBirth >= monthNow) {
                //如果生日月份大于当前月份则当前月份就不算进去
                if (monthBirth == monthNow) {
                    //属于相同月份判断号数,如果大于号数,那么也不算进去
                    if (dayBirth > dayNow) {
                        age = yearNow - yearBirth - 1;
                    } else {
                        age = yearNow - yearBirth;
                    }
                } else {
                    age = yearNow - yearBirth - 1;
                }
            } else {
                age = yearNow - yearBirth;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return age;
    }

    /**
     * 获取当前时间; 格式 HH:mm
     */
    public static String getCurrentTime() {
        // If formatting throws, the empty string is returned.
        String retStr = "";
        // Each call builds its own formatter, so concurrent callers never share a
        // SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        try {
            retStr = dateFormat.format(new Date());
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return retStr;
    }

    /**
     * 获取当前日期; 格式 yyyyMMdd
     */
    public static String getCurrentDate() {
        String retStr = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        try {
            retStr = dateFormat.format(new Date());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        return retStr;
    }

    /**
     * 根据身份证获取 出生日期
     */
    public static String getBirthDayFromIdCard(String idCard){
        String retBirthdayDate = "";
        String year = "";
        String month = "";
        String day = "";
        try {
            // Indices 6 through 13 are read as year, month and day. A null input, or one shorter
            // than 14 characters, throws inside the try, so the empty string is returned.
            year = idCard.substring(6, 10);

            month = idCard.substring(10, 12);

            day = idCard.substring(12, 14);

            // The parts are joined with no separators into yyyyMMdd.
            retBirthdayDate = String.format("%s%s%s", year, month, day);
        } catch (Exception e) {
          
        }
        return retBirthdayDate;
    }
}
