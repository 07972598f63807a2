/*
 * Swaps a view subtree into a slot of an activity layout or of a parent segment's view. The first
 * segment at a slot replaces the slot's view with a FrameLayout that takes over its id, layout
 * params and look, and each segment's own view becomes a child of that container. The public calls
 * appear, add and disappear drive private steps (create, attach, show, hide, stash, detach,
 * destroy, recreate, reattach). Each step checks the state field first and fires will/did events
 * through the deal methods. A child follows its parent through a ParentSegmentLifeCycleCallback,
 * and a show asked for before the activity has loaded its view or before the parent is showing is
 * kept in waitingShow and finished later. A static weak map records attached segments per
 * activity, and a WeakRegistry releaser clears a segment's references when its activity is
 * released.
 */
package com.fenvivex.segment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.fenvivex.WeakRegistry;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.activity.base.BaseSegmentActivity;
import com.fenvivex.json.annotation.TypeMarker;
import com.fenvivex.util.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Segment提取页面的一部分为一个独立的展示单元，方便Activity内容的切换<br/>
 * 1.显示Segment的activity必须是BaseSegmentActivity<br/>
 * 2.Segment只能在同一个Activity中使用<br/>
 * 3.在Segment自定义的生命周期回调方法中，一些特定的方法只能在Activity和Segment创建完毕后才能回调<br/>
 * 3.1.在Segment的父Segment为空（顶层Segment）时：需Activity的onLoadViewFinish方法执行后，Segment的如下方法才可能会被调用：onWillShow/onDidShow<br/>
 * 3.2.在Segment的父Segment不为空（非顶层Segment）时：需Activity的onLoadViewFinish方法执行且父Segment正在显示后，Segment的如下方法才可能会被调用：onWillShow/onDidShow<br/>
 */
@TypeMarker
public abstract class Segment implements SegmentLifeCycleCallback {
    /**
     * Marks a FrameLayout as a segment container. attach, reattach and disappearAll recognise a
     * container by this tag. Because the container also takes the replaced view's id, a later
     * segment given the same slot id lands in the same container.
     */
    private static final String SEGMENTS_TAG = "__segments__";

    /**
     * Starts at NONE and is changed only by the private steps. Each step checks it first, so a
     * step called in the wrong state does nothing instead of failing.
     */
    @TypeMarker
    private SegmentState state = SegmentState.NONE; //segment状态
    /**
     * Decides what disappear() does. With the default STASHABLE the view goes GONE and the state
     * becomes STASHED; with INHERENT, disappear() leaves the segment as it is.
     */
    @TypeMarker
    private DisappearPattern disappearPattern = DisappearPattern.STASHABLE; //退出模式
    /**
     * Inflated by onCreateView and kept across detach and reattach. destroy sets it to null, so
     * the next attach after recreate inflates a new one. Its tag is this segment.
     */
    private View segmentView;
    /**
     * 被替换的控件，位于baseSegmentActivity或者父Segment中
     */
    private View replacedView;
    /**
     * 包裹segmentView的容器，它就是属于该Segment的占位容器，在它里面可能会添加其他也属于该Segment的view
     */
    private FrameLayout containerView;
    /**
     * 要替换的View的资源ID
     */
    private int replacedViewId;
    /**
     * 在哪个activity中被创建
     */
    @TypeMarker
    private BaseSegmentActivity baseSegmentActivity;
    /**
     * 父Segment，若Segment无父，则parentSegment为null
     */
    @TypeMarker
    private Segment parentSegment;
    /**
     * Listeners told of each step after the segment's own hook, in the order they were added.
     * Created lazily. Child segments register their ParentSegmentLifeCycleCallback here.
     */
    @TypeMarker
    private List<SegmentLifeCycleCallback> callbacks;
    /**
     * 每个Activity中已贴附的Segment
     */
    @TypeMarker
    private static WeakHashMap<BaseActivity, Set<Segment>> attachedSegments;
    /**
     * Records that a show has been requested but may not have finished. The parent callback's
     * onWillShow/onDidShow and dealOnActivityWillLoadViewFinish act only while it is true, and
     * disappear() clears it.
     */
    @TypeMarker
    private boolean waitingShow = false;
    /**
     * The single callback through which this segment follows its parent, and the parent it is
     * registered with.
     */
    private ParentSegmentLifeCycleCallback parentCallback;
    private Segment callbackParent;

    /**
     * Log tag for the lifecycle trace: the runtime class's simple name, so each subclass logs
     * under its own name.
     */
    String tag = this.getClass().getSimpleName();


    public Segment() {
    }

    /**
     * Stores the pattern as given; setDisappearPattern is the way to change it later.
     */
    public Segment(DisappearPattern disappearPattern) {
        this.disappearPattern = disappearPattern;
    }

    /**
     * Acts only in NONE and does not change the state, so the segment stays NONE until attach. It
     * binds the activity, parent and slot id, and registers a Releaser so the activity's release
     * clears this segment's references.
     */
    private final void create(BaseSegmentActivity baseSegmentActivity, Segment parentSegment, int replacedViewId) {
        if (this.state.equals(SegmentState.NONE)) {
            dealOnWillCreate();

            this.parentSegment = parentSegment;
            this.baseSegmentActivity = baseSegmentActivity;
            this.replacedViewId = replacedViewId;

            WeakRegistry.register(baseSegmentActivity, this, new Releaser());//注册释放回调，Activity释放时清理引用
        }
    }

