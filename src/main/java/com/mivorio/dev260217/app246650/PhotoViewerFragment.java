/*
 * One page of a gallery: the photo, loaded through the image loader, with its title and caption
 * below it. The caption state lives in the arguments, so a page that the fragment manager remakes
 * with the screen keeps it. A long-press on the photo opens the screen's context menu.
 */
package com.mivorio.dev260217.app246650;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class PhotoViewerFragment extends Fragment {
    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captionsVisible";
    private static final long FADE_MS = 300;

    private PhotoSettings settings;
    private View captions;

    static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionsVisible,
            PhotoSettings settings) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        fragment.settings = settings;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (settings == null) {
            settings = PhotoSettings.getInstance(getActivity());
        }
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_page, container, false);
        ImageView photo = view.findViewById(R.id.photo);
        // The photo view fits the bitmap itself; a disk cache of a bundled photo would only keep a JPEG copy of it.
        settings.imageLoader.load(Uri.parse("file:///android_asset/" + args.getString(ASSET_PATH))).asBitmap()
                .dontTransform().diskCacheStrategy(DiskCacheStrategy.NONE).into(photo);
        registerForContextMenu(photo);
        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(TITLE));
        ((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString(CAPTION));
        captions = view.findViewById(R.id.photo_captions);
        captions.setVisibility(args.getBoolean(CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onDestroyView() {
        captions = null;
        super.onDestroyView();
    }

    /** Shows or hides the title and caption, fading them when animate is set. */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
        if (captions == null) {
            return;
        }
        View view = captions;
        view.animate().cancel();
        if (!animate) {
            view.setAlpha(1);
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else if (visible) {
            view.setAlpha(0);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1).setDuration(FADE_MS);
        } else {
            view.animate().alpha(0).setDuration(FADE_MS).withEndAction(() -> view.setVisibility(View.GONE));
        }
    }
}
