/*
 * Shows an about screen fixed to landscape, whose one button opens a map search through a geo view
 * intent. It also holds a custom view that paints a bitmap and two string resources on a grey
 * background.
 */
package com.belnotro.cms3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.io.InputStream;

public class About extends Activity {

    /**
     * View painted entirely in onDraw: the alnet image and two string resources, each placed
     * relative to the horizontal centre of the view.
     */
    private static class SampleView extends View {
        private Paint   mTextPaint = new Paint();
        private Bitmap  mBitmap;
        private CharSequence aboutTxt;
        private CharSequence aboutTxt2;

        public SampleView(Context context) {
            super(context);
            setFocusable(true);

            InputStream is = context.getResources().openRawResource(R.drawable.alnet);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first decode only fills opts with the image size and returns no bitmap; the flag
            // is then cleared so the second call, reading the same stream, decodes pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, opts);
            opts.inJustDecodeBounds = false;
            mBitmap = BitmapFactory.decodeStream(is, null, opts);

            mTextPaint.setAntiAlias(true);
            mTextPaint.setTextSize(20);
            mTextPaint.setColor(0xff000000);

            aboutTxt = context.getResources().getText(R.string.about);
            aboutTxt2 = context.getResources().getText(R.string.about2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(0xffcccccc);

            Paint p = new Paint();
            p.setAntiAlias(true);
            // X positions are offsets from the view's centre: on an 800-pixel-wide view the bitmap
            // and first line start at 350 and the second line at 270; text y values are baselines.
            canvas.drawBitmap(mBitmap, (getWidth()/2)-50, 10, null);

            mTextPaint.setAlpha(240);
            canvas.drawText(aboutTxt.toString(), (getWidth()/2)-50, 140, mTextPaint);

            canvas.drawText(aboutTxt2.toString(), (getWidth()/2)-130, 170, mTextPaint);
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.about);

        // Watch for button clicks.
        Button button = (Button)findViewById(R.id.launchmap);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Any exception while launching, such as no app handling geo URIs, is ignored, so
                // the click then does nothing.
                try
                {
                    String address = "Exampleland+Sampletown";
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + address));
                    startActivity(myIntent);
                }
                catch(Exception e)
                {
                }
            }
        });
    }

}
