/*
 * Lets the user resize a rectangular screen region by dragging four edge handles, or move it
 * whole, and then save or cancel through broadcasts. onTouchEvent picks a drag mode on ACTION_DOWN
 * and snapshots regionRect into startRegionRect; each move rebuilds regionRect from that snapshot
 * plus the total finger offset. updateRectLayout and updateIconPositions then redraw the frame and
 * handles from regionRect. applyRegion seeds the rectangle and places the mouse marker over the
 * active panel's MOUSE key, and saving is refused with a dialog while the marker's center lies
 * outside the region.
 */
package app.minenex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.DeviceManager;

import java.util.HashMap;

public final class MouseRectView extends MappingKeyView {
    /**
     * Handle icon size, halved to center each handle on the middle of its edge.
     */
    public final int ballWidth;
    public final int ballHeight;

    public final int screenWidth;
    public final int screenHeight;

    /**
     * Current region in the same pixel space as the raw touch coordinates and the screen size it
     * is clamped against.
     */
    public final Rect regionRect = new Rect();
    /**
     * Region as it was at ACTION_DOWN; every move is measured from it, so offsets never compound
     * across move events.
     */
    public final Rect startRegionRect = new Rect();

    /**
     * 0 no drag, 1 left edge, 2 right edge, 3 top edge, 4 bottom edge, 5 the whole rectangle.
     */
    public int dragMode = 0;
    public int minRegionSize = 0;

    public float touchDownX;
    public float touchDownY;

    public final RelativeLayout rectLayout;
    public final ImageView leftIcon;
    public final ImageView rightIcon;
    public final ImageView upIcon;
    public final ImageView downIcon;

    public final TextView mouseIcon;

    public final DeviceManager settings = DeviceManager.getInstance();

