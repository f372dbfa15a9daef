/*
 * Shows the colour measurements stored on a connected Capsure Bluetooth device as a list, matches
 * each to a palette colour, and either opens that colour's detail or returns it to a picker.
 * Dependencies are field-injected before onCreate, which registers a device listener that posts a
 * notification when the device disconnects. onViewCreated builds the adapter, which queues a
 * main-thread read of the device records and registers a measurement listener so deletions and new
 * measurements keep the list in step with the device. onDestroy unregisters both listeners and
 * closes the device, relying on the adapter created in onViewCreated.
 */
package com.norsazo.cooper.colour.capsure;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.colour.Colour;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.ErrorEvent;
import com.norsazo.cooper.NotificationEvent;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseListFragment;
import com.norsazo.cooper.base.ColourPicking;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.base.Threading;
import com.norsazo.cooper.colour.ColourDetailFragment;
import com.norsazo.cooper.views.PaintColourView;
import com.squareup.otto.Bus;
import com.fendador.bluetooth.capsuredevice.CapsureBluetoothDevice;
import com.fendador.bluetooth.capsuredevice.CapsureBluetoothDeviceCommandResponseHandler;
import com.fendador.bluetooth.capsuredevice.CapsureBluetoothDeviceCommandStatus;
import com.fendador.bluetooth.capsuredevice.CapsureBluetoothDeviceMeasurementRecord;
import com.fendador.bluetooth.capsuredevice.CapsureBluetoothDeviceResultCode;

import java.util.concurrent.Executor;

import javax.inject.Inject;

public class CapsureColoursListFragment extends BaseListFragment {
    private static final String TAG = CapsureColoursListFragment.class.getSimpleName();

    /**
     * These injected fields are package-visible rather than private so the inject adapter in the
     * same package can assign them directly.
     */
    @Inject @Threading.MainThread Executor mainThreadExecutor;
    @Inject CapsureBluetoothDevice capsureDevice;
    @Inject Bus bus;
    @Inject DataLocalization dataLocalization;
    @Inject ColourDataRepository colourRepo;

    /**
     * Created in onViewCreated and used again in onDestroy to release the device.
     */
    private CapsureColoursArrayAdapter adapter;


	@Override
	public String getTitle() {
        return this.getString(R.string.title_activity_capsure_colours);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Installed once per creation and cleared in onDestroy, so the injected device stops
	    // calling into this fragment once it is destroyed.
	    this.capsureDevice.setCapsureBluetoothDeviceListener(new DeviceListener());
    }

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // After clearing the device listener, the adapter drops its measurement listener and
	    // closes the device connection.
	    this.capsureDevice.setCapsureBluetoothDeviceListener(null);
	    this.adapter.disconnectCapsureDevice();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_capsure_colours, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		TextView emptyMessage = (TextView) view.findViewById(android.R.id.empty);
		// The empty view from the inflated layout is handed to the adapter so it can switch that
		// text from the loading message to the no-colours message.
		this.adapter = new CapsureColoursArrayAdapter(this.getActivity(), emptyMessage);
		this.setListAdapter(this.adapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Rows whose code maps to Colour.NONE are disabled by isEnabled, so clicks are expected
		// only on rows with a real palette colour and id.
		CapsureColoursArrayAdapter colourAdapter = (CapsureColoursArrayAdapter) this.getListAdapter();
		Colour colour = colourAdapter.getColour(position);
		int colourId = colour.getId();

		// When this screen was opened for colour picking, the chosen id goes back to the caller
		// instead of opening the detail screen.
		if (ColourPicking.shouldProvideColourResult(this)) {
			ColourPicking.onFragmentFinishedWithColourId(this, colourId);
		} else {
			ColourDetailFragment colourDetailFragment = ColourDetailFragment.newInstance(colourId);
			listener.transitionToFragment(colourDetailFragment);
		}
	}


    /**
     * Holds one ColourCode per device measurement record, with list position matching the device
     * record index, and looks up the palette colour for a row whenever it is needed.
     */
    private class CapsureColoursArrayAdapter extends ArrayAdapter<ColourCode> {

