/*
 * Builds the username and password login panel from a layout looked up by name and wires its
 * buttons. Submit checks the agreement toggle, then the password, then the username, and passes
 * the two strings to LoginActivity.LoginHandler.login. The select button opens a dropdown of saved
 * accounts, reloaded from UserLoginInfoDao into userList on each opening; AccountAdapter and the
 * row click both read that list, a row click fills both inputs, and a row's delete button removes
 * the account from the database and the list. The host adds the panel through getRootView and may
 * prefill it with fillAccount.
 */
package aiqu.register;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import aiqu.api.DensityUtils;

import com.valnonor.sdk.db.UserLoginInfoDao;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.ui.LoginActivity;
import com.valnonor.sdk.util.MResource;

import java.util.List;

public class OrdinaryLoginView {

    private Activity activity;

    private View rootView;
    private PopupWindow popupWindow;// 用来将密码选择列表添加到PopupWindow

    private TextView submitButton;
    private ImageView agreeCheckBox;
    private TextView privacyLink;  // 隐私政策
    private TextView userAgreementLink; // 用户协议

    /**
     * Replaced on every dropdown opening; the adapter and the row click read this field rather
     * than a copy, so they always see the latest load.
     */
    private List<ValnonorUserInfo> userList;// 用户信息列表，显示在PopWindow上
    private ImageView userSelectButton;
    private TextView forgotPasswordButton;

    private boolean pendingFlag = false;
    /**
     * Starts false, so submit is refused until the agreement toggle has been tapped once.
     */
    private boolean agreed = false;
    private boolean portrait;  // 横屏、竖屏
    private AccountAdapter accountAdapter;
    private ValnonorUserInfo selectedUser;
    private EditText passwordInput, usernameInput;  // et_password