    /**
     * 重新创建DESTROYED状态的Segment
     *
     * @param parentSegment
     * @param replacedViewId
     */
    private final void recreate(Segment parentSegment, int replacedViewId) {
        // Unlike create, keeps the activity from the first creation and does not register with
        // WeakRegistry again. The state stays DESTROYED, so the attach that follows is what builds
        // the new view.
        if (this.state.equals(SegmentState.DESTROYED)) {
            dealOnWillRecreate();

            this.parentSegment = parentSegment;
            this.replacedViewId = replacedViewId;
        }
    }

    /**
     * 在NONE或DESTROYED状态下，若segmentView尚未创建则创建它
     */
    private final void createView(FrameLayout parent) {
        // The null check means a view is inflated at most once per create or recreate cycle. The
        // view starts GONE, so nothing is seen until show() makes it VISIBLE.
        if ((this.state.equals(SegmentState.NONE) || this.state.equals(SegmentState.DESTROYED)) && this.segmentView == null) {
            this.segmentView = onCreateView(this.baseSegmentActivity.getLayoutInflater(), parent);
            if (this.segmentView == null) {
                // onCreateView must return a view; null is refused here, before the tag and
                // visibility are set on it.
                throw new NullPointerException("onCreateView的返回值不能为空");
            }
            // The tag ties the view back to its segment. disappearOthers and attach read it to get
            // from a container child to its Segment.
            this.segmentView.setTag(this);
            this.segmentView.setVisibility(View.GONE);
        }
    }

    /**
     * Searches only inside this segment's view, so a child segment's slot id must lie within the
     * parent's view. Returns null before the view is inflated and after destroy.
     */
    public View findViewById(int viewId) {
        if (segmentView == null) {
            return null;
        }
        return segmentView.findViewById(viewId);
    }

    /**
     * 添加到Activity视图显示层次中
     */
    private final void attach() {
        // Runs from NONE (after create) or DESTROYED (after recreate). When there is a parent, the
        // slot is looked up in the parent's view; otherwise it is looked up in the activity.
        if (this.state.equals(SegmentState.NONE) || this.state.equals(SegmentState.DESTROYED)) {
            View view;
            if (this.parentSegment != null) {
                view = parentSegment.findViewById(this.replacedViewId);
            } else {
                view = this.baseSegmentActivity.findViewById(this.replacedViewId);
            }

            if (view == null) {
                throw new IllegalArgumentException("在baseSegmentActivity中找不到id值为viewId的View");
            }
            // A tagged view is a container that an earlier segment set up at this slot, so this
            // segment joins it as another child. It reuses the original replaced view, read from
            // the first child's segment. This relies on a container never being left empty, which
            // detach keeps true by swapping an emptied container back out.
            if (view.getTag() != null && view.getTag().equals(SEGMENTS_TAG)) {
                this.containerView = (FrameLayout) view;
                this.replacedView = ((Segment) this.containerView.getChildAt(0).getTag()).getReplaceView();//将view置为被替换的view
                createView(this.containerView);
                dealOnWillAttach();
                this.containerView.addView(this.segmentView);
            } else {
                // First segment at this slot: the slot view is swapped for a new container at the
                // same index. Example: in a LinearLayout with children [A, X, B] where X is the
                // slot, X is removed from index 1, a container is built from X, and the container
                // is inserted at index 1, giving [A, container, B].
                this.replacedView = view;
                //用一个FrameLayout容器替换原来的view
                ViewParent parent = this.replacedView.getParent();
                if (parent instanceof ViewGroup) {
                    ViewGroup parentViewGroup = (ViewGroup) parent;
                    int oldIndex = parentViewGroup.indexOfChild(this.replacedView);

                    parentViewGroup.removeView(replacedView);//先将view移除
                    // prepareContainerView reads replacedView's layout params and look, so
                    // replacedView must be set first. The segment view is inflated against the
                    // container and added to it before the container enters the hierarchy, and
                    // onWillAttach fires before that add.
                    prepareContainerView();
                    createView(this.containerView);
                    dealOnWillAttach();
                    this.containerView.addView(this.segmentView);
                    parentViewGroup.addView(containerView, oldIndex);//添加进入Activity视图显示层次中
                } else {
                    throw new IllegalArgumentException("viewId所指的控件没有一个ViewGoup类型的父布局，这样的位置不能添加Segment");
                }
            }
            // The segment is recorded for its activity and set to ATTACHED before onDidAttach, so
            // listeners see the attached state. The view is still GONE at this point.
            add2AttachedSegments(this.baseSegmentActivity, this);
            this.state = SegmentState.ATTACHED;
            dealOnDidAttach();
        }
    }

    /**
     * Copies the id so later lookups of the slot id find the container, and copies the layout
     * params so the container fills the slot as the replaced view did. Padding, alpha, background,
     * rotation and scale are copied so it looks the same.
     */
    private void prepareContainerView() {
        this.containerView = new FrameLayout(this.baseSegmentActivity);
        ViewGroup.LayoutParams layoutParams = replacedView.getLayoutParams();
        this.containerView.setId(this.replacedView.getId());
        this.containerView.setTag(SEGMENTS_TAG);
        this.containerView.setLayoutParams(layoutParams);
        containerView.setPadding(replacedView.getPaddingLeft(), replacedView.getPaddingTop(), replacedView.getPaddingRight(), replacedView.getPaddingBottom());
        containerView.setAlpha(replacedView.getAlpha());
        containerView.setBackground(replacedView.getBackground());
        containerView.setRotation(replacedView.getRotation());
        containerView.setScaleX(replacedView.getScaleX());
        containerView.setScaleY(replacedView.getScaleY());
    }

