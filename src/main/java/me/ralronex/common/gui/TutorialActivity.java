/*
 * Shows a sequence of tutorial images in an ImageSwitcher that cross-fades between them. The
 * activity supplies the switcher's image views through makeView, and touches on the switcher go to
 * a SwipeTouchListener that wraps a TutorialSwipeHandler built with this activity.
 */
package me.ralronex.common.gui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import me.ralronex.common.R;
import me.ralronex.common.util.SwipeTouchListener;

public class TutorialActivity extends Activity implements ViewSwitcher.ViewFactory {

    /**
     * Assigned in onCreate from the tutorial layout and null before then.
     */
    ImageSwitcher imageSwitcher;

    /**
     * Drawable ids in display order; pageIndex indexes into this array, so its valid range is 0 to
     * 5.
     */
    Integer[] tutorialImages = new Integer[] {
        R.drawable.tut1,
        R.drawable.tut2,
        R.drawable.tut3,
        R.drawable.tut4,
        R.drawable.tut5,
        R.drawable.tut6
    };

    int pageIndex = 0;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Log.i(TutorialActivity.class.getName(), "onStart");
        setContentView(R.layout.tutorial);
        imageSwitcher = (ImageSwitcher)findViewById(R.id.tutView);
        // setFactory makes the switcher build its child views through makeView, so it must come
        // before the first setImageResource.
        imageSwitcher.setFactory(this);
        imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in));
        imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_out));
        imageSwitcher.setImageResource(tutorialImages[pageIndex]);
        imageSwitcher.setOnTouchListener(new SwipeTouchListener(new TutorialSwipeHandler(this)));
    }

    /**
     * Called by the ImageSwitcher for each child view it needs: a full-size ImageView on a black
     * background that scales each image to fit inside it while keeping its aspect ratio.
     */
    public View makeView() {
        ImageView view = new ImageView(this);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setLayoutParams(new
                ImageSwitcher.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));
        view.setBackgroundColor(0xFF000000);
        return view;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

}
