/*
 * Base fragment that ties each screen to its host activity and to a shake gesture. onCreate turns
 * on the options menu, clears the action bar icon and registers the fragment on the shared event
 * bus, and onDestroy unregisters it, so subclass @Subscribe methods receive events for the
 * fragment's whole life. Between onResume and onPause it listens to the first accelerometer and
 * hands each reading to Utils.shakeDetected, calling the overridable shakeAction on a hit. The
 * navigation, title and market helpers all forward to the host, which must be a
 * KamasutraHomeActivity.
 */
package com.welrolio.android.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.welrolio.android.R;
import com.welrolio.android.ui.activity.KamasutraHomeActivity;
import com.welrolio.android.ui.event.BusSingleton;
import com.welrolio.android.utils.SoundHandler;
import com.welrolio.android.utils.Utils;

import java.util.List;

public class KamasutraFragment extends Fragment implements SensorEventListener,
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Fetched again on every resume and null until the first resume, which is why
     * stopSensorListening checks it before use.
     */
    private SensorManager sensorManager;

    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setRetainInstance(false);
        // Subclasses that want an icon set one later, as the home fragment does in onCreateView.
        getKamasutraActivity().getSupportActionBar().setIcon(0);
        BusSingleton.getInstance().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening is tied to the resumed state, so readings stop arriving while the fragment is
        // paused.
        startSensorListening();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopSensorListening();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusSingleton.getInstance().unregister(this);
    }

    @Override
    public void startActivity(Intent intent) {
        // Routes intents through the host activity instead of the fragment; getActivity() is
        // dereferenced directly, so the fragment must be attached.
        getActivity().startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        SoundHandler.playSound(getActivity(), R.raw.tapgeneral);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        SoundHandler.playSound(getActivity(), R.raw.tapscroll);
    }

    /**
     * This class does not override onOptionsItemSelected, so the super call reaches Fragment's
     * version and skips any subclass override, giving subclasses a way to fall back to default
     * handling.
     */
    public boolean onOptionsItemSelectedDefault(MenuItem item) {
        // calls the base Fragment implementation directly
        return super.onOptionsItemSelected(item);
    }

    public void showContentFragment(Fragment fragment, Bundle extras,
                                    boolean changeTitle, String title) {
        getKamasutraActivity().showContentFragment(fragment, extras, changeTitle, title);
    }

    public void showContentFragment(Fragment fragment, Bundle extras, boolean changeTitle) {
        getKamasutraActivity().showContentFragment(fragment, extras, changeTitle);
    }

    public void showContentFragment(Fragment fragment, Bundle extras) {
        getKamasutraActivity().showContentFragment(fragment, extras);
    }

    public void showContentFragment(Fragment fragment) {
        getKamasutraActivity().showContentFragment(fragment);
    }

    public void showMenuFragment(Fragment fragment) {
        getKamasutraActivity().showMenuFragment(fragment);
    }

    public void showMenuFragment(Fragment fragment, Bundle b) {
        getKamasutraActivity().showMenuFragment(fragment, b);
    }


    /**
     * Plain cast that every helper here depends on; a host of any other activity type makes it
     * throw ClassCastException.
     */
    public KamasutraHomeActivity getKamasutraActivity() {
        return (KamasutraHomeActivity) getActivity();
    }

    public void goToMarket() {
        getKamasutraActivity().goToMarket();
    }

    public void setTitle(int resID) {
        setTitle(getActivity().getString(resID));
    }

    /**
     * Keeps the title locally so getTitle returns the last value set here, then pushes it to the
     * host.
     */
    public void setTitle(String title) {
        this.title = title;
        getKamasutraActivity().setTitle(title);
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Returns true only when all four checks pass: attached, host present, host not finishing and
     * fragment not being removed. Useful before touching views or the activity from late
     * callbacks.
     */
    public boolean isValid() {
        if (!isAdded()
                || getActivity() == null
                || getActivity().isFinishing()
                || isRemoving()) {
            return false;
        }
        return true;
    }

    private void startSensorListening() {
        sensorManager = (SensorManager) getKamasutraActivity().getSystemService(Context.SENSOR_SERVICE);
        // Only the first accelerometer in the list is used; an empty list leaves couldRegister
        // false.
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        boolean couldRegister = false;
        if (!sensors.isEmpty()) {
            Sensor sensor = sensors.get(0);
            couldRegister = sensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_UI);
        }
        if (!couldRegister) {
            // stop if we can't get our sensor
            stopSensorListening();
        }
    }

    private void stopSensorListening() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Each axis is truncated toward zero before the shake test, so a reading of 9.81 becomes 9
        // and fractional parts never reach Utils.shakeDetected.
        int x = (int) sensorEvent.values[0];
        int y = (int) sensorEvent.values[1];
        int z = (int) sensorEvent.values[2];
        if (Utils.shakeDetected(x, y, z)) {
            shakeAction();
        }
    }

    /**
     * Called for each reading that Utils.shakeDetected reports as a shake.
     */
    protected void shakeAction() {
        // override in fragment
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