        public CapsureColoursArrayAdapter(Context context, final TextView emptyMessage) {
            // Resource id 0 is passed because getView inflates its own row layout.
            super(context, 0);

            emptyMessage.setText(getString(R.string.subtitle_loading_capsure_colours, getString(R.string.capsureDeviceName)));
            // The record read is handed to the main-thread executor; the empty text changes to the
            // no-colours message after the read returns, even when it stopped early on a failed
            // command.
            mainThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    addMissingMeasurementsToColourList();
                    emptyMessage.setText(R.string.subtitle_no_capsure_colours);
                }
            });

            capsureDevice.setMeasurementListener(new MeasurementListener());
        }

        public void disconnectCapsureDevice() {
            capsureDevice.setMeasurementListener(null);
            capsureDevice.close();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; a new one is inflated only when none is offered.
            if (convertView == null) {
                convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.list_capsure_colour_item, parent, false);
            }

            PaintColourView chip = (PaintColourView) convertView.findViewById(R.id.chip);
            TextView unavailableText = (TextView) convertView.findViewById(R.id.unavailable_text);

            ColourCode colour = this.getItem(position);
            Colour coopColour = this.getColour(position);

            chip.setColour(dataLocalization, coopColour);

            // A code the palette lacks shows its raw value in the unavailable text; otherwise that
            // text is hidden, which matters because a recycled row may still have it visible.
            if (coopColour == Colour.NONE) {
                unavailableText.setText(getString(R.string.subtitle_colour_not_in_palette, colour.code));
                unavailableText.setVisibility(View.VISIBLE);
            } else {
                unavailableText.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Looks the code up in the repository on each call, so getView, isEnabled and clicks all
         * repeat the lookup.
         */
        public Colour getColour(int position) {
            ColourCode colour = this.getItem(position);

            return colourRepo.getColourWithCode(colour.code);
        }

        @Override
        public boolean isEnabled(int position) {
            Colour coopColour = this.getColour(position);
            return (coopColour != Colour.NONE);
        }

        /**
         * Shared by every device command in addMissingMeasurementsToColourList; its status is read
         * after each call to decide whether to go on, and failing statuses also post an ErrorEvent
         * to the bus.
         */
        private CapsureBluetoothDeviceCommandResponseHandler handler = new CapsureBluetoothDeviceCommandResponseHandler() {
            @Override
            public void reportCapsureCommunicationResponseStatus(CapsureBluetoothDeviceCommandStatus status) {
                // Only the four connection or command failures raise an error for the user; any
                // other status, SUCCESS included, is ignored here.
                switch (status) {
                case NOT_CONNECTED:
                case COMMAND_TIMEOUT:
                case CONNECTION_ERROR:
                case COMMAND_ERROR:
                    bus.post(new ErrorEvent(
                            getActivity(),
                            getString(R.string.alert_message_capsure_connection_issue)
                    ));
                    break;
                default:
                    break;
                }
            }

            @Override
            public void reportCapsureCommandErrorCode(CapsureBluetoothDeviceResultCode code) {
                // Result codes are only logged and never shown to the user.
                Log.e(TAG, "Unexpected Capsure command error code:  " + code.name());
            }
        };

        /**
         * Fetches only the records beyond the current list size and inserts each at the top.
         * Example: with 5 records on the device and 2 in the list, records 2, 1 and 0 are read in
         * that order, each placed at position 0, so positions 0 to 2 hold records 0 to 2 above the
         * two already there.
         */
        private void addMissingMeasurementsToColourList() {
            int numberOfRecords = capsureDevice.getNumberOfMeasurementRecords(handler);

            // When the count command fails, the method returns before touching the list, so the
            // list stays as it was.
            if (handler.status != CapsureBluetoothDeviceCommandStatus.SUCCESS) {
                return;
            }

            // If the device holds no more records than the list, the count is zero or negative and
            // the loop does not run; nothing is removed here.
            for (int i = numberOfRecords - this.getCount(); i > 0; i--) {
                CapsureBluetoothDeviceMeasurementRecord record = capsureDevice.getMeasurementRecord(i - 1, handler);

                // A failure partway through keeps the records already inserted and skips the rest.
                if (handler.status != CapsureBluetoothDeviceCommandStatus.SUCCESS) {
                    return;
                }

                ColourCode colour = new ColourCode(record.colorName);
                this.insert(colour, 0);
            }
        }

        /**
         * Deletions on the device are mirrored directly in the list, while each new measurement or
         * selection triggers a read of the records the list is missing.
         */
        private class MeasurementListener extends DefaultCapsureBluetoothDeviceMeasurementListener {
            @Override
            public void onDeleteAllRecords() {
                super.onDeleteAllRecords();
                CapsureColoursArrayAdapter.this.clear();
            }

            @Override
            public void onDeleteRecord(short index) {
                super.onDeleteRecord(index);
                // Uses the device record index as the list position, which holds because records
                // are inserted at the top in index order.
                CapsureColoursArrayAdapter.this.remove(CapsureColoursArrayAdapter.this.getItem((int) index));
            }

            @Override
            public void onMeasurementComplete() {
                super.onMeasurementComplete();
                CapsureColoursArrayAdapter.this.addMissingMeasurementsToColourList();
            }

            @Override
            public void onNewColorFromNavigatorSelected(CapsureBluetoothDeviceMeasurementRecord record) {
                super.onNewColorFromNavigatorSelected(record);
                CapsureColoursArrayAdapter.this.addMissingMeasurementsToColourList();
            }

            @Override
            public void onNewColorFromPickerSelected(CapsureBluetoothDeviceMeasurementRecord record) {
                super.onNewColorFromPickerSelected(record);
                CapsureColoursArrayAdapter.this.addMissingMeasurementsToColourList();
            }
        }
    }

    /**
     * Wraps the colour name from a measurement record; the palette lookup uses it as the colour
     * code.
     */
    private class ColourCode {
        public final String code;

        public ColourCode(String code) {
            this.code = code;
        }
    }

    /**
     * Only disconnection is reported to the user; the other device events keep the logging
     * defaults.
     */
    private class DeviceListener extends DefaultCapsureBluetoothDeviceListener {
        @Override
        public void onDeviceDidDisconnect(CapsureBluetoothDevice paramCapsureBluetoothDevice) {
            super.onDeviceDidDisconnect(paramCapsureBluetoothDevice);
            bus.post(new NotificationEvent(
                    getActivity(),
                    getString(R.string.alert_title_capsure_disconnected),
                    getString(R.string.alert_message_capsure_disconnected)
            ));
        }
    }


    @Override
    public String getAnalyticsName() {
        return "CapsureColours";
    }
}
