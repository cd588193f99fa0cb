/*
 * Shows a paged grid of skins in a bottom sheet dialog. A MoreSkinsViewModel drives a
 * MoreSkinsAdapter through two LiveData streams, one for the total count and one for batches of
 * items. Scrolling and the fast scroller turn visible positions into chunk numbers with
 * MoreSkinsViewModel.toChunk and ask the view model to load those chunks. While the fast scroller
 * is dragged, MyApp's Picasso holder lock makes the scroll listener skip loads until the drag
 * ends. Reaching the expanded state animates the header into a toolbar, and sliding back below
 * 0.88 reverses it; the expanded flag is saved so a recreated view starts in the right form.
 */
package com.norlavik.skineditorforminecraftpe.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.norlavik.skineditorforminecraftpe.MyApp;
import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.adapters.MoreSkinsAdapter;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyChangedSort;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyShowAdsInMainActivity;
import com.norlavik.skineditorforminecraftpe.fragments.search.SearchFragment;
import com.norlavik.skineditorforminecraftpe.network.SkinsData;
import com.norlavik.skineditorforminecraftpe.utils.GetScreenXY;
import com.norlavik.skineditorforminecraftpe.utils.PicassoSkins;
import com.norlavik.skineditorforminecraftpe.utils.RecyclerViewFastScroller;
import com.norlavik.skineditorforminecraftpe.utils.ShowOnMarket;
import com.norlavik.skineditorforminecraftpe.viewmodels.MoreSkinsViewModel;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Bottom sheet hosting the skin grid; it observes the view model and, while started, receives sort
 * changes from EventBus.
 */
public class ContainerMoreSkins extends BottomSheetDialogFragment {

    /**
     * Duration in milliseconds shared by every header animator, view fade and constraint
     * transition, so corners, height, fades and status bar color finish together.
     */
    private static final long ANIM_TIME = 600L;
    private View mView;
    private RelativeLayout mRelativeTop;
    private ConstraintLayout mInnerLayout;
    private LinearLayoutCompat mShadowLayout;
    private AppCompatImageButton mArrowBack, mSort;
    private TextView mName, mProvided;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Header background after mutate(), so changes to its color and corner radii are not shared
     * with other views built from the same drawable resource.
     */
    private GradientDrawable drawable;
    private MoreSkinsViewModel mMainViewModel;
    private MoreSkinsAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Guard that keeps expandeTopView or colapseTopView from setting up a new animation; it is set
     * at the start of either method and cleared by the corner animator's update callback.
     */
    private boolean ifAnimated;
    /**
     * True while the header is in toolbar form. The bottom sheet callback flips it,
     * onSaveInstanceState stores it under "state" and onCreate reads it back.
     */
    private boolean currentState;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog is created, for it to apply to the
        // sheet.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.ContainerMoreSkins);

        // Null on a first launch, so the header starts collapsed; after recreation the saved flag
        // selects the expanded branch in onCreateView.
        if(savedInstanceState != null) {
            currentState = savedInstanceState.getBoolean("state");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.container_more_skins, container, false);
        mRelativeTop = mView.findViewById(R.id.nameofchoose);
        mInnerLayout = mView.findViewById(R.id.helper_constraint_my_skins);
        mArrowBack = mView.findViewById(R.id.my_skins_arrow_back);
        mSort = mView.findViewById(R.id.my_skins_sort);
        mName = mView.findViewById(R.id.nameBackground);
        mProvided = mView.findViewById(R.id.provided_by);

        // The cast assumes the header background is a GradientDrawable; setCornerRadii in the
        // animations needs that type.
        drawable = (GradientDrawable) mRelativeTop.getBackground().mutate();
        drawable.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        // The header starts collapsed with both buttons disabled. Only the restored-state branch
        // below, or the end of the fades in expandeTopView, enables them.
        mArrowBack.setEnabled(false);
        mSort.setEnabled(false);

        mShadowLayout = mView.findViewById(R.id.shadow_more_skins);
        mRecyclerView = mView.findViewById(R.id.recycle_container_more);

