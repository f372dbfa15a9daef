/*
 * Collects a tester's name, email and postal address in eight text fields, either typed in or
 * imported from a picked contact, and posts it on the injected Otto bus as a
 * DeliveryDetailsFinishedEvent. onCreateView must run first: it finds the views, wires the buttons
 * and attaches one shared InputTextWatcher that re-checks every field after each edit. The contact
 * picker is started with startActivityForResult, and its result comes back through
 * onActivityResult to processContactDetails, which fills the fields from the contact's data rows
 * and re-validates. The Next button is enabled only while all eight fields are non-empty, and
 * onClick checks that again before building the DeliveryAddress.
 */
package com.norsazo.cooper.ordertesters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.infrastructure.ordertesters.DeliveryAddress;
import com.squareup.otto.Bus;

import javax.inject.Inject;

public class DeliveryDetailsFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Posted on the bus when Next is pressed with valid input, carrying the filled DeliveryAddress
     * to subscribers; as a non-static inner class each instance also holds a reference to the
     * fragment that made it.
     */
    public class DeliveryDetailsFinishedEvent
    {
        private DeliveryAddress address;

        public DeliveryDetailsFinishedEvent( DeliveryAddress address )
        {
            this.address = address;
        }

        public DeliveryAddress getDeliveryAddress()
        {
            return address;
        }
    }

    private static final String TAG = "DeliveryDetailsFragment";
    /**
     * Request code for the contact picker; onActivityResult ignores results carrying any other
     * code.
     */
    private static final int REQUEST_CONTACT_DETAILS = 42;

    /**
     * Filled by the inject adapter's injectMembers; it must be set before a valid Next click posts
     * the event.
     */
    @Inject Bus bus;
    private EditText titleText;
    private EditText firstNameText;
    private EditText lastNameText;
    private EditText emailText;
    private EditText streetText;
    private EditText townText;
    private EditText countyText;
    private EditText postcodeText;
    private Button nextButton;

    @Override
    public String getTitle()
    {
        return getString( R.string.title_testers_delivery_details );
    }

    @Override
    public String getAnalyticsName()
    {
        return "DeliveryAddress";
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View view = inflater.inflate( R.layout.fragment_delivery_details, container, false );

        // Without READ_CONTACTS the data query in processContactDetails could not run, so the
        // picker button is hidden instead of being wired.
        int granted = getActivity().checkCallingOrSelfPermission( Manifest.permission.READ_CONTACTS );
        View chooseFromContactsButton = view.findViewById( R.id.button_choose_from_contacts );
        if ( granted == PackageManager.PERMISSION_GRANTED )
        {
            chooseFromContactsButton.setOnClickListener( this );
        }
        else
        {
            Log.w( TAG, "Permission 'android.permission.READ_CONTACTS' is not granted on the app - 'Choose From Contacts' button removed" );
            chooseFromContactsButton.setVisibility( View.GONE );
        }

        nextButton = (Button) view.findViewById( R.id.button_testers_delivery_details_next );
        nextButton.setOnClickListener( this );

        titleText = (EditText) view.findViewById( R.id.editText_title );
        firstNameText = (EditText) view.findViewById( R.id.editText_first_name );
        lastNameText = (EditText) view.findViewById( R.id.editText_last_name );

        emailText = (EditText) view.findViewById( R.id.editText_email );

        streetText = (EditText) view.findViewById( R.id.editText_street );
        townText = (EditText) view.findViewById( R.id.editText_town );
        countyText = (EditText) view.findViewById( R.id.editText_county );
        postcodeText = (EditText) view.findViewById( R.id.editText_postcode );

        // One watcher serves all eight fields because it ignores which field changed and re-checks
        // the whole form.
        InputTextWatcher inputTextWatcher = new InputTextWatcher();
        titleText.addTextChangedListener( inputTextWatcher );
        firstNameText.addTextChangedListener( inputTextWatcher );
        lastNameText.addTextChangedListener( inputTextWatcher );
        emailText.addTextChangedListener( inputTextWatcher );
        streetText.addTextChangedListener( inputTextWatcher );
        townText.addTextChangedListener( inputTextWatcher );
        countyText.addTextChangedListener( inputTextWatcher );
        postcodeText.addTextChangedListener( inputTextWatcher );

        return view;
    }

    @Override
    public void onClick( View view )
    {
        // The soft keyboard is hidden before either button's action runs.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService( Context.INPUT_METHOD_SERVICE );
        imm.hideSoftInputFromWindow( getView().getWindowToken(), 0 );

        if ( view.getId() == R.id.button_choose_from_contacts )
        {
            Intent intent = new Intent( Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI );
            startActivityForResult( intent, REQUEST_CONTACT_DETAILS );
        }
        else if ( view.getId() == R.id.button_testers_delivery_details_next )
        {
            // Checked here as well as through the button's enabled state, so this method never
            // posts the event while a field is empty.
            if ( inputFieldsAreValid() )
            {
                DeliveryAddress address = new DeliveryAddress();
                address.title = titleText.getText().toString();
                address.firstName = firstNameText.getText().toString();
                address.lastName = lastNameText.getText().toString();
                address.email = emailText.getText().toString();
                address.street = streetText.getText().toString();
                address.town = townText.getText().toString();
                address.county = countyText.getText().toString();
                address.postcode = postcodeText.getText().toString();

                // Otto delivers the event to subscribers registered on the same bus; the fragment
                // does nothing further itself.
                bus.post( new DeliveryDetailsFinishedEvent( address ) );
            }
        }
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Only a successful pick for this request, with a non-null Intent and URI, is processed; a
        // cancelled picker leaves the fields unchanged.
        if ( requestCode == REQUEST_CONTACT_DETAILS && resultCode == Activity.RESULT_OK && data != null )
        {
            Uri contactData = data.getData();
            if ( contactData != null )
            {
                processContactDetails( contactData );
            }
        }
    }

    private void processContactDetails( Uri contactData )
    {
        // The picked contact URI ends in the contact's ID, e.g. a URI ending in /7 gives "7",
        // which is bound to the CONTACT_ID placeholder so every data row of that contact is
        // returned.
        String contactId = contactData.getLastPathSegment();

        Cursor cursor = getActivity().getContentResolver().query( ContactsContract.Data.CONTENT_URI,
                getProjection(),
                ContactsContract.Data.CONTACT_ID + "=?",
                new String[]{ contactId },
                null );

        // query may return null; then no field changes, but validateInput still runs below.
        if ( cursor != null )
        {
            try
            {
                Boolean emailHasBeenSet = false;
                Boolean addressHasBeenSet = false;

                while ( cursor.moveToNext() )
                {
                    // Column indices follow the order of getProjection: 0 is MIMETYPE, 1
                    // IS_PRIMARY, 2 to 4 the name parts, 5 the email, 6 to 9 the postal parts.
                    // Each row holds one kind of data, chosen here by its MIME type; other kinds
                    // match no case and are skipped.
                    String type = cursor.getString( 0 );
                    switch ( type )
                    {
                        case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                            // Name rows are written without any check, so if a contact has
                            // several, the last one read wins.
                            titleText.setText( cursor.getString( 2 ) );
                            firstNameText.setText( cursor.getString( 3 ) );
                            lastNameText.setText( cursor.getString( 4 ) );
                            break;

                        case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                            // The flag holds the IS_PRIMARY value of the previous email row, so a
                            // row is written unless the one before it was primary. E.g. rows
                            // plain, primary, plain: the first is written, the second overwrites
                            // it, the third is skipped, leaving the primary address.
                            if ( !emailHasBeenSet )
                            {
                                emailText.setText( cursor.getString( 5 ) );
                            }

                            emailHasBeenSet = cursor.getInt( 1 ) != 0;

                            break;

                        case ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE:
                            // The same rule as for email, applied to all four address fields
                            // together, so street, town, county and postcode come from one row.
                            if ( !addressHasBeenSet )
                            {
                                streetText.setText( cursor.getString( 6 ) );
                                townText.setText( cursor.getString( 7 ) );
                                countyText.setText( cursor.getString( 8 ) );
                                postcodeText.setText( cursor.getString( 9 ) );
                            }

                            addressHasBeenSet = cursor.getInt( 1 ) != 0;

                            break;
                    }
                }
            }
            finally
            {
                // Closed in finally so the cursor is released even if reading a row throws.
                cursor.close();
            }
        }
        // Each setText above already fires the watcher; this call also covers a contact with no
        // matching rows or a null cursor.
        validateInput();
    }

    private String[] getProjection()
    {
        // The order of this array fixes the column indices read in processContactDetails; adding
        // or reordering a column means changing those indices too.
        return new String[] {
            ContactsContract.Data.MIMETYPE,
            ContactsContract.Data.IS_PRIMARY,

            // Name
            ContactsContract.CommonDataKinds.StructuredName.PREFIX,
            ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
            ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,

            // Email
            ContactsContract.CommonDataKinds.Email.DATA,

            // Address
            ContactsContract.CommonDataKinds.StructuredPostal.STREET,
            ContactsContract.CommonDataKinds.StructuredPostal.CITY,
            ContactsContract.CommonDataKinds.StructuredPostal.REGION,
            ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE
        };
    }

    /**
     * Only afterTextChanged acts; the other two callbacks are required by TextWatcher and left
     * empty.
     */
    private class InputTextWatcher implements TextWatcher
    {
        @Override
        public void beforeTextChanged( CharSequence s, int start, int count, int after )
        {

        }

        @Override
        public void onTextChanged( CharSequence s, int start, int before, int count )
        {

        }

        @Override
        public void afterTextChanged( Editable s )
        {
            validateInput();
        }
    }

    private void validateInput()
    {
        // Runs after every edit and after a contact import, so the button follows the current
        // field contents.
        nextButton.setEnabled( inputFieldsAreValid() );
    }

    private Boolean inputFieldsAreValid()
    {
        // Requires only at least one character per field: whitespace such as " " passes, and no
        // format, e.g. of the email or postcode, is checked. && stops at the first empty field.
        return titleText.getText().length() > 0 &&
               firstNameText.getText().length() > 0 &&
               lastNameText.getText().length() > 0 &&
               emailText.getText().length() > 0 &&
               streetText.getText().length() > 0 &&
               townText.getText().length() > 0 &&
               countyText.getText().length() > 0 &&
               postcodeText.getText().length() > 0;
    }
}