    /**
     * 在调用show之前，一定要先调用attach，保证segmentView已添加到Activity的view中
     */
    private final void show() {
        // Accepts ATTACHED, HIDEN and STASHED; a SHOWING segment is left as it is.
        if (this.state.equals(SegmentState.ATTACHED) || this.state.equals(SegmentState.HIDEN) || this.state.equals(SegmentState.STASHED)) {
            // Every other segment in the same container disappears first, each by its own
            // DisappearPattern. For example, STASHABLE siblings go GONE, HIDEABLE ones go
            // INVISIBLE and INHERENT ones are left as they are.
            disappearOthers(this.containerView, this.segmentView);

            // Before the activity has loaded its view, only onWillShow fires and the state stays
            // ATTACHED. dealOnActivityWillLoadViewFinish later makes the view VISIBLE and fires
            // onDidShow, provided waitingShow is still set.
            if (baseSegmentActivity.isLoadViewFinish()) {
                dealOnWillShow();
                // The parent's show fires onWillShow, which makes the child's callback call
                // appear(). That call reaches this point while the parent is not yet SHOWING, so
                // the child stays ATTACHED and GONE. The parent then becomes SHOWING, and its
                // onDidShow makes the child VISIBLE and SHOWING.
                if (this.parentSegment == null || this.parentSegment.getSegmentState().equals(SegmentState.SHOWING)) {
                    this.segmentView.setVisibility(View.VISIBLE);
                    this.state = SegmentState.SHOWING;
                    dealOnDidShow();
                } else {
                    /**
                     * 父Segment尚未显示，这里不进行show，等父Segment显示时再由ParentSegmentLifeCycleCallback显示
                     */
                    this.state = SegmentState.ATTACHED;
                }
            } else {
                this.state = SegmentState.ATTACHED;
                dealOnWillShow();
            }
        }
    }

    /**
     * Copies the children into a list first because disappear may detach a segment and remove its
     * view from the container while the loop runs. With a null exception, every child disappears.
     * Each child's tag is cast to Segment, as createView set it.
     */
    private static void disappearOthers(FrameLayout containerViewGroup, View exception) {
        List<View> removalChildren = new ArrayList<>(containerViewGroup.getChildCount());
        for (int i = 0; i < containerViewGroup.getChildCount(); i++) {
            removalChildren.add(containerViewGroup.getChildAt(i));
        }
        for (View child : removalChildren) {
            if (!child.equals(exception)) {
                Segment segment = (Segment) child.getTag();
                segment.disappear();
            }
        }
        removalChildren.clear();
    }

    /**
     * 记录所有被添加进baseSegmentActivity中的Segment，使其与baseSegmentActivity关联
     *
     * @param baseSegmentActivity
     * @param segment
     */
    private static void add2AttachedSegments(BaseSegmentActivity baseSegmentActivity, Segment segment) {
        // The map is created on first use. Its keys are held weakly, so an activity's entry can go
        // once nothing else refers to that activity. The HashSet keeps a single entry when the
        // same segment is added twice.
        Set<Segment> segments;
        if (attachedSegments == null) {
            attachedSegments = new WeakHashMap<>();
        }
        segments = attachedSegments.get(baseSegmentActivity);
        if (segments == null) {
            segments = new HashSet<>();
            attachedSegments.put(baseSegmentActivity, segments);
        }
        segments.add(segment);
    }

    /**
     * Does nothing if the map or the activity's set is absent. An emptied set stays in the map.
     */
    private static void removeFromAttachedSegments(BaseSegmentActivity baseSegmentActivity, Segment segment) {
        if (attachedSegments == null) {
            return;
        }
        Set<Segment> segments = attachedSegments.get(baseSegmentActivity);
        if (segments != null) {
            segments.remove(segment);
        }
    }

    /**
     * Returns the map's own set for the activity, not a copy, so changes made by callers show up
     * in the map. Returns null when no segment was ever attached to that activity.
     */
    public static Set<Segment> getAttachedSegments(BaseSegmentActivity baseSegmentActivity) {
        if (attachedSegments != null) {
            return attachedSegments.get(baseSegmentActivity);
        }
        return null;
    }

    /**
     * 在调用hide之前，一定要先调用attach
     */
    private final void hide() {
        // INVISIBLE keeps the view's layout space in the container, unlike stash. Allowed from
        // ATTACHED, SHOWING and STASHED.
        if (this.state.equals(SegmentState.ATTACHED) || this.state.equals(SegmentState.SHOWING) || this.state.equals(SegmentState.STASHED)) {
            dealOnWillHide();
            this.segmentView.setVisibility(View.INVISIBLE);
            this.state = SegmentState.HIDEN;
            dealOnDidHide();
        }
    }

    /**
     * 在调用stash之前，一定要先调用attach
     */
    private final void stash() {
        // GONE gives up the layout space but keeps the view in the container, so show() can bring
        // it back without attaching again.
        if (this.state.equals(SegmentState.ATTACHED) || this.state.equals(SegmentState.SHOWING) || this.state.equals(SegmentState.HIDEN)) {
            dealOnWillStash();
            this.segmentView.setVisibility(View.GONE);
            this.state = SegmentState.STASHED;
            dealOnDidStash();
        }
    }

