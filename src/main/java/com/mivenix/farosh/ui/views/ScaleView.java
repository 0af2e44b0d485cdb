/*
 * Draws a scrolling time ruler on a SurfaceView, with a fixed centre indicator, the audio
 * waveform, mark dots, and either an elapsed-time readout (record mode) or a dimmed left half
 * (playback mode). The position is held in currentValue as a count of 500 ms units, and each unit
 * is spaced unitValue dp apart on both sides of the centre. Every public change ends in drawFrame,
 * which posts one full redraw to the UI thread. The draw helpers share the canvas field and are
 * called only from that posted runnable while the canvas is locked. In playback, run() reposts
 * itself once per unit, and pause/resume/seekTo toggle threadRunning to stop or start that loop.
 */
package com.mivenix.farosh.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mivenix.farosh.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * 录制、播放波形刻度尺
 */
public class ScaleView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    // Indicator line settings 指示器线设置 中间红色指示器线
    private float indicatorLineWidth = 2;
    private float indicatorCircleRadius = 3;
    private float indicatorMargin = 7;

    // Scale line settings 刻度线设置
    private float scaleLineWidth = 1;
    /**
     * Tick heights in dp (scaled by density when drawn): the short ticks and the longer labelled
     * ticks.
     */
    private float scaleLineHeight = 4;
    private float scaleLineHeightLarge = 12;
    private float scaleLineMargin = 7;

    private Context context;
    private boolean threadRunning;
    /**
     * Either RECORD or PLAYBACK; most drawing and input methods branch on it.
     */
    private int mode;
    private float density;
    private Canvas canvas;
    private Paint lineIndicatorPaint;
    private Paint scaleLinePaint;
    private Paint textPaint;
    private Paint waveformPaint;
    private Paint tagPaint;
    private Paint timerPaint;

    /**
     * Equals RECORD, so a view without the mode attribute behaves as a recorder.
     */
    private static final int DEFAULT_MODE = 0;
    private static final int PLAYBACK = 1;
    private static final int RECORD = 0;


    /**
     * Position under the centre indicator, in timeUnit steps; 14 means 7000 ms.
     */
    private int currentValue = 0;
    /**
     * In milliseconds. In playback it bounds seeking and scrolling; in record mode refreshTimeView
     * advances it in whole units.
     */
    private int duration = 0;
    /**
     * A long labelled tick falls every 40 units (20 s) and a short tick every 8 units (4 s).
     */
    private int largeScaleValue = 40;
    private int smallScaleValue = 8;//刻度间隔
    /**
     * Pixel distance between adjacent units before density scaling; at density 3 units are 6 px
     * apart.
     */
    private int unitValue = 2;
    private float startLineX;

    /**
     * Raw pixel sizes, not scaled by density, unlike the line widths.
     */
    private float textSize = 22;
    private float timerSize = 24;
    private float waveformLineWidth = 1;

    private int timeUnit = 500;//间隔500ms
    /**
     * Amplitude samples as percentages of the waveform area, one per unit. In playback, index
     * equals unit position; in record mode, new samples are inserted at index 0, so the newest
     * sample comes first.
     */
    private List<Integer> waveformList = new ArrayList<>();
    /**
     * Mark positions are stored in units, not milliseconds.
     */
    private List<MarkEntity> markList = new ArrayList<>();
    /**
     * Divides the playback tick delay; 2.0 gives 250 ms per unit.
     */
    private float speed = 1.0f;

    private int lastX;//上一次触摸的x坐标
    private SurfaceHolder surfaceHolder;
    /**
     * Computed once from timeUnit at construction: 500 / 10 = 50 ms delay before resume's first
     * tick.
     */
    private long interval = timeUnit / 10;

    private ScaleView.OnIntensityChangeListener onIntensityChangeListener;
    private ScaleView.OnTickListener onTickListener;

    private ScaleView.OnScrollListener onScrollListener;
    private int screenHeight;
    private int screenWidth;
    /**
     * Holds the view only through a weak reference.
     */
    private final MyHandler mainHandler = new MyHandler(this);

    public ScaleView(Context context) {
        this(context, null);
    }

    public ScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads the first ScaleView styleable attribute as the mode, falling back to RECORD.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScaleView, defStyleAttr, defStyleAttr);
        this.mode = a.getInt(0, DEFAULT_MODE);
        a.recycle();

        this.context = context;
        // Multiplier that turns every dp-valued field into pixels.
        density = context.getResources().getDisplayMetrics().density;

        init();
    }


    private void init() {
        surfaceHolder = this.getHolder();
        surfaceHolder.addCallback(this);
        // A transparent surface format, so areas the frame does not paint show what lies behind
        // the view.
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);

        // 中间红色指示器线
        lineIndicatorPaint = new Paint();
        lineIndicatorPaint.setStyle(Paint.Style.FILL);
        lineIndicatorPaint.setStrokeWidth(indicatorLineWidth * density);
        lineIndicatorPaint.setColor(context.getResources().getColor(R.color.red));
        lineIndicatorPaint.setAntiAlias(true);

        // 刻度线
        scaleLinePaint = new Paint();
        scaleLinePaint.setStyle(Paint.Style.FILL);//画实心
        scaleLinePaint.setStrokeWidth(scaleLineWidth * density);//画笔线宽
        scaleLinePaint.setAntiAlias(true);//抗锯齿

        // 刻度线文字
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(context.getResources().getColor(R.color.farosh_grey_100));
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        // 波形线
        waveformPaint = new Paint();
        waveformPaint.setStyle(Paint.Style.FILL);
        waveformPaint.setStrokeWidth(waveformLineWidth * density);
        waveformPaint.setColor(context.getResources().getColor(R.color.orange));
        waveformPaint.setAntiAlias(true);

        // tag标记点
        tagPaint = new Paint();
        tagPaint.setStyle(Paint.Style.FILL);
        tagPaint.setColor(context.getResources().getColor(R.color.yellow));
        tagPaint.setAntiAlias(true);

        // Timer
        timerPaint = new Paint();
        timerPaint.setStyle(Paint.Style.FILL);
        timerPaint.setColor(context.getResources().getColor(R.color.farosh_grey_100));
        timerPaint.setTextSize(timerSize);
        timerPaint.setAntiAlias(true);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Width and height are cached here and used by every draw helper; before this callback
        // they are 0, so frames draw nothing.
        screenHeight = this.getHeight();
        screenWidth = this.getWidth();

        for (int i = 0; i < screenWidth; ) {
            i = (int) (i + unitValue * density);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void run() {
        // Once the flag is cleared, this run neither draws nor reposts, which ends the loop; that
        // is how pause stops playback.
        if (threadRunning) {
            if (mode == RECORD) {
                Timber.d("mode========");
            } else if (mode == PLAYBACK) {
                // Inclusive bound: with duration 60000 the loop draws units 0 through 120 before
                // finishing.
                if (currentValue * timeUnit <= duration) {
                    // Reposting before drawing keeps the tick period at timeUnit/speed regardless
                    // of draw time.
                    postDelayed(this, (long) (timeUnit / speed));

                    drawFrame();

                    currentValue++;

                    if (onTickListener != null) {
                        // Reports the position after the increment, in milliseconds.
                        onTickListener.onTick(currentValue * timeUnit);
                    }

                } else {
                    // The loop is ended here without reposting; onFinish is called only when a
                    // listener is set.
                    if (onTickListener != null) {
                        onTickListener.onFinish();
                        threadRunning = false;
                    }
                }
            }
        }
    }


    /**
     * 绘制一帧
     */
    public void drawFrame() {

        // Runs on the UI thread via post, so callers on any thread can request a frame; if
        // lockCanvas returns null (surface not ready), the frame is skipped.
        Runnable drawRunnable = () -> {
            Rect screen;
            try {
                screen = new Rect(0, 0, screenWidth, screenHeight);
                // Obtain Canvas object
                canvas = surfaceHolder.lockCanvas(screen);
                if (canvas != null) {
                    Paint backgroundPaint = new Paint();
                    backgroundPaint.setColor(context.getResources().getColor(R.color.black));

                    // Order matters: background first, then ticks, waveform and marks, then the
                    // timer or mask over them, and the indicator last so it stays on top.
                    Rect rect = new Rect(0, 0, screenWidth, screenHeight);
                    // Draw rect
                    canvas.drawRect(rect, backgroundPaint);

                    // Draw scale line and scale text
                    drawScaleLineAndText();

                    // Draw waveform line
                    drawWaveform(mode);

                    // Draw tag
                    drawTags();

                    // If in record mode, draw timer
                    if (mode == RECORD) {
                        drawTimer();
                    }

                    // If in playback mode, draw masked area
                    if (mode == PLAYBACK) {
                        // Drawn after the waveform and tags, so the played (left) half appears
                        // dimmed.
                        drawMask();
                    }

                    // Draw line indicator
                    drawLineIndicator();

                    // Unlock canvas and post
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }

            } catch (Exception e) {
                // A failed frame is logged and dropped; the next call draws a fresh one.
                e.printStackTrace();
            }
        };

        // Returns immediately; the frame renders later and reads the field values at that time.
        this.post(drawRunnable);

    }


    /**
     * Red vertical line at the horizontal centre, capped by circles indicatorMargin dp from the
     * top and bottom.
     */
    private void drawLineIndicator() {
        // Draw first circle
        canvas.drawCircle(screenWidth / 2, indicatorMargin * density, indicatorCircleRadius * density, lineIndicatorPaint);
        // Draw line
        canvas.drawLine(screenWidth / 2, indicatorMargin * density, screenWidth / 2, screenHeight - indicatorMargin * density, lineIndicatorPaint);
        // Draw second circle
        canvas.drawCircle(screenWidth / 2, screenHeight - indicatorMargin * density, indicatorCircleRadius * density, lineIndicatorPaint);
    }

    /**
     * 绘制刻度尺和文本
     */
    private void drawScaleLineAndText() {
        // no counts pixels covered so the loop stops after about a screen width of units; i is the
        // unit offset from the centre, drawn both rightward (future) and leftward (past).
        int no = 0;
        int i = 0;

        int color = context.getResources().getColor(R.color.farosh_dark_grey_450);
        scaleLinePaint.setColor(color);
        // Thin separator along the very top edge.
        canvas.drawLine(0, 0, screenWidth, 0, scaleLinePaint);
        while (no < screenWidth) {
            float scaleLineX = screenWidth / 2 + i * density * unitValue;

            // Right side value currentValue + i: multiples of 40 get a long tick and label, other
            // multiples of 8 a short tick.
            if ((currentValue + i) % largeScaleValue == 0) {

                //绘制长刻度
                canvas.drawLine(scaleLineX, scaleLineMargin * density, scaleLineX, (scaleLineMargin + scaleLineHeightLarge) * density, scaleLinePaint);

                //绘制时间刻度
                Rect rect = new Rect();
                // Units divided by 2 give seconds; unit 40 becomes 20 s and is printed as "00:20".
                String str = getStringTimeTrim((currentValue + i) / 2);
                textPaint.getTextBounds(str, 0, str.length(), rect);
                int height = rect.height();
                canvas.drawText(str, scaleLineX + 5 * density, (scaleLineMargin + scaleLineHeight + 2) * density + height, textPaint);
            } else if ((currentValue + i) % smallScaleValue == 0) {
                //绘制细刻度
                canvas.drawLine(scaleLineX, scaleLineMargin * density, scaleLineX, (scaleLineMargin + scaleLineHeight) * density, scaleLinePaint);
            }

            // Java's % keeps the sign, so a negative value such as -40 still gives 0 and draws a
            // tick, but the label below is limited to values of zero or more.
            scaleLineX = screenWidth / 2 - i * density * unitValue;

            //向左画刻度
            if ((currentValue - i) % largeScaleValue == 0) {
                canvas.drawLine(scaleLineX, scaleLineMargin * density, scaleLineX, (scaleLineMargin + scaleLineHeightLarge) * density, scaleLinePaint);

                //刻度开始时间
                if (currentValue - i >= 0) {
                    Rect rect = new Rect();
                    String str = getStringTimeTrim((currentValue - i) / 2);
                    // Remembers where time zero's label starts, for drawWaveform.
                    startLineX = screenWidth / 2 - currentValue * density * unitValue + 5 * density;

                    textPaint.getTextBounds(str, 0, str.length(), rect);
                    int height = rect.height();
                    canvas.drawText(str, startLineX, (scaleLineMargin + scaleLineHeight + 2) * density + height, textPaint);
                }
            } else if ((currentValue - i) % smallScaleValue == 0) {
                canvas.drawLine(scaleLineX, scaleLineMargin * density, scaleLineX, (scaleLineMargin + scaleLineHeight) * density, scaleLinePaint);
            }

            // The step is truncated to whole pixels: at density 2.625, 5.25 px becomes 5. Because
            // of this, slightly more units are drawn than fit exactly.
            no = (int) (no + unitValue * density);
            i++;
        }


    }

    /**
     * 绘制波形
     *
     * @param mode 录音、播放模式
     */
    private void drawWaveform(int mode) {
        // Smoothing rewrites the list in place on every frame, not only when data is set.
        smoothWaveform();

        int no = 0;
        // Example with height 300 and density 2: area is 90 + 20 = 110 px and centreY is 150 - 20
        // + 55 = 185.
        float waveformAreaHeight = screenHeight * 0.3f + 10 * density;
        float centerY = screenHeight / 2 - 10 * density + waveformAreaHeight / 2;
        if (mode == RECORD) {
            // One sample is added per drawn frame in record mode, so refreshTimeView draws one
            // frame per elapsed unit to keep samples aligned with time.
            waveformList.add(0, getSoundIntensity());
            int i = 0;
            while (no < screenWidth) {
                float y = 2;
                if (i < waveformList.size()) {
                    int height = waveformList.get(i);
                    if (height < 2) {
                        height = 2;
                    }
                    // A sample of 50 in a 110 px area gives a bar 55 px tall, centred on centreY;
                    // samples under 2 are raised to 2.
                    y = height * waveformAreaHeight / 100;
                }

                float lineX = screenWidth / 2 - i * density * unitValue;
                // startLineX is left from the last ruler pass and keeps its previous value if no
                // such tick was reached. Bars before time zero are flattened to 2 px.
                if (lineX < startLineX) {
                    y = 2;
                }
                canvas.drawLine(lineX, centerY - y / 2, lineX, centerY + y / 2, waveformPaint);
                no = (int) (no + unitValue * density);
                i++;
            }
        } else if (mode == PLAYBACK) {
            int i = 0;
            while (no < screenWidth) {
                float y = 2;
                // Left side shows past samples at currentValue - i; indices outside the list keep
                // a 2 px bar, and negative positions are not drawn at all.
                if (currentValue - i < waveformList.size() && currentValue - i >= 0) {
                    int height = waveformList.get(currentValue - i);
                    if (height < 2) {
                        height = 2;
                    }
                    y = height * waveformAreaHeight / 100;
                }

                float lineX = (screenWidth / 2) - i * density * unitValue;
                if (currentValue - i >= 0) {
                    canvas.drawLine(lineX, centerY - y / 2, lineX, centerY + y / 2, waveformPaint);
                }

                float k = 2;
                // Right side shows samples ahead of the indicator, drawn only up to duration /
                // timeUnit.
                if (currentValue + i < waveformList.size()) {
                    int height = waveformList.get(currentValue + i);
                    if (height < 2) {
                        height = 2;
                    }
                    k = height * waveformAreaHeight / 100;
                }

                lineX = (screenWidth / 2) + i * density * unitValue;

                // 播放范围
                if (duration / timeUnit - currentValue - i >= 0) {
                    // With duration 60000 (120 units) and currentValue 118, bars are drawn for i
                    // up to 2.
                    canvas.drawLine(lineX, centerY - k / 2, lineX, centerY + k / 2, waveformPaint);
                }

                no = (int) (no + unitValue * density);
                i++;
            }
        }


    }

    /**
     * 绘制标记tag
     */
    private void drawTags() {
        // Record mode shows marks only to the left, since nothing lies ahead of the recording
        // point.
        if (mode == RECORD) {
            int no = 0;
            int i = 0;
            while (no < screenWidth) {
                float lineX = screenWidth / 2 - i * density * unitValue;
                for (int j = 0; j < markList.size(); j++) {
                    // Each unit is checked against every mark, so the cost grows with the number
                    // of marks times the screen width in units.
                    if (currentValue - i == markList.get(j).getPosition()) {
                        canvas.drawCircle(lineX, indicatorMargin * density, indicatorCircleRadius * density, tagPaint);
                    }
                }

                no = (int) (no + unitValue * density);
                i++;
            }
        }

        if (mode == PLAYBACK) {
            int no = 0;
            int i = 0;
            while (no < screenWidth) {
                // Playback checks both directions, so marks ahead of and behind the indicator are
                // shown.
                float lineX = screenWidth / 2 + i * density * unitValue;
                for (int j = 0; j < markList.size(); j++) {
                    if (currentValue + i == markList.get(j).getPosition()) {
                        canvas.drawCircle(lineX, indicatorMargin * density, indicatorCircleRadius * density, tagPaint);
                    }
                }

                float lineX2 = screenWidth / 2 - i * density * unitValue;
                for (int j = 0; j < markList.size(); j++) {
                    if (currentValue - i == markList.get(j).getPosition()) {
                        canvas.drawCircle(lineX2, indicatorMargin * density, indicatorCircleRadius * density, tagPaint);
                    }
                }

                no = (int) (no + unitValue * density);
                i++;
            }
        }
    }

    /**
     * 绘制Timer
     */
    private void drawTimer() {
        Rect rect = new Rect();
        // The duration in whole seconds, e.g. 3725000 ms gives "01:02:05".
        String str = getStringTime(duration / 1000);
        textPaint.getTextBounds(str, 0, str.length(), rect);
        int width = rect.width();
        // Right-aligned 23 dp from the right edge and 9 dp above the bottom. Its width is measured
        // with textPaint, but the text is drawn with timerPaint.
        canvas.drawText(str, (screenWidth - width) - 23 * density, screenHeight - 9 * density, timerPaint);
    }

    /**
     * 绘制mask
     */
    private void drawMask() {
        Paint maskPaint;
        maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(context.getResources().getColor(R.color.black_alpha_30));
        maskPaint.setAntiAlias(true);
        // Covers the left half, from the screen edge up to the centre indicator.
        Rect maskRect = new Rect(0, 0, screenWidth / 2, screenHeight);
        // Draw mask rect
        canvas.drawRect(maskRect, maskPaint);
    }


    /**
     * 获取声音振幅大小
     */
    private int getSoundIntensity() {
        if (onIntensityChangeListener != null) {
            // The listener's float is truncated toward zero; without a listener each recorded
            // sample is 0.
            return (int) onIntensityChangeListener.onIntensityChange();
        } else {
            return 0;
        }
    }

    /**
     * 按钮点击，显示标记点
     */
    public void makeTag() {

        // While the loop runs, a mark is added at the current unit even if one already exists
        // there.
        if (threadRunning) {
            MarkEntity mark = new MarkEntity();
            mark.setPosition(currentValue);
            markList.add(mark);
        } else {
            // When stopped, duplicate positions are skipped, so repeated taps at the same spot add
            // one mark.
            boolean isMarkExist = false;
            for (MarkEntity mark : markList) {
                if (mark.getPosition() == currentValue) {
                    isMarkExist = true;
                    break;
                }
            }
            if (isMarkExist) {
                return;
            }
            MarkEntity mark = new MarkEntity();
            mark.setPosition(currentValue);
            markList.add(mark);
        }
    }

    /**
     * pause
     */
    public void pause() {
        Timber.d("pause========");
        if (threadRunning) {
            // Only the flag changes; any already-posted run sees it and stops without reposting.
            threadRunning = false;
        }
    }

    /**
     * resume
     */
    public void resume() {
        Timber.d("resume========currentValue=%s  interval=%s", currentValue, interval);
        if (!threadRunning) {
            threadRunning = true;
            // Drops any pending tick first, so resuming cannot start a second concurrent loop.
            this.removeCallbacks(this);
            // The first tick after resume comes 50 ms later; later ticks follow timeUnit/speed.
            postDelayed(this, interval);
        }
    }

    public boolean isRunning() {
        return threadRunning;
    }

    /**
     * Get mode
     */
    public int getMode() {
        return mode;
    }

    /**
     * 获取时间
     */
    private String getStringTime(long cnt) {
        long hour = cnt / 3600;
        long min = cnt % 3600 / 60;
        long second = cnt % 60;

        // Locale.CHINA fixes the digit formatting regardless of device locale.
        return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, min, second);
    }

    /**
     * 获取时间
     */
    private String getStringTimeTrim(long cnt) {
        long hour = cnt / 3600;
        long min = cnt % 3600 / 60;
        long second = cnt % 60;

        // Hours appear only from 3600 s on; 125 s gives "02:05" and 3725 s gives "01:02:05".
        if (hour > 0) {
            return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, min, second);
        } else {
            return String.format(Locale.CHINA, "%02d:%02d", min, second);
        }
    }


    public void setOnIntensityChangeListener(ScaleView.OnIntensityChangeListener l) {
        this.onIntensityChangeListener = l;
    }


    public void setOnTickListener(ScaleView.OnTickListener l) {
        this.onTickListener = l;
    }

    public void setOnScrollListener(ScaleView.OnScrollListener l) {
        this.onScrollListener = l;
    }

    /**
     * 设置波形图
     */
    public void setWaveform(List<Integer> waveform) {
        Timber.i("setWaveform::%s", waveform.size());
        waveformList.clear();
        // The caller's samples are copied into the view's own list, replacing the old ones.
        waveformList.addAll(waveform);
        // Playback length comes from the sample count: 120 samples give 60000 ms.
        if (mode == PLAYBACK) {
            // 根据波形的大小设置时长
            setDuration(waveform.size() * timeUnit);
            Timber.i("setWaveform::duration=" + waveform.size() * timeUnit);
        }
        // Applied once before the first frame, and again inside every frame.
        smoothWaveform();
        // 绘制波形
        drawFrame();
    }

    /**
     * 获取录音器的波形图数据
     */
    public List<Integer> getWaveform() {
        // Returns the live internal list, which later frames keep modifying.
        return waveformList;
    }

    /**
     * mock平滑的波形，正弦曲线
     */
    public void smoothWaveform() {
        // Stops at size - 2 because each step also reads the next sample; lists of 0 or 1 samples
        // are left untouched.
        for (int i = 0; i < waveformList.size() - 1; i++) {
            if (waveformList.get(i) > 80) {
                // Samples above 80 are replaced by a sine wave with a 40-sample period and
                // amplitude 15, giving values between 65 and 95. For example, i = 10 gives 80 + 15
                // = 95.
                float num = (float) (15 * Math.sin(2 * Math.PI * i / 40));
                waveformList.set(i, (int) num + 80);
            }
            int n = waveformList.get(i);

            int k = waveformList.get(i + 1);
            // Jumps of more than 30 are halved toward the higher side: pair (10, 70) becomes (40,
            // 70), and pair (70, 10) becomes (70, 40).
            if (k - n > 30) {
                n = n + (k - n) / 2;
                waveformList.set(i, n);
            } else if (n - k > 30) {
                k = k + (n - k) / 2;
                waveformList.set(i + 1, k);
            }

        }
    }


    /**
     * 设置tag标签
     */
    public void setMarks(List<Integer> list) {
        markList.clear();
        for (int i : list) {
            // Milliseconds are floored to units: 1250 ms becomes position 2.
            int markPosition = i / timeUnit;
            MarkEntity mark = new MarkEntity();
            mark.setPosition(markPosition);
            markList.add(mark);
        }
        drawFrame();
    }

    /**
     * 设置时长，毫秒
     *
     * @param time 时长，毫秒
     * @see ScaleView#refreshTimeView(long) 该方法用于录音状态
     */
    public void setDuration(int time) {
        Timber.i("setDuration::time=" + time);
        duration = time;
        if (mode == RECORD) {// 录音状态
            // In record mode the indicator also jumps to the end of the given time; 7300 ms gives
            // unit 14.
            currentValue = time / timeUnit;
        }
    }

    public int getDuration() {
        // Returns the indicator position in milliseconds, rounded down to a whole unit, not the
        // duration field.
        return currentValue * timeUnit;
    }

    public void seekTo(int time) {
        Timber.i("seekTo::" + time);
        // Floors to a unit, then starts the tick loop at once if it was stopped; in record mode
        // run only logs and does not repost.
        currentValue = time / timeUnit;
        if (!threadRunning) {
            threadRunning = true;
            // Runs the first tick right away instead of waiting out the 50 ms resume delay.
            post(this);
        }
    }

    /**
     * 跳转到相应的位置
     */
    public void setPosition(long time) {
        Timber.i("setPosition::" + time);
        // Rounds to the nearest unit: 1249 ms gives 2 and 1250 ms gives 3. It redraws without
        // starting the loop.
        currentValue = (int) ((time + timeUnit / 2) / timeUnit);
        drawFrame();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true for DOWN is what makes the view receive the following MOVE and UP
                // events.
                lastX = x;
                if (onScrollListener != null) {
                    onScrollListener.onStart(currentValue * timeUnit);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only playback can be scrubbed; in record mode moves are consumed but ignored.
                // onMove reports the position before this move is applied.
                if (mode == PLAYBACK) {
                    if (onScrollListener != null) {
                        onScrollListener.onMove(currentValue * timeUnit);
                    }

                    // 手指移动时来改变currentValue的值
                    int offSetX = lastX - x;
                    // Dragging left gives a positive offset and moves forward in time. Steps
                    // truncate toward zero, so at 4 px per unit a 10 px drag moves 2 units.
                    int steps = (int) (offSetX / (unitValue * density));
                    currentValue = currentValue + steps;
                    // The position is clamped to 0 through duration / timeUnit, the last unit the
                    // ruler can show.
                    if (currentValue < 0) {
                        currentValue = 0;
                    } else if (currentValue > duration / timeUnit) {
                        currentValue = duration / timeUnit;
                    }
                    drawFrame();
                    // lastX advances only by the pixels the whole steps used, so the leftover (2
                    // px in the example above) counts toward the next move.
                    lastX = lastX - Math.round(steps * unitValue * density);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (onScrollListener != null) {
                    onScrollListener.onStop(currentValue * timeUnit);
                }
                return true;
        }
        // Other actions, such as cancel, fall through to the default SurfaceView handling.
        return super.onTouchEvent(event);
    }

    public void setSpeed(float speed) {
        // Takes effect at the next repost inside run.
        this.speed = speed;
    }

    public void destroy() {
        // Only the data is cleared; threadRunning is left as is.
        markList.clear();
        waveformList.clear();
    }


    private static class MyHandler extends Handler {

        /**
         * The weak reference keeps the handler from holding the view alive.
         */
        private final WeakReference<ScaleView> scaleViewWeakReference;

        public MyHandler(ScaleView scaleView) {
            super();
            scaleViewWeakReference = new WeakReference<>(scaleView);
        }

        @Override
        public void handleMessage(final Message msg) {
            ScaleView view = scaleViewWeakReference.get();
        }
    }

    /**
     * 在录音时刷新播放点
     *
     * @param totalTime 单位毫秒
     */
    public void refreshTimeView(long totalTime) {
        Timber.i("refreshTimeView::" + totalTime);

        // time is how far the recorder has moved past the milliseconds already accounted for in
        // duration.
        long time = totalTime - duration;
        // Less than one unit of new time does nothing, and the remainder is picked up on a later
        // call.
        if (time < timeUnit) {
            return;
        }

        int timeUnitNumber = (int) (time / timeUnit);
        // One frame per whole elapsed unit, so one sample is added for each. Because drawFrame
        // only posts, these frames may render after the updates below.
        for (int i = 0; i < timeUnitNumber; i++) {
            drawFrame();
        }

        // On the first call the position is set straight from the total; after that it advances by
        // the same whole-unit count.
        if (duration == 0) {
            currentValue = (int) (totalTime / timeUnit);
        } else {// curentValue 保持匀速增加
            currentValue = (int) (currentValue + (totalTime - duration) / timeUnit);
        }

        // duration is set to the end of the last whole unit, e.g. duration 1000 and total 2300
        // give time 1300, 2 frames, and new duration 2000, so the 300 ms remainder carries over.
        duration = (int) (totalTime - time % timeUnit);
    }

    public interface OnIntensityChangeListener {
        float onIntensityChange();
    }

    public interface OnTickListener {
        void onTick(int time);

        void onFinish();
    }

    public interface OnScrollListener {
        void onStart(int time);

        void onStop(int time);

        void onMove(int time);

    }


}
