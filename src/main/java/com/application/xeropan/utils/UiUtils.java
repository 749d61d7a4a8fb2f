package com.application.xeropan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import com.android.billingclient.api.SkuDetails;
import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.interfaces.ClickableStringCallback;
import com.application.xeropan.models.dto.ProductInfoDTO;

import java.text.NumberFormat;
import java.util.Currency;

/**
 * Screen, resource, bitmap and text helpers for the views.
 */
public class UiUtils {

    private static final int TABLET_MIN_WIDTH_DP = 600;

    private UiUtils() {
    }

    // region screen

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
    }

    public static float getFontScale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.fontScale;
    }

    /**
     * False when the user has switched animations off in the developer or accessibility settings.
     */
    public static boolean isAnimationEnabled(Context context) {
        float scale = Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f);
        return scale != 0f;
    }

    /**
     * True when the activity's window has a display cutout at the top. Always false for a
     * context that is not an attached activity, and before Android P.
     */
    public static boolean hasNotch(Context context) {
        return getNotchHeight(context) > 0;
    }

    /**
     * The height the cutout takes from the top of the activity's window, or 0.
     */
    public static int getNotchHeight(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !(context instanceof Activity)) {
            return 0;
        }
        WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
        if (insets == null) {
            return 0;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        return cutout != null ? cutout.getSafeInsetTop() : 0;
    }

    // endregion

    // region views

    /**
     * Sets only the margins that are not null. The order is left, top, right, bottom. A view
     * without margin layout params is left alone.
     */
    public static void setMargin(View view, Integer left, Integer top, Integer right, Integer bottom) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(left != null ? left : params.leftMargin,
                top != null ? top : params.topMargin,
                right != null ? right : params.rightMargin,
                bottom != null ? bottom : params.bottomMargin);
        view.setLayoutParams(params);
    }

    /**
     * Enables or disables the view and everything inside it.
     */
    public static void setEnabledAll(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabledAll(group.getChildAt(i), enabled);
            }
        }
    }

    // endregion

    // region resources

    /**
     * The id of the string resource with this name, or 0 when there is none.
     */
    public static int getStringResName(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /**
     * The id of the drawable resource with this name, or 0 when there is none.
     */
    public static int getDrawableResName(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * The thematic colors are the color resources "[illustration]_primary" and
     * "[illustration]_secondary". Null when either is missing.
     */
    public static ThematicRes getThematicResByIllustrationName(Context context, String illustrationName) {
        if (illustrationName == null) {
            return null;
        }
        int primary = context.getResources().getIdentifier(illustrationName + "_primary", "color", context.getPackageName());
        int secondary = context.getResources().getIdentifier(illustrationName + "_secondary", "color", context.getPackageName());
        if (primary == 0 || secondary == 0) {
            return null;
        }
        return new ThematicRes(primary, secondary);
    }

    /**
     * The island's pro banner color is the color resource "island_[id]_pro_banner". An island
     * without one gets the general blue.
     */
    public static IslandRes getIslandResById(int islandId) {
        Context context = XeropanApplication_.getInstance();
        int color = context.getResources().getIdentifier("island_" + islandId + "_pro_banner", "color", context.getPackageName());
        return new IslandRes(color != 0 ? color : R.color.ux_general_blue);
    }

    // endregion

    // region text

    /**
     * The index of the first occurrence of target in wholeText, or null when either is null or
     * target does not occur.
     */
    public static Integer findTargetTextStartIndexForSpannable(String target, String wholeText) {
        if (target == null || wholeText == null) {
            return null;
        }
        int index = wholeText.indexOf(target);
        return index >= 0 ? index : null;
    }

    /**
     * Makes the range clickable, drawn in the given color resource, and returns the same
     * spannable. The text view needs a LinkMovementMethod for the click to arrive.
     */
    public static Spannable adjustClickableText(Spannable spannable, int start, int end, Context context, int colorRes, boolean underline, ClickableStringCallback callback) {
        final int color = context.getResources().getColor(colorRes);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (callback != null) {
                    callback.execute();
                }
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setColor(color);
                paint.setUnderlineText(underline);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * The store price in the store's currency. With wholePrice false and a product longer than a
     * month, the price of one month is given instead (the whole price divided by the months).
     */
    public static String formatPriceFromPlayStore(SkuDetails skuDetails, ProductInfoDTO productInfoDTO, boolean wholePrice) {
        if (skuDetails == null) {
            return null;
        }
        double price = skuDetails.getPriceAmountMicros() / 1_000_000d;
        if (!wholePrice && productInfoDTO != null && productInfoDTO.getMonthPeriod() > 1) {
            price = price / productInfoDTO.getMonthPeriod();
        }
        NumberFormat format = NumberFormat.getCurrencyInstance();
        try {
            Currency currency = Currency.getInstance(skuDetails.getPriceCurrencyCode());
            format.setCurrency(currency);
            format.setMaximumFractionDigits(currency.getDefaultFractionDigits());
        } catch (IllegalArgumentException | NullPointerException e) {
            return String.format("%.2f %s", price, skuDetails.getPriceCurrencyCode());
        }
        return format.format(price);
    }

    // endregion

    // region bitmaps

    /**
     * A copy of the bitmap cut to the largest centered circle.
     */
    public static Bitmap getCircularBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * A copy scaled to fit within the bounds, keeping the aspect ratio. A bitmap that already
     * fits is copied at its size.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        float ratio = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (ratio == 1f) {
            // createScaledBitmap would return the same instance, and callers recycle the original.
            return bitmap.copy(bitmap.getConfig(), false);
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    // endregion
}
