/*
 * Retrofit description of the skins server's endpoints. Each method returns a Call that the caller
 * executes or enqueues; the @Query arguments become URL query parameters, and getSkin places its
 * id into the image path.
 */
package com.norlavik.skineditorforminecraftpe.network;

import com.norlavik.skineditorforminecraftpe.fragments.search.SearchQuery;
import com.norlavik.skineditorforminecraftpe.fragments.search.SearchTopQuery;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Api {

    /**
     * action, category and ids are sent as query parameters. Retrofit leaves any null argument out
     * of the URL.
     */
    @GET("api/skins")
    Call<List<SkinsData>> getSkins(@Query("action") String action, @Query("category") String category, @Query("ids") String ids);

    /**
     * Returns the raw response body, the PNG bytes, without passing it through the Gson converter.
     */
    @GET("community/Skins/{id}.png")
    Call<ResponseBody> getSkin(@Path("id") int id);

    /** One page of matches from offset; the total number of matches is in the header X-Total-Count. */
    @GET("api/search")
    Call<List<SearchQuery>> search(@Query("q") String query, @Query("offset") int offset);

    @GET("api/top")
    Call<ArrayList<SearchTopQuery>> getTopQueries();
}
