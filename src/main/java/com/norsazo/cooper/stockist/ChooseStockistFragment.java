/*
 * Shows a list of stockists sorted nearest-first from a search location, and hands a tapped
 * stockist either to the hosting activity's listener or, when the activity is not a listener, to a
 * newly opened detail fragment. Stockists and location arrive through newInstance arguments or
 * updateStockists, are written out in onSaveInstanceState and read back in onCreate. Each call to
 * setListAdapter sorts the current list in place and builds a fresh StockistListAdapter. The
 * adapter wraps each stockist in a StockistItem that inflates and binds its own row, including a
 * distance rounded up in the units named by a string resource.
 */
package com.norsazo.cooper.stockist;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseListFragment;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChooseStockistFragment extends BaseListFragment implements SelectStockistFragment {

	private ArrayList<Stockist> stockists;
	private GeoLocation searchLocation;
	private StockistListAdapter listAdapter;
	/**
	 * Starts as the no-op listener so callbacks never need a null check; onListItemClick compares
	 * against it by identity to decide whether to open the detail view itself.
	 */
	private ChooseStockistFragmentListener stockistFragmentListener = DUMMY_LISTENER;

	/**
	 * The same keys are used for the creation arguments and the saved state, so onCreate can read
	 * either bundle the same way.
	 */
	private static final String STOCKISTS_ARRAY_EXTRA = "com.norsazo.cooper.STOCKISTS_ARRAY";
	private static final String SEARCH_LOCATION_EXTRA = "com.norsazo.cooper.SEARCH_LOCATION";

	/**
	 * Simple interface for callbacks
	 */
	public interface ChooseStockistFragmentListener {
		public void stockistSelected(Stockist stockist);
	}

	/**
	 * A dummy implementation of the callback interface
	 */
	private static final ChooseStockistFragmentListener DUMMY_LISTENER = new ChooseStockistFragmentListener() {

		@Override
		public void stockistSelected(Stockist stockist) {
		}
	};

	@Override
	public String getTitle() {
		return getString(R.string.title_activity_choose_stockist);
	}

	/**
	 * Create a new instance of this fragment with the given stockists and search location
	 */
	public static ChooseStockistFragment newInstance(ArrayList<Stockist> stockists, GeoLocation searchLocation) {
		// The stockists and location travel in the arguments bundle, so the fragment can be
		// recreated by the system without custom constructor arguments.
		ChooseStockistFragment fragment = new ChooseStockistFragment();

		Bundle args = new Bundle();
		args.putParcelableArrayList(STOCKISTS_ARRAY_EXTRA, stockists);
		args.putParcelable(SEARCH_LOCATION_EXTRA, searchLocation);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof ChooseStockistFragmentListener) {
			// Only an activity implementing the listener takes over selections; any other host
			// leaves the dummy in place.
			stockistFragmentListener = (ChooseStockistFragmentListener) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Reset on detach so a detached fragment keeps no reference to the old activity and falls
		// back to opening the detail view.
		stockistFragmentListener = DUMMY_LISTENER;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state wins over the arguments because it holds any list later supplied through
		// updateStockists.
		Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
		if (args != null) {
			stockists = args.getParcelableArrayList(STOCKISTS_ARRAY_EXTRA);
			searchLocation = args.getParcelable(SEARCH_LOCATION_EXTRA);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		return inflater.inflate(R.layout.fragment_choose_stockist, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The adapter is built here rather than in onCreate because it needs getActivity() to
		// inflate rows.
		setListAdapter();
	}

	private void setListAdapter() {
		// Sorting needs both values; without a location the list keeps its incoming order.
		if (stockists != null && searchLocation != null) {
			// Sort before passing to adapter so that items arrive in nearest first order...
			Collections.sort(stockists, new StockistDistanceComparator(searchLocation));
		}

		listAdapter = new StockistListAdapter(getActivity(), stockists, searchLocation);
		setListAdapter(listAdapter);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelableArrayList(STOCKISTS_ARRAY_EXTRA, stockists);
		outState.putParcelable(SEARCH_LOCATION_EXTRA, searchLocation);
	}

	/**
	 * Notify app if user clicks on an item in the list
	 */
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		super.onListItemClick(lv, v, position, id);

		// Any row that is not a StockistItem is ignored below.
		Object listItem = lv.getItemAtPosition(position);

		if (listItem instanceof StockistListAdapter.StockistItem) {
			// Notify listeners that we've selected a stockist
			Stockist stockistSelected = ((StockistListAdapter.StockistItem) listItem).getStockist();

			// The analytics event is recorded before the listener is called, whichever path
			// handles the selection.
			getAnalytics().trackEvent(
					Analytics.EventCategory.VIEW_ITEM,
					"Store",
					Analytics.getLabelForStockist(stockistSelected));

			stockistFragmentListener.stockistSelected(stockistSelected);

			// Transition to the StockistDetailFragment with the newly selected stockist data, unless
			// the hosting activity took the selection (it has no fragment listener).
			if (stockistFragmentListener == DUMMY_LISTENER) {
				StockistDetailFragment detailFragment = StockistDetailFragment.newInstance(stockistSelected);
				listener.transitionToFragment(detailFragment);
			}
		}
	}

	/**
	 * Update the fragment's stockist information
	 * @param stockists - the updated array list of stockists...
	 */
	@Override
	public void updateStockists(ArrayList<Stockist> stockists, GeoLocation searchLocation, boolean showList) {
		// Copied into a new list so the in-place sort in setListAdapter never reorders the
		// caller's list.
		this.stockists = Lists.newArrayList(stockists);
		this.searchLocation = searchLocation;
		setListAdapter();
	}

	private static class StockistListAdapter extends BaseAdapter {
		private final Context ctx;
		private GeoLocation searchLocation;
		private List<StockistItem> stockistItems;
		private List<Stockist> stockists;

		/**
		 * Construct StockistListAdapter, binding given stockists to a list
		 *
		 * @param context      - the context we're running in
		 * @param stockists    - the array list of stockist items that we wish to bind
		 * @param searchLocation - the search location to calculate distance
		 */
		public StockistListAdapter(Context context, List<Stockist> stockists, GeoLocation searchLocation) {
			ctx = context;
			this.stockists = stockists;
			this.searchLocation = searchLocation;
			createItems();
		}

		/**
		 * Items mirror the stockist order at construction; later changes need a new adapter, which
		 * is why setListAdapter always builds one.
		 */
		private void createItems() {
			List<StockistItem> stockistItemsList = Lists.newArrayList();

			for (Stockist stockist : stockists) {
				stockistItemsList.add(new StockistItem(stockist));
			}

			stockistItems = stockistItemsList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getItem(position).getView(convertView, parent);
		}


		@Override
		public long getItemId(int position) {
			// Ids are just positions, matching hasStableIds returning false.
			return position;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		public class StockistItem {
			private final Stockist stockist;

			public StockistItem(Stockist stockist) {
				this.stockist = stockist;
			}

			/**
			 * A recycled convertView is reused instead of inflating, but it is always rebound
			 * because it still shows the previous stockist's text.
			 */
			public final View getView(View convertView, ViewGroup parent) {
				View view;
				if (convertView == null) {
					view = onCreateView(parent);
				} else {
					view = convertView;
				}
				onBindView(view);
				return view;
			}

			protected View onCreateView(ViewGroup parent) {
				return LayoutInflater.from(ctx).inflate(R.layout.list_stockist_item, parent, false);
			}

			public Stockist getStockist() {
				return stockist;
			}

			protected void onBindView(View view) {
				TextView name = (TextView) view.findViewById(R.id.stockist_name);
				TextView distance = (TextView) view.findViewById(R.id.stockist_distance);
				TextView address = (TextView) view.findViewById(R.id.stockist_address);
				// Distance is shown only when there is a search location and the stockist has both
				// coordinates; otherwise the text is cleared so a recycled row keeps no stale
				// distance.
				if (searchLocation != null && stockist.getAddress().hasLatitude() && stockist.getAddress().hasLongitude()) {
					// The resource value must match a configuration value exactly, or
					// fromConfigurationValue throws.
					StockistListAdapter.DistanceUnits distanceUnits = StockistListAdapter.DistanceUnits.fromConfigurationValue(ctx.getString(R.string.stockistDistanceUnits));

					double distanceInMetres = stockist.getDistanceFromLatitudeLongitude(searchLocation.getLatitude(), searchLocation.getLongitude());
					// Distances are rounded up: 2500 m in kilometres is 2.5, shown as 3; 500 m in
					// miles is about 0.31, shown as 1.
					double distanceInUnits = Math.ceil(distanceInMetres / distanceUnits.getMetresPerUnit());
					String unitString = "";
					switch (distanceUnits) {
						case MILES:
							// Singular only for exactly 1, e.g. the 500 m case above gives "1
							// mile"; 2 or more gives "miles".
							unitString = distanceInUnits == 1 ? "mile" : "miles";
							break;
						case KILOMETRES:
							unitString = "km";
							break;
					}

					// "%1.0f" prints no decimals (the value is already whole), e.g. "3 km", which
					// is inserted into the format resource and wrapped in parentheses.
					distance.setText("(" + ctx.getString(R.string.title_stockists_detail_distance_format, String.format("%1.0f %s", distanceInUnits, unitString)) + ")");
				} else {
					distance.setText("");
				}
				name.setText(stockist.getName());
				address.setText(stockist.getFormattedAddressOnOneLine());
			}
		}

		@Override
		public StockistItem getItem(int position) {
			return stockistItems.get(position);
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public int getCount() {
			return stockistItems.size();
		}


		/**
		 * Enum for our distance units
		 */
		public static enum DistanceUnits {
			/**
			 * Each constant pairs its configuration string with the metres in one unit, used as
			 * the divisor in onBindView.
			 */
			MILES("miles", 1609.344f),
			KILOMETRES("kilometres", 1000f);

			private String configValue;
			private float metresPerUnit;

			private DistanceUnits(String configValue, float metresPerUnit) {
				this.configValue = configValue;
				this.metresPerUnit = metresPerUnit;
			}

			/**
			 * Matches by case-sensitive equals over all constants; a null or unmatched value
			 * throws rather than returning null.
			 */
			public static DistanceUnits fromConfigurationValue(String configValue) {
				DistanceUnits returnValue = null;
				if (configValue != null) {
					for (DistanceUnits type : DistanceUnits.values()) {
						if (type.getConfigurationValue().equals(configValue)) {
							returnValue = type;
							break;
						}
					}
				} else {
					returnValue = null;
				}
				if (returnValue == null) {
					throw new RuntimeException("Not a recognised value for distance units");
				}
				return returnValue;
			}

			public String getConfigurationValue() {
				return configValue;
			}

			public float getMetresPerUnit() {
				return metresPerUnit;
			}
		}
	}

	/**
	 * A Comparator implementation that we will use to sort our stockist items by distance from the search location
	 */
	private class StockistDistanceComparator implements Comparator<Stockist> {
		private GeoLocation searchLocation;

		public StockistDistanceComparator(GeoLocation searchLocation) {
			this.searchLocation = searchLocation;
		}

		/**
		 * Orders by ascending distance so the nearest stockist comes first; comparing doubles
		 * directly avoids truncation that subtracting and casting to int would cause.
		 */
		@Override
		public int compare(Stockist o1, Stockist o2) {
			double distance1 = o1.getDistanceFromLatitudeLongitude(searchLocation.getLatitude(), searchLocation.getLongitude());
			double distance2 = o2.getDistanceFromLatitudeLongitude(searchLocation.getLatitude(), searchLocation.getLongitude());

			// Equal distances return 0, and Collections.sort is stable, so tied stockists keep
			// their previous relative order.
			return (distance1 > distance2) ? 1 : (distance1 < distance2) ? -1 : 0;
		}
	}

	@Override
	public String getAnalyticsName() {
		// Fixed name identifying this screen to analytics.
		return "ChooseStockistList";
	}
}
