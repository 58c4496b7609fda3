/*
 * Draws and edits a timeline of segments held in points, where each pair's first value is a start
 * time in milliseconds and its second value is a height in which 100 reaches the middle line and
 * 200 the top edge. onDraw turns each segment into a column running to the next segment's start at
 * one pixel per 10 ms, with the last column running to the right edge, and onTouchEvent hit-tests
 * the same columns to toggle selectedIndex. insertSegment, removeSegment and replaceSegment edit
 * points, set changed and redraw, and getPointsArray hands the list out as int pairs.
 * setAssistStart and setAssistEnd overlay a measured interval as an orange bar on the same time
 * scale.
 */
package com.ixvivel.game.floatview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;

public class AssistAdjustView extends AppCompatImageView {
    final public Paint   paint;
    /**
     * Reused for every column in onDraw and for every hit test in onTouchEvent, so no rectangle is
     * allocated per draw or touch.
     */
    final public RectF   barRect;

    /**
     * colorLight and colorDark alternate between neighbouring columns; setWhiteMode swaps both
     * between translucent white and translucent black.
     */
    public int        colorLight;
    public int        colorDark;
    public int        colorSelected;
    public int        colorAssist;

    public boolean    whiteMode;
    // 以下单位为毫秒
    public ArrayList<Pair<Integer,Integer>> points;
    /**
     * -1 means nothing is selected; otherwise it indexes points, and the column at that index is
     * painted colorSelected.
     */
    public int        selectedIndex; // 选中的点
    public long   assistStart;   // 辅助瞄准的开始
    public long   assistEnd;     // 辅助瞄准的结束

    /**
     * Set by every edit method and cleared only by getPointsArray, so it reports edits made since
     * the data was last read out.
     */
    public boolean    changed;         // 数据改变
    public AdjustCallback callback;

