package com.application.xeropan.adapters;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.SelectableLanguageModel;
import com.application.xeropan.models.SelectableLanguageRes;
import com.application.xeropan.views.ViewWrapper;

/**
 * The list of languages to choose from: each row shows the flag and the name, and a tap reports
 * the row's model. Learnable languages are named in the app language; app languages by their own
 * name.
 */
public class SelectableLanguageListAdapter extends RecyclerViewAdapterBase<SelectableLanguageModel, View> {

    public interface OnLanguageClickListener {
        void onLanguageClicked(SelectableLanguageModel model);
    }

    private final OnLanguageClickListener onLanguageClickListener;
    private final Resources resourcesForString;

    /**
     * @param resourcesForString the resources the names are read from, in the app's language
     */
    public SelectableLanguageListAdapter(OnLanguageClickListener onLanguageClickListener, Resources resourcesForString) {
        this.onLanguageClickListener = onLanguageClickListener;
        this.resourcesForString = resourcesForString;
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.view_selectable_language_item, parent, false);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<View> viewWrapper, int position) {
        SelectableLanguageModel model = getItem(position);
        SelectableLanguageRes languageRes = model.getLanguageRes();
        View view = viewWrapper.getView();
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(languageRes.getLanguageIconRes());
        ((TextView) view.findViewById(R.id.title)).setText(resourcesForString.getString(
                model.getMode() == SelectableLanguageModel.Mode.APP_LANGUAGE
                        ? languageRes.getLanguageTitleRes()
                        : languageRes.getLanguageTranslatedTitleRes()));
        view.setOnClickListener(v -> onLanguageClickListener.onLanguageClicked(model));
    }
}
