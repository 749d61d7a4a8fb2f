/*
 * Flattens lesson groups into one mixed list of RecyclerView rows: a group row followed by that
 * group's lessons, repeated per group, plus a single offer row when any lesson is locked. setRows
 * builds that list in the base class's items. getItemViewType tells the three row kinds apart by
 * the item's class, so onCreateItemView and onBindViewHolder pick the matching view and binding.
 * Lessons are found by id through a linear scan, which updateItem uses to change a lesson's
 * results in place.
 */
package com.application.xeropan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.LessonGroupDTO;
import com.application.xeropan.models.enums.SubscriptionState;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.application.xeropan.utils.ThematicRes;
import com.application.xeropan.views.LessonListItemView;
import com.application.xeropan.views.ViewWrapper;

import java.util.List;

/**
 * The lesson list: each group's name followed by its lessons. When a lesson is locked, a pro
 * offer row closes the list.
 */
public class LessonRecyclerAdapter extends RecyclerViewAdapterBase<Object, View> {

    /**
     * View type codes; getItemViewType and onCreateItemView must agree on these values.
     */
    private static final int GROUP_VIEW_TYPE = 0;
    private static final int LESSON_VIEW_TYPE = 1;
    private static final int PRO_OFFER_VIEW_TYPE = 2;

    /**
     * A bare marker object: it is neither a group nor a lesson, so getItemViewType maps it to the
     * offer type. Being static, one instance is shared by every adapter.
     */
    private static final Object PRO_OFFER_ROW = new Object();

    private Context context;
    private SimpleSuccessCallback onProOfferClicked;
    /**
     * May be null; group names then keep the layout's text color.
     */
    private final ThematicRes thematicRes;

    public LessonRecyclerAdapter(Context context, List<LessonGroupDTO> lessonGroups, SimpleSuccessCallback onProOfferClicked, ThematicRes thematicRes) {
        this.context = context;
        this.onProOfferClicked = onProOfferClicked;
        this.thematicRes = thematicRes;
        // Rows are built before the adapter is attached, so no notify call is needed here.
        setRows(lessonGroups);
    }

    public void refreshData(List<LessonGroupDTO> lessonGroups) {
        setRows(lessonGroups);
        // The row count and kinds may all change, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    private void setRows(List<LessonGroupDTO> lessonGroups) {
        // Clearing first makes a refresh replace the rows rather than append to them. Example:
        // group A with lessons a1 and a2, where a2 is locked, and group B with b1 give A, a1, a2,
        // B, b1 and the offer: six rows. An empty group list gives no rows and no offer.
        items.clear();
        boolean hasLockedLesson = false;
        for (LessonGroupDTO lessonGroup : lessonGroups) {
            items.add(lessonGroup);
            for (LessonDTO lesson : lessonGroup.getLessons()) {
                items.add(lesson);
                // The flag only ever turns on, so a single locked lesson is enough.
                hasLockedLesson |= SubscriptionState.LOCKED.equals(lesson.getSubscriptionState());
            }
        }
        if (hasLockedLesson) {
            items.add(PRO_OFFER_ROW);
        }
    }

    /**
     * Records a new result for the lesson: its old best result is kept as the old result and the
     * best result rises to the new one. Returns null when the lesson is not in the list.
     */
    public LessonDTO updateItem(int lessonId, int lessonResult) {
        int position = getPositionForLesson(lessonId);
        // The lesson was not found, so nothing changes.
        if (position < 0) {
            return null;
        }
        LessonDTO lesson = (LessonDTO) items.get(position);
        // Order matters: the old result must be read before the best result is overwritten.
        // Example: best 60 and result 80 give old 60 and best 80; result 40 gives old 60 and best
        // 60.
        lesson.setOldResult(lesson.getBestResult());
        lesson.setBestResult(Math.max(lesson.getBestResult(), lessonResult));
        // The DTO is changed in place and the RecyclerView is not notified; the caller redraws the
        // row, whose position getPositionForLesson gives.
        return lesson;
    }

    /**
     * Returns -1 when the lesson is not in the list.
     */
    public int getPositionForLesson(int lessonId) {
        for (int i = 0; i < items.size(); i++) {
            // The type check skips group and offer rows; the first lesson with the id wins.
            if (items.get(i) instanceof LessonDTO && ((LessonDTO) items.get(i)).getId() == lessonId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Lets go of the context and the callback once the list is gone.
     */
    public void destroy() {
        // After this, a tap on the offer row does nothing, because the click listener checks the
        // callback for null.
        context = null;
        onProOfferClicked = null;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof LessonGroupDTO) {
            return GROUP_VIEW_TYPE;
        }
        // Anything that is neither a group nor a lesson is taken as the offer row.
        return item instanceof LessonDTO ? LESSON_VIEW_TYPE : PRO_OFFER_VIEW_TYPE;
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        switch (viewType) {
            case GROUP_VIEW_TYPE:
                return LayoutInflater.from(context).inflate(R.layout.view_lesson_group_header, parent, false);
            case LESSON_VIEW_TYPE:
                // Lesson rows are built in code rather than inflated from a layout.
                return new LessonListItemView(context);
            default:
                return LayoutInflater.from(context).inflate(R.layout.view_lesson_list_pro_offer, parent, false);
        }
    }

    @Override
    public void onBindViewHolder(ViewWrapper<View> viewWrapper, int position) {
        Object item = items.get(position);
        View view = viewWrapper.getView();
        if (item instanceof LessonGroupDTO) {
            TextView groupName = view.findViewById(R.id.groupName);
            groupName.setText(((LessonGroupDTO) item).getName());
            if (thematicRes != null) {
                groupName.setTextColor(context.getResources().getColor(thematicRes.getPrimaryColorRes()));
            }
        } else if (item instanceof LessonDTO) {
            ((LessonListItemView) view).bind((LessonDTO) item);
        } else {
            // The listener reads the field at click time, not at bind time, so destroy also
            // affects rows already bound.
            view.setOnClickListener(v -> {
                if (onProOfferClicked != null) {
                    onProOfferClicked.success();
                }
            });
        }
    }
}
