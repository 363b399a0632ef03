/*
 * Composes caption tiles into one reusable 100 by 100 ARGB bitmap. The getBitmap overloads clear
 * it, stretch a source image into it, and lay a half-transparent black caption strip with white
 * bold text along its bottom. Captions too wide for the tile are cut and end in "...", and a blue
 * outline can be added. Every call returns the same mTBitmap, so each call overwrites the previous
 * result. decode separately scales a drawable resource to an exact size.
 */
package com.dortenia.vr.panorama.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.dortenia.vr.panorama.activity.BaseApplication;

public class TBitmap {
    private Context mContext;

    private Canvas mTCanvas;
    private Bitmap mTBitmap;
    private Paint mPaint;


    /**
     * Static and reset to 100 by every constructor; the inner Text class reads it for the caption
     * strip width.
     */
    private static int WIDTH_BITMAP_MAX;
    private static int HEIGHT_BITMAP_MAX;

    /**
     * Zero, so the image fills the tile from the origin and the strip spans the full width.
     */
    private static int BORDER_PADDING = 0;

    private static final String TAG = "TBitmap";

    public TBitmap(Context context) {

        mContext = context;

        WIDTH_BITMAP_MAX = 100;
        HEIGHT_BITMAP_MAX = 100;

        // Square: WIDTH_BITMAP_MAX is used for both sides.
        mTBitmap = Bitmap.createBitmap(WIDTH_BITMAP_MAX, WIDTH_BITMAP_MAX,
                Bitmap.Config.ARGB_8888);

        mTCanvas = new Canvas(mTBitmap);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mTBitmap.eraseColor(0x00000000);
        mTCanvas.save();
        mTCanvas.translate(0, 0);
    }

    public Bitmap getBitmap(Bitmap imgBitmap, String text,
                            int width, int height, boolean needRecycleOld) {
        // Same as the six-argument form with the border turned off.
        return getBitmap(imgBitmap, text, width, height, false,
                needRecycleOld);
    }

    public Bitmap getBitmap(Bitmap imgBitmap, String text, boolean needRecycleOld) {
        return getBitmap(imgBitmap, text, false, needRecycleOld);
    }

    public Bitmap getBitmap(Bitmap imgBitmap, String text, int width, int height, boolean isBitmapBorder,
                            boolean needRecycleOld) {
        int w = imgBitmap.getWidth();
        int h = imgBitmap.getHeight();

        Rect src = new Rect();
        src.left = w;
        src.top = h;
        src.right = w + width;
        src.bottom = h + height;

        Rect dst = new Rect();
        dst.left = BORDER_PADDING;
        dst.top = BORDER_PADDING;
        dst.right = width - BORDER_PADDING * 2;
        dst.bottom = height - BORDER_PADDING * 2;

        // Clears the shared bitmap, since it still holds the previous call's tile.
        mTBitmap.eraseColor(0x00000000);
        mTCanvas
                .drawBitmap(imgBitmap, null, dst, null);

        Text str = new Text(text);

        // The strip is bottom-aligned: if it were 38 px high with height 100, it would be drawn at
        // y 62.
        mTCanvas.drawBitmap(str.BG, BORDER_PADDING, height
                         - str.BG.getHeight() - BORDER_PADDING * 2, mPaint);

        if (isBitmapBorder) {
            setBitmapBorder(mTCanvas);
        }
        // Recycling after drawing is possible because the canvas has already copied the pixels
        // into mTBitmap.
        if (needRecycleOld && imgBitmap != null && !imgBitmap.isRecycled()) {
            imgBitmap.recycle();
        }
        return mTBitmap;
    }

    /**
     * Same steps as the overload above, with the tile's own 100 by 100 size in place of width and
     * height.
     */
    public Bitmap getBitmap(Bitmap imgBitmap, String text, boolean isBitmapBorder,
                            boolean needRecycleOld) {
        int w = imgBitmap.getWidth();
        int h = imgBitmap.getHeight();

        Rect src = new Rect();
        src.left = w;
        src.top = h;
        src.right = w + WIDTH_BITMAP_MAX;
        src.bottom = h + HEIGHT_BITMAP_MAX;

        Rect dst = new Rect();
        dst.left = BORDER_PADDING;
        dst.top = BORDER_PADDING;
        dst.right = WIDTH_BITMAP_MAX - BORDER_PADDING * 2;
        dst.bottom = HEIGHT_BITMAP_MAX - BORDER_PADDING * 2;

        mTBitmap.eraseColor(0x00000000);
        mTCanvas
                .drawBitmap(imgBitmap, null, dst, null);

        Text str = new Text(text);

        mTCanvas.drawBitmap(str.BG, BORDER_PADDING, HEIGHT_BITMAP_MAX
                         - str.BG.getHeight() - BORDER_PADDING * 2, mPaint);

        if (isBitmapBorder) {
            setBitmapBorder(mTCanvas);
        }
        if (needRecycleOld && imgBitmap != null && !imgBitmap.isRecycled()) {
            imgBitmap.recycle();
        }
        return mTBitmap;
    }

    private void setBitmapBorder(Canvas canvas) {
        Rect frame = canvas.getClipBounds();

        Paint paint = new Paint();

        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the edge, so part of the 3 px line falls outside the canvas and
        // is cut.
        paint.setStrokeWidth(3.0f);

        // Only the outline of the clip rectangle is drawn, over the image and caption edges.
        canvas.drawRect(frame, paint);
    }

