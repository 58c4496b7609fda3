/*
 * Shows the configs the account has shared, taken from AccountManager.sharedConfigs, in a vertical
 * RecyclerView, and switches to an empty-state view when there are none. The adapter keeps its own
 * copy of that list. A broadcast receiver is registered in onCreate and unregistered in onDestroy,
 * and it refills the copy on each status-changed action. Each row binds share, delete and, for
 * used one-time entries, reset buttons to listener objects that hold the adapter and the row's
 * entry. onCreate also builds a progress dialog and requests a periodic check from AccountManager.
 */
package com.ixvivel.game.about;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.R;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.Device;

import imageloader.IconLoader;

import java.util.ArrayList;

public class MySharedActivity extends BaseActivity
{
	/**
	 * Replaces the adapter's items with the current sharedConfigs and redoes the empty-state
	 * switch. Unlike onCreate, both branches set both views, so the list comes back when entries
	 * reappear after being empty.
	 */
	public final BroadcastReceiver statusReceiver = new BroadcastReceiver()
	{
		@Override
		public final void onReceive(final Context paramContext, final Intent paramIntent)
		{
			String action = paramIntent.getAction();
			if(action == null) return;
			if(action.equals("com.ixvivel.game.util.account.action.STATUS_CHANGED"))
			{
				MySharedActivity.SharedConfigAdapter adapter = MySharedActivity.this.adapter;
				ArrayList sharedConfigs = AccountManager.getInstance().sharedConfigs;
				// Clear followed by addAll keeps the adapter's own list object in place rather
				// than pointing it at AccountManager's list.
				adapter.items.clear();
				adapter.items.addAll(sharedConfigs);
				MySharedActivity.this.adapter.notifyDataSetChanged();
				if(MySharedActivity.this.adapter.getItemCount() == 0) 
				{
					MySharedActivity.this.recyclerView.setVisibility(View.GONE);
					MySharedActivity.this.findViewById(R.id.shared_empty).setVisibility(View.VISIBLE);
				}
				else
				{
					MySharedActivity.this.recyclerView.setVisibility(View.VISIBLE);
					MySharedActivity.this.findViewById(R.id.shared_empty).setVisibility(View.GONE);
				}
			}
		}
	};
	
	public RecyclerView recyclerView;
	/**
	 * Progress dialog built in onCreate with a custom white view and no cancel on outside touch.
	 */
	public AlertDialog dialog;
	
	public MySharedActivity.SharedConfigAdapter adapter;

    @Override
    public final void onCreate(final android.os.Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		this.setContentView(R.layout.about_my_shared_configs);
		this.enableBackNavigation();
        this.setTitle(R.string.my_shared_configs);
		this.setBackClickListener(new View.OnClickListener()
		{
			public void onClick(final View paramView)
			{
				MySharedActivity.this.onBackPressed();
			}
		});
		
		// The adapter copies sharedConfigs as they are now, so later changes reach it only through
		// statusReceiver.
		this.adapter = new MySharedActivity.SharedConfigAdapter(this, AccountManager.getInstance().sharedConfigs);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.shared_list);
        // The 1 is LinearLayoutManager.VERTICAL, and false keeps the order unreversed.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.recyclerView.getContext(), 1, false));
        this.recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        this.recyclerView.setAdapter(this.adapter);
		// Nothing is set when the list has entries, so both views keep their layout visibility.
		if(this.adapter.getItemCount() == 0) 
		{
			this.recyclerView.setVisibility(View.GONE);
			this.findViewById(R.id.shared_empty).setVisibility(View.VISIBLE);
		}
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ixvivel.game.util.account.action.STATUS_CHANGED");
		// Paired with unregisterReceiver in onDestroy. A second registration without that call
		// would leave the receiver attached.
		this.registerReceiver(this.statusReceiver, intentFilter);
		
		this.dialog = new android.app.AlertDialog.Builder(this, R.style.CustomProgressDialog).create();
		View v = LayoutInflater.from(this).inflate(R.layout.custom_progress_dialog_view_white, null);
		// Zero spacing lets the inflated progress view fill the dialog.
		this.dialog.setView(v, 0, 0, 0, 0);
		this.dialog.setCanceledOnTouchOutside(false);
		
