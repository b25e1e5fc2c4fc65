/*
 * newInstance puts the photo's asset path, the texts and the caption flag into the arguments,
 * which survive recreation; the caption helper goes into a field, which does not. onCreateView
 * loads the photo with Glide, fills in the texts and applies the stored caption flag without a
 * fade. setCaptionVisible updates the flag and, once the view exists, the caption itself.
 */
package com.mivorio.dev518100.app560967;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One gallery page: a photo from the app's assets, its title, and its caption, which can be
 * hidden. A long press on the photo opens the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ARG_ASSET_PATH = "assetPath";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTION_VISIBLE = "captionVisible";

    private CaptionHelper captionHelper;
    /**
     * Null until onCreateView runs; before then setCaptionVisible only records the choice.
     */
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionVisible, CaptionHelper captionHelper) {
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        fragment.captionHelper = captionHelper;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A page that the FragmentManager rebuilt after recreation was handed no helper.
        if (captionHelper == null) captionHelper = CaptionHelper.getInstance(getContext());
        Bundle args = getArguments();
        // attachToRoot is false because the pager adds the page's view itself.
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        ImageView photo = view.findViewById(R.id.photo);
        Glide.with(this).load(Uri.parse("file:///android_asset/" + args.getString(ARG_ASSET_PATH))).into(photo);
        registerForContextMenu(photo);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        captionView = view.findViewById(R.id.caption);
        captionView.setText(args.getString(ARG_CAPTION));
        // No fade here: a page built off screen or after recreation simply takes the stored state.
        captionHelper.setVisible(captionView, args.getBoolean(ARG_CAPTION_VISIBLE), false);
        return view;
    }

    /**
     * Shows or hides the caption, fading it only when animate is set. The choice is kept in the
     * arguments, so a view made later, or after recreation, follows it.
     */
    public void setCaptionVisible(boolean visible, boolean animate) {
        getArguments().putBoolean(ARG_CAPTION_VISIBLE, visible);
        if (captionView != null) captionHelper.setVisible(captionView, visible, animate);
    }
}
