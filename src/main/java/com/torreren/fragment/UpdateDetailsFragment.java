/*
 * Lets the user edit one profile field (nickname, mobile or email, picked by the "updateType"
 * argument) and send the whole customer profile back to the server. onAttach keeps the host
 * activity, and onCreateView inflates or reuses the layout and then calls initUI. initUI reads
 * every profile value from the arguments, fills the edit box and makes the header's right text a
 * save button. submitMessage checks the edited field, merges it with the unchanged argument values
 * into a request map and runs it through DataLoadAsyncTask. When the result code is 100, the
 * handler makes the activity go back.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.Customer;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.ToaskShow;
import com.sdwlt.torreren.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateDetailsFragment extends BaseFragment {

    private BaseActivity mActivity;
    private ViewGroup root;
    /**
     * Holds the "updateType" argument. Only "name", "mobile" and "email" get a prompt and checks;
     * any other value leaves the box blank and submits only the values taken from the arguments.
     */
    private String type;
    /**
     * These fields copy the profile passed in the arguments and are resent unchanged on every
     * save, so each request carries the full profile alongside the edited field.
     */
    private String sex;
    private String provinceId;
    private String cityId;
    private String birthYear;
    private String birthMounth;
    private String address;
    private String mobile;
    private String email;
    private String nicheng;

    /**
     * Built with the looper of the thread that constructs the fragment. Any message makes the
     * activity go back, which closes this screen after a save; the message content is ignored.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mActivity.onBackPressed();
        }

    };

    @Override
    public void onAttach(Activity activity) {
        // Kept as BaseActivity because the title, header button, menu and logo helpers used below
        // live there. The cast throws if the host is any other activity type.
        mActivity = (BaseActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept across view recreation. When it is reused, its old
        // parent is emptied first, because a view that still has a parent cannot be returned for a
        // new container.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(R.layout.update_details, container, false);
        }
        else {
            ((ViewGroup) root.getParent()).removeAllViews();
        }
        // initUI runs on every view creation, so the title, header button and listener are set
        // again each time the fragment comes back.
        initUI();

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Hides the soft keyboard when the screen stops; the header text's window token stands in
        // for the activity window.
        InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mActivity.getHeadRightText().getWindowToken(), 0);
        super.onStop();
    }

    private void initUI() {
        mActivity.getTitleWidget().setText("修改资料");
        mActivity.setTittleTextSize(20);
        mActivity.getHeadRightText().setText("保存 ");
        mActivity.getHeadRightText().setVisibility(View.VISIBLE);
        mActivity.showMenu(false);
        mActivity.setHideLogo(true);

        final EditText editView = (EditText) root.findViewById(R.id.update_details_content);

        final TextView promptText = (TextView) root.findViewById(R.id.update_details_prompt);

        // getArguments() must not be null: the fragment has to be created with a Bundle, and any
        // key missing from it reads back as null.
        type = getArguments().getString("updateType");
        sex = getArguments().getString("sex");
        provinceId = getArguments().getString("provinceId");
        cityId = getArguments().getString("cityId");
        birthYear = getArguments().getString("birthdayYear");
        birthMounth = getArguments().getString("birthdayMonth");
        address = getArguments().getString("address");
        mobile = getArguments().getString("mobile");
        email = getArguments().getString("email");
        nicheng = getArguments().getString("nicheng");

        if ("name".equals(type)) {
            promptText.setText("1-10个字符，支持中英文、数字");
            // An existing value is put in the box for editing; otherwise the box stays empty and
            // shows a hint.
            if (nicheng != null && nicheng.length() > 0) {
                editView.setText(nicheng);
            }
            else {
                editView.setHint("请输入您的昵称");
            }
            mActivity.getTitleWidget().setText("编辑昵称");
        }
        else if ("mobile".equals(type)) {
            promptText.setText("输入11位手机号");
            if (mobile != null && mobile.length() > 0) {
                editView.setText(mobile);
            }
            else {
                editView.setHint("请输入您的手机号");
            }
            mActivity.getTitleWidget().setText("编辑手机号");
        }
        else if ("email".equals(type)) {
            promptText.setText("例如: user@mail.example,1-60个字符");
            if (email != null && email.length() > 0) {
                editView.setText(email);
            }
            else {
                editView.setHint("请输入您的邮箱");
            }
            mActivity.getTitleWidget().setText("编辑邮箱");
        }

        // This replaces any earlier listener on the shared header text, so the save button always
        // calls this fragment's submitMessage.
        mActivity.getHeadRightText().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mActivity.getHeadRightText().getWindowToken(), 0);
                submitMessage();
            }
        });
    }

    private void submitMessage() {
        try {

            // Looked up again from root rather than captured from initUI.
            final EditText editView = (EditText) root.findViewById(R.id.update_details_content);

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("cls", "Customer_update");
            // Each branch checks the box, puts the edited field under its request key and copies
            // the other two contact fields from the arguments only when they are non-empty. Empty
            // ones are left out of the map rather than sent as null.
            if ("name".equals(type)) {
                if (editView.getText() == null) {
                    ToaskShow.showToast(mActivity, "请输入您的昵称", 1);
                    return;
                }
                else if ("".equals(editView.getText().toString().replace(" ", ""))) {
                    ToaskShow.showToast(mActivity, "请输入您的昵称", 1);
                    return;
                }
                else if (editView.getText().toString().replace(" ", "").length() > 10) {
                    ToaskShow.showToast(mActivity, "昵称不能超过10个字符", 1);
                    return;
                }
                map.put("customerName", editView.getText().toString().replace(" ", ""));
                if (mobile != null && mobile.length() > 0) {
                    map.put("mobile", mobile);
                }
                if (email != null && email.length() > 0) {
                    map.put("email", email);
                }

            }
            else if ("mobile".equals(type)) {
                if (editView.getText() == null) {
                    ToaskShow.showToast(mActivity, "请输入您的手机号", 1);
                    return;
                }
                else if ("".equals(editView.getText().toString().replace(" ", ""))) {
                    ToaskShow.showToast(mActivity, "请输入您的手机号", 1);
                    return;
                }
                // 11-digit number starting with an accepted 13x/15x/18x prefix
                Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
                // Example: "138 1234 5678" becomes "13812345678". The "138" matches the first
                // group and the eight digits after it fill \d{8}, so it passes; a number starting
                // with "12" fails at once.
                Matcher m = p.matcher(editView.getText().toString().replace(" ", ""));
                if (m.matches() == false) {
                    ToaskShow.showToast(mActivity, "您的手机号码不合法", 1);
                    return;
                }
                map.put("mobile", editView.getText().toString().replace(" ", ""));
                if (nicheng != null && nicheng.length() > 0) {
                    map.put("customerName", nicheng);
                }
                if (email != null && email.length() > 0) {
                    map.put("email", email);
                }

            }
            else if ("email".equals(type)) {
                if (editView.getText() == null) {
                    ToaskShow.showToast(mActivity, "请输入您的邮箱地址", 1);
                    return;
                }
                else if ("".equals(editView.getText().toString().replace(" ", ""))) {
                    ToaskShow.showToast(mActivity, "请输入您的邮箱地址", 1);
                    return;
                }
                String check = "^[a-z0-9A-Z]+([-|\\.][a-z0-9A-Z]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
                Pattern regex = Pattern.compile(check);
                Matcher matcher = regex.matcher(editView.getText().toString());
                if (matcher.matches() == false) {
                    ToaskShow.showToast(mActivity, "您的邮箱地址输入有误", 1);
                    return;
                }
                map.put("email", editView.getText().toString().replace(" ", ""));
                if (nicheng != null && nicheng.length() > 0) {
                    map.put("customerName", nicheng);
                }
                if (mobile != null && mobile.length() > 0) {
                    map.put("mobile", mobile);
                }
            }
            // These six values are sent on every save, even when null, because they come straight
            // from the arguments with no checks.
            map.put("birthdayYear", birthYear);
            map.put("birthdayMonth", birthMounth);
            map.put("sex", sex);
            map.put("address", address);
            map.put("provinceId", provinceId);
            map.put("cityId", cityId);

            // Results are requested as Customer, and the listener receives them wrapped in
            // ResultSetsUtils.
            DataLoadAsyncTask<Customer> task = new DataLoadAsyncTask<Customer>(mActivity, map, Customer.class,
                    new String[] { "customerName" }, new DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer>() {

                        @Override
                        public void onDataLoadedSuccess(ResultSetsUtils<Customer> result) {
                            // Only result code 100 shows the confirmation and closes the screen.
                            // Any other code leaves the screen open and shows nothing here.
                            if (result.getResult() == 100) {
                                ToaskShow.showToast(mActivity, "保存成功", 1);
                                Message msg = new Message();
                                // The back action is posted through myHandler rather than called
                                // directly inside the callback.
                                myHandler.sendMessage(msg);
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
