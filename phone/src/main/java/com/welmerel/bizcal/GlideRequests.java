/*
 * Request manager whose factory and load methods hand out GlideRequest builders instead of base
 * builders. as() is the only place here that constructs them. The other methods cast the
 * superclass results and rely on the superclass building them through as(). Options set on the
 * manager are stored as GlideOptions.
 */
package com.welmerel.bizcal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequests extends RequestManager {

    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @Override
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @Override
    public GlideRequest<Drawable> load(@Nullable String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }

    @Override
    public GlideRequest<Drawable> load(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    @NonNull
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Passes this manager in, so each request is bound to the manager that made it.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }


    // Plain RequestOptions are wrapped in GlideOptions before being stored
    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        //noinspection ConstantConditions
        if (toSet instanceof GlideOptions) {
            super.setRequestOptions(toSet);
        } else {
            // apply copies the settings of toSet onto a new GlideOptions, which is then stored in
            // place of the plain options.
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }
}
