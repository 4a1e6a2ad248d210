/*
 * Holds the MainActivity helpers shared by the page tests (startMain, settle, open, page) and
 * checks that the bottom navigation bar and the ViewPager2 stay in step. Starting on a page,
 * tapping a bar item and moving the pager each change the selected item. They also swap that
 * item's icon to its active drawable while the others return to their plain ones. Icons are
 * compared by the resource they were created from.
 */
package com.drareria.atonsorfinal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class MainActivityTest extends AppTestBase {

    /** Starts MainActivity as the app does, optionally on a page. */
    static MainActivity startMain(Integer page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // With null no extra is set, and the activity picks its own first page.
        if (page != null) {
            intent.putExtra("PAGE_NUMBER", page);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** Lets the pager's scroll animation and posted work run on the paused main looper. */
    static void settle() {
        // Forty steps of 50 ms advance two seconds of looper time in small slices, so work posted
        // during one step runs in a later one.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Taps a bottom bar item and returns the page fragment it shows. */
    static Fragment open(MainActivity activity, int menuId, int position) {
        BottomNavigationView bar = activity.findViewById(R.id.bottom_navigation);
        // performClick returns true only when a click listener ran, so this also checks that the
        // item handles taps.
        assertTrue(bar.findViewById(menuId).performClick());
        settle();
        return page(activity, position);
    }

    /** The fragment ViewPager2 shows at that position. */
    static Fragment page(MainActivity activity, int position) {
        // FragmentStateAdapter tags each page fragment "f" plus its item id, which is the position
        // by default. The wait also needs the view to exist, so callers can use requireView.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("f" + position) != null
                && activity.getSupportFragmentManager().findFragmentByTag("f" + position).getView() != null);
        return activity.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    private static int iconRes(Menu menu, int id) {
        // The shadow reports which drawable resource the icon was inflated from, so icons are
        // compared by resource id.
        return shadowOf(menu.findItem(id).getIcon()).getCreatedFromResId();
    }

    @Test
    public void barAndPagesStayInStep() throws Exception {
        loggedInAdmin();
        MainActivity activity = startMain(3);
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        BottomNavigationView bar = activity.findViewById(R.id.bottom_navigation);
        Menu menu = bar.getMenu();
        // PAGE_NUMBER 3 must show the notifications page and select its item.
        assertEquals(3, pager.getCurrentItem());
        assertTrue(page(activity, 3) instanceof NotificationFragment);
        assertEquals(R.id.navigation_notifications, bar.getSelectedItemId());
        assertEquals(R.drawable.bellactive, iconRes(menu, R.id.navigation_notifications));
        assertEquals(R.drawable.home, iconRes(menu, R.id.navigation_home));

        assertTrue(open(activity, R.id.navigation_profile, 4) instanceof ProfilePageFragment);
        assertEquals(4, pager.getCurrentItem());
        assertEquals(R.drawable.useractive, iconRes(menu, R.id.navigation_profile));
        assertEquals(R.drawable.bell, iconRes(menu, R.id.navigation_notifications));

        // Swiping the pager moves the bar.
        pager.setCurrentItem(0, false);
        settle();
        assertEquals(R.id.navigation_home, bar.getSelectedItemId());
        assertEquals(R.drawable.homeactive, iconRes(menu, R.id.navigation_home));
        assertEquals(R.drawable.user, iconRes(menu, R.id.navigation_profile));
        assertTrue(page(activity, 0) instanceof HomeFragment);
        // With no tint list set, the bar draws each icon's own colours.
        assertEquals(null, bar.getItemIconTintList());
    }
}
