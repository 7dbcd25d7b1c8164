/*
 * Callback for reporting a clicked date as year, month and day.
 */
package in.quavaria.learning;

public interface YearViewClickListeners {

    void dateClicked(int year, int month, int dayOfMonth);

}