    private void scale(String picName, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // get bitmap option
        BitmapFactory.decodeFile(picName, opts);
        // get bitmap width and height
        int bitmapWidth = opts.outWidth;
        int bitmapHeight = opts.outHeight;

        opts.inDither = false;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inSampleSize = 1;

        if (bitmapWidth != 0 && bitmapHeight != 0) {
            if (width != 0 && height != 0) {
                // Averages the two per-axis ratios: a 4000 by 2000 file against 1000 by 500 gives
                // (4 + 4) / 2 = 4.
                int sampleSize = ((bitmapWidth / width + bitmapHeight / height) / 2);
                opts.inSampleSize = sampleSize;
            }
        }

        opts.inJustDecodeBounds = false;

    }

    /**
     * Decodes the resource at full size, then builds a new bitmap through a scale matrix to
     * exactly width by height; a 200 by 100 resource asked for 100 by 100 scales by 0.5 and 1.0.
     */
    public Bitmap decode(int id, int width, int height) {

        BitmapFactory.Options opts = new BitmapFactory.Options();

        int bitmapWidth = opts.outWidth;
        int bitmapHeight = opts.outHeight;

        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inSampleSize = 1;
        opts.inJustDecodeBounds = true;

        Bitmap bitmap = BitmapFactory.decodeResource(BaseApplication.getInstance().getResources(), id);

        Matrix matrix = new Matrix();
        float scaleWidth = width * 1.0f / bitmap.getWidth();
        float scaleHeight = height * 1.0f / bitmap.getHeight();
        matrix.postScale(scaleWidth, scaleHeight); // 长和宽放大缩小的比例

        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        return resizeBmp;
    }

    /**
     * One caption strip: the constructor renders text into BG right away, so BG is ready once it
     * returns.
     */
    public class Text {
        public String TEXT;
        public Bitmap BG;
        public int TEXT_COLOR;
        public int TEXT_SIZE;
        public float PADDING;

        private Canvas canvas;
        private Paint paint;

        private Text(String title) {
            TEXT = title;
            TEXT_COLOR = Color.WHITE;
            TEXT_SIZE = 14;
            PADDING = 14;

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            onDraw(title);
        }

        private void onDraw(String text) {
            paint.setTextSize(TEXT_SIZE);
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
            // This black paint, later set to alpha 150, fills the strip background.
            paint.setColor(Color.BLACK);

            // Width and height are measured in the 14 px bold face the caption is drawn in, so
            // the strip height and truncation test follow the drawn text.
            float TEXT_WIDTH = paint.measureText(text);
            float TEXT_HEIGHT = paint.descent() + paint.ascent();

            // ascent is negative, so the sum is negative and abs makes it a usable height.
            TEXT_HEIGHT = Math.abs(TEXT_HEIGHT);

            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(150);

            // Width matches the tile; height is the text height plus 14 px padding above and
            // below.
            BG = Bitmap.createBitmap(WIDTH_BITMAP_MAX - BORDER_PADDING * 2,
                    (int) (TEXT_HEIGHT + 2 * PADDING), Bitmap.Config.ARGB_8888);

            canvas = new Canvas(BG);

            BG.eraseColor(0x00000000);
            canvas.save();

            canvas.drawRect(0, 0, BG.getWidth() - BORDER_PADDING, BG.getHeight(), paint);

            // reset drops the fill alpha and style before setting up the white text paint.
            paint.reset();
            paint.setTextSize(TEXT_SIZE);
            paint.setColor(TEXT_COLOR);

            Typeface font = Typeface.create(Typeface.SANS_SERIF,
                    Typeface.BOLD);
            paint.setTypeface(font);

            paint.setAlpha(255);

            float BASE_X = 0;
            float BASE_Y = PADDING + TEXT_HEIGHT / 2;

            Paint.FontMetrics fm = paint.getFontMetrics();
            // Shifts the baseline from the strip's centre line so the glyph box, from top to
            // bottom, sits centred on it.
            float offY = ((fm.bottom - fm.top) / 2 - fm.bottom);
            BASE_Y = BASE_Y + offY;

            // Cuts characters from the end, starting at length minus 4, and appends "..." until
            // the result fits. A string of fewer than 4 characters skips the loop and is drawn
            // uncut, and if no cut fits, the text is drawn unchanged.
            if (TEXT_WIDTH >= WIDTH_BITMAP_MAX - BORDER_PADDING * 2) {
                String newText = "...";
                int len = text.length();
                for (int i = len - 4; i >= 0; i--) {
                    String tmpStr = text.substring(0, i) + newText;
                    if (paint.measureText(tmpStr) < WIDTH_BITMAP_MAX - BORDER_PADDING
                            * 2) {
                        text = tmpStr;
                        break;
                    }
                }
            }
            paint.setDither(false);
            paint.setSubpixelText(true);
            paint.setLinearText(true);

            paint.setShadowLayer(0.05f, 0, 0, TEXT_COLOR);
            final Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // SRC_ATOP draws text only where the strip already has pixels, which here is the whole
            // filled strip.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            canvas.drawText(text, BASE_X, BASE_Y, paint);
            canvas.save();
            canvas.restore();
        }
    }
}
