/*
 * Builds the main screen on top of TabSegment. The subclass supplies the tab bar layout, its
 * bottom placement, the four tab segments and their tab widget ids, and initView adds the
 * message-centre overlay. Unread counts live in the static map. They are filled by
 * freshDataByMessage on each resume while a user is logged in, bumped by
 * freshPlatformActivityNumWhenUnlogin, and zeroed when a topic screen answers RESULT_OK. After
 * each change except upDateFollowUnreadCount, showUnreadCounts redraws the row badges and the
 * total. showTopic is the single path into a topic screen, used both by row clicks and by
 * jumpByMessageType.
 */
package com.fenvivex.segment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.ActivityResultCallback;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.MessgeSituation;
import com.fenvivex.datamodel.PushMessageSituation;
import com.fenvivex.network.AbstractTaskCallback;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.enumtype.PushMessageTopic;
import com.fenvivex.network.enumtype.PushMessageType;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.view.mapper.annotation.ViewMapIgnore;

import java.util.HashMap;
import java.util.Map;

/**
 * Main screen of MainActivity: the four main tabs (home, petbo circle, discovery, person) over a
 * bottom tab bar, and the message centre, a panel listing each push-message topic with its unread
 * count that opens the topic's screen.
 */
public class MainTabSegment extends TabSegment {

    /** Message-centre rows in display order; icons and titles go with the same index. */
    private static final PushMessageTopic[] TOPICS = {PushMessageTopic.LETTER, PushMessageTopic.COMMENT,
            PushMessageTopic.FOLLOW, PushMessageTopic.LIKE, PushMessageTopic.UNLIKE, PushMessageTopic.COLLECT,
            PushMessageTopic.COLLECTION_SITUATION, PushMessageTopic.PET_STATUS, PushMessageTopic.PLATFORM};
    /**
     * ICONS and TITLES must have at least TOPICS.length entries, because initView reads them with
     * the loop index over TOPICS; a shorter array throws ArrayIndexOutOfBoundsException there.
     */
    private static final int[] ICONS = {R.drawable.message_center_letter_selector, R.drawable.message_center_comment_selector,
            R.drawable.message_center_follow_selector, R.drawable.message_center_like_selector,
            R.drawable.message_center_unlike_selector, R.drawable.message_center_collection_selector,
            R.drawable.message_center_dynamic_selector, R.drawable.message_center_pet_status_selector,
            R.drawable.message_center_activity_selector};
    private static final String[] TITLES = {"站内信", "我的评论", "被关注", "收到的赞", "遭到的踩", "被收藏", "收藏动态", "档案状态", "活动"};

    /**
     * Unread count per topic. Static, so a screen holding a fresh, never-attached instance can clear
     * one (upDateFollowUnreadCount); the attached instance shows it on its next refresh.
     */
    private static final Map<PushMessageTopic, Integer> unreadCounts = new HashMap<>();

    /**
     * Both views are created in initView and are null before it, which is why closeMessageCenter
     * and showUnreadCounts check for null.
     */
    @ViewMapIgnore
    private View messageCenterView;
    @ViewMapIgnore
    private TextView totalUnreadTextView;
    /**
     * One badge per TOPICS index. The slots stay null until initView fills them, and
     * showUnreadCounts only reaches them after its totalUnreadTextView check passes.
     */
    private TextView[] unreadCountTextViews = new TextView[TOPICS.length];

    public MainTabSegment() {
        // MainActivity calls disappear() on every pause and appears it only once, in init.
        super(DisappearPattern.INHERENT);
    }

    @Override
    protected int getTabHeaderLayout() {
        return R.layout.main_tab;
    }

    @Override
    protected TabHeaderGravity getTabHeaderGravity() {
        return TabHeaderGravity.BOTTOM;
    }

    @Override
    protected Segment[] getItemSegments() {
        // Builds a fresh array of fresh segments on every call.
        return new Segment[]{new MainHomeSegment(), new MainPetboCircleSegment(), new MainDiscoverySegment(),
                new MainPersonSegment()};
    }

    @Override
    protected int[] getTabItemWidgetIds() {
        return new int[]{R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4};
    }

