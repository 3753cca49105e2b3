package com.norneria.smagara;

import android.graphics.Bitmap;

/* リモコンリストのアイテムに表示される内容を保持する為のデータ型を定義します。 */
public class RemoListData {

    /* アイコン画像のBitmap型データ変数です。 */
    private Bitmap icon = null;

    /* ラベルのコメントを保持するString型変数です。 */
    private String label = "";

    private boolean isChecked = false;
    private boolean isEnabled = true;

    /* アイコン画像を取得します。 */
    public Bitmap getIcon() {
        return icon;
    }
    /* ラベル文字列を取得します。 */
    public String getLabel() {
        return label;
    }

    public boolean isChecked() {
        return isChecked;
    }
    public boolean isEnabled() {
        return isEnabled;
    }

    /* 指定アイコン画像をセットします */
    public void setIcon(Bitmap m_icon) {
        this.icon = m_icon;
    }

    /* 指定したラベルをセットします。 */
    public void setLabel(String m_label) {
        this.label = m_label;
    }

    /* リストアイテムのチェック状態をセットします。 */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    /**
     * Called by the editor and again by the adapter, so the icon is cleared once recycled.
     */
    public void ReleaseIcon(){
        if (icon!=null){
            icon.recycle();
            icon = null;
        }
    }
}
