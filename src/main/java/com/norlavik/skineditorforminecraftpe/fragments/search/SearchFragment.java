/*
 * Runs a skin search inside a bottom sheet dialog. A submitted query is lowercased, throttled and
 * passed to SearchViewModel.doSearch. Three LiveData streams come back: top queries become
 * tappable chips, result lists fill the grid, and result counts drive the loader, the empty view
 * and a one-time toast. Scrolling to the paging boundary asks the view model for the next page and
 * shows spinner rows meanwhile. Bottom sheet state changes animate the header between a rounded,
 * collapsed look and a square, expanded look. The expanded flag, the query and the toast flag are
 * saved so a recreated view starts in the same state.
 */
package com.norlavik.skineditorforminecraftpe.fragments.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.norlavik.skineditorforminecraftpe.MyApp;
import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.utils.ColorUtils;
import com.norlavik.skineditorforminecraftpe.utils.GetScreenXY;
import com.norlavik.skineditorforminecraftpe.utils.RecyclerViewFastScroller;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Holds the view references and the search state shared by the query listener, the LiveData
 * observers, the paging scroll listener and the header animations.
 */
public class SearchFragment extends BottomSheetDialogFragment {

    /**
     * Background of the title layout. Its two top corner radii are animated between toRadius
     * (collapsed) and 0 (expanded).
     */
    private GradientDrawable drawable;
    private float toRadius;
    /**
     * Duration in milliseconds shared by every header animation: corners, motion transition,
     * constraint transition, fades and status bar color.
     */
    private static final long ANIM_TIME = 600;
    private RecyclerView mRecyclerView;
    private ContentLoadingProgressBar mLoader;
    private AppCompatImageView mEmptyImageView;
    private AppCompatTextView mEmptyTextView;
    /**
     * Time in milliseconds when the last new query was accepted. It starts at 0, so the first
     * submit always passes availableUpdate.
     */
    private long mCheckFlood = 0;
    private ConstraintLayout mSearchConstraint;
    private RelativeLayout mTitleLayout;
    /**
     * True while the sheet is expanded and the header shows its square, dark-status-bar look. The
     * bottom sheet callback flips it, and it is saved under "state".
     */
    private boolean currentState;
    private BottomSheetBehavior bottomSheetBehavior;
    private LinearLayoutCompat mShadowLayout;
    private AppCompatImageButton mArrowBack;
    private SearchAdapter mAdapter;
    private SearchLoaderAdapter mLoadedAdapter;
    private SearchView mSearchView;
    private MotionLayout mInnerLayout;
    /**
     * Set once a toast has been shown for the current query. It blocks later toasts and the
     * scroll-to-top on later counts, and a new query resets it.
     */
    private boolean mNeedShowMessage;
    private int mColor;
    private int mDarkColor;
    private MaterialCardView mSearchViewContainer;
    /**
     * Total number of results the view model reported for the current query. While it is 0, the
     * scroll listener requests no further pages.
     */
    private int mSearchCount;
    private GridLayoutManager mLayoutManager;
    private SearchViewModel mSearchViewModel;
    /**
     * Lowercased text of the last accepted query. It is compared on submit so that repeating the
     * same query sends no new request.
     */
    private String mCurrentQuery = "";
    private ChipGroup mChipGroup;
    private AppCompatAutoCompleteTextView et;

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog style must be set before the dialog is created. toRadius is read here so it
        // is ready when onCreateView sets the first corner radii.
        setStyle(STYLE_NO_TITLE, R.style.ContainerMoreSkins);
        toRadius = getResources().getDimension(R.dimen.corner_radios_top);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.search_fragment, container, false);

        // The saved flags are read before any view setup, because the currentState branch and the
        // query restore further down depend on them.
        if (savedInstanceState != null) {
            currentState = savedInstanceState.getBoolean("state");
            mCurrentQuery = savedInstanceState.getString("query");
            mNeedShowMessage = savedInstanceState.getBoolean("show");
        }

        mColor = ContextCompat.getColor(requireContext(), R.color.accent);

        mSearchConstraint = v.findViewById(R.id.search_view_constraint);
        mInnerLayout = v.findViewById(R.id.motion);
        mTitleLayout = v.findViewById(R.id.titile_layout);
        mShadowLayout = v.findViewById(R.id.shadow_tops_skins);
        mArrowBack = v.findViewById(R.id.my_skins_arrow_back);
        mSearchViewContainer = v.findViewById(R.id.material_card_view_container_search);
        mSearchView = v.findViewById(R.id.search_view_skins);
        mRecyclerView = v.findViewById(R.id.recyclve_tops);
        mLoader = v.findViewById(R.id.main_loader_top);
        mEmptyImageView = v.findViewById(R.id.search_skins_imageview);
        mEmptyTextView = v.findViewById(R.id.search_skins_textview);
        mChipGroup = v.findViewById(R.id.search_chip_group);

        mEmptyImageView.getDrawable().setColorFilter(mColor, PorterDuff.Mode.SRC_ATOP);
        mEmptyTextView.setTextColor(mColor);

        // Darker shade of the accent, used as the status bar color while the sheet is expanded.
        mDarkColor = ColorUtils.darken(mColor, 0.2);

        mSearchViewContainer.setStrokeColor(Color.WHITE);

        // Hint drawn upper-case with its own text size
        String hint = getString(R.string.search).toUpperCase();
        // getSize returns 0, so the span claims no width when the hint is measured. draw then
        // paints the text at textSize and lifts the baseline by a tenth of it using integer
        // division; for example, a textSize of 45 px draws 4 px above y.
        SpannableString spannableString = new SpannableString(hint);
        final int textSize = (int) getResources().getDimension(R.dimen.search_hint_size);
        spannableString.setSpan(new ReplacementSpan() {
            @Override
            public int getSize(@NonNull Paint paint, CharSequence text, int start, int end,
                               @Nullable Paint.FontMetricsInt fm) {
                return 0;
            }

            @Override
            public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end,
                             float x, int top, int y, int bottom, @NonNull Paint paint) {
                paint.setTextSize(textSize);
                canvas.drawText(text, start, end, x, y - (textSize / 10), paint);
            }
        }, 0, hint.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        mSearchView.setQueryHint(spannableString);


        // The text field inside SearchView is looked up by its appcompat id. Filters are installed
        // only if the lookup finds it.
        et = mSearchView.findViewById(
                androidx.appcompat.R.id.search_src_text);

        if (et != null) {
            // Checks each inserted character. If any one is not a letter, digit, space or one of
            // the listed symbols, returning "" drops the whole insertion; pasting "ab!c" inserts
            // nothing. Returning null keeps the input unchanged.
            InputFilter filter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    for (int i = start; i < end; i++) {
                        if (!Character.isLetterOrDigit(source.charAt(i)) && !(String.valueOf(source.charAt(i)).equals(" ")) && !(String.valueOf(source.charAt(i)).equals("_")) && !(String.valueOf(source.charAt(i)).equals("#"))
                                && !(String.valueOf(source.charAt(i)).equals("&")) && !(String.valueOf(source.charAt(i)).equals("$")) && !(String.valueOf(source.charAt(i)).equals("?"))
                                && !(String.valueOf(source.charAt(i)).equals("*")) && !(String.valueOf(source.charAt(i)).equals(")")) && !(String.valueOf(source.charAt(i)).equals("("))
                                && !(String.valueOf(source.charAt(i)).equals("+")) && !(String.valueOf(source.charAt(i)).equals("-")) && !(String.valueOf(source.charAt(i)).equals("."))) {
                            return "";
                        }
                    }
                    return null;
                }
            };
            // setFilters replaces the field's existing filters. The character filter runs first,
            // then LengthFilter caps the text at 30 characters.
            et.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(30), });
        }

        mLoader.getIndeterminateDrawable().setColorFilter(mColor, PorterDuff.Mode.MULTIPLY);
        // A Z of 999 lifts the loader above its siblings. The fast scroller later gets 1000 so
        // that it stays on top of the loader.
        ViewCompat.setZ(mLoader, 999);
        mLoader.invalidate();

        drawable = (GradientDrawable) mTitleLayout.getBackground();
        drawable.setColor(mColor);

        // Restores the saved text without submitting it (false), so recreating the view sends no
        // search.
        if (mCurrentQuery != null) {
            mSearchView.setQuery(mCurrentQuery, false);
        }

        RecyclerViewFastScroller recyclerViewFastScroller = v.findViewById(R.id.fast_scroller);

        // The grid has two columns in portrait and four in landscape.
        int spanCount = 2;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            spanCount = 4;

        // After each layout pass this decides whether the fast scroller is shown. With the first
        // item visible, it shows only if mAdapter holds more items than are on screen: 6 items
        // with positions 0 to 5 visible gives 6 > 6, which is false, so the scroller is hidden. An
        // empty list (NO_POSITION) hides it. Any other first position leaves its visibility as it
        // was. mAdapter must be assigned before the first layout runs.
        mLayoutManager = new GridLayoutManager(getContext(), spanCount) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);

                // If all items fit on screen, hide fastScroller.
                switch (findFirstVisibleItemPosition()) {
                    case 0: {
                        int lastPos = findLastVisibleItemPosition();
                        recyclerViewFastScroller.setVisibility(mAdapter.getItemCount() > (lastPos - findFirstVisibleItemPosition() + 1) ? View.VISIBLE : View.GONE);
                        break;
                    }
                    case RecyclerView.NO_POSITION: {
                        recyclerViewFastScroller.setVisibility(View.GONE);
                    }
                }
            }
        };

        mRecyclerView.setLayoutManager(mLayoutManager);

        recyclerViewFastScroller.setRecyclerView(mRecyclerView);
        recyclerViewFastScroller.setViewsToUse(R.layout.recycler_view_fast_scroller__fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle, mColor);
        // The bubble shows a 1-based position. A drag turns on MyApp's Picasso holder locker. When
        // the drag ends, the locker is turned off if it is still on, and every result row is
        // rebound.
        recyclerViewFastScroller.setActions(new RecyclerViewFastScroller.BubbleTextGetter() {
            @Override
            public String getTextToShowInBubble(int pos) {
                return String.valueOf(pos + 1);
            }

            @Override
            public void whenActionStart() {
                MyApp.onPicassoHolderLocker();
            }

            @Override
            public void whenActionEnd() {
                if (MyApp.getPicassoHolderLocker()) {
                    MyApp.offPicassoHolderLocker();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });


        // The empty placeholder is shown until a count arrives.
        showEmpty();

        mAdapter = new SearchAdapter(getActivity());
        mLoadedAdapter = new SearchLoaderAdapter();
        // The results come first and the loader rows follow. The loader adapter adds 0 or 2
        // progress rows at the end of the list.
        ConcatAdapter adapter = new ConcatAdapter(mAdapter, mLoadedAdapter);
        mRecyclerView.setAdapter(adapter);

        // Pages are requested only when a total is known and the list is not yet full. The layout
        // manager's count includes any loader rows. When the last visible position equals
        // offsetSearch - 1 and no load is showing, the next page is requested after 100 ms if the
        // fragment is still added. For example, an offsetSearch of 20 triggers when position 19
        // appears. The loader rows are added on the next frame, and isLoading blocks repeat
        // triggers until the results arrive.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (mSearchCount > 0) {

                    int mCurrentListCount = recyclerView.getLayoutManager().getItemCount();
                    if (mSearchCount == mCurrentListCount)
                        return;

                    if (mLayoutManager.findLastVisibleItemPosition() == mSearchViewModel.offsetSearch - 1 && !mLoadedAdapter.isLoading()) {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (isAdded())
                                    mSearchViewModel.searchSkinsNext(mCurrentQuery);

                            }
                        }, 100);

                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                mLoadedAdapter.setVisibleLoad();
                            }
                        });

                    }
                }
            }
        });


        // The dialog's bottom sheet view exists only after layout, so the behavior is set up here.
        // The listener then removes itself so the callback is added once. The peek height is two
        // thirds of the screen, for example 1920 / 1.5 = 1280 px.
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                View bottomSheet = getDialog().findViewById(R.id.design_bottom_sheet);
                bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setPeekHeight((int) (GetScreenXY.getHeight(getActivity()) / 1.5));
                bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        // The header expands only when the sheet reaches STATE_EXPANDED from the
                        // collapsed look, so repeated expanded events do not restart the
                        // animation.
                        if (newState == BottomSheetBehavior.STATE_EXPANDED && !currentState) {
                            expandeTopView();
                            currentState = true;
                        }
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            dismiss();
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                        // Dragging the sheet below an offset of 0.88 collapses the header once.
                        // currentState keeps the animation from replaying on every slide event.
                        if (slideOffset < 0.88) {
                            if (currentState) {
                                colapseTopView();
                                currentState = false;
                            }
                        }
                    }
                });
                v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getDialog().getWindow().setNavigationBarColor(mColor);


        // The view is recreated in the expanded state, so the end look of expandeTopView is
        // applied at once. The corners are square, the arrow and shadow are visible, the status
        // bar is dark, the motion layout jumps to its end with duration 0, and the empty image is
        // pinned below the search view height with no transition.
        if (currentState) {

            drawable.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});

            mArrowBack.setAlpha(1f);
            mShadowLayout.setAlpha(1f);

            mArrowBack.setEnabled(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getDialog().getWindow().setStatusBarColor(mDarkColor);
            }

            mInnerLayout.setTransitionDuration(0);
            mInnerLayout.transitionToEnd();

            int searchHeight = (int) getResources().getDimension(R.dimen.search_view_height);

            ConstraintSet se = new ConstraintSet();
            se.clone(mSearchConstraint);

            se.clear(mEmptyImageView.getId(), ConstraintSet.TOP);
            se.connect(mEmptyImageView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            se.connect(mEmptyImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, searchHeight);

            se.applyTo(mSearchConstraint);

        } else {

            // In the collapsed state the search field opens and takes focus only on a fresh start.
            // The radii array holds x/y pairs for top-left, top-right, bottom-right and
            // bottom-left, so only the top corners are rounded.
            if (savedInstanceState == null) {
                mSearchView.onActionViewExpanded();
                mSearchView.requestFocus();
            }
            drawable.setCornerRadii(new float[]{toRadius, toRadius, toRadius, toRadius, 0, 0, 0, 0});
        }


        mArrowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ViewCompat.setZ(recyclerViewFastScroller, 1000);
        recyclerViewFastScroller.invalidate();


        // Submitting runs the search. Typing alone starts no request, because onQueryTextChange
        // only returns true.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Empty input is ignored. If the lowercased text matches mCurrentQuery ("Steve"
                // after "steve"), the field only loses focus and no request is sent.
                if (!TextUtils.isEmpty(query)) {

                    if (!mCurrentQuery.equals(query.toLowerCase())) {

                        // A new query submitted within 1.5 seconds of the last accepted one is
                        // refused with a toast, and the current results stay.
                        if (!availableUpdate()) {
                            Toast.makeText(getContext(), R.string.try_later_extra, Toast.LENGTH_SHORT).show();
                            return true;
                        }

                        // Old results and their count are cleared and the message flag is reset
                        // before the new request, so the first result of this query scrolls to the
                        // top and shows its toast, and no page is asked for on the emptied list.
                        mAdapter.setItems(null);
                        mNeedShowMessage = false;
                        mSearchCount = 0;
                        mCheckFlood = System.currentTimeMillis();

                        hideEmpty();

                        // The query is stored lowercased before the request, so the dedup check
                        // and later page requests use the same text.
                        mCurrentQuery = query.toLowerCase();
                        mLoader.setVisibility(View.VISIBLE);
                        mSearchViewModel.doSearch(mCurrentQuery);

                        mSearchView.clearFocus();

                    } else {
                        mSearchView.clearFocus();
                    }
                }
                return true;
            }


            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }

        });

        // The view model is scoped to this fragment and initialised before the observers attach.
        // The observers use the fragment itself as lifecycle owner.
        mSearchViewModel = new ViewModelProvider(this).get(SearchViewModel.class);
        mSearchViewModel.init();

        // Each top query becomes a lowercased chip appended to the group. A null list adds
        // nothing.
        mSearchViewModel.getTopQueries().observe(this, new Observer<ArrayList<SearchTopQuery>>() {
            @Override
            public void onChanged(ArrayList<SearchTopQuery> list) {
                if (list != null) {

                    for (SearchTopQuery query : list) {
                        Chip chip = addChip(query.queries.toLowerCase());
                        mChipGroup.addView(chip);
                    }

                }
            }
        });


        mSearchViewModel.getSearchItems().observe(this, new Observer<ArrayList<SearchQuery>>() {
            @Override
            public void onChanged(ArrayList<SearchQuery> list) {
                // Each emitted list replaces the adapter contents and removes the loader rows.
                mAdapter.setItems(list);
                mLoadedAdapter.clearVisibleLoad();
            }
        });

        // The count has four cases: null is ignored; -1 means loading, so the placeholder is
        // hidden and the loader stays visible; 0 means nothing was found; a positive value is the
        // total for the current query.
        mSearchViewModel.getCountItems().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer value) {

                if (value == null) return;

                if (value == -1) {
                    hideEmpty();
                    mLoader.setVisibility(View.VISIBLE);
                    return;
                } else if (value == 0) {
                    showEmpty();
                    mAdapter.setItems(null);
                    showToast(getString(R.string.not_found_search));
                    mLoadedAdapter.clearVisibleLoad();
                } else {
                    hideEmpty();

                    mLoadedAdapter.clearVisibleLoad();
                    mSearchCount = value;

                    long bindSize = mSearchCount;

                    // mNeedShowMessage is still false only for the first count after a new query,
                    // so only that count scrolls to the top. showToast sets the flag afterwards,
                    // so later page counts neither scroll nor toast.
                    if (!mNeedShowMessage)
                        mRecyclerView.scrollToPosition(0);

                    String endSubString = "ов";
                    String stringContent;

                    if (Locale.getDefault().getLanguage().equals("ru")) {

                        stringContent = getString(R.string.found_search);

                        // Russian plural endings. Counts whose last two digits are 5 to 20, such as
                        // 111, keep the default ending. Otherwise the last digit decides: 21 ends
                        // in 1, so it gets the singular text with no ending; 23 ends in 3, so it
                        // gets "а"; 27 keeps the default.
                        if (bindSize % 100 >= 5 && bindSize % 100 <= 20) {
                            // keeps the default plural ending
                        } else {
                            long index = bindSize % 10;

                            if (index == 1) {
                                endSubString = "";
                                stringContent = getString(R.string.found_search_2);
                            } else if (index >= 2 && index <= 4) {
                                endSubString = "а";
                            }
                        }

                        // The toast text is the found-text, the count, the skins title and the
                        // plural ending joined in that order. Other languages get the same text
                        // without an ending.
                        showToast(stringContent + " " + mSearchCount + " " + getString(R.string.skins_card_title) + "" + endSubString);


                    } else {
                        showToast(getString(R.string.found_search) + " " + mSearchCount + " " + getString(R.string.skins_card_title));
                    }
                }

                // The loader is hidden after a 0 or positive count. The -1 case returns early and
                // keeps it visible.
                mLoader.setVisibility(View.INVISIBLE);
            }


        });


        return v;
    }

    /**
     * Reverses expandeTopView. The top corners grow from 0 to toRadius, the motion layout returns
     * to its start, and the empty image is pinned at a large top margin with its bottom constraint
     * cleared. The shadow and arrow fade out, and the status bar goes from dark to transparent.
     * The isAdded checks stop animator callbacks from touching views or the dialog after the
     * fragment is gone.
     */
    private void colapseTopView() {

        ValueAnimator va = ValueAnimator.ofFloat(0, toRadius);

        va.setDuration(ANIM_TIME).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                if (isAdded()) {
                    float curValue = (float) animation.getAnimatedValue();
                    drawable.setCornerRadii(new float[]{curValue, curValue, curValue, curValue, 0, 0, 0, 0});
                }
            }

        });

        va.start();


        mInnerLayout.setTransitionDuration((int) ANIM_TIME);
        mInnerLayout.transitionToStart();


        int largeSize = (int) getResources().getDimension(R.dimen.size_of_search_empty);

        ConstraintSet se = new ConstraintSet();
        se.clone(mSearchConstraint);

        se.clear(mEmptyImageView.getId(), ConstraintSet.TOP);
        se.clear(mEmptyImageView.getId(), ConstraintSet.BOTTOM);
        se.connect(mEmptyImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, largeSize);


        TransitionSet tSet = new AutoTransition();
        tSet.setDuration(ANIM_TIME);
        tSet.setInterpolator(new DecelerateInterpolator());
        // The transition is started before the constraint change is applied, so the move of the
        // empty image is animated.
        TransitionManager.beginDelayedTransition(mSearchConstraint, tSet);

        se.applyTo(mSearchConstraint);


        mShadowLayout.animate().alpha(0).setDuration(ANIM_TIME);

        mArrowBack.animate().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (isAdded()) {
                    // The arrow is disabled only after its fade ends, so it stays tappable while
                    // it fades out.
                    mArrowBack.setEnabled(false);
                }
            }
        }).alpha(0).setDuration(ANIM_TIME);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int from = ContextCompat.getColor(getContext(), android.R.color.transparent);
            int to = mDarkColor;
            ValueAnimator color_from_to = ValueAnimator.ofObject(new ArgbEvaluator(), to, from);
            color_from_to.setDuration(ANIM_TIME);
            color_from_to.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (isAdded()) {
                        getDialog().getWindow().setStatusBarColor((int) animation.getAnimatedValue());
                    }
                }

            });
            color_from_to.start();
        }

    }

    /**
     * Converts dp to pixels with the density ratio densityDpi / 160; for example, 8 dp at 480 dpi
     * gives 24 px.
     */
    private float convertDpToPixel(float dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        return dp * (displayMetrics.densityDpi / 160f);
    }


    /**
     * Animates the header into the expanded look. The top corners shrink from toRadius to 0, and
     * the motion layout plays to its end. The empty image is pinned to the bottom and below the
     * search view height. The shadow and arrow fade in, the arrow is enabled when its fade ends,
     * and the status bar goes from transparent to mDarkColor.
     */
    private void expandeTopView() {

        ValueAnimator va = ValueAnimator.ofFloat(toRadius, 0);

        va.setDuration(ANIM_TIME).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                if (isAdded()) {
                    float curValue = (float) animation.getAnimatedValue();
                    drawable.setCornerRadii(new float[]{curValue, curValue, curValue, curValue, 0, 0, 0, 0});
                }
            }

        });

        va.start();


        mInnerLayout.setTransitionDuration((int) ANIM_TIME);
        mInnerLayout.transitionToEnd();


        int searchHeight = (int) getResources().getDimension(R.dimen.search_view_height);

        ConstraintSet se = new ConstraintSet();
        se.clone(mSearchConstraint);

        se.clear(mEmptyImageView.getId(), ConstraintSet.TOP);
        se.connect(mEmptyImageView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        se.connect(mEmptyImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, searchHeight);

        TransitionSet tSet = new AutoTransition();
        tSet.setDuration(ANIM_TIME);
        tSet.setInterpolator(new DecelerateInterpolator());
        se.applyTo(mSearchConstraint);
        TransitionManager.beginDelayedTransition(mSearchConstraint, tSet);


        mShadowLayout.animate().alpha(1).setDuration(ANIM_TIME);

        mArrowBack.animate().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (isAdded()) {
                    mArrowBack.setEnabled(true);
                }
            }
        }).alpha(1).setDuration(ANIM_TIME);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int from = ContextCompat.getColor(getContext(), android.R.color.transparent);
            int to = mDarkColor;
            ValueAnimator color_from_to = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
            color_from_to.setDuration(ANIM_TIME);
            color_from_to.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    if (isAdded()) {
                        getDialog().getWindow().setStatusBarColor((int) animation.getAnimatedValue());
                    }
                }

            });
            color_from_to.start();
        }
    }

    /**
     * Returns true only if more than 1500 ms have passed since the last accepted query. For
     * example, a submit at 10000 ms followed by one at 11200 ms gives 1200, so the second is
     * refused.
     */
    private boolean availableUpdate() {

        return System.currentTimeMillis() - mCheckFlood > 1500;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Saves the toast flag, the expanded flag and the query, which onCreateView reads back. The
     * first fully visible position is stored under "pos"; the cast works because GridLayoutManager
     * extends LinearLayoutManager.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("show", mNeedShowMessage);
        outState.putBoolean("state", currentState);
        outState.putString("query", mCurrentQuery);
        outState.putInt("pos", ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
    }

    private void hideEmpty() {
        mEmptyImageView.setVisibility(View.INVISIBLE);
        mEmptyTextView.setVisibility(View.INVISIBLE);
    }

    private void showEmpty() {
        mEmptyImageView.setVisibility(View.VISIBLE);
        mEmptyTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows at most one toast per query. The first call sets the flag, and only a new submitted
     * query clears it.
     */
    private void showToast(String text) {

        if (!mNeedShowMessage) {
            mNeedShowMessage = true;
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The chip's tag carries its text. A tap sets that text as the query and submits it, so it
     * goes through the same dedup and 1.5-second throttle as typed input.
     */
    private Chip addChip(String text) {

        Chip chip = new Chip(requireContext());
        chip.setText(text);
        chip.setTag(text);
        chip.setChipBackgroundColor(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.color_chip)));
        chip.setCloseIconVisible(false);
        chip.setTextColor(mColor);
        chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchView.setQuery(v.getTag().toString(), true);
            }
        });
        return chip;
    }

    /**
     * Resolves a theme attribute, following references, and returns the raw data of the result.
     */
    private int resolveColor(int colorAttr) {
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(colorAttr, typedValue, true);
        return typedValue.data;
    }

    /**
     * Footer adapter that shows a paging spinner. mItem is either 0 (no rows) or 2 (two progress
     * rows), and isLoading reports the 2 state to the scroll listener.
     */
    private static class SearchLoaderAdapter extends RecyclerView.Adapter<SearchLoaderAdapter.ItemViewHolder> {

        private int mItem = 0;

        public void setVisibleLoad() {
            mItem = 2;
            notifyDataSetChanged();
        }

        public boolean isLoading() {
            return mItem == 2;
        }

        public void clearVisibleLoad() {
            mItem = 0;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row inflates the same progress layout, and onBindViewHolder binds no data to
            // it.
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_progress_bar, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return mItem;
        }

        public static class ItemViewHolder extends RecyclerView.ViewHolder {
            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }
}