    /**
     * Shared by the open button, the close button and every message-centre row. Rows all fall to
     * the default case and are told apart by their tag, not by their id.
     */
    private View.OnClickListener messageCenterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.showMessageCenterWidget:
                    messageCenterView.setVisibility(View.VISIBLE);
                    break;
                case R.id.closeMessageCenterWidget:
                    closeMessageCenter();
                    break;
                default:
                    // a message-centre row, tagged with its topic
                    showTopic((PushMessageTopic) v.getTag());
                    break;
            }
        }
    };

    @Override
    protected void initView(View view) {
        // The open button belongs to the tab bar layout, so it is looked up in the tab header
        // rather than in view.
        getTabHeader().findViewById(R.id.showMessageCenterWidget).setOnClickListener(messageCenterClickListener);
        totalUnreadTextView = (TextView) getTabHeader().findViewById(R.id.totalUnreadTextView);

        // The panel lies over the tabs and the tab bar, in the frame that holds this segment's content.
        LayoutInflater inflater = LayoutInflater.from(getBaseSegmentActivity());
        // Inflated against the parent so it gets that parent's layout params, but with
        // attachToRoot false. The next statement then appends it, which places it after the
        // segment's content and so draws it on top.
        messageCenterView = inflater.inflate(R.layout.main_tab_close_message_center_widget, (ViewGroup) view.getParent(), false);
        // Starts hidden; only the open button's click makes it visible.
        messageCenterView.setVisibility(View.GONE);
        ((ViewGroup) view.getParent()).addView(messageCenterView);
        messageCenterView.findViewById(R.id.closeMessageCenterWidget).setOnClickListener(messageCenterClickListener);
        ViewGroup container = (ViewGroup) messageCenterView.findViewById(R.id.messageContainerWidget);
        // Row i pairs TOPICS[i], ICONS[i] and TITLES[i], and its badge is stored at
        // unreadCountTextViews[i] so that showUnreadCounts can reach it by the same index.
        for (int i = 0; i < TOPICS.length; i++) {
            View item = inflater.inflate(R.layout.main_tab_message_item_widget, container, false);
            ((ImageView) item.findViewById(R.id.itemLogoImageView)).setImageResource(ICONS[i]);
            ((TextView) item.findViewById(R.id.itemDescTextView)).setText(TITLES[i]);
            unreadCountTextViews[i] = (TextView) item.findViewById(R.id.unreadCountTextView);
            // The click listener's default case casts this tag back to the row's topic.
            item.setTag(TOPICS[i]);
            item.setOnClickListener(messageCenterClickListener);
            container.addView(item);
        }
        // Draws whatever the static map already holds, such as counts left by an earlier instance,
        // before any network reply arrives.
        showUnreadCounts();
    }

    @Override
    public void onActivityDidResume() {
        super.onActivityDidResume();
        // Guests get no counts from the server; for them, only the platform count grows, through
        // freshPlatformActivityNumWhenUnlogin.
        if (Properties.getUser() != null) {
            freshDataByMessage();
        }
    }

    /**
     * @return true if the message centre was open and is now closed
     */
    public boolean closeMessageCenter() {
        // Returns false both before initView and while the panel is hidden, so false always means
        // nothing was closed.
        if (messageCenterView != null && messageCenterView.getVisibility() == View.VISIBLE) {
            messageCenterView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Reloads the logged-in user's unread counts from the server.
     */
    public void freshDataByMessage() {
        // A cached reply is handled exactly like a fresh one, so both paths update the map and
        // redraw the same way.
        sendNetworkRequestOnSegment(RequestFactory.pushMessageSituationsRequest(), PushMessageSituation.class, null,
                new AbstractTaskCallback<PushMessageSituation>() {
                    @Override
                    public void onPostResultFromCache(NetworkResult result, PushMessageSituation situation) {
                        onPostResultFormServer(result, situation);
                    }

                    @Override
                    public void onPostResultFormServer(NetworkResult result, PushMessageSituation situation) {
                        // Any failure, or a missing body or result object, leaves the counts as
                        // they were.
                        if (result != null && result.isSuccess() && situation != null && situation.getResultObject() != null) {
                            for (MessgeSituation s : situation.getResultObject().list()) {
                                // Only topics present in the list are updated; a topic absent from
                                // the reply keeps its previous count.
                                unreadCounts.put(s.getTopic(), s.getUnreadCount());
                            }
                            showUnreadCounts();
                        }
                    }
                });
    }

    /**
     * A guest gets no counts from the server, so a platform activity push is counted here.
     */
    public void freshPlatformActivityNumWhenUnlogin() {
        // Example: a count of 2 becomes 3, and a missing entry reads as 0 and becomes 1.
        unreadCounts.put(PushMessageTopic.PLATFORM, getUnreadCount(PushMessageTopic.PLATFORM) + 1);
        showUnreadCounts();
    }

    /**
     * The follow messages are being read, so their unread count is cleared.
     */
    public void upDateFollowUnreadCount() {
        // Nothing is redrawn here, so the zero only appears when showUnreadCounts next runs after
        // some other count change.
        unreadCounts.put(PushMessageTopic.FOLLOW, 0);
    }

    /**
     * Opens the screen of the topic that a push message of this type belongs to.
     */
    public void jumpByMessageType(PushMessageType type) {
        // A null type throws NullPointerException at the switch, and types not listed fall to
        // default and do nothing.
        switch (type) {
            case SOMEONE_FOLLOW_ME:
                showTopic(PushMessageTopic.FOLLOW);
                break;
            case RECEIVE_LETTER:
                showTopic(PushMessageTopic.LETTER);
                break;
            case MY_PET_WAS_COLLECTED:
                showTopic(PushMessageTopic.COLLECT);
                break;
            case MY_PET_WAS_COMMENTED:
            case MY_PETBO_WAS_COMMENTED:
            case MY_PET_COMMENT_WAS_REPLIED:
            case MY_PETBO_COMMENT_WAS_REPLIED:
                showTopic(PushMessageTopic.COMMENT);
                break;
            case SOMEONE_LIKE_MY_PET:
            case SOMEONE_LIKE_MY_PETBO:
                showTopic(PushMessageTopic.LIKE);
                break;
            case SOMEONE_UNLIKE_MY_PET:
            case SOMEONE_UNLIKE_MY_PETBO:
                showTopic(PushMessageTopic.UNLIKE);
                break;
            case MY_PET_STATE_CHANGE:
                showTopic(PushMessageTopic.PET_STATUS);
                break;
            case MY_COLLECTED_PET_STATE_CHANGE:
            case MY_COLLECTED_PET_PUBLISH_NEW_PETBO:
            case MY_COLLECTED_PET_PROPUSE_CHANGE:
                showTopic(PushMessageTopic.COLLECTION_SITUATION);
                break;
            case TERMINAL_UPDATE:
            case SYSTEM_ACTIVITY:
            case SYSTEM_NOTIFICATION:
                showTopic(PushMessageTopic.PLATFORM);
                break;
            default:
                break;
        }
    }

    /**
     * Shows or hides the tab bar, sliding it in or out at the bottom.
     */
    public void showOrHideBottomPart(boolean show) {
        View tabHeader = getTabHeader();
        // Returns early if the tab bar is missing or already in the requested state, so repeated
        // calls never replay the animation. Example: show is true while the bar is VISIBLE, so the
        // method returns at once.
        if (tabHeader == null || (tabHeader.getVisibility() == View.VISIBLE) == show) {
            return;
        }
        tabHeader.startAnimation(AnimationUtils.loadAnimation(getBaseSegmentActivity(),
                show ? R.anim.anim_enter_from_bottom : R.anim.anim_exit_from_bottom));
        tabHeader.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Static so that it can read the static map without an instance; a topic that was never stored
     * reads as 0.
     */
    private static int getUnreadCount(PushMessageTopic topic) {
        Integer count = unreadCounts.get(topic);
        return count == null ? 0 : count;
    }

    private void showUnreadCounts() {
        // Before initView the views do not exist yet. The counts stay in the map, and initView's
        // own call to this method draws them later.
        if (totalUnreadTextView == null) {
            return;
        }
        int total = 0;
        // Example: LETTER 2 and LIKE 3, with every other topic at 0, give badges of 2 and 3 and a
        // total of 5.
        for (int i = 0; i < TOPICS.length; i++) {
            int count = getUnreadCount(TOPICS[i]);
            total += count;
            unreadCountTextViews[i].setText(String.valueOf(count));
            // A zero count hides its badge rather than showing 0.
            unreadCountTextViews[i].setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
        totalUnreadTextView.setText(String.valueOf(total));
        totalUnreadTextView.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the topic's screen with its unread count. The screens answer RESULT_OK once their
     * messages were read, which clears the count. Only the platform activities are open to guests.
     */
    private void showTopic(final PushMessageTopic topic) {
        BaseActivity activity = getBaseSegmentActivity();
        // A guest opening any topic except PLATFORM is sent to login instead; no screen opens and
        // the count is kept.
        if (topic != PushMessageTopic.PLATFORM && Properties.getUser() == null) {
            AppHelper.showLogin(activity, false);
            return;
        }
        ActivityResultCallback callback = new ActivityResultCallback() {
            @Override
            public void onResultCallback(int requestCode, int resultCode, Intent data) {
                // Any other result code leaves the count unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    // topic is the value captured when the screen was opened, so this clears the
                    // right entry even if other counts changed in the meantime.
                    unreadCounts.put(topic, 0);
                    showUnreadCounts();
                }
            }
        };
        // The screen receives the count as it is at this moment; the int is copied at the call, so
        // later refreshes do not reach the open screen.
        int count = getUnreadCount(topic);
        // Every current topic has a case, so a newly added PushMessageTopic constant would open
        // nothing until a case is written for it.
        switch (topic) {
            case LETTER:
                AppHelper.showStationLettersListActivity(activity, count, callback);
                break;
            case COMMENT:
                AppHelper.showMyCommentsListActivity(activity, count, callback);
                break;
            case FOLLOW:
                AppHelper.showPushMessagesFollowActivity(activity, count, callback);
                break;
            case LIKE:
                AppHelper.showPushMessagesLikeActivity(activity, count, callback);
                break;
            case UNLIKE:
                AppHelper.showPushMessagesUnlikeAcitivity(activity, count, callback);
                break;
            case COLLECT:
                AppHelper.showPushMessagesCollectActivity(activity, count, callback);
                break;
            case COLLECTION_SITUATION:
                AppHelper.showPushMessagesCollectionSituactionActivity(activity, count, callback);
                break;
            case PET_STATUS:
                AppHelper.showPushMessagesPetStatusActivity(activity, count, callback);
                break;
            case PLATFORM:
                AppHelper.showPushMessagesPlatformActivity(activity, count, callback);
                break;
        }
    }
}
