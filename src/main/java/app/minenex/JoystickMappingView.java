/*
 * Shows a virtual joystick mapping that, in pressed mode, lets the user set the joystick radius by
 * dragging one of four direction arrows. In pressed mode the view fills a square whose sides equal
 * the screen width, with a centred ring 2 × radius wide and an arrow at that distance on each
 * side. A drag that starts on an arrow resizes the ring through moveStick, and on release the new
 * radius is broadcast. setJoystickMode chooses between an icon and four key labels and stores the
 * mode in DeviceManager.profileId. The context, showPressed and radius members come from
 * MappingKeyView.
 */
package app.minenex;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.DeviceManager;

import java.util.List;

/**
 * 虚拟摇杆映射配置
 */
public final class JoystickMappingView extends MappingKeyView {

  /**
   * 记录上一次触摸位置的X,Y坐标
   */
  public float lastTouchX;
  /**
   * Raw screen coordinates of the last ACTION_DOWN. Each move is measured from this point, not
   * from the previous move.
   */
  public float lastTouchY;

  /**
   * 按下的方向，0表示无，1表示左，2表示右，3表示上，4表示下
   */
  public int pressedDirection = 0;

  /**
   * 记录摇杆滑动的半径
   */
  public int radius2 = 0;

  /**
   * 屏幕宽度
   */
  public int layoutWidth = getScreenWidth();

  /**
   * Also the screen width, which keeps the layout square.
   */
  public int layoutHeight = getScreenWidth();

