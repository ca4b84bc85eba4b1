/*
 * Receives the server's answer to an identity check started by CheckNameActivity.verifyIdentity,
 * and holds the submitted name, ID number and activity. Success returns RESULT_OK with the name
 * and ID joined under "key" and closes the activity. Failure records the pair on the activity and
 * shows a mismatch toast and dialog.
 */
package com.obrodex.fuhaozhuawawaji.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.Button;

import com.obrodex.fuhaozhuawawaji.http.response.HttpResult;
import com.obrodex.fuhaozhuawawaji.http.response.MyCallback;

import util.ToastUtils;

import kotlin.NotImplementedError;

public final class IdCheckCallback extends MyCallback<Object, HttpResult<Object>> {
private static final void dismissDialog(DialogInterface dialogInterface, int i) {
dialogInterface.dismiss();
}

@Override 
public void onAutoLogin() {
throw new NotImplementedError("An operation is not implemented: not implemented");
}

@Override 
public void onFailed(HttpResult.ErrorCtx errorCtx) {
ToastUtils.show("验证失败，名字和身份证号不匹配");
// Recording the pair is what lets verifyIdentity warn when the same name and ID are submitted
// again.
CheckNameActivity.setName(activity, name);
CheckNameActivity.setIdNumber(activity, idNumber);
AlertDialog.Builder builder = new AlertDialog.Builder(activity);
builder.setTitle("提示")
        .setMessage("验证失败，名字和身份证号不匹配");

builder.setNegativeButton("知道了", (dialogInterface, i) -> dismissDialog(dialogInterface, i));
AlertDialog dialog = builder.create();
if (!dialog.isShowing()) {
dialog.show();
Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
negativeButton.setTextColor(Color.BLUE);
positiveButton.setTextColor(Color.BLUE);
negativeButton.invalidate();
positiveButton.invalidate();
}
}

@Override
public void onSuccess(Object result) {
Intent intent =new Intent();
// Plain concatenation with no separator: name "A" and ID "123" give "A123".
intent.putExtra("key",name+idNumber);
activity.setResult(Activity.RESULT_OK,intent);
activity.finish();
}
IdCheckCallback(String name, String idNumber, CheckNameActivity checkNameActivity) {
super();
this.name = name;
this.idNumber = idNumber;
this.activity = checkNameActivity;
}

final String name;
final String idNumber;
final CheckNameActivity activity;
}
