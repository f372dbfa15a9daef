/*
 * Shows the landing screen for the Capsure device, with one button opening an about page and
 * another connecting to the device. A connect tap shows the connecting message, then queues on the
 * main-thread executor a call that opens the device. The open result hides the message and then
 * either posts a notification or error to the bus or moves on to CapsureColoursListFragment.
 * Picking mode carries over: if this screen was asked to return a colour, the list screen is asked
 * too, and a picked colour id that comes back is passed on as this fragment's result.
 */
package com.norsazo.cooper.colour.capsure;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norsazo.cooper.ErrorEvent;
import com.norsazo.cooper.NotificationEvent;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.ColourPicking;
import com.norsazo.cooper.base.Threading;
import com.norsazo.cooper.infrastructure.HTMLViewActivity;
import com.squareup.otto.Bus;
import com.fendador.bluetooth.capsuredevice.CapsureBluetoothDevice;
import com.fendador.bluetooth.capsuredevice.CapsureBluetoothDeviceConnectionError;
import com.fendador.bluetooth.capsuredevice.CapsureBluetoothDeviceOpenHandler;

import java.util.concurrent.Executor;

import javax.inject.Inject;

public class CapsureHomeFragment extends BaseFragment implements View.OnClickListener, ColourPicking.ColourPickingReceiver {
	/**
	 * Package-visible so the inject adapter in the same package can set these fields.
	 */
	@Inject CapsureBluetoothDevice capsureDevice;
	@Inject Bus bus;
	@Inject @Threading.MainThread Executor mainThreadExecutor;

	/**
	 * The inject adapter's get builds the fragment through this public no-argument constructor.
	 */
	public CapsureHomeFragment() {
	}

	@Override
	public String getTitle() {
		return this.getString(R.string.capsureDeviceName);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_capsure_home, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Button button = (Button) view.findViewById(R.id.button_capsure_information);
		// The button labels and the connecting text are each formatted with the device name
		// string.
		button.setText(this.getString(R.string.button_capsure_information, this.getString(R.string.capsureDeviceName)));
		button.setOnClickListener(this);

		button = (Button) view.findViewById(R.id.button_capsure_connect);
		button.setText(this.getString(R.string.button_capsure_connect, this.getString(R.string.capsureDeviceName)));
		button.setOnClickListener(this);

		TextView text = (TextView) view.findViewById(R.id.connecting_message);
		text.setText(this.getString(R.string.subtitle_capsure_connecting, this.getString(R.string.capsureDeviceName)));
	}

	@Override
	public void onClick(View v) {
		// Both ids are checked independently, and a view matching neither does nothing.
		if (v.getId() == R.id.button_capsure_information) {
			String title = ((Button)v).getText().toString();
			// The button's own label becomes the title of the about page.
			Intent i = HTMLViewActivity.createIntent(this.getActivity(), title, R.raw.capsure_about);
			this.startActivity(i);
		}

		if (v.getId() == R.id.button_capsure_connect) {
			this.connectWithDevice();
		}
	}

	/**
	 * Receives a colour id chosen further along and returns it as this fragment's result.
	 */
	@Override
	public void receivedPickedColourId(int colourId) {
		ColourPicking.onFragmentFinishedWithColourId(this, colourId);
	}

	private void connectWithDevice() {
		// The message is shown before the open is queued, so it stays visible while the device
		// connects.
		this.showConnectingMessage(true);
		this.mainThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				capsureDevice.openWithHandler(new CapsureBluetoothDeviceOpenHandler() {
					@Override
					public void openWithHandler(CapsureBluetoothDeviceConnectionError result) {
						// The message is hidden first, so it goes away whatever the result.
						showConnectingMessage(false);
						// Nothing is shown once the screen has gone.
						if (getActivity() == null) return;

						switch (result) {
						case BLUETOOTH_NOT_ENABLED:
							bus.post(new NotificationEvent(
									getActivity(),
									getString(R.string.alert_title_capsure_connection_error),
									getString(R.string.alert_message_capsure_bluetooth_not_enabled)
							));
							break;

						case BLUETOOTH_GENERIC_CONNECTION_ERROR:
						case BLUETOOTH_COULD_NOT_CONNECT_WITH_PAIRED_DEVICE:
						case BLUETOOTH_COULD_NOT_FIND_PAIRED_DEVICE:
							bus.post(new NotificationEvent(
									getActivity(),
									getString(R.string.alert_title_capsure_connection_error),
									getString(R.string.alert_message_capsure_cannot_connect)
							));
							break;

						// An already-connected device and an open that could not enable messages
						// are both treated like success and move on to the list.
						case BLUETOOTH_DEVICE_ALEADY_CONNECTED:
						case SUCCESS_BUT_COULDNT_ENABLE_MESSAGES:
						case SUCCESS:
							CapsureColoursListFragment next = new CapsureColoursListFragment();

							// Picking mode is copied onto the new fragment before the transition,
							// so the list screen also returns its colour.
							if (ColourPicking.shouldProvideColourResult(CapsureHomeFragment.this)) {
								ColourPicking.setFragmentShouldProvideColourResult(next);
							}

							listener.transitionToFragment(next);
							break;

						// A device with no Bluetooth gets an error event rather than a titled
						// notification.
						case BLUETOOTH_NOT_DETECTED:
							bus.post(new ErrorEvent(
									getActivity(),
									getString(R.string.alert_message_capsure_no_bluetooth)
							));
						}
					}
				});
			}
		});
	}

	/**
	 * Does nothing when the fragment has no view; INVISIBLE rather than GONE keeps the message's
	 * space in the layout.
	 */
	private void showConnectingMessage(boolean showConnectingMessageView) {
		View view = this.getView();

		if (view != null) {
			View connectingMessageView = view.findViewById(R.id.connecting_layout);
			connectingMessageView.setVisibility(showConnectingMessageView ? View.VISIBLE : View.INVISIBLE);
		}
	}


    @Override
    public String getAnalyticsName() {
        return "CapsureLanding";
    }
}