  /**
   * Ball size is used to centre each arrow image on its computed point.
   */
  public int ballWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_joystick_ball_width);
  public int ballHeight = this.context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_joystick_ball_height);
  /**
   * Keeps the arrows inside the square. With a 1080 px screen and a 60 px ball, the maximum is 540
   * − 30 = 510 px.
   */
  public final int maxRadius;
  /**
   * Half the unpressed icon width, so the ring never shrinks below the icon.
   */
  public final int minRadius;

  /**
   * 虚拟按键显示组件
   */
  public ImageView joystickPressImage;
  public ImageView leftImage;
  public ImageView rightImage;
  public ImageView upImage;
  public ImageView downImage;

  public JoystickMappingView(Context context) {
    super(context, R.layout.floatview_mapping_joystick);

    maxRadius = JoystickMappingView.getScreenWidth() / 2 - context.getResources().getDimensionPixelSize(R.dimen.float_mapping_joystick_ball_width) / 2;
    minRadius = context.getResources().getDimensionPixelSize(R.dimen.float_mapping_joystick_icon_width) / 2;

    // 获取组件的指针
    joystickPressImage = findViewById(R.id.ic_joystick_press);
    leftImage = findViewById(R.id.ic_left);
    rightImage = findViewById(R.id.ic_right);
    upImage = findViewById(R.id.ic_up);
    downImage = findViewById(R.id.ic_down);


    // 设置外框的大小
    RelativeLayout joystickLayout = findViewById(R.id.joystick_layout);
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) joystickLayout.getLayoutParams();
    // Sides equal the screen width in both directions.
    params.width = layoutWidth;
    params.height = layoutHeight;
    joystickLayout.setLayoutParams(params);
  }

  /**
   * Reads the screen width field from the InputClient singleton.
   */
  public static int getScreenWidth() {
    InputClient inputClient = InputClient.getInstance();
    int screenWidth = inputClient.screenWidth;
    return screenWidth;
  }

  @Override
  public int getViewWidth() {
    // In pressed mode the view reports the full square size; otherwise it reports only the small
    // icon size.
    if (this.showPressed) {
      return layoutWidth;
    } else {
      return this.context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_joystick_icon_width);
    }
  }

  @Override
  public int getViewHeight() {
    if (this.showPressed) {
      return layoutHeight;
    } else {
      return this.context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_joystick_icon_height);
    }
  }

  /**
   * 设置显示模式
   */
  @Override
  public void setShowPressed(boolean pressed) {
    showPressed = pressed;
    // The inherited radius is in dp. At a density of 2, a radius of 100 gives radius2 = 200 px,
    // and moveStick(0) then draws the ring at that radius, clamped.
    if (pressed) {
      // 按下的时候，重新计算半径
      radius2 = (int) TypedValue.applyDimension(
          TypedValue.COMPLEX_UNIT_DIP,
          radius,
          context.getResources().getDisplayMetrics());
      // 刷新按下时的方向键指示位置
      this.moveStick(0);
    } else {
      this.joystickPressImage.setVisibility(View.GONE);
      this.showDirectionArrows(0,false);
    }
  }

  /**
   * 设置摇杆模式
   */
  public final void setJoystickMode(int mode, List<String> keyNames) {
    // 摇杆图标
    if (mode == -1) {
      ImageView joystick = findViewById(R.id.ic_joystick);
      joystick.setBackgroundResource(R.drawable.float_mapping_gp_front_joystick);
      joystick.setVisibility(View.VISIBLE);
      findViewById(R.id.ic_joystick_keys).setVisibility(View.GONE);
    }
    // 映射键方向
    else if ((mode == 0) || (mode == 1)) {
      TextView keyTextView = findViewById(R.id.ic_joystick_key_up);
      keyTextView.setText(keyNames.get(0));

      keyTextView = findViewById(R.id.ic_joystick_key_down);
      keyTextView.setText(keyNames.get(1));

      keyTextView = findViewById(R.id.ic_joystick_key_left);
      keyTextView.setText(keyNames.get(2));

      keyTextView = findViewById(R.id.ic_joystick_key_right);
      keyTextView.setText(keyNames.get(3));

      findViewById(R.id.ic_joystick).setVisibility(View.GONE);
      findViewById(R.id.ic_joystick_keys).setVisibility(View.VISIBLE);
    }
    // 鼠标方向
    else {
      ImageView joystick = findViewById(R.id.ic_joystick);
      joystick.setBackgroundResource(R.drawable.float_mapping_gp_front_mouse_right);
      joystick.setVisibility(View.VISIBLE);
      findViewById(R.id.ic_joystick_keys).setVisibility(View.GONE);
    }

    // 更新配置
    DeviceManager.getInstance().profileId = mode;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Raw coordinates keep drag distances in screen space, whatever the view's position.
    float touchX = event.getRawX();
    float touchY = event.getRawY();

    int action = event.getAction();

    int moveDelta;
    // 如果当前不是按下状态，则忽略事件
    if (!showPressed) {
      return false;
    }
    // 按下时
    if (action == MotionEvent.ACTION_DOWN) {
      // 记录点击位置和方向
      lastTouchX = touchX;
      lastTouchY = touchY;
      // Hit tests run in the order left, right, up, down, so if arrows overlap, the first match
      // wins.
      if (AppUtils.isTouchInView(this.leftImage, event)) {
        pressedDirection = 1;
      } else if (AppUtils.isTouchInView(this.rightImage, event)) {
        pressedDirection = 2;
      } else if (AppUtils.isTouchInView(this.upImage, event)) {
        pressedDirection = 3;
      } else if (AppUtils.isTouchInView(this.downImage, event)) {
        pressedDirection = 4;
      } else {
        pressedDirection = 0;
      }
      // A DOWN that hits no arrow returns false, so the view does not receive the rest of that
      // gesture.
      if (pressedDirection == 0) {
        // 直接返回，不消耗事件
        return false;
      }
    } else if (action == MotionEvent.ACTION_MOVE) {
      if (pressedDirection == 0) {
        return false;
      }
      // 对于左右，距离就是触点的水平距离，向上向下则需要计算触点的垂直距离
      if (pressedDirection == 1) {
        // Each delta is positive when the finger moves away from the centre. For example, pressing
        // the left arrow at x = 300 and moving to x = 260 gives a delta of 40, which grows the
        // ring by 40 px.
        moveDelta = (int) (lastTouchX - touchX);
      } else if (pressedDirection == 2) {
        moveDelta = (int) (touchX - lastTouchX);
      } else if (pressedDirection == 3) {
        moveDelta = (int) (lastTouchY - touchY);
      } else if (pressedDirection == 4) {
        moveDelta = (int) (touchY - lastTouchY);
      } else {
        moveDelta = 0;
      }
      // 移动摇杆
      this.moveStick(moveDelta);
    } else if (action == MotionEvent.ACTION_UP) {
      if (pressedDirection == 0) {
        return false;
      }
      // 记录下最新位置对应的半径
      radius2 = (int) (layoutWidth / 2 - joystickPressImage.getX());
      // 广播新的半径
      Intent configIntent = new Intent("com.ixvivel.game.floatview.FloatViewMappingJoystick.result");
      configIntent.putExtra("radius", radius2);
      context.sendBroadcast(configIntent);
    }

    // Any other action in pressed mode, such as a cancel, is also reported as handled.
    return true;
  }

  /**
   * 移动摇杆
   */
  public final void moveStick(int moveDelta) {
    // 计算移动的位置
    int moveRadius = radius2 + moveDelta;
    if (moveRadius > maxRadius) {
      moveRadius = maxRadius;
    }
    if (moveRadius < minRadius) {
      moveRadius = minRadius;
    }
    // 更新按下时的方向键指示位置
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(moveRadius * 2, moveRadius * 2);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    joystickPressImage.setLayoutParams(params);
    joystickPressImage.setVisibility(View.VISIBLE);
    // 显示方向键指示
    showDirectionArrows(moveRadius, true);
  }

  /**
   * 显示方向指示
   */
  public final void showDirectionArrows(int distance, boolean bShow) {
    if (bShow) {
      // 左键指示位置调整距离
      this.leftImage.setX(this.layoutWidth / 2 - distance - this.ballWidth / 2);
      this.leftImage.setY(this.layoutHeight / 2 - this.ballHeight / 2);
      this.leftImage.setVisibility(View.VISIBLE);
      // 右键指示位置调整距离
      this.rightImage.setX(this.layoutWidth / 2 + distance - this.ballWidth / 2);
      this.rightImage.setY(this.layoutHeight / 2 - this.ballHeight / 2);
      this.rightImage.setVisibility(View.VISIBLE);
      // 上键指示位置调整距离
      this.upImage.setX(this.layoutWidth / 2 - this.ballWidth / 2);
      this.upImage.setY(this.layoutHeight / 2 - distance - this.ballHeight / 2);
      this.upImage.setVisibility(View.VISIBLE);
      // 下键指示位置调整距离
      this.downImage.setX(this.layoutWidth / 2 - this.ballWidth / 2);
      this.downImage.setY(this.layoutHeight / 2 + distance - this.ballHeight / 2);
      this.downImage.setVisibility(View.VISIBLE);
    } else {
      // Hides the arrows without moving them; the next shown call positions them again.
      this.leftImage.setVisibility(View.GONE);
      this.rightImage.setVisibility(View.GONE);
      this.upImage.setVisibility(View.GONE);
      this.downImage.setVisibility(View.GONE);
    }
  }
}
