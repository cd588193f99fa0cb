/*
 * Returns a bare ImageView instead of inflating a layout. The page number picks the source: the
 * saved file, a drawable, or an asset image.
 */
package com.norlavik.skineditorforminecraftpe.fragments;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.utils.BitmapFromAssets;
import com.norlavik.skineditorforminecraftpe.utils.SaveFileInToDisk;

/**
 * One page of the background pager in ChooseBackground: 0 the current background, 1 to 6 the
 * bundled images, 7 the gallery pick. The image is tagged "tb" + page for ChooseBackground.
 */
public class PageFragment extends Fragment {

    public static PageFragment newInstance(int page) {
        PageFragment fragment = new PageFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int page = getArguments().getInt("page");
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Page 3, for example, gets the tag "tb3".
        image.setTag("tb" + page);
        if (page == 0) {
            // decodeFile returns null when no background file exists, which leaves the page empty.
            image.setImageBitmap(BitmapFactory.decodeFile(SaveFileInToDisk.getPatch(getContext())));
        } else if (page == 4) {
            // Page 4 comes from a drawable, not from Images/back4.jpg.
            image.setImageResource(R.drawable.back4);
        } else if (page == 7) {
            image.setImageResource(R.drawable.get_image);
        } else {
            // Pages 1, 2, 3, 5 and 6 land here; page 2 reads "Images/back2.jpg".
            image.setImageBitmap(BitmapFromAssets.getAssetImage(getContext(), "Images/back" + page + ".jpg"));
        }
        return image;
    }
}
