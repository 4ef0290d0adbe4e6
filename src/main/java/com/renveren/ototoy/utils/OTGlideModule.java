/*
 * Plugs into Glide's setup. applyOptions reads the available block count and block size of the
 * file system holding the app cache directory, returns early if StatFs rejects that path, and
 * leaves the builder unchanged. registerComponents adds nothing to the registry.
 */
package com.renveren.ototoy.utils;

import android.content.Context;
import android.os.StatFs;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;

public class OTGlideModule implements GlideModule {
    public static final String TAG = OTGlideModule.class.getSimpleName();
    public OTGlideModule() {}

    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        StatFs fs;

        try {
            fs = new StatFs(context.getCacheDir().getAbsolutePath());
        } catch (IllegalArgumentException e) {
            return;
        }

        long availBlocks = fs.getAvailableBlocks();
        long blockSize = fs.getBlockSize();
    }

    @Override
    public final void registerComponents(Context context, Glide glide, Registry registry) {
    }
}
