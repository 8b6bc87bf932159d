/*
 * Drives the animation picker the way a user would, with the test server running. It starts the
 * picker on group 1 with animation 43, waits for the loading done on background threads, picks the
 * only listed row and checks the extras the picker returns. A second start checks that the back
 * button closes it. The page helper finds the current page's list through the adapter's fragments.
 */
package com.prilaren.textedit;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prilaren.textedit.select.HTTextAnimSelectorActivity;
import com.prilaren.xefx.Host;
import com.prilaren.xefx.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.prilaren.xefx.AppTestRunner;
import org.robolectric.annotation.LooperMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The animation picker, opened by its Intent: it lists the groups, and a picked animation is fetched and returned. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class AnimSelectorTest {

    @Test
    public void pickedAnimationIsFetchedAndReturned() throws Exception {
        TestServer.start();
        Intent intent = new Intent(Host.app(), HTTextAnimSelectorActivity.class)
                .putExtra("groupIndex", 1).putExtra("animId", 43).putExtra("enterFromType", 1);
        HTTextAnimSelectorActivity activity = Host.start(HTTextAnimSelectorActivity.class, intent);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        RecyclerView groups = activity.findViewById(R.id.rv_group);
        // Host.waitFor checks this on the main thread every 20 ms for up to 5000 ms, so the
        // adapter and both group rows are bound before anything is read.
        Host.waitFor(() -> pager.getAdapter() != null && groups.getChildCount() == 2, 5000);
        assertEquals("Effects", ((TextView) groups.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        // The pager opened on the page given by the groupIndex extra (1).
        assertEquals(1, pager.getCurrentItem());

        // page() stays null until the current fragment has a view, so it is checked before its
        // child count is read.
        Host.waitFor(() -> page(pager) != null && page(pager).getChildCount() == 1, 5000);
        TextView name = page(pager).getChildAt(0).findViewById(R.id.tv_name);
        assertEquals("Lightning", name.getText().toString());
        Host.click(page(pager).getChildAt(0));

        // Finishing can follow the click only after background work, so this wait is longer (10000
        // ms).
        Host.waitFor(activity::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The defaults 0 and -1 differ from the expected 43 and 1, so a missing extra fails the
        // check.
        assertEquals(43, result.getIntExtra("animId", 0));
        assertEquals(1, result.getIntExtra("groupIndex", -1));

        // Reuses the first intent, so the picker opens on the same group and animation.
        HTTextAnimSelectorActivity again = Host.start(HTTextAnimSelectorActivity.class, intent);
        Host.click(again.findViewById(R.id.back_btn));
        // Host.click runs the click on the main thread and idles, so the finish can be checked
        // right away.
        assertTrue(again.isFinishing());
    }

    private static RecyclerView page(ViewPager pager) {
        HTTextAnimSelectorActivity.ViewPagerAdapter adapter = (HTTextAnimSelectorActivity.ViewPagerAdapter) pager.getAdapter();
        // The fragments list is indexed by pager page, so getCurrentItem() selects the fragment on
        // screen.
        android.view.View root = adapter.fragments.get(pager.getCurrentItem()).getView();
        return root == null ? null : root.findViewById(R.id.rv_animation);
    }
}
