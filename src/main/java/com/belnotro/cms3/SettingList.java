package com.belnotro.cms3;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

public class SettingList extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);// ustawianie okna z podanego layoutu
		
			// poczatkowe ustawiwnie od aktualnego

			ProgressBar fps = (ProgressBar) findViewById(R.id.progress_horizontal_fps);
			// FPS 1..6 is shown as progress in steps of 20, so FPS 3 shows as 40.
			fps.setProgress((CMS.pCMS.getDefFPS() - 1) * 20);
			fps.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					int w = v.getWidth();
					int cw = (int) event.getX();
					// getX is taken within the bar, and the percent is kept within 0..100, so FPS stays
					// 1..6. poz 55 gives FPS 55/20+1 = 3. Returning false lets the bar handle the touch
					// too.
					int poz = Math.max(0, Math.min(100, cw * 100 / w));
				    fps.setProgress( poz );
				    CMS.pCMS.setFPS( (byte)((poz /20) + 1) );
					return false;
				}
			} );

			// poczatkowe ustawiwnie od aktualnego
			ProgressBar quality = (ProgressBar) findViewById(R.id.progress_horizontal_quality);
			// Quality 20..80 maps onto 0..100: quality 50 shows 50, and progress 100 sets quality
			// 80.
			quality.setProgress( (int)( (CMS.pCMS.getDefQuality() - 20)/0.6 ) );
			quality.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					int w = v.getWidth();
					int cw = (int) event.getX();
					int poz = Math.max(0, Math.min(100, cw * 100 / w));
				    quality.setProgress( poz );
				    CMS.pCMS.setQuality( (int)(poz*0.6)+20 );
					return false;
				}
			} );

			// ustawianie kontrolek dla autohide
			CheckBox ahide = (CheckBox) findViewById(R.id.autohidecheck);
			ahide.setChecked(CMS.pCMS.getAutoHideState());
			ahide.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					CMS.pCMS.setAutoHideState(isChecked);
				}});
			
			// ustawianie kontrolek dla nastawy kodeka
			ToggleButton kodek = (ToggleButton) findViewById(R.id.ToggleButton01);
			// The toggle is on only when the current codec is DJPEG.
			kodek.setChecked(CMS.pCMS.getCurrentSetCodec() == CMS_Settings.CODEC_DJPEG);
			kodek.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					CMS.pCMS.setCodec(isChecked);
				}});

	}
}
