/*
 * Builds the product filter screen's list of questions as a chain of rows, where each answer
 * narrows the set of products. The root question comes from the filters repository. Choosing an
 * answer with exactly one child entry appends that child as the next question, and changing an
 * earlier answer drops every row after it. The shared filterQuestionRows list holds the chain, and
 * the visible rows are rebuilt from it on every count or item lookup, with a clear row placed
 * first once the root is answered. Each answer reports the matching product IDs to the listener,
 * which receives null after a reset.
 */
package com.norsazo.cooper.product;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsazo.base.ProductFiltersRepository;
import com.norsazo.cooper.R;
import com.norsazo.product.CategoryEntry;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

public class FilterProductsFiltersAdapter extends ArrayAdapter<FilterProductsCompositeAdapter.FilterProductsRow> {
    private static final String TAG = FilterProductsFiltersAdapter.class.getSimpleName();
    /**
     * Chain of question rows with the root first. It is never empty after construction, because
     * clearFilters always adds the root.
     */
    private final List<FilterQuestionRow> filterQuestionRows = Lists.newArrayList();
    private final ProductFiltersListener eventListener;
	private final ProductFiltersRepository productRepo;


	/**
     * Interface for listening to the key events which may happen when configuring product filters.
     */
	interface ProductFiltersListener {
        /** Called whenever a filter is changed, including if it's reset to show all products */
        void onFiltersChanged(Set<String> filteredProductIds);

        /** Called whenever an answer is given to a filter question */
        void onAnswerFilterQuestion(CategoryEntry selectedAnswer);

        /** Called when an answer is given to the last filter question */
        void onAnsweredAllFilterQuestions();
    }

	public FilterProductsFiltersAdapter(Context ctx, ProductFiltersListener eventListener, ProductFiltersRepository productFiltersRepository) {
		super(ctx, 0, Lists.<FilterProductsCompositeAdapter.FilterProductsRow>newArrayList());
		this.eventListener = eventListener;
		this.productRepo = productFiltersRepository;
		// Must stay after the field assignments. clearFilters reads productRepo for the root
		// question and sends the initial null filter to the listener, which would otherwise reach
		// only the placeholder.
		clearFilters();
	}

