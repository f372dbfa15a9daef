/*
 * Shows one level of the product category tree in a list and drills down on tap. onCreate reads a
 * category id from the arguments and looks the entry up in the injected ProductRepository.
 * onViewCreated wraps that entry in a ProductCategoryListAdapter. A tapped category with
 * sub-categories opens another instance of this fragment for that category, while a leaf opens a
 * ProductGridFragment by category name, both through the listener's transitionToFragment.
 */
package com.norsazo.cooper.product;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.product.CategoryEntry;
import com.norsazo.product.ProductRepository;

import javax.inject.Inject;

public class ProductCategoryListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = ProductCategoryListFragment.class.getSimpleName();

    @Inject
    ProductRepository productRepo;

    private CategoryEntry categoryRoot;

    @Override
    public String getTitle() {
        String title;
        // Top-level categories and entries without a name use the fixed title string; other
        // categories show their own name. This relies on categoryRoot having been set in onCreate.
        if (categoryRoot.isTopLevelCategory() || categoryRoot.getName() == null) {
            title = getString(R.string.title_activity_product_category_list);
        } else {
            title = categoryRoot.getName();
        }

        return title;
    }

    @Override
    public String getAnalyticsName() {
        return "ProductCategoryList";
    }

    /**
     * Private, so new instances for deeper levels come only from onItemClick. The category id
     * travels in the arguments bundle, which the fragment framework keeps across recreation.
     */
    private static ProductCategoryListFragment newInstance(String categoryId) {
        ProductCategoryListFragment answer = new ProductCategoryListFragment();

        Bundle args = new Bundle();
        args.putString("com.norsazo.cooper.CATEGORY", categoryId);
        answer.setArguments(args);

        return answer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // With no arguments the id stays null and is passed to getCategoryById as it is.
        String categoryId = null;
        if (bundle != null) {
            categoryId = bundle.getString("com.norsazo.cooper.CATEGORY");
        }

        categoryRoot = productRepo.getCategoryById(categoryId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_product_category, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView categoryListView = (ListView) view.findViewById(R.id.list_view);
        categoryListView.setAdapter(new ProductCategoryListAdapter(getActivity(), categoryRoot));
        categoryListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header and footer rows report disabled, so ListView delivers clicks only on category
        // rows, and getCategoryEntry returns an entry here.
        ProductCategoryListAdapter adapter = (ProductCategoryListAdapter)parent.getAdapter();

        CategoryEntry selectedCategoryEntry = adapter.getCategoryEntry(position);

        BaseFragment nextScreen;
        // Sub-categories take precedence. For a category that holds both, the code only logs a
        // warning, and its own products are not shown.
        if (selectedCategoryEntry.hasSubCategories()) {
            if (selectedCategoryEntry.hasProducts()) {
                Log.w(TAG, "Category '" + selectedCategoryEntry.getName() +
                        "' contains both products and sub-categories - the products will not be displayed.");
            }

            nextScreen = newInstance(selectedCategoryEntry.getUniqueID());
        } else {
            nextScreen = ProductGridFragment.newInstance(selectedCategoryEntry.getName(), false);
        }

        listener.transitionToFragment(nextScreen);
    }
}
