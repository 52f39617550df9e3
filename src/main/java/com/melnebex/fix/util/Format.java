package com.melnebex.fix.util;

import com.melnebex.util.text.number.NumberConversion;

import java.util.Calendar;

public class Format {

  public static synchronized final String dateTimeToString(Calendar gc, boolean dateOnly, boolean showMillis) {
    StringBuffer buf = new StringBuffer(4 + 2 + 2 + 1 + 2 + 1 + 2 + 1 + 2 + 1 + 3);
    final int fullYear = gc.get(Calendar.YEAR);
    // Put in the year in 4 numerals, no random 'whole century' stuff!
    buf.append(fullYear);
    final int month = gc.get(Calendar.MONTH) + 1; // months are indexed from 0
    final int date = gc.get(Calendar.DATE); // FIX date is DATE, from the months
    buf.append(NumberConversion.positiveIntTo2Chars(month));
    // FIX dates only have two digit days.
    buf.append(NumberConversion.positiveIntTo2Chars(date));
    if (!dateOnly) {
      buf.append('-');
      final int hour = gc.get(Calendar.HOUR_OF_DAY);
      buf.append(NumberConversion.positiveIntTo2Chars(hour));
      buf.append(':');
      final int minute = gc.get(Calendar.MINUTE);
      buf.append(NumberConversion.positiveIntTo2Chars(minute));
      buf.append(':');
      final int second = gc.get(Calendar.SECOND);
      buf.append(NumberConversion.positiveIntTo2Chars(second));
      if (showMillis) {
        final int ms = gc.get(Calendar.MILLISECOND);
        buf.append('.');
        buf.append(NumberConversion.positiveIntTo3Chars(ms));
      }
    }
    return buf.toString();
  }

}
