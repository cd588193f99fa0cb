/*
 * Lists the .se64 files in the app's external Downloads/Save folder, sorted by name and shown with
 * their last-modified time. Import reads the one the adapter reports as selected as a Gson JSON
 * list of modelSkins2, inserts each skin as a new database row, posts NotifyLoadsSkins(1) and
 * closes. With no selection, or a file that cannot be read, it only shows an error toast.
 */
package com.norlavik.skineditorforminecraftpe.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norlavik.skineditorforminecraftpe.MyApp;
import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.adapters.LoadsAdapter;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyLoadsSkins;
import com.norlavik.skineditorforminecraftpe.model.LoadsType;
import com.norlavik.skineditorforminecraftpe.model.modelSkins2;
import com.norlavik.skineditorforminecraftpe.utils.GeneratorHashIcon;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists the exported .se64 files and imports the chosen one as new skins.
 */
public class LoadsFragment extends DialogFragment {
    private LoadsAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.RateDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.loads_fragment, container, false);
        RecyclerView recycler = view.findViewById(R.id.loads_recycle);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new LoadsAdapter(getContext());
        recycler.setAdapter(mAdapter);
        mAdapter.setItems(listPacks());
        view.findViewById(R.id.loads_import).setOnClickListener(v -> importSelected());
        return view;
    }

    private File saveDir() {
        // Built on every call and never created here, so a missing folder just yields no files.
        return new File(requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Save");
    }

    private ArrayList<LoadsType> listPacks() {
        ArrayList<LoadsType> items = new ArrayList<>();
        // Only names ending in .se64 are listed.
        File[] files = saveDir().listFiles((dir, name) -> name.endsWith(".se64"));
        // listFiles returns null when the folder is missing or unreadable, which gives an empty
        // list.
        if (files == null) return items;
        // Files in one folder sort by path, which here means by name.
        Arrays.sort(files);
        // Time as hours:minutes, then day, short month and year, in the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm - dd MMM yyyy", Locale.getDefault());
        for (File f : files) {
            String name = f.getName();
            // Cuts the five characters of ".se64", so "pack1.se64" is listed as "pack1".
            items.add(new LoadsType(name.substring(0, name.length() - 5), sdf.format(new Date(f.lastModified()))));
        }
        return items;
    }

    private void importSelected() {
        // The adapter gives the name without the extension; it is added back when opening the
        // file.
        String name = mAdapter.getSelectedFileName();
        if (name == null) {
            Toast.makeText(getContext(), R.string.alert_error, Toast.LENGTH_SHORT).show();
            return;
        }
        List<modelSkins2> skins;
        try (Reader reader = new FileReader(new File(saveDir(), name + ".se64"))) {
            // The anonymous TypeToken keeps the generic element type, so Gson builds modelSkins2
            // objects instead of maps.
            skins = new Gson().fromJson(reader, new TypeToken<List<modelSkins2>>() { }.getType());
        } catch (IOException e) {
            Toast.makeText(getContext(), R.string.alert_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // New rows, each with its own preview key, so they never share a cached icon.
        for (modelSkins2 skin : skins) {
            // Clearing the id lets each insert add a row with a fresh key rather than reuse the
            // exported one.
            skin.setId(null);
            skin.setHashIcon(GeneratorHashIcon.CreateHash(14));
            MyApp.getDaoSession().getModelSkins2Dao().insert(skin);
        }
        // Posted after every insert, so listeners reload a complete list.
        EventBus.getDefault().post(new NotifyLoadsSkins(1));
        Toast.makeText(getContext(), R.string.successful, Toast.LENGTH_SHORT).show();
        dismiss();
    }
}
