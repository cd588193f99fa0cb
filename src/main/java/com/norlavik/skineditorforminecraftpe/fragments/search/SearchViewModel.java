package com.norlavik.skineditorforminecraftpe.fragments.search;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.norlavik.skineditorforminecraftpe.network.Api;
import com.norlavik.skineditorforminecraftpe.network.ApiClient;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchViewModel extends ViewModel {

    /** Number of results loaded for the current query. */
    public int offsetSearch;
    private final MutableLiveData<ArrayList<SearchTopQuery>> mTopQueries = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<SearchQuery>> mSearchItems = new MutableLiveData<>();
    private final MutableLiveData<Integer> mCountItems = new MutableLiveData<>();
    private ArrayList<SearchQuery> mItems = new ArrayList<>();
    /** The results of the query whose page request is pending, or null. */
    private ArrayList<SearchQuery> mPending;
    /** The total that the server reported for the current query. */
    private int mTotal;
    private Api mApi;

    public LiveData<ArrayList<SearchTopQuery>> getTopQueries() {
        return mTopQueries;
    }

    public LiveData<ArrayList<SearchQuery>> getSearchItems() {
        return mSearchItems;
    }

    public LiveData<Integer> getCountItems() {
        return mCountItems;
    }

    /** Loads the top queries once per view model. */
    public void init() {
        if (mApi != null) return;
        mApi = ApiClient.getApiClient().create(Api.class);
        mApi.getTopQueries().enqueue(new Callback<ArrayList<SearchTopQuery>>() {
            @Override
            public void onResponse(Call<ArrayList<SearchTopQuery>> call, Response<ArrayList<SearchTopQuery>> response) {
                mTopQueries.setValue(response.body());
            }

            @Override
            public void onFailure(Call<ArrayList<SearchTopQuery>> call, Throwable t) {
            }
        });
    }

    /** Posts -1, then the total count (0 when none) and the first page. */
    public void doSearch(String query) {
        mCountItems.setValue(-1);
        mItems = new ArrayList<>();
        offsetSearch = 0;
        mTotal = Integer.MAX_VALUE;
        searchSkinsNext(query);
    }

    /** Appends the next page of the query to the results, unless one is pending or all are loaded. */
    public void searchSkinsNext(String query) {
        final ArrayList<SearchQuery> items = mItems;
        if (mPending == items || offsetSearch >= mTotal) return;
        mPending = items;
        mApi.search(query, offsetSearch).enqueue(new Callback<List<SearchQuery>>() {
            @Override
            public void onResponse(Call<List<SearchQuery>> call, Response<List<SearchQuery>> response) {
                if (mPending == items) mPending = null;
                // A page of an older query is dropped.
                if (response.body() == null || items != mItems) return;
                items.addAll(response.body());
                offsetSearch = items.size();
                mTotal = Integer.parseInt(response.headers().get("X-Total-Count"));
                mCountItems.setValue(mTotal);
                mSearchItems.setValue(items);
            }

            @Override
            public void onFailure(Call<List<SearchQuery>> call, Throwable t) {
                if (mPending == items) mPending = null;
            }
        });
    }
}
