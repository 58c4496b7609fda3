/*
 * Lets the user move and resize a rectangular touch region on screen, and reports its geometry by
 * broadcast. On touch-down it hit-tests the finger against entries of the active panel's
 * mapping-key map, which it declines, and then against four edge handles and the rect body to
 * choose a drag mode. Each move rebuilds mappingRect from the rect saved at touch-down plus the
 * raw finger delta. After each change updateRectLayout sizes and places the rect view, and
 * updateIconPositions centres the handles on its edges. Touch-up broadcasts the centre and size
 * packed into two ints, and setRectCenter decodes that same packing back into mappingRect.
 */
package app.minenex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvivel.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.GameSettings;

import java.util.HashMap;

public final class MultiFingerRectView extends MappingKeyView {

    /**
     * Full display size from getRealMetrics. screenHeight / 4 is the minimum side on both axes,
     * and both values bound body drags.
     */
    public final int screenWidth;
    public final int screenHeight;
    /**
     * Handle icon size, read from the joystick ball dimensions. Half of it is subtracted so that
     * each handle's centre sits on an edge midpoint.
     */
    public final int ballWidth;
    public final int ballHeight;

    /**
     * The view whose size and X/Y follow mappingRect. Its on-screen bounds are also the hit area
     * for a body drag (mode 5).
     */
    public final RelativeLayout rectLayout;

    /**
     * Edge handles. They are hit-tested before rectLayout, so where a handle overlaps the rect the
     * handle wins.
     */
    public final ImageView leftIcon;
    public final ImageView rightIcon;
    public final ImageView upIcon;
    public final ImageView downIcon;

    // Mode: 0=ignore, 1=left, 2=right, 3=up, 4=down, 5=move
    public int dragMode = 0;

    /**
     * Raw screen coordinates of the touch-down. Every move measures its delta from here rather
     * than from the previous move, so truncating the delta to int never builds up over a drag.
     */
    public float touchDownX;
    public float touchDownY;

    /**
     * Current rect geometry. Layout, handle placement and the touch-up broadcast all read it.
     */
    public final Rect mappingRect = new Rect();
    /**
     * Copy of mappingRect taken at touch-down. Move deltas are applied to it, so a drag always
     * restarts from the shape the rect had when the finger landed.
     */
    public final Rect rectOnDown = new Rect();

