/*
 * Parses and formats dates in two ways: ISO yyyy-MM-dd or yyyy-MM through two shared static
 * SimpleDateFormat objects, and locale-dependent output through one instance per locale, cached in
 * a lazily built map by getInstance. SimpleDateFormat holds mutable state, so the static methods
 * synchronize on the class and the instance methods on the instance.
 */
package com.landarel.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CustomDateFormatter {

    private static final SimpleDateFormat ISO_FORMATTER = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat ISO_WITHOUT_DAYS_FORMATTER = new SimpleDateFormat("yyyy-MM");

    /**
     * Created on the first getInstance call, it then grows by one entry for each new locale;
     * nothing removes entries.
     */
    private static Map LocaleOnFormatterMap;

    public static synchronized String formatIso(Date date) {
        return ISO_FORMATTER.format(date);
    }

    public static synchronized String formatIso(Date date, boolean fullDate) {
        return getIsoFormatter(fullDate).format(date);
    }

    public static synchronized CustomDateFormatter getInstance(Locale locale) {
        if (LocaleOnFormatterMap == null) {
            LocaleOnFormatterMap = new HashMap();
        }

        if (!LocaleOnFormatterMap.containsKey(locale)) {
            CustomDateFormatter formatter = new CustomDateFormatter(locale);
            LocaleOnFormatterMap.put(locale, formatter);
        }

        return (CustomDateFormatter) LocaleOnFormatterMap.get(locale);
    }

    /**
     * Not synchronized itself, but it is called only from the synchronized static methods, which
     * already hold the class lock.
     */
    private static DateFormat getIsoFormatter(boolean fullDate) {
        return (fullDate) ? ISO_FORMATTER : ISO_WITHOUT_DAYS_FORMATTER;
    }

    public static synchronized Date parseIso(String strDate) throws ParseException {
        return ISO_FORMATTER.parse(strDate);
    }

    public static synchronized Date parseIso(String strDate, boolean fullDate) throws ParseException {
        return getIsoFormatter(fullDate).parse(strDate);
    }

    private DateFormat localizedFormatter;
    private SimpleDateFormat localizedFormatterWithoutDays;

    private CustomDateFormatter(Locale locale) {
        // This formatter gets no locale, so full dates come out as yyyy-MM-dd for every locale;
        // only the month-and-year formatter uses the locale, and its five M letters produce the
        // full month name.
        localizedFormatter = new SimpleDateFormat("yyyy-MM-dd");
        localizedFormatterWithoutDays = new SimpleDateFormat("MMMMM yyyy", locale);
    }

    public synchronized String formatLocalized(Date date) {
        return localizedFormatter.format(date);
    }

    public synchronized String formatLocalized(Date date, boolean fullDate) {
        return getLocalizedFormatter(fullDate).format(date);
    }

    private DateFormat getLocalizedFormatter(boolean fullDate) {
        return (fullDate) ? localizedFormatter : localizedFormatterWithoutDays;
    }

    public synchronized Date parseLocalized(String strDate) throws ParseException {
        return localizedFormatter.parse(strDate);
    }

}
