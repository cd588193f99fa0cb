/*
 * Shows the saved palettes in a dialog that cannot be cancelled, lets the user add a named palette
 * and, when opened with state 1, pick a palette to turn palette mode on. onCreate reads the mode.
 * onCreateView wires the DAOs, the list and the copy-color card, and the mode decides whether the
 * create button shows or a row tap posts the chosen id. Between onStart and onStop the fragment
 * listens on the event bus: a sticky copy event reveals the card tinted with the copied color, and
 * a copy-palette event scrolls the list to its end. The "copy_color" preference is what keeps the
 * card showing, and it is cleared when the card is closed and when the fragment detaches.
 */
package com.norlavik.skineditorforminecraftpe.palette.fragments;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.skineditorforminecraftpe.MyApp;
import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyPaletteModeEnabled;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyWhenCopyColorToItems;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyWhenCreateCopyPalette;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteColorsDao;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteDb;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteDbDao;
import com.norlavik.skineditorforminecraftpe.palette.recycle.PaletteItemsAdapter;
import com.norlavik.skineditorforminecraftpe.utils.AnimatorScale;
import com.norlavik.skineditorforminecraftpe.utils.RecyclerItemClickListener;
import com.norlavik.skineditorforminecraftpe.utils.RoundedCornerLayout;
import com.google.android.material.button.MaterialButton;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PaletteItems extends AppCompatDialogFragment {
    private PaletteItemsAdapter mAdapter;
    private RecyclerView mRecycleView;
    private MaterialButton mCreatePalette;
    private MaterialButton mAppleButton;
    private PaletteDbDao mPaletteDao;
    private PaletteColorsDao mColorsDao;
    private CardView mCardCopy;
    private RoundedCornerLayout mCopyColor;
    private AppCompatImageButton mCloseMessage;

    /**
     * Mode read from the "state" argument; only the value 1 changes behavior, switching the dialog
     * into palette selection.
     */
    private int mPostCode = 0;



    /**
     * Draws a value in 0..0xFFFFFF (24 bits, no alpha) and formats it as zero-padded lowercase hex
     * of seven characters; for example 255 becomes "#0000ff".
     */
    public static String getRandomColor() {
        Random rand = new Random();
        int i = rand.nextInt(0x1000000);
        return String.format("#%06x", i);
    }

    /**
     * Passes the mode through the arguments bundle, which onCreate reads without a null check, so
     * the fragment has to be built through this method.
     */
    public static PaletteItems newInstance(int state) {
        PaletteItems fragment = new PaletteItems();
        Bundle args = new Bundle();
        args.putInt("state", state);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Scrolls to position getItems() - 1 of the adapter; the null check covers dialog or event
     * callbacks that arrive before onCreateView has set the list up.
     */
    private void scrollToBottom() {
        if (mRecycleView != null) {
            mRecycleView.scrollToPosition(mAdapter.getItems() - 1);
        }
    }

    /**
     * Forces a full rebind of the list; it must only be called after onCreateView has set
     * mAdapter.
     */
    public void notifyAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here, before the dialog is built, so the title bar is dropped and the
        // dialog theme applies.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.RateDialog);
        mPostCode = getArguments().getInt("state");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.palette_items, container, false);

        // Back presses and outside taps do not close the dialog; the choose button, or a row tap
        // in selection mode, calls dismiss() instead.
        setCancelable(false);

        /*Registry Database*/
        mPaletteDao = MyApp.getDaoSession().getPaletteDbDao();
        mColorsDao = MyApp.getDaoSession().getPaletteColorsDao();

        mCreatePalette = v.findViewById(R.id.palette_button_create_new);
        mCardCopy = v.findViewById(R.id.palette_items_copy_card);
        mCopyColor = v.findViewById(R.id.palette_items_copy_color);
        mCloseMessage = v.findViewById(R.id.palette_items_close_message);

        mCloseMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The height is captured once before the animation, so every frame shrinks from
                // the same start; for a 200 px card at interpolatedTime 0.25 the height becomes
                // 200 - 50 = 150.
                final int initialHeight = mCardCopy.getMeasuredHeight();

                Animation anim = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        // On the final frame the card is hidden and the stored copied color is
                        // cleared, so the card stays hidden on the next opening and
                        // PaletteColorsAdapter.onClickAdd falls back to the color picker.
                        if (interpolatedTime == 1) {
                            mCardCopy.setVisibility(View.GONE);
                            MyApp.getSharedPreferences().edit().putString("copy_color", null).apply();
                        } else {
                            mCardCopy.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                            mCardCopy.requestLayout();
                        }
                    }

                    @Override
                    public boolean willChangeBounds() {
                        return true;
                    }
                };

                anim.setDuration(250L);
                mCardCopy.startAnimation(anim);
            }
        });

        // Restores the card when a copied color is still stored; its tint is set only by the
        // sticky copy event.
        if (MyApp.getSharedPreferences().getString("copy_color", null) != null) {
            mCardCopy.setVisibility(View.VISIBLE);
        }


        mCreatePalette.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                final EditText edittext = new EditText(getContext());
                edittext.setSingleLine(true);
                builder.setTitle(getString(R.string.create_palette));
                builder.setMessage(getString(R.string.enter_name));
                builder.setView(edittext);
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // An empty name shows a centered error toast and returns without
                        // inserting; the prompt still closes, because the positive button
                        // dismisses its dialog.
                        if (edittext.getText().toString().length() < 1) {
                            Toast toast = Toast.makeText(getContext(), getString(R.string.alert_error), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            return;
                        }

                        String name = edittext.getText().toString();
                        PaletteDb paletteDb = new PaletteDb();

                        paletteDb.setName(name);
                        // After the insert, the list is reloaded in full from the table instead of
                        // having the new row appended.
                        mPaletteDao.insert(paletteDb);

                        // The "anim" tag marks the repeating scale animation started in the copy
                        // event handler; creating a palette stops it and retags the button, so it
                        // is not stopped twice.
                        if (mCreatePalette != null && mCreatePalette.getTag() != null && mCreatePalette.getTag().equals("anim")) {
                            AnimatorScale.setScaleAnim(false, mCreatePalette, 1000L, 1.1f);
                            mCreatePalette.setTag("asd");
                        }

                        if (mAdapter != null) {
                            mAdapter.setItems(mPaletteDao.loadAll());
                            mAdapter.notifyDataSetChanged();
                            scrollToBottom();
                        }

                    }
                });
                builder.setNegativeButton(getString(R.string.cancel_options), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });

                builder.show();
            }
        });

        mAppleButton = v.findViewById(R.id.palette_button_choose_palette);
        mAppleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mRecycleView = v.findViewById(R.id.palette_recycle);

        mAdapter = new PaletteItemsAdapter(mPaletteDao.loadAll(), getActivity(), this);
        mRecycleView.setAdapter(mAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecycleView.setLayoutManager(layoutManager);

        // State 1 turns the dialog into a chooser: the title changes, the create button is hidden,
        // and a row tap selects a palette.
        if (mPostCode == 1) {
            TextView textView = v.findViewById(R.id.nameBackgroundPalettes);
            textView.setText(getString(R.string.select_palettes));
            mCreatePalette.setVisibility(View.GONE);
            mRecycleView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), mRecycleView,
                    new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, AppCompatImageView temp,
                                                int postView) {
                            // NO_POSITION means no row could be resolved, so the tap is ignored.
                            if (postView == RecyclerView.NO_POSITION) {
                                return;
                            }
                            // The tapped row's Long id is narrowed to int and stored as
                            // "id_palette_mode" before the event is posted, so subscribers that
                            // read the preferences already see the new value.
                            int idPalette = mAdapter.getItemsInsta().get(postView).getId().intValue();

                            SharedPreferences.Editor mEditor = MyApp.getSharedPreferences().edit();
                            mEditor.putInt("id_palette_mode", idPalette);
                            mEditor.apply();

                            EventBus.getDefault().post(new NotifyPaletteModeEnabled(idPalette));

                            dismiss();
                        }

                        @Override
                        public void onItemLongClick(View view, int postView) {

                        }
                    })
            );
        }


        return v;
    }


    @Override
    public void onDetach() {
        // Detaching always drops any pending copied color, so the copy card does not reappear the
        // next time the dialog opens.
        MyApp.getSharedPreferences().edit().putString("copy_color", null).apply();
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Sticky, so an event posted while this fragment is not registered is delivered at
     * registration in onStart; item 1 shows the card, and any other value hides it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyWhenCopyColorToItems event) {
        // With exactly one palette listed, the create button starts a repeating scale animation
        // and is tagged "anim" so the create handler can stop it.
        if (event.item == 1) {
            if (mAdapter.getItemsInsta().size() == 1) {
                AnimatorScale.setScaleAnim(true, mCreatePalette, 1000L, 1.1f);
                mCreatePalette.setTag("anim");
            }
            // Measuring with UNSPECIFIED specs gives the card's natural height, which is written
            // back to the layout params because the close animation can leave a smaller fixed
            // height behind.
            mCardCopy.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int targetHeight = mCardCopy.getMeasuredHeight();
            mCardCopy.getLayoutParams().height = targetHeight;
            mCardCopy.setVisibility(View.VISIBLE);
            mCardCopy.requestLayout();


            mCopyColor.setBackgroundColor(event.color);
        } else {
            mCardCopy.setVisibility(View.GONE);
        }

        // Removing the sticky event keeps it from being delivered again at the next registration
        // in onStart.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyWhenCreateCopyPalette event) {
        // Any item other than -1 scrolls the list to its end.
        if (event.item != -1) {
            scrollToBottom();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so events are handled only while the dialog
        // is started; sticky copy events posted in between wait for the next onStart.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


}
