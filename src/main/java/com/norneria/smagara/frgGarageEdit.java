/*
 * Shows a dialog for editing one garage entry and hands the edited entry back to its parent
 * through the fragment result API. Builder packs a GarageData and display flags into the arguments
 * Bundle. onCreateDialog rebuilds that data into ePrm, wires the views, and picks which controls
 * to show from flag bits, the request code and the transponder bytes. While the dialog is open,
 * picture picks, seek-bar moves and remote-list clicks change ePrm, sEditedGarageImg and
 * sCurRemoSel. On OK, BtnOkClickProc checks the remote choice and passcode, then posts the fields
 * and a status code under cConfRetutn; Cancel posts only the status code.
 */
package com.norneria.smagara;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.materialswitch.MaterialSwitch;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;

/**
 * ダイアログフラグメントクラス
 */
public class frgGarageEdit extends DialogFragment {
	// Globalsオブジェクト
	Globals glbs = null;

	// メンバ変数
	private ImageButton mGarageImg = null;
	private EditText mEdtGarageName = null;
	private TextView mTxPasscode = null;
	private MaterialSwitch mSwPasscode = null;
	private EditText mEdtPasscode = null;
	private ImageButton mBtnImgOk = null;
	private ImageButton mBtnImgCancel = null;
	/**
	 * List of remotes, shown only when the arguments ask for remote selection; after setup its
	 * visibility also follows the passcode switch.
	 */
	private ListView mImgListRemo = null;
	/**
	 * Seek bar for the extension time; its progress is the stored time minus ExtTimeOffset.
	 */
	private SeekBar mExtTime = null;
	private TextView mExtTimeTx = null;
	private TextView mTxTransponder = null;

	/**
	 * Offset between seek-bar progress and extensionTime. Progress 0..55 maps to 5..60, and a
	 * stored 0 is shown as 5.
	 */
	private final int ExtTimeOffset = 5;

	// Arguments キー
	private static final String cPut_message = "message";
	/**
	 * Argument keys written by Builder.show and read in onCreateDialog. Builder never writes the
	 * positive and negative label keys, so they read back as null and no AlertDialog buttons are
	 * added for dialogs built that way.
	 */
	private static final String cPut_positive_l = "positive_label";
	private static final String cPut_negative_l = "negative_label";
	private static final String cPut_title = "title";
	private static final String cPut_cancelable = "cancelable";
	private static final String cPut_ImgBtnOk = "img_btn_ok";
	private static final String cPut_ImgBtnCancel = "img_btn_cancel";
	private static final String cPut_RemoListSel = "img_remo_sel";
	private static final String cPut_RemoPos = "remo_pos";
	/**
	 * Read through getRequestCode, which falls back to a fixed constant when the key is absent.
	 * Builder always writes this key, with -1 if setRequestCode was not called.
	 */
	private static final String cPut_requestcode = "request_code";

	/**
	 * Public so the receiver of the fragment result can use the same names. BtnOkClickProc writes
	 * under these keys the same GarageData fields that Builder.show put into the arguments.
	 */
	public static final String cPut_g_index = "g_index";
	public static final String cPut_g_pic = "g_pic";
	public static final String cPut_g_sec = "g_sec";
	public static final String cPut_g_label = "g_label";
	public static final String cPut_g_pass = "g_pass";
	public static final String cPut_g_lati = "g_lati";
	public static final String cPut_g_longi = "g_longi";
	public static final String cPut_g_flag = "g_flg";
	public static final String cPut_g_uniqID = "g_uniqID";
	public static final String cPut_g_remoPos = "g_remoPos";
	public static final String cPut_g_SomfyCount = "g_SomfyCount";
	public static final String cPut_g_SomfyRollingCd = "g_SomfyRollingCd";
	public static final String cPut_g_SomfyAddr = "g_SomfyAddr";
	public static final String cPut_g_ExtTime = "g_ExtTime";
	public static final String cPut_g_Transponder = "g_TrnsPndr";

	// setFragmentResultリクエストキー
	public static final String cConfRetutn = "return";
	// 結果ステータスコードキー
	public static final String cConf_StatusCode = "status_code";

	// サロゲート変数
	private int ePrm_indx = -1;
	/**
	 * Working copy of the garage. It is rebuilt from the arguments in each onCreateDialog, changed
	 * by the listeners, then checked and returned by BtnOkClickProc; ePrm_indx is passed back
	 * unchanged.
	 */
	private GarageData ePrm = null;
	/**
	 * Picture picked through the document picker, already fitted to sCAR_PICT_CX by sCAR_PICT_CY.
	 * Null means the picture was not changed, so car_pix is returned as received.
	 */
	private Bitmap sEditedGarageImg = null;
	// リモコン選択リストCustomListViewAdapter
	private RemoSingleChoiceAdapter mImgListAdptr = null;
	/**
	 * Index of the checked remote. It indexes both the adapter and glbs.RemoList, because
	 * sDispRemoData fills the adapter from that list in order; it is -1 when the list is empty.
	 */
	private int sCurRemoSel = 0;
	/**
	 * uniqID of the remote the garage is linked to. It is copied from ePrm before the list is
	 * filled and used to pre-check that row.
	 */
	private int sCurRemoUniqID = DeviceRemoConst.REMO_INVALID_UNIQ_ID;