    /**
     * 在调用detach之前，一定要先调用attach,一定要保证执行这一步的时候，上一级view还是有初始化的
     */
    private final void detach() {
        // The view always leaves the container, but the container is swapped back for the replaced
        // view at its old index only when this was its last segment. Example: with two segments in
        // one container, detaching the first leaves one child. Detaching the second empties the
        // container and puts the replaced view back in its place.
        if (this.state.equals(SegmentState.ATTACHED) || this.state.equals(SegmentState.SHOWING) || this.state.equals(SegmentState.HIDEN) || this.state.equals(SegmentState.STASHED)) {
            dealOnWillDetach();
            this.containerView.removeView(this.segmentView);
            if (this.containerView.getChildCount() == 0) {
                ViewGroup parentViewGroup = (ViewGroup) this.containerView.getParent();

                int oldIndex = parentViewGroup.indexOfChild(this.containerView);
                parentViewGroup.removeView(this.containerView);
                parentViewGroup.addView(replacedView, oldIndex);
            }
            // The container and replaced-view references are dropped, but segmentView is kept so
            // reattach can add the same view again.
            this.replacedView = null;
            this.containerView = null;
            removeFromAttachedSegments(this.baseSegmentActivity, this);
            this.state = SegmentState.DETACHED;
            dealOnDidDetach();
        }
    }

    /**
     * 对于detach的Segment，需要重新attach
     *
     * @param parentSegment
     * @param replacedViewId
     */
    private final void reattach(Segment parentSegment, int replacedViewId) {
        // Follows attach's slot lookup and container handling, but reuses the kept segmentView
        // instead of inflating one and fires the reattach events instead of the attach ones. The
        // activity is never changed here.
        if (this.state.equals(SegmentState.DETACHED)) {
            dealOnWillReattach();
            this.parentSegment = parentSegment;
            this.replacedViewId = replacedViewId;

            View view;
            if (this.parentSegment != null) {
                view = parentSegment.findViewById(this.replacedViewId);
            } else {
                view = this.baseSegmentActivity.findViewById(this.replacedViewId);
            }
            if (view == null) {
                throw new IllegalArgumentException("在baseSegmentActivity中找不到id值为viewId的View");
            }
            if (view.getTag() != null && view.getTag().equals(SEGMENTS_TAG)) {
                this.containerView = (FrameLayout) view;
                this.replacedView = ((Segment) this.containerView.getChildAt(0).getTag()).getReplaceView();//将view置为被替换的view
                this.containerView.addView(this.segmentView);
            } else {
                this.replacedView = view;
                //用一个FrameLayout容器替换原来的view
                ViewParent parent = this.replacedView.getParent();
                if (parent instanceof ViewGroup) {
                    ViewGroup parentViewGroup = (ViewGroup) parent;
                    int oldIndex = parentViewGroup.indexOfChild(this.replacedView);

                    parentViewGroup.removeView(replacedView);//先将view移除
                    prepareContainerView();
                    this.containerView.addView(this.segmentView);
                    parentViewGroup.addView(containerView, oldIndex);//添加进入Activity视图显示层次中
                } else {
                    throw new IllegalArgumentException("viewId所指的控件没有一个ViewGoup类型的父布局，这样的位置不能添加Segment");
                }
            }
            add2AttachedSegments(this.baseSegmentActivity, this);
            this.state = SegmentState.ATTACHED;
            dealOnDidReattach();
        }
    }

    /**
     * 在调用destroy之前，一定要先调用detach
     */
    private final void destroy() {
        // Allowed only from DETACHED, so the view is already out of the hierarchy. Dropping
        // segmentView makes the next attach, after recreate, inflate a new one.
        if (this.state.equals(SegmentState.DETACHED)) {
            dealOnWillDestroy();
            this.segmentView = null;
            this.state = SegmentState.DESTROYED;
            dealOnDidDestroy();
        }
    }

    /**
     * Read by attach and reattach when a segment joins an existing container, to carry the
     * original slot view over.
     */
    View getReplaceView() {
        return this.replacedView;
    }

    /**
     * These empty hooks are defaults for subclasses. Each one fires through its deal method before
     * the registered callbacks.
     */
    @Override
    public void onWillCreate() {
    }

    @Override
    public void onWillRecreate() {
    }

    @Override
    public void onWillAttach() {
    }

    @Override
    public void onDidAttach() {
    }

    @Override
    public void onWillReattach() {
    }

    @Override
    public void onDidReattach() {
    }

    @Override
    public void onWillShow() {
    }

    @Override
    public void onDidShow() {
    }

    @Override
    public void onWillHide() {
    }

    @Override
    public void onDidHide() {
    }

    @Override
    public void onWillStash() {
    }

    @Override
    public void onDidStash() {
    }

    @Override
    public void onWillDetach() {
    }

    @Override
    public void onDidDetach() {
    }

    @Override
    public void onWillDestroy() {
    }

    @Override
    public void onDidDestroy() {
    }

    /**
     * Called once per create or recreate cycle, with the container as the parent to inflate
     * against. Must not return null.
     */
    protected abstract View onCreateView(LayoutInflater layoutInflater, FrameLayout frameLayout);

    public final BaseSegmentActivity getBaseSegmentActivity() {
        return baseSegmentActivity;
    }

    public final View getSegmentView() {
        return segmentView;
    }

