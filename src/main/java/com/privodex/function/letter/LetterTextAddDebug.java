/*
 * Renders and logs the layout of a LetterText for inspection. Two bitmap builders walk every line,
 * word and item, collect item rectangles, and draw them in green on black along with line guides,
 * word spans and red baselines. One builder uses stored absolute frames; the other rebuilds
 * positions from relative frames plus line top and word left, so comparing the two shows whether
 * the relative values agree. A further method fetches the text's own bitmap on the GL context, and
 * two helpers log frames and line strings. Every method reads LetterText's mLines directly.
 */
package com.privodex.function.letter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.gl.GLContext;
import com.privodex.lang.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class LetterTextAddDebug {

    public static Bitmap debugGetBitmapBuffer( final LetterText text ) {
        // An AtomicReference carries the result out because the anonymous Runnable can only
        // capture effectively final locals.
        final AtomicReference<Bitmap> bRef = new AtomicReference<Bitmap>(null);

        // text.getBitmap runs inside the GL context's runSync; reading bRef afterwards relies on
        // the task having finished by the time runSync returns.
        GLContext.defaultContext().runSync( new Runnable() {
            @Override
            public void run() {
                bRef.set(text.getBitmap());
            }
        });

        return bRef.get();
    }


    public static Bitmap debugGetBitmapAbsolute(LetterText text) {

        List<RectF> lstFrames = new ArrayList<>();
        List<RectF> lstFrames2 = new ArrayList<>();
        int nMaxRight = 0;
        // Bitmap height is the text's total height across all lines, rounded up to whole pixels.
        int nMaxHeight = (int) Math.ceil( text.getLineTotalHeight( text.mLines.size() ) );

        Paint paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);

        Paint paintWord = new Paint();
        paintWord.setStrokeWidth(2);
        // Opaque cyan for word spans; paintLine below uses half-transparent white.
        paintWord.setColor(Color.argb(1.0f, 0.0f, 1.0f, 1.0f));
        paintWord.setStyle(Paint.Style.STROKE);

        Paint paint2 = new Paint();
        paint2.setStrokeWidth(2);
        paint2.setColor(Color.GREEN);
        paint2.setStyle(Paint.Style.STROKE);

        Paint paintLine = new Paint();
        paintLine.setStrokeWidth(1);
        paintLine.setColor(Color.argb(0.5f, 1, 1, 1));
        paintLine.setStyle(Paint.Style.STROKE);

        for( LetterLine l : text.mLines ){

            for( LetterWord w : l.getWords() ){

                for( LetterItem i : w.getItems() ){

                    AGRectF rf = i.getFrame();
                    // Right edges are truncated to int, so a frame ending at 120.7 counts as 120.
                    if(nMaxRight < rf.right()){
                        nMaxRight = (int) rf.right();
                    }
                    lstFrames.add (i.getFrame().toRectF() );

                }

            }

        }

        // The frames are shifted right by 10 below, so adding 20 leaves room on both sides; a
        // furthest right of 120 gives a 140-wide bitmap.
        nMaxRight = nMaxRight + 20;

        for( RectF r : lstFrames ){

            lstFrames2.add( new RectF( r.left + 10, r.top, r.right + 10, r.bottom  ) );

        }


        // Bitmap.createBitmap rejects a zero width or height, so the text's total height must be
        // positive.
        Bitmap b = Bitmap.createBitmap(nMaxRight, nMaxHeight, Bitmap.Config.ARGB_8888);//Height & Width is just the size of bitmap
        Canvas c = new Canvas(b);
        c.drawColor(Color.BLACK);//The bitmap background color

        for( RectF r : lstFrames2 ){

            c.drawRect(r, paint2);

        }

        // Line guides are not shifted by 10: each line gets its top, a diagonal from top-left to
        // bottom-right, and its bottom.
        for( LetterLine l : text.mLines ){
            c.drawLine(0, l.getTop(), nMaxRight, l.getTop(), paintLine);
            c.drawLine(0, l.getTop(), nMaxRight, l.getBottom(), paintLine);
            c.drawLine(0, l.getBottom(), nMaxRight, l.getBottom(), paintLine);

            // Word spans sit 10 pixels above the baseline and are shifted 10 right to line up with
            // the shifted item frames.
            float base = l.getBaselineAbsolute() - 10;
            for(LetterWord word : l.getWords() ){
                float s = word.getLeft();
                float e = word.getRight();
                c.drawLine(s + 10,base,e + 10,base,paintWord);
            }

            float baseline = l.getBaselineAbsolute();
            c.drawLine(0, baseline, nMaxRight, baseline, paint);
        }

        return b;

    }

    public static Bitmap debugGetBitmapRelative(LetterText text) {

        List<RectF> lstFrames = new ArrayList<>();
        List<RectF> lstFrames2 = new ArrayList<>();
        int nMaxRight = 0;
        int nMaxHeight = (int) Math.ceil( text.getLineTotalHeight( text.mLines.size() ) );

        Paint paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);

        Paint paintWord = new Paint();
        paintWord.setStrokeWidth(2);
        paintWord.setColor(Color.argb(1.0f, 0.0f, 1.0f, 1.0f));
        paintWord.setStyle(Paint.Style.STROKE);

        Paint paint2 = new Paint();
        paint2.setStrokeWidth(2);
        paint2.setColor(Color.GREEN);
        paint2.setStyle(Paint.Style.STROKE);

        Paint paintLine = new Paint();
        paintLine.setStrokeWidth(1);
        paintLine.setColor(Color.argb(0.5f, 1, 1, 1));
        paintLine.setStyle(Paint.Style.STROKE);

        for( LetterLine l : text.mLines ){

            float nLineHeight = l.getTop();

            for( LetterWord w : l.getWords() ){

                float nWordLeft = w.getLeft();

                for( LetterItem i : w.getItems() ){

                    // Relative frames hold the offset from word left and line top, so adding both
                    // back gives the position setFrameValues started from.
                    AGRectF rf = i.getRelativeFrame();
                    rf.setTop( rf.top() + nLineHeight);
                    rf.setLeft( rf.left() + nWordLeft);


                    if(nMaxRight < rf.right()){
                        nMaxRight = (int) rf.right();
                    }
                    lstFrames.add (rf.toRectF() );

                }

            }

        }

        nMaxRight = nMaxRight + 20;

        for( RectF r : lstFrames ){

            lstFrames2.add( new RectF( r.left + 10, r.top, r.right + 10, r.bottom  ) );

        }


        Bitmap b = Bitmap.createBitmap(nMaxRight, nMaxHeight, Bitmap.Config.ARGB_8888);//Height & Width is just the size of bitmap
        Canvas c = new Canvas(b);
        c.drawColor(Color.BLACK);//The bitmap background color

        for( RectF r : lstFrames2 ){

            c.drawRect(r, paint2);

        }

        for( LetterLine l : text.mLines ){
            c.drawLine(0, l.getTop(), nMaxRight, l.getTop(), paintLine);
            c.drawLine(0, l.getTop(), nMaxRight, l.getBottom(), paintLine);
            c.drawLine(0, l.getBottom(), nMaxRight, l.getBottom(), paintLine);

            float base = l.getBaselineAbsolute() - 10;
            for(LetterWord word : l.getWords() ){
                float s = word.getLeft();
                float e = word.getRight();
                c.drawLine(s + 10,base,e + 10,base,paintWord);
            }

            float baseline = l.getBaselineAbsolute();
            c.drawLine(0, baseline, nMaxRight, baseline, paint);
        }



        // Detaches the canvas from the bitmap before the bitmap is returned.
        c.setBitmap(null);

        return b;

    }

    public static void debugPrintFrames( LetterText text ) {

        for( LetterLine l : text.mLines ){

            Log.logInfo( "LINE TOP:"+l.getTop() + " HEIGHT:" + l.getHeight() );

            for( LetterWord w : l.getWords() ){

                // Word width is logged without a separator after "WIDTH".
                Log.logInfo( "WORD LEFT:"+w.getLeft() + " WIDTH" + w.getWidth() );

                for( LetterItem i : w.getItems() ){

                    // Logs each item's frame relative to its word and line, with its value in
                    // parentheses.
                    Log.logInfo( "FRAME " + i.getRelativeFrame() +"("+ i.getValue() +")");

                }

            }

        }
        Log.logInfo( "PRINT FRAME " + "\n\n\n");
    }

    public static void debugPrintLines( LetterText eText ){
        String str = "";

        for( LetterLine l : eText.mLines ){

            // Each line becomes a colon, then its words separated by spaces, then a newline.
            str = str + ":";

            str = str + l.toString();

            str = str + "\n";
        }

        str = str + "\n";
        Log.logInfo( "PRINT LINE "  +"\n\n" + str );
    }

}
