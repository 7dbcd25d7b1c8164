/*
 * Turns off shifting mode on a BottomNavigationView by writing its menu view's private
 * mShiftingMode field through reflection, then refreshing each item.
 */
package in.quavaria.learning;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.reflect.Field;

public class BottomNavigationViewHelper {

    /**
     * Assumes that child 0 of the view is its BottomNavigationMenuView. The field is set to false
     * and its accessible flag is put back; then each item's checked state is set again from its
     * menu item, so each item is updated under the new mode. If the field does not exist or cannot
     * be written, the error is logged and the items are left as they were.
     */
    @SuppressLint("RestrictedApi")
    public static void removeShiftMode(BottomNavigationView v) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) v.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                //noinspection RestrictedApi
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
            Log.e("ERROR NO SUCH FIELD", "Unable to get shift mode field");
        } catch (IllegalAccessException e) {
            Log.e("ERROR ILLEGAL ALG", "Unable to change value of shift mode");
        }
    }
}
