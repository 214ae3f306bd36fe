/*
 * Activity whose view shows an image rotated to match a gauge reading. onCreate inflates the
 * plugin layout looked up by name, reads the float extra "angle" (0 if absent), and animates the
 * angleImg view from 0 to the converted rotation.
 */
package com.torsavo.uexYBsoc;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

/**
 * 角度显示Activity，通过动画旋转指定的图片角度
 */
public class YBsocActivity extends Activity {


    private ImageView imgView;
    private TextView angleText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(EUExUtil.getResLayoutID("plugin_uexybsoc_ybsocmainlayout"));
        float angle = this.getIntent().getFloatExtra("angle", 0f);
        // 传入的角度值按1.8倍换算为旋转度数，绕图片中心旋转
        RotateAnimation rAnimation=new RotateAnimation(0f, angle*1.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rAnimation.setDuration(1000);
        rAnimation.setInterpolator(new DecelerateInterpolator());
        // Fill after holds the image at its final rotation once the one-second decelerating
        // animation ends, e.g. an angle of 50 stays turned 90 degrees.
        rAnimation.setFillAfter(true);
        rAnimation.setFillBefore(true);
        imgView=(ImageView) findViewById(EUExUtil.getResIdID("angleImg"));
        imgView.startAnimation(rAnimation);
    }
}
