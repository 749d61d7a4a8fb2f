package com.application.xeropan.game;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.application.xeropan.LessonListActivity_;
import com.application.xeropan.R;
import com.application.xeropan.classroom.activity.ClassRoomPagerActivity_;
import com.application.xeropan.classroom.model.ClassRoomDTO;
import com.application.xeropan.classroom.utils.ClassRoomDataHolder;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.fragments.IslandLoginRecommendationFragment;
import com.application.xeropan.fragments.IslandLoginRecommendationFragment_;
import com.application.xeropan.models.dto.IslandDTO;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.ThematicDTO;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

/**
 * Page 0 of the island screen: the classrooms of the user followed by the thematics of the
 * current island. A classroom opens its classroom screen and a thematic its lesson list.
 */
@EFragment(R.layout.fragment_island)
public class IslandFragment extends XFragment {

    /**
     * Hears how loading another island goes.
     */
    public interface IslandLoadingListener {

        void onReadyToLoadIsland(int newIslandId);

        void onError();
    }

    private static final float LOADING_ALPHA = 0.3f;
    /** Milliseconds after the island is shown until the login recommendation opens. */
    private static final int LOGIN_RECOMMENDATION_DELAY = 500;

    @ViewById
    ScrollView islandScroll;
    @ViewById
    LinearLayout islandItemList;
    @ViewById
    TextView ceoMessage;
    @ViewById
    View islandLoadingIndicator;
    @ViewById
    FrameLayout loginRecommendationContainer;

    private int currentIslandId;
    private List<ClassRoomDTO> classRooms = new ArrayList<>();
    /**
     * Classroom rows in the order of classRooms, so a row can be updated by its position.
     */
    private final List<TextView> classRoomItems = new ArrayList<>();
    /**
     * Set before jumping to another island. The next bind then scrolls to the thematic of the last
     * learned lesson, unless a notification is about to be shown.
     */
    private boolean hasToEnableContinueWithLastLearnedLessonLogic;

    /**
     * Shows the island with the classrooms above its thematics and ends a running loading
     * animation.
     */
    public void bind(int currentIsland, IslandDTO islandDTO, List<ClassRoomDTO> classRooms, boolean hasNotification) {
        this.currentIslandId = currentIsland;
        this.classRooms = classRooms != null ? classRooms : new ArrayList<>();
        if (!isAdded() || islandItemList == null) {
            return;
        }
        stopLoadingAnim();
        islandItemList.removeAllViews();
        classRoomItems.clear();

        for (ClassRoomDTO classRoom : this.classRooms) {
            TextView item = createItem();
            bindClassRoomItem(item, classRoom);
            classRoomItems.add(item);
            islandItemList.addView(item);
        }

        View lastLearnedThematicItem = null;
        if (islandDTO != null && islandDTO.getThematics() != null) {
            for (final ThematicDTO thematic : islandDTO.getThematics()) {
                TextView item = createItem();
                item.setText(thematic.getName());
                item.setOnClickListener(view -> LessonListActivity_.intent(getActivity())
                        .id(thematic.getId())
                        .lastLessonId(thematic.getLastSolvedLessonId())
                        .illustrationName(thematic.getIllustrationImageRes())
                        .start());
                if (thematic.getLastSolvedLessonId() != 0) {
                    lastLearnedThematicItem = item;
                }
                islandItemList.addView(item);
            }
        }

        if (hasToEnableContinueWithLastLearnedLessonLogic && !hasNotification && lastLearnedThematicItem != null) {
            final View target = lastLearnedThematicItem;
            islandScroll.post(() -> islandScroll.smoothScrollTo(0, target.getTop()));
        }
        hasToEnableContinueWithLastLearnedLessonLogic = false;
        showLoginRecommendation();
    }

    /**
     * A user without an account is offered a login under the island, opened once it is laid out.
     */
    private void showLoginRecommendation() {
        if (app.getSignedInUser() == null || !app.getSignedInUser().shouldDisplayAuth() || getLoginRecommendationFragment() != null) {
            return;
        }
        IslandLoginRecommendationFragment login = IslandLoginRecommendationFragment_.builder().build();
        getChildFragmentManager().beginTransaction().replace(R.id.loginRecommendationContainer, login).commitAllowingStateLoss();
        loginRecommendationContainer.postDelayed(() -> {
            if (login.isAdded()) {
                login.openContainer();
            }
        }, LOGIN_RECOMMENDATION_DELAY);
    }

    /**
     * Refreshes the classroom row at pos, e.g. after its unread message count changed.
     */
    public void updateIslandItemByConversationId(ClassRoomDTO classRoom, int pos) {
        if (pos >= 0 && pos < classRoomItems.size()) {
            classRooms.set(pos, classRoom);
            bindClassRoomItem(classRoomItems.get(pos), classRoom);
        }
    }

    public void setHasToEnableContinueWithLastLearnedLessonLogic(boolean hasToEnableContinueWithLastLearnedLessonLogic) {
        this.hasToEnableContinueWithLastLearnedLessonLogic = hasToEnableContinueWithLastLearnedLessonLogic;
    }

    public int getCurrentIslandId() {
        return currentIslandId;
    }

    /**
     * Dims the island and shows the loading indicator until the next bind or an error.
     */
    public void startNextLevelLoadingAnim(int newIslandId) {
        if (islandItemList != null) {
            islandItemList.animate().alpha(LOADING_ALPHA).start();
            islandLoadingIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loading the other island failed: the current island is shown again as it was.
     */
    public void handleIslandLoadingError() {
        stopLoadingAnim();
    }

    /**
     * The CEO message of a refreshed notification is shown on top of the island.
     */
    public void showRefreshedCeoMessage(NotificationDTO notification) {
        if (ceoMessage != null && notification != null) {
            ceoMessage.setText(notification.getMessage());
            ceoMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The login recommendation shown on the island, or null when there is none.
     */
    public IslandLoginRecommendationFragment getLoginRecommendationFragment() {
        if (!isAdded()) {
            return null;
        }
        return (IslandLoginRecommendationFragment) getChildFragmentManager().findFragmentById(R.id.loginRecommendationContainer);
    }

    private void stopLoadingAnim() {
        if (islandItemList != null) {
            islandItemList.animate().cancel();
            islandItemList.setAlpha(1f);
            islandLoadingIndicator.setVisibility(View.GONE);
        }
    }

    private TextView createItem() {
        return (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_island_item, islandItemList, false);
    }

    private void bindClassRoomItem(TextView item, final ClassRoomDTO classRoom) {
        int unreadCount = ClassRoomDataHolder.getUnreadMessagesCountForClassroom(classRoom.getId());
        item.setText(unreadCount > 0 ? classRoom.getName() + " (" + unreadCount + ")" : classRoom.getName());
        item.setOnClickListener(view -> ClassRoomPagerActivity_.intent(getActivity())
                .classRoom(classRoom)
                .openedFromIsland(true)
                .start());
    }
}
