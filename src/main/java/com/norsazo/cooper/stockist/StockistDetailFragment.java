/*
 * Shows one stockist's name, address, email, website and phone, and turns three buttons into
 * intents that dial, open an external map app or prefill a new contact. The stockist is passed in
 * the argument bundle built by newInstance and read back in onCreate, and later methods use it
 * without a null check. When Google Play services are available it adds a child
 * StockistDetailMapFragment, which calls back displayMap or handleGeocodeFailure. Both callbacks
 * use the progress bar and map frame, which are assigned only in that branch.
 */
package com.norsazo.cooper.stockist;

import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.Telephony;
import com.norsazo.cooper.base.Threading;
import com.norsazo.cooper.infrastructure.GeocodeService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.otto.Bus;

import java.io.IOException;
import java.util.concurrent.Executor;

import javax.inject.Inject;

public class StockistDetailFragment extends BaseFragment implements StockistDetailMapFragment.OnMapReadyListener
{
    @Inject Bus bus;
    @Inject GeocodeService geocoder;
    @Threading.MainThread @Inject Executor mainThreadExecutor;

    /**
     * Null when the fragment was created without arguments; onViewCreated and the click handlers
     * dereference it directly.
     */
    private Stockist stockist;
    private ProgressBar progressBar;
    /**
     * Built lazily by getDialIntent and reused once it is non-null.
     */
    private Intent dialIntent;
    private FrameLayout frame;

    @Override public String getTitle()
    {
        return getString(R.string.title_activity_stockist_detail);
    }

    /**
     * The key must match the one read in onCreate and the one written by
     * StockistDetailMapFragment.createArgsBundle, because both fragments read the stockist back
     * under it.
     */
    public static StockistDetailFragment newInstance(Stockist stockist)
    {
        StockistDetailFragment fragment = new StockistDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("com.norsazo.cooper.STOCKIST", stockist);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null)
        {
            stockist = args.getParcelable("com.norsazo.cooper.STOCKIST");
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_stockist_detail, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        ((TextView)view.findViewById(R.id.textview_stockist_name)).setText(stockist.getName());
        ((TextView)view.findViewById(R.id.textview_stockist_details)).setText(stockist.getFormattedAddress());

        // Blank values, including ones made only of spaces, hide the row instead of showing an
        // empty label. The website below follows the same rule.
        String emailAddress = stockist.getEmailAddress().trim();
        if (emailAddress.length() > 0)
        {
            ((TextView)view.findViewById(R.id.textview_stockist_email)).setText(emailAddress);
        }
        else
        {
            view.findViewById(R.id.textview_stockist_email).setVisibility(View.GONE);
        }

        String website = stockist.getWebsite().trim();
        if (website.length() > 0)
        {
            ((TextView)view.findViewById(R.id.textview_stockist_website)).setText(website);
        }
        else
        {
            view.findViewById(R.id.textview_stockist_website).setVisibility(View.GONE);
        }

        view.findViewById(R.id.button_call_stockist).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialPhoneNumber();
            }
        });

        view.findViewById(R.id.button_find_on_map).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openStockistMap();
            }
        });

        view.findViewById(R.id.button_add_to_contacts).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                addToContacts();
            }
        });

        // With Play services the embedded map is shown once it has loaded. Otherwise the
        // find-on-map button is made visible so the user can reach an external map app instead.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS)
        {
            frame = (FrameLayout)view.findViewById(R.id.mapFrame);

            progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
            // The spinner stays up until the child map fragment reports success or failure through
            // displayMap or handleGeocodeFailure.
            progressBar.setVisibility(View.VISIBLE);

            FragmentManager fm = getChildFragmentManager();
            // On re-creation the child fragment manager restores the map fragment it already
            // holds, so adding another here would put a second map in the frame.
            if (savedInstanceState == null)
            {
                // Add the map fragment only on first creation
                StockistDetailMapFragment mapFragment = new StockistDetailMapFragment();
                mapFragment.setArguments(StockistDetailMapFragment.createArgsBundle(stockist));
                fm.beginTransaction().add(R.id.mapFrame, mapFragment).commit();
            }
        }
        else
        {
            view.findViewById(R.id.button_find_on_map).setVisibility(View.VISIBLE);
        }

        Button callStockistButton = (Button)view.findViewById(R.id.button_call_stockist);
        // getDialIntent returns null when the address phone is null or blank, or when Telephony
        // reports that the device cannot make calls.
        if (getDialIntent() == null)
        {
            // No dial intent available: disable the button
            callStockistButton.setEnabled(false);
        }
        // The label comes from getPhoneNumber, while the dial intent is built from the address
        // phone, so the two are checked separately.
        if (stockist.getPhoneNumber().length() > 0)
        {
            callStockistButton.setText(stockist.getPhoneNumber());
        }
    }

    /**
     * Builds the intent only while none is cached and every condition holds. A null result is
     * therefore recomputed on each call, and a non-null one is reused.
     */
    private Intent getDialIntent()
    {
        if(dialIntent == null
            && stockist.getAddress().getPhone() != null
            && !stockist.getAddress().getPhone().trim().equals("")
            && Telephony.deviceCanMakePhoneCalls(getActivity())) {
            dialIntent = Telephony.getDialIntent(stockist.getAddress().getPhone());
        }
        return dialIntent;
    }

    private void openStockistMap()
    {
        showMap();
    }

    private void dialPhoneNumber()
    {
        startActivity(getDialIntent());
    }

    private void addToContacts()
    {
        // Opens the contacts insert screen prefilled with the name, the formatted address and the
        // phone, with the postal and phone entries tagged as work.
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, stockist.getName());
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, stockist.getFormattedAddress());
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, stockist.getPhoneNumber());
        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);

        startActivity(intent);
    }

    private void showMap()
    {
        Intent intent = createMapIntent();
        startActivity(intent);
    }

    /**
     * For latitude 51.5 and longitude -0.12 this yields geo:51.5,-0.12?q=51.5%2C-0.12&z=17,
     * because Uri.encode escapes only the comma in the query copy.
     */
    private Intent createMapIntent()
    {
        // Use the intent map scheme
        // geo:latitude,longitude?q=latitude,longitude&z=zoom
        Address address = stockist.getAddress();
        String location = String.valueOf(address.getLatitude()) + "," + String.valueOf(address.getLongitude());
        String mapURI = "geo:" + location + "?q=" + Uri.encode(location) + "&z=17";
        return new Intent(Intent.ACTION_VIEW, Uri.parse(mapURI));
    }

    /**
     * Called by the child map fragment once the stockist's coordinates are known. It adds a marker
     * and centres the camera at zoom 14 before revealing the frame, so the map is never shown
     * unpositioned.
     */
    @Override public void displayMap(GoogleMap map)
    {
        progressBar.setVisibility(View.GONE);

        LatLng position = new LatLng(stockist.getAddress().getLatitude(), stockist.getAddress().getLongitude());
        map.addMarker(new MarkerOptions().position(position));

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 14));

        frame.setVisibility(View.VISIBLE);
    }

    @Override public void handleGeocodeFailure(IOException e)
    {
        // The map frame stays hidden, leaving only the details and buttons on screen.
        progressBar.setVisibility(View.GONE);
    }

    @Override public String getAnalyticsName()
    {
        return "StockistDetail";
    }
}
