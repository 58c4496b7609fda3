/*
 * Shows a list of devices that starts with those bound to the account and is followed by known
 * devices that can still be bound. refreshDevices builds the shared devices list and sets
 * boundCount, the index where bound entries end. DeviceAdapter uses boundCount to choose between a
 * bound row (status, countdown, unbind) and a bindable row (bind button). A one-second repost loop
 * rebinds every row so the countdowns move, and a status-change broadcast rebuilds the list.
 * Binding goes through AccountManager.bindDevice, and unbinding runs UnbindDeviceTask with a
 * request URL and a session cookie header.
 */
package com.ixvivel.game.about;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppHelpers;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.minenex.DbManager;

import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.R;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;

import imageloader.IconLoader;

import app.core.ServerUrls;

import text.TextBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executor;

public class BoundDevicesActivity extends BaseActivity {
  /**
   * Rows are ordered with bound devices first and the appended bindable devices after them; the
   * adapter reads this list by position.
   */
  public final ArrayList<AccountManager.BoundDevice> devices = new ArrayList<>();
  public DeviceAdapter adapter;
  public RecyclerView deviceList;
  /**
   * Split index into devices: entries at positions below boundCount came from the account's bound
   * list, and entries at or above it were appended.
   */
  public int boundCount = 0;

