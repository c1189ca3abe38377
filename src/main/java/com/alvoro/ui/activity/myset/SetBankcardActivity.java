/*
 * Collects a bank-card binding form, validates it, and posts it to the server on a background
 * task. The province and city come from a wheel dialog and are kept in mProvince and mCity, which
 * validation requires to be set. While the user types, the card-number field is regrouped into
 * blocks of four separated by spaces, using a buffer and counters shared by the three TextWatcher
 * callbacks. Spaces are stripped again before the number is checked and sent. On success the
 * logged-in user's bank fields are updated, and a summary string is returned to the caller with
 * result code 2.
 */
package com.alvoro.ui.activity.myset;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lib.core.AjaxCallbackImpl;
import com.app.lib.utils.RelayoutTool;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;
import com.alvoro.core.GlobalVariable;
import com.alvoro.model.BankInfo;
import com.alvoro.utils.Base64Coder;
import com.alvoro.utils.DialogUtil;
import com.alvoro.utils.Dilog;
import com.alvoro.utils.HttpRequest;
import com.alvoro.utils.AlvoRoTools;

import java.io.UnsupportedEncodingException;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.core.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SetBankcardActivity extends BaseAcvtivity implements TextWatcher {

	@ViewInject(id = R.id.bankcard_name)
	EditText bankcard_name;
	@ViewInject(id = R.id.bank_IDcard)
	EditText bank_IDcard;
	@ViewInject(id = R.id.bank_account)
	EditText bank_account;
	@ViewInject(click = "Set_bank_address", id = R.id.bank_address)
	TextView mTvAddress;
	@ViewInject(id = R.id.bank_cardnum)
	EditText bank_cardnum;
	@ViewInject(id = R.id.mb_pwd)
	EditText mb_pwd;
	@ViewInject(click = "Set_bank_finish", id = R.id.set_bank_finish)
	Button set_bank_finish;
	private String bankcard_name_text;
	private String bank_IDcard_text;
	private String bank_account_text;
	private String bank_address_text;
	private String bank_cardnum_text;
	private String mProvince;
	private String mCity;
	private String mb_pwd_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(this,R.layout.activity_set_bankcard));
		bankcard_name.setText(getLoginUser().getName());
		// Registering the activity as the watcher is what turns on the space grouping implemented
		// in the callbacks below.
		bank_cardnum.addTextChangedListener(this);
	}

	public void Set_bank_address(View v) {
		// A new BankInfo is built on each tap, so the dialog opens at a new BankInfo's indexes
		// rather than at the previous selection.
		final BankInfo bankInfo = new BankInfo();
		DialogUtil.showAddressDialog(this,new int[] { bankInfo.p,bankInfo.city },new DialogUtil.OnWheelSelectorListener() {
					@Override
					public void onWheelSelect(int p, int city) {
						bankInfo.p = p;
						bankInfo.city = city;
						// Wheel indexes are looked up in DialogUtil's lists; setting both fields
						// is what satisfies the address check in Set_bank_finish.
						mProvince = DialogUtil.format_province.get(bankInfo.p);
						mCity = DialogUtil.format_city.get(bankInfo.city);
						mTvAddress.setText(mProvince + mCity);
					}
				});
	}

	public void Set_bank_finish(View v) {
		bankcard_name_text = bankcard_name.getText().toString();
		bank_IDcard_text = bank_IDcard.getText().toString();
		bank_account_text = bank_account.getText().toString();
		// Spaces inserted by the formatter are removed so the length check counts digits only; for
		// example, "6222 0212 3456 7890" becomes 16 characters.
		bank_cardnum_text = bank_cardnum.getText().toString().replaceAll(" ", "");
		mb_pwd_text = mb_pwd.getText().toString();

		// The checks run in this order and only the first failing one shows its message; the
		// ID-card format and password checks run last.
		if (TextUtils.isEmpty(bankcard_name_text)) {
			sendCommMessage("真实姓名不能为空");
		} else if (TextUtils.isEmpty(bank_IDcard_text)) {
			sendCommMessage("身份证号不能为空");
		} else if (TextUtils.isEmpty(bank_account_text)) {
			sendCommMessage("开户银行不能为空");
		} else if (mProvince == null || mCity == null) {
			sendCommMessage("开户行地址不能为空");
		} else if (TextUtils.isEmpty(bank_cardnum_text)) {
			sendCommMessage("银行卡号不能为空");
		} else if (bank_cardnum_text.length() <16 || bank_cardnum_text.length() >19) {
			sendCommMessage("请输入正确的银行卡号");
		} else if (TextUtils.isEmpty(mb_pwd_text)) {
			sendCommMessage("密码不能为空");
		} else if (!AlvoRoTools.checkIDcard(bank_IDcard_text)) {
			sendCommMessage("身份证号不符合规范");
		} else if (!getLoginUser().getPassword().equals(mb_pwd_text)) {
			sendCommMessage("秒宝登录错误");
		} else {
			// The progress dialog shown here is closed at the end of onPostExecute, whatever the
			// outcome.
			Dilog.showDilog(this);
			new boundBankCardTask().execute();
		}
	}

	private class boundBankCardTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread and reads the text fields captured in Set_bank_finish.
			return boundBankCard();
		}

		@Override
		protected void onPostExecute(String datas) {
			JSONObject data_json;
			try {
				data_json = new JSONObject(datas);
				Boolean b = data_json.getBoolean("success");
				// When success is false, nothing is shown here and the activity stays open; the
				// dialog is still closed below.
				if (b) {
					getLoginUser().setBankname(bank_account_text);
					// Only the value returned by bank_four is stored as the user's bank card.
					getLoginUser().setBankcard(AlvoRoTools.bank_four(bank_cardnum_text));
					getLoginUser().setBankcard_used(bankcard_name_text);
					Intent it = new Intent(getApplicationContext(),SetAccountActivity.class);
					// The summary joins the bank name, a label with the bank_four value, and the
					// holder name, each separated by spaces.
					it.putExtra("bankinfo",bank_account_text+ " 尾号"+ AlvoRoTools.bank_four(bank_cardnum_text)+ " "+ bankcard_name_text);
					setResult(2, it);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Dilog.closeDilog(true, false);
		}
	}

	public String boundBankCard() {
		// Stays null if building the JSON or encoding throws, and is returned that way.
		String datas = null;
		try {
			JSONObject data_json = new JSONObject();
			data_json.put("userId", getLoginUser().getUserid());
			data_json.put("myAccount", getLoginUser().getMyAccount());
			data_json.put("cardId", bank_IDcard_text);
			data_json.put("name", bankcard_name_text);
			data_json.put("cardNumber", bank_cardnum_text);
			data_json.put("depositBank", bank_account_text);
			data_json.put("province", mProvince);
			data_json.put("city", mCity);

			// The envelope names the operation in cmd and carries the fields in data; the whole
			// object is serialized, then encoded with encodedSafe before posting.
			JSONObject result_json = new JSONObject();
			result_json.put("cmd", "boundBankCard");
			result_json.put("data", data_json);
			datas = HttpRequest.sendPost(GlobalVariable.URL,Base64Coder.encodedSafe(result_json.toString()),
									new AjaxCallbackImpl<Object>(null,"绑定银行卡失败") {
										@Override
										public void onFailure(Throwable t,int errorNo,String strMsg) {
											super.onFailure(t, errorNo,strMsg);
											// On a network failure, a message is shown in addition
											// to the base callback's own handling.
											sendCommMessage("网络不给力");
										}

									});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return datas;

	}

	/**
	 * These fields carry state from one watcher callback to the next during a single edit.
	 */
	private int beforeTextLength = 0;
	private int onTextLength = 0;
	private boolean isChanged = false;
	private int location = 0;// 记录光标的位置
	private char[] tempChar;
	private StringBuffer buffer = new StringBuffer();
	/**
	 * Number of spaces in the text before the edit, compared later to shift the cursor.
	 */
	private int konggeNumberB = 0;

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Records the old length, empties the shared buffer and counts the existing spaces before
		// the edit is applied.
		beforeTextLength = s.length();
		if (buffer.length() > 0) {
			buffer.delete(0, buffer.length());
		}
		konggeNumberB = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == ' ')
				konggeNumberB++;
		}
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		onTextLength = s.length();
		// The buffer receives the full new text, which afterTextChanged will rebuild.
		buffer.append(s.toString());
		// Formatting is skipped when the length did not change or the text is three characters or
		// fewer. It is also skipped when isChanged is already true, which happens when the setText
		// in afterTextChanged re-enters; resetting it here stops that cycle.
		if (onTextLength == beforeTextLength || onTextLength <= 3
				|| isChanged) {
			isChanged = false;
			return;
		}
		isChanged = true;

	}

	public void afterTextChanged(Editable s) {
		if (isChanged) {
			// The cursor position is read before the text is rewritten.
			location = bank_cardnum.getSelectionEnd();
			int index = 0;
			// Removes every space; index advances only when no character was deleted, because a
			// deletion moves the next character into the same index.
			while (index < buffer.length()) {
				if (buffer.charAt(index) == ' ') {
					buffer.deleteCharAt(index);
				} else {
					index++;
				}
			}
			index = 0;
			int konggeNumberC = 0;
			// Insertions happen in the growing buffer, so 4, 9, 14 and 19 are positions in the
			// spaced text. For example, "12345678" gets one space at index 4 and becomes "1234
			// 5678"; the loop then ends at length 9, so no space is added at the end.
			while (index < buffer.length()) {
				if (index == 4 || index == 9 || index == 14 || index == 19) {
					buffer.insert(index, ' ');
					konggeNumberC++;
				}
				index++;
			}
			// Moves the cursor right by the spaces that were added. For example, typing a fifth
			// digit after "1234" gives a location of 5; with one new space it becomes 6, the end
			// of "1234 5".
			if (konggeNumberC > konggeNumberB) {
				location += (konggeNumberC - konggeNumberB);
			}
			tempChar = new char[buffer.length()];
			buffer.getChars(0, buffer.length(), tempChar, 0);
			String str = buffer.toString();
			// Clamped to the range 0 to length, so setSelection always receives a valid index.
			if (location > str.length()) {
				location = str.length();
			} else if (location < 0) {
				location = 0;
			}
			// setText re-enters the watcher; because isChanged is still true, onTextChanged
			// returns at once and resets it.
			bank_cardnum.setText(str);
			Editable etable = bank_cardnum.getText();
			Selection.setSelection(etable, location);
			isChanged = false;
		}

	}
}
