/*
 * Checks the app manager tab of MainActivity against a fixed set of installed packages: which apps
 * are listed, sorting, search, selection and uninstall, reloads and the banner. Before each test,
 * setUp installs four user packages and one flagged as a system app, and makes the list's load
 * task run on the calling thread. open builds the activity, switches to the apps tab and keeps the
 * fragment's root view, which every view lookup then searches. names measures and lays out the
 * RecyclerView at a fixed size so its rows exist as children to read. The MobileAds class's noFill
 * set and recorded list let tests refuse the banner unit and see which ad calls were made.
 */
package com.system.shield.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.system.shield.Phone;
import com.system.shield.R;
import com.system.shield.activities.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The app manager tab of MainActivity, with a few user apps installed. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    private static final String BANNER = "ca-app-pub-3940256099942544/6300978111";   // AdParams' default
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private View root;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);      // the load task runs at once
        // Of these four, com.android.chrome is kept out of the list, which leaves three rows:
        // Zeta, Alpha and Beta.
        for (String pkg : new String[] {"com.foo.zeta", "com.foo.alpha", "com.android.chrome", "com.bar.Beta"}) {
            Phone.install(app, pkg);
        }
        // The package is installed, marked FLAG_SYSTEM, then installed again so the package
        // manager holds the flagged copy. The list must skip it.
        PackageInfo system = Phone.install(app, "com.vendor.Settings");
        system.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(system);
    }

    @After
    public void tearDown() {
        // noFill is static, so the unit added by the no-banner test is removed after every test
        // and cannot reach the next one.
        MobileAds.noFill.remove(BANNER);
    }

    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tab_apps).performClick();
        idle();
        // root stays null if no AppManagerFragment is attached, and any later view lookup would
        // then throw.
        for (androidx.fragment.app.Fragment f : ((MainActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof AppManagerFragment) root = f.getView();
        }
    }

    private void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private <T extends View> T view(int id) {
        return root.findViewById(id);
    }

    private void tap(int id) {
        view(id).performClick();
        idle();
    }

    /** The rows' names, top first. */
    private List<String> names() {
        RecyclerView rv = view(R.id.my_recycler_view);
        // A RecyclerView that is not attached to a window has no children until it is measured and
        // laid out. 480 by 2000 px is tall enough for the few rows these tests read, so child i is
        // row i.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
        }
        return names;
    }

    private View row(int n) {
        // Lays the list out first, so child n is the nth row shown, top first.
        names();
        return ((RecyclerView) view(R.id.my_recycler_view)).getChildAt(n);
    }

    private String uninstallLabel() {
        return ((TextView) view(R.id.uninstall)).getText().toString();
    }

    private String toast() {
        // Reads the app's custom toast layout through its textView1, so it works only for toasts
        // built with that view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textView1)).getText().toString();
    }

    /** Job 1: no system app, no com.android.*, not this app. */
    @Test
    public void listsUserAppsNewestFirstWithIconNameAndSize() {
        open();
        // Newest first reverses the install order: Beta came last, then chrome (left out), then
        // Alpha, then Zeta.
        assertEquals(Arrays.asList("Beta", "Alpha", "Zeta"), names());
        View beta = row(0);
        assertNotNull(((ImageView) beta.findViewById(R.id.app_icon)).getDrawable());
        assertEquals("26 MB", ((TextView) beta.findViewById(R.id.app_size)).getText().toString());
        // The progress bar is hidden once loading has finished.
        assertEquals(View.GONE, view(R.id.progressBar).getVisibility());
    }

    /** Job 2. */
    @Test
    public void sortCyclesSizeNameDate() {
        open();
        ImageButton sort = view(R.id.sort);
        // Starting from date order, taps go to size, then name, then back to date. steps[i] holds
        // the icon and toast text for tap i; orders[i] holds the expected order.
        int[][] steps = {{R.drawable.sortbysizeable, R.string.app_sortby_size},
                {R.drawable.sortbyname, R.string.app_sortby_name}, {R.drawable.sortbydate, R.string.app_sortby_date}};
        List<List<String>> orders = Arrays.asList(Arrays.asList("Beta", "Zeta", "Alpha"),
                Arrays.asList("Alpha", "Beta", "Zeta"), Arrays.asList("Beta", "Alpha", "Zeta"));
        for (int i = 0; i < 3; i++) {
            tap(R.id.sort);
            assertEquals(orders.get(i), names());
            // getCreatedFromResId returns the drawable resource the button's image was made from.
            assertEquals(steps[i][0], shadowOf(sort.getDrawable()).getCreatedFromResId());
            assertEquals(app.getString(steps[i][1]), toast());
        }
    }

    /** Job 3: case-insensitive; an empty query shows all again. */
    @Test
    public void searchKeepsAppsWhoseNameContainsTheText() {
        open();
        SearchView search = view(R.id.search);
        // "al" matches only Alpha. "E" matches Beta and Zeta in lower case, so matching ignores
        // case. An empty query brings all three back.
        search.setQuery("al", false);
        idle();
        assertEquals(Arrays.asList("Alpha"), names());
        search.setQuery("E", false);
        idle();
        assertEquals(Arrays.asList("Beta", "Zeta"), names());
        search.setQuery("", false);
        idle();
        assertEquals(3, names().size());
    }

    /** Job 4: count up and down to the plain label, empty-selection toast, uninstallers, interstitial, reload. */
    @Test
    public void selectedAppsGoToTheUninstallerAndTheListReloads() {
        open();
        // With nothing selected, uninstall only toasts and starts no uninstaller.
        tap(R.id.uninstall);
        assertEquals(app.getString(R.string.no_app_to_uninstall), toast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // The label shows the count of ticked rows in brackets and goes back to plain text at
        // zero.
        row(0).findViewById(R.id.app_checkbox).performClick();
        row(2).findViewById(R.id.app_checkbox).performClick();
        assertEquals("Uninstall (2)", uninstallLabel());
        row(2).findViewById(R.id.app_checkbox).performClick();
        assertEquals("Uninstall (1)", uninstallLabel());
        row(0).findViewById(R.id.app_checkbox).performClick();
        assertEquals("Uninstall", uninstallLabel());
        // The final selection is rows 0 and 1, Beta and Alpha in date order.
        row(0).findViewById(R.id.app_checkbox).performClick();
        row(1).findViewById(R.id.app_checkbox).performClick();

        // Notes the log size so only ad calls made by this uninstall are checked.
        int recorded = MobileAds.recorded.size();
        tap(R.id.uninstall);
        assertTrue(MobileAds.recorded.subList(recorded, MobileAds.recorded.size()).toString().contains("[load, "));
        // One ACTION_UNINSTALL_PACKAGE activity is started for result per selected app. The
        // TreeMap sorts them by package URI, so the check does not depend on start order.
        Map<String, Intent> uninstallers = new TreeMap<>();
        ShadowActivity.IntentForResult r;
        while ((r = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, r.intent.getAction());
            uninstallers.put(r.intent.getDataString(), r.intent);
        }
        assertEquals("[package:com.bar.Beta, package:com.foo.alpha]", uninstallers.keySet().toString());

        // The package is removed first, as the system would do, and then RESULT_OK is returned for
        // its uninstaller. The app shows the interstitial, reloads the list without Beta and
        // resets the label.
        Phone.uninstall(app, "com.bar.Beta");
        shadowOf(activity).receiveResult(uninstallers.get("package:com.bar.Beta"), Activity.RESULT_OK, null);
        idle();
        assertTrue(MobileAds.recorded.subList(recorded, MobileAds.recorded.size()).toString().contains("[show, "));
        assertEquals(Arrays.asList("Alpha", "Zeta"), names());
        assertEquals("Uninstall", uninstallLabel());
    }

    /** Select all, then a reload (tab away and back): each app is selected once. */
    @Test
    public void selectAllSurvivesAReloadWithoutCountingTwice() {
        open();
        // The header checkbox selects all three apps. Leaving for the info tab and returning
        // reloads the list, yet the count stays 3 and uninstall starts three uninstallers, not
        // six.
        tap(R.id.checkbox);
        assertEquals("Uninstall (3)", uninstallLabel());
        activity.findViewById(R.id.tab_info).performClick();
        idle();
        activity.findViewById(R.id.tab_apps).performClick();
        idle();
        assertEquals("Uninstall (3)", uninstallLabel());
        tap(R.id.uninstall);
        int n = 0;
        while (shadowOf(activity).getNextStartedActivityForResult() != null) n++;
        assertEquals(3, n);
    }

    /** The rows' list changes only with notice to the list view, while a reload is under way and
     *  when the tab is hidden, so a scroll never binds a row that is gone. */
    @Test
    public void scrollWhileTheListChangesBindsNoMissingRow() {
        String[] more = new String[20];
        // Twenty more packages make the list taller than the laid-out area, so scrolling binds new
        // rows.
        for (int i = 0; i < more.length; i++) Phone.install(app, more[i] = "com.foo.more" + i);
        open();
        RecyclerView rv = view(R.id.my_recycler_view);
        for (String pkg : more) Phone.uninstall(app, pkg);
        view(R.id.checkbox).performClick();             // a reload: its work done, its result not yet shown
        // A 2000 px scroll while the stale rows are still shown must bind only rows the adapter
        // has. Once idled, the adapter reports the three remaining apps.
        rv.scrollBy(0, 2000);
        idle();
        assertEquals(3, rv.getAdapter().getItemCount());

        // The extra packages are reinstalled and the list reloaded, then the tab is hidden. A
        // scroll then lays out no rows because the list was emptied.
        for (String pkg : more) Phone.install(app, pkg);
        tap(R.id.checkbox);
        activity.findViewById(R.id.tab_info).performClick();   // the tab is hidden and its list emptied
        rv.scrollBy(0, 2000);
        assertEquals(0, rv.getChildCount());
    }

    /** Job 5. */
    @Test
    public void adContainerShowsTheBanner() {
        open();
        ViewGroup ads = view(R.id.unitads);
        // When the banner fills, the container holds one visible ad view.
        assertEquals(1, ads.getChildCount());
        assertEquals(View.VISIBLE, ads.getChildAt(0).getVisibility());
    }

    /** Job 5: no fill for the banner unit. */
    @Test
    public void adContainerStaysEmptyWithoutBanner() {
        // Putting the banner unit in noFill leaves the container with no child views.
        MobileAds.noFill.add(BANNER);
        open();
        assertEquals(0, ((ViewGroup) view(R.id.unitads)).getChildCount());
    }
}
