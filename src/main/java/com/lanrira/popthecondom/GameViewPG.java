/*
 * Runs a four-column tapping game on a SurfaceView with its own thread. The loop spawns falling
 * units, moves them, checks losses and draws each frame until `playing` turns false. The UI thread
 * turns touches into hits or misses. Both threads share `popUnitPGList` and lock on it. Call
 * `resume()` before `pause()` or `close()`, since they use the thread that `resume()` creates.
 * Each new game adds one to a night counter in the "game" preferences. Static helpers keep a
 * bitmap cache and reuse MediaPlayer instances on the main thread.
 */
package com.lanrira.popthecondom;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MotionEventCompat;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class GameViewPG extends SurfaceView implements Runnable {

    private Thread gameThread = null;
    public GamePGActivity gamePGActivity;
    private Canvas canvas;
    private Date startDate;
    private Paint paint;
    private int screenX;
    private int screenY;
    private float cellWidth;
    private float cellHeight;
    /**
     * Written by the game thread (spawn, update, removal) and by the UI thread (touch detection),
     * so every loop over it holds its monitor.
     */
    private List<PopUnitPG> popUnitPGList =  new ArrayList<>();
    private int nightCount =0;
    private int clickCount =0;
    /**
     * Lives left before a loss ends the run for good; starts at 1, so the first loss goes to
     * endGame1 and the second to endGame2.
     */
    private int heartCount =1;
    private int bestCount;
    /**
     * While true, the loop skips spawning, updating and drawing but keeps sleeping, so the round
     * freezes until `reward()` or `playAgain()` clears it.
     */
    private boolean isDeadPause=false;
    /**
     * Added to each unit's motion every frame; it starts at 1 and grows until the player has
     * popped more than 40 units.
     */
    private float playerSpeed=1;
    private Bitmap bitmapBack;
    private Bitmap bitmapRect;
    private Bitmap bitmapMoon;

    private SurfaceHolder surfaceHolder;
    private List<PointF> pointFList = new ArrayList<>();

    /**
     * Volatile because `pause()` and `close()` clear it from another thread and the loop reads it
     * each pass.
     */
    volatile boolean playing;

    public GameViewPG(GamePGActivity gamePGActivity,  int screenX, int screenY) {
        super(gamePGActivity);
        // Max heap in kilobytes; one eighth of it becomes the bitmap cache budget, e.g. 256 MB
        // gives 262144 KB and a 32768 KB cache.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        // Static and replaced on each construction, so the static bitmap getters only work after a
        // view has been built.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
        previousDate = new Date();
        previousDate2 = new Date();
        previousDate3 = new Date();
        this.gamePGActivity = gamePGActivity;
        this.screenY = screenY;
        this.screenX = screenX;
        // Four equal columns; spawned units are placed at column index times this width.
        this.cellWidth = screenX / 4.0f;
        this.surfaceHolder = getHolder();
        this.paint = new Paint();
        // `newGame()` reads preferences through `gamePGActivity`, so the activity must be assigned
        // first.
        newGame();
        startDate=new Date();
    }

    @Override
    public void run() {
        // One pass per frame; `control()` adds a 17 ms sleep, so the loop runs under about 59
        // passes a second.
        while (playing) {
            if(!isDeadPause){
                createPopUnit();//create unit for drawing to screen
                update();
                draw();
            }
            control();
        }
    }
    Date previousDate;
    Date previousDate2;
    Date previousDate3;
    /**
     * `integerList` holds the four column indexes. Each timer that fires removes the column it
     * used, so up to three units can spawn in one call, each in a different column.
     */
    private void createPopUnit() {
        // Three independent spawn timers. The base one fires every whole second; diffInMs2 and
        // diffInMs3 are checked against 1500 and 800 milliseconds.
        long diffInMs = (new Date()).getTime() - previousDate.getTime();
        // Whole seconds, rounded down, so the base timer fires once at least 1000 ms have passed.
        long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);

        long diffInMs2 = (new Date()).getTime() - previousDate2.getTime();
        long diffInMs3 = (new Date()).getTime() - previousDate3.getTime();

        List<Integer> integerList = new ArrayList<Integer>();
        integerList.add(0);
        integerList.add(1);
        integerList.add(2);
        integerList.add(3);

        // Extra spawner that only starts once the player has popped 15 units.
        if(clickCount>=15 && diffInMs3>=800){
            Random random = new Random();
            int index=random.nextInt(integerList.size());
            // x is column times cellWidth, e.g. column 2 on a 1080 px screen gives 540. y 0 is the
            // top edge.
            popUnitPGList.add(new PopUnitPG(this, screenX, screenY,new PointF(integerList.get(index)*cellWidth,0)));
            integerList.remove(index);
            previousDate3=new Date();
        }
        // Extra spawner that starts once `playerSpeed` reaches 8, which takes about 140 updates of
        // +0.05 from 1.
        if(playerSpeed>=8 && diffInMs2>=1500){
            Random random = new Random();
            int index=random.nextInt(integerList.size());
            popUnitPGList.add(new PopUnitPG(this, screenX, screenY,new PointF(integerList.get(index)*cellWidth,0)));
            integerList.remove(index);
            previousDate2=new Date();
        }
        if(diffInSec>=1){
            Random random = new Random();
            int index=random.nextInt(integerList.size());
            popUnitPGList.add(new PopUnitPG(this, screenX, screenY,new PointF(integerList.get(index)*cellWidth,0)));
            integerList.remove(index);
            previousDate=new Date();
        }
    }
    boolean isDead;
    /**
     * Speeds up, moves every unit, drops dead units, and ends the round when a condom got away or
     * a tap missed.
     */
    private void update() {
        if(clickCount<=40){
            playerSpeed+=0.05f;
        }
        ArrayList<PointF> pointFListClone = new ArrayList<>();

        // Copies and clears queued touch points under their own lock, so the touch side and the
        // loop never see a half-cleared list.
        synchronized (pointFList) {
            for (int i=0; i<pointFList.size(); i++){
                pointFListClone.add(pointFList.get(i));
            }
            pointFList.clear();
        }

        synchronized (popUnitPGList) {

            boolean isBreak=false;
            List<PopUnitPG> popUnitPGListRemove =new ArrayList<>();
            for (int i=0; i< popUnitPGList.size(); i++) {
                PopUnitPG popUnitPG = popUnitPGList.get(i);

                popUnitPG.update(playerSpeed);
                // A unit that dies while still keyed "condom" was never popped, because popping
                // renames its key to "condom0"; that escape counts as a loss.
                if (!popUnitPG.isLife()){
                    popUnitPGListRemove.add(popUnitPG);
                    if("condom".equals(popUnitPG.getImageKey())){
                        isBreak=true;
                    }
                }

            }
            // Removal happens after the scan so that removing items does not shift indexes inside
            // the loop above.
            for( int i=0;i<popUnitPGListRemove.size();i++){
                popUnitPGList.remove(popUnitPGListRemove.get(i));
            }

            // `isDead` is set by a missed tap in `detectPoint`. Either cause costs a heart if one
            // is left, otherwise it ends the run. Then the loop freezes.
            if(isBreak || isDead){
                if (heartCount>0){
                    heartCount--;
                    gamePGActivity.endGame1();
                }else{
                    gamePGActivity.endGame2();
                }

                isDeadPause=true;
            }

        }
    }

    /**
     * Resumes a frozen round without resetting score, speed or units, by clearing both loss flags.
     */
    public void reward(){
        isDead=false;
        isDeadPause=false;
    }


    /**
     * Starts over: `newGame()` resets score, speed and hearts, clears units and counts a new
     * night.
     */
    public void playAgain(){
        newGame();
        startDate=new Date();
        isDeadPause=false;
    }

    /**
     * Paints one frame, but only while the surface is valid; otherwise the frame is skipped. The
     * background, units, top bar, moon and text are drawn in that order, so later items cover
     * earlier ones.
     */
    private void draw() {

        if (surfaceHolder.getSurface().isValid()) {
            // Lock the canvas (graphics memory) ready to draw
            canvas = surfaceHolder.lockCanvas();
            Paint pen = new Paint();
            if(bitmapBack==null)
                bitmapBack = getBitmapFromChace(gamePGActivity,"back",R.drawable.background);
            canvas.drawBitmap(
                    bitmapBack,
                    null,
                    new RectF(0, 0, screenX, screenY),
                    pen
            );

            //draw popUnitPGList
            synchronized (popUnitPGList) {
                for (int i=0; i< popUnitPGList.size(); i++) {
                    PopUnitPG popUnitPG = popUnitPGList.get(i);
                    popUnitPG.draw(canvas,paint);
                }
            }
            if(bitmapRect==null)
                bitmapRect = getBitmapFromChace(gamePGActivity,"rectangle","game/rectangle.png");
            // Integer math keeps the bar's aspect at full screen width; e.g. a 540×100 image on a
            // 1080 px screen gives 100*1080/540 = 200 px high.
            float height = bitmapRect.getHeight() * screenX / bitmapRect.getWidth();
            canvas.drawBitmap(
                    bitmapRect,
                    null,
                    new RectF(0, 0, screenX, height),
                    pen
            );

            if(bitmapMoon==null)
                bitmapMoon = getBitmapFromChace(gamePGActivity,"moon","game/moon.png");
            // The height is scaled to a 90 px width, but the rect spans x 25..90 and y
            // 25..heightMoon; a 100×100 moon gives heightMoon 90 and a 65×65 box.
            float heightMoon = bitmapMoon.getHeight() * 90 / bitmapMoon.getWidth();
            canvas.drawBitmap(
                    bitmapMoon,
                    null,
                    new RectF(25, 25, 90, heightMoon),
                    pen
            );

            Paint penText = new Paint(Paint.ANTI_ALIAS_FLAG);
            penText.setColor(Color.WHITE);
            penText.setShadowLayer(1f, 1f, 1f, Color.GRAY);
            penText.setTextSize(40);
            Typeface bold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            penText.setTypeface(bold);
            canvas.drawText("Night "+nightCount, 70, penText.getTextSize()+15, penText);

            penText.setTextSize(90);
            // Centres the score roughly by shifting left half the text size: on a 1080 px screen x
            // = 540 - 45 = 495, with the baseline at 140.
            canvas.drawText(""+getClickCount(), (screenX/2)-penText.getTextSize()/2, penText.getTextSize()+50, penText);

            // Draw everything to the screen
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    private void control() {
        try {
            // `sleep` is static, so it pauses the calling game thread; `close()` interrupts it
            // here to end the wait early.
            gameThread.sleep(17);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the loop and blocks the caller until the current pass finishes, so no draw runs after
     * this returns.
     */
    public void pause() {
        playing = false;
        try {
            gameThread.join();
        } catch (InterruptedException e) {
        }
    }

    /**
     * Shared by the constructor and `playAgain()`, so every new game adds one night in preferences
     * and reads it back.
     */
    private void newGame() {
        bestCount=getBestTop();
        isDead = false;
        playerSpeed=1;
        addNightCount();
        nightCount = getNightCountFromDB();
        clickCount =0;
        heartCount =1;
        synchronized (pointFList) {
            pointFList.clear();
        }
        synchronized (popUnitPGList) {
            popUnitPGList.clear();
        }
    }
    private int getBestTop(){
        SharedPreferences countSettings = gamePGActivity.getSharedPreferences("game", Activity.MODE_PRIVATE);
        return countSettings.getInt("top_count", 0);
    }

    /**
     * Ends the loop and interrupts a pending sleep without waiting, then posts the back action to
     * the main thread because this may be called off it.
     */
    public void close(){
        final Handler mHandler = new Handler(Looper.getMainLooper());
        playing = false;
        try {
            gameThread.interrupt();
        } catch (Exception ignored) {
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    gamePGActivity.onBackPressed();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * A fresh thread is made on every resume; a Thread that has finished cannot be started again.
     */
    public void resume() {
        playing = true;
        gameThread = new Thread(this);
        gameThread.start();
    }


    public static LruCache<String, Bitmap> mMemoryCache;
    /**
     * Looks up `key` first and decodes the asset at `filePath` only on a miss; later calls with
     * the same key return the cached bitmap whatever path is passed.
     */
    public static Bitmap getBitmapFromChace(Context context, String key, String filePath){
        Bitmap bitmap = mMemoryCache.get(key);
        if(bitmap==null){
            bitmap = getBitmapFromAsset(context,filePath);
            mMemoryCache.put(key,bitmap);
        }
        return bitmap;
    }
    /**
     * Returns null when the asset cannot be opened or decoded; the IOException is swallowed.
     */
    private static Bitmap getBitmapFromAsset(Context context, String filePath){
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;
        try {
            InputStream inputStream = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {

        }
        return bitmap;
    }
    /**
     * Same cache-first lookup as the asset version, keyed by `key` rather than by the resource id.
     */
    public static Bitmap getBitmapFromChace(Context context, String key, int id){
        Bitmap bitmap = mMemoryCache.get(key);
        if(bitmap==null){
            bitmap = getBitmapFromResource(context,id);
            mMemoryCache.put(key,bitmap);
        }
        return bitmap;
    }
    private static Bitmap getBitmapFromResource(Context context, int id){
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.background);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Masking strips the pointer index bits, so the second and later fingers arrive as
        // ACTION_POINTER_DOWN and are handled too.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                if(!isDeadPause){
                    {
                        PointF thouchPointF = new PointF(motionEvent.getX(),motionEvent.getY());
                        detectPoint(thouchPointF);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:

                if(!isDeadPause){
                    // Uses the index of the finger that went down, not the first pointer, so each
                    // extra finger is tested where it actually touched.
                    int index = MotionEventCompat.getActionIndex(motionEvent);
                    float xPos = MotionEventCompat.getX(motionEvent, index);
                    float yPos = MotionEventCompat.getY(motionEvent, index);
                    PointF thouchPointF = new PointF(xPos, yPos);
                    detectPoint(thouchPointF);


                }
                break;


        }

        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    /**
     * Runs on the UI thread and locks the unit list against the game loop. A tap that hits any
     * unit counts as a hit, but only units still keyed "condom" score: they switch to "condom0",
     * play the pop sound and add one to `clickCount`, so hitting one twice scores once.
     */
    private void detectPoint(PointF pointF){
        synchronized (popUnitPGList) {

            boolean isDown=false;
            for (int i=0; i< popUnitPGList.size(); i++) {
                PopUnitPG popUnitPG = popUnitPGList.get(i);
                if(popUnitPG.getDetectCollision().contains(pointF.x,pointF.y)){
                    if("condom".equals(popUnitPG.getImageKey())){
                        popUnitPG.setImageKey("condom0");
                        Play(R.raw.condom_pop_sound, 1,false,gamePGActivity);
                        clickCount=getClickCount()+1;
                    }
                    if(!isDown){
                        isDown=true;
                    }
                }
            }
            // a tap that hits no unit ends the round
            if (!isDown){
                isDead = true;
            }
        }
    }


    /**
     * One player per raw resource id, used by `Play` and `Stop` only inside main-thread posts.
     */
    private static HashMap<Integer, MediaPlayer> mHash = new HashMap<>();

    /**
     * Posts to the main looper. The first call creates, configures and starts a player for `id`.
     * Later calls rewind it and start it if stopped, so looping and volume keep their first
     * values.
     */
    public static void Play(final int id, final float volume, final boolean isLoop, final Context context) {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mHash.containsKey(id)) {
                    if (mHash.get(id).isPlaying())
                        mHash.get(id).seekTo(0);
                    else {
                        mHash.get(id).seekTo(0);
                        mHash.get(id).start();
                    }

                } else {
                    MediaPlayer ring = MediaPlayer.create(context, id);
                    ring.setLooping(isLoop);
                    ring.setVolume(volume, volume);
                    ring.start();
                    mHash.put(id, ring);
                }
            }
        });
    }

    /**
     * Pauses without releasing, so a later `Play` of the same id rewinds and reuses the player.
     */
    public static void Stop(final int id) {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mHash.containsKey(id)) {
                    if (mHash.get(id).isPlaying())
                        mHash.get(id).pause();

                }
            }
        });
    }


    /**
     * Like `Play` but keyed by any object, so one sound can have several players at once; it never
     * sets looping.
     */
    public static void PlayByObject(final int id, final Object key, final float volume, final Context context) {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mHashByObject.containsKey(key)) {
                    if (mHashByObject.get(key).isPlaying())
                        mHashByObject.get(key).seekTo(0);
                    else {
                        mHashByObject.get(key).seekTo(0);
                        mHashByObject.get(key).start();
                    }

                } else {
                    MediaPlayer ring = MediaPlayer.create(context, id);
                    ring.setVolume(volume, volume);
                    ring.start();
                    mHashByObject.put(key, ring);
                }
            }
        });


    }

    private static HashMap<Object, MediaPlayer> mHashByObject = new HashMap<>();


    /**
     * Drops the entry at once on the calling thread, while the pause, stop and release are posted
     * to the main thread.
     */
    public static void StopByObject(Object key) {

        if (mHashByObject.containsKey(key)) {
            StopMediaByObject(mHashByObject.get(key));
            mHashByObject.remove(key);
        }
    }

    /**
     * Each step has its own try so that a state error in pause or stop still lets `release` run.
     */
    public static void StopMediaByObject(final MediaPlayer mp) {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mp.pause();
                } catch (Exception ignored) {
                }
                try {
                    mp.stop();
                } catch (Exception ignored) {
                }
                mp.release();
            }
        });
    }

    /**
     * Copies the players out and clears the map before releasing them, so the map is not changed
     * while it is being iterated.
     */
    private void clearMedia() {

        List<MediaPlayer> list = new ArrayList<>();
        for (HashMap.Entry<Object, MediaPlayer> entry : mHashByObject.entrySet()) {

            MediaPlayer value = entry.getValue();
            list.add(value);
        }
        mHashByObject.clear();

        for (MediaPlayer mp : list) {

            StopMediaByObject(mp);
        }

    }
    /**
     * Bumps `night_count` and seeds that night's entries; e.g. a stored count of 4 becomes 5 and
     * writes `night_condom5` = "0" and `night_time5` = "0:0". `commit` writes synchronously, so
     * `getNightCountFromDB` then reads the new value.
     */
    private void addNightCount(){
        SharedPreferences countSettings = gamePGActivity.getSharedPreferences("game", Activity.MODE_PRIVATE);
        int nightCount= countSettings.getInt("night_count", 0)+1;
        SharedPreferences.Editor editor = countSettings.edit();
        editor.putInt("night_count",nightCount);
        editor.putString("night_condom"+nightCount,"0");
        editor.putString("night_time"+nightCount,"0:0");
        editor.commit();
    }
    private int getNightCountFromDB(){
        SharedPreferences countSettings = gamePGActivity.getSharedPreferences("game", Activity.MODE_PRIVATE);
        return countSettings.getInt("night_count", 0);
    }

    public int getClickCount() {
        return clickCount;
    }

    public Date getStartDate() {
        return startDate;
    }

    public int getNightCount() {
        return nightCount;
    }

    public int getBestCount() {
        return bestCount;
    }
}