        // Column count for the grid, 4 in landscape and 2 in portrait; it is used when the
        // GridLayoutManager is created further down.
        int count;
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) count = 4;
        else count = 2;
        mAdapter = new MoreSkinsAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);

        // ViewModelProvider scoped to this fragment returns the same instance for a view rebuilt
        // after rotation, so loaded data survives the rebuild.
        mMainViewModel = new ViewModelProvider(this).get(MoreSkinsViewModel.class);
        mMainViewModel.init();
        // Each count update hides the loading spinner and tells the adapter how many cells to lay
        // out.
        mMainViewModel.getLoadingSkins().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                mView.findViewById(R.id.progress_loading_skins).setVisibility(View.GONE);
                mAdapter.setCountSkins(integer);
            }
        });
        mMainViewModel.getItems().observe(this, new Observer<Pair<Integer, HashMap<Integer, List<SkinsData>>>>() {
            @Override
            public void onChanged(Pair<Integer, HashMap<Integer, List<SkinsData>>> pair) {
                // A first value of -1 is skipped, so only pairs carrying a real key reach
                // addItems.
                if(pair.first != -1) mAdapter.addItems(pair.first,pair.second);
            }
        });

        // Loads chunks as the user scrolls with the finger or a fling; fast scroller drags are
        // handled in whenActionEnd instead.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While the fast scroller holds the lock, every scroll step is ignored so no chunk
                // is requested for rows that only fly past.
                if(!MyApp.getPicassoHolderLocker()) {
                    // When scrolling down, the chunk is taken from the last visible position.
                    // Otherwise, including dy == 0, it comes from the first. NO_POSITION (no rows)
                    // and chunk 0 are never requested here.
                    if(dy > 0){
                        int lastVisibleItem = ((GridLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                        if(lastVisibleItem >= 0){
                            int numberOfChunk = MoreSkinsViewModel.toChunk(lastVisibleItem);
                            if(numberOfChunk > 0) mMainViewModel.loadNextSkins(numberOfChunk);
                        }
                    } else {
                        int firstVisibleItem = ((GridLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        if(firstVisibleItem >= 0){
                            int numberOfChunk = MoreSkinsViewModel.toChunk(firstVisibleItem);
                            if(numberOfChunk > 0) mMainViewModel.loadNextSkins(numberOfChunk);
                        }
                    }
                }
            }
        });

        mProvided.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes a fixed package name to ShowOnMarket.show when the credit label is
                // tapped.
                ShowOnMarket.show(getContext(),"com.norlavik.worldofskins");
            }
        });

        // Restored expanded state: applies the end values of expandeTopView at once, with no
        // animation, so the rebuilt view matches the sheet it replaces.
        if(currentState) {
            // GradientDrawable takes eight radii, an x and a y for each of the four corners, so
            // eight zeros make every corner square.
            drawable.setCornerRadii(new float[]{0,0,0,0,0,0,0,0});
            mArrowBack.setAlpha(1f);
            mSort.setAlpha(1f);
            mShadowLayout.setAlpha(1f);
            mArrowBack.setEnabled(true);
            mSort.setEnabled(true);
            // Window.setStatusBarColor exists only from API 21, hence the version check.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getDialog().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(),R.color.colorPrimaryDark));
            }
            // Pixel height of the theme's action bar; the header shrinks to this size in toolbar
            // form.
            int toSizeAfterAnim = resolveAttr(R.attr.actionBarSize);
            ViewGroup.LayoutParams params = mRelativeTop.getLayoutParams();
            params.height = toSizeAfterAnim;
            mRelativeTop.setLayoutParams(params);

            ConstraintSet constraintSetStart = new ConstraintSet();
            constraintSetStart.clone(mInnerLayout);
            int dp16 = (int) getResources().getDimension(R.dimen.dp_16);

            constraintSetStart.clear(mName.getId(),ConstraintSet.LEFT);
            constraintSetStart.clear(mName.getId(),ConstraintSet.RIGHT);
            // The title moves from centered to 16dp right of the back arrow, and its bottom is
            // tied to the credit label's top so the two stack.
            constraintSetStart.connect(mName.getId(),ConstraintSet.LEFT,mArrowBack.getId(),ConstraintSet.RIGHT, dp16);
            constraintSetStart.connect(mName.getId(),ConstraintSet.BOTTOM,mProvided.getId(),ConstraintSet.TOP);

            constraintSetStart.clear(mProvided.getId(),ConstraintSet.LEFT);
            constraintSetStart.clear(mProvided.getId(),ConstraintSet.RIGHT);
            constraintSetStart.connect(mProvided.getId(),ConstraintSet.LEFT,mArrowBack.getId(),ConstraintSet.RIGHT, dp16);

            constraintSetStart.applyTo(mInnerLayout);
            mProvided.setAlpha(1f);
        }

        // The sort order button opens SortCollectionHDSkins as a child dialog under the tag
        // "sort_hd_skins".
        mView.findViewById(R.id.more_skins_sort_order).setOnClickListener(v -> new SortCollectionHDSkins().show(getChildFragmentManager(), "sort_hd_skins"));

        mArrowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag lookup stops repeated taps from adding a second SearchFragment. The ads
                // event is posted before the fragment is added.
                if (getChildFragmentManager().findFragmentByTag("search_fragment") ==  null){
                    EventBus.getDefault().post(new NotifyShowAdsInMainActivity(1));
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    SearchFragment searchFragment = new SearchFragment();
                    fragmentTransaction.add(searchFragment,"search_fragment");
                    // commitAllowingStateLoss lets the add go through even after the state has
                    // been saved, at the cost of the fragment not being restored in that case.
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        });

        // The dialog's design_bottom_sheet container can only be found once the dialog is laid
        // out, so the behavior is configured on the first global layout.
        mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the setup runs once, even though layout passes keep firing.
                mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                View bottomSheet = getDialog().findViewById(R.id.design_bottom_sheet);
                bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                // The peek height is the value from GetScreenXY.getHeight divided by 1.5 and
                // truncated; for example 1920 gives 1280.
                bottomSheetBehavior.setPeekHeight((int)((GetScreenXY.getHeight(getActivity())/1.5)));
                bottomSheetBehavior.setGestureInsetBottomIgnored(false);

                bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

                    @Override
                    public void onStateChanged(@NonNull View view, int i) {
                        // The currentState check makes the toolbar animation start once per
                        // expansion, not on every repeat of STATE_EXPANDED.
                        if(i == BottomSheetBehavior.STATE_EXPANDED && !currentState) {
                            expandeTopView();
                            currentState = true;
                        }
                        // Swiping the sheet fully down closes the dialog.
                        if (i == BottomSheetBehavior.STATE_HIDDEN) dismiss();
                    }

                    @Override
                    public void onSlide(@NonNull View view, float v) {
                        // The slide offset runs from 0 at peek height to 1 when expanded. Dragging
                        // an expanded sheet from 1.0 down to 0.87 collapses the header once and
                        // clears currentState, so later slide events do nothing until the next
                        // expansion.
                        if(v < 0.88 && currentState) {
                            colapseTopView();
                            currentState = false;
                        }
                    }
                });
            }
        });

        RecyclerViewFastScroller recyclerViewFastScroller;        /* Add a fast scroller to the RecyclerView */
        recyclerViewFastScroller = mView.findViewById(R.id.fast_scroller);
        // The scroller follows this RecyclerView; the views it uses are then given by layout and
        // id, with the accent color.
        recyclerViewFastScroller.setRecyclerView(mRecyclerView);
        recyclerViewFastScroller.setViewsToUse(R.layout.recycler_view_fast_scroller__fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle, ContextCompat.getColor(getContext(),R.color.accent));

        // The manager is created after the scroller is wired, because onLayoutCompleted below
        // changes the scroller's visibility.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),count){

            @Override
            public void onScrollStateChanged(int state) {
                super.onScrollStateChanged(state);
            }

            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                int firstVisiblePos = findFirstVisibleItemPosition();
                // Visibility is decided only when the list is at the top. With NO_POSITION (no
                // rows) the scroller is hidden. Other positions leave it as it was.
                switch (firstVisiblePos){
                    case 0:
                        int lastVisiblePos = findLastVisibleItemPosition();
                        // The scroller shows only when more items exist than fit on screen. With 2
                        // columns and positions 0 to 7 visible, 100 items give 100 > 8 and it is
                        // shown; 6 items all visible give 6 > 6, false, and it is hidden.
                        recyclerViewFastScroller.setVisibility(mAdapter.getItemCount() > (lastVisiblePos - firstVisiblePos + 1) ? View.VISIBLE : View.GONE);
                        break;
                    case RecyclerView.NO_POSITION:
                        recyclerViewFastScroller.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        });

        // A null bubble text means the scroller shows no label while dragging.
        recyclerViewFastScroller.setActions(new RecyclerViewFastScroller.BubbleTextGetter() {
            @Nullable
            @Override
            public String getTextToShowInBubble(int pos) {
                return null;
            }

            @Override
            public void whenActionStart() {
                // Sets the lock that the scroll listener checks, so a drag requests no chunks
                // while it is moving.
                MyApp.onPicassoHolderLocker();
            }

            @Override
            public void whenActionEnd() {
                // The lock check makes a second end callback without a new start do nothing.
                if(MyApp.getPicassoHolderLocker()) {
                    int lastVisibleItem = ((GridLayoutManager)mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    int firstVisibleItem = ((GridLayoutManager)mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                    int lastVisibleChunk = MoreSkinsViewModel.toChunk(lastVisibleItem);
                    int firstVisibleChunk = MoreSkinsViewModel.toChunk(firstVisibleItem);
                    // When the first and last visible rows fall in one chunk, that chunk is
                    // requested once. Otherwise the last chunk is requested, resetLoadSkins is
                    // called, and then the first chunk is requested.
                    if(lastVisibleChunk == firstVisibleChunk) {
                        mMainViewModel.loadNextSkins(lastVisibleChunk);
                    } else {
                        mMainViewModel.loadNextSkins(lastVisibleChunk);
                        mMainViewModel.resetLoadSkins();
                        mMainViewModel.loadNextSkins(firstVisibleChunk);
                    }
                    // The lock is released before the rebind, so later scrolls load chunks again
                    // and every cell is bound again.
                    MyApp.offPicassoHolderLocker();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        return mView;
    }

    /**
     * Turns the toolbar back into the tall rounded header over ANIM_TIME: the top corners grow
     * from 0, the title and credit re-center, the height grows, the buttons, credit and shadow
     * fade out, and the status bar goes from dark to transparent.
     */
    private void colapseTopView() {
        // Ignored while ifAnimated is set, so a second call cannot start animators on top of the
        // ones already starting.
        if(!ifAnimated) {
            ifAnimated = true;
            ValueAnimator animatorDrawable = ValueAnimator.ofFloat(0f,getResources().getDimension(R.dimen.corner_radios_top));
            animatorDrawable.setDuration(ANIM_TIME).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    if(isAdded()) {
                        float val = (float) animator.getAnimatedValue();
                        // Only the top-left and top-right corners take the animated radius; the
                        // bottom corners stay square.
                        drawable.setCornerRadii(new float[]{val, val, val, val, 0, 0, 0, 0});
                        // The guard clears on the first frame delivered while the fragment is
                        // added, so it only blocks calls that arrive before the animation starts
                        // ticking.
                        ifAnimated = false;
                    }
                }
            });
            animatorDrawable.start();

            ConstraintSet constraintSetStart = new ConstraintSet();
            constraintSetStart.clone(mInnerLayout);
            constraintSetStart.clear(mName.getId(),ConstraintSet.LEFT);
            constraintSetStart.clear(mName.getId(),ConstraintSet.RIGHT);
            constraintSetStart.clear(mName.getId(),ConstraintSet.BOTTOM);
            // The title is pinned to all four parent edges, which centers it both ways in the
            // header.
            constraintSetStart.connect(mName.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT);
            constraintSetStart.connect(mName.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT);
            constraintSetStart.connect(mName.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM);
            constraintSetStart.connect(mName.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP);

            constraintSetStart.clear(mProvided.getId(),ConstraintSet.LEFT);
            constraintSetStart.clear(mProvided.getId(),ConstraintSet.RIGHT);
            constraintSetStart.connect(mProvided.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT);
            constraintSetStart.connect(mProvided.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT);

            AutoTransition autoTransition = new AutoTransition();
            autoTransition.setDuration(ANIM_TIME);
            // beginDelayedTransition must come before applyTo so the constraint change is animated
            // and does not jump.
            TransitionManager.beginDelayedTransition(mInnerLayout,autoTransition);
            constraintSetStart.applyTo(mInnerLayout);

            // The height animates from the action bar size up to height_of_panel_my_skins, the
            // reverse of expandeTopView.
            ValueAnimator animatorTop = ValueAnimator.ofInt(resolveAttr(R.attr.actionBarSize),(int)getResources().getDimension(R.dimen.height_of_panel_my_skins));
            animatorTop.setDuration(ANIM_TIME).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    if(isAdded()) {
                        int val = (int) animator.getAnimatedValue();
                        ViewGroup.LayoutParams params = mRelativeTop.getLayoutParams();
                        params.height = val;
                        mRelativeTop.setLayoutParams(params);
                    }
                }
            });
            animatorTop.start();

            mArrowBack.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The button is disabled only after its fade ends. The isAdded check covers a
                    // fragment removed before the fade finishes.
                    if(isAdded()) mArrowBack.setEnabled(false);
                }
            }).alpha(0f).setDuration(ANIM_TIME);
            mSort.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if(isAdded()) mSort.setEnabled(false);
                }
            }).alpha(0f).setDuration(ANIM_TIME);
            mProvided.animate().alpha(0f).setDuration(ANIM_TIME);
            mShadowLayout.animate().alpha(0f).setDuration(ANIM_TIME);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // ArgbEvaluator blends the colors channel by channel, so the status bar fades
                // smoothly from dark to transparent.
                ValueAnimator animStatusColor = ValueAnimator.ofObject(new ArgbEvaluator(), ContextCompat.getColor(getContext(),R.color.colorPrimaryDark),ContextCompat.getColor(getContext(),android.R.color.transparent));
                animStatusColor.setDuration(ANIM_TIME);
                animStatusColor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        if(isAdded()  && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            getDialog().getWindow().setStatusBarColor((Integer)animator.getAnimatedValue());
                    }
                });
                animStatusColor.start();
            }
        }
    }

    /**
     * Mirror of colapseTopView: the corners go to 0, the title and credit move beside the back
     * arrow, the height drops to the action bar size, the buttons, credit and shadow fade in, and
     * the status bar darkens. Only the constraint transition here uses a decelerating
     * interpolator.
     */
    private void expandeTopView() {
        if(!ifAnimated) {
            ifAnimated = true;
            ValueAnimator animatorDrawable = ValueAnimator.ofFloat(getResources().getDimension(R.dimen.corner_radios_top),0f);
            animatorDrawable.setDuration(ANIM_TIME).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    if(isAdded()) {
                        float val = (float) animator.getAnimatedValue();
                        drawable.setCornerRadii(new float[]{val, val, val, val, 0, 0, 0, 0});
                        ifAnimated = false;
                    }
                }
            });
            animatorDrawable.start();

            int dp16 = (int) getResources().getDimension(R.dimen.dp_16);
            ConstraintSet constraintSetEnd = new ConstraintSet();
            constraintSetEnd.clone(mInnerLayout);
            constraintSetEnd.clear(mName.getId(),ConstraintSet.LEFT);
            constraintSetEnd.clear(mName.getId(),ConstraintSet.RIGHT);
            constraintSetEnd.connect(mName.getId(),ConstraintSet.LEFT,mArrowBack.getId(),ConstraintSet.RIGHT, dp16);
            constraintSetEnd.connect(mName.getId(),ConstraintSet.BOTTOM,mProvided.getId(),ConstraintSet.TOP);

            constraintSetEnd.clear(mProvided.getId(),ConstraintSet.LEFT);
            constraintSetEnd.clear(mProvided.getId(),ConstraintSet.RIGHT);
            constraintSetEnd.connect(mProvided.getId(),ConstraintSet.LEFT,mArrowBack.getId(),ConstraintSet.RIGHT, dp16);
            AutoTransition autoTransition = new AutoTransition();
            autoTransition.setDuration(ANIM_TIME);
            autoTransition.setInterpolator(new DecelerateInterpolator());
            TransitionManager.beginDelayedTransition(mInnerLayout,autoTransition);
            constraintSetEnd.applyTo(mInnerLayout);

            // The credit label fades in together with the layout change; in collapsed form it is
            // hidden.
            mProvided.animate().alpha(1f).setDuration(ANIM_TIME);

            // Final because the anonymous update listener captures the size.
            final int toSizeAfterAnim = resolveAttr(R.attr.actionBarSize);
            ValueAnimator animatorTop = ValueAnimator.ofInt((int)getResources().getDimension(R.dimen.height_of_panel_my_skins),toSizeAfterAnim);
            animatorTop.setDuration(ANIM_TIME).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    if(isAdded()) {
                        int val = (int) animator.getAnimatedValue();
                        ViewGroup.LayoutParams params = mRelativeTop.getLayoutParams();
                        params.height = val;
                        mRelativeTop.setLayoutParams(params);
                    }
                }
            });
            animatorTop.start();

            mArrowBack.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Touches on the buttons work only once they are fully visible, which matches
                    // the restored-state branch that enables them right away.
                    if(isAdded()) mArrowBack.setEnabled(true);
                }
            }).alpha(1f).setDuration(ANIM_TIME);
            mSort.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if(isAdded()) mSort.setEnabled(true);
                }
            }).alpha(1f).setDuration(ANIM_TIME);
            mShadowLayout.animate().alpha(1f).setDuration(ANIM_TIME);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ValueAnimator animStatusColor = ValueAnimator.ofObject(new ArgbEvaluator(), ContextCompat.getColor(getContext(),android.R.color.transparent),ContextCompat.getColor(getContext(),R.color.colorPrimaryDark));
                animStatusColor.setDuration(ANIM_TIME);
                animStatusColor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        if(isAdded() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            getDialog().getWindow().setStatusBarColor((Integer)animator.getAnimatedValue());
                    }
                });
                animStatusColor.start();
            }
        }
    }

    /**
     * Reads a dimension attribute from the activity theme and returns it as whole pixels, or -1 if
     * the theme does not define it.
     */
    private int resolveAttr(int resId){
        TypedValue typedValueBox = new TypedValue();
        int[] attribute = new int[] { resId};
        TypedArray array = getActivity().getTheme().obtainStyledAttributes(typedValueBox.resourceId, attribute);
        return array.getDimensionPixelSize(0, -1);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so sort events are delivered only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    /**
     * With the default thread mode this runs on the thread that posts the event. The list jumps to
     * the top first, then the view model re-sorts using event.message.
     */
    @Subscribe
    public void onChangedSort(NotifyChangedSort event) {
        mRecyclerView.scrollToPosition(0);
        mMainViewModel.sortSkins(event.message);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the toolbar flag so onCreate and onCreateView can rebuild the header in the same
        // form.
        outState.putBoolean("state", currentState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // onCancel runs for back presses, outside taps and swiping the sheet away, but not for the
        // dismiss() called by the back arrow, so only those paths clear the PicassoSkins cache.
        PicassoSkins.clearCache();
    }

    @Override
    public void onDestroyView() {
        mView.getViewTreeObserver().addOnGlobalLayoutListener(null);
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Matches the register in onStart, so the fragment stops getting events once it is
        // stopped.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
