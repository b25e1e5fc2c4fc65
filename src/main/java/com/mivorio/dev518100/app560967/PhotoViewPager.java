/*
 * A ViewPager with one package-visible field and no other behaviour; the constructor that takes an
 * AttributeSet is the one layout inflation calls.
 */
package com.mivorio.dev518100.app560967;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The galleries' pager. It holds the photo view of the current page, which the galleries clear
 * when another page is selected.
 */
public class PhotoViewPager extends ViewPager {

    View currentPhotoView;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
