/*
 * Supplies the community skin list to observers in pages of 50. init() downloads a
 * whitespace-separated list of numeric skin ids once, keeps the server order and a sorted working
 * copy, then fetches the first page. loadNextSkins() sends a page's ids as one comma-joined
 * request and adds the returned skins to a map of page index to skins. The map is published inside
 * a pair whose first value names the page just added, or -1 after a reset. A volatile flag lets
 * one page request run at a time, and sortSkins() reorders the ids and starts paging again from
 * page 0.
 */
package com.norlavik.skineditorforminecraftpe.viewmodels;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.norlavik.skineditorforminecraftpe.managers.SortBy;
import com.norlavik.skineditorforminecraftpe.network.Api;
import com.norlavik.skineditorforminecraftpe.network.ApiClient;
import com.norlavik.skineditorforminecraftpe.network.SkinsData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MoreSkinsViewModel extends ViewModel {

    /**
     * First value is the page just loaded, or -1 after a reset; second is the map that pages
     * accumulate into until the next reset, changed in place before each post.
     */
    private MutableLiveData<Pair<Integer, HashMap<Integer, List<SkinsData>>>> mItemsProvider = new MutableLiveData<>();
    /**
     * Stays null until init() runs, so it doubles as the guard that makes init() run once; it
     * receives the number of ids.
     */
    private MutableLiveData<Integer> mLoadingSkins;
    /**
     * Volatile because it is set on the calling thread and cleared in network callbacks; while it
     * is true, loadNextSkins() does nothing.
     */
    private volatile boolean currentLoad = false;
    /**
     * Ids in display order, rebuilt by order(); every page is cut from this list.
     */
    private List<Integer> mSkinsArray = new ArrayList<>();
    /**
     * Server order, kept so that any sort can start from it again.
     */
    private final List<Integer> mServerSkins = new ArrayList<>();

    // Maps a skin position to its chunk of 50 skins.
    public static int toChunk(int position) {
        int chunkSize = 50;
        // For non-negative positions the modulo returns position unchanged, since position is
        // smaller than position + 50; for example 120 % 170 = 120, and 120 / 50 floors to chunk 2.
        int begin = (position % (position + chunkSize));
        return (int) Math.floor((double) begin / (double) chunkSize);
    }

    public MoreSkinsViewModel() {
    }

    public LiveData<Pair<Integer, HashMap<Integer, List<SkinsData>>>> getItems() {
        return mItemsProvider;
    }

    public LiveData<Integer> getLoadingSkins() {
        return mLoadingSkins;
    }

    public void init() {
        if (mLoadingSkins != null) {
            return;
        }
        mLoadingSkins = new MutableLiveData<>();
        // Set on the caller's thread before any page can load, because loadNextSkins() reads this
        // pair's map; setValue must be called on the main thread.
        mItemsProvider.setValue(new Pair<>(-1, new HashMap<>()));
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(ApiClient.host("https://www.app-host.example/") + "cacheskins/community.txt");
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setReadTimeout(10000);
                    urlConnection.setConnectTimeout(10000);
                    InputStream stream = urlConnection.getInputStream();
                    ByteArrayOutputStream result = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int length;
                    try {
                        while ((length = stream.read(buffer)) != -1) {
                            result.write(buffer, 0, length);
                        }
                    } finally {
                        stream.close();
                        urlConnection.disconnect();
                    }
                    String dataId = result.toString("UTF-8");
                    // Trimming first keeps a leading or trailing newline from producing an empty
                    // token.
                    String[] stringSkins = TextUtils.split(dataId.trim(), "\\s+");

                    for (int i = 0; i < stringSkins.length; i++) {
                        mSkinsArray.add(Integer.parseInt(stringSkins[i]));
                    }
                    // Copied before ordering, so mServerSkins keeps the file's order.
                    mServerSkins.addAll(mSkinsArray);
                    order(SortBy.getCurrentMode());

                    mLoadingSkins.postValue(mSkinsArray.size());

                    Log.e("check skins", String.valueOf(mSkinsArray.size()));

                    loadNextSkins(0);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Cleared on the main thread, so not between init() and the fragment's observe().
                    new Handler(Looper.getMainLooper()).post(() -> mLoadingSkins = null);
                }
            }
        });
    }

    public synchronized void loadNextSkins(final int chunk) {
        if (currentLoad) {
            return;
        }
        // -1 is the sentinel first value of the pair after a reset, not a real page.
        if (chunk == -1) return;
        // Pages already in the map are not requested again.
        if (!mItemsProvider.getValue().second.containsKey(chunk)) {
            currentLoad = true;
            Executors.newSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    Log.e("check load chunk", String.valueOf(chunk));
                    List current = new ArrayList<Integer>();
                    int first_element = chunk * 50;
                    int last_element = first_element + 50;

                    // The last page may be short: with 120 ids, chunk 2 spans 100 to 150, clipped
                    // to 100 to 120, so it holds 20 ids.
                    if (last_element > mSkinsArray.size()) {
                        current = mSkinsArray.subList(first_element, mSkinsArray.size());
                    } else {
                        current = mSkinsArray.subList(first_element, last_element);
                    }

                    String skins = TextUtils.join(",", current);
                    Call<List<SkinsData>> call = ApiClient.getApiClient().create(Api.class).getSkins("get_skins_chunk", "Community", skins);

                    call.enqueue(new Callback<List<SkinsData>>() {
                        @Override
                        public void onResponse(Call<List<SkinsData>> call, Response<List<SkinsData>> response) {
                            if (response.body() != null) {
                                // Reads the map at response time and adds to it in place; the new
                                // pair tells observers which chunk arrived.
                                HashMap<Integer, List<SkinsData>> buffer = mItemsProvider.getValue().second;
                                buffer.put(chunk, response.body());
                                mItemsProvider.postValue(new Pair<>(chunk, buffer));
                            }
                            // Cleared whether or not a body came back, so the next page can be
                            // requested.
                            currentLoad = false;
                        }

                        @Override
                        public void onFailure(Call<List<SkinsData>> call, Throwable t) {
                            currentLoad = false;
                            Log.e("Response getSkins Error", t.getMessage());
                        }
                    });
                }
            });
        }
    }

    // Sort modes of SortBy: 0 ascending ids, 2 descending, 1 the server's order.
    private void order(int mode) {
        mSkinsArray.clear();
        mSkinsArray.addAll(mServerSkins);
        // A null comparator sorts ascending by natural order; because sorting starts from the
        // server copy, choosing mode 1 later restores the server order.
        if (mode != 1) Collections.sort(mSkinsArray, mode == 0 ? null : Collections.<Integer>reverseOrder());
    }

    // Drops the loaded chunks and loads the first chunk again in the new order.
    public void sortSkins(int mode) {
        // There is nothing to reorder until init() has stored the ids.
        if (mServerSkins.isEmpty()) return;
        order(mode);
        mItemsProvider.setValue(new Pair<>(-1, new HashMap<>()));
        // Cleared so that a pending request from the old order cannot make the reload of chunk 0
        // return early.
        currentLoad = false;
        loadNextSkins(0);
    }

    public void resetLoadSkins() {
        // Lets the next loadNextSkins() call start even if a request is still marked as running.
        currentLoad = false;
    }
}