    public OrdinaryLoginView(Activity activity, LoginActivity.LoginHandler iHandler) {
        this.activity = activity;
        // Inflated with no parent, so the layout's root parameters take effect only when the host
        // adds the view to a container.
        rootView = activity.getLayoutInflater().inflate(MResource.getIdByName(activity, "layout", "login_ordinary"), null);

        // Despite its id, this button opens the forgotten-password web page rather than toggling
        // password visibility.
        forgotPasswordButton = (TextView) rootView.findViewById(MResource.getIdByName(activity, "id", "iv_pwdishow"));
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://sdk.gameportal.example/appview/User/forgetpwd";
                openWebPage("忘记密码", url);
            }
        });

        passwordInput = (EditText) rootView.findViewById(MResource.getIdByName(activity, "id", "et_password"));
        usernameInput = (EditText) rootView.findViewById(MResource.getIdByName(activity, "id", "et_username"));
        // Read once at construction; a later rotation does not update it.
        portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // 用户选择按钮
        userSelectButton = (ImageView) rootView.findViewById(MResource.getIdByName(activity, "id", "iv_userselect"));
        userSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUserDropdown(view);
            }
        });

        submitButton = (TextView) rootView.findViewById(MResource.getIdByName(activity, "id", "sumbit"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One failed check shows one toast and stops, so the order decides which message
                // the user sees first.
                if (!agreed) {
                    Toast.makeText(activity, "请先同意用户隐私协议", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (passwordInput.getText().toString().equals("")) {
                    Toast.makeText(activity, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (usernameInput.getText().toString().equals("")) {
                    Toast.makeText(activity, "请输入用户名", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The text is read again at click time and is not trimmed, so leading or trailing
                // spaces are sent as typed.
                iHandler.login(usernameInput.getText().toString(), passwordInput.getText().toString());
            }
        });
        agreeCheckBox = (ImageView) rootView.findViewById(MResource.getIdByName(activity, "id", "iv_agree"));
        agreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag and the drawable are switched together, so the image always shows the
                // current state.
                if (agreed) {
                    agreed = false;
                    agreeCheckBox.setImageResource(MResource.getIdByName(activity, "drawable", "valnonor_corner_square"));
                } else {
                    agreed = true;
                    agreeCheckBox.setImageResource(MResource.getIdByName(activity, "drawable", "valnonor_crossout"));
                }
            }
        });

        userAgreementLink = (TextView) rootView.findViewById(MResource.getIdByName(activity, "id", "tv_user_aggrement"));
        userAgreementLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the web page from the activity without the NEW_TASK flag that openWebPage
                // adds.
                Intent showIntent = new Intent(activity, FloatWebActivity.class);
                showIntent.putExtra("title", "用户协议");
                showIntent.putExtra("url", "https://oss.gameportal.example/xieyi/yhxy.html");
                activity.startActivity(showIntent);
            }
        });

        privacyLink = (TextView) rootView.findViewById(MResource.getIdByName(activity, "id", "tv_privacy"));
        privacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent showIntent = new Intent(activity, FloatWebActivity.class);
                showIntent.putExtra("title", "隐私政策");
                showIntent.putExtra("url", "https://oss.gameportal.example/xieyi/ysxy.html");
                activity.startActivity(showIntent);
            }
        });
    }

    private void showUserDropdown(View anchorView) {
        // 判断PopWindow是否显示，显示的话就消失并直接返回
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }else {
            // 每次切换账户时，都要以数据库中的数据为准，所以每次更新列表都要把list中的清空
            if (userList != null) {
                // Old entries are dropped before the database result replaces the field.
                userList.clear();
            }

            // 从数据库中查询所有记住密码的用户信息
            userList = UserLoginInfoDao.getInstance(activity).getUserLoginInfo();
            // 如果无保存的密码
            if (userList == null || userList.size() == 0) {
                // With no saved accounts, no dropdown is shown.
                return;
            } else { // 如果存在用户密码信息，显示保存有密码的选项
                if (accountAdapter == null) {
                    accountAdapter = new AccountAdapter();
                }

                // The popup is made wider than the password field by 70 pixels, e.g. 500 becomes
                // 570.
                int width = passwordInput.getWidth() + 70;

                // The list view and popup are built on the first opening and reused afterwards.
                if (popupWindow == null) {
                    View listLayout = activity.getLayoutInflater().inflate(MResource.getIdByName(activity, "layout", "valnonor_pw_list"), null);
                    ListView remUserList = (ListView) listLayout.findViewById(MResource.getIdByName(activity, "id", "lv_pw"));
                    remUserList.setCacheColorHint(Color.TRANSPARENT);   // 这个可让item的背景色设为透明色
                    remUserList.setAdapter(accountAdapter);
                    remUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {  // 点击用户账号，选中
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // The index i maps into the current userList, since the listener reads
                            // the field when clicked.
                            popupWindow.dismiss(); // 选中文本框中账号的信息后，让下拉列表消失
                            selectedUser = userList.get(i);
                            usernameInput.setText(selectedUser.username);
                            passwordInput.setText(selectedUser.password);
                            usernameInput.setEnabled(true);
                        }
                    });

                    /*
                     *第三个参数是popwindow高度，此处为包裹内容，第四个参数为是否获得焦点
                     * */
                    popupWindow = new PopupWindow(listLayout, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    // A background drawable is what lets outside touches dismiss the popup on
                    // older Android versions; transparent keeps the list's own look.
                    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    popupWindow.setContentView(listLayout);

                }

                // Refreshes the adapter because userList now holds a newly loaded list.
                accountAdapter.notifyDataSetChanged();
                // showAsDropDown puts the popup's left edge at the anchor's left plus the x
                // offset, so its right edge ends 42dp right of the anchor's left; e.g. width 570
                // and 42dp = 126px gives an offset of -444.
                popupWindow.showAsDropDown(anchorView, -width + DensityUtils.dp2px(activity, 42f), 0);
            }
        }
    }

    public View getRootView() {
        return this.rootView;
    }

    /**
     * Sets both fields with no checks; the agreement toggle is untouched.
     */
    public void fillAccount(String username, String password){
        usernameInput.setText(username);
        passwordInput.setText(password);
    }

    /**
     * Reads the outer userList directly, so the list must be loaded before the adapter is queried;
     * it is only attached after a non-empty load.
     */
    private class AccountAdapter extends BaseAdapter {
        /**
         * Overwritten on every getView call; each row's own listener is what acts on clicks.
         */
        private ImageView recycleButton;

        @Override
        public int getCount() {
            return userList.size();
        }

        @Override
        public Object getItem(int i) {
            return userList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and the click listener is set again below with the current
            // position, so a reused row never keeps an old index.
            if (convertView == null) {
                convertView = ViewGroup.inflate(activity, MResource.getIdByName(activity, "layout", "valnonor_pw_list_item"), null);
            }
            TextView usernameText = (TextView) convertView.findViewById(MResource.getIdByName(activity, "id", "tv_username"));
            recycleButton = (ImageView) convertView.findViewById(MResource.getIdByName(activity, "id", "ib_delete"));
            recycleButton.setOnClickListener(new View.OnClickListener() { // 删除用户名
                @Override
                public void onClick(View view) {
                    String currentInput = usernameInput.getText().toString().trim();
                    // If the account being deleted is the one typed in, both inputs are cleared so
                    // its password does not stay on screen.
                    if (currentInput.equals(userList.get(i).username)) {
                        usernameInput.setText("");
                        passwordInput.setText("");
                    }
                    // 将用户账号从数据库中删除
                    UserLoginInfoDao.getInstance(activity).deleteUserLoginByName(userList.get(i).username);
                    // 将用户账号从用户列表删除
                    userList.remove(i);
                    // 删除完后如果用户列表为空，下拉列表消失
                    if (userList.size() == 0) {
                        // Closing on the last removal avoids showing an empty dropdown.
                        popupWindow.dismiss();
                    }
                    // 刷新列表，显示剩下的部分
                    if (accountAdapter != null) {
                        accountAdapter.notifyDataSetChanged();
                    }
                }
            });
            usernameText.setText(userList.get(i).username);
            return convertView;
        }
    }

    /**
     * @Description:在内置网页窗口中打开网页
     * @param: [title, url]
     */
    public void openWebPage(String title, String url) {
        Intent showIntent = new Intent(activity, FloatWebActivity.class);
        showIntent.putExtra("url", url);
        showIntent.putExtra("title", title);
        // NEW_TASK lets the web page start as its own task.
        showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(showIntent);
    }
}
