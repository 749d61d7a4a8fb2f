package com.application.xeropan;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.core.XFragment;
import com.application.xeropan.game.GameActivity;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.MapDTO;
import com.application.xeropan.modules.LessonManager;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.LanguageChooserUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The level chooser of the island screen: one row per island of the learned language. An open
 * island is shown on tap; a closed one offers the level jump the user's stars allow. It is hosted
 * by GameActivity.
 */
@EFragment(R.layout.fragment_level_list)
public class LevelListFragment extends XFragment {

    @Bean
    protected WebServerService webServerService;
    @Bean
    protected LessonManager lessonManager;

    @ViewById
    LinearLayout levelList;

    private MapDTO map;

    public boolean mapInitialized() {
        return map != null;
    }

    /**
     * Resolves with the map, fetching it when it is not loaded yet. A failed fetch rejects with the
     * request's error.
     */
    public Promise<MapDTO, RetrofitError, Object> getMap() {
        Deferred<MapDTO, RetrofitError, Object> deferred = new DeferredObject<>();
        if (map != null) {
            deferred.resolve(map);
        } else {
            loadMap(deferred);
        }
        return deferred.promise();
    }

    /**
     * Fetches the map again and shows the islands. The callback, when given, runs after a
     * successful fetch. Nothing happens before the fragment is attached.
     */
    public void fetchIslands(final SimpleSuccessCallback callback) {
        if (!isAdded()) {
            return;
        }
        Deferred<MapDTO, RetrofitError, Object> deferred = new DeferredObject<>();
        deferred.done(mapDTO -> {
            if (callback != null) {
                callback.success();
            }
        });
        loadMap(deferred);
    }

    /**
     * Starts the level-up test of the island. Passing it (result 200 for
     * GameActivity.LEVELUP_MONSTER) makes GameActivity jump to that island.
     */
    public void fetchMonster(final int islandId) {
        if (!(getActivity() instanceof GameActivity)) {
            return;
        }
        ((GameActivity) getActivity()).setSelectedLevel(islandId - 1);
        webServerService.getLevelUpTest(islandId, new Callback<LessonDTO>() {
            @Override
            public void success(LessonDTO lesson, Response response) {
                if (isAdded() && lesson != null && lesson.isValid()) {
                    lessonManager.startLesson(getActivity(), lesson, GameActivity.LEVELUP_MONSTER, new LessonManager.LessonCallback() {
                        @Override
                        public void onLessonLocked() {
                        }

                        @Override
                        public void onLessonStarted() {
                        }
                    });
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (getXActivity() != null) {
                    String debugInfo = error != null && error.getCause() != null ? error.getCause().toString() : "";
                    getXActivity().handleError(new DialogMessage(debugInfo, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                        @Override
                        public void onRetry() {
                            if (isAdded()) {
                                fetchMonster(islandId);
                            }
                        }
                    }));
                }
            }
        });
    }

    /**
     * The passed level-up test opened the island, so the map is fetched again.
     */
    public void setUpLevelsAfterMonsterSuccess(int islandId) {
        fetchIslands(null);
    }

    private void loadMap(final Deferred<MapDTO, RetrofitError, Object> deferred) {
        webServerService.getMap(app.getCurrentLocale(), new Callback<MapDTO>() {
            @Override
            public void success(MapDTO mapDTO, Response response) {
                map = mapDTO;
                bindLevels();
                deferred.resolve(mapDTO);
            }

            @Override
            public void failure(RetrofitError error) {
                deferred.reject(error);
            }
        });
    }

    private void bindLevels() {
        if (!isAdded() || levelList == null || !(getActivity() instanceof GameActivity)) {
            return;
        }
        GameActivity gameActivity = (GameActivity) getActivity();
        levelList.removeAllViews();
        int islandCount = LanguageChooserUtils.getIslandCount(app.getLearnedLanguageCode());
        int padding = Math.round(getResources().getDimension(R.dimen._10sdp));
        for (int islandId = 1; islandId <= islandCount; islandId++) {
            final int id = islandId;
            TextView item = new TextView(getContext());
            item.setPadding(padding, padding, padding, padding);
            item.setText(getString(R.string.level_list_item_title, islandId));
            item.setSelected(islandId == app.getCurrentIsland());
            item.setEnabled(isOpen(gameActivity, islandId));
            item.setOnClickListener(view -> onLevelClicked(id));
            levelList.addView(item);
        }
    }

    private boolean isOpen(GameActivity gameActivity, int islandId) {
        return islandId == app.getCurrentIsland() || gameActivity.nextLevelIsAvailable(map, islandId);
    }

    /**
     * An open island is shown. For a closed one the level jump popup comes when the stars are
     * enough, otherwise the popup telling how many stars are needed.
     */
    private void onLevelClicked(int islandId) {
        if (!(getActivity() instanceof GameActivity)) {
            return;
        }
        GameActivity gameActivity = (GameActivity) getActivity();
        if (isOpen(gameActivity, islandId)) {
            gameActivity.showIsland(islandId);
        } else if (gameActivity.shouldShowPopupOnLevelList(islandId)) {
            gameActivity.showLevelJumpPopUp();
        } else if (gameActivity.getIsland() != null) {
            gameActivity.showNotEnoughStarsForJumpPopUp(gameActivity.getIsland().getStarsForChangeLevel(), islandId);
        }
    }
}
