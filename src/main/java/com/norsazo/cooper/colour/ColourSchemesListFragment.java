/*
 * Lists the colour schemes that coordinate with one base colour, grouped under category titles,
 * and opens a detail fragment when a scheme is tapped. newInstance stores the colour id and an
 * optional header string as arguments. onCreate resolves them through the injected repository, so
 * injection must be complete before onCreate runs. onViewCreated builds
 * CoordinatingColoursListAdapter, which turns the schemes into title, chip and stripe rows once,
 * in its constructor. Each row object supplies its own layout, binding, view type and
 * selectability, and the adapter only delegates to it.
 */
package com.norsazo.cooper.colour;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.colour.Colour;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.colour.ColourScheme;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseListFragment;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.base.Extras;
import com.norsazo.cooper.views.ColourSchemeView;
import com.norsazo.cooper.views.PaintColourView;
import com.norsazo.cooper.views.StripeCardView;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimaps;
import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ColourSchemesListFragment extends BaseListFragment {

	@Override
	public String getTitle() {
        return this.getString(R.string.title_activity_coordinating_colours);
	}
	
	/**
	 * A no-op listener is used while no host listener is present, so onListItemClick can call
	 * colourSchemeListener without a null check.
	 */
	private static final ColourSchemesListFragmentListener DUMMY_LISTENER = new ColourSchemesListFragmentListener() {
		@Override
		public void onColourSchemeSelected(Colour baseColour,
				ColourScheme selectedScheme) {
		}		
	};
	
	@Inject ColourDataRepository colourRepository;
	@Inject DataLocalization dataLocalization;

	private View headerView;
	
	private ColourSchemesListFragmentListener colourSchemeListener = DUMMY_LISTENER;
	
	private CoordinatingColoursListAdapter listAdapter;

	/**
	 * This stays Colour.NONE when the fragment was created without arguments.
	 */
	private Colour baseColour = Colour.NONE;
	
	public interface ColourSchemesListFragmentListener {
		void onColourSchemeSelected(Colour baseColour, ColourScheme selectedScheme);
	}
	
	/**
	 * A null headerString is allowed; onCreate then adds no header row.
	 */
	public static ColourSchemesListFragment newInstance(
			Colour baseColour,
			String headerString) {
		ColourSchemesListFragment fragment = new ColourSchemesListFragment();
		Bundle args = new Bundle();
		// The argument keys must match the ones onCreate reads.
		args.putInt("com.norsazo.cooper.COLOUR_ID", baseColour.getId());
		args.putString("com.norsazo.cooper.HEADER_STRING", headerString);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity becomes the listener only if it implements the interface; otherwise
		// the no-op listener stays.
		if(activity instanceof ColourSchemesListFragmentListener) {
			colourSchemeListener = (ColourSchemesListFragmentListener) activity;
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Resetting the listener drops the reference to the detached activity.
		colourSchemeListener = DUMMY_LISTENER;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if(args != null) {
			// If the id is missing, -1 is passed to the repository.
			baseColour = colourRepository.getColourWithId(args.getInt("com.norsazo.cooper.COLOUR_ID", -1));
			
			String headerString = args.getString("com.norsazo.cooper.HEADER_STRING");
			if(headerString != null) {
				headerView = Extras.getHeaderView(getActivity(), headerString); 
			}
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setDivider(null);
		if (headerView != null) {
			// The header is added before setListAdapter because older ListView versions reject
			// headers added after an adapter is set. A null data object with false makes it
			// non-selectable, and it shifts list positions by one.
			getListView().addHeaderView(headerView, null, false);
		}
		// A new adapter, with its rows read afresh from the repository, is built each time the
		// view is recreated.
		listAdapter = new CoordinatingColoursListAdapter(getActivity(), colourRepository, dataLocalization, baseColour);
		setListAdapter(listAdapter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the adapter releases its reference to the activity context once the view is
		// gone.
		setListAdapter(null);
	}
	
	/**
	 * The row list is built once in the constructor and never changes afterwards, so the adapter
	 * never calls notifyDataSetChanged.
	 */
	static class CoordinatingColoursListAdapter extends BaseAdapter {
		
		/**
		 * The view types must fall in the range 0 to getViewTypeCount() - 1, here 0 to 2.
		 */
		public static final int TITLE_LIST_ITEM = 0;
		public static final int CHIP_LIST_ITEM = 1;
		public static final int STRIPE_LIST_ITEM = 2;
		
		private final ColourDataRepository colourRepository;
		private final Colour baseColour;
		private final DataLocalization dataLocalization;
		private List<CoordinatingColoursListItem> coordinatingColoursItems;
		
		private Context ctx;

		public CoordinatingColoursListAdapter(Context ctx, ColourDataRepository colourRepository, DataLocalization dataLocalization, Colour baseColour) {
			this.ctx = ctx;
			this.colourRepository = colourRepository;
			this.dataLocalization = dataLocalization;
			this.baseColour = baseColour;
			
			// This call must come after the fields are set, because it reads colourRepository and
			// the row constructors read ctx in their field initializers.
			createCoordinatingColoursItems();
		}

		/**
		 * A scheme type other than HAND_PICKED or STRIPE_CARD throws AssertionError while the
		 * adapter is being built.
		 */
		private CoordinatingColoursListItem itemForScheme(ColourScheme scheme) {
			switch(scheme.getSchemeType()) {
			case HAND_PICKED:
				return new CoordinatingColourChipsItem(scheme);
			case STRIPE_CARD:
				return new CoordinatingColourStripesItem(scheme);
			}
			throw new AssertionError("Unhandled scheme type: " + scheme.getSchemeType());
		}

		private void createCoordinatingColoursItems() {
			
			// Multimaps.index groups the schemes by category, keeping keys in first-seen order and
			// values in repository order. For example, schemes A(cat X), B(cat Y), C(cat X) become
			// the rows title X, A, C, title Y, B.
			ListMultimap<String, ColourScheme> categories = Multimaps.index(
					colourRepository.getSchemesForColourId(baseColour.getId()),
					new Function<ColourScheme, String>() {
				@Override
				public String apply(ColourScheme scheme) {
					return scheme.getSchemeCategory();
				}				
			});
			
			List<CoordinatingColoursListItem> items = Lists.newArrayList();
			
			for(String category : categories.keySet()) {
				// Categories with no colour schemes shouldn't be shown to the user.
				List<ColourScheme> schemesInCategory = categories.get(category);
				if(schemesInCategory.size() > 0) {
					// Category titles are localized through the same key-value array as scheme
					// names.
					items.add(new CategoryTitleItem(dataLocalization.localizedValue(category, R.array.keyvalue_customSchemeNames)));

					for(ColourScheme scheme : schemesInCategory) {
						items.add(itemForScheme(scheme));
					}						
				}
			}
			
			coordinatingColoursItems = items;
		}
		
		@Override
		public int getViewTypeCount() {
		    // The count matches the three view-type constants above.
		    return 3;
		}
		
		@Override
		public int getItemViewType(int position) {
		    return getItem(position).getItemViewType();
		}

		@Override
		public int getCount() {
			return coordinatingColoursItems.size();
		}

		@Override
		public CoordinatingColoursListItem getItem(int position) {
			return coordinatingColoursItems.get(position);
		}
		
		@Override
		public boolean isEnabled(int position) {
			return getItem(position).isSelectable();
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Category titles are not selectable, so not all items are enabled
			return false;
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions and hasStableIds is false, so ids carry no identity across
			// rebuilds.
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ListView passes in only a convertView of the same view type, so each row's
			// onBindView can cast the children it finds.
			return getItem(position).getView(convertView, parent, ctx);
		}

		/**
		 * Inflation happens only when no recycled view is supplied, but binding happens on every
		 * call. Subclasses must therefore clear any child views a previous row added.
		 */
		abstract static class CoordinatingColoursListItem {

			public final View getView(View view, ViewGroup viewGroup, Context ctx) {
				if(view == null) {
					view = onCreateView(viewGroup, ctx);
				}
				onBindView(view);
				return view;
			}
			
	        public abstract int getItemViewType();

			protected View onCreateView(ViewGroup viewGroup, Context ctx) {
				LayoutInflater inflater = LayoutInflater.from(ctx);
				// Passing false for attachToRoot applies the parent's layout params without adding
				// the view, and ListView adds it itself.
				View view = inflater.inflate(getLayoutId(), viewGroup, false);
				return view;
			}
			
			protected abstract int getLayoutId();

			protected abstract void onBindView(View view);
			
			public abstract ColourScheme getModelObject();

			public abstract boolean isSelectable();
		}

		/**
		 * This is a non-static inner class because binding needs the adapter's ctx,
		 * dataLocalization and colourRepository.
		 */
		private class CoordinatingColourChipsItem extends CoordinatingColoursListItem {
			
			private final ColourScheme scheme;
			
			private final int minimumColourChipHeight = ctx.getResources().getDimensionPixelSize(R.dimen.coord_colours_minimum_colour_chip_height);
			
			public CoordinatingColourChipsItem(ColourScheme scheme) {
				this.scheme = scheme;
			}
			
			@Override
			protected int getLayoutId() {
				return R.layout.list_coordinating_colours_item;
			}

			@Override
			public ColourScheme getModelObject() {
				return scheme;
			}

			@Override
			protected void onBindView(View view) {
				String name = dataLocalization.localizedValue(scheme.getName(), R.array.keyvalue_customSchemeNames);

				TextView nameText = (TextView) view.findViewById(R.id.name);
				nameText.setText(name);
				nameText.setVisibility(name != null && name.length() > 0 ? View.VISIBLE : View.GONE);

				ColourSchemeView schemeView = (ColourSchemeView) view.findViewById(R.id.chips);
				// A recycled row still holds the previous scheme's chips, so they are removed
				// before new ones are added.
				schemeView.removeAllViews();

				// Width 0 with weight 1 gives each chip an equal share of the row; with four
				// colours, each takes a quarter. The single params object is shared by all chips.
				ViewGroup.LayoutParams schemeLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
				((LinearLayout.LayoutParams) schemeLayoutParams).weight = 1;

				// Colours will be laid horizontally within the row
				for(int colourId : scheme.getCoordinatingColourIdsByRow()) {
					PaintColourView chip = new PaintColourView(view.getContext(), null);
					chip.setMinimumHeight(minimumColourChipHeight);
					chip.setSize(PaintColourView.ChipSize.MEDIUM);
					chip.setColour(dataLocalization, colourRepository.getColourWithId(colourId));
					schemeView.addView(chip, schemeLayoutParams);
				}
			}

	        @Override
	        public int getItemViewType() {
	            return CoordinatingColoursListAdapter.CHIP_LIST_ITEM;
	        }

			@Override
			public boolean isSelectable() {
				return true;
			}
		}
		
		private class CoordinatingColourStripesItem extends CoordinatingColoursListItem {
			
			private final ColourScheme scheme;
			
			private final int stripeCardWidth = ctx.getResources().getDimensionPixelSize(R.dimen.coord_colours_stripe_card_width);
			
			public CoordinatingColourStripesItem(ColourScheme scheme) {
				this.scheme = scheme;
			}
			
			@Override
			protected int getLayoutId() {
				return R.layout.list_coordinating_stripes_item;
			}

			@Override
			public ColourScheme getModelObject() {
				return scheme;
			}

			@Override
			protected void onBindView(View view) {
				TextView nameText = (TextView) view.findViewById(R.id.name);
				nameText.setText(dataLocalization.localizedValue(scheme.getName(), R.array.keyvalue_customSchemeNames));
				
				LinearLayout stripesView = (LinearLayout) view.findViewById(R.id.stripes);
				// This clears stripes left from the recycled row's previous scheme.
				stripesView.removeAllViews();
				
				ViewGroup.LayoutParams stripeLayoutParams = new LinearLayout.LayoutParams(
						stripeCardWidth, LinearLayout.LayoutParams.MATCH_PARENT);
				((LinearLayout.LayoutParams)stripeLayoutParams).setMargins(5, 0, 5, 0);
				
				// Each inner list becomes one StripeCardView, whose colours are looked up by id in
				// order.
				for(List<Integer> stripeColourIds : scheme.getCoordinatingColourIdsByStripe()) {
					StripeCardView stripe = new StripeCardView(view.getContext());
					List<Colour> stripeColours = new ArrayList<Colour>();
					for(Integer id : stripeColourIds) {
						stripeColours.add(colourRepository.getColourWithId(id));
					}
					stripe.setColours(dataLocalization, stripeColours);
					stripesView.addView(stripe, stripeLayoutParams);
				}
			}
			
	        @Override
	        public int getItemViewType() {
	            return CoordinatingColoursListAdapter.STRIPE_LIST_ITEM;
	        }

			@Override
			public boolean isSelectable() {
				return true;
			}
		}
		
		/**
		 * This class is static because a title needs no adapter state.
		 */
		private static class CategoryTitleItem extends CoordinatingColoursListItem {
			private final String title;
			
			public CategoryTitleItem(String title) {
				this.title = title;
			}

			@Override
			protected int getLayoutId() {
				return R.layout.list_section_header;
			}

			@Override
			protected void onBindView(View view) {
				((TextView)view.findViewById(android.R.id.title)).setText(title);
			}

			@Override
			public int getItemViewType() {
				return CoordinatingColoursListAdapter.TITLE_LIST_ITEM;
			}

			@Override
			public ColourScheme getModelObject() {
				// There is no model object for a category item
				return null;
			}

			@Override
			public boolean isSelectable() {
				return false;
			}
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// getItemAtPosition takes the header row into account, so a position is never used
		// directly as an adapter index.
		Object clickedItem = getListView().getItemAtPosition(position);
		CoordinatingColoursListAdapter.CoordinatingColoursListItem listItem = (CoordinatingColoursListAdapter.CoordinatingColoursListItem) clickedItem;
		Object modelObj = listItem.getModelObject();
		
		// A null model object fails the instanceof test, so a click that reached a category title
		// would throw IllegalStateException. Titles are disabled through isEnabled and normally
		// never reach here.
		Preconditions.checkState(modelObj instanceof ColourScheme,
				"Only colour schemes should be clickable in the list");
		
		ColourScheme scheme = (ColourScheme) modelObj;
		
		if(scheme != null) {
			// Notify the listener of the selected scheme
			colourSchemeListener.onColourSchemeSelected(baseColour, scheme);
			
			// And transition to an appropriate colour scheme detail fragment.
			Fragment transitionToFragment = null;

			// HAND_PICKED schemes go to ColourSchemeDetailFragment with the row colour ids as an
			// int array, and STRIPE_CARD schemes go to StripeSchemeFragment with the base colour
			// id and the stripe id lists.
			switch(scheme.getSchemeType()) {
			case HAND_PICKED:
				int[] args = Ints.toArray(scheme.getCoordinatingColourIdsByRow());
				transitionToFragment = new ColourSchemeDetailFragment();
				transitionToFragment.setArguments(ColourSchemeDetailFragment.createSchemeArgsBundle(args));
 				break;
			case STRIPE_CARD:
				List<List<Integer>> subArgs = scheme.getCoordinatingColourIdsByStripe();
				transitionToFragment = StripeSchemeFragment.newInstance(baseColour.getId(), subArgs);
				break;
			}

			// No transition happens if the scheme type matches neither case.
			if(transitionToFragment != null) {
				// listener is a field inherited from the parent class, separate from
				// colourSchemeListener.
				listener.transitionToFragment(transitionToFragment);
			}
		}
	}
	
	@Override
	public String getAnalyticsName() {
		return null;
	}
}
