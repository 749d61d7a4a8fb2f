/*
 * Searches the server's lesson catalogue off the main thread. search stores the text (null becomes
 * empty) and the listener, queues the pair and calls searchInCatalogueLessons, which
 * AndroidAnnotations runs in the background. That run polls one queued pair, fetches the full
 * catalogue, filters it by name and posts the matches or the RetrofitError to the main looper.
 */
package com.application.xeropan.utils;

import android.os.Handler;
import android.os.Looper;

import com.application.xeropan.models.dto.DailyLessonsDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.net.WebServerService;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Searches the lesson catalogue in the background: the lessons whose name holds every word of the
 * search text (any case) go to the listener on the main thread; an empty text finds them all.
 */
@EBean
public class CatalogueSearchHelper {

    public interface SearchListener {
        void onLessonsFound(List<LessonDTO> lessons);

        void onSearchFailed(RetrofitError error);
    }

    @Bean
    protected WebServerService webServerService;

    private String searchText = "";
    private SearchListener listener;
    /**
     * Each search adds one entry and each background run polls one, oldest first, so a run answers
     * with the text and listener of its own call rather than whatever the fields hold by then.
     */
    private final Queue<Map.Entry<String, SearchListener>> pending = new ConcurrentLinkedQueue<>();

    public void search(String searchText, SearchListener listener) {
        this.searchText = searchText == null ? "" : searchText;
        this.listener = listener;
        pending.add(new AbstractMap.SimpleImmutableEntry<>(this.searchText, listener));
        searchInCatalogueLessons();
    }

    @Background
    protected void searchInCatalogueLessons() {
        final Map.Entry<String, SearchListener> request = pending.poll();
        // Falls back to the latest fields only when the queue is empty; lower-casing with
        // Locale.ROOT here and on the names keeps matching independent of the device language.
        final String text = (request == null ? searchText : request.getKey()).trim().toLowerCase(Locale.ROOT);
        final SearchListener answerTo = request == null ? listener : request.getValue();
        webServerService.getCatalogueLessons(new Callback<DailyLessonsDTO>() {
            @Override
            public void success(DailyLessonsDTO catalogue, Response response) {
                List<LessonDTO> found = new ArrayList<>();
                for (LessonDTO lesson : catalogue.getLessons()) {
                    String name = lesson.getName() == null ? "" : lesson.getName().toLowerCase(Locale.ROOT);
                    boolean matches = true;
                    // A blank text splits into one empty word, which every name contains, so the
                    // whole catalogue matches; for example "past tense" keeps "Past Simple Tense"
                    // but not "Past Simple".
                    for (String word : text.split("\\s+")) {
                        matches &= name.contains(word);
                    }
                    if (matches) {
                        found.add(lesson);
                    }
                }
                new Handler(Looper.getMainLooper()).post(() -> answerTo.onLessonsFound(found));
            }

            @Override
            public void failure(RetrofitError error) {
                new Handler(Looper.getMainLooper()).post(() -> answerTo.onSearchFailed(error));
            }
        });
    }
}
