package in.quavaria.learning;

import java.util.Date;

/**
 * Callbacks for a day tapped in a MonthView. dateClicked gets the day at 00:00. dateid gets the
 * weekday id (Calendar.DAY_OF_WEEK, 1 = Sunday .. 7 = Saturday), the year, the zero-based month
 * and the day of month. Its return value is not used.
 */
public interface MonthViewClickListeners {

    void dateClicked(Date date);

    int dateid(int id, int year, int month, int dayOfMonth);

}
