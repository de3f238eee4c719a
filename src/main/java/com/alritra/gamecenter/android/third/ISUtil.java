/*
 * Hides a short string in a bitmap and reads it back. hideTextToBmp enlarges the image through
 * getEnoughBmpToSave when it has too few pixels, stores the string length in the alpha bytes of
 * pixels 0 and 1, and writes each character as a 6-bit code over the lowest RGB bits of the next
 * two pixels. retrieveFromBmp reads the same layout back, so both methods must keep identical
 * character tables and the same pixel order.
 */
package com.alritra.gamecenter.android.third;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashMap;

/**
 * 隐写术图片工具(Image Steganograph)
 * 使用:
 * Bitmap img;
 * img = ISUtil.hideTextToBmp(img, "DH9WkA/G51/ITe+A==");
 * String info = ISUtil.retrieveFromBmp(img); //info = "DH9WkA/G51/ITe+A=="
 */
public class ISUtil {

    /**
     * 将字符串加入到图片中
     *
     * @param bitmap       原图片
     * @param textToHide   隐藏的字符串,目前只支持字母数字,+号,/号,字符串长度必须小于32768
     * @return Bitmap      如果原图片没有加入字符串的空间,则会自动拉伸
     * @throws Exception   如果字符串长度大于32767
     */
    public static Bitmap hideTextToBmp(Bitmap bitmap, String textToHide) throws Exception {
        // Two pixels hold the length and each character takes two more, so a 10-character string
        // needs 22 pixels.
        Bitmap newBmp = getEnoughBmpToSave(bitmap, 2 + (textToHide.length() << 1));
        // setPixels needs a mutable bitmap, and ARGB_8888 keeps the alpha channel that holds the
        // length bytes.
        newBmp = newBmp.copy(Bitmap.Config.ARGB_8888,true);

        int pixNum = newBmp.getWidth() * newBmp.getHeight();
        int[] pixels = new int[pixNum];
        int hideLength = textToHide.length();

        if (hideLength > 0x7fff) {
            //最多只能隐藏32767个字符
            throw new Exception("textToHide length must be less than 32768");
        }

        //读取数据
        newBmp.getPixels(pixels, 0, newBmp.getWidth(), 0, 0, newBmp.getWidth(), newBmp.getHeight());

        //将字符长度的信息保存至第一,二个像素的alpha中,第二个像素的RGB取自第一个像素
        pixels[0] = Color.argb((hideLength >> 8) & 0xff, Color.red(pixels[0]), Color.green(pixels[0]), Color.blue(pixels[0]));
        // A length of 300 is stored as alpha 1 (300 >> 8) and alpha 44 (300 & 0xff);
        // retrieveFromBmp rebuilds (1 << 8) | 44 = 300.
        pixels[1] = Color.argb(hideLength & 0xff, Color.red(pixels[0]), Color.green(pixels[0]), Color.blue(pixels[0]));

        //字符到6位编码的映射表(共64个字符)
        HashMap<Integer, Integer> charMap = new HashMap<>(64);
        // Codes run a-z to 0-25, A-Z to 26-51, digits to 52-61, '+' to 62 and '/' to 63; any other
        // character has no entry, and unboxing the null lookup below throws NullPointerException.
        int index = 0;
        for (int i = 'a'; i <= 'z'; ++i) {
            charMap.put(i, index++);
        }
        for (int i = 'A'; i <= 'Z'; ++i) {
            charMap.put(i, index++);
        }
        for (int i = '0'; i <= '9'; ++i) {
            charMap.put(i, index++);
        }
        charMap.put((int) '+', index++);
        charMap.put((int) '/', index);

        //每个字符的6位编码依次存入相邻两个像素RGB的最低位
        int currentPix = 2; //从索引2开始存储
        // The pixNum - 1 bound keeps currentPix + 1 inside the array; characters that do not fit
        // are dropped without error.
        for (int i = 0; currentPix < (pixNum - 1) && (i < hideLength); ++i, currentPix += 2) {
            int pix = charMap.get((int) textToHide.charAt(i));
            // 'C' has code 28, binary 011100, so this pixel gets low bits red 0, green 1, blue 1
            // and the next pixel red 1, green 0, blue 0; Color.rgb also sets their alpha to 255.
            pixels[currentPix] = Color.rgb(
                    (Color.red(pixels[currentPix]) & 0xfe) | (((pix >> 5) & 0x1)),
                    (Color.green(pixels[currentPix]) & 0xfe) | (((pix >> 4) & 0x1)),
                    (Color.blue(pixels[currentPix]) & 0xfe) | (((pix >> 3) & 0x1))
            );
            pixels[currentPix + 1] = Color.rgb(
                    (Color.red(pixels[currentPix + 1]) & 0xfe) | (((pix >> 2) & 0x1)),
                    (Color.green(pixels[currentPix + 1]) & 0xfe) | (((pix >> 1) & 0x1)),
                    (Color.blue(pixels[currentPix + 1]) & 0xfe) | ((pix & 0x1))
            );
        }

        newBmp.setPixels(pixels, 0, newBmp.getWidth(), 0, 0, newBmp.getWidth(), newBmp.getHeight());
        return newBmp;
    }

