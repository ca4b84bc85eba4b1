package com.obrodex.fuhaozhuawawaji.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import com.obrodex.fuhaozhuawawaji.http.response.HttpResult;
import com.obrodex.fuhaozhuawawaji.http.response.MyCallback;

import util.ToastUtils;

import kotlin.jvm.internal.Intrinsics;

import kotlin.NotImplementedError;

/**
 * Response handler for checkshenfenzheng, holding the submitted name and ID number.
 */
public final class CheckNameActivity$checkshenfenzheng$2 extends MyCallback<Object, HttpResult<Object>> {
private static final void dismissDialog(DialogInterface dialogInterface, int i) {
dialogInterface.dismiss();
}

@Override 
public void onAutoLogin() {
// Always throws NotImplementedError.
throw new NotImplementedError("An operation is not implemented: " + "not implemented");
}

@Override 
public void onFailed(HttpResult.ErrorCtx errorCtx) {
ToastUtils.show("验证失败，名字和身份证号不匹配");
// Storing the rejected pair lets verifyIdentity flag the same pair on the next attempt.
CheckNameActivity.setName(activity, val$name);
CheckNameActivity.setIdNumber(activity, val$idNumber);
AlertDialog.Builder builder = new AlertDialog.Builder(activity);
builder.setTitle("提示")
        .setMessage("验证失败，名字和身份证号不匹配");

builder.setNegativeButton("知道了", (dialogInterface, i) -> dismissDialog(dialogInterface, i));
AlertDialog create = builder.create();
Intrinsics.checkNotNullExpressionValue(create, "builder.create()");
if (!create.isShowing()) {
create.show();
// Buttons exist only after show(), hence the order.
Button button = create.getButton(-2);
Intrinsics.checkNotNullExpressionValue(button, "dialog.getButton(DialogInterface.BUTTON_NEGATIVE)");
Button button2 = create.getButton(-1);
Intrinsics.checkNotNullExpressionValue(button2, "dialog.getButton(DialogInterface.BUTTON_POSITIVE)");
button.setTextColor(-16776961);
button2.setTextColor(-16776961);
button.invalidate();
button2.invalidate();
}
}

@Override
public void onSuccess(Object obj) {
Intent intent =new Intent();
// The "key" extra is name and ID number joined with no separator.
intent.putExtra("key",val$name+val$idNumber);
activity.setResult(Activity.RESULT_OK,intent);
activity.finish();
}
CheckNameActivity$checkshenfenzheng$2(String str2, String str3, CheckNameActivity checkNameActivity) {
super();
this.val$name = str2;
this.val$idNumber = str3;
this.activity = checkNameActivity;
}

final String val$name;
final String val$idNumber;
final CheckNameActivity activity;
}
