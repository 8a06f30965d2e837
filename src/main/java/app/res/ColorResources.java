/*
 * Returns a ColorStateList for a resource id. From API 23 on the framework loads it; older
 * versions check a per-Context cache and otherwise inflate the XML here. Cache entries remember
 * the Configuration they were built under and are dropped when it changes, so a rotation or locale
 * change forces a reload. Plain color resources are never inflated or cached here; they, like
 * failed inflations, go to d_2.c.
 */
package app.res;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.i1;

import java.util.WeakHashMap;

import app.permission2.d_2;

/**
 * Helper class which loads a {@link ColorStateList} from a resource on API 22 and below.
 */
@SuppressLint("RestrictedAPI")
public final class ColorResources {

    /**
     * One TypedValue per thread lets isColorType reuse it without allocating a new one or sharing
     * it across threads.
     */
    private static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();
    // Cache used to hold convert ColorStateList instances
    private static final WeakHashMap<Context, SparseArray<ColorCacheEntry>> colorCache = new WeakHashMap<>(0);
    /**
     * Guards every read and write of colorCache, since neither WeakHashMap nor SparseArray is
     * thread-safe. The weak keys let a Context be collected together with its entries.
     */
    private static final Object cacheLock = new Object();

    public static ColorStateList getColorStateList(final Context context, final int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On M+, ColorStateList can be inflated by the framework
            return context.getColorStateList(resId);
        }

        ColorStateList csl = getCachedColorStateList(context, resId);
        if (csl != null) {
            // If we have cached a ColorStateList for the resource and configuration, reuse it
            return csl;
        }

        csl = loadColorStateList(context, resId);
        if (csl != null) {
            cacheColorStateList(context, resId, csl);
            return csl;
        }

        // Reached for plain colors and for XML that failed to inflate, and these results are never
        // cached.
        return d_2.c(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return i1.h().j(context, resId);
    }

    private static TypedValue getTypedValue() {
        TypedValue tv = typedValueCache.get();
        if (tv == null) {
            tv = new TypedValue();
            typedValueCache.set(tv);
        }
        return tv;
    }

    private static ColorStateList loadColorStateList(Context context, int resId) {
        if (isColorType(context, resId)) {
            // If the resource is just a single color, don't generate a ColorStateList
            return null;
        }

        final Resources r = context.getResources();
        final XmlResourceParser xrp = r.getXml(resId);
        try {
            return x.a_2.a(r, xrp, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
        } finally {
            // The parser is closed on both the success and the failure path.
            xrp.close();
        }

        return null;
    }

    private static boolean isColorType(Context context, int resId) {
        final Resources r = context.getResources();
        final TypedValue value = getTypedValue();
        // Resolving references follows aliases to the final value. An unknown id throws
        // Resources.NotFoundException, which propagates out of getColorStateList.
        r.getValue(resId, value, true);
        return (
                value.type >= TypedValue.TYPE_FIRST_COLOR_INT &&
                        value.type <= TypedValue.TYPE_LAST_COLOR_INT
        );
    }

    private static void cacheColorStateList(Context context, int resId, ColorStateList csl) {
        synchronized (cacheLock) {
            SparseArray<ColorCacheEntry> entries = colorCache.get(context);
            if (null == entries) {
                entries = new SparseArray<>();
                colorCache.put(context, entries);
            }
            // Stores the Configuration current at inflation time so that getCachedColorStateList
            // can detect a change; append also replaces an id that is already present.
            entries.append(resId, new ColorCacheEntry(csl, context.getResources().getConfiguration()));
        }
    }

    private static ColorStateList getCachedColorStateList(Context context, int resId) {
        synchronized (cacheLock) {
            final SparseArray<ColorCacheEntry> entries = colorCache.get(context);
            if (null != entries && entries.size() > 0) {
                // A hit is reused only while its stored Configuration still equals the current
                // one. A stale entry is removed, and the null return makes getColorStateList
                // inflate and cache the list again.
                final ColorCacheEntry entry = entries.get(resId);
                if (null != entry) {
                    // If we have the item in our cache, return it
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        return entry.colorStateList;
                    } else {
                        // Otherwise if the Configuration does not match, remove it
                        entries.remove(resId);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Pairs an inflated list with the Configuration it was inflated under.
     */
    private static class ColorCacheEntry {
        final ColorStateList colorStateList;
        final Configuration configuration;

        ColorCacheEntry(ColorStateList csl, Configuration config) {
            colorStateList = csl;
            configuration = config;
        }
    }

}
