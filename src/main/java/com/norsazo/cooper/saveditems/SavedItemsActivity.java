/*
 * Activity that shows the saved items layout, reports itself as a modal workflow with no analytics
 * name, and hides the saved items entry in the options menu built by its base class.
 */
package com.norsazo.cooper.saveditems;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseActivity;

public class SavedItemsActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_items);
    }

    @Override
    public String getAnalyticsName()
    {
        return null;
    }

    @Override
    public boolean isModalWorkflow()
    {
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        boolean shown = super.onPrepareOptionsMenu(menu);

        MenuItem item = menu.findItem(R.id.menu_saveditems);

        // When the entry exists the menu is forced to show; otherwise the base class's answer is
        // kept.
        if (item != null)
        {
            item.setVisible(false);

            return true;
        }

        return shown;
    }
}
