// Stand-in for LrcView (me.wcy.lrcview): a View that reads an .lrc file ("[mm:ss.xx]text" lines,
// several time tags on one line allowed), draws the line for the current play time in the middle
// with its neighbours above and below, shows a label while it holds no lyrics, and on a tap hands
// the time of the tapped line to its OnPlayClickListener.
package me.wcy.lrcview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LrcView extends View {

    /** Told the time of a tapped line; returns true when it moved the playback there. */
    public interface OnPlayClickListener {
        boolean onPlayClick(long time);
    }

    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?]");

    private final List<Long> times = new ArrayList<>();
    private final List<String> texts = new ArrayList<>();
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineHeight;
    private String label = "";
    private int currentLine;
    private OnPlayClickListener onPlayClickListener;

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LrcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float textSize = 16 * getResources().getDisplayMetrics().scaledDensity;
        normalPaint.setTextSize(textSize);
        normalPaint.setColor(Color.LTGRAY);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.set(normalPaint);
        currentPaint.setColor(Color.WHITE);
        lineHeight = textSize * 2;
    }

    /** Reads the file; one that cannot be read leaves no lyrics, and the label shows. */
    public void loadLrc(File file) {
        TreeMap<Long, String> lines = new TreeMap<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                parseLine(line, lines);
            }
        } catch (IOException e) {
            lines.clear();
        }
        times.clear();
        texts.clear();
        times.addAll(lines.keySet());
        texts.addAll(lines.values());
        currentLine = 0;
        invalidate();
    }

    private static void parseLine(String line, TreeMap<Long, String> lines) {
        Matcher matcher = TIME_TAG.matcher(line);
        List<Long> lineTimes = new ArrayList<>();
        int textStart = 0;
        while (matcher.find() && matcher.start() == textStart) {
            long millis = Long.parseLong(matcher.group(1)) * 60000 + Long.parseLong(matcher.group(2)) * 1000;
            String fraction = matcher.group(3);
            if (fraction != null) {
                // "5" is 500 ms, "50" is 500 ms, "500" is 500 ms.
                millis += Long.parseLong((fraction + "00").substring(0, 3));
            }
            lineTimes.add(millis);
            textStart = matcher.end();
        }
        String text = line.substring(textStart).trim();
        for (Long time : lineTimes) {
            lines.put(time, text);
        }
    }

    public boolean hasLrc() {
        return !times.isEmpty();
    }

    /** Makes the last line whose time has come the current one (the first before any has). */
    public void updateTime(long time) {
        int line = 0;
        while (line + 1 < times.size() && times.get(line + 1) <= time) {
            line++;
        }
        if (line != currentLine) {
            currentLine = line;
            invalidate();
        }
    }

    /** The text shown while there are no lyrics, such as "loading" or "none". */
    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setOnPlayClickListener(OnPlayClickListener onPlayClickListener) {
        this.onPlayClickListener = onPlayClickListener;
    }

    /** The line drawn at height y. */
    private int lineAt(float y) {
        int line = currentLine + Math.round((y - getHeight() / 2f) / lineHeight);
        return Math.max(0, Math.min(times.size() - 1, line));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        if (!hasLrc()) {
            canvas.drawText(label, centerX, centerY, currentPaint);
            return;
        }
        for (int i = 0; i < texts.size(); i++) {
            float y = centerY + (i - currentLine) * lineHeight;
            if (y > -lineHeight && y < getHeight() + lineHeight) {
                canvas.drawText(texts.get(i), centerX, y, i == currentLine ? currentPaint : normalPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasLrc() || onPlayClickListener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int line = lineAt(event.getY());
            if (onPlayClickListener.onPlayClick(times.get(line))) {
                currentLine = line;
                invalidate();
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
