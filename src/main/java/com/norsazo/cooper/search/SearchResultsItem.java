/*
 * Base for a search result row: getView inflates getLayoutId's layout through onCreateView only
 * when there is no recycled view, then always rebinds through onBindView. Subclasses also supply
 * secondary search text and a view type id.
 */
package com.norsazo.cooper.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class SearchResultsItem {
    public final View getView(View convertView, ViewGroup parent, Context ctx) {
        View view = convertView == null ? onCreateView(parent, ctx) : convertView;
        onBindView(view);

        return view;
    }

    protected View onCreateView(ViewGroup parent, Context ctx) {
        return LayoutInflater.from(ctx).inflate(getLayoutId(), parent, false);
    }

    protected abstract int getLayoutId();

    protected abstract void onBindView(View view);

    protected abstract String getSecondarySearchString();

    protected abstract int getViewTypeId();
}
