/*
 * Text helpers for display: a random quote, a random surname with a suffix taken from a client id,
 * and date formatting. formatRelativeTime picks a pattern by comparing the given time with the
 * current calendar day, then hands it to formatDate. Both share static SimpleDateFormat and
 * Calendar objects, which are not thread-safe, so both are synchronized on the class. The nested
 * call simply re-enters the same lock.
 */
package com.selridor.silk.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class FormatUtils {

    /**
     * The pattern is replaced on every formatDate call; it uses the default locale and time zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private static final Calendar nowCalendar = Calendar.getInstance();
    private static final Calendar targetCalendar = Calendar.getInstance();

    public static String randomQuote() {
        final String[] quotes = new String[]{
                "不是你太胖，是上帝妒你变瘦太美！",
                "说出来怕吓到你们，我也是有后台的人，能运行两个程序！",
                "初恋没了,初吻居然还在！",
                "只有胖胖的身体，才能承载我重重的灵魂！",
                "真正的装逼，敢于直面本身没有厚度的脸皮！",
                "好久不见 我已经胖若两人了！",
                "九九八十一天修炼成仙！",
                "七七四十九天堕入魔道！",
                "小猪佩奇我配你！",
                "一个人怕孤独，两个人怕怀孕！"
        };
        // A new Random each call gives a uniform pick across the quotes.
        int index = new Random().nextInt(quotes.length);
        return quotes[index];
    }

    public static synchronized String formatRelativeTime(final long time) {
        if (time <= 0) {
            return "";
        }
        final long ts = System.currentTimeMillis();
        // 同一个一天就只显示小时分钟的时间
        // 同一年， 昨天和之前以月日时间显示
        // 跨年的显示年 月 日
        nowCalendar.setTimeInMillis(ts);
        targetCalendar.setTimeInMillis(time);

        final Calendar now = nowCalendar;
        final Calendar target = targetCalendar;
        final String format;
        // A time earlier today shows only hour and minute. An earlier day this year adds month and
        // day. A later day this year, or any other year, shows year, month and day without the
        // time.
        if (target.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            if (target.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                format = "HH:mm";
            } else if (target.get(Calendar.DAY_OF_YEAR) < now.get(Calendar.DAY_OF_YEAR)) {
                format = "M月d日 HH:mm";
            } else {
                format = "yyyy年M月d日";
            }
        } else {
            format = "yyyy年M月d日";
        }
        return formatDate(format, time);
    }

    public static String randomNameWithSuffix(final String clientId) {
        final String[] names = {"万俟","司马","上官","欧阳","夏侯","诸葛","闻人","东方","赫连","皇甫","羊舌","尉迟",
                "公羊","澹台","公冶","宗正","濮阳","淳于","单于","太叔","申屠","公孙","仲孙","轩辕","令狐","钟离","宇文",
                "长孙","慕容","鲜于","闾丘","司徒","司空","亓官","司寇","南门","呼延","子车","颛孙","端木","巫马","公西","漆雕",
                  "车正", "壤驷", "公良", "拓跋", "夹谷", "宰父", "谷梁", "段干", "百里", "东郭", "微生", "梁丘", "左丘", "东门",
                "西门", "南宫", "第五", "公仪", "公乘", "太史", "仲长", "叔孙", "屈突", "尔朱", "东乡", "相里", "胡母", "司城",
                "张廖", "雍门", "毋丘", "贺兰", "綦毋", "屋庐", "独孤", "南郭", "北宫", "王孙"};
        // clientId needs at least four characters, or substring throws. For example, "abc12345"
        // yields a surname followed by "2345".
        return names[new Random().nextInt(names.length)] + clientId.substring(clientId.length() - 4);
    }

    public static synchronized String formatDate(String format, long time) {
        // The pattern is applied right before formatting because the instance is shared.
        dateFormat.applyPattern(format);
        return dateFormat.format(new Date(time));
    }
}
