/*
 * Shows a dialog that scans one barcode with the camera and reports the outcome to the parent
 * fragment manager as a fragment result under cQrRetutn. The nested Builder packs the title,
 * message, cancel flag and request code into the arguments that onCreateDialog reads, then shows
 * the fragment. onCreateDialog inflates the scanner into qrReader. onResume arms a single decode,
 * and onPause and onDestroyView pause it. The decode callback, or onCancel, posts a Bundle holding
 * a frgQRcameraCallbackStatus code and, after a read, the scanned text as bytes.
 */
package com.norneria.smagara;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class frgQRcamera extends DialogFragment {
    public static final String cQrRetutn = "qr_return";
    public static final String cQr_StatusCode = "status_code";
    public static final String cQr_Data = "data";

    /**
     * Set in onCreateDialog and cleared in onDestroyView; startCapture and stopCapture return
     * early while it is null, so lifecycle calls outside that window do nothing.
     */
    private DecoratedBarcodeView qrReader = null;

    //region 必須メソッド
    public frgQRcamera() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //----- 各種設定
        final String mTitle = getArguments().getString("title");
        final String mMessage = getArguments().getString("message");
        setCancelable(getArguments().getBoolean("cancelable"));

        //----- ダイアログ生成
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        //----- 項目設定
        //タイトル
        if (!TextUtils.isEmpty(mTitle))
            builder.setTitle(mTitle);
        //メッセージ
        if (!TextUtils.isEmpty(mMessage))
            builder.setMessage(mMessage);

        //カメラ
        int width = 0;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.frg_dlg_qr, null);
        //----- 設定
        qrReader = layout.findViewById(R.id.decoratedBarcodeView);
        // Scales the drawn scanner fourfold on each axis; this is a render transform and leaves
        // the measured layout size unchanged.
        qrReader.setScaleX(4.0f);
        qrReader.setScaleY(4.0f);

        builder.setView(layout);

        //----- ダイアログ設定
        AlertDialog dialog = builder.create();
        //----- ダイアログ表示
        dialog.show();

        //----- 大きさ修正
        WindowManager.LayoutParams lp = Objects.requireNonNull(dialog.getWindow()).getAttributes();
        // Converts 300 dp to pixels, e.g. 600 px at density 2.0, and applies that as the window
        // width after the dialog has been shown.
        width = (int) (300 * getResources().getDisplayMetrics().density);
        lp.width = width;
        dialog.getWindow().setAttributes(lp);

        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        //キャンセル
        Bundle result = new Bundle();
        // Cancellation posts only the status code, so a listener reading cQr_Data gets null.
        result.putInt(cQr_StatusCode, frgQRcameraCallbackStatus.CAPTURE_CANCEL);
        getParentFragmentManager().setFragmentResult(cQrRetutn, result);

        return;

    }
    //endregion

    //----------------------------------------
    /**
     * リクエストコード取得
     *
     * @return リクエストコード
     */
    private int getRequestCode() {
        // Falls back to -1000 when the key is absent; Builder.show always writes request_code,
        // defaulting to -1, so dialogs built that way never reach the fallback.
        if (!getArguments().containsKey("request_code")) return -1000;

        return getArguments().getInt("request_code");
    }

    //----------------------------------------
    //region カメラ処理
    private void startCapture() {
        if (qrReader == null) return;
        // decodeSingle delivers one result and then stops decoding; resume() starts the camera, so
        // each onResume arms a fresh single scan.
        qrReader.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                byte[] bArray = null;
                int statusCode = 0;
                // A null result leaves bArray null and reports CAPTURE_NO_RESULT without pausing
                // the camera.
                if (result == null) {
                    statusCode = frgQRcameraCallbackStatus.CAPTURE_NO_RESULT;
                } else {
                    stopCapture();
                    // The text is encoded with the platform default charset; the copy length comes
                    // from this first encoding.
                    byte[] textarray = result.getText().getBytes();
                    bArray = new byte[textarray.length];
                    System.arraycopy(result.getText().getBytes(), 0, bArray, 0, textarray.length);

                    Map<ResultMetadataType, Object> mRTypeOobj = result.getResultMetadata();
                    if (mRTypeOobj == null) {
                        statusCode = frgQRcameraCallbackStatus.CAPTURE_NO_DATA;
                    } else {
                        // Success requires the decoder to have reported BYTE_SEGMENTS metadata;
                        // text read without it, or with no metadata at all, is still returned but
                        // flagged CAPTURE_NO_DATA.
                        if (mRTypeOobj.containsKey(ResultMetadataType.BYTE_SEGMENTS)) {
                            //正常
                            statusCode = frgQRcameraCallbackStatus.CAPTURE_SUCCESS;

                        } else {
                            statusCode = frgQRcameraCallbackStatus.CAPTURE_NO_DATA;

                        }
                    }
                }

                Bundle resultPriv = new Bundle();
                resultPriv.putInt(cQr_StatusCode, statusCode);
                resultPriv.putByteArray(cQr_Data, bArray);
                // Every branch above reaches this post, and the dialog is dismissed only after the
                // result has been handed over.
                getParentFragmentManager().setFragmentResult(cQrRetutn, resultPriv);
                dismiss();

            }
            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });
        qrReader.resume();
    }

    private void stopCapture() {
        if (qrReader == null) return;
        qrReader.pause();
    }
    //endregion

    //----------------------------------------
    @Override
    public void onResume() {
        super.onResume();
        startCapture();
    }

    @Override
    public void onPause(){
        super.onPause();
        stopCapture();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //QRカメラのみ別処理
        if (qrReader != null) {
            // Pauses and releases the view; afterwards startCapture and stopCapture return early
            // until onCreateDialog sets it again.
            qrReader.pause();
            qrReader = null;
        }
    }

    //----------------------------------------
    //region qrQRcameraDialogBuilder

    public static class Builder {
        /**
         * Each constructor sets one of these and nulls the other; show and getContext branch on
         * which one is set.
         */
        final AppCompatActivity mP_Actvty;
        final Fragment mP_frg;

        String mTtl;
        String mMsg;
        int mReqCode = -1;
        String mTag = "default";
        boolean mCancelable = true;

        public <A extends AppCompatActivity> Builder(A pActivity) {
            mP_Actvty = pActivity;
            mP_frg = null;
        }

        public <F extends Fragment> Builder(F pFragment) {
            mP_Actvty = null;
            mP_frg = pFragment;
        }

        public Builder setTitle(String pTitle) {
            mTtl = pTitle;
            return this;
        }

        public Builder setMessage(String pMessage) {
            mMsg = pMessage;
            return this;
        }

        public Builder setRequestCode(int pRequestCode) {
            mReqCode = pRequestCode;
            return this;
        }

        /**
         * A fragment-based builder uses the supplied fm; an activity-based one ignores fm and uses
         * the activity's support fragment manager instead.
         */
        public void show(FragmentManager fm) {
            Bundle args = new Bundle();
            args.putString("title", mTtl);
            args.putString("message", mMsg);
            args.putBoolean("cancelable", mCancelable);
            args.putInt("request_code", mReqCode);

            frgQRcamera dialog = new frgQRcamera();
            dialog.setArguments(args);

            if (mP_frg != null) {
                dialog.show(fm, mTag);
            } else {
                dialog.show(Objects.requireNonNull(mP_Actvty).getSupportFragmentManager(), mTag);
            }

        }

        private Context getContext() {
            // Returns the application context of the activity, or of the fragment's host activity;
            // requireActivity throws if that fragment is not attached.
            return Objects.requireNonNull(mP_Actvty == null ? Objects.requireNonNull(mP_frg).requireActivity() : mP_Actvty).getApplicationContext();
        }

    }
    //endregion

}