    /**
     * Null is refused because disappear() reads the pattern on every call.
     */
    public final void setDisappearPattern(DisappearPattern disappearPattern) {
        if (disappearPattern == null) {
            throw new NullPointerException("disappearPattern不能为空");
        }
        this.disappearPattern = disappearPattern;
    }

    public final DisappearPattern getDisappearPattern() {
        return disappearPattern;
    }

    public final SegmentState getSegmentState() {
        return state;
    }

    public final Segment getParentSegment() {
        return this.parentSegment;
    }

    /**
     * 显示Segment
     * 若要重新显示一个DETACHED、DESTROYED的Segment则需要为其指定父布局和replacedViewId<br/>
     *
     * @param baseSegmentActivity
     * @param replacedViewId
     */
    public void appear(BaseSegmentActivity baseSegmentActivity, int replacedViewId) {
        // Uses whatever parent is stored, which is null for a segment never given one, so this is
        // the top-level form. prepare returns true only when the segment is already SHOWING, and
        // then show is skipped.
        if (prepare(baseSegmentActivity, this.parentSegment, replacedViewId)) {
            this.waitingShow = true;
        } else {
            this.waitingShow = true;
            show();
        }
    }

    /**
     * Same as the two-argument appear but with an explicit parent. appear(activity, parent, id)
     * uses it when the parent is already SHOWING, so the child can show at once.
     */
    private void appearInParent(BaseSegmentActivity baseSegmentActivity, Segment parentSegment, int replacedViewId) {
        if (prepare(baseSegmentActivity, parentSegment, replacedViewId)) {
            this.waitingShow = true;
        } else {
            this.waitingShow = true;
            show();
        }
    }

    /**
     * 显示Segment
     *
     * @param baseSegmentActivity
     * @param parentSegment
     * @param replacedViewId
     */
    public void appear(BaseSegmentActivity baseSegmentActivity, Segment parentSegment, int replacedViewId) {
        if (parentSegment == null) {
            throw new NullPointerException("parentSegment不能为空");
        }
        check(baseSegmentActivity, replacedViewId);

        this.parentSegment = parentSegment;
        this.replacedViewId = replacedViewId;
        this.baseSegmentActivity = baseSegmentActivity;
        // Chosen by the parent's state, not this segment's. A NONE parent only leads to create and
        // a DESTROYED parent only to recreate, each acting just in this segment's matching state.
        // A SHOWING parent lets the child appear now. For other parent states only the fields are
        // set, and the child appears when the parent next fires onWillShow.
        switch (parentSegment.getSegmentState()) {
            case NONE:
                create(baseSegmentActivity, parentSegment, replacedViewId);
                break;
            case SHOWING: //父Segment正在显示
                appearInParent(baseSegmentActivity, parentSegment, replacedViewId);
                break;
            case DESTROYED:
                recreate(parentSegment, replacedViewId);
                break;
        }

        // Set so the parent callback's onWillShow calls appear() on the parent's next show.
        this.waitingShow = true;
        if (this.parentCallback == null) {
            this.parentCallback = new ParentSegmentLifeCycleCallback();
        }
        // The callback is moved off any previous parent, so the child follows only one parent.
        // Calling twice with the same parent removes it and adds it again, leaving one
        // registration.
        if (this.callbackParent != null) {
            this.callbackParent.removeSegmentLifeCycleCallback(this.parentCallback);
        }
        this.callbackParent = parentSegment;
        parentSegment.addSegmentLifeCycleCallback(this.parentCallback);
    }

    /**
     * 自动显示
     *
     * @throws DisappearException 在Segment还没有创建，且未提供parentSegment和replacedViewId的情况下调用
     */
    public void appear() {
        switch (this.state) {
            case NONE:
                // A NONE segment needs a stored parent and a slot id above zero, both stored by
                // appear(activity, parent, id); without them a DisappearException is thrown.
                if (this.parentSegment == null || this.replacedViewId <= 0) {
                    throw new DisappearException("这个Segment还没创建，不能直接显示");
                }
                attach();
                recreate(this.parentSegment, this.replacedViewId);
                attach();
                break;
            // Returns without touching waitingShow.
            case SHOWING: //正在展示，直接返回不做操作
                return;
            case DETACHED:
                reattach(this.parentSegment, this.replacedViewId);
                break;
            case DESTROYED:
                recreate(this.parentSegment, this.replacedViewId);
                attach();
                break;
        }

        // ATTACHED, HIDEN and STASHED skip the switch work and go straight to show.
        this.waitingShow = true;
        show();
    }

    /**
     * 添加到baseSegmentActivity中，不触发show
     *
     * @param baseSegmentActivity
     * @param replacedViewId
     */
    public void add(BaseSegmentActivity baseSegmentActivity, int replacedViewId) {
        // Prepares as a top-level segment without showing. Clearing waitingShow stops a later
        // load-finish from showing it. An already SHOWING segment makes prepare return true, and
        // then the flag is left alone.
        if (!prepare(baseSegmentActivity, null, replacedViewId)) {
            this.waitingShow = false;
        }
    }