		AccountManager.getInstance().periodicCheck(false);
    }
	
	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		this.unregisterReceiver(this.statusReceiver);
	}
	
	@Override
	public final void onPause()
	{
		super.onPause();
	}
	
	@Override
	public final void onResume()
	{
		super.onResume();
	}

    /**
     * Holds a raw ArrayList of AccountManager.ConfigEntry objects and binds one row per entry, all
     * with the same view type.
     */
    public final class SharedConfigAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
		// Owning activity, used by the item click listeners
		public final MySharedActivity activity = MySharedActivity.this;

        public final LayoutInflater inflater;

		public final ArrayList items;

        public SharedConfigAdapter(final Context context, ArrayList list)
        {
			super();
            this.inflater = LayoutInflater.from(context);
			// Copied, so the list read in onCreate is never the one the receiver clears.
			this.items = new ArrayList(list);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup paramViewGroup, final int paramInt)
        {
            View itemView = this.inflater.inflate(R.layout.my_shared_config_list_item, paramViewGroup, false);
            return new MySharedActivity.SharedConfigAdapter.ConfigViewHolder(itemView);
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder paramViewHolder, final int paramInt)
        {
			MySharedActivity.SharedConfigAdapter.ConfigViewHolder viewHolder = (MySharedActivity.SharedConfigAdapter.ConfigViewHolder) paramViewHolder;
			// Every item is cast to ConfigEntry, so the list may hold only that type.
			AccountManager.ConfigEntry entry = (AccountManager.ConfigEntry) this.items.get(paramInt);
			Device device = Device.getInstance();
			// With no device name the icon is cleared. With a name that has no local config and a
			// non-empty icon string, entry.icon is loaded through IconLoader. Otherwise the icon
			// comes from Device.getConfigIcon.
			if(!TextUtils.isEmpty(entry.deviceName))
			{
				if(device.getConfig(entry.deviceName) == null && !TextUtils.isEmpty(entry.icon)) IconLoader.getInstance().load(entry.icon, viewHolder.iconView);
				else viewHolder.iconView.setImageBitmap(device.getConfigIcon(entry.deviceName));
			}
			else viewHolder.iconView.setImageResource(0);
			// Type c maps to the keys label, i to intensity and m to macro. Any other type sets no
			// text here.
			if(entry.type.equals("c")) viewHolder.typeView.setText(R.string.my_configs_type_keys);
			else if(entry.type.equals("i")) viewHolder.typeView.setText(R.string.my_configs_type_intensity);
			else if(entry.type.equals("m")) viewHolder.typeView.setText(R.string.my_configs_type_macro);
			viewHolder.appNameView.setText(entry.appName);
			// locked == 1 and a non-empty bound address each prepend the same marker. With both set and
			// name "A", the text is two markers followed by "A".
			viewHolder.nameView.setText(new StringBuilder().append(entry.locked == 1 ? "\uD83D\uDD12" : "").append(TextUtils.isEmpty(entry.boundAddress) ? "" : "\uD83D\uDD12").append(entry.name).toString());
			// A one-time entry shows its count over 1, so downloaded 1 gives "1/1". Other entries
			// show the bare count, for example "7".
			viewHolder.downloadedView.setText(MySharedActivity.this.getString(R.string.my_shared_configs_downloaded_info, entry.oneTime == 1 ? new StringBuilder().append(entry.downloaded).append("/1").toString() : String.valueOf(entry.downloaded)));
			// Reset is offered only for a one-time entry already downloaded at least once. Its
			// listener is set again on each bind because rows are recycled.
			if(entry.oneTime == 1 && entry.downloaded >= 1)
			{
				viewHolder.resetView.setVisibility(View.VISIBLE);
				viewHolder.resetView.setOnClickListener(new ResetClickListener(this, entry));
			}
			else viewHolder.resetView.setVisibility(View.GONE);
			// New listeners on every bind tie delete and share to the entry currently at this
			// position.
			viewHolder.deleteView.setOnClickListener(new SharedConfigDeleteClickListener(this, entry));
			viewHolder.shareView.setOnClickListener(new ShareTypeClickListener(this, entry));
        }

        @Override
        public final int getItemCount()
        {
            return this.items.size();
        }

		/**
		 * A single view type, so every row uses the same layout and holder.
		 */
		@Override
		public final int getItemViewType(int position)
		{
			return 0;
		}

        /**
         * Looks up each child view once when the row is created, so binding only calls setters.
         */
        public final class ConfigViewHolder extends RecyclerView.ViewHolder
        {
			public ImageView iconView;
			public TextView typeView;
			public TextView appNameView;
			public TextView nameView;
			public TextView downloadedView;
			public TextView resetView;
			public TextView deleteView;
			public TextView shareView;

            public ConfigViewHolder(final View itemView)
            {
                super(itemView);
				itemView.findViewById(R.id.list_item);
				this.iconView = (ImageView) itemView.findViewById(R.id.icon);
				this.typeView = (TextView) itemView.findViewById(R.id.type);
				this.appNameView = (TextView) itemView.findViewById(R.id.appName);
				this.nameView = (TextView) itemView.findViewById(R.id.name);
				this.downloadedView = (TextView) itemView.findViewById(R.id.downloaded);
				this.resetView = (TextView) itemView.findViewById(R.id.reset);
				this.deleteView = (TextView) itemView.findViewById(R.id.delete);
				this.shareView = (TextView) itemView.findViewById(R.id.share);
            }
        }
    }
}
