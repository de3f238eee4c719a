/*
 * Renders text as a QR code bitmap with ZXing. Hints are built from the optional charset, error
 * correction level and margin, the encoded BitMatrix is copied into a row-major pixel array, and
 * that array becomes an ARGB bitmap. The short overload uses UTF-8, level H, margin 1, black
 * modules and white background.
 */
package com.alritra.gamecenter.android.third;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QRCodeUtil {
    /**
     *
     * @param text 要转换成二维码的字符串
     * @param width 生成的二维码图片的宽
     * @param height 生成的二维码图片的高
     * @return 二维码图片，参数不合法或编码失败时为 null
     */
    public static Bitmap createQRCodeBitmap(String text, int width, int height) {
        return createQRCodeBitmap(text, width, height, "UTF-8", ErrorCorrectionLevel.H, "1", Color.BLACK, Color.WHITE);
    }

    /**
     *
     * @param text 要转换成二维码的字符串
     * @param width 生成的二维码图片的宽
     * @param height 生成的二维码图片的高
     * @param characterSet 字符集/字符转码格式
     * @param errorCorrectionLevel 容错级别
     * @param margin 空白边距
     * @param colorBlack 黑色色块
     * @param colorWhite 白色色块
     * @return 二维码图片，参数不合法或编码失败时为 null
     */
    public static Bitmap createQRCodeBitmap(String text, int width, int height, String characterSet, ErrorCorrectionLevel errorCorrectionLevel, String margin, int colorBlack, int colorWhite) {
        // 判断参数与参数合法性
        if (TextUtils.isEmpty(text) || width <= 0 || height <= 0) {
            return null;
        }

        try {
            // 生成二维矩阵,编码时要指定大小.不要生成了图片以后再进行缩放. 以免模糊,使编码或解码失败
            Hashtable hints = new Hashtable();

            // 字符串编码
            if (!TextUtils.isEmpty(characterSet)) {
                // A null or empty charset, level or margin leaves that hint out, so the writer
                // uses its own default.
                hints.put(EncodeHintType.CHARACTER_SET, characterSet);
            }
            // 二维码容错率设置
            if (errorCorrectionLevel != null) {
                hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
            }
            // 设置二维码边距
            if (!TextUtils.isEmpty(margin)) {
                // margin must be a decimal integer string; anything else throws
                // NumberFormatException, which is not caught here and leaves the method.
                hints.put(EncodeHintType.MARGIN, Integer.valueOf(margin));
            }

            // 生成矩阵
            QRCodeWriter writer = new QRCodeWriter();
            // A WriterException from encoding is printed and the method returns null.
            BitMatrix encode = writer.encode(text, BarcodeFormat.QR_CODE, width, height, hints);

            // 二维矩阵转换为一维像素数组,也就是一直横着排了
            int halfW = width;
            int halfH = height;

            int[] pixelsOpaque = new int[width * height];

            // Pixel (x, y) lands at y * width + x, so with width 200 the point (5, 2) is index
            // 405. Set bits take colorBlack and clear bits take colorWhite.
            for (int y = 0; y < halfH; y++) {
                for (int x = 0; x < halfW; x++) {
                    if (encode.get(x, y)) {
                        pixelsOpaque[y * halfW + x] = colorBlack;
                    } else {
                        pixelsOpaque[y * halfW + x] = colorWhite;
                    }
                }
            }

            // ARGB_8888 keeps the full 32-bit colors, including any alpha in colorBlack and
            // colorWhite.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals width because the array holds exactly width pixels per row.
            bitmap.setPixels(pixelsOpaque, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

}