    /**
     * Requires a non-null activity that matches any activity already bound, and a slot id above
     * zero; for example 0 or -1 is refused.
     */
    private void check(BaseSegmentActivity baseSegmentActivity, int replacedViewId) {
        if (baseSegmentActivity == null) {
            throw new NullPointerException("baseSegmentActivity不能为空");
        } else if (this.baseSegmentActivity != null && !this.baseSegmentActivity.equals(baseSegmentActivity)) {
            throw new IllegalArgumentException("Segment只能在同一个Activity中使用");
        } else if (replacedViewId <= 0) {
            throw new IllegalArgumentException("replacedViewId必须>0");
        }

        // A segment still attached (not NONE, DETACHED or DESTROYED) and asked for a different
        // slot must be taken out first. Comparing with replacedView's id works because the
        // container carries that same id. Example: attached at slot 5 and asked for slot 7, a
        // DETACHABLE or DESTROYABLE segment disappears and passes, while a STASHABLE one ends
        // STASHED and the exception is thrown.
        if ((!this.state.equals(SegmentState.DESTROYED)) && !this.state.equals(SegmentState.DETACHED)) {
            if (!this.state.equals(SegmentState.NONE)) {
                if (this.replacedView.getId() != replacedViewId) {
                    disappear();
                    if (!this.state.equals(SegmentState.DETACHED) && !this.state.equals(SegmentState.DESTROYED)) {
                        throw new DisappearException("该Segment活性设置为不能移除、不能销毁，而它已经贴附在界面上，现在不能再移贴附到别处了");
                    }
                }
            }
        }
    }

    /**
     * @param baseSegmentActivity
     * @param parentSegment
     * @param replacedViewId
     * @return 是否需要等待父Segment显示之后再显示
     * @throws DisappearException Segment已贴附在别处且不能被移除时
     */
    private boolean prepare(BaseSegmentActivity baseSegmentActivity, Segment parentSegment, int replacedViewId) {
        // Brings the segment to ATTACHED from NONE, DETACHED or DESTROYED. ATTACHED, HIDEN and
        // STASHED pass through unchanged and return false, which leaves the showing to the caller.
        check(baseSegmentActivity, replacedViewId);
        switch (this.state) {
            case NONE:
                create(baseSegmentActivity, parentSegment, replacedViewId);
                attach();
                break;
            case SHOWING:
                return true;
            case DETACHED:
                reattach(parentSegment, replacedViewId);
                break;
            case DESTROYED:
                recreate(parentSegment, replacedViewId);
                attach();
                break;
        }
        return false;
    }

    public void disappear() {
        // Cleared first, so an explicit disappear also cancels a pending show, even for NONE or
        // INHERENT, which return right after.
        this.waitingShow = false;
        if (this.state.equals(SegmentState.NONE) || this.disappearPattern.equals(DisappearPattern.INHERENT)) {
            return;
        }
        // Each pattern acts only from states where its step applies. For example, a STASHED
        // HIDEABLE segment becomes HIDEN, and a DESTROYABLE one already DETACHED is just
        // destroyed.
        switch (this.disappearPattern) {
            case HIDEABLE:
                if (this.state.equals(SegmentState.ATTACHED) || this.state.equals(SegmentState.SHOWING) || this.state.equals(SegmentState.STASHED)) {
                    hide();
                }
                break;
            case STASHABLE:
                if (this.state.equals(SegmentState.ATTACHED) || this.state.equals(SegmentState.SHOWING) || this.state.equals(SegmentState.HIDEN)) {
                    stash();
                }
                break;
            case DETACHABLE:
                if (this.state.equals(SegmentState.ATTACHED) || this.state.equals(SegmentState.SHOWING) || this.state.equals(SegmentState.HIDEN) || this.state.equals(SegmentState.STASHED)) {
                    detach();
                }
                break;
            case DESTROYABLE:
                if (this.state.equals(SegmentState.ATTACHED) || this.state.equals(SegmentState.SHOWING) || this.state.equals(SegmentState.HIDEN) || this.state.equals(SegmentState.STASHED)) {
                    detach();
                    destroy();
                } else if (this.state.equals(SegmentState.DETACHED)) {
                    destroy();
                }
                break;
        }
    }

    /**
     * Looks the id up in the activity only, and acts only when the view there is a segment
     * container; then every segment in it disappears.
     */
    public static void disappearAll(BaseSegmentActivity baseSegmentActivity, int containerViewId) {
        View view = baseSegmentActivity.findViewById(containerViewId);
        if (view != null && view.getTag() != null && view.getTag().equals(SEGMENTS_TAG)) {
            disappearOthers((FrameLayout) view, null);
        }
    }

    /**
     * A List, so adding the same callback twice makes it run twice per event.
     */
    public void addSegmentLifeCycleCallback(SegmentLifeCycleCallback callback) {
        if (callbacks == null) {
            callbacks = new ArrayList<>();
        }
        callbacks.add(callback);
    }

    /**
     * List.remove(Object) drops only the first matching entry.
     */
    public void removeSegmentLifeCycleCallback(SegmentLifeCycleCallback callback) {
        if (callbacks != null) {
            callbacks.remove(callback);
        }
    }

    /**
     * Each deal method logs the event, calls this segment's own hook, then calls each registered
     * callback in order; the same shape repeats for every event below.
     */
    private void dealOnWillCreate() {
        Logger.info(tag, "dealOnWillCreate");
        onWillCreate();
        if (callbacks != null) {
            for (SegmentLifeCycleCallback callback : callbacks) {
                callback.onWillCreate();
            }
        }
    }

    private void dealOnWillRecreate() {
        Logger.info(tag, "dealOnWillRecreate");
        onWillRecreate();
        if (callbacks != null) {
            for (SegmentLifeCycleCallback callback : callbacks) {
                callback.onWillRecreate();
            }
        }
    }