    public AssistAdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        colorLight    = Color.parseColor("#80ffffff");
        colorDark     = Color.parseColor("#60ffffff");
        whiteMode     = false;
        colorSelected = Color.parseColor("#ff00b1ff");
        colorAssist   = Color.parseColor("#ffffa500"); // orange
        barRect       = new RectF();
        points        = new ArrayList<>();
        selectedIndex = -1;
        assistStart   = 0;
        assistEnd     = 0;
        changed       = false;
        callback      = null;
    }

    /**
     * Only the two alternating shades and the centre-line colour depend on the mode, and since
     * nothing is invalidated here they change on the next draw.
     */
    public void setWhiteMode(boolean mode) {
        whiteMode = mode;
        if(whiteMode) {
            colorLight  = Color.parseColor("#80000000");
            colorDark   = Color.parseColor("#60000000");
        } else {
            colorLight  = Color.parseColor("#80ffffff");
            colorDark   = Color.parseColor("#60ffffff");
        }
    }

    public int  getAdjustmentSize()                       { return points.size(); }
    public Pair<Integer,Integer>   getSegment(int index)  { return points.get(index); }

    // 辅助瞄准的时间
    public void setAssistStart(long time)                 {
        assistStart = time;
        // Clearing the end hides the orange bar, which onDraw paints only while assistEnd is above
        // zero, until setAssistEnd supplies a new end.
        assistEnd   = 0;
        invalidate();
    }
    public void setAssistEnd(long time)                   {
        assistEnd = time;
        invalidate();
    }
    public long getAssistTime()                           { return assistEnd - assistStart; }

    // 整个调节的点集合
    public int[][] getPointsArray()                       {
        // Reading the data counts as consuming it, so the flag drops even when the list is empty.
        changed = false;
        if(points.isEmpty()) {
            return new int[0][0];
        } else {
            int[][] values = new int[points.size()][2];
            for (int i = 0; i < points.size(); ++i) {
                Pair<Integer, Integer> one = points.get(i);
                values[i][0] = one.first;
                values[i][1] = one.second;
            }
            return values;
        }
    }

    public int  getSelected()                             { return selectedIndex; }
    public void setCallback(AdjustCallback callback)      { this.callback = callback; }

    /**
     * The heights after index each move up one slot while the start times stay in their slots, so
     * the last start time is dropped; for example [(0,a),(500,b),(1000,c)] with index 1 becomes
     * [(0,a),(500,c)]. An index outside the list throws from points.get.
     */
    public void removeSegment(int index)                  {
        ArrayList<Pair<Integer,Integer>> newPoints = new ArrayList<>();
        for (int i = 0; i < index; ++i) {
            newPoints.add(points.get(i));
        }
        int prev = points.get(index).first;
        for (int i = index + 1; i < points.size(); ++i) {
            Pair<Integer,Integer> pair = points.get(i);
            newPoints.add(new Pair<>(prev, pair.second));
            prev = points.get(i).first;
        }

        points = newPoints;
        // The selection is always cleared and reported, because the old index may no longer point
        // to the same segment.
        selectedIndex = -1;
        if(callback != null) {
            callback.onSelectionChanged(selectedIndex);
        }
        invalidate();
        changed = true;
    }

    /**
     * With a segment selected, a height-100 segment is inserted before it; with nothing selected,
     * one is appended 500 ms after the last start, or at 0 for an empty list, and becomes the
     * selection.
     */
    public void insertSegment()                           {
        if(selectedIndex >= 0) {
            ArrayList<Pair<Integer,Integer>> newPoints = new ArrayList<>();
            if(selectedIndex != 0) {
                for (int i = 0; i < points.size(); ++i) {
                    if(i == selectedIndex) {
                        // New start is the integer midpoint of the previous and selected starts,
                        // e.g. 500 and 1001 give 750. The new pair takes selectedIndex, so the
                        // selection moves to it.
                        int mid = (points.get(i - 1).first + points.get(i).first) / 2;
                        newPoints.add(new Pair<>(mid, 100));
                    }
                    newPoints.add(points.get(i));
                }
                points = newPoints;
            } else {
                // Before the first segment there is no earlier start to halve against, so the new
                // segment takes time 0 and every existing start shifts 500 ms later.
                newPoints.add(new Pair<>(0, 100));
                for (int i = 0; i < points.size(); ++i) {
                    Pair<Integer, Integer> old = points.get(i);
                    newPoints.add(new Pair<>(old.first + 500, old.second));
                }
                points = newPoints;

                // Keeps the selection on the segment that was selected, now one slot further on.
                ++selectedIndex;
            }
        } else {
            if(points.isEmpty()) {
                points.add(new Pair<>(0, 100));
            } else {
                Pair<Integer, Integer> old = points.get(points.size() - 1);
                points.add(new Pair<>(old.first + 500, 100));
            }

            selectedIndex = points.size() - 1;
        }

        if(callback != null) {
            callback.onSelectionChanged(selectedIndex);
        }
        invalidate();
        changed = true;
    }

    // 换一个替换当前点
    public void replaceSegment(int index, Integer leftX, Integer centerY) {
        // Inserting at index and then removing index + 1 replaces the pair in place; the selection
        // and callback are left as they were.
        points.add(index, new Pair<>(leftX, centerY));
        points.remove(index + 1);

        invalidate();
        changed = true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (points.isEmpty()) {
            return;
        }

        int width  = getWidth();
        int height = getHeight();

        // Toggles 0/1 per column so that neighbouring columns alternate light and dark.
        int prevIndex = 0;
        float lastX = 0.0f;
        for (int i = 1; i < points.size(); ++i) {
            Pair<Integer,Integer> one  = points.get(i);
            Pair<Integer,Integer> last = points.get(i - 1);

            if(prevIndex == 0) {
                paint.setColor(colorLight);
            } else {
                paint.setColor(colorDark);
            }
            prevIndex = 1 - prevIndex;

            if((i - 1) == selectedIndex) {
                paint.setColor(colorSelected);
            }
            // Top is (200 - |height|) * viewHeight / 200, so with a 400 px view a height of 100
            // gives top 200 (the middle) and 200 gives top 0. The left edge starts at 0 for the
            // first column whatever its start time; the right edge is the next start / 10, e.g.
            // 500 ms → 50 px.
            barRect.set(lastX, (100.0f * 2 - Math.abs(last.second)) * height / 200.0f, one.first / 10.0f, height);
            // A height of 0 gives a zero-height rectangle, so it is raised by one pixel to stay
            // visible as a thin line.
            if(barRect.height() == 0.0f) {
                barRect.top -= 1.0f;
            }
            canvas.drawRect(barRect, paint);

            lastX = one.first / 10.0f;
        }

        // The last segment has no following start, so it is drawn out to the full view width.
        int i = points.size() - 1;
        Pair<Integer,Integer> last = points.get(i);
        if(prevIndex == 0) {
            paint.setColor(colorLight);
        } else {
            paint.setColor(colorDark);
        }
        if (i == selectedIndex) {
            paint.setColor(colorSelected);
        }
        barRect.set(lastX, (100.0f * 2 - Math.abs(last.second)) * height / 200.0f, width, height);
        if(barRect.height() == 0.0f) {
            barRect.top -= 1.0f;
        }
        canvas.drawRect(barRect, paint);

        if(whiteMode) {
            paint.setColor(Color.GRAY);
        } else {
            paint.setColor(Color.WHITE);
        }
        // A 2 px line marking height 100, gray on the white theme and white otherwise.
        canvas.drawRect(0, height / 2.0f - 1, width, height / 2.0f + 1, paint);

        if(assistEnd > 0) {
            paint.setColor(colorAssist);
            // Same scale as the columns: an interval of 1500 ms gives a bar 150 px long, 6 px tall
            // around the centre line.
            canvas.drawRect(0, height / 2.0f - 3, (assistEnd - assistStart) / 10.0f, height / 2.0f + 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Selection toggles only on the initial press; moves and releases fall straight through to
        // super.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            int[] loc = new int[2];
            getLocationOnScreen(loc);
            int width  = getWidth();
            int height = getHeight();

            boolean selected = false;
            float lastX = 0.0f;
            int   inner = 1;
            for (; inner < points.size(); ++inner) {
                Pair<Integer,Integer> one  = points.get(inner);
                barRect.set(lastX, 0.0f, one.first / 10.0f, height);
                // The touch is read in raw screen coordinates, so each column rectangle is shifted
                // by the view's on-screen position before testing.
                barRect.offset(loc[0], loc[1]);

                if(barRect.contains(event.getRawX(), event.getRawY())) {
                    // Tapping the selected column again clears the selection.
                    if (selectedIndex != inner - 1) {
                        selectedIndex = inner - 1;
                    } else {
                        selectedIndex = -1;
                    }
                    invalidate();
                    selected = true;
                    break;
                }

                lastX = one.first / 10.0f;
            }
            if(!selected) {
                // With an empty list the loop never runs and i is -1, so a tap anywhere sets the
                // selection to -1 and still notifies the callback.
                int i = points.size() - 1;
                barRect.set(lastX, 0, width, height);
                barRect.offset(loc[0], loc[1]);
                if(barRect.contains(event.getRawX(), event.getRawY())) {
                    if (selectedIndex != i) {
                        selectedIndex   = i;
                    } else {
                        selectedIndex   = -1;
                    }
                    invalidate();
                    selected = true;
                } else {
                    selected = false;
                }
            }
            if(selected && callback != null) {
                callback.onSelectionChanged(selectedIndex);
            }
        }

        // The event is always passed on, and super's return value decides whether later events of
        // the gesture arrive.
        return super.onTouchEvent(event);
    }

    /**
     * Receives the new selectedIndex, or -1 when it is cleared, after taps, inserts and removals.
     */
    public interface AdjustCallback {
        void onSelectionChanged(int selection);
    }
}
