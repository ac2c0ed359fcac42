/*
 * Search screen. A search field inflated from search_input replaces the title, and a
 * SearchUserListFragment fills the content area. When the keyboard's search action fires with
 * non-empty text, the keyboard is toggled closed and a message with code 400 and the keyword is
 * posted on the application's event bus. The title bar's cancel action closes the screen.
 */
package com.meltevel.tonghang.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mzule.activityrouter.annotation.Router;
import com.dalvolor.base.BaseApplication;
import com.meltevel.templete.widget.TitleBar;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.fragment.SearchUserListFragment;

@Router("search")
public class SearchActivity extends TempletWithTopMsgActivity{
    @Override
    public void initView() {
        super.initView();
        View view=inflateView(R.layout.search_input);
        EditText searchInput= (EditText) view.findViewById(R.id.search_input);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action is handled, and it returns true even when the text is
                // empty so the event counts as consumed. Any other action returns false and gets
                // the default handling.
                if (actionId== EditorInfo.IME_ACTION_SEARCH)
                {
                    String key=textView.getText().toString();
                    if (TextUtils.isEmpty(key))
                    {
                        showToast("请输入搜索关键字.");
                    }else {
                        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        // toggleSoftInput flips the keyboard's state; here it is called to hide
                        // the keyboard that was open while typing.
                        manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        // 400: 搜索用户消息
                        MyApplication.eventBus().post(new BaseApplication.Message(400, key));
                    }
                    return true;
                }
                return false;
            }
        });
        titleBar.setCustomTitle(view);
        titleBar.setActionTextColor(getResources().getColor(R.color.main_yellow));
        titleBar.addAction(new TitleBar.TextAction("取消") {
            @Override
            public void performAction(View view) {
                finish();
            }
        });
        setFragment(new SearchUserListFragment());
    }

    @Override
    protected boolean hasBackBtn() {
        return false;
    }
}
