/*
 * Changes the user's password from a form of three text fields: the old password, the new one and
 * its confirmation. The fragment sets up its host activity's header so that the right-hand text
 * acts as the submit button. Tapping it validates the fields, builds a parameter map and runs a
 * DataLoadAsyncTask. When that reports success, a toast is shown, the soft keyboard is hidden and
 * a Handler message makes the host navigate back.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.Customer;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.ToaskShow;
import com.sdwlt.torreren.R;

import java.util.HashMap;
import java.util.Map;

public class UpdatePassFragment extends BaseFragment {

    /**
     * Set in onAttach before any view work; the cast requires the host to be a BaseActivity.
     */
    private BaseActivity mActivity;
    private View root;
    
    /**
     * Any message, whatever its what value, triggers back navigation on the looper of the thread
     * that created this fragment.
     */
    private Handler myHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mActivity.onMyBackPress();
        }
        
    };

    @Override
    public void onAttach(Activity activity) {
        mActivity = (BaseActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment manager; initUI then reads the
        // activity fields set in onAttach.
        root = inflater.inflate(R.layout.update_password, container, false);
        initUI();
        return root;
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initUI() {
        // Reuses the activity's shared header: it hides the logo and right icon and shows the
        // right text as the submit control.
        mActivity.getTitleWidget().setText("修改密码");
        mActivity.setTittleTextSize(20);
        mActivity.setHideLogo(true);
        mActivity.getTittleRight().setVisibility(View.GONE);
        mActivity.getHeadRightText().setText("完成");
        mActivity.getHeadRightText().setVisibility(View.VISIBLE);
        mActivity.getHeadRightText().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitPassWord();
            }
        });
        mActivity.showMenu(true);
    }

    /**
     * Each check returns early with a toast, so the task runs only when every field is filled and
     * both new entries match.
     */
    private void submitPassWord() {
        try {
            final Map<String, Object> map = new HashMap<String, Object>();
            // The map is the request payload, and the "cls" entry names the server operation.
            map.put("cls", "Customer_updatePassword");
            EditText editText = (EditText) root.findViewById(R.id.password_originalText);
            Editable oldCode = editText.getText();
            if (oldCode == null || "".equals(oldCode.toString())) {
                ToaskShow.showToast(mActivity, "请输入原密码", 0);
                return;
            }
            else {
                map.put("oldPassword", oldCode.toString());
            }
            editText = (EditText) root.findViewById(R.id.password_newText);
            Editable newCode = editText.getText();
            EditText twoText = (EditText) root.findViewById(R.id.password_secondText);
            Editable secondCode = twoText.getText();
            // A blank new or confirmation field is rejected before the two are compared.
            if (newCode == null || "".equals(newCode.toString()) || secondCode == null
                    || "".equals(secondCode.toString())) {
                ToaskShow.showToast(mActivity, "请输入并确认您的新密码", 0);
                return;
            }
            else {
                // An exact string comparison is used, so surrounding spaces count as a difference.
                if (!newCode.toString().equals(secondCode.toString())) {
                    ToaskShow.showToast(mActivity, "您输入的新密码不一致，请重新输入", 0);
                    return;
                }
                else {
                    map.put("password", newCode.toString());
                }
            }
            
            DataLoadAsyncTask<Customer> task = new DataLoadAsyncTask<Customer>(mActivity, map, Customer.class, null,
                    new DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer>() {

                        @Override
                        public void onDataLoadedSuccess(ResultSetsUtils<Customer> result) {
                            // Only a result code of 100 is acted on; any other code leaves the
                            // screen open with no message.
                            if (result.getResult() == 100) {
                                ToaskShow.showToast(mActivity, "密码修改成功", 0);
                                InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                // The header view's window token is used to hide the keyboard
                                // before the fragment is left.
                                imm.hideSoftInputFromWindow(mActivity.getHeadRightText().getWindowToken(), 0); 
                                myHandler.sendEmptyMessage(1);
                            }
                        }
                    });
            task.execute();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