	/**
	 * Rows report themselves as disabled, so the ListView never selects or clicks them itself;
	 * every click is handled by listeners on views inside each row.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		// -1 tells the list to ignore this row when recycling, so the clear button view is never
		// handed back as a convertView for a question row, and question rows stay the only type 0.
		return getItem(position) instanceof ClearFiltersRow ? -1 : 0;
	}

	@Override
	public FilterRow getItem(int position) {
		// Positions index the freshly rebuilt row list, so they shift by one once the clear row
		// appears.
		return getFilterRows().get(position);
	}

	private List<FilterRow> getFilterRows() {
        // Rebuilt on every call. Example: with the root answered and chain [Q0, Q1], position 0 is
        // the clear row, 1 is Q0 and 2 is Q1; with nothing answered, Q0 sits at position 0.
        List<FilterRow> rows = Lists.newArrayList();
        // get(0) relies on the chain never being empty.
        if (filterQuestionRows.get(0).selectedAnswer != null) {
            rows.add(new ClearFiltersRow());
        }
        rows.addAll(filterQuestionRows);
        return rows;
    }

    @Override
    public int getCount() {
        return getFilterRows().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	return getItem(position).getView(convertView, parent);
    }

    private ProductFiltersListener getEventListener() {
        // With no listener given, a do-nothing one is returned so callers can notify without null
        // checks.
        if (eventListener != null) {
            return eventListener;
        }

        // We're not listening for events from this controller, so return a placeholder method
        return new ProductFiltersListener() {
            public void onFiltersChanged(Set<String> filteredProductIds) {}
            public void onAnswerFilterQuestion(CategoryEntry selectedAnswer) {}
            public void onAnsweredAllFilterQuestions() {}
        };
    }

    private void clearFilters() {
        FilterQuestionRow rootQuestionRow = new FilterQuestionRow(getContext(), productRepo.getProductFilters());
        filterQuestionRows.clear();
        filterQuestionRows.add(rootQuestionRow);
        // Null means no filter, so every product is shown.
        getEventListener().onFiltersChanged(null);
        notifyDataSetChanged();
    }

    class ClearFiltersRow implements FilterRow {
        Button clearFiltersButton;

        @Override
        public View getView(View convertView, ViewGroup parent) {
            // Inflated only on first use by this row instance; clicking it resets the chain to a
            // fresh root question.
            if (clearFiltersButton == null) {
                clearFiltersButton = (Button) LayoutInflater.from(getContext()).inflate(R.layout.list_product_filter_clear, parent, false);
                clearFiltersButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearFilters();
                    }
                });
            }

            return clearFiltersButton;
        }
    }

    class FilterQuestionRow implements FilterRow {
        private final Context ctx;
        private final CategoryEntry question;
        private CategoryEntry selectedAnswer = null;
        private boolean isExpanded = true;

        public FilterQuestionRow(Context ctx, CategoryEntry question) {
            this.ctx = ctx;
            this.question = question;
        }

        private Set<String> getFilteredProductIds() {
            // Before an answer the whole question's products apply; afterwards only those under
            // the chosen answer.
            CategoryEntry categoryEntry = (selectedAnswer == null) ? question : selectedAnswer;
            return categoryEntry.getRecursiveProductIds();
        }

        @Override
        public View getView(View convertView, ViewGroup parent) {
        	// All question rows share view type 0, so a recycled view may come from a different
        	// question, and every child view is rebound below.
        	if (convertView == null) {
                convertView = LayoutInflater.from(ctx).inflate(R.layout.list_product_filter_question, parent, false);
            }

            View questionLayout = convertView.findViewById(R.id.question_layout);
            TextView questionTextView = (TextView) convertView.findViewById(R.id.question_textview);
            LinearLayout answersLayout = (LinearLayout) convertView.findViewById(R.id.answers_layout);
            View selectedAnswerLayout = convertView.findViewById(R.id.selected_answer_preview);
            TextView selectedAnswerTextView = (TextView) convertView.findViewById(R.id.answer_textview);

            // Populate texts
            questionTextView.setText(question.getName());

            // Toggle the views showing the complete list of answers and the currently selected answer
            answersLayout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
            selectedAnswerLayout.setVisibility(isExpanded ? View.GONE : View.VISIBLE);

            // Make the question row clickable if an answer has been given
            if (selectedAnswer != null) {
                questionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isExpanded = !isExpanded;
                        notifyDataSetChanged();
                    }
                });
            } else {
                // A recycled view may still carry the toggle listener from an answered row, so
                // clicking is switched off for unanswered ones.
                questionLayout.setClickable(false);
            }

            // Populate the answers layout or the selected answer layout, depending which is showing
            if (isExpanded) {
                populateAnswerViews(answersLayout);
            } else {
                // selectedAnswer is non-null here. isExpanded only becomes false in
                // handleAnswerSelection after an answer is set, or through the toggle, which
                // exists only for answered rows.
                selectedAnswerTextView.setText(selectedAnswer.getName());
            }

            return convertView;
        }

        private void populateAnswerViews(LinearLayout answersLayout) {
            // Cleared first because the layout may still hold answer views from a recycled row.
            answersLayout.removeAllViews();
            for (final CategoryEntry answer : question.getChildEntries()) {
                View answerLayout = LayoutInflater.from(ctx).inflate(R.layout.list_product_filter_answer, answersLayout, false);
                TextView answerTextView = (TextView) answerLayout.findViewById(R.id.answer_textview);
                ImageView checkmarkImage = (ImageView) answerLayout.findViewById(R.id.checkmark_image);

                // Populate texts
                answerTextView.setText(answer.getName());
                // Reference comparison: the checkmark shows only for the exact entry object that
                // was selected.
                checkmarkImage.setVisibility(answer == selectedAnswer ? View.VISIBLE : View.INVISIBLE);

                // Clicking on an answer must set the selected answer and populate the following layout, if there is any
                answerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleAnswerSelection(answer);
                    }
                });

                answersLayout.addView(answerLayout);
            }
        }

        /**
         * Every answer click goes through here. Re-selecting the current answer keeps the chain as
         * it is but still collapses the row and fires the events again.
         */
        private void handleAnswerSelection(CategoryEntry selection) {
            List<CategoryEntry> followingQuestions = selection.getChildEntries();
            List<String> productCodes = selection.getProductCodes();

            if (selectedAnswer != selection) {
                // Answer has changed, so delete any following questions, and if the selected answer has a following question open it...
                for (int i = filterQuestionRows.size() - 1; i > filterQuestionRows.indexOf(this); i--) {
                    filterQuestionRows.remove(i);
                }

                // Exactly one child means that child is the next question; with several children
                // nothing is appended.
                if (followingQuestions.size() == 1) {
                    FilterQuestionRow followingQuestionLayout = new FilterQuestionRow(getContext(), followingQuestions.get(0));
                    filterQuestionRows.add(followingQuestionLayout);
                } else if (followingQuestions.size() == 0 && productCodes.size() == 0) {
                    Log.e(TAG, "Unexpected category entry (with no following question nor list of products) found in product filters");
                }
            }

            // Set the selected answer, collapse the question, and trigger events on the listener and adapter
            selectedAnswer = selection;
            isExpanded = false;
            // The adapter refreshes before any listener is told.
            notifyDataSetChanged();

            // At most one of these two events fires, and a following question takes precedence
            // over product codes. An answer with several children and no codes fires neither, but
            // onFiltersChanged below always fires.
            if (followingQuestions.size() == 1) {
                getEventListener().onAnswerFilterQuestion(selection);
            } else if (productCodes.size() > 0) {
                getEventListener().onAnsweredAllFilterQuestions();
            }

            getEventListener().onFiltersChanged(getFilteredProductIds());
        }
    }

    /**
     * Common type of the clear row and the question rows, which getItem returns in place of the
     * composite row type.
     */
    interface FilterRow extends FilterProductsCompositeAdapter.FilterProductsRow {
    }
}