    /**
     * 如果原始图片大小小于要保存的字符串长度,会将图片进行拉伸
     *
     * @param bitmap     原始图片
     * @param minPix     图片至少要大小的像素,即2+strLen*2
     * @return           足够大的图片(未拉伸时返回原图片)
     */
    private static Bitmap getEnoughBmpToSave(Bitmap bitmap, final int minPix) {
        int pixNum = bitmap.getWidth() * bitmap.getHeight();
        if (pixNum < minPix) {
            //保存全部的字符串太多了,图片必须拉大,stepLen是缩放的因子
            int stepLen = (int) (minPix * 1f / pixNum + 0.5f);
            // A 2x2 image with minPix 22 gives stepLen (int)(5.5 + 0.5) = 6 and becomes 12x12, 144
            // pixels; filtering is off, so pixels are repeated rather than blended.
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * stepLen, bitmap.getHeight() * stepLen, false);
        }
        return bitmap;
    }

    /**
     * 读取图片中隐藏的字符串
     *
     * @param srcBitmap   隐藏了字符串的图片
     * @return String     图片中隐藏的字符串
     */
    public static String retrieveFromBmp(Bitmap srcBitmap) {
        int pixNum = srcBitmap.getWidth() * srcBitmap.getHeight();
        int[] pixels = new int[pixNum];

        srcBitmap.getPixels(pixels, 0, srcBitmap.getWidth(), 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());

        //开头是保存字符串长度的信息
        int hideLength = (Color.alpha(pixels[0]) << 8) | (Color.alpha(pixels[1]));
        StringBuilder hideStr = new StringBuilder();
        //6位编码到字符的映射表(共64个字符)
        HashMap<Integer, Integer> charMap = new HashMap<>(64);
        int index = 0;
        for (int i = 'a'; i <= 'z'; ++i) {
            charMap.put(index++, i);
        }
        for (int i = 'A'; i <= 'Z'; ++i) {
            charMap.put(index++, i);
        }
        for (int i = '0'; i <= '9'; ++i) {
            charMap.put(index++, i);
        }
        charMap.put(index++, (int) '+');
        charMap.put(index, (int) '/');

        //每个字符的6位编码取自相邻两个像素RGB的最低位
        int currentPix = 2; //从索引2开始读取
        while (currentPix < pixNum - 1 && (hideStr.length() < hideLength)) {
            // Operands are evaluated left to right, so the first three terms read the first pixel
            // of the pair and the ++currentPix in the fourth term moves to the second.
            index = ((Color.red(pixels[currentPix]) & 0x01) << 5) |
                    ((Color.green(pixels[currentPix]) & 0x01) << 4) |
                    ((Color.blue(pixels[currentPix]) & 0x01) << 3) |
                    ((Color.red(pixels[++currentPix]) & 0x01) << 2) |
                    ((Color.green(pixels[currentPix]) & 0x01) << 1) |
                    (Color.blue(pixels[currentPix]) & 0x01);
            hideStr.append((char) (int) charMap.get(index));

            // Moves to the next pair; reading ends after hideLength characters or when fewer than
            // two pixels remain.
            ++currentPix;
        }
        return hideStr.toString();
    }


}
