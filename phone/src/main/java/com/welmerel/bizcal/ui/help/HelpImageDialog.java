/*
 * Shows one image in a dialog with no title. The image address arrives through the arguments
 * bundle that createBundle builds. onCreate reads the address, and getContentView inflates the
 * layout and has Glide load the image into it. The progress bar is hidden when the load ends,
 * whether it succeeded or failed. A tap on the image calls callFinish, which ends the host with
 * RESULT_OK.
 */
package com.welmerel.bizcal.ui.help;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.BaseDialogFragment;

/**
 * A picture of a help article, tapped in its web view, shown large in the dialog host
 * (DialogActivity). The picture is loaded from its address; a progress bar shows until it is
 * there.
 */
public class HelpImageDialog extends BaseDialogFragment {

    private static final String ARG_IMAGE_URL = "help_image_url";

    private String mImageUrl;

    public static Bundle createBundle(String imageUrl) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_IMAGE_URL, imageUrl);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing bundle or key leaves the address null, which getContentView handles.
        mImageUrl = getArguments() != null ? getArguments().getString(ARG_IMAGE_URL) : null;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_help_image, container, false);
        ImageView image = view.findViewById(R.id.dialog_help_image_view);
        ProgressBar progress = view.findViewById(R.id.dialog_help_image_progress_bar);

        // With no address there is nothing to load. The progress bar is hidden, and the image
        // stays empty and gets no tap-to-close listener.
        if (mImageUrl == null) {
            progress.setVisibility(View.GONE);
            return view;
        }
        Glide.with(this)
                .load(mImageUrl)
                .listener(new RequestListener<Drawable>() {
                    // Both callbacks return false, so Glide goes on as usual. On success it still
                    // sets the drawable into the view, and on failure its own error handling still
                    // runs.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, Target<Drawable> target, boolean isFirstResource) {
                        progress.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progress.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(image);
        // The listener is set only after loading starts, so any tap on the shown image closes the
        // dialog.
        image.setOnClickListener(v -> callFinish());
        return view;
    }

    @Override
    public String getTitle(Resources resources) {
        return null;
    }

    @Override
    public void callFinish() {
        // Passes RESULT_OK with no data to the host's finish. It is reached here from the image
        // tap.
        mActivity.finish(Activity.RESULT_OK, null);
    }
}
