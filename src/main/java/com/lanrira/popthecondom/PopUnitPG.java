/*
 * Models one falling sprite in the game. It starts at a given point, is sized to a quarter of the
 * screen width with a height that keeps the bitmap's aspect ratio, and moves down on each update.
 * A RectF holds the sprite's current bounds and serves both as the draw target and as the box that
 * getDetectCollision hands out. Bitmaps come from GameViewPG.getBitmapFromChace keyed by image
 * name, and any key other than "condom" makes the sprite fade while it is drawn.
 */
package com.lanrira.popthecondom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.HashMap;

public class PopUnitPG {

    private static HashMap<String, Bitmap> hashBitmap;
    private RectF detectCollision;
    private GameViewPG gameViewPG;
    private float width, height;
    private int screenY;
    private int screenX;
    private boolean isLife;
    private boolean isDown;
    private int speed;

    private Bitmap bitmap;
    private String imageKey;

    private int alpha;

    private float x;
    private float y;

    static {
        hashBitmap = new HashMap<String, Bitmap>();
    }

    public PopUnitPG(GameViewPG gameViewPG, int screenX, int screenY,PointF point) {
        speed = 1;
        isLife = true;
        imageKey = "condom";
        alpha = 255;

        this.screenY = screenY;
        this.screenX = screenX;
        this.gameViewPG = gameViewPG;
        // Integer division truncates before the float is stored, e.g. screenX 1081 gives width
        // 270.
        this.width = screenX / 4;

        // get position and width-height
        this.bitmap = GameViewPG.getBitmapFromChace(gameViewPG.gamePGActivity, imageKey, "game/" + imageKey + ".png");
        // Keeps the aspect ratio: width 270 and a 200 by 400 bitmap give height 540.
        this.height = (width * bitmap.getHeight()) / bitmap.getWidth();

        this.x= point.x;
        this.y= point.y;


        detectCollision = new RectF(x, y, x + width, y + height);

    }


    /**
     * Each call moves the sprite down by playerSpeed plus a twentieth of its height, e.g. height
     * 540 adds 27 on top of playerSpeed.
     */
    public void update(float playerSpeed) {
        y = y + playerSpeed;
        y = y + height / 20;

        // Once the top edge passes screenY the sprite is parked one height above the screen and
        // marked dead, and nothing here sets it alive again.
        if (y > screenY) {
            y = -height;
            isLife = false;
        }

        // Bounds are rebuilt after every move so drawing and collision checks use the current
        // position.
        detectCollision.left = x;
        detectCollision.top = y;
        detectCollision.right = x + width;
        detectCollision.bottom = y + height;
    }

    public void draw(Canvas canvas, Paint paint) {
        if (isLife) {
            Paint pen = new Paint();
            pen.setAlpha(this.alpha);

            if (this.bitmap == null)
                this.bitmap = GameViewPG.getBitmapFromChace(gameViewPG.gamePGActivity, imageKey, "game/" + imageKey + ".png");

            // Non-condom images lose 20 alpha per drawn frame, clamped at 0, so starting from 255
            // the alpha reaches 0 after 13 draws.
            if (!"condom".equals(imageKey)) {
                this.alpha = this.alpha - 20;
                if (this.alpha < 0)
                    this.alpha = 0;
            }
            // Drawing into the bounds rectangle scales the bitmap to the sprite's width and
            // height.
            canvas.drawBitmap(bitmap, null, detectCollision, pen);
        }
    }

    /**
     * Changes only x; the bounds follow on the next update.
     */
    public void setX(int x) {
        this.x = x;
    }

    public RectF getDetectCollision() {
        return detectCollision;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public boolean isLife() {
        return isLife;
    }

    /**
     * The bitmap is reloaded at once so the next draw uses the new image.
     */
    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
        this.bitmap = GameViewPG.getBitmapFromChace(gameViewPG.gamePGActivity, imageKey, "game/" + imageKey + ".png");
    }

    public String getImageKey() {
        return imageKey;
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        isDown = down;
    }
}
