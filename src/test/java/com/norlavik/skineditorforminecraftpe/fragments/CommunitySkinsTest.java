/*
 * Drives the community skins sheet (ContainerMoreSkins) inside a bare AppCompatActivity under
 * Robolectric, against a SkinsServer started for each test. The tests cover chunked grid loading,
 * fast-scroll loading, opening the full view and then the editor, sort order, search with paging
 * and top-query chips, and the case with no server. Every test first builds the sheet through
 * openSheet, or builds it itself, because tearDown needs mController. All waiting goes through
 * waitFor, which alternates short real sleeps with advancing the paused main looper, so network
 * work on other threads and posted main-thread tasks both move on. chunk reads the sheet-scoped
 * MoreSkinsViewModel, whose pair's second element holds 50-item chunks by index, each null until
 * it is loaded.
 */
package com.norlavik.skineditorforminecraftpe.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.norlavik.skineditorforminecraftpe.Finger;
import com.norlavik.skineditorforminecraftpe.MyApp;
import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.activities.SkinEditor;
import com.norlavik.skineditorforminecraftpe.fragments.search.SearchQuery;
import com.norlavik.skineditorforminecraftpe.fragments.search.SearchViewModel;
import com.norlavik.skineditorforminecraftpe.network.SkinsData;
import com.norlavik.skineditorforminecraftpe.utils.Base64Util;
import com.norlavik.skineditorforminecraftpe.utils.RecyclerViewFastScroller;
import com.norlavik.skineditorforminecraftpe.viewmodels.MoreSkinsViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import skinsserver.SkinsServer;

