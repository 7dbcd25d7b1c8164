package in.quavaria.learning;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A month calendar built in code: a header with "<", the month name and year, and ">", a row of
 * weekday names starting on Sunday, and six week rows of day TextViews. Only the days of the shown
 * month carry text and take clicks. A tap calls dateClicked and then dateid on the listener given
 * to getDayid. The weekday id passed to dateid is Calendar.DAY_OF_WEEK (1 = Sunday .. 7 =
 * Saturday).
 */
public class MonthView extends LinearLayout {

    private static final int COLOR_TEXT = Color.parseColor("#212121");
    private static final int COLOR_WEEKDAY = Color.parseColor("#757575");
    private static final int COLOR_TODAY = Color.parseColor("#FFF59D");
    private static final int COLOR_SELECTED = Color.parseColor("#90CAF9");
    private static final String[] WEEKDAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    MonthViewClickListeners listener;
    Calendar shownMonth;
    Calendar selectedDay;
    TextView titleView, prevView, nextView;
    TextView[] dayViews = new TextView[42];

    public MonthView(Context context) {
        super(context);
        init();
    }

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MonthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Registers the listener that is told about every day tap.
     */
    public void getDayid(MonthViewClickListeners listener) {
        this.listener = listener;
    }

    private void init() {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = dp(8);
        int cellHeight = dp(40);

        shownMonth = Calendar.getInstance();
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);
        clearTime(shownMonth);

        LinearLayout header = new LinearLayout(getContext());
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        prevView = headerText("<");
        titleView = headerText("");
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        nextView = headerText(">");
        header.addView(prevView, new LayoutParams(dp(48), cellHeight));
        header.addView(titleView, new LayoutParams(0, cellHeight, 1));
        header.addView(nextView, new LayoutParams(dp(48), cellHeight));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        prevView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shownMonth.add(Calendar.MONTH, -1);
                showMonth();
            }
        });
        nextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shownMonth.add(Calendar.MONTH, 1);
                showMonth();
            }
        });

        LinearLayout weekdayRow = new LinearLayout(getContext());
        weekdayRow.setOrientation(HORIZONTAL);
        for (int i = 0; i < 7; i++) {
            TextView t = new TextView(getContext());
            t.setText(WEEKDAYS[i]);
            t.setGravity(Gravity.CENTER);
            t.setTextSize(12);
            t.setTextColor(COLOR_WEEKDAY);
            weekdayRow.addView(t, new LayoutParams(0, dp(28), 1));
        }
        addView(weekdayRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int r = 0; r < 6; r++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            for (int c = 0; c < 7; c++) {
                TextView t = new TextView(getContext());
                t.setGravity(Gravity.CENTER);
                t.setTextSize(14);
                t.setTextColor(COLOR_TEXT);
                dayViews[r * 7 + c] = t;
                row.addView(t, new LayoutParams(0, cellHeight, 1));
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        setPadding(pad, pad, pad, pad);
        showMonth();
    }

    private TextView headerText(String text) {
        TextView t = new TextView(getContext());
        t.setText(text);
        t.setGravity(Gravity.CENTER);
        t.setTextSize(16);
        t.setTextColor(COLOR_TEXT);
        return t;
    }

    /**
     * Fills the day cells for shownMonth. Cells before the 1st and after the last day stay empty
     * and take no clicks.
     */
    private void showMonth() {
        titleView.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(shownMonth.getTime()));
        Calendar today = Calendar.getInstance();
        // DAY_OF_WEEK of the 1st is 1 for Sunday, so Sunday fills the first column.
        int offset = shownMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = shownMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < dayViews.length; i++) {
            TextView t = dayViews[i];
            final int day = i - offset + 1;
            t.setBackgroundColor(Color.TRANSPARENT);
            t.setTypeface(Typeface.DEFAULT);
            if (day < 1 || day > days) {
                t.setText("");
                t.setOnClickListener(null);
                t.setClickable(false);
                continue;
            }
            t.setText(String.valueOf(day));
            if (sameDay(today, day)) {
                t.setBackgroundColor(COLOR_TODAY);
                t.setTypeface(Typeface.DEFAULT_BOLD);
            }
            if (selectedDay != null && sameDay(selectedDay, day)) {
                t.setBackgroundColor(COLOR_SELECTED);
            }
            t.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dayTapped(day);
                }
            });
        }
    }

    private void dayTapped(int day) {
        Calendar cal = (Calendar) shownMonth.clone();
        cal.set(Calendar.DAY_OF_MONTH, day);
        selectedDay = cal;
        showMonth();
        if (listener != null) {
            // Neither callback reads what the other one sets, so the order is only for display:
            // the date label first, then the loading keyed by weekday id and date.
            listener.dateClicked(cal.getTime());
            listener.dateid(cal.get(Calendar.DAY_OF_WEEK), cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        }
    }

    private boolean sameDay(Calendar cal, int day) {
        return cal.get(Calendar.YEAR) == shownMonth.get(Calendar.YEAR)
                && cal.get(Calendar.MONTH) == shownMonth.get(Calendar.MONTH)
                && cal.get(Calendar.DAY_OF_MONTH) == day;
    }

    private static void clearTime(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
