/*
 * Shows the confirmation screen after an order, displaying the order ID passed in its arguments
 * and emptying the injected ShoppingBasket when its view is created. Callers build those arguments
 * with createArgsBundle, and the Done button posts an OrderCompleteFinishedEvent on the Otto bus.
 */
package com.norsazo.cooper.ordertesters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseFragment;
import com.squareup.otto.Bus;

import javax.inject.Inject;

public class OrderCompleteFragment extends BaseFragment implements View.OnClickListener
{
    public class OrderCompleteFinishedEvent
    {
    }

    private static final String ORDER_ID_ARG = "Order ID";

    @Inject Bus bus;
    @Inject ShoppingBasket basket;

    /**
     * Pairs with onViewCreated, which reads the ID back under the same ORDER_ID_ARG key.
     */
    public static Bundle createArgsBundle( String orderId )
    {
        Bundle arguments = new Bundle();
        arguments.putString( ORDER_ID_ARG, orderId );
        return arguments;
    }

    @Override
    public String getTitle()
    {
        return getString( R.string.title_testers_complete );
    }

    @Override
    public String getAnalyticsName()
    {
        return "OrderComplete";
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        return inflater.inflate( R.layout.fragment_testers_complete, container, false );
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );
        view.findViewById( R.id.button_testers_order_done ).setOnClickListener( this );

        TextView orderNumberView = (TextView) view.findViewById( R.id.text_order_number );
        // The arguments must be set and must hold a non-null ID under this key; an empty ID leaves
        // the text view as the layout defines it.
        String orderId = getArguments().getString(ORDER_ID_ARG);
        if(orderId.length() > 0) {
            orderNumberView.setText( orderId );
        }

        // Runs each time the view is created, not only the first time.
        basket.removeAllItems();
    }

    @Override
    public void onClick( View v )
    {
        if ( v.getId() == R.id.button_testers_order_done )
        {
            // The event carries no data; subscribers only learn that Done was pressed.
            bus.post( new OrderCompleteFinishedEvent() );
        }
    }
}