  @Override public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.about_bound_devices);

    enableBackNavigation();
    setTitle(R.string.bound_devices);
    setBackClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onBackPressed();
      }
    });

    adapter = new DeviceAdapter(this);
    deviceList = (RecyclerView)findViewById(R.id.list);
    deviceList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    deviceList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    deviceList.setAdapter(adapter);
    // Refresh the list every second so the countdowns stay current.
    deviceList.postDelayed(new Runnable() {
      // Reposts itself after each refresh, so the loop keeps going as long as the list's message
      // queue runs, redrawing every row each second.
      @Override public void run() {
        adapter.notifyDataSetChanged();
        deviceList.postDelayed(this, 1000);
      }
    }, 1000);

    // Must run after deviceList is assigned, because refreshDevices toggles its visibility.
    refreshDevices();

    IntentFilter filter = new IntentFilter();
    filter.addAction("com.ixvivel.game.util.account.action.STATUS_CHANGED");
    // Paired with the unregister in onDestroy, so the receiver lives exactly as long as the
    // created activity.
    registerReceiver(statusReceiver, filter);
  }

  @Override public final void onDestroy() {
    super.onDestroy();
    unregisterReceiver(statusReceiver);
  }

  @Override public final void onPause() {
    super.onPause();
  }

  @Override public final void onResume() {
    super.onResume();
  }

  /**
   * Only rebuilds the data and the empty-state views; callers must notify the adapter themselves,
   * as the receiver does.
   */
  public final void refreshDevices() {
    devices.clear();
    devices.addAll(AccountManager.getInstance().boundDevices);
    boundCount = devices.size();

    // Append known devices that are not bound to the account yet.
    Iterator iterator = AppHelpers.devicesByState(2, false);
    // A state is added only if it is not marked unbound, has a non-empty nameKey, and its display
    // name matches no address already in the list.
    while (iterator.hasNext()) {
      Device.DeviceState state = (Device.DeviceState) iterator.next();
      if (!state.unbound) {
        if (TextUtils.isEmpty(state.nameKey)) {
          continue;
        }
        // Linear scan over the list so far, so a device already bound, or appended earlier in this
        // loop, is not added twice.
        boolean has = false;
        for (AccountManager.BoundDevice dev : devices) {
          if (dev.address.equals(state.getDisplayName())) {
            has = true;
            break;
          }
        }
        if (!has) {
          // The display name is used as the address, with an empty icon and a zero time value, so
          // onBindViewHolder falls back to the config icon.
          devices.add(new AccountManager.BoundDevice(state.getDisplayName(), state.name, "", 0L));
        }
      }
    }

    // Swaps the list for the empty view when neither source yields a device.
    if (devices.isEmpty()) {
      deviceList.setVisibility(View.GONE);
      findViewById(R.id.empty).setVisibility(View.VISIBLE);
    } else {
      deviceList.setVisibility(View.VISIBLE);
      findViewById(R.id.empty).setVisibility(View.GONE);
    }
  }

  public final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (null == action) {
        return;
      }

      if (action.equals("com.ixvivel.game.util.account.action.STATUS_CHANGED")) {
        refreshDevices();
        // refreshDevices does not notify the adapter, so the rows are rebound here.
        adapter.notifyDataSetChanged();
      }
    }
  };

  public final class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final LayoutInflater inflater;

    public DeviceAdapter(Context context) {
      inflater = LayoutInflater.from(context);
    }

    /**
     * All rows share one layout, so a single view type is returned.
     */
    @Override public final int getItemViewType(int position) {
      return 0;
    }

    @Override public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View v = inflater.inflate(R.layout.bound_device_list_item, parent, false);
      return new DeviceViewHolder(v);
    }

    @Override public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      DeviceViewHolder vh = (DeviceViewHolder)holder;

      final AccountManager.BoundDevice boundDevice = devices.get(position);
      final Device devDevice = Device.getInstance();
      Device.DeviceConfig config = devDevice.getConfig(boundDevice.name);

      // A remote icon is loaded only for devices without a local config that carry a non-empty
      // icon; every other case uses the config icon looked up by name.
      if (null == config && !TextUtils.isEmpty(boundDevice.icon)) {
        IconLoader.getInstance().load(boundDevice.icon, vh.icon);
      } else {
        vh.icon.setImageBitmap(devDevice.getConfigIcon(boundDevice.name));
      }

      // A customized name stored for the address wins; if it is empty, the config display name is
      // used, else the raw device name.
      String nameFromDb = DbManager.getInstance().getCustomizedName(boundDevice.address);
      if (nameFromDb.isEmpty()) {
        if (null != config) {
          nameFromDb = config.getDisplayMame();
        } else {
          nameFromDb = boundDevice.name;
        }
      }

      vh.name.setText(nameFromDb);

      // found is true when the device's address matches the display name of one of the states
      // returned by getDevicesByState(2, false), and that turns the name the accent color.
      boolean found = false;
      for (Device.DeviceState state : devDevice.getDevicesByState(2, false)) {
        if (state.getDisplayName().equals(boundDevice.address)) {
          found = true;
          break;
        }
      }
      int color = found? getResources().getColor(R.color.colorAccent)
          : getResources().getColor(R.color.colorTextPrimary);
      vh.name.setTextColor(color);

      vh.address.setText(boundDevice.address);

      // Entries before boundCount are bound to the account; the rest can be bound.
      if (position < boundCount) {
        // Reset first because holders are recycled and a previous bindable row may have left the
        // bind button visible.
        vh.bindButton.setVisibility(View.GONE);
        vh.boundLabel.setVisibility(View.VISIBLE);
        if (null != config && config.isUnbound()) {
          // If the value from getRemainingSeconds is above boundMaxDuration, the binding counts as
          // expired and the countdown is hidden.
          if (boundDevice.getRemainingSeconds() > AccountManager.getInstance().boundMaxDuration) {
            vh.boundLabel.setText(R.string.bound_expired);
            vh.boundLabel.setTextColor(getResources().getColor(R.color.base_color_assist_red));
            vh.countdown.setVisibility(View.GONE);
            // A rebind button is offered only when the expired device is also among the current
            // states (found).
            if (found) {
              vh.bindButton.setVisibility(View.VISIBLE);
              vh.bindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  AccountManager.getInstance().bindDevice(BoundDevicesActivity.this,
                      boundDevice.address, boundDevice.name);
                }
              });
            }
          } else {
            vh.boundLabel.setText(R.string.bound);
            vh.boundLabel.setTextColor(getResources().getColor(R.color.colorTextSecondary));
            vh.countdown.setVisibility(View.VISIBLE);
            // Seconds left are boundMaxDuration minus getRemainingSeconds, split into days, hours
            // and minutes with leftover seconds dropped; for example 90061 gives 1 day, 3661 left,
            // 1 hour, 61 left, 1 minute.
            int remain = (int) (AccountManager.getInstance().boundMaxDuration - boundDevice.getRemainingSeconds());
            int days = remain  / (24 * 3600);
            remain = remain % (24 * 3600);
            int hours = remain / 3600;
            remain = remain % 3600;
            int minutes = remain / 60;

            vh.countdown.setText(
                getString(R.string.bound_countdown, days, hours, minutes));
          }
        } else {
          vh.boundLabel.setText(R.string.bound);
          vh.boundLabel.setTextColor(getResources().getColor(R.color.colorTextSecondary));
          vh.countdown.setVisibility(View.GONE);
        }
        // Every bound row gets an unbind button, whatever its expiry state.
        vh.unbindButton.setVisibility(View.VISIBLE);
        vh.unbindButton.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            new AlertDialog.Builder(BoundDevicesActivity.this)
                .setTitle(R.string.unbind_confirm)
                .setPositiveButton(R.string.unbind, new DialogInterface.OnClickListener() {
                  @Override public void onClick(DialogInterface dialog, int which) {
                    AccountManager account = AccountManager.getInstance();
                    String address = boundDevice.address;
                    String name = boundDevice.name;
                    // Send the unbind request only when logged in and no request is running.
                    if (account.isLoggedIn() && !account.unbinding) {
                      // The task gets the raw address, while the URL below gets the encoded one.
                      AsyncTask<String, Void, String> task =
                          new AccountManager.UnbindDeviceTask(BoundDevicesActivity.this, account, address);
                      Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
                      String[] params = new String[2];
                      try {
                        // Encoded so that characters such as & or = in the address or name cannot
                        // break the query string.
                        address = URLEncoder.encode(address, "UTF-8");
                        name = URLEncoder.encode(name, "UTF-8");
                      } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                      }
                      // params[0] is the request URL: the service URL, the channel's base query,
                      // then the address and name parameters.
                      params[0] = TextBuilder.of(ServerUrls.url("https://www.gamehub.example/game/member/unbind_device.php"))
                          .append(ServerUrls.baseQuery(GameSettings.getInstance().getChannel()))
                          .append("&address=").append(address).append("&name=")
                          .append(name).toString();
                      // params[1] carries the session id as a cookie header line for the task's
                      // request.
                      params[1] = TextBuilder.of("Cookie: PHPSESSID=").append(account.sessionId).toString();
                      task.executeOnExecutor(executor, params);
                    }
                  }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
          }
        });
      } else {
        // Rows at or above boundCount are not bound yet, so only the bind button is shown.
        vh.boundLabel.setVisibility(View.GONE);
        vh.countdown.setVisibility(View.GONE);
        vh.bindButton.setVisibility(View.VISIBLE);
        vh.unbindButton.setVisibility(View.GONE);
        vh.bindButton.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            new AlertDialog.Builder(BoundDevicesActivity.this)
                .setTitle(R.string.bind_confirm)
                .setPositiveButton(R.string.bind, new DialogInterface.OnClickListener() {
                  @Override public void onClick(DialogInterface dialog, int which) {
                    // Binding goes through AccountManager; the list changes only when its status
                    // broadcast arrives and the receiver rebuilds it.
                    AccountManager.getInstance().bindDevice(BoundDevicesActivity.this,
                        boundDevice.address, boundDevice.name);
                  }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
          }
        });
      }

    }

    @Override public final int getItemCount() {
      // Row count follows the list that refreshDevices rebuilds.
      return devices.size();
    }

    public final class DeviceViewHolder extends RecyclerView.ViewHolder {
      public ImageView icon;
      public TextView name;
      public TextView address;
      public TextView boundLabel;
      public TextView countdown;
      public TextView bindButton;
      public TextView unbindButton;
      /**
       * Looks up every row view once, so binding a row only sets values on views it already holds.
       */
      public DeviceViewHolder(View itemView) {
        super(itemView);
        itemView.findViewById(R.id.list_item);
        icon = (ImageView) itemView.findViewById(R.id.icon);
        name = (TextView) itemView.findViewById(R.id.name);
        address = (TextView) itemView.findViewById(R.id.address);
        boundLabel = (TextView) itemView.findViewById(R.id.bound);
        countdown = (TextView) itemView.findViewById(R.id.bound_countdown);
        bindButton = (TextView) itemView.findViewById(R.id.bind);
        unbindButton = (TextView) itemView.findViewById(R.id.unbind);
      }
    }
  }
}
