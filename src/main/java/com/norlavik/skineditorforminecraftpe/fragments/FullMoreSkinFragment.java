/*
 * Shows a skin from the front and back in a dialog, starting either from base64 text or from a
 * server id. From an id it downloads the image through the Api, turns it into base64, detects the
 * model from the pixels and then renders it. The network flag only decides whether the edit button
 * appears; that button hands mBase64 and mAlex to SkinEditor with show_ads_on_start set. An empty
 * or failed download shows a toast and closes the dialog.
 */
package com.norlavik.skineditorforminecraftpe.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.activities.SkinEditor;
import com.norlavik.skineditorforminecraftpe.minecraftskinrender.SkinRender;
import com.norlavik.skineditorforminecraftpe.network.Api;
import com.norlavik.skineditorforminecraftpe.network.ApiClient;
import com.norlavik.skineditorforminecraftpe.utils.Base64Util;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A skin shown large, front and back. A community skin is fetched by id first and gets an "edit"
 * button that opens the editor with it.
 */
public class FullMoreSkinFragment extends DialogFragment {
    /**
     * Null when built from an id, until the download succeeds.
     */
    private String mBase64;
    /**
     * The flag passed in, replaced by detection after a download.
     */
    private boolean mAlex;
    private View mView;

    public static FullMoreSkinFragment newInstance(String base64, boolean network, boolean alex) {
        Bundle args = new Bundle();
        args.putString("base64", base64);
        return create(args, network, alex);
    }

    public static FullMoreSkinFragment newInstance(int id, boolean network, boolean alex) {
        Bundle args = new Bundle();
        args.putInt("id", id);
        return create(args, network, alex);
    }

    /**
     * Both factories end here, so the arguments carry either base64 or id, never both.
     */
    private static FullMoreSkinFragment create(Bundle args, boolean network, boolean alex) {
        args.putBoolean("network", network);
        args.putBoolean("alex", alex);
        FullMoreSkinFragment fragment = new FullMoreSkinFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.RateDialog);
        // Null here means the id path; onCreateView branches on it.
        mBase64 = getArguments().getString("base64");
        mAlex = getArguments().getBoolean("alex");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.full_more_skin, container, false);
        // The values are read at click time, so after a download the editor gets the fetched skin.
        mView.findViewById(R.id.full_skin_edit).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), SkinEditor.class);
            intent.putExtra("type_of_skins", mAlex);
            intent.putExtra("base64_skin", mBase64);
            intent.putExtra("show_ads_on_start", true);
            startActivity(intent);
            dismiss();
        });
        // The base64 path renders at once, without a request.
        if (mBase64 != null) {
            show(Base64Util.decodeBase64WithoutSubString(mBase64));
        } else {
            // Retrofit runs the request off the UI thread and on Android delivers these callbacks
            // on the main thread.
            ApiClient.getApiClient().create(Api.class).getSkin(getArguments().getInt("id")).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The dialog may be closed before the response comes; stopping here avoids
                    // using views and context it no longer has.
                    if (!isAdded()) return;
                    // A missing body or bytes that do not decode give null.
                    Bitmap skin = response.body() == null ? null : BitmapFactory.decodeStream(response.body().byteStream());
                    if (skin == null) {
                        // Sends an empty result down the same toast-and-dismiss path as a network
                        // failure.
                        onFailure(call, new IOException("no skin"));
                        return;
                    }
                    mBase64 = Base64Util.encodeBase64(skin);
                    // A skin that is not Steve-shaped is treated as Alex.
                    mAlex = !SkinRender.isSteveSkin(skin);
                    show(skin);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (!isAdded()) return;
                    Toast.makeText(getContext(), R.string.try_later_extra, Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            });
        }
        return mView;
    }

    /**
     * Renders with the current mAlex, hides the loader and shows the edit button only on the
     * network path.
     */
    private void show(Bitmap skin) {
        ((ImageView) mView.findViewById(R.id.full_skin_front)).setImageBitmap(SkinRender.renderBodyFront(skin, mAlex));
        ((ImageView) mView.findViewById(R.id.full_skin_back)).setImageBitmap(SkinRender.renderBackFront(skin, mAlex));
        mView.findViewById(R.id.full_skin_loader).setVisibility(View.GONE);
        if (getArguments().getBoolean("network")) {
            mView.findViewById(R.id.full_skin_edit).setVisibility(View.VISIBLE);
        }
    }
}
