/*
 * Static helpers that build random strings, turn ad platform and ad type codes into labels,
 * capture part of a view as a bitmap, decode URLs, read and write UTF-8 text files and find the
 * status bar height. An instance also acts as an image effect and as an integer evaluator for
 * animators. The effect methods keep no state of their own and work only through the target view's
 * scale. setTilted leaves a still view at 0.75, animateTo bounces it from 0.75 back to 1.0, and
 * setFlipped snaps it to 1.0.
 */
package app.timeout;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mimetia.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import animation.effect.ImageEffect;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import mediation.core.config.model.slot.AdSlotInfo;
import androidx.core.view.ViewCompat;

public final class FileUtils implements ImageEffect, TypeEvaluator<Number> {
    public static final byte[] BASE64_ALPHABET = new byte[]{
            (byte) 65,
            (byte) 66,
            (byte) 67,
            (byte) 68,
            (byte) 69,
            (byte) 70,
            (byte) 71,
            (byte) 72,
            (byte) 73,
            (byte) 74,
            (byte) 75,
            (byte) 76,
            (byte) 77,
            (byte) 78,
            (byte) 79,
            (byte) 80,
            (byte) 81,
            (byte) 82,
            (byte) 83,
            (byte) 84,
            (byte) 85,
            (byte) 86,
            (byte) 87,
            (byte) 88,
            (byte) 89,
            (byte) 90,
            (byte) 97,
            (byte) 98,
            (byte) 99,
            (byte) 100,
            (byte) 101,
            (byte) 102,
            (byte) 103,
            (byte) 104,
            (byte) 105,
            (byte) 106,
            (byte) 107,
            (byte) 108,
            (byte) 109,
            (byte) 110,
            (byte) 111,
            (byte) 112,
            (byte) 113,
            (byte) 114,
            (byte) 115,
            (byte) 116,
            (byte) 117,
            (byte) 118,
            (byte) 119,
            (byte) 120,
            (byte) 121,
            (byte) 122,
            (byte) 48,
            (byte) 49,
            (byte) 50,
            (byte) 51,
            (byte) 52,
            (byte) 53,
            (byte) 54,
            (byte) 55,
            (byte) 56,
            (byte) 57,
            (byte) 43,
            (byte) 47};
    /**
     * One-entry attribute array holding colorPrimary, in the form that styled-attribute lookups
     * take.
     */
    public static final int[] COLOR_PRIMARY_ATTRS = new int[]{R.attr.colorPrimary};
    /**
     * Always returns exactly 12 characters, each from a separate nextInt(10) draw, so leading
     * zeros are kept (for example "004519283710").
     */
    public static String randomNumericString() {
        String textContent = "";
        Random random = new Random();

        for (int i = 0; i < 12; i++) {
            textContent = textContent + random.nextInt(10);
        }
        return textContent;
    }
    /**
     * Draws count characters, each with equal chance from 26 lowercase letters and 10 digits, so
     * the result has count characters. A count of zero or less returns an empty string.
     */
    public static String randomAlphanumericString(int count) {
        String[] SYMBOLS = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        String textContent = "";
        Random random = new Random();
        for (int i = 0; i < count; i++) {
            textContent = textContent + SYMBOLS[random.nextInt(SYMBOLS.length)];
        }

        return textContent;
    }
    /**
     * Maps platform codes 1 to 9 and -1 to lowercase platform names. Any other code, including 0,
     * returns an empty string rather than null.
     */
    public static String adPlatformName(int adPlatform) {
        String platformName = "";
        if (adPlatform == 3) {
            platformName = "gdt";
        } else if (adPlatform == 2) {
            platformName = "admob";
        } else if (adPlatform == 1) {
            platformName = "pangle";
        } else if (adPlatform == 4) {
            platformName = "mintegral";
        } else if (adPlatform == 5) {
            platformName = "unity";
        } else if (adPlatform == 6) {
            platformName = "baidu";
        } else if (adPlatform == 7) {
            platformName = "ks";
        } else if (adPlatform == 8) {
            platformName = "sigmob";
        } else if (adPlatform == 9) {
            platformName = "klevin";
        } else if (adPlatform == -1) {
            platformName = "custom";
        }
        return platformName;
    }
    /**
     * Unknown adType values, including 6, return null. For type 10 the video flag picks the label:
     * 1 gives "Interstitial", 2 gives "FullVideo" and any other value gives null.
     */
    public static String adFormatName(int adType, int video) {
        String adFormat = null;
        switch (adType) {
            case 1:
                adFormat = "Banner";
                break;
            case 2:
                adFormat = "Interstitial";
                break;
            case 3:
            // Types 3 and 4 both fall through to the same "Splash" label.
            case 4:
                adFormat = "Splash";
                break;
            case 5:
                adFormat = "Native";
                break;
            case 7:
                adFormat = "RewardVideo";
                break;
            case 8:
                adFormat = "FullVideo";
                break;
            case 9:
                adFormat = "Draw";
                break;
            case 10:
                if(video == 1) {
                    adFormat = "Interstitial";
                } else {
                    if (video == 2) {
                        adFormat = "FullVideo";
                    }
                }
                break;
        }
        return adFormat;
    }
    /**
     * Follows adFormatName but returns more detailed labels. Native ads are split into two render
     * labels, type 9 becomes "NativeDraw" and type 10 gets a prefixed label. slotInfo may be null.
     */
    public static String adRenderTypeName(int adType,int video, AdSlotInfo slotInfo, int depth) {
        String adFormat = null;
        switch (adType) {
            case 1:
                adFormat = "Banner";
                break;
            case 2:
                adFormat = "Interstitial";
                break;
            case 3:
            case 4:
                adFormat = "Splash";
                break;
            case 5:
                // A render type from the slot wins; otherwise depth decides.
                int renderType = slotInfo != null ? slotInfo.getRenderType() : 0;
                // A render type of 1 or 2 decides the label on its own. Otherwise depth 1 picks
                // the first label and any other depth picks the second. For example, a null
                // slotInfo with depth 1 yields the first label.
                if(renderType == 1){
                    adFormat = "Native-模板渲染";
                } else if (renderType == 2) {
                    adFormat = "Native-自渲染";
                } else if (depth == 1){
                    adFormat = "Native-模板渲染";

                }  else {
                    adFormat = "Native-自渲染";
                }

                break;
            case 7:
                adFormat = "RewardVideo";
                break;
            case 8:
                adFormat = "FullVideo";
                break;
            case 9:
                adFormat = "NativeDraw";
                break;
            case 10:
                if(video == 1) {
                    adFormat = "InterstitialFull—Interstitial";
                } else {
                    if (video == 2) {
                        adFormat = "InterstitialFull—FullVideo";
                    }
                }
                break;
        }
        return adFormat;
    }
    /**
     * Matches known platform names without regard to case and returns the lowercase form, so
     * "AdMob" becomes "admob". Empty, null or unrecognised names come back unchanged.
     */
    public static String normalizePlatformName(String platformName){
        if(!TextUtils.isEmpty(platformName)){
            if(platformName.equalsIgnoreCase("gdt")){
                platformName =  "gdt";
            }else if(platformName.equalsIgnoreCase("admob")){
                platformName = "admob";
            }else if(platformName.equalsIgnoreCase("pangle")){
                platformName =  "pangle";
            }else if(platformName.equalsIgnoreCase("mintegral")){
                platformName = "mintegral";
            }else if(platformName.equalsIgnoreCase("unity")){
                platformName =  "unity";
            }
            else if(platformName.equalsIgnoreCase("baidu")){
                platformName =  "baidu";
            }
            else if(platformName.equalsIgnoreCase("ks")){
                platformName =  "ks";
            }
            else if(platformName.equalsIgnoreCase("sigmob")){
                platformName =  "sigmob";
            }
            else if(platformName.equalsIgnoreCase("klevin")){
                platformName =  "klevin";
            }
        }
        return platformName;
    }
    /**
     * Only a still view is changed: it is shrunk to 75 percent, which is the first keyframe of
     * animateTo's bounce, so the bounce starts without a jump.
     */
    @Override
    public void setTilted(ImageView target, boolean animating) {
        if (!animating) {
            ViewCompat.setScaleX(target, 0.75f);
            ViewCompat.setScaleY(target, 0.75f);
        }

    }
    /**
     * Resets scale to full size when not flipped. A true flag leaves the view untouched.
     */
    @Override
    public void setFlipped(ImageView target, boolean flipped) {
        if (!flipped) {
            ViewCompat.setScaleX(target, 1.0f);
            ViewCompat.setScaleY(target, 1.0f);
        }
    }
    /**
     * Linear interpolation between two Integer values, truncated toward zero. For example, start
     * 10, end 20 and fraction 0.25 give 12.5, which becomes 12, while start 0, end -10 and
     * fraction 0.25 give -2. Any value that is not an Integer throws ClassCastException.
     */
    @Override
    public Number evaluate(float fraction, Number startValue, Number endValue)  {
        int startInt = ((Number) ((Integer) startValue)).intValue();
        return Integer.valueOf((int) (((float) startInt) + (fraction * ((float) (((Integer) endValue).intValue() - startInt)))));
    }
    @Override
    public boolean supportsProgress() {
        return false;
    }
    @Override
    public void setProgress(ImageView target, float progress) {
    }
    /**
     * time is the number of retries allowed after an OutOfMemoryError. Each retry runs a garbage
     * collection first, so time 2 allows up to three attempts, and null is returned once they are
     * used up.
     */
    public static Bitmap captureViewBitmap(View view, Rect rect, int time) {
        try {
            //打开图片缓存
            view.setDrawingCacheEnabled(true);
            Bitmap drawingCache = view.getDrawingCache();
            // Negative left and top are clamped to 0, but the width and height still come from the
            // unclamped rect. Bitmap.createBitmap throws IllegalArgumentException if the area goes
            // past the cache bitmap, and that exception is not caught here.
            int left = rect.left;
            if (left < 0){
                left = 0;
            }
            int top = rect.top;
            if (top<0){
                top = 0;
            }

            return Bitmap.createBitmap(drawingCache, left, top, rect.width(), rect.height());
        }
        catch (OutOfMemoryError e){
            if (time > 0) {
                System.gc();
                return captureViewBitmap(view, rect,time -1);
            }

            return null;
        }
    }
    /**
     * Decodes percent escapes as UTF-8 and turns '+' into a space. A malformed escape throws
     * IllegalArgumentException, which is not caught here.
     */
    public static String decodeUrl(String url) {
        try {
            return URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Error decoding url", e);
        }
    }
    /**
     * Straight-line distance between the two points. The order of the arguments does not change
     * the result.
     */
    public static float distance(PointF first, PointF second) {
        return (float) Math.sqrt(Math.pow(first.y - second.y, 2.0d) + Math.pow(first.x - second.x, 2.0d));
    }
    /**
     * Reads the whole file through a 1 KB buffer and decodes it as UTF-8. A missing or unreadable
     * file, or any other exception, prints a stack trace and returns null.
     */
    public static String readFileToString(String path) {
        try (FileInputStream inputStream = new FileInputStream(new File(path))) {
            int len = 0;
            byte[] bs = new byte[1024];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            while ((len = inputStream.read(bs)) != -1) {
                bos.write(bs, 0, len);
            }

            byte[] data = bos.toByteArray();
            bos.close();
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Tries three sources in turn and stops at the first non-zero height. The first is the
     * platform dimen resource, the second is the top of the window's visible display frame, and
     * the third is a reflective lookup of the internal dimen id. If all three fail, the result is
     * 0.
     */
    public static int getStatusBarHeight(View v) {
        int statusHeight = 0;
        try {
            // getIdentifier returns 0 when the resource is missing. getDimensionPixelSize then
            // throws, the catch keeps statusHeight at 0, and the next fallback runs.
            int resourceId = v.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            statusHeight = v.getContext().getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (statusHeight == 0) {
            Rect rect = new Rect();
            View decorView = v.getRootView();
            // The visible frame's top equals the status bar height only while the window is laid
            // out below the bar. Before layout it may still be 0.
            decorView.getWindowVisibleDisplayFrame(rect);
            statusHeight = rect.top;
        }

        if (statusHeight == 0) {
            try {
                Class<?> clazz = Class.forName("com.android.internal.R$dimen");
                Object object = clazz.newInstance();
                Field field = clazz.getField("status_bar_height");
                int x = Integer.parseInt(field.get(object).toString());
                statusHeight = v.getContext().getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return statusHeight;
    }
    /**
     * Case-sensitive match: only "GET" and "HEAD" count as bodiless, so "get" returns true. A null
     * method throws NullPointerException.
     */
    public static boolean hasRequestBody(String method) {
        return !method.equals("GET") && !method.equals("HEAD");
    }
    /**
     * Replaces any existing file with the UTF-8 bytes of textContent. The parent directory must
     * already exist. Failures are only printed, so the caller cannot tell whether the write
     * happened.
     */
    public static void writeStringToFile(String textContent, String path) {
        try {
            File textFile = new File(path);

            // Deleting before creating means a longer old file can never leave trailing bytes
            // behind.
            if (textFile.exists()) {
                textFile.delete();
            }

            textFile.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(textFile)) {
                byte[] bytes = textContent.getBytes(StandardCharsets.UTF_8);
                fos.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs an 800 ms bounce on both axes together, 0.75 to 1.3 to 1.0 to 1.2 to 1.0, and ends at
     * full size. When animating is false, nothing happens.
     */
    @Override
    public void animateTo(final ImageView target, final boolean animating) {
        if (animating) {
            AnimatorSet bounceAnim = new AnimatorSet();
            bounceAnim.playTogether(
                    ObjectAnimator.ofFloat(target, "scaleX", new float[]{0.75f, 1.3f, 1.0f, 1.2f, 1.0f}),
                    ObjectAnimator.ofFloat(target, "scaleY", new float[]{0.75f, 1.3f, 1.0f, 1.2f, 1.0f})
            );
            bounceAnim.setDuration(800);
            bounceAnim.start();
        }
    }

    }