	/** 選択リモコンリスト要素選択クリックリスナー */
	private final AdapterView.OnItemClickListener sImgLstOnItmClckLsnr = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row whose item id equals the clicked id is checked and its index stored; every
			// other row is unchecked. The adapter's radio buttons get this same listener, so both
			// paths leave the same state.
			for (int cnt = 0; cnt < mImgListAdptr.getCount(); cnt++) {
				if( mImgListAdptr.getItemId(cnt) == id ) {
					mImgListAdptr.getItem(cnt).setChecked(true);
					sCurRemoSel = cnt;
				}
				else {
					mImgListAdptr.getItem(cnt).setChecked(false);
				}
			}
			// Redraw so the radio buttons show the new checked states.
			mImgListAdptr.notifyDataSetChanged();
		}
	};


	/**
	 * コンストラクタ
	 */
	public frgGarageEdit() {
	}

	/**
	 * 開始時
	 */
	@Override
	public void onAttach(Context context) {
		// スーパークラスメソッド実行
		super.onAttach(context);
	}

	/**
	 * 終了時
	 */
	@Override
	public void onDetach() {
		// スーパークラスメソッド実行
		super.onDetach();
		// Reset the per-dialog state so a later onCreateDialog starts again from the arguments.
		// The views are nulled so the picture handler skips a message that arrives after detach.
		ePrm_indx = -1;
		if( ePrm != null ) { ePrm=null; }
		// 編集用ビットマップ解放
		if( sEditedGarageImg != null ) {
			// Free the pixel memory of the picked picture held by this dialog.
			sEditedGarageImg.recycle();
			sEditedGarageImg = null;
		}
		// メンバ変数終了処理
		mGarageImg = null;
		mEdtGarageName = null;
		mTxPasscode = null;
		mEdtPasscode = null;
		mBtnImgOk = null;
		mBtnImgCancel = null;
		mSwPasscode = null;
		// リモコン選択リストはCustomListViewAdapterを開放
		if( mImgListAdptr != null ) {
			// アイコンを解放
			for(int cnt = 0; cnt < mImgListAdptr.getCount(); cnt++) {
				// Each row owns an icon bitmap created in sDispRemoData; these are released before
				// the adapter is cleared.
				mImgListAdptr.getItem(cnt).ReleaseIcon();
			}
			// listview の要素全削除
			mImgListAdptr.clear();
			mImgListAdptr = null;
		}
		if( mImgListRemo != null ) {
			mImgListRemo = null;
		}
		mExtTime = null;
		mExtTimeTx = null;
		mTxTransponder = null;
	}

	// リクエストコード取得
	private int getRequestCode() {
		// 値を返す
		return getArguments().containsKey(cPut_requestcode) ? getArguments().getInt(cPut_requestcode) : 0xfffffc18;
	}

	/**
	 * OKボタンクリック処理
	 */
	private void BtnOkClickProc() {
		// Setup FragmentResult
		// Fragmentの詳細設定
		int rsltcd = fragGarageEditCallbackStatus.EDIT_SUCCESS;
		// エラー検出時は以降の取り込みを中断する
		boolean readonly_flg = false;
		// ePrm is set in onCreateDialog and cleared in onDetach; when it is missing the status
		// becomes EDIT_ERROR and no field is read.
		if( ePrm == null ) {
			// NG
			rsltcd = fragGarageEditCallbackStatus.EDIT_ERROR;
		}
		else {
			// 車両画像
			if( sEditedGarageImg != null ) {
				// bitmap to Int array
				sEditedGarageImg.getPixels(ePrm.car_pix, 0, GarageDataConst.sCAR_PICT_CX, 0, 0, GarageDataConst.sCAR_PICT_CX, GarageDataConst.sCAR_PICT_CY);
				// getPixels has copied the picked picture into car_pix with stride sCAR_PICT_CX.
				// The picture flag is set so that onCreateDialog, which reads car_pix only when
				// this bit is on, shows it next time instead of the default drawable.
				ePrm.flag |= GarageDataConst.SGdatFlagCar;
				sEditedGarageImg.recycle();
			}

			// ガレージ名
			if( mEdtGarageName != null ) {
				SpannableStringBuilder sb = (SpannableStringBuilder) mEdtGarageName.getText();
				ePrm.label = sb.toString();
			}
			// Cleared first, so without a remote list the result carries REMO_INVALID_UNIQ_ID.
			ePrm.uniqID = DeviceRemoConst.REMO_INVALID_UNIQ_ID;

			// コントローラーリスト選択
			if( mImgListAdptr != null ) {
				if( sCurRemoSel >= 0 ) {
					// sCurRemoSel indexes glbs.RemoList directly because the adapter rows were
					// built from that list in the same order. With -1 (empty list) the invalid id
					// stays, which leads to EDIT_RM_NO_SEL_ERROR.
					ePrm.uniqID = glbs.RemoList.get(sCurRemoSel).remo_dat.radio.uniqID;
				}
				if( ePrm.uniqID == DeviceRemoConst.REMO_INVALID_UNIQ_ID ) {
					// NG
					rsltcd = fragGarageEditCallbackStatus.EDIT_RM_NO_SEL_ERROR;
					readonly_flg = true;
				}
			}

			// readonly_flg skips the remaining checks after the first error, so the first failing
			// check decides the status code.
			if( !readonly_flg ) {
				// パスコード 許可
				if( mSwPasscode != null ) {
					// The passcode bit follows the switch even when the switch is hidden; a hidden
					// switch keeps whatever state onCreateDialog gave it.
					if (mSwPasscode.isChecked()) {
						ePrm.flag |= GarageDataConst.SGdatFlagPassCode;
					} else {
						ePrm.flag &= ~(GarageDataConst.SGdatFlagPassCode);
					}
				}

				// パスコード: checked only while the switch is on and the field is shown; otherwise the
				// stored passcode stays.
				if (mEdtPasscode != null && mSwPasscode.isChecked() && mEdtPasscode.getVisibility() == View.VISIBLE) {
					// The length filter set in onCreateDialog limits this text to 8 characters, or
					// 9 when remoPos holds a remote position.
					SpannableStringBuilder sb = (SpannableStringBuilder) mEdtPasscode.getText();
					String work_str = sb.toString();
					if (work_str != null) {
						if (work_str.length() <= 0) {
							// NG
							rsltcd = fragGarageEditCallbackStatus.EDIT_PASSCODE_ERROR;
							readonly_flg = true;
						} else {
							// An empty field is rejected just above, so parseLong always gets at
							// least one character.
							long work_lng = Long.parseLong(work_str);
							// Values inside the passcode range are stored as typed. Outside it, a
							// value is accepted only when a remote is selected and it equals
							// 100000000 exactly. For example, 100000000 with a remote selected is
							// stored, while the same value with no remote gives
							// EDIT_PASSCODE_ERROR.
							if ((work_lng < SDSGbleConst.sscSG_PASSCODE_LOW) || (work_lng > SDSGbleConst.sscSG_PASSCODE_HIGH)) {
								if (ePrm.uniqID != DeviceRemoConst.REMO_INVALID_UNIQ_ID) {
									// リモコン選択時は100000000のみ許可
									if (work_lng == 100000000L) {
										ePrm.passCode = work_lng;
									} else {
										// NG
										rsltcd = fragGarageEditCallbackStatus.EDIT_PASSCODE_ERROR;
										readonly_flg = true;
									}
								} else {
									// NG
									rsltcd = fragGarageEditCallbackStatus.EDIT_PASSCODE_ERROR;
									readonly_flg = true;
								}
							} else {
								ePrm.passCode = work_lng;
							}
						}
					}
				}
			}

			if( !readonly_flg ) {
				// エントリー時の結果コード設定
				if( fragRemoSelectRequestCode.REMO_ADD == getRequestCode() ||
					(fragGarageEditRequestCode.GARAGE_ADD == getRequestCode() && (ePrm.flag & GarageDataConst.SGdatFlagTranponder2) == 0) ) {
					// An add from the remote-select flow, or a garage add whose flag lacks
					// SGdatFlagTranponder2, reports EDIT_SUCCESS_FIRST. Every other successful
					// edit reports EDIT_SUCCESS.
					rsltcd = fragGarageEditCallbackStatus.EDIT_SUCCESS_FIRST;
				}
				else {
					rsltcd = fragGarageEditCallbackStatus.EDIT_SUCCESS;
				}
			}
		}
		Bundle result = new Bundle();
		result.putInt(cConf_StatusCode, rsltcd);
		// Garage fields are added only for a non-negative status; otherwise the Bundle holds the
		// status code alone, so receivers must check it before reading the other keys.
		if( rsltcd >= 0 ) {
			result.putInt(cPut_g_index, ePrm_indx);
			result.putIntArray(cPut_g_pic, ePrm.car_pix);
			result.putByteArray(cPut_g_sec, ePrm.sec_key);
			result.putString(cPut_g_label, ePrm.label);
			result.putLong(cPut_g_pass, ePrm.passCode);
			result.putDouble(cPut_g_lati, ePrm.latitude);
			result.putDouble(cPut_g_longi, ePrm.longitude);
			result.putInt(cPut_g_flag, ePrm.flag);
			result.putInt(cPut_g_uniqID, ePrm.uniqID);
			result.putInt(cPut_g_remoPos, ePrm.remoPos);
			result.putInt(cPut_g_SomfyCount, ePrm.somfy_count);
			result.putInt(cPut_g_SomfyRollingCd, ePrm.somfy_rolling_cd);
			result.putInt(cPut_g_SomfyAddr, ePrm.somfy_addr);
			result.putInt(cPut_g_ExtTime, ePrm.extensionTime);
			result.putByteArray(cPut_g_Transponder, ePrm.transponder);
		}
		// Posted to the parent FragmentManager under cConfRetutn, where a result listener
		// registered with that key receives it.
		getParentFragmentManager().setFragmentResult(cConfRetutn, result);

		// Fragment終了
		dismiss();
	}

	/**
	 * Cancelボタンクリック処理
	 */
	private void BtnCancelClickProc() {
		// Setup FragmentResult
		// Fragmentの詳細設定
		int rsltcd = fragGarageEditCallbackStatus.EDIT_CANCEL;

		// Only EDIT_CANCEL is reported, so nothing edited in ePrm and no picked picture is
		// returned.
		Bundle result = new Bundle();
		result.putInt(cConf_StatusCode, rsltcd);
		getParentFragmentManager().setFragmentResult(cConfRetutn, result);
		// Fragment終了
		dismiss();
	}

	//***************************************************************************************************
	//* リモコン選択リスト画面制御
	//***************************************************************************************************
	/**
	 * リモコンデータ表示処理
	 * @param list 情報リスト
	 * @param sel_enable 選択可否
	 */
	private void sDispRemoData(ArrayList<SvRemoData> list, boolean sel_enable) {
		int cnt = 0;
		// One pixel buffer of sCAR_PICT_CX by sCAR_PICT_CY is reused for every row. Each remote's
		// stored pixels are converted from ABGR to ARGB into it before the ARGB_8888 icon is
		// built.
		int[] wk_img = new int[GarageDataConst.sCAR_PICT_CX*GarageDataConst.sCAR_PICT_CY];
		// アダプタに要素を追加していく
		for (cnt = 0; cnt < list.size(); cnt++) {
			RemoListData list_item = new RemoListData();
			// アイコン
			GraphicUtil.Conv_AbgrToArgb(wk_img, list.get(cnt).car_pix);
			Bitmap icon = Bitmap.createBitmap(wk_img,
					GarageDataConst.sCAR_PICT_CX, GarageDataConst.sCAR_PICT_CY,
					Bitmap.Config.ARGB_8888);
			list_item.setIcon(icon);
			// ラベル（0以外のバイト数を長さとする）
			int c = 0;
			// The label length is the count of non-zero bytes, and that many leading bytes are
			// decoded with the default charset. For example, the bytes of AB followed by zero
			// padding give c = 2 and the label AB.
			for (int pos = 0; pos < list.get(cnt).remo_name.length; pos++) {
				if( list.get(cnt).remo_name[pos] != 0 )    { c++; }
			}
			byte[] name = new byte[c];
			System.arraycopy (list.get(cnt).remo_name, 0, name, 0, c);
			list_item.setLabel(new String(name));
			// アダプタに追加
			mImgListAdptr.add(list_item);
		}
		// 選択のセット
		if( !mImgListAdptr.isEmpty() ) {
			// The first index whose uniqID equals sCurRemoUniqID is chosen. If none matches (cnt
			// reached list.size()) or the garage had no remote, row 0 is checked instead. With
			// remotes whose ids are 7, 9 and 12 and a garage linked to 9, sCurRemoSel becomes 1.
			if( sCurRemoUniqID != DeviceRemoConst.REMO_INVALID_UNIQ_ID ) {
				// 選択済みを探す
				for(cnt=0; cnt < list.size(); cnt ++) {
					if( list.get(cnt).remo_dat.radio.uniqID == sCurRemoUniqID ) {
						sCurRemoSel = cnt;
						break;
					}
				}
				if( cnt >= list.size() ) { sCurRemoSel = 0; }
			}
			else {
				sCurRemoSel = 0;
			}
			mImgListAdptr.getItem(sCurRemoSel).setChecked(true);
		}
		else {
			// With no remotes nothing is checked, and -1 makes BtnOkClickProc report
			// EDIT_RM_NO_SEL_ERROR.
			sCurRemoSel = -1;
		}
		// sel_enable is false for REMO_EDIT requests, so every row is shown but cannot be changed.
		for (cnt = 0; cnt < list.size(); cnt++) {
			mImgListAdptr.getItem(cnt).setEnabled(sel_enable);
		}
		// アダプタをリストビューにセット
		mImgListRemo.setAdapter(mImgListAdptr);
		// Scroll so the checked row is visible.
		if( sCurRemoSel >= 0 ) {
			mImgListRemo.setSelection(sCurRemoSel);
		}
	}

	// オーバーライド
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int flg_btnOk = 0;
		int flg_btnCancel = 0;
		// Start from row 0; sDispRemoData overwrites this when a remote list is shown.
		sCurRemoSel = 0;

		// プロパティ受け取り
		String messageText = getArguments().getString(cPut_message);
		String positiveLabel = getArguments().getString(cPut_positive_l);
		String negativeLabel = getArguments().getString(cPut_negative_l);
		// The image OK and Cancel buttons in the custom layout replace the AlertDialog's own
		// buttons: an AlertDialog button is added only when the matching image button is off.
		flg_btnOk = getArguments().getBoolean(cPut_ImgBtnOk) ? 1 : 0;
		flg_btnCancel = getArguments().getBoolean(cPut_ImgBtnCancel) ? 1 : 0;
		boolean flg_remo_sel = getArguments().getBoolean(cPut_RemoListSel);
		boolean flg_remo_pos = getArguments().getBoolean(cPut_RemoPos);
		// オリジナル
		// ガレージチップの配列番号
		ePrm_indx = getArguments().getInt(cPut_g_index);
		// ガレージデータ
		if( ePrm != null ) {
			ePrm = null;
		}
		// A fresh GarageData is filled from the arguments on each call, so edits made before OK
		// live only in this copy.
		ePrm = new GarageData();
		ePrm.car_pix = getArguments().getIntArray(cPut_g_pic);
		ePrm.sec_key = getArguments().getByteArray(cPut_g_sec);
		ePrm.label = getArguments().getString(cPut_g_label);
		ePrm.passCode = getArguments().getLong(cPut_g_pass);
		ePrm.latitude = getArguments().getDouble(cPut_g_lati);
		ePrm.longitude = getArguments().getDouble(cPut_g_longi);
		ePrm.flag = getArguments().getInt(cPut_g_flag);
		ePrm.uniqID = getArguments().getInt(cPut_g_uniqID);
		ePrm.remoPos = getArguments().getInt(cPut_g_remoPos);
		ePrm.somfy_count = getArguments().getInt(cPut_g_SomfyCount);
		ePrm.somfy_rolling_cd = getArguments().getInt(cPut_g_SomfyRollingCd);
		ePrm.somfy_addr = getArguments().getInt(cPut_g_SomfyAddr);
		ePrm.extensionTime = getArguments().getInt(cPut_g_ExtTime);
		ePrm.transponder = getArguments().getByteArray(cPut_g_Transponder);

		// キャンセル許可
		boolean cancelable = getArguments().getBoolean(cPut_cancelable);
		// This may be overridden below: with the image Cancel button off and no negative label,
		// the dialog is made non-cancelable, so back and outside taps cannot close it without a
		// result.
		setCancelable(cancelable);

		// フラグメントの生成
		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

		// メッセージがある場合のみ追加
		if (!TextUtils.isEmpty(messageText)) {
			builder.setMessage(messageText);
		}
		// ボタンが押せるようにメッセージ
		if (0 == flg_btnOk && !TextUtils.isEmpty(positiveLabel)) {
			builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					BtnOkClickProc();
				}
			});
		}

		// キャンセルボタンが押せるように
		if (0 == flg_btnCancel) {
			if (!TextUtils.isEmpty(negativeLabel)) {
				builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BtnCancelClickProc();
					}
				});
			} else {
				setCancelable(false);
			}
		}

		// Globalsオブジェクト取得
		if (glbs == null) {
			// Globals is the Application object; its RemoList supplies the remote rows and the
			// uniqIDs read on OK.
			glbs = (Globals) requireActivity().getApplication();
		}

		// カスタムレイアウトを適用
		View view = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.frg_garage_edit, null);
		// メンバとViewの連結
		mGarageImg = view.findViewById(R.id.g_pic);
		mEdtGarageName = view.findViewById(R.id.ed_g_name);
		mTxPasscode = view.findViewById(R.id.tx_g_passcode);
		mSwPasscode = view.findViewById(R.id.sw_g_passcode);
		mEdtPasscode = view.findViewById(R.id.ed_g_passcode);
		mBtnImgOk = view.findViewById(R.id.btn_ok);
		mBtnImgCancel = view.findViewById(R.id.btn_cancel);
		mImgListRemo = view.findViewById(R.id.remo_list);
		mExtTime = view.findViewById(R.id.ext_time);
		mExtTimeTx = view.findViewById(R.id.tx_ext_time);
		mTxTransponder = view.findViewById(R.id.tx_g_transponder);

		// ガレージ画像写真の取り込み処理
		// BitMapを取得
		Bitmap eWorkBmp;
		// car_pix is used only when the picture flag is set; otherwise the bundled default
		// drawable is shown.
		if ((ePrm.flag & GarageDataConst.SGdatFlagCar) != 0) {
			eWorkBmp = Bitmap.createBitmap(ePrm.car_pix,
					GarageDataConst.sCAR_PICT_CX, GarageDataConst.sCAR_PICT_CY,
					Bitmap.Config.ARGB_8888);
		} else {
			eWorkBmp = BitmapFactory.decodeResource(getResources(), R.drawable.default_car);
		}

		mGarageImg.setImageBitmap(eWorkBmp);
		// Tapping the picture opens the system document picker for any image type; the result
		// comes back through _launcherSelectSingleImage.
		mGarageImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				Intent chooser = Intent.createChooser(intent ,"画像の変更");
				_launcherSelectSingleImage.launch(chooser);
			}
		});
		// ガレージ名
		mEdtGarageName.setText(ePrm.label);
		// パスコード許可
		if( fragGarageEditRequestCode.GARAGE_ADD == getRequestCode() || fragRemoSelectRequestCode.REMO_ADD == getRequestCode() ) {
			// Entry
			if( (ePrm.flag & GarageDataConst.SGdatFlagTranponder2) == 0 &&
				(ePrm.flag & 0x800) == 0 ) {
				// パスコードの場合は強制ONにする
				ePrm.flag |= GarageDataConst.SGdatFlagPassCode;
				// For add requests the passcode is forced on unless the flag has
				// SGdatFlagTranponder2 or bit 0x800 set. Edits show the stored passcode bit.
				mSwPasscode.setChecked(true);
			}
			else {
				mSwPasscode.setChecked(false);
			}
		}
		else {
			mSwPasscode.setChecked((ePrm.flag & GarageDataConst.SGdatFlagPassCode) != 0);
		}
		// Switch clicks only toggle the field and the remote list; BtnOkClickProc writes the
		// passcode bit from the switch state. The list is shown again only when ePrm has
		// SGdatFlagRemo.
		mSwPasscode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mSwPasscode.isChecked()) {
					mEdtPasscode.setEnabled(true);
					// Entryの場合はリモコン選択を表示する
					if( (ePrm.flag & GarageDataConst.SGdatFlagRemo) != 0 ) {
						mImgListRemo.setVisibility(View.VISIBLE);
					}
				}
				else {
					mEdtPasscode.setEnabled(false);
					mImgListRemo.setVisibility(View.INVISIBLE);
				}
			}
		});
		// パスコード
		mEdtPasscode.setText(Long.toString(ePrm.passCode));
		// エントリー以外の場合、条件で設定
		if( fragGarageEditRequestCode.GARAGE_ADD != getRequestCode() && fragRemoSelectRequestCode.REMO_ADD != getRequestCode() ) {
			// On edits the field is enabled only when the stored passcode bit is set; on adds it
			// is always enabled.
			if( (ePrm.flag & GarageDataConst.SGdatFlagPassCode) != 0 ) {
				mEdtPasscode.setEnabled(true);
			}
			else {
				mEdtPasscode.setEnabled(false);
			}
		}
		else {
			mEdtPasscode.setEnabled(true);
		}
		// パスコードの最大桁数を認証コントローラーの都合で変える
		InputFilter[] filters = new InputFilter[1];
		// 8 characters without a remote position and 9 with one, which leaves room for the 9-digit
		// 100000000 that BtnOkClickProc accepts only when a remote is selected.
		if( DeviceRemoConst.REMO_INVALID_REMO_POS == ePrm.remoPos ) {
			// リモコンが入っていない場合、8桁
			filters[0] = new InputFilter.LengthFilter(8);
		}
		else {
			// リモコンが入っている場合、9桁
			filters[0] = new InputFilter.LengthFilter(9);
		}
		mEdtPasscode.setFilters(filters);

		// リモコンタイプによる延長時間スライドバーの表示変更
		if( flg_remo_pos ) {
			mExtTime.setVisibility(View.VISIBLE);
			mExtTimeTx.setVisibility(View.VISIBLE);
			// Progress 0..55 plus ExtTimeOffset gives 5..60. For example, a stored 20 sets
			// progress 15, and dragging to the end stores 60.
			mExtTime.setMax(55);	// min-max 5-60
			// A stored 0 is raised to the minimum of 5 so the progress never goes negative.
			if( ePrm.extensionTime == 0 ) {
				ePrm.extensionTime = ExtTimeOffset;
			}
			mExtTimeTx.setText("EXTENSION " + ePrm.extensionTime);
			mExtTime.setProgress(ePrm.extensionTime - ExtTimeOffset);
			mExtTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// ePrm.extensionTime changes live while dragging; Cancel drops the change
					// because ePrm is not returned then.
					ePrm.extensionTime = progress + ExtTimeOffset;
					mExtTimeTx.setText("EXTENSION " + ePrm.extensionTime);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
		}
		else {
			mExtTime.setVisibility(View.INVISIBLE);
			mExtTimeTx.setVisibility(View.INVISIBLE);
		}

		// リモコン選択パラメータ表示設定
		if (flg_remo_sel) {
			// The list is filled from glbs.RemoList in order, which keeps sCurRemoSel usable as an
			// index into that list on OK.
			mImgListRemo.setVisibility(View.VISIBLE);
			// CustomListViewAdapterに画像とテキストを追加する
			mImgListAdptr =
					new RemoSingleChoiceAdapter(
							requireActivity(), 0, new ArrayList<RemoListData>());
			// リスナーセット
			mImgListRemo.setOnItemClickListener(sImgLstOnItmClckLsnr);
			// Row clicks and radio-button clicks share one listener, so either path checks the
			// same row.
			mImgListAdptr.setOnItemRadioBtnClickListener(sImgLstOnItmClckLsnr);
			// 選択のリモコンをセット
			sCurRemoUniqID = ePrm.uniqID;
			// リモコン選択表示設定
			boolean remo_enable = true;
			// REMO_EDIT requests show the list disabled, which locks the linked remote.
			if( fragRemoSelectRequestCode.REMO_EDIT == getRequestCode() ) {
				remo_enable = false;
			}
			mImgListRemo.setEnabled(remo_enable);
			// ユニット数分のデータ処理
			sDispRemoData(glbs.RemoList, remo_enable);
			// Passcode ONの時のみ表示
			mImgListRemo.setVisibility(mSwPasscode.isChecked() ? View.VISIBLE : View.INVISIBLE);
		} else {
			// 非表示・選択不可
			mImgListRemo.setVisibility(View.INVISIBLE);
			// A null adapter tells BtnOkClickProc to skip the remote check and return
			// REMO_INVALID_UNIQ_ID.
			mImgListAdptr = null;
		}
		// Entry
		if( (ePrm.flag & GarageDataConst.SGdatFlagRemo) == 0 &&
			(ePrm.flag & GarageDataConst.SGdatFlagTranponder2) != 0 ) {
			// A garage with SGdatFlagTranponder2 and without SGdatFlagRemo hides the passcode
			// controls; the transponder check below may show them again.
			mTxPasscode.setVisibility(View.INVISIBLE);
			mSwPasscode.setVisibility(View.INVISIBLE);
			mEdtPasscode.setVisibility(View.INVISIBLE);
		}
		// トランスポンダー登録状態による変更
		boolean TrnspndrZero = true;
		// Only the first 32 transponder bytes are examined, so the array must hold at least 32
		// bytes; any non-zero byte counts as registered.
		for(int cnt = 0; cnt < 32; cnt++) {
			if( ePrm.transponder[cnt] != 0 ) {
				TrnspndrZero = false;
				break;
			}
		}
		// This runs after the hiding above and can show the passcode controls again when no
		// transponder is registered and SGdatFlagTranponder2 is clear. A registered transponder
		// always hides them.
		if( TrnspndrZero ) {
			if( (ePrm.flag & GarageDataConst.SGdatFlagTranponder2) != 0 ) {
				mTxTransponder.setVisibility(View.VISIBLE);
				mTxTransponder.setText(R.string.g_edit_trnspndr_s);
			} else {
				mTxTransponder.setVisibility(View.INVISIBLE);
				mTxTransponder.setText("");
				// Passcodeは表示させる
				mTxPasscode.setVisibility(View.VISIBLE);
				mSwPasscode.setVisibility(View.VISIBLE);
				mEdtPasscode.setVisibility(View.VISIBLE);
			}
		}
		else {
			mTxTransponder.setVisibility(View.VISIBLE);
			mTxTransponder.setText(R.string.g_edit_trnspndr_m);
			// Passcodeは表示しない
			mTxPasscode.setVisibility(View.INVISIBLE);
			mSwPasscode.setVisibility(View.INVISIBLE);
			mEdtPasscode.setVisibility(View.INVISIBLE);
		}
		// エントリーのみの車両の場合、パスコードを強制させない
		if( (ePrm.flag & 0x800) != 0 ) {
			// パスコードを無効にする
			ePrm.flag &= (~0x02);
			// This runs last, so bit 0x800 overrides the visibility chosen above. Bit 0x02 is
			// cleared, and the switch and field are hidden and unchecked. As a result,
			// BtnOkClickProc clears the passcode bit and skips the field text.
			mSwPasscode.setVisibility(View.INVISIBLE);
			mSwPasscode.setChecked(false);
			mEdtPasscode.setVisibility(View.INVISIBLE);
		}

		if (flg_btnOk != 0) {
			// ボタンを表示させる時の処理
			mBtnImgOk.setVisibility(View.VISIBLE);
			mBtnImgOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BtnOkClickProc();
					// Fragment終了
					dismiss();
				}
			});
		} else {
			// ボタン非表示
			mBtnImgOk.setVisibility(View.INVISIBLE);
		}

		if (flg_btnCancel != 0) {
			// ボタンを表示させる時の処理
			mBtnImgCancel.setVisibility(View.VISIBLE);
			mBtnImgCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BtnCancelClickProc();
					// Fragment終了
					dismiss();
				}
			});
		} else {
			// ボタン非表示
			mBtnImgCancel.setVisibility(View.INVISIBLE);
		}

		// レイアウトをセット
		builder.setView(view);
		// アラートダイアログを作成して表示
		final Dialog dialog = builder.create();
		// The dialog is shown here, inside onCreateDialog, so its window exists and its size can
		// be set below.
		dialog.show();

		// ダイアログのサイズを変更
		WindowManager.LayoutParams lp = Objects.requireNonNull(dialog.getWindow()).getAttributes();
		float layout_density = 0.8f;	// 表示倍率
		// The size is 450 by 680 dp scaled by 0.8, which is 360 by 544 dp. On a density-2.0
		// screen, lp.width is 720 px and lp.height is 1088 px.
		lp.width = (int) (getResources().getDisplayMetrics().density * 450.0f * layout_density);
		lp.height = (int) (getResources().getDisplayMetrics().density * 680.0f * layout_density);
		dialog.getWindow().setAttributes(lp);

		return dialog;
	}


	// 写真選択画面を開いて結果を受け取る
	ActivityResultLauncher<Intent> _launcherSelectSingleImage =
			registerForActivityResult(
					new ActivityResultContracts.StartActivityForResult(),
					new ActivityResultCallback<ActivityResult>() {
						// Registered in a field initializer, during construction, as the Activity
						// Result API requires before the fragment starts. The callback runs on the
						// main thread when the picker returns.
						@Override
						public void onActivityResult(final ActivityResult result) {
							// ユーザが「写真を選択」操作をしたときの処理
							if (result.getResultCode() == Activity.RESULT_OK) {
								// 写真のURIを取得
								Intent data = result.getData();
								if (data != null) {
									// 選択された写真を縮小してガレージ画像として表示する
									final Uri uri = data.getData();
									// Any exception from opening or decoding is caught and
									// dropped, and the pick then ends without showing a new
									// picture.
									try {
										// サイズを取得
										InputStream in_stream = null;
										ContentResolver cr = getContext().getContentResolver();
										in_stream = cr.openInputStream(uri);
										if (in_stream != null) {
											// The first pass decodes bounds only, so a sample size
											// can be chosen before the full pixels are loaded.
											BitmapFactory.Options options = new BitmapFactory.Options();
											// inJustDecodeBounds を true にすると、ピクセルを読み込まない
											options.inJustDecodeBounds = true;
											// サイズだけ取得する
											BitmapFactory.decodeStream(in_stream, null, options);
											// The bounds pass consumes the stream, so it is closed
											// here and reopened for the real decode.
											in_stream.close();
											// サイズが取得できなければ
											if (options.outWidth == -1 || options.outHeight == -1) {
												// 処理不要
											} else {
												// リサイズ数計算
												int isiz = 1;
												// Above 1536000 pixels, the sample size is the pixel
												// count divided by 1536000 using integer division. A
												// 4000 by 3000 picture has 12000000 pixels and gives
												// isiz = 7, while 1200 by 1200 stays at 1 and
												// decodes at full size.
												if (1536000 < options.outWidth * options.outHeight) {
													isiz = options.outWidth * options.outHeight / 1536000;
												}
												in_stream = cr.openInputStream(uri);
												if (in_stream != null) {
													Bitmap bmp = null;
													if (1 < isiz) {
														BitmapFactory.Options sample_options = new BitmapFactory.Options();
														// サンプルサイズを決めます。
														sample_options.inSampleSize = isiz;
														//	（InSampleSize=2なら、縦横が1/2の画像になる）
														sample_options.inJustDecodeBounds = false;
														bmp = BitmapFactory.decodeStream(in_stream, null, sample_options);
													} else {
														bmp = BitmapFactory.decodeStream(in_stream);
													}
													in_stream.close();
													// リサイズ処理
													if (bmp != null) {
														Bitmap dest_bmp;
														// アルファ入りの透過すべきbitmapが添付された場合用
														if (GarageDataConst.sCAR_PICT_CX >= bmp.getWidth() && GarageDataConst.sCAR_PICT_CY >= bmp.getHeight()) {
															// A picture no larger than the target on both sides
															// is placed on a transparent base of the target
															// size, keeping its alpha; anything larger is scaled
															// to sCAR_PICT_CX by sCAR_PICT_CY.
															dest_bmp = GraphicUtil.BlendBitmap_BaseTransparent(bmp, GarageDataConst.sCAR_PICT_CX, GarageDataConst.sCAR_PICT_CY);
														} else {
															dest_bmp = GraphicUtil.ResizeBitmap(bmp, GarageDataConst.sCAR_PICT_CX, GarageDataConst.sCAR_PICT_CY);
														}
														// GarageImage再描画
														if (sEditedGarageImg != null) {
															// The earlier pick is freed before it is replaced,
															// so only the latest pick is kept.
															sEditedGarageImg.recycle();
															sEditedGarageImg = null;
														}
														// 設定
														sEditedGarageImg = dest_bmp;
														// 表示をメインスレッドへポスト
														sPostDispGaragePic(sEditedGarageImg);
													}
												}
											}
										}
									} catch (Exception e1) {
									}
								}
							}
						}
					});

	private final static int sPIC_HNDLR_DISP_GARAGE = 1;
	/**
	 * Main-looper handler that shows a picked picture. It checks mGarageImg because onDetach nulls
	 * that view.
	 */
	private final Handler pic_hndlr = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == sPIC_HNDLR_DISP_GARAGE ) {
				if( mGarageImg != null &&
					msg.obj != null ) {
					Bitmap bmp = (Bitmap)msg.obj;
					mGarageImg.setImageBitmap(bmp);
				}
			}
		}
	};

	private void sPostDispGaragePic(Bitmap bmp) {
		// what identifies the display request, arg1 and arg2 are unused, and obj carries the
		// bitmap.
		pic_hndlr.obtainMessage(sPIC_HNDLR_DISP_GARAGE, 0, 0, bmp).sendToTarget();
	}


	/**
	 * ビルダー
	 */
	@SuppressWarnings("unused")
	public static class Builder {
		/**
		 * Always null with the single constructor shown, so show uses the FragmentManager passed
		 * in and getContext uses the fragment's activity.
		 */
		final AppCompatActivity mP_Actvty;
		final Fragment mP_frg;

		// プロパティ
		String mTtl;
		String mMsg;
		boolean mImgBtnOK;
		boolean mImgBtnCANCEL;
		boolean mImgBtnPic;
		boolean mRemoListSel;
		boolean mRemoPos;
		int mReqCode;
		// オリジナル
		int mPrm_indx;
		GarageData mPrm;
		boolean mCancelable;

		/**
		 * コンストラクタ Fragment
		 *
		 * @param fragment Fragment
		 */
		public <F extends Fragment> Builder(F fragment) {
			// Defaults: request code -1, image buttons and remote options off, no garage data, and
			// cancelable.
			mReqCode = -1;
			mImgBtnOK = false;
			mImgBtnCANCEL = false;
			mImgBtnPic = false;
			mRemoListSel = false;
			mRemoPos = false;
			// オリジナル
			mPrm_indx = -1;
			mPrm = null;
			mCancelable = true;

			mP_Actvty = null;
			mP_frg = fragment;
		}

		/**
		 * タイトルセット
		 *
		 * @param ttl タイトル
		 * @return Builder
		 */
		public Builder setTitle(String ttl) {
			mTtl = ttl;
			return this;
		}

		/**
		 * タイトルセット
		 *
		 * @param id リソースID
		 * @return Builder
		 */
		public Builder setTitle(int id) {
			// The string is resolved through the application context of the fragment's activity,
			// so the fragment must be attached.
			return setTitle(getContext().getString(id));
		}

		/**
		 * メッセージセット
		 *
		 * @param msg メッセージ
		 * @return Builder
		 */
		public Builder setMessage(String msg) {
			mMsg = msg;
			return this;
		}

		/**
		 * メッセージセット
		 *
		 * @param id リソースID
		 * @return Builder
		 */
		public Builder setMessage(int id) {
			return setMessage(getContext().getString(id));
		}

		/**
		 * ボタン許可
		 *
		 * @param allow_flg true:許可 false:不許可
		 * @return Builder
		 */
		public Builder setImgOkBtn(boolean allow_flg) {
			mImgBtnOK = allow_flg;
			return this;
		}
		public Builder setImgCancelBtn(boolean allow_flg) {
			mImgBtnCANCEL = allow_flg;
			return this;
		}
		public Builder setImgRemoSelList(boolean allow_flg) {
			mRemoListSel = allow_flg;
			return this;
		}
		public Builder setRemoPos(boolean allow_flg) {
			mRemoPos = allow_flg;
			return this;
		}

		/**
		 * リクエストコードセット
		 *
		 * @param code リクエストコード
		 * @return Builder
		 */
		public Builder setRequestCode(int code) {
			mReqCode = code;
			return this;
		}

		/**
		 * オリジナル・パラメータセット
		 *
		 * @param indx オブジェクトを表す配列番号
		 * @param param オブジェクト
		 * @return Builder
		 */
		public Builder setParams(int indx, GarageData param) {
			// Must be called before show, which reads every field of param; the index comes back
			// unchanged in the result.
			mPrm_indx = indx;
			mPrm = param;
			return this;
		}

		/**
		 * ShowDialogFrg
		 *
		 * @param fragManager : Fragment Manager
		 */
		public void show(FragmentManager fragManager) {
			final Bundle args = new Bundle();

			args.putString(cPut_title, mTtl);
			args.putString(cPut_message, mMsg);
			args.putBoolean(cPut_cancelable, mCancelable);
			args.putBoolean(cPut_ImgBtnOk, mImgBtnOK);
			args.putBoolean(cPut_ImgBtnCancel, mImgBtnCANCEL);
			args.putBoolean(cPut_RemoListSel, mRemoListSel);
			args.putBoolean(cPut_RemoPos, mRemoPos);
			args.putInt(cPut_g_index, mPrm_indx);
			args.putIntArray(cPut_g_pic, mPrm.car_pix);
			args.putByteArray(cPut_g_sec, mPrm.sec_key);
			args.putString(cPut_g_label, mPrm.label);
			args.putLong(cPut_g_pass, mPrm.passCode);
			args.putDouble(cPut_g_lati, mPrm.latitude);
			args.putDouble(cPut_g_longi, mPrm.longitude);
			args.putInt(cPut_g_flag, mPrm.flag);
			args.putInt(cPut_g_uniqID, mPrm.uniqID);
			args.putInt(cPut_g_remoPos, mPrm.remoPos);
			args.putInt(cPut_g_SomfyCount, mPrm.somfy_count);
			args.putInt(cPut_g_SomfyRollingCd, mPrm.somfy_rolling_cd);
			args.putInt(cPut_g_SomfyAddr, mPrm.somfy_addr);
			args.putInt(cPut_g_ExtTime, mPrm.extensionTime);
			args.putByteArray(cPut_g_Transponder, mPrm.transponder);
			args.putInt(cPut_requestcode, mReqCode);

			// 車両編集画面を表示
			final frgGarageEdit confDialog = new frgGarageEdit();
			confDialog.setArguments(args);
			// mP_frg is set by the constructor, so the dialog is shown on the given manager; the
			// other branch would need mP_Actvty.
			if (null != mP_frg) {
				confDialog.show(fragManager, null);
			} else {
				confDialog.show(mP_Actvty.getSupportFragmentManager(), null);
			}
		}

		/**
		 * AppCompatActivityが設定されていれば、そのContext、なければFragmentのContextを取得
		 */
		@SuppressWarnings("deprecation")
		private Context getContext() {
			final FragmentActivity activity = mP_Actvty != null ? mP_Actvty : mP_frg.requireActivity();
			return Objects.requireNonNull(activity).getApplicationContext();
		}
	}
}
