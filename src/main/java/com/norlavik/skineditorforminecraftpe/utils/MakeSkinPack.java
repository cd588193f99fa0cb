/*
 * Builds a skin pack zip in cache/packs: manifest.json, one PNG per bitmap, skins.json listing
 * them, and texts/en_US.lang with their names. It then publishes a FileProvider Uri and the skin
 * count through a static LiveData. sJobDoing is a flag shared across the app: setJobDoing raises
 * it, isJobDoing reads it, and makePack clears it in finally, whether the build succeeded or
 * failed. resetUriAfterCreatePack posts null, which observers of getUriAfterCreatePack receive
 * like any other value.
 */
package com.norlavik.skineditorforminecraftpe.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Pair;

import androidx.core.content.FileProvider;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.norlavik.skineditorforminecraftpe.BuildConfig;
import com.norlavik.skineditorforminecraftpe.minecraftskinrender.SkinRender;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds a skin pack (.mcpack, a zip) where it is called, on the main thread, and sets its
 * FileProvider Uri with the number of skins in it before it returns.
 */
public class MakeSkinPack {
    /**
     * Holds the last built pack's Uri and skin count, or null after a reset.
     */
    private static final MutableLiveData<Pair<Uri, Integer>> sUriAfterCreatePack = new MutableLiveData<>();
    /**
     * volatile so that a flag set or cleared on one thread is seen by isJobDoing on another.
     */
    private static volatile boolean sJobDoing;

    public static boolean isJobDoing() {
        return sJobDoing;
    }

    public static void setJobDoing() {
        sJobDoing = true;
    }

    public static LiveData<Pair<Uri, Integer>> getUriAfterCreatePack() {
        return sUriAfterCreatePack;
    }

    public static void resetUriAfterCreatePack() {
        // postValue may be called from any thread; the null arrives later on the main thread.
        sUriAfterCreatePack.postValue(null);
    }

    public static void makePack(String packName, String packId, Context context, ArrayList<Bitmap> skins) {
        try {
            // An already existing directory is fine; the result of mkdirs is not checked.
            File dir = new File(context.getCacheDir(), "packs");
            dir.mkdirs();
            // The same packId reuses the file name, so a later pack overwrites the earlier file.
            File pack = new File(dir, "skins_" + packId + ".mcpack");
            // One key ties together serialize_name, localization_name and the lang entries. packId
            // "7" gives "skinpack7".
            String key = "skinpack" + packId;
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack))) {
                put(zip, "manifest.json", manifest(packName).toString(2));
                JSONArray list = new JSONArray();
                StringBuilder lang = new StringBuilder("skinpack." + key + "=" + packName + "\n");
                for (int i = 0; i < skins.size(); i++) {
                    // Skins that SkinRender does not judge to be Steve-shaped get the slim
                    // geometry.
                    boolean alex = !SkinRender.isSteveSkin(skins.get(i));
                    list.put(new JSONObject()
                            .put("localization_name", "skin" + i)
                            .put("geometry", alex ? "geometry.humanoid.customSlim" : "geometry.humanoid.custom")
                            .put("texture", "skin" + i + ".png")
                            .put("type", "free"));
                    // For key "skinpack7" and i = 0, this appends "skin.skinpack7.skin0=Skin 1".
                    lang.append("skin.").append(key).append(".skin").append(i).append("=Skin ").append(i + 1).append("\n");
                    zip.putNextEntry(new ZipEntry("skin" + i + ".png"));
                    // The PNG is compressed straight into the open zip entry. Each entry must be
                    // closed before the next putNextEntry.
                    skins.get(i).compress(Bitmap.CompressFormat.PNG, 100, zip);
                    zip.closeEntry();
                }
                // Written after the loop, once every skin has its entry in the list.
                JSONObject skinsJson = new JSONObject().put("skins", list)
                        .put("serialize_name", key).put("localization_name", key);
                put(zip, "skins.json", skinsJson.toString(2));
                put(zip, "texts/en_US.lang", lang.toString());
            }
            // The authority must match a FileProvider declared as APPLICATION_ID + ".provider",
            // and cache/packs must be covered by its paths; otherwise getUriForFile throws
            // IllegalArgumentException, which this catch does not handle.
            Uri uri = FileProvider.getUriForFile(context, BuildConfig.APPLICATION_ID + ".provider", pack);
            // setValue must run on the main thread, so makePack has to be called there. Observers
            // get the pack's Uri together with skins.size().
            sUriAfterCreatePack.setValue(new Pair<>(uri, skins.size()));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            // Cleared on every exit, so a failed build does not leave the flag raised.
            sJobDoing = false;
        }
    }

    private static JSONObject manifest(String packName) throws JSONException {
        // The same version array, 1.0.0, is used for both the header and the module.
        JSONArray version = new JSONArray().put(1).put(0).put(0);
        JSONObject header = new JSONObject().put("name", packName)
                .put("uuid", UUID.randomUUID().toString()).put("version", version);
        JSONObject module = new JSONObject().put("type", "skin_pack")
                .put("uuid", UUID.randomUUID().toString()).put("version", version);
        return new JSONObject().put("format_version", 1).put("header", header)
                .put("modules", new JSONArray().put(module));
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        // Text entries are written as UTF-8, so non-ASCII pack names keep their characters.
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }
}
