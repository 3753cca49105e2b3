/*
 * Holds what one list row displays: an icon bitmap, three label strings each with its own colour
 * (black unless set), and a checked state. The icon comes either from a drawable resource or from
 * a raw ARGB pixel buffer.
 */
package com.norneria.smagara;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

/* リストアイテムに表示される内容を保持する為のデータ型を定義します。 */
public class GarageListData {

    /* アイコン画像のBitmap型データ変数です。 */
    private Bitmap icon = null;

    /* ラベルのコメントを保持するString型変数です。 */

    private String label = "";
    private String label2= "";
    private String label3= "";

    private int		label_Col  = Color.BLACK;
    private int		label2Col  = Color.BLACK;
    private int		label3Col  = Color.BLACK;



    private boolean isChecked = false;

    /* アイコン画像を取得します。 */
    public Bitmap getIcon() {
        return icon;
    }
    /* ラベル文字列を取得します。 */
    public String getLabel() {
        return label;
    }
    public String getLabel2() {
        return label2;
    }
    public String getLabel3() {
        return label3;
    }
    public int getLabel_Col() {
        return label_Col;
    }
    public int getLabel2Col() {
        return label2Col;
    }
    public int getLabel3Col() {
        return label3Col;
    }



    public boolean isChecked() {
        return isChecked;
    }

    /* 指定したアイコン画像をセットします。 */
    public  void setIcon(Activity activity, int FId) {
        this.icon = BitmapFactory.decodeResource(activity.getResources(), FId);
    }

    /* 指定アイコン画像をセットします */
    public void setIcon( final  int[] argb_buff, final  int img_px, final  int img_py, Bitmap.Config ARGB ){
        // The previous bitmap is recycled first so its pixel memory is released before the new one
        // is built. argb_buff needs at least img_px × img_py entries (240 × 200 = 48000 for a
        // garage image), or createBitmap throws.
        ReleaseIcon();
        this.icon = Bitmap.createBitmap(argb_buff, img_px,img_py,ARGB);
    }

    /* 指定したラベルをセットします。 */
    public void setLabel(String m_label) {
        this.label = m_label;
    }
    public void setLabel2(String m_label) {
        this.label2 = m_label;
    }
    public void setLabel3(String m_label) {
        this.label3 = m_label;
    }

    public void setLabel_Col(int m_label_col) {
        this.label_Col = m_label_col;
    }
    public void setLabel2Col(int m_label_col) {
        this.label2Col= m_label_col;
    }
    public void setLabel3Col(int m_label_col) {
        this.label3Col = m_label_col;
    }

    /* リストアイテムのチェック状態をセットします。 */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * Recycles the bitmap but keeps the reference, so getIcon still returns it; set the icon again
     * before the row is drawn.
     */
    public void ReleaseIcon(){
        if (icon!=null){
            icon.recycle();
        }
    }
}
