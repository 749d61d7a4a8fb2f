package com.application.xeropan;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.core.XFragment;
import com.application.xeropan.game.GameActivity;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.MapDTO;
import com.application.xeropan.models.dto.MapIslandDTO;
import com.application.xeropan.modules.LessonManager;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.application.xeropan.shop.logic.ShopProvider;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;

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
        deferred.fail(error -> showErrorWithRetry(error, () -> fetchIslands(callback)));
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
                            if (getXActivity() != null) {
                                getXActivity().showProPopupOfLesson(lesson, getXActivity().findViewById(R.id.shopContainer));
                            }
                        }

                        @Override
                        public void onLessonStarted() {
                        }
                    });
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showErrorWithRetry(error, () -> fetchMonster(islandId));
            }
        });
    }

    /** The error dialog of a failed request; its retry runs only while the fragment is added. */
    private void showErrorWithRetry(RetrofitError error, final Runnable retry) {
        if (getXActivity() != null) {
            String debugInfo = error != null && error.getCause() != null ? error.getCause().toString() : "";
            getXActivity().handleError(new DialogMessage(debugInfo, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                @Override
                public void onRetry() {
                    if (isAdded()) {
                        retry.run();
                    }
                }
            }));
        }
    }

    /**
     * The passed level-up test opened the island, so the map is fetched again; the held one is
     * dropped, so the jump that follows reads the new map too.
     */
    public void setUpLevelsAfterMonsterSuccess(int islandId) {
        map = null;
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

    /**
     * One row per island of the map, in the map's order. The current island is selected; a closed
     * one says so and still takes a tap, which offers the level jump.
     */
    private void bindLevels() {
        if (!isAdded() || levelList == null || !(getActivity() instanceof GameActivity) || map.getIslands() == null) {
            return;
        }
        levelList.removeAllViews();
        for (MapIslandDTO island : map.getIslands()) {
            final int id = island.getId();
            TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_level_list_item, levelList, false);
            item.setText(getString(id == app.getCurrentIsland() ? R.string.level_list_item_current
                    : isOpen(id) ? R.string.level_list_item_title : R.string.level_list_item_closed, id));
            item.setSelected(id == app.getCurrentIsland());
            item.setOnClickListener(view -> onLevelClicked(id));
            levelList.addView(item);
        }
    }

    private boolean isOpen(int islandId) {
        return islandId == app.getCurrentIsland() || ((GameActivity) getActivity()).nextLevelIsAvailable(map, islandId);
    }

    /**
     * An open island is shown. A closed one goes through the island screen's jump: the jump popup
     * when the stars are enough, the popup with the pro option when they are not.
     */
    private void onLevelClicked(int islandId) {
        if (!(getActivity() instanceof GameActivity)) {
            return;
        }
        GameActivity gameActivity = (GameActivity) getActivity();
        if (isOpen(islandId)) {
            gameActivity.showIsland(islandId);
        } else {
            // The jump's popup with the pro option asks the shop for its button's text.
            gameActivity.initShopFragment(gameActivity.findViewById(R.id.shopContainer), ShopProvider.ProvideFor.BANNER);
            gameActivity.showNewIslandById(islandId, null);
        }
    }
}
