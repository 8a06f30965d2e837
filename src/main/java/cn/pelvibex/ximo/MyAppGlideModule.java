/*
 * Empty AppGlideModule subclass that Glide's annotation processor uses to generate the app's Glide
 * API.
 */
package cn.pelvibex.ximo;

import com.bumptech.glide.module.AppGlideModule;

public final class MyAppGlideModule extends AppGlideModule {
}
