/*
 * Bitmap helpers: scaling by factors, swapping red and blue in pixel arrays, and fitting an image
 * into a fixed-size transparent canvas. ResizeBitmap scales and then hands off to
 * BlendBitmap_BaseTransparent. Both recycle the bitmap passed in, so callers must not use it
 * afterwards.
 */
package com.norneria.smagara;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

public class GraphicUtil {

    public static Bitmap ResizeImg_AtScale(Bitmap tempOriginal_p , float SCALE_RATE ,float SCALE_RATE2  )
    {

        Matrix matrix = new Matrix();

      // The x and y factors are independent; e.g. 100×50 with 2 and 0.5 gives 200×25.
      matrix.setScale(SCALE_RATE , SCALE_RATE2 );

        Bitmap ScaleBitmap = Bitmap.createBitmap(
                tempOriginal_p, 0, 0, tempOriginal_p.getWidth(), tempOriginal_p.getHeight(),
                matrix, true);

        return ScaleBitmap ;
    }

    // 1バイト目と3バイト目を入れ替える（αはそのまま）
    public static int  Conv_AbgrToArgb(int[] tgtBuff , int[] orgBuff )
    {
        int i = 0;

        if( (tgtBuff.length != orgBuff.length)){
            return -1;// バッファサイズ突合せNG
         }
        for(  i=0; i < orgBuff.length ; i++) {
            // Swaps the lowest and third bytes and keeps alpha and the second byte: 0x11223344
            // becomes 0x11443322. Masking with 0xFF after each shift drops the sign bits that the
            // arithmetic >> brings in.
            tgtBuff[i] = (((orgBuff[i] & 0xFF) << 16 ) | (((orgBuff[i] >> 24) & 0xFF) << 24) | (((orgBuff[i] >> 8) & 0xFF) << 8) | ( (orgBuff[i] >> 16) & 0xFF));
        }
        return 0;
    }


    public static Bitmap BlendBitmap_BaseTransparent(Bitmap bitmap_FG , int wd ,int hg )
    {
         // 戻り値のBitmapを作る
        Bitmap bmp = Bitmap.createBitmap(wd,hg,Bitmap.Config.ARGB_8888);
        // 描画先をbmpに指定する
        Canvas c = new Canvas( bmp );
        //全部透明でクリア
        c.drawColor(Color.argb(0, 0, 0, 0 ));
        //中央に描画
        c.drawBitmap(bitmap_FG,(wd - bitmap_FG.getWidth())/2,(hg - bitmap_FG.getHeight())/2,null);

        bitmap_FG.recycle();

        return bmp;
    }

    //縮小サイズに合わせて書き直す
    public static Bitmap ResizeBitmap( Bitmap originalBitmap_p, int screenWidth_p , int screenHeight_p ) {

        Matrix mat = new Matrix();                   //縦横の縮小率を計算

        float wscale = (float)screenWidth_p /originalBitmap_p.getWidth();
        float hscale = (float)screenHeight_p/originalBitmap_p.getHeight();
        // The smaller factor keeps the aspect ratio and fits both sides. For 480×300 into 240×200
        // it is 0.5, which gives 240×150, later drawn 25 px down.
        float lscale = Math.min(wscale, hscale);


        //縮小サイズに合わせて書き直す
        mat.postScale(lscale, lscale);

        Bitmap scaledBitmap = Bitmap.createBitmap(originalBitmap_p, 0, 0,
                originalBitmap_p.getWidth(), originalBitmap_p.getHeight(), mat, true);

        originalBitmap_p.recycle();
      //背景を透過設定画像を作成する
        Bitmap TransPerentBmp = BlendBitmap_BaseTransparent( scaledBitmap, screenWidth_p , screenHeight_p);

      return TransPerentBmp;
    }

}
