// STAND-IN for FlipProgressDialog (not served): a dialog that shows its images in turn, each flipping
// from the start angle to the end angle while fading from the minimum to the maximum alpha.
package com.taishi.flipprogressdialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class FlipProgressDialog extends DialogFragment {
    private List<Integer> imageList = new ArrayList<>();
    private boolean canceledOnTouchOutside = true;
    private float dimAmount = 0.5f;
    private int borderStroke;
    private int cornerRadius;
    private int imageSize = 200;
    private int imageMargin;
    private String orientation = "rotationY";
    private int duration = 600;
    private float startAngle;
    private float endAngle = 180f;
    private float minAlpha;
    private float maxAlpha = 1f;
    private int index;
    private AnimatorSet animator;
    private boolean stopped;

    public void setImageList(List<Integer> imageList) { this.imageList = imageList; }
    public boolean getCanceledOnTouchOutside() { return canceledOnTouchOutside; }
    public void setCanceledOnTouchOutside(boolean value) { canceledOnTouchOutside = value; }
    public float getDimAmount() { return dimAmount; }
    public void setDimAmount(float value) { dimAmount = value; }
    public int getBorderStroke() { return borderStroke; }
    public void setBorderStroke(int value) { borderStroke = value; }
    public int getCornerRadius() { return cornerRadius; }
    public void setCornerRadius(int value) { cornerRadius = value; }
    public int getImageSize() { return imageSize; }
    public void setImageSize(int value) { imageSize = value; }
    public int getImageMargin() { return imageMargin; }
    public void setImageMargin(int value) { imageMargin = value; }
    public String getOrientation() { return orientation; }
    public void setOrientation(String value) { orientation = value; }
    public int getDuration() { return duration; }
    public void setDuration(int value) { duration = value; }
    public float getStartAngle() { return startAngle; }
    public void setStartAngle(float value) { startAngle = value; }
    public float getEndAngle() { return endAngle; }
    public void setEndAngle(float value) { endAngle = value; }
    public float getMinAlpha() { return minAlpha; }
    public void setMinAlpha(float value) { minAlpha = value; }
    public float getMaxAlpha() { return maxAlpha; }
    public void setMaxAlpha(float value) { maxAlpha = value; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getActivity());
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(cornerRadius);
        background.setStroke(borderStroke, Color.GRAY);
        frame.setBackground(background);
        ImageView image = new ImageView(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageSize, imageSize);
        params.setMargins(imageMargin, imageMargin, imageMargin, imageMargin);
        frame.addView(image, params);
        stopped = false;
        showNext(image);
        return frame;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setDimAmount(dimAmount);
        }
    }

    private void showNext(ImageView image) {
        if (imageList.isEmpty()) return;
        image.setImageResource(imageList.get(index));
        index = (index + 1) % imageList.size();
        animator = new AnimatorSet();
        animator.playTogether(
                ObjectAnimator.ofFloat(image, orientation, startAngle, endAngle),
                ObjectAnimator.ofFloat(image, "alpha", minAlpha, maxAlpha));
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!stopped) showNext(image);
            }
        });
        animator.start();
    }

    @Override
    public void onDestroyView() {
        stopped = true;
        if (animator != null) animator.cancel();
        super.onDestroyView();
    }
}