    private void dealOnWillAttach() {
        Logger.info(tag, "dealOnWillAttach");
        onWillAttach();
        if (callbacks != null) {
            for (SegmentLifeCycleCallback callback : callbacks) {
                callback.onWillAttach();
            }
        }
    }

    private void dealOnDidAttach() {
        Logger.info(tag, "dealOnDidAttach");
        onDidAttach();
        if (callbacks != null) {
            for (SegmentLifeCycleCallback callback : callbacks) {
                callback.onDidAttach();
            }
        }
    }

    private void dealOnWillReattach() {
        Logger.info(tag, "dealOnWillReattach");
        onWillReattach();
        if (callbacks != null) {
            for (SegmentLifeCycleCallback callback : callbacks) {
                callback.onWillReattach();
            }
        }
    }

    private void dealOnDidReattach() {
        Logger.info(tag, "dealOnDidReattach");
        onDidReattach();
        if (callbacks != null) {
            for (SegmentLifeCycleCallback callback : callbacks) {
                callback.onDidReattach();
            }
        }
    }

    private void dealOnWillShow() {
        Logger.info(tag, "dealOnWillShow");
        onWillShow();
        if (callbacks != null) {
            for (SegmentLifeCycleCallback callback : callbacks) {
                callback.onWillShow();
            }
        }
    }

    private void dealOnDidShow() {
        Logger.info(tag, "dealOnDidShow");
        onDidShow();
        if (callbacks != null) {
            for (SegmentLifeCycleCallback callback : callbacks) {
                callback.onDidShow();
            }
        }
    }

    private void dealOnWillHide() {
        Logger.info(tag, "dealOnWillHide");
        onWillHide();
        if (callbacks != null) {
            for (SegmentLifeCycleCallback callback : callbacks) {
                callback.onWillHide();
            }
        }
    }

    private void dealOnDidHide() {
        Logger.info(tag, "dealOnDidHide");
        onDidHide();
        if (callbacks != null) {
            for (SegmentLifeCycleCallback callback : callbacks) {
                callback.onDidHide();
            }
        }
    }

    private void dealOnWillStash() {
        Logger.info(tag, "dealOnWillStash");
        onWillStash();
        if (callbacks != null) {
            for (SegmentLifeCycleCallback callback : callbacks) {
                callback.onWillStash();
            }
        }
    }

    private void dealOnDidStash() {
        Logger.info(tag, "dealOnDidStash");
        onDidStash();
        if (callbacks != null) {
            for (SegmentLifeCycleCallback callback : callbacks) {
                callback.onDidStash();
            }
        }
    }

    private void dealOnWillDetach() {
        Logger.info(tag, "dealOnWillDetach");
        onWillDetach();
        if (callbacks != null) {
            for (SegmentLifeCycleCallback callback : callbacks) {
                callback.onWillDetach();
            }
        }
    }

    private void dealOnDidDetach() {
        Logger.info(tag, "dealOnDidDetach");
        onDidDetach();
        if (callbacks != null) {
            for (SegmentLifeCycleCallback callback : callbacks) {
                callback.onDidDetach();
            }
        }
    }

    private void dealOnWillDestroy() {
        Logger.info(tag, "dealOnWillDestroy");
        onWillDestroy();
        if (callbacks != null) {
            for (SegmentLifeCycleCallback callback : callbacks) {
                callback.onWillDestroy();
            }
        }
    }

    private void dealOnDidDestroy() {
        Logger.info(tag, "dealOnDidDestroy");
        onDidDestroy();
        if (callbacks != null) {
            for (SegmentLifeCycleCallback callback : callbacks) {
                callback.onDidDestroy();
            }
        }
    }

    /**
     * Static, so it holds no segment itself; WeakRegistry passes the segment as obj. It unlinks
     * the segment from the activity's set and drops its activity, views, parent and callbacks.
     */
    private static class Releaser implements WeakRegistry.ReleaseCallback<BaseSegmentActivity> {

        @Override
        public void releaseMethod(BaseSegmentActivity attachable, Object obj) {
            if (obj != null) {
                if (((Segment) obj).baseSegmentActivity != null) {
                    removeFromAttachedSegments(((Segment) obj).baseSegmentActivity, ((Segment) obj));
                }
                ((Segment) obj).baseSegmentActivity = null;
                ((Segment) obj).replacedView = null;
                ((Segment) obj).containerView = null;
                ((Segment) obj).segmentView = null;
                ((Segment) obj).parentSegment = null;
                if (((Segment) obj).callbacks != null) {
                    ((Segment) obj).callbacks.clear();
                }
            }
        }
    }

    /**
     * Registered on the parent by appear(activity, parent, id), and relays the parent's show,
     * hide, stash and detach events to the enclosing child. Create, reattach and destroy events
     * are ignored; a parent destroy needs a detach first, and that detach already reached the
     * child.
     */
    private class ParentSegmentLifeCycleCallback implements SegmentLifeCycleCallback {

        @Override
        public void onWillCreate() {
        }

        @Override
        public void onWillRecreate() {
        }

        @Override
        public void onWillAttach() {
        }

        @Override
        public void onDidAttach() {
        }

        @Override
        public void onWillReattach() {
        }

        @Override
        public void onDidReattach() {
        }

