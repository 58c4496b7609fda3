package com.ixvivel.game.floatview;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppHelpers;

import ui.DialogHelper;
import app.minenex.OverlayManager;
import com.google.gson.Gson;
import util.MathUtil;

import com.ixvivel.game.R;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.input.api.WeaponConfig;

/**
 * Floating panel for editing one weapon's assist adjustment curve, held as segments of (start,
 * percent) pairs in adjustView. It can be dragged around the screen, and it shows how long the
 * last assist lasted.
 */
public final class AssistAdjustPanel extends LinearLayout {
	
	public final Context context;
	public final int weaponId;
	public final int adjustmentType; // 0: assist adjustment, 1: horizontal assist adjustment
	public final AssistAdjustView adjustView;
	
	public WindowManager.LayoutParams layoutParams;
	public final WindowManager windowManager;
	public final Point screenSize = new Point();
	public float touchDownX, touchDownY;
	public float windowStartX, windowStartY;
	public boolean dragging;
	
	public final WeaponDetectorClient detectorClient;
	
	/**
	 * adjustmentType selects which curve is read and written: 0 for assistAdjustment, anything
	 * else for horizontalAssistAdjustment. Apply writes nothing for values other than 0 and 1.
	 */
	public AssistAdjustPanel(final Context context, int weaponId, int adjustmentType) {
		super(context);
		this.context = context;
		this.weaponId = weaponId;
		this.adjustmentType = adjustmentType;
		LayoutInflater.from(context).inflate(R.layout.floatview_assist_adjust, this);
		adjustView = findViewById(R.id.assistAdjustView);
		
		windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		if(windowManager != null) {
			windowManager.getDefaultDisplay().getSize(screenSize);
		}
		
		detectorClient = WeaponDetectorClient.getInstance();
		
		final OverlayManager overlayManager = OverlayManager.getInstance();
		TextView weaponName = findViewById(R.id.weapon_name);
		weaponName.setText(detectorClient.getWeaponName(weaponId));
		
		final View detail = findViewById(R.id.detail);
		final TextView foldUnfold = findViewById(R.id.fold_unfold);
		foldUnfold.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				if(detail.isShown()) {
					detail.setVisibility(View.GONE);
					foldUnfold.setText(R.string.assist_adjust_unfold);
				}
				else {
					detail.setVisibility(View.VISIBLE);
					foldUnfold.setText(R.string.assist_adjust_fold);
				}
			}
		});
		
		findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				if(adjustView.changed) {
					AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
						.setTitle(R.string.warning)
						.setMessage(R.string.assist_adjust_modified_warning)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
								// The reference is cleared after removal so that a later close
								// does not remove the panel a second time.
								if(overlayManager.floatLayer != null) {
									overlayManager.removeFloatPanel(overlayManager.floatLayer);
									overlayManager.floatLayer = null;
								}
							}
						})
						.setNegativeButton(android.R.string.cancel, null)
						.create();
					Window window = dialog.getWindow();
					if(window != null) AppHelpers.setOverlayWindowType(window);
					DialogHelper.show(dialog);
				}
				else {
					if(overlayManager.floatLayer != null) {
						overlayManager.removeFloatPanel(overlayManager.floatLayer);
						overlayManager.floatLayer = null;
					}
				}
			}
		});
		
		findViewById(R.id.btn_default).setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
				.setTitle(R.string.warning)
				.setMessage(R.string.assist_adjust_default_warning)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						// Marked as changed even when no default exists and the list ends up
						// empty, so closing still asks for confirmation.
						adjustView.points.clear();
						adjustView.invalidate();
						adjustView.changed = true;
						
						int[][] pt = null;
						WeaponConfig defaultConfig = detectorClient.defaultConfig;
						if(adjustmentType == 0) {
							if(defaultConfig != null) {
								WeaponConfig.WeaponInfo info = defaultConfig.getWeaponInfo(weaponId);
								if(info != null) {
									pt = info.assistAdjustment;
								}
							}
						}
						else {
							if(defaultConfig != null) {
								WeaponConfig.WeaponInfo info = defaultConfig.getWeaponInfo(weaponId);
								if(info != null) {
									pt = info.horizontalAssistAdjustment;
								}
							}
						}
						if(pt != null) {
							for(int[] p : pt) {
								// Each stored row must hold at least two ints; only the first two
								// are used.
								adjustView.points.add(new Pair<>(p[0], p[1]));
							}
						}
						
						adjustView.invalidate();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
				Window window = dialog.getWindow();
				if(window != null) AppHelpers.setOverlayWindowType(window);
				DialogHelper.show(dialog);
			}
		});
		
		findViewById(R.id.btn_apply).setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				// The adjustment is only stored when it differs from the default one
				int[][] changedPoints = null;
				if(adjustmentType == 0) {
					int[][] newPoints = adjustView.getPointsArray();
					WeaponConfig.WeaponInfo defaultInfo = detectorClient.defaultConfig.getWeaponInfo(weaponId);
					if(defaultInfo != null) {
						String defaultJson = new Gson().toJson(defaultInfo.assistAdjustment);
						String newJson = new Gson().toJson(newPoints);
						// A null user entry means "use the default", so only a curve that differs
						// from the default is stored. An empty curve with no default ("null"
						// against "[]") also counts as unchanged. If the default is [[0,100]] and
						// the curve is unchanged, null is saved.
						if(!defaultJson.equals(newJson) && (!defaultJson.equals("null") || !newJson.equals("[]"))) {
							changedPoints = newPoints;
						}
					}
					else {
						changedPoints = newPoints;
					}
					// Without a user entry for this weapon nothing is saved, but the current state
					// is still re-applied below.
					WeaponConfig.WeaponInfo info = detectorClient.weaponConfig.getWeaponInfo(weaponId);
					if(info != null) {
						info.assistAdjustment = changedPoints;
						detectorClient.saveConfig();
					}
				}
				else if(adjustmentType == 1) {
					int[][] newPoints = adjustView.getPointsArray();
					WeaponConfig.WeaponInfo defaultInfo = detectorClient.defaultConfig.getWeaponInfo(weaponId);
					if(defaultInfo != null) {
						String defaultJson = new Gson().toJson(defaultInfo.horizontalAssistAdjustment);
						String newJson = new Gson().toJson(newPoints);
						if(!defaultJson.equals(newJson) && (!defaultJson.equals("null") || !newJson.equals("[]"))) {
							changedPoints = newPoints;
						}
					}
					else {
						changedPoints = newPoints;
					}
					WeaponConfig.WeaponInfo info = detectorClient.weaponConfig.getWeaponInfo(weaponId);
					if(info != null) {
						info.horizontalAssistAdjustment = changedPoints;
						detectorClient.saveConfig();
					}
				}
				detectorClient.applyEnabled(detectorClient.enabled);
				overlayManager.showMessage(context, context.getString(R.string.apply_success), true);
			}
		});
		
		final Button addButton = findViewById(R.id.btn_add);
		addButton.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				adjustView.insertSegment();
			}
		});
		
		findViewById(R.id.btn_delete).setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				if(adjustView.getSelected() >= 0) {
					adjustView.removeSegment(adjustView.getSelected());
				}
			}
		});
		
		// The user curve wins, and the default is used only when the user entry exists with a null
		// curve. With no user entry for the weapon, the view starts empty.
		int[][] points = null;
		if(adjustmentType == 0) {
			WeaponConfig userConfig = detectorClient.weaponConfig;
			if(userConfig != null) {
				WeaponConfig.WeaponInfo info = userConfig.getWeaponInfo(weaponId);
				if(info != null) {
					points = info.assistAdjustment;
					if(points == null) {
						WeaponConfig defaultConfig = detectorClient.defaultConfig;
						if(defaultConfig != null) {
							info = defaultConfig.getWeaponInfo(weaponId);
							if(info != null) {
								points = info.assistAdjustment;
							}
						}
					}
				}
			}
		}
		else {
			WeaponConfig userConfig = detectorClient.weaponConfig;
			if(userConfig != null) {
				WeaponConfig.WeaponInfo info = userConfig.getWeaponInfo(weaponId);
				if(info != null) {
					points = info.horizontalAssistAdjustment;
					if(points == null) {
						WeaponConfig defaultConfig = detectorClient.defaultConfig;
						if(defaultConfig != null) {
							info = defaultConfig.getWeaponInfo(weaponId);
							if(info != null) {
								points = info.horizontalAssistAdjustment;
							}
						}
					}
				}
			}
		}
		if(points != null) {
			for(int[] p : points) {
				adjustView.points.add(new Pair<>(p[0], p[1]));
			}
		}
		
		final View start = findViewById(R.id.start);
		final TextView startValue = start.findViewById(R.id.value);
		final View percent = findViewById(R.id.percent);
		final TextView percentValue = percent.findViewById(R.id.value);
		final SeekBar startSeekBar = start.findViewById(R.id.seekbar);
		startSeekBar.setProgress(0);
		startSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override public void onStopTrackingTouch(SeekBar seekBar) { }
			@Override public void onStartTrackingTouch(SeekBar seekBar) { }
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int selected = adjustView.getSelected();
				// The first segment's start is fixed, so the start controls act only from index 1.
				if(selected < 1) return;
				
				// The start bar is relative to the previous segment's start. With a previous start
				// of 300 and progress 50, the start becomes 350.
				startValue.setText(String.valueOf((int)adjustView.getSegment(selected - 1).first + progress));
				// The fields are empty right after a selection change, and this check keeps
				// parseInt from failing on them.
				if((startValue.getText().length() > 0) && (percentValue.getText().length() > 0)) {
					adjustView.replaceSegment(selected,
							Integer.parseInt(startValue.getText().toString()),
							Integer.parseInt(percentValue.getText().toString()));
				}
			}
		});
		start.findViewById(R.id.btn_minus).setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				int selected = adjustView.getSelected();
				if(selected < 1) return;
				
				int progress = startSeekBar.getProgress() - 1;
				if(progress < 0) progress = 0;
				startSeekBar.setProgress(progress);
				startValue.setText(String.valueOf((int)adjustView.getSegment(selected - 1).first + progress));
				if((startValue.getText().length() > 0) && (percentValue.getText().length() > 0)) {
					adjustView.replaceSegment(selected,
							Integer.parseInt(startValue.getText().toString()),
							Integer.parseInt(percentValue.getText().toString()));
				}
			}
		});
		start.findViewById(R.id.btn_plus).setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				int selected = adjustView.getSelected();
				if(selected < 1) return;
				
				int progress = startSeekBar.getProgress() + 1;
				if(progress > startSeekBar.getMax()) progress = startSeekBar.getMax();
				startSeekBar.setProgress(progress);
				startValue.setText(String.valueOf((int)adjustView.getSegment(selected - 1).first + progress));
				if((startValue.getText().length() > 0) && (percentValue.getText().length() > 0)) {
					adjustView.replaceSegment(selected,
							Integer.parseInt(startValue.getText().toString()),
							Integer.parseInt(percentValue.getText().toString()));
				}
			}
		});
		
		// The percent seek bar covers -200..200, shifted by 200
		final SeekBar percentSeekBar = percent.findViewById(R.id.seekbar);
		// Progress 0..400 maps to -200..200, so 300 shows 100.
		percentSeekBar.setMax(400);
		percentSeekBar.setProgress(200 + 100);
		percentSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override public void onStopTrackingTouch(SeekBar seekBar) { }
			@Override public void onStartTrackingTouch(SeekBar seekBar) { }
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The label follows the bar even when no segment is selected.
				percentValue.setText(String.valueOf(progress - 200));
				int selected = adjustView.getSelected();
				if(selected < 0) return;
				
				if((startValue.getText().length() > 0) && (percentValue.getText().length() > 0)) {
					adjustView.replaceSegment(selected,
							Integer.parseInt(startValue.getText().toString()),
							Integer.parseInt(percentValue.getText().toString()));
				}
			}
		});
		percent.findViewById(R.id.btn_minus).setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				int selected = adjustView.getSelected();
				if(selected < 0) return;
				
				int progress = percentSeekBar.getProgress() - 1;
				if(progress < 0) progress = 0;
				percentSeekBar.setProgress(progress);
				percentValue.setText(String.valueOf(progress - 200));
				
				if((startValue.getText().length() > 0) && (percentValue.getText().length() > 0)) {
					adjustView.replaceSegment(selected,
							Integer.parseInt(startValue.getText().toString()),
							Integer.parseInt(percentValue.getText().toString()));
				}
			}
		});
		percent.findViewById(R.id.btn_plus).setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				int selected = adjustView.getSelected();
				if(selected < 0) return;
				
				int progress = percentSeekBar.getProgress() + 1;
				if(progress > percentSeekBar.getMax()) progress = percentSeekBar.getMax();
				percentSeekBar.setProgress(progress);
				percentValue.setText(String.valueOf(progress - 200));
				
				if((startValue.getText().length() > 0) && (percentValue.getText().length() > 0)) {
					adjustView.replaceSegment(selected,
							Integer.parseInt(startValue.getText().toString()),
							Integer.parseInt(percentValue.getText().toString()));
				}
			}
		});
		
		adjustView.setCallback(new AssistAdjustView.AdjustCallback() {
			@Override public void onSelectionChanged(int i) {
				// Both fields are cleared first. The setMax and setProgress calls below then fire
				// the listeners while one field is still empty, which skips replaceSegment, so the
				// previous selection's values are never written into the new segment.
				startValue.setText(null);
				percentValue.setText(null);
				if(i < 1) {
					// With no selection or the first segment selected, the start is fixed at 0 and
					// the bar is disabled.
					startSeekBar.setMax(0);
					startSeekBar.setProgress(0);
					startSeekBar.setEnabled(false);
					startValue.setText(String.valueOf(startSeekBar.getProgress()));
				}
				else {
					int max;
					// An inner segment can move up to the next segment's start. The last one may
					// go 2500 past the previous start. With a previous start of 300 and a next
					// start of 800, the bar max is 500.
					if(i < adjustView.getAdjustmentSize() - 1) {
						max = (int)adjustView.getSegment(i + 1).first;
					}
					else {
						max = (int)adjustView.getSegment(i - 1).first + 2500;
					}
					max = max - (int)adjustView.getSegment(i - 1).first;
					startSeekBar.setMax(max);
					startSeekBar.setProgress((int)adjustView.getSegment(i).first - (int)adjustView.getSegment(i - 1).first);
					startSeekBar.setEnabled(true);
					startValue.setText(String.valueOf((int)adjustView.getSegment(i - 1).first + startSeekBar.getProgress()));
				}
				
				// With no selection, 100 is shown.
				int percent = 100;
				if(i >= 0) percent = (int)adjustView.getSegment(i).second;
				percentValue.setText(String.valueOf(percent));
				percentSeekBar.setProgress(percent + 200);
				
				if(i < 0) {
					addButton.setText(context.getString(R.string.assist_adjust_add));
				}
				else {
					addButton.setText(context.getString(R.string.assist_adjust_insert));
				}
			}
		});
		
		// Reset after setup so that only later edits make the close button ask for confirmation.
		adjustView.changed = false;
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixvivel.input.api.action.ASSIST_START");
		filter.addAction("com.ixvivel.input.api.action.ASSIST_END");
		// Unregistered only in onDetachedFromWindow.
		getContext().registerReceiver(assistReceiver, filter);
	}
	
	@Override
	public void onAttachedToWindow() {
		InputClient adbPoller = InputClient.getInstance();
		adbPoller.attachedLayer1 = true;
		adbPoller.enableDebug();
		super.onAttachedToWindow();
	}
	
	@Override
	public void onDetachedFromWindow() {
		InputClient adbPoller = InputClient.getInstance();
		adbPoller.attachedLayer1 = false;
		adbPoller.enableDebug();
		getContext().unregisterReceiver(assistReceiver);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int rawX = (int)event.getRawX();
		int rawY = (int)event.getRawY();
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragging = false;
			touchDownX = rawX;
			touchDownY = rawY;
			// setParams must have been called before the first touch.
			windowStartX = layoutParams.x;
			windowStartY = layoutParams.y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement within the system touch slop does not start a drag.
			if(!dragging) {
				double distance = Math.sqrt(MathUtil.mulAdd(touchDownY, rawY, touchDownY - rawY,
						(touchDownX - rawX) * (touchDownX - rawX)));
				int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
				if(distance > touchSlop) {
					dragging = true;
				}
				else {
					break;
				}
			}
			layoutParams.x = (int)(windowStartX + rawX - touchDownX);
			// When the panel is clamped at an edge, the touch origin is moved along with it.
			// Reversing direction then moves the panel at once instead of first making up the
			// overshoot. Take windowStartX 100, touchDownX 500 and rawX 350: x is clamped from -50
			// to 0, and touchDownX becomes 450.
			if(layoutParams.x < 0) {
				layoutParams.x = 0;
				touchDownX = windowStartX + rawX - layoutParams.x;
			}
			else if(layoutParams.x > screenSize.x - getWidth()) {
				layoutParams.x = screenSize.x - getWidth();
				touchDownX = windowStartX + rawX - layoutParams.x;
			}
			layoutParams.y = (int)(windowStartY + rawY - touchDownY);
			if(layoutParams.y < 0) {
				layoutParams.y = 0;
				touchDownY = windowStartY + rawY - layoutParams.y;
			}
			else if(layoutParams.y > screenSize.y - getHeight()) {
				layoutParams.y = screenSize.y - getHeight();
				touchDownY = windowStartY + rawY - layoutParams.y;
			}
			windowManager.updateViewLayout(this, layoutParams);
			break;
		default:
			break;
		}
		// Every event is consumed so the whole gesture reaches this view.
		return true;
	}
	
	public void setParams(WindowManager.LayoutParams params) {
		layoutParams = params;
	}
	
	/**
	 * Every 100 ms the end time is moved to now while an assist runs, until ASSIST_END removes the
	 * callback.
	 */
	public final Runnable assistTimerTask = new Runnable() {
		@Override public void run() {
			adjustView.setAssistEnd(SystemClock.uptimeMillis());
			adjustView.postDelayed(this, 100);
		}
	};
	
	public final BroadcastReceiver assistReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action == null) return;
			
			final TextView assistTime = findViewById(R.id.assist_time);
			if(action.equals("com.ixvivel.input.api.action.ASSIST_START")) {
				// The extra must use the SystemClock.uptimeMillis time base, because the timer
				// compares against it. It falls back to the current uptime when absent.
				adjustView.setAssistStart(intent.getLongExtra("com.ixvivel.input.api.extra.TIME", SystemClock.uptimeMillis()));
				adjustView.postDelayed(assistTimerTask, 100);
				assistTime.setText("");
			}
			else if(action.equals("com.ixvivel.input.api.action.ASSIST_END")) {
				adjustView.removeCallbacks(assistTimerTask);
				adjustView.setAssistEnd(intent.getLongExtra("com.ixvivel.input.api.extra.TIME", SystemClock.uptimeMillis()));
				assistTime.setText(adjustView.getAssistTime() + " ms");
			}
		}
	};
	
}
