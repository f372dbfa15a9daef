/*
 * Shows news stories in a grid, with a spinner that chooses between ordinary news and hot topics.
 * Choosing a type, or a connected event from the event bus, calls updateArticles, which asks
 * NewsRepository for that type and puts in a new adapter when the callback arrives. A status line
 * shows the loading, offline, error and empty states. The chosen type survives recreation as its
 * enum ordinal, and bus events reach this fragment only between onResume and onPause. Clicking a
 * story opens NewsArticleDetailFragment with that story's id.
 */
package com.norsazo.cooper.news;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseGridFragment;
import com.norsazo.cooper.infrastructure.NetworkReceiver;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.List;

import javax.inject.Inject;

public class NewsGridFragment extends BaseGridFragment implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

    /**
     * Bundle key under which the selected type's ordinal is saved.
     */
    private static final String NEWS_TYPE_STATE = "News Type State";

    @Inject NewsRepository newsRepo;
    @Inject Bus bus;

    private NewsRepository.ArticleType currentArticleType = NewsRepository.ArticleType.NEWS;

    @Override
    public String getTitle() {
        return getString(R.string.title_tab_news);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (savedInstanceState != null && savedInstanceState.containsKey(NEWS_TYPE_STATE)) {
            int currentArticleTypeOrdinal = savedInstanceState.getInt(NEWS_TYPE_STATE);
            // getArticleTypes lists ArticleType.values() in declaration order, so a list index
            // equals the ordinal: a saved 1 restores HOT_TOPICS.
            currentArticleType = NewsRepository.getArticleTypes().get(currentArticleTypeOrdinal);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getGridView().setOnItemClickListener(this);

        final Spinner articleTypeSpinner = (Spinner) view.findViewById(R.id.newsType);
        final List<NewsRepository.ArticleType> articleTypes = NewsRepository.getArticleTypes();
        ArrayAdapter<NewsRepository.ArticleType> articleTypesAdapter = new ArrayAdapter<NewsRepository.ArticleType>(getActivity(),
                android.R.layout.simple_spinner_item,
                articleTypes) {

            private View setViewTitle(int position, View view) {
                CheckedTextView textView = (CheckedTextView) view;
                // Replaces the default row text, which is the enum's toString, with the localised
                // name; the row view must be a CheckedTextView.
                textView.setText(getItem(position).getLocalizedName(getResources()));
                return textView;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return setViewTitle(position, super.getDropDownView(position, convertView, parent));
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return setViewTitle(position, super.getDropDownView(position, convertView, parent));
            }
        };

        articleTypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        articleTypeSpinner.setAdapter(articleTypesAdapter);
        // The selection is restored before the listener is attached; onItemSelected then sets the
        // type and loads its articles.
        articleTypeSpinner.setSelection(NewsRepository.getArticleTypes().indexOf(currentArticleType));
        articleTypeSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as an ordinal, which onCreate maps back through getArticleTypes.
        outState.putInt(NEWS_TYPE_STATE, currentArticleType.ordinal());
    }

    @Override
    public void onResume() {
        super.onResume();
        // networkStatusUpdated is called only while this fragment is registered, between onResume
        // and onPause.
        bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    private void updateArticles() {
        // Shows the loading text with the progress indicator until a callback replaces it.
        updateStatusMessage(Status.LOADING);

        newsRepo.requestNewsArticles(currentArticleType, new NewsRepositoryCallbackHandler() {

            @Override
            public void newsArticleRepositoryFailed(FailureReason reason) {
                // Both FailureReason values map to their own error status.
                switch (reason) {
                case JSON_SYNTAX_ERROR:
                    updateStatusMessage(Status.ERROR_JSON);
                    break;

                case NO_RESPONSE_FROM_SERVER:
                    updateStatusMessage(Status.ERROR_NO_RESPOSE);
                    break;
                }
            }

            @Override
            public void newsArticleRepositoryFinished(List<NewsArticle> articles) {
                // The callback can arrive after the fragment is detached; getActivity is then null
                // and the result is dropped.
                if (getActivity() != null) {
                    setAdapter(new NewsArticleAdapter(getActivity(), articles));

                    // Half a second after the adapter is set, the status text changes to the
                    // no-articles message and the progress indicator is hidden, whether or not any
                    // articles were found.
                    getGridView().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            updateStatusMessage(Status.NO_ARTICLES);
                        }
                    }, 500);
                }
            }

        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        // This is how you should get the highlighted row, from the spinners' dropdown
        currentArticleType = (NewsRepository.ArticleType) parentView.getItemAtPosition(position);
        // Each change of type sends a new request; once the repository has loaded the feed, it
        // answers from memory.
        updateArticles();

    }

    @Override
    public void onNothingSelected(AdapterView<?> parentView) {
        // do nothing
    }

    @Subscribe
    public void networkStatusUpdated(NetworkReceiver.NetworkStatusEvent networkStatusEvent) {
        // On reconnection the current type is reloaded; when the connection is lost, only the
        // status text changes and the grid keeps its items.
        if (networkStatusEvent.isConnected()) {
            updateArticles();
        } else {
            updateStatusMessage(Status.OFFLINE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Only NewsArticle items lead to the detail view.
        if (item instanceof NewsArticle) {
            NewsArticle article = (NewsArticle) item;

            Analytics analytics = getAnalytics();
            analytics.trackEvent(Analytics.EventCategory.VIEW_ITEM, "NewsArticle", Analytics.getLabelForNewsArticle(article));

            Fragment fragment = new NewsArticleDetailFragment();
            // Only the id is passed, so the detail fragment looks the article up again in the same
            // singleton repository.
            fragment.setArguments(NewsArticleDetailFragment.createArgsBundle(article.getId()));
            listener.transitionToFragment(fragment);
        }
    }

    private class NewsArticleAdapter extends ArrayAdapter<NewsArticle> {

        public NewsArticleAdapter(Context context, List<NewsArticle> objects) {
            // The resource id is 0 because getView inflates its own row layout.
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when no recycled view is given; otherwise the recycled
                // row's image and text are set again.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_news_article_item, parent, false);
            }

            ImageView thumbnailImageView = (ImageView) convertView.findViewById(R.id.thumbnail);
            TextView headerTextView = (TextView) convertView.findViewById(R.id.name);

            NewsArticle article = getItem(position);

            // Load the thumbnail image, resized to fit the image view.
            Picasso.with(getContext())
                    .load(newsRepo.getThumbnailUrlString(article))
                    .placeholder(R.drawable.news_placeholder)
                    .resize(thumbnailImageView.getLayoutParams().width, thumbnailImageView.getLayoutParams().height)
                    .centerCrop()
                    .into(thumbnailImageView);

            headerTextView.setText(article.getTitle());
            return convertView;
        }
    }

    private void updateStatusMessage(Status status) {
        // Callbacks can arrive when the fragment has no view, and the update is then skipped.
        if (getView() != null) {
            ((TextView) getView().findViewById(R.id.status)).setText(status.statusMessageRes);
            getView().findViewById(R.id.no_news_downloaded_progress).setVisibility(status.progressVisibility);
        }
    }

    /**
     * Pairs each status with its message resource and the visibility of the progress indicator;
     * only LOADING shows the indicator.
     */
    private enum Status {
        OFFLINE(R.string.subtitle_news_offline, View.GONE),
        LOADING(R.string.subtitle_news_loading, View.VISIBLE),
        NO_ARTICLES(R.string.subtitle_no_news_articles, View.GONE),
        ERROR_JSON(R.string.subtitle_news_json_invalid, View.GONE),
        ERROR_NO_RESPOSE(R.string.subtitle_news_server_not_responding, View.GONE);

        public final int statusMessageRes;
        public final int progressVisibility;

        private Status(int statusMessageRes, int progressVisibility) {
            this.statusMessageRes = statusMessageRes;
            this.progressVisibility = progressVisibility;
        }
    }

    @Override
    public String getAnalyticsName() {
        return "NewsList";
    }

}
