package com.welsazo.advancedengineering.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * The inspection pager. With paging validation off, pages change only through the activity's
 * buttons; with it on, a swipe is taken only while the current step is valid.
 */
public class CustomViewPager extends ViewPager {

    private boolean pagingValidation = true;
    private ArrayList<ValidatedFragment> fragments;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingValidation(boolean enabled) {
        pagingValidation = enabled;
    }

    public void SetFragments(ArrayList<ValidatedFragment> fragments) {
        this.fragments = fragments;
    }

    private boolean canSwipe(MotionEvent event) {
        if (!pagingValidation) {
            return false;
        }
        return event.getAction() != MotionEvent.ACTION_DOWN || fragments == null
                || fragments.get(getCurrentItem()).IsValid();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return canSwipe(event) && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return canSwipe(event) && super.onTouchEvent(event);
    }
}