/** The community sheet, its search and sort, against the skins-server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class CommunitySkinsTest {

    /**
     * Initialised per instance, and JUnit makes a new instance for every test method, so each test
     * gets its own server. tearDown stops it.
     */
    private SkinsServer mServer = SkinsServer.start();
    private ActivityController<AppCompatActivity> mController;
    private ContainerMoreSkins mSheet;

    @After
    public void tearDown() {
        // Needs mController set. openSheet sets it, and the no-server test assigns it directly.
        mController.pause().stop().destroy();
        mServer.stop();
    }

    /**
     * Polls until the condition holds, failing with the given text after 30 s of wall time. The
     * condition is checked before the deadline, so a condition that is already true returns at
     * once without touching the looper.
     */
    private static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // The real sleep lets background threads such as HTTP calls progress. idleFor then
            // moves the looper clock 50 ms and runs the tasks that fall due, including delayed
            // posts. The looper clock therefore runs ahead of wall time, about 50 ms per round of
            // at least 10 ms.
            LockSupport.parkNanos(10_000_000L);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Lets this much real time pass, with the main looper running. */
    private static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Built on waitFor, so the looper keeps advancing and the sheet's own posted delays also
        // elapse during a pause.
        waitFor("a pause", () -> System.currentTimeMillis() > end);
    }

    private View sheetView(int id) {
        return mSheet.getView().findViewById(id);
    }

    private List<SkinsData> chunk(int n) {
        // Index n covers grid positions n*50 to n*50+49. Chunk 2, for example, starts at id "101".
        return new ViewModelProvider(mSheet).get(MoreSkinsViewModel.class).getItems().getValue().second.get(n);
    }

    /** Opens the community sheet and waits for the first chunk. */
    private void openSheet() {
        // setup() brings the activity to resumed, so the fragment manager can show the dialog.
        mController = Robolectric.buildActivity(AppCompatActivity.class).setup();
        mSheet = new ContainerMoreSkins();
        mSheet.show(mController.get().getSupportFragmentManager(), "more_skins");
        // The view check comes first, so the grid and its view model are in place before the chunk
        // is read.
        waitFor("first chunk", () -> mSheet.getView() != null && chunk(0) != null);
    }

    private RecyclerView grid() {
        return (RecyclerView) sheetView(R.id.recycle_container_more);
    }

    @Test
    public void sheetShowsCountAndFirstChunkThenLoadsALaterChunk() {
        openSheet();
        assertEquals(View.GONE, sheetView(R.id.progress_loading_skins).getVisibility());
        // The adapter is sized from the full id list, so the count already equals
        // SkinsServer.COUNT while only chunk 0 has arrived.
        assertEquals(SkinsServer.COUNT, grid().getAdapter().getItemCount());
        assertEquals(50, chunk(0).size());
        assertEquals("1", chunk(0).get(0).id);
        // The first cell's drawable being set shows that the preview image request for a loaded
        // item completed.
        waitFor("preview image", () -> grid().getChildCount() > 0
                && ((ImageView) grid().getChildAt(0).findViewById(R.id.image_skin)).getDrawable() != null);

        // Position 110 falls in chunk 2 (110 / 50 = 2), so scrolling there asks for that chunk.
        // Its size COUNT - 100 shows it is the last, partial chunk.
        grid().scrollToPosition(110);
        waitFor("chunk 2", () -> chunk(2) != null);
        assertEquals(SkinsServer.COUNT - 100, chunk(2).size());
        assertEquals("101", chunk(2).get(0).id);
    }

    @Test
    public void idListEndingInANewlineStillFillsTheGrid() {
        // The server ends its id list with a newline. The grid count staying at COUNT shows the
        // trailing empty entry is not counted as an id.
        mServer.endIdsWith("\n");
        openSheet();
        assertEquals(SkinsServer.COUNT, grid().getAdapter().getItemCount());
    }

    @Test
    public void fastScrollerDragLoadsNothingUntilReleasedThenTheVisibleChunk() {
        openSheet();
        RecyclerViewFastScroller scroller = (RecyclerViewFastScroller) sheetView(R.id.fast_scroller);
        waitFor("fast scroller", () -> scroller.getVisibility() == View.VISIBLE && scroller.getHeight() > 0);
        // The right-most column and the last row keep the touches inside the scroller, so the drag
        // runs from its top to its bottom.
        float x = scroller.getWidth() - 1, bottom = scroller.getHeight() - 1;
        Finger finger = Finger.down(scroller, x, 0);
        finger.moveTo(scroller, x, bottom);
        // Half a second of looper time with the finger still down. During it the Picasso lock
        // stays on and the chunk at the end is not requested.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(MyApp.getPicassoHolderLocker());
        assertNull(chunk(2));

        // Lifting the finger clears the lock, and only then is the chunk under the final position
        // loaded.
        finger.up();
        assertFalse(MyApp.getPicassoHolderLocker());
        waitFor("last chunk", () -> chunk(2) != null);
    }

    @Test
    public void tapOpensFullViewAndEditOpensEditorWithThatSkin() {
        openSheet();
        waitFor("grid laid out", () -> grid().getChildCount() > 0);
        // The first cell shows skin "1", so the editor below must receive that skin.
        Finger.tap(grid().getChildAt(0).findViewById(R.id.image_skin));
        waitFor("full view", () -> {
            Fragment full = mController.get().getSupportFragmentManager().findFragmentByTag("preview");
            return full != null && full.getView() != null
                    && full.getView().findViewById(R.id.full_skin_edit).getVisibility() == View.VISIBLE;
        });
        Finger.tap(((DialogFragment) mController.get().getSupportFragmentManager().findFragmentByTag("preview"))
                .getView().findViewById(R.id.full_skin_edit));

        // Robolectric does not launch the editor. The shadow records the intent, which is read
        // here with its base64_skin extra.
        Intent started = shadowOf(mController.get()).getNextStartedActivity();
        assertEquals(SkinEditor.class.getName(), started.getComponent().getClassName());
        Bitmap skin = Base64Util.decodeBase64WithoutSubString(started.getStringExtra("base64_skin"));
        // Skin 1 is the first sample of the stand-in's index, the knight.
        Bitmap knight = BitmapFactory.decodeFile("stubs/skinsserver/skins/knight.png");
        // One sampled pixel is compared between the decoded extra and the file on disk.
        assertEquals(knight.getPixel(20, 20), skin.getPixel(20, 20));
    }

    @Test
    public void sortingDownReversesTheGrid() {
        openSheet();
        Finger.tap(sheetView(R.id.more_skins_sort_order));
        // The sort dialog lives in the sheet's child fragment manager under "sort_hd_skins", not
        // in the activity's.
        waitFor("sort dialog", () -> mSheet.getChildFragmentManager().findFragmentByTag("sort_hd_skins") != null);
        View sort = mSheet.getChildFragmentManager().findFragmentByTag("sort_hd_skins").getView();
        Finger.tap(sort.findViewById(R.id.sort_down));
        Finger.tap(sort.findViewById(R.id.sort_apply_button));

        // chunk(0) is polled because applying the sort replaces the chunks. The old ascending
        // chunk starts at "1", so the condition only holds after the reload.
        waitFor("reversed chunk", () -> chunk(0) != null && chunk(0).get(0).id.equals(String.valueOf(SkinsServer.COUNT)));
        // Descending consecutive ids: if COUNT were 120, positions 0 and 49 would hold "120" and
        // "71".
        assertEquals(String.valueOf(SkinsServer.COUNT - 49), chunk(0).get(49).id);
    }

    /** Expands the community sheet and opens its search from the header. */
    private View openSearch() {
        openSheet();
        View bottomSheet = mSheet.getDialog().findViewById(R.id.design_bottom_sheet);
        // The behavior's peek height is waited for so the sheet is laid out before its state is
        // forced to expanded.
        waitFor("sheet behavior", () -> BottomSheetBehavior.from(bottomSheet).getPeekHeight() > 0);
        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        // The header button with id my_skins_sort is waited on until it is enabled after the sheet
        // expands. Tapping it opens the search sheet.
        waitFor("search button", () -> sheetView(R.id.my_skins_sort).isEnabled());
        Finger.tap(sheetView(R.id.my_skins_sort));
        waitFor("search sheet", () -> {
            Fragment search = mSheet.getChildFragmentManager().findFragmentByTag("search_fragment");
            return search != null && search.getView() != null;
        });
        return mSheet.getChildFragmentManager().findFragmentByTag("search_fragment").getView();
    }

    @Test
    public void searchShowsCountAndFirstPageAndTopQueriesAsChips() {
        View search = openSearch();
        ChipGroup chips = search.findViewById(R.id.search_chip_group);
        waitFor("top queries", () -> chips.getChildCount() > 0);
        // Top queries arrive before any search, and the first chip reads "sea".
        assertEquals("sea", ((Chip) chips.getChildAt(0)).getText().toString());

        ((SearchView) search.findViewById(R.id.search_view_skins)).setQuery("hat", true);
        RecyclerView results = search.findViewById(R.id.recyclve_tops);
        waitFor("first page", () -> results.getAdapter().getItemCount() == SkinsServer.PAGE);
        // The toast reports the total of 30 found, while the list holds only the first PAGE of
        // them.
        assertEquals("Found 30 skins", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchDraggedToItsEndThenLaterSearchesShowOnlyTheirResultsAndAskOnce() {
        View search = openSearch();
        SearchView field = search.findViewById(R.id.search_view_skins);
        RecyclerView results = search.findViewById(R.id.recyclve_tops);
        field.setQuery("hat", true);
        waitFor("hat", () -> results.getAdapter().getItemCount() == SkinsServer.PAGE);
        // Dragging continues while the list can still scroll down or holds fewer than 30 items.
        // The cap of 40 bounds the run, and the assertion after the loop catches a shortfall.
        for (int drag = 0; drag < 40 && (results.canScrollVertically(1) || results.getAdapter().getItemCount() < 30); drag++) {
            // from near the bottom of the part of the list that is on the screen, up to its top
            Rect shown = new Rect();
            results.getLocalVisibleRect(shown);
            // Each drag starts 10 px above the bottom edge of the visible part.
            Finger finger = Finger.down(results, shown.centerX(), shown.bottom - 10);
            // Moves in 30 px steps from 40 px above that edge up to its top, so the list scrolls
            // toward its end and reaches the paging trigger.
            for (int y = shown.bottom - 40; y > shown.top; y -= 30) finger.moveTo(results, shown.centerX(), y);
            finger.up();
            // Gives the next page request time to answer before the next drag.
            pause(200);
        }
        // Exactly 30 means the last page added no duplicates and no leftover loading cell.
        assertEquals(30, results.getAdapter().getItemCount());
        // the sheet takes a new search 1.5 s after the last one
        pause(2000);
        field.setQuery("ninja", true);
        waitFor("ninja", () -> results.getAdapter().getItemCount() >= 10);
        // The extra second would let a stray loading cell or a second page appear before the count
        // is checked.
        pause(1000);
        // the ten results and no loading cell under them
        assertEquals(10, results.getAdapter().getItemCount());
        // The server now holds each search response for 300 ms, so the list sits empty while the
        // chef request is in flight.
        mServer.delaySearches(300);
        // 1600 ms is more than the 1.5 s the sheet requires between searches.
        pause(1600);
        field.setQuery("chef", true);
        // the emptied list is laid out and the sheet's 100 ms delay runs before the first page comes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor("chef", () -> results.getAdapter().getItemCount() == 10);
        pause(1000);
        Fragment searchFragment = mSheet.getChildFragmentManager().findFragmentByTag("search_fragment");
        // The view model is read directly, so a repeated page request would show up as a duplicate
        // id even if the adapter hid it.
        List<SearchQuery> found = new ViewModelProvider(searchFragment).get(SearchViewModel.class).getSearchItems().getValue();
        Set<String> ids = new HashSet<>();
        for (SearchQuery q : found) ids.add(q.id);
        // Ten distinct ids together with ten entries means no result was added twice.
        assertEquals(10, ids.size());
        assertEquals(10, found.size());
        assertEquals(10, results.getAdapter().getItemCount());

        pause(1600);
        field.setQuery("qwerty", true);
        waitFor("not found", () -> "Nothing found".equals(ShadowToast.getTextOfLatestToast()));
        // Deadline for a two-second watch, measured in wall time.
        long end = System.currentTimeMillis() + 2000;
        waitFor("two idle seconds", () -> {
            // The assertion inside the condition runs on every polling round, so a loading cell
            // appearing at any moment in those two seconds fails the test.
            assertEquals("cells under Nothing found", 0, results.getAdapter().getItemCount());
            return System.currentTimeMillis() > end;
        });
        // The server's search log must hold exactly one qwerty request, the one recorded as
        // "qwerty@0". An empty result must not trigger a further page request.
        assertEquals(Collections.singletonList("qwerty@0"),
                mServer.searches().stream().filter(q -> q.startsWith("qwerty")).collect(Collectors.toList()));
    }

    @Test
    public void unknownWordShowsNotFound() {
        View search = openSearch();
        ((SearchView) search.findViewById(R.id.search_view_skins)).setQuery("qwerty", true);
        // The toast is waited on because the search answer arrives asynchronously.
        waitFor("not found", () -> "Nothing found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_skins_textview).getVisibility());
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.recyclve_tops)).getAdapter().getItemCount());
    }

    @Test
    public void withoutServerTheSheetKeepsItsSpinner() {
        // Stopped before the sheet opens, so every request fails. tearDown calls stop again.
        mServer.stop();
        mController = Robolectric.buildActivity(AppCompatActivity.class).setup();
        mSheet = new ContainerMoreSkins();
        mSheet.show(mController.get().getSupportFragmentManager(), "more_skins");
        // One second of real time, during which the looper runs and the failed load completes.
        pause(1000);
        assertNotNull(mSheet.getView());
        // The spinner is still shown and the grid stays empty, so a failed load does not clear the
        // loading state.
        assertEquals(View.VISIBLE, sheetView(R.id.progress_loading_skins).getVisibility());
        assertEquals(0, grid().getAdapter().getItemCount());
    }
}