    public MouseRectView(Context context) {
        super(context, R.layout.floatview_mapping_mouse_rect);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // Real metrics cover the full display including system bars, so clamping uses the whole
        // physical screen.
        wm.getDefaultDisplay().getRealMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        ballWidth = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_joystick_ball_width);
        ballHeight = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_joystick_ball_height);

        // Half the shorter screen side, e.g. a 2400 by 1080 display gives 540 as the smallest
        // width or height an edge drag allows.
        if (screenWidth < screenHeight) {
            minRegionSize = screenWidth / 2;
        } else {
            minRegionSize = screenHeight / 2;
        }

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.root_layout);
        rectLayout = (RelativeLayout) findViewById(R.id.rl_rect);
        leftIcon = (ImageView) findViewById(R.id.ic_left);
        rightIcon = (ImageView) findViewById(R.id.ic_right);
        upIcon = (ImageView) findViewById(R.id.ic_up);
        downIcon = (ImageView) findViewById(R.id.ic_down);
        mouseIcon = (TextView) findViewById(R.id.ic_mouse);

        // 取消
        TextView tvCancel = (TextView) findViewById(R.id.tv_cancle);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel reports save 0 and leaves the stored region untouched.
                Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewMappingMouseRect.update");
                intent.putExtra("save", 0);
                context.sendBroadcast(intent);
            }
        });

        // 保存
        TextView tvSave = (TextView) findViewById(R.id.tv_save);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Center of the mouse marker, with integer halving of its size.
                float cx = mouseIcon.getX() + mouseIcon.getWidth() / 2;
                float cy = mouseIcon.getY() + mouseIcon.getHeight() / 2;
                // Edges count as inside; a center on any border passes.
                if (cx < regionRect.left || cx > regionRect.right
                        || cy < regionRect.top || cy > regionRect.bottom) {
                    AlertDialog dialog = new AlertDialog.Builder(context, 4)
                            .setTitle(R.string.mouse_active_region_define_hint)
                            .setPositiveButton(android.R.string.ok, null)
                            .create();
                    Window window = dialog.getWindow();
                    if (window != null) {
                        androidx.appcompat.widget.AppHelpers.setOverlayWindowType(window);
                    }
                    // The positive button is recolored on show because AlertDialog creates its
                    // buttons only when it is shown.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            Button btnOk = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            btnOk.setTextColor(context.getResources().getColor(R.color.colorAccent));
                        }
                    });
                    dialog.show();
                    OverlayManager.getInstance().refreshLayers();
                    // Returning here sends no broadcast and stores nothing, so the user stays in
                    // the editor.
                    return;
                }

                Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewMappingMouseRect.update");
                intent.putExtra("save", 1);

                // Stores this view's own Rect object, not a copy, so later drags in this view also
                // change what touchBounds refers to.
                settings.device.touchBounds = regionRect;

                context.sendBroadcast(intent);
            }
        });

        // 初始化武器检测器
        WeaponDetectorClient.getInstance();
    }

    /**
     * No pressed state here; the inherited version would use label fields that this constructor
     * never looks up.
     */
    @Override
    public void setShowPressed(boolean pressed) {
    }

    @Override
    public int getViewWidth() {
        // Callers centering things on this view, such as the shadow placement after a key
        // animation, get the frame's current size.
        return rectLayout.getWidth();
    }

    @Override
    public int getViewHeight() {
        return rectLayout.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates, matching the getLocationOnScreen values used by the hit tests
        // below.
        float x = event.getRawX();
        float y = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                touchDownY = y;
                // Handles are tested before the frame, so a touch where a handle overlaps the
                // frame edge resizes instead of moving.
                int[] position = new int[2];
                // 左图标
                leftIcon.getLocationOnScreen(position);
                if (x >= position[0] && x <= (position[0] + leftIcon.getWidth()) &&
                        y >= position[1] && y <= (position[1] + leftIcon.getHeight())) {
                    dragMode = 1;
                }
                // 右图标
                else {
                    rightIcon.getLocationOnScreen(position);
                    if (x >= position[0] && x <= (position[0] + rightIcon.getWidth()) &&
                            y >= position[1] && y <= (position[1] + rightIcon.getHeight())) {
                        dragMode = 2;
                    }
                    // 上图标
                    else {
                        upIcon.getLocationOnScreen(position);
                        if (x >= position[0] && x <= (position[0] + upIcon.getWidth()) &&
                                y >= position[1] && y <= (position[1] + upIcon.getHeight())) {
                            dragMode = 3;
                        }
                        // 下图标
                        else {
                            downIcon.getLocationOnScreen(position);
                            if (x >= position[0] && x <= (position[0] + downIcon.getWidth()) &&
                                    y >= position[1] && y <= (position[1] + downIcon.getHeight())) {
                                dragMode = 4;
                            }
                            // 矩形框
                            else {
                                rectLayout.getLocationOnScreen(position);
                                if (x >= position[0] && x <= (position[0] + rectLayout.getWidth()) &&
                                        y >= position[1] && y <= (position[1] + rectLayout.getHeight())) {
                                    dragMode = 5;
                                } else {
                                    // A touch outside every target makes the whole gesture do
                                    // nothing until the next ACTION_DOWN.
                                    dragMode = 0;
                                }
                            }
                        }
                    }
                }
                if (dragMode == 0) {
                    // The event is still consumed, so touches outside the targets do not pass to
                    // views underneath.
                    return true;
                }
                // Snapshot taken only for real drags; every move event is measured from these
                // values.
                startRegionRect.left = regionRect.left;
                startRegionRect.right = regionRect.right;
                startRegionRect.top = regionRect.top;
                startRegionRect.bottom = regionRect.bottom;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == 0) {
                    return true;
                }
                int dx = 0;
                int dy = 0;
                switch (dragMode) {
                    case 5:
                        // Both edges shift by the same offset, so the size stays fixed while the
                        // rectangle moves.
                        regionRect.left = startRegionRect.left + (int) (x - touchDownX);
                        regionRect.right = startRegionRect.right + (int) (x - touchDownX);
                        regionRect.top = startRegionRect.top + (int) (y - touchDownY);
                        regionRect.bottom = startRegionRect.bottom + (int) (y - touchDownY);
                        // Clamping keeps the snapshot's size: a 400 wide rectangle at left 100
                        // dragged 150 to the left gives left 0 and right 400.
                        if (regionRect.left <= 0) {
                            regionRect.left = 0;
                            regionRect.right = 0 + startRegionRect.width();
                        }
                        // On a 1920 wide screen the same rectangle pushed past the right edge ends
                        // at left 1520 and right 1920.
                        if (regionRect.right >= screenWidth) {
                            regionRect.left = screenWidth - startRegionRect.width();
                            regionRect.right = screenWidth;
                        }
                        if (regionRect.top <= 0) {
                            regionRect.top = 0;
                            regionRect.bottom = 0 + startRegionRect.height();
                        }
                        if (regionRect.bottom >= screenHeight) {
                            regionRect.top = screenHeight - startRegionRect.height();
                            regionRect.bottom = screenHeight;
                        }
                        break;
                    case 1:
                        // Example: start width 800, minRegionSize 540 and dx 300 give 500, which
                        // is at or below 540, so the left edge snaps to 540 left of the right
                        // edge.
                        dx = (int) (x - touchDownX);
                        // A drag that would take the width to or below the minimum snaps the edge
                        // to exactly minRegionSize. It then returns before redrawing, and the snap
                        // is drawn on the next move or on ACTION_UP. Cases 2 to 4 apply the same
                        // rule to their own edges.
                        if (startRegionRect.width() - dx <= minRegionSize) {
                            regionRect.left = regionRect.right - minRegionSize;
                            return true;
                        }
                        regionRect.left = startRegionRect.left + dx;
                        break;
                    case 2:
                        dx = (int) (x - touchDownX);
                        if (startRegionRect.width() + dx <= minRegionSize) {
                            regionRect.right = regionRect.left + minRegionSize;
                            return true;
                        }
                        regionRect.right = startRegionRect.right + dx;
                        break;
                    case 3:
                        // Dragging the top edge down gives a positive dy and shrinks the height,
                        // hence the subtraction in the test.
                        dy = (int) (y - touchDownY);
                        if (startRegionRect.height() - dy <= minRegionSize) {
                            regionRect.top = regionRect.bottom - minRegionSize;
                            return true;
                        }
                        regionRect.top = startRegionRect.top + dy;
                        break;
                    case 4:
                        dy = (int) (y - touchDownY);
                        if (startRegionRect.height() + dy <= minRegionSize) {
                            regionRect.bottom = regionRect.top + minRegionSize;
                            return true;
                        }
                        regionRect.bottom = startRegionRect.bottom + dy;
                        break;
                }
                // Frame first, then handles, both from the updated regionRect.
                updateRectLayout();
                updateIconPositions();
                break;
            // dragMode is not reset here; the next ACTION_DOWN sets it again.
            case MotionEvent.ACTION_UP:
                if (dragMode == 0) {
                    return true;
                }
                updateRectLayout();
                updateIconPositions();
                break;
        }
        return true;
    }

    public void updateRectLayout() {
        // Fresh params replace any from the layout file, so only width and height remain and the
        // position comes from setX and setY.
        LayoutParams params = new LayoutParams(regionRect.width(), regionRect.height());
        rectLayout.setLayoutParams(params);

        rectLayout.setX(regionRect.left);
        rectLayout.setY(regionRect.top);
    }

    public void updateIconPositions() {
        // Each handle is centered on its edge's midpoint: left 100, top 200, height 300 and a 60
        // by 60 ball put the left handle at 70, 320.
        leftIcon.setX(regionRect.left - ballWidth / 2);
        leftIcon.setY(regionRect.top + regionRect.height() / 2 - ballHeight / 2);
        rightIcon.setX(regionRect.right - ballWidth / 2);
        rightIcon.setY(regionRect.top + regionRect.height() / 2 - ballHeight / 2);
        upIcon.setX(regionRect.left + regionRect.width() / 2 - ballWidth / 2);
        upIcon.setY(regionRect.top - ballHeight / 2);
        downIcon.setX(regionRect.left + regionRect.width() / 2 - ballWidth / 2);
        downIcon.setY(regionRect.bottom - ballHeight / 2);
    }

    public void applyRegion(Rect region) {
        // The values are copied into this view's own Rect, so later changes to the argument do not
        // move the frame.
        this.regionRect.left = region.left;
        this.regionRect.top = region.top;
        this.regionRect.right = region.right;
        this.regionRect.bottom = region.bottom;

        updateRectLayout();
        updateIconPositions();

        // 更新鼠标的位置
        HashMap<String, MappingKeyView> mappingHashMap = null;
        // The marker is placed only when an active panel exists and has a MOUSE key; otherwise it
        // stays where it was.
        MineNexView controlLayout = OverlayManager.getInstance().activeKeyPanel;
        if (controlLayout != null) {
            mappingHashMap = controlLayout.getMappingKeyHashMap();
        }
        if (mappingHashMap != null) {
            MappingKeyView mouseKey = mappingHashMap.get("MOUSE");
            if (mouseKey != null) {
                int[] position = new int[2];
                mouseKey.getLocationOnScreen(position);
                // Center of the MOUSE key's footprint from its own getViewWidth and getViewHeight,
                // starting from its on-screen position.
                float x = position[0] + mouseKey.getViewWidth() / 2.0F;
                float y = position[1] + mouseKey.getViewHeight() / 2.0F;

                // The marker is at least the normal icon width and widens to fit its text, e.g. 48
                // normal and a 70 px label give 70.
                int width = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width);
                int textWidth = (int) Layout.getDesiredWidth(mouseIcon.getText().toString(), mouseIcon.getPaint());
                int paddingH = textWidth + mouseIcon.getPaddingStart() + mouseIcon.getPaddingEnd();
                if (paddingH >= width) {
                    width = paddingH;
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mouseIcon.getLayoutParams();
                params.width = width;
                mouseIcon.setLayoutParams(params);

                int height = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_height);

                // Centers the marker on the key's center using the normal icon height, not the
                // marker's measured height.
                mouseIcon.setX(x - width / 2);
                mouseIcon.setY(y - height / 2);
            }
        }
    }

}