    /**
     * Picks a drag mode on ACTION_DOWN, reshapes mappingRect on ACTION_MOVE and publishes the
     * result on ACTION_UP. It returns false whenever dragMode is 0, declining the event, and true
     * otherwise, including for any action it does not handle.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are used because the rect and handles move under the finger, so
        // view-relative coordinates would shift during the drag.
        final float x = event.getRawX();
        final float y = event.getRawY();
        // An intent is built for every event, but only ACTION_DOWN and ACTION_UP send it.
        final Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewMappingMultiFingerRect.update");
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                touchDownY = y;

                // Reused by every getLocationOnScreen call below; it holds the top-left of
                // whichever view is being tested.
                final int[] xy = new int[2];

                // If there is no active panel the map stays null, and the hit test skips straight
                // to the handles.
                MineNexView layout = OverlayManager.getInstance().activeKeyPanel;
                HashMap<String, MappingKeyView> mappingKeyHashMap = null;
                if (layout != null) {
                    mappingKeyHashMap = layout.getMappingKeyHashMap();
                }
                // Touches on other mapping keys are ignored; otherwise pick the handle or the rect body
                detect:
                {
                    // Each key is tested with inclusive bounds, so a touch exactly on a key's edge
                    // counts as on the key. V3 onward are only considered while their GameSettings
                    // mode is on.
                    if (mappingKeyHashMap != null) {
                        MappingKeyView V1Button = mappingKeyHashMap.get("V1");
                        if (V1Button != null) {
                            V1Button.getLocationOnScreen(xy);
                            if (x >= xy[0] && x <= (xy[0] + V1Button.getWidth()) && y >= xy[1] && y <= (xy[1] + V1Button.getHeight())) {
                                // button V1
                                dragMode = 0;
                                break detect;
                            }
                        }
                        MappingKeyView V2Button = mappingKeyHashMap.get("V2");
                        if (V2Button != null) {
                            V2Button.getLocationOnScreen(xy);
                            if (x >= xy[0] && x <= (xy[0] + V2Button.getWidth()) && y >= xy[1] && y <= (xy[1] + V2Button.getHeight())) {
                                // button V2
                                dragMode = 0;
                                break detect;
                            }
                        }

                        if (GameSettings.getInstance().isSightMode()) {
                            MappingKeyView V3Button = mappingKeyHashMap.get("V3");
                            if (V3Button != null) {
                                V3Button.getLocationOnScreen(xy);
                                if (x >= xy[0] && x <= (xy[0] + V3Button.getWidth()) && y >= xy[1] && y <= (xy[1] + V3Button.getHeight())) {
                                    // button V3
                                    dragMode = 0;
                                    break detect;
                                }
                            }
                        }

                        if (GameSettings.getInstance().isFigureMode()) {
                            MappingKeyView V4Button = mappingKeyHashMap.get("V4");
                            if (V4Button != null) {
                                V4Button.getLocationOnScreen(xy);
                                if (x >= xy[0] && x <= (xy[0] + V4Button.getWidth()) && y >= xy[1] && y <= (xy[1] + V4Button.getHeight())) {
                                    // button V4
                                    dragMode = 0;
                                    break detect;
                                }
                            }
                            MappingKeyView V5Button = mappingKeyHashMap.get("V5");
                            if (V5Button != null) {
                                V5Button.getLocationOnScreen(xy);
                                if (x >= xy[0] && x <= (xy[0] + V5Button.getWidth()) && y >= xy[1] && y <= (xy[1] + V5Button.getHeight())) {
                                    // button V5
                                    dragMode = 0;
                                    break detect;
                                }
                            }
                        }

                        if (GameSettings.getInstance().isProbeSightMode()) {
                            MappingKeyView V7Button = mappingKeyHashMap.get("V7");
                            if (V7Button != null) {
                                V7Button.getLocationOnScreen(xy);
                                if (x >= xy[0] && x <= (xy[0] + V7Button.getWidth()) && y >= xy[1] && y <= (xy[1] + V7Button.getHeight())) {
                                    // button V7
                                    dragMode = 0;
                                    break detect;
                                }
                            }
                            MappingKeyView V8Button = mappingKeyHashMap.get("V8");
                            if (V8Button != null) {
                                V8Button.getLocationOnScreen(xy);
                                if (x >= xy[0] && x <= (xy[0] + V8Button.getWidth()) && y >= xy[1] && y <= (xy[1] + V8Button.getHeight())) {
                                    // button V8
                                    dragMode = 0;
                                    break detect;
                                }
                            }
                        }

                        if (GameSettings.getInstance().isSightSwitcherMode()) {
                            MappingKeyView V9Button = mappingKeyHashMap.get("V9");
                            if (V9Button != null) {
                                V9Button.getLocationOnScreen(xy);
                                if (x >= xy[0] && x <= (xy[0] + V9Button.getWidth()) && y >= xy[1] && y <= (xy[1] + V9Button.getHeight())) {
                                    // button V9
                                    dragMode = 0;
                                    break detect;
                                }
                            }
                        }

                        // Unlike the other modes, the smart-detect check depends on GameConfig's
                        // currentName.
                        if (GameSettings.getInstance().isSmartDetect(GameConfig.getInstance().currentName)) {
                            MappingKeyView V10Button = mappingKeyHashMap.get("V10");
                            if (V10Button != null) {
                                V10Button.getLocationOnScreen(xy);
                                if (x >= xy[0] && x <= (xy[0] + V10Button.getWidth()) && y >= xy[1] && y <= (xy[1] + V10Button.getHeight())) {
                                    dragMode = 0;
                                    break detect;
                                }
                            }

                            MappingKeyView V11Button = mappingKeyHashMap.get("V11");
                            if (V11Button != null) {
                                V11Button.getLocationOnScreen(xy);
                                if (x >= xy[0] && x <= (xy[0] + V11Button.getWidth()) && y >= xy[1] && y <= (xy[1] + V11Button.getHeight())) {
                                    dragMode = 0;
                                    break detect;
                                }
                            }

                            MappingKeyView V12Button = mappingKeyHashMap.get("V12");
                            if (V12Button != null) {
                                V12Button.getLocationOnScreen(xy);
                                if (x >= xy[0] && x <= (xy[0] + V12Button.getWidth()) && y >= xy[1] && y <= (xy[1] + V12Button.getHeight())) {
                                    dragMode = 0;
                                    break detect;
                                }
                            }
                        }
                    }

                    // First hit wins, in this order: left, right, up, down, then the body.
                    leftIcon.getLocationOnScreen(xy);
                    if (x >= xy[0] && x <= (xy[0] + leftIcon.getWidth()) && y >= xy[1] && y <= (xy[1] + leftIcon.getHeight())) {
                        dragMode = 1;
                        break detect;
                    }

                    rightIcon.getLocationOnScreen(xy);
                    if (x >= xy[0] && x <= (xy[0] + rightIcon.getWidth()) && y >= xy[1] && y <= (xy[1] + rightIcon.getHeight())) {
                        dragMode = 2;
                        break detect;
                    }

                    upIcon.getLocationOnScreen(xy);
                    if (x >= xy[0] && x <= (xy[0] + upIcon.getWidth()) && y >= xy[1] && y <= (xy[1] + upIcon.getHeight())) {
                        dragMode = 3;
                        break detect;
                    }

                    downIcon.getLocationOnScreen(xy);
                    if (x >= xy[0] && x <= (xy[0] + downIcon.getWidth()) && y >= xy[1] && y <= (xy[1] + downIcon.getHeight())) {
                        dragMode = 4;
                        break detect;
                    }

                    rectLayout.getLocationOnScreen(xy);
                    if (x >= xy[0] && x <= (xy[0] + rectLayout.getWidth()) && y >= xy[1] && y <= (xy[1] + rectLayout.getHeight())) {
                        dragMode = 5;
                        break detect;
                    }

                    // A touch outside every handle and the rect is declined like a touch on a key.
                    dragMode = 0;
                }

                // Returning false from ACTION_DOWN means Android sends this view no further events
                // of the gesture. The dragMode checks in the other cases also cover a stale mode.
                if (dragMode == 0) return false;
                // The snapshot must be taken before any move, because every move case computes
                // from rectOnDown rather than from mappingRect.
                rectOnDown.left = mappingRect.left;
                rectOnDown.right = mappingRect.right;
                rectOnDown.top = mappingRect.top;
                rectOnDown.bottom = mappingRect.bottom;
                // The down broadcast carries only the flag and no geometry.
                intent.putExtra("down", 1);
                mContext.sendBroadcast(intent);
                break;
            case MotionEvent.ACTION_UP:
                if (dragMode == 0) return false;
                // A move that snapped to the minimum size leaves the switch before redrawing, so
                // the layout is refreshed here before the geometry is sent.
                updateRectLayout();
                updateIconPositions();
                intent.putExtra("down", 0);
                // Width goes in the high bits and the centre in the low 16. For example, centre
                // 960 and width 600 give 960 + 600 * 65536 = 39322560. The centre must lie in
                // 0..65535 for setRectCenter to recover it.
                intent.putExtra("x", mappingRect.centerX() + (mappingRect.width() << 16));
                intent.putExtra("y", mappingRect.centerY() + (mappingRect.height() << 16));
                mContext.sendBroadcast(intent);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == 0) return false;
                if (dragMode == 1) {
                    // left icon
                    final int dx = (int) (x - touchDownX);
                    // The minimum size is screenHeight / 4 on both axes, e.g. 270 px on a 1080 px
                    // tall screen. A drag that would take the rect to or below it snaps it to the
                    // minimum instead.
                    if (rectOnDown.width() - dx <= screenHeight / 4) {
                        // The right edge stays fixed. With screenHeight 1080, a rect 400 wide at
                        // touch-down and a drag of dx = 200, 400 - 200 = 200 <= 270, so left
                        // becomes right - 270.
                        mappingRect.left = mappingRect.right - screenHeight / 4;
                        // Leaves the switch directly, so this event skips updateRectLayout and
                        // updateIconPositions. The next move or the up event redraws.
                        break;
                    }

                    // Dragging left (negative dx) moves the left edge out and widens the rect.
                    mappingRect.left = rectOnDown.left + dx;
                } else if (dragMode == 2) {
                    // right icon
                    final int dx = (int) (x - touchDownX);
                    // Mirrors the left handle with the left edge fixed; a positive dx widens the
                    // rect.
                    if (rectOnDown.width() + dx <= screenHeight / 4) {
                        mappingRect.right = mappingRect.left + screenHeight / 4;
                        break;
                    }

                    mappingRect.right = rectOnDown.right + dx;
                } else if (dragMode == 3) {
                    // up icon
                    final int dy = (int) (y - touchDownY);
                    // Dragging up gives a negative dy, which grows the height. The bottom edge
                    // stays fixed when the rect snaps.
                    if (rectOnDown.height() - dy <= screenHeight / 4) {
                        mappingRect.top = mappingRect.bottom - screenHeight / 4;
                        break;
                    }

                    mappingRect.top = rectOnDown.top + dy;
                } else if (dragMode == 4) {
                    // down icon
                    final int dy = (int) (y - touchDownY);
                    // Mirror of the up handle, with the top edge fixed and a positive dy growing
                    // the height.
                    if (rectOnDown.height() + dy <= screenHeight / 4) {
                        mappingRect.bottom = mappingRect.top + screenHeight / 4;
                        break;
                    }

                    mappingRect.bottom = rectOnDown.bottom + dy;
                } else if (dragMode == 5) {
                    // rect
                    final int dx = (int) (x - touchDownX);
                    // A body drag shifts all four edges by the same delta, so the size taken at
                    // touch-down is kept.
                    mappingRect.left = rectOnDown.left + dx;
                    mappingRect.right = rectOnDown.right + dx;

                    final int dy = (int) (y - touchDownY);
                    mappingRect.top = rectOnDown.top + dy;
                    mappingRect.bottom = rectOnDown.bottom + dy;

                    // Each clamp sets both edges of an axis from rectOnDown's size, so the rect
                    // slides against the screen edge instead of shrinking. The far-edge checks run
                    // second, so they take effect if both edges are out of range on one axis.
                    if (mappingRect.left <= 0) {
                        mappingRect.left = 0;
                        mappingRect.right = 0 + rectOnDown.width();
                    }
                    if (mappingRect.right >= screenWidth) {
                        mappingRect.left = screenWidth - rectOnDown.width();
                        mappingRect.right = screenWidth - 0;
                    }
                    if (mappingRect.top <= 0) {
                        mappingRect.top = 0;
                        mappingRect.bottom = 0 + rectOnDown.height();
                    }
                    if (mappingRect.bottom >= screenHeight) {
                        mappingRect.top = screenHeight - rectOnDown.height();
                        mappingRect.bottom = screenHeight - 0;
                    }
                }
                // Edge and body drags that did not snap are redrawn immediately.
                updateRectLayout();
                updateIconPositions();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Screen size and handle size are read once here, so later changes to the display size are not
     * picked up.
     */
    public MultiFingerRectView(Context context) {
        super(context, R.layout.floatview_mapping_multi_finger_rect);
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Offsets in whole pixels from the joystick ball dimensions, used to centre the handle
        // icons.
        ballWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.float_mapping_joystick_ball_width);
        ballHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.float_mapping_joystick_ball_height);

        //****************节点赋值*****************
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        // Looks up the rect container and its four handles from the inflated layout. All later
        // geometry work goes through these views.
        rectLayout = (RelativeLayout) findViewById(R.id.rl_rect);

        leftIcon = (ImageView) findViewById(R.id.ic_left);
        rightIcon = (ImageView) findViewById(R.id.ic_right);
        upIcon = (ImageView) findViewById(R.id.ic_up);
        downIcon = (ImageView) findViewById(R.id.ic_down);

        WeaponDetectorClient.getInstance();
    }

    @Override
    public void setShowPressed(boolean pressed) {
    }

    @Override
    public int getViewWidth() {
        // Reports the rect's size alone; the handles that stick out past its edges are not
        // counted.
        return rectLayout.getWidth();
    }

    @Override
    public int getViewHeight() {
        return rectLayout.getHeight();
    }

    // Low 16 bits hold the centre coordinate, high bits the full width/height
    public final void setRectCenter(Point center) {

        // Decodes the packing used on ACTION_UP. For x = 39322560, the low 16 bits give centreX
        // 960 and the high bits give 39321600, which shifts to a width of 600, half 300, so left
        // 660 and right 1260.
        final int centerX = center.x & 0xffff;
        final int centerY = center.y & 0xffff;

        final int rawWidth = center.x & ~0xffff;
        final int rawHeight = center.y & ~0xffff;
        // Halving truncates, so an odd packed width such as 601 gives halfWidth 300 and a rect 600
        // wide.
        final int halfWidth = (rawWidth >> 16) / 2;
        final int halfHeight = (rawHeight >> 16) / 2;

        mappingRect.left = centerX - halfWidth;
        mappingRect.right = centerX + halfWidth;
        mappingRect.top = centerY - halfHeight;
        mappingRect.bottom = centerY + halfHeight;

        updateRectLayout();
        updateIconPositions();
    }

    public final void updateRectLayout() {
        // New params are built on each call with the rect's width and height; setX and setY then
        // place the view by translation rather than through layout rules.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mappingRect.width(), mappingRect.height());
        rectLayout.setLayoutParams(layoutParams);

        rectLayout.setX(mappingRect.left);
        rectLayout.setY(mappingRect.top);
    }

    public final void updateIconPositions() {
        // Each handle is centred on the midpoint of its edge. For a rect with left 660, top 240
        // and size 600 by 600, and 80 by 80 handles, the left handle goes to (620, 500).
        leftIcon.setX(mappingRect.left - ballWidth / 2);
        leftIcon.setY(mappingRect.top + mappingRect.height() / 2 - ballHeight / 2);

        rightIcon.setX(mappingRect.right - ballWidth / 2);
        rightIcon.setY(mappingRect.top + mappingRect.height() / 2 - ballHeight / 2);

        upIcon.setX(mappingRect.left + mappingRect.width() / 2 - ballWidth / 2);
        upIcon.setY(mappingRect.top - ballHeight / 2);

        downIcon.setX(mappingRect.left + mappingRect.width() / 2 - ballWidth / 2);
        downIcon.setY(mappingRect.bottom - ballHeight / 2);
    }
}