        @Override
        public void onWillShow() {
            // Re-runs the child's appear() during the parent's show, which attaches or reattaches
            // the child as needed and leaves it ATTACHED until the parent is SHOWING.
            if (Segment.this.waitingShow) {
                Segment.this.appear();
            }
        }

        @Override
        public void onDidShow() {
            // Finishes a show that the parent's onWillShow left ATTACHED; by now the parent is
            // SHOWING.
            if (Segment.this.state.equals(SegmentState.ATTACHED) && Segment.this.waitingShow) {
                Segment.this.segmentView.setVisibility(View.VISIBLE);
                Segment.this.state = SegmentState.SHOWING;
                Segment.this.dealOnDidShow();
            }
        }

        @Override
        public void onWillHide() {
            // The child disappears by its own pattern. The passed pattern only matters for the
            // detach check.
            disappearChildSegment(DisappearPattern.HIDEABLE);
        }

        @Override
        public void onDidHide() {
        }

        @Override
        public void onWillStash() {
            disappearChildSegment(DisappearPattern.STASHABLE);
        }

        @Override
        public void onDidStash() {
        }

        @Override
        public void onWillDetach() {
            // A parent leaving the hierarchy takes the child's slot with it, so the child must be
            // DETACHABLE or DESTROYABLE.
            disappearChildSegment(DisappearPattern.DETACHABLE);
        }

        @Override
        public void onDidDetach() {
        }

        @Override
        public void onWillDestroy() {
        }

        @Override
        public void onDidDestroy() {
        }

        /**
         * Unlike disappear(), keeps waitingShow and sets it for a SHOWING child, so that child
         * comes back on the parent's next onWillShow. Example: a SHOWING HIDEABLE child under a
         * stashing parent gets waitingShow set and is hidden, and the parent's next show calls the
         * child's appear().
         */
        private void disappearChildSegment(DisappearPattern needDisappearPattern) {
            if (!Segment.this.state.equals(SegmentState.NONE) && !Segment.this.disappearPattern.equals(DisappearPattern.INHERENT)) {
                switch (Segment.this.state) {
                    case SHOWING:
                        Segment.this.waitingShow = true;
                        break;
                }
                if (needDisappearPattern.equals(DisappearPattern.DETACHABLE) || needDisappearPattern.equals(DisappearPattern.DESTROYABLE)) {
                    if (!(Segment.this.disappearPattern.equals(DisappearPattern.DESTROYABLE) || Segment.this.disappearPattern.equals(DisappearPattern.DETACHABLE))) {
                        throw new IllegalArgumentException("父Segment可以被移除，而子Segment不能被移除");
                    }
                }
                // The child's own pattern decides the step, not the parent's. For example, a
                // STASHABLE child of a hiding parent is stashed, not hidden.
                switch (Segment.this.disappearPattern) {
                    case HIDEABLE:
                        if (Segment.this.state.equals(SegmentState.ATTACHED) || Segment.this.state.equals(SegmentState.SHOWING) || Segment.this.state.equals(SegmentState.STASHED)) {
                            Segment.this.hide();
                        }
                        break;
                    case STASHABLE:
                        if (Segment.this.state.equals(SegmentState.ATTACHED) || Segment.this.state.equals(SegmentState.SHOWING) || Segment.this.state.equals(SegmentState.HIDEN)) {
                            Segment.this.stash();
                        }
                        break;
                    case DETACHABLE:
                        if (Segment.this.state.equals(SegmentState.ATTACHED) || Segment.this.state.equals(SegmentState.SHOWING) || Segment.this.state.equals(SegmentState.HIDEN) || Segment.this.state.equals(SegmentState.STASHED)) {
                            Segment.this.detach();
                        }
                        break;
                    case DESTROYABLE:
                        if (Segment.this.state.equals(SegmentState.ATTACHED) || Segment.this.state.equals(SegmentState.SHOWING) || Segment.this.state.equals(SegmentState.HIDEN) || Segment.this.state.equals(SegmentState.STASHED)) {
                            Segment.this.detach();
                            Segment.this.destroy();
                        } else if (Segment.this.state.equals(SegmentState.DETACHED)) {
                            Segment.this.destroy();
                        }
                        break;
                }
            }
        }
    }

    /**
     * The activity hooks here are empty defaults for subclasses.
     */
    public void onActivityDidCreate() {
    }

    public void onActivityWillStart() {
    }

    public void onActivityDidStart() {
    }

    public void onActivityWillRestart() {
    }

    public void onActivityDidRestart() {
    }

    public void onActivityWillResume() {
    }

    public void onActivityDidResume() {
    }

    /**
     * Finishes a show that show() left ATTACHED because the activity had not loaded its view. Runs
     * only if the segment is still ATTACHED and waitingShow was not cleared by disappear or add.
     */
    public void dealOnActivityWillLoadViewFinish() {
        if (this.state.equals(SegmentState.ATTACHED) && waitingShow) {
            this.segmentView.setVisibility(View.VISIBLE);
            this.state = SegmentState.SHOWING;
            dealOnDidShow();
        }
    }

    public void onActivityWillLoadViewFinish() {
    }

    public void onActivityDidLoadViewFinish() {
    }

    public void onActivityWillPause() {
    }

    public void onActivityDidPause() {
    }

    public void onActivityWillStop() {
    }

    public void onActivityDidStop() {
    }

    public void onActivityWillDestroy() {
    }

    public void onActivityDidDestroy() {
    }

    /**
     * Empty default for subclasses that handle results delivered to the activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
