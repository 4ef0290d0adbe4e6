package com.renveren.ototoy.utils;

import android.content.Context;
import android.os.StatFs;

import com.bumptech.glide.Registry;
import com.bumptech.glide.d.c_2;

public class OTGlideModule implements c_2 {
    public static final String TAG = OTGlideModule.class.getSimpleName();
    public OTGlideModule() {}

    @Override
    public final void a(Context context) {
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
    public final void a(Registry registry) {
    }
}
